import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The Tournament of Three Skulls: taverns 45-47 with the buy-in only and no way out; each won duel
 * leads to the next, the third ends the career and clears the save. The deals' ends are the
 * game's own handleDeal.
 */
public class CareerTournamentTest {
   @Test
   public void threeDuelsEndTheCareer() throws Exception {
      GameDriver.startCareerAtTheStartTavern();
      endDeal(true);
      GameDriver.press(52, 50, 55, 55, 57, 52, 54, 56, 55, 55); // HAPPYHOURS opens every tavern
      // With every tavern open, three DOWN presses from tavern 21 reach 45.
      GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
      assertEquals(45, GameDriver.i("currentTavern"));
      int gold = GameDriver.i("careerGold");
      int fee = (Integer) GameDriver.call("getNodeStake", new Class<?>[]{int.class}, 45);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitInt("messageId", 11); // the tournament's rules
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitInt("playScene", 2);
      assertEquals(gold - fee, GameDriver.i("careerGold"));
      assertEquals(false, GameDriver.call("canDouble", new Class<?>[0])); // no "Opuść tawernę"
      endDeal(true);
      assertEquals(46, GameDriver.i("currentTavern"));
      assertEquals(12, GameDriver.i("messageId"));
      GameDriver.press(GameDriver.FIRE); // the next duel follows by itself
      endDeal(true);
      assertEquals(47, GameDriver.i("currentTavern"));
      assertEquals(13, GameDriver.i("messageId"));
      GameDriver.press(GameDriver.FIRE);
      endDeal(true);
      // Message 5 follows the third won duel and ends the career.
      assertEquals(5, GameDriver.i("messageId"));
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitForMenu(1);
      // Set to 1 so that the load below can only bring it back to 0 if the save was cleared.
      GameDriver.set("mode", 1);
      GameDriver.call("executeCommand", new Class<?>[]{int.class}, 2); // the start-up load finds no career
      assertEquals(0, GameDriver.i("mode"));
   }

   /** Waits for the table, ends the match there, then waits for the map. */
   private static void endDeal(boolean won) throws Exception {
      GameDriver.waitInt("playScene", 2);
      GameDriver.idle();
      GameDriver.call("handleDeal", new Class<?>[]{boolean.class}, won);
      GameDriver.waitMap();
   }
}
