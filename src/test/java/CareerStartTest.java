import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new career: the map with its intro, the start tavern's table, leaving it, and what the map refuses. */
public class CareerStartTest {
   @Test
   public void newCareerEntersTheStartTavernAndLeavesIt() throws Exception {
      GameDriver.startToMainMenu();
      GameDriver.choose(1);
      GameDriver.waitForMenu(10);
      GameDriver.choose(21);
      GameDriver.waitMap();
      assertEquals(3, GameDriver.i("messageId"));
      assertEquals(1, GameDriver.i("mode"));
      assertEquals(100, GameDriver.i("careerGold"));
      assertEquals(18, GameDriver.i("boundMapWidth")); // the map's tiles are bound
      GameDriver.press(GameDriver.FIRE); // the intro leads into the start tavern, which explains its goal first
      GameDriver.waitInt("messageId", 9);
      // SOFT2 closes the goal message here, just as FIRE does.
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitInt("playScene", 2);
      int t = GameDriver.i("currentTavern");
      assertEquals(21, t);
      assertEquals(((byte[]) GameDriver.get("tavernGames"))[t], GameDriver.i("chosenGame"));
      assertEquals(((int[]) GameDriver.get("tavernStakes"))[t], GameDriver.i("tavernStake"));
      assertEquals(((byte[]) GameDriver.get("tavernRaiseLimits"))[t], GameDriver.i("raiseLimit"));
      // The table seats the tavern's computer players plus the player.
      assertEquals(((byte[]) GameDriver.get("tavernAiCounts"))[t] + 1, ((Object[]) GameDriver.get("opponents")).length);

      // "Opuść tawernę" before the first roll: back on the map with the gold held, the tavern not beaten
      GameDriver.waitFor("the leave icon", new GameDriver.Check() { public boolean ok() throws Exception {
         // The rules box can appear while waiting, and is closed on each poll so the strip options
         // can show.
         if (GameDriver.get("messageBoxLines") != null) GameDriver.press(GameDriver.FIRE); // the table's rules
         int[] ids = (int[]) GameDriver.get("stripOptions");
         // The leave option, id 19, is the strip's last entry.
         return ids != null && ids[ids.length - 1] == 19;
      } });
      while (((int[]) GameDriver.get("stripOptions"))[GameDriver.i("menuCursor")] != 19) GameDriver.press(GameDriver.RIGHT);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitInt("playScene", 1);
      // Read while still at the table: the gold held on the map must equal these chips.
      int held = chips();
      GameDriver.waitMap();
      assertEquals(held, GameDriver.i("careerGold"));
      // Below the starting 100, so leaving returns only the chips still held.
      assertTrue(held < 100);
      assertEquals(1, ((byte[]) GameDriver.get("tavernStates"))[21]);

      GameDriver.press(GameDriver.LEFT, GameDriver.UP, GameDriver.RIGHT, GameDriver.DOWN); // its neighbours are hidden
      assertEquals(21, GameDriver.i("currentTavern"));
      // Less gold than the fee, so entering refuses with message 7 showing both amounts.
      GameDriver.set("careerGold", 5);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitInt("messageId", 7);
      String text = java.util.Arrays.toString((String[]) GameDriver.get("messageBoxLines"));
      Object fee = GameDriver.call("getNodeStake", new Class<?>[]{int.class}, 21);
      assertTrue(text, text.contains("Wymagana ilość: " + fee) && text.contains("Twoje złoto: 5"));
      GameDriver.press(GameDriver.RIGHT, GameDriver.LEFT, GameDriver.SOFT1); // one page: only FIRE or SOFT2 closes it
      assertEquals(7, GameDriver.i("messageId"));
      GameDriver.press(GameDriver.FIRE);
      // -1 means no message box is open.
      GameDriver.waitInt("messageId", -1);
      assertEquals(7, GameDriver.screenType());
   }

   private static int chips() throws Exception {
      Object player = ((Object[]) GameDriver.get("opponents"))[0];
      java.lang.reflect.Field field = player.getClass().getDeclaredField("chips");
      field.setAccessible(true);
      return field.getInt(player);
   }
}
