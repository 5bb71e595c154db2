import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Winning taverns opens their neighbours, awards a token once and sets the checkpoint at 28; an
 * "Ugraj" tavern plays with its buy-in only; losing keeps the gold held, and going broke rolls back
 * to the checkpoint. The deals' ends are the game's own handleDeal.
 */
public class CareerProgressTest {
   @Test
   public void winsLossesAndTheCheckpoint() throws Exception {
      GameDriver.startCareerAtTheStartTavern();
      endDeal(true, -1);
      byte[] seen = (byte[]) GameDriver.get("tavernStates");
      // A beaten tavern is marked 2 and an opened one 1. Winning at 21 opens its neighbours 13,
      // 20, 22 and 29.
      assertEquals(2, seen[21]);
      assertArrayEquals(new byte[]{1, 1, 1, 1}, new byte[]{seen[13], seen[20], seen[22], seen[29]});
      // The four neighbours plus the won tavern itself. Any other non-zero entry means the win
      // opened more than its neighbours.
      assertEquals(4 + 1, count(seen));

      GameDriver.press(GameDriver.RIGHT); // the camera follows the selection
      assertEquals(22, GameDriver.i("currentTavern"));
      assertEquals(((int[]) GameDriver.get("tavernX"))[22], GameDriver.i("viewTargetX"));
      // The camera reaches its target over several frames, so the test waits until it is close
      // enough instead of comparing at once.
      GameDriver.waitFor("the camera", new GameDriver.Check() { public boolean ok() {
         return Math.abs(GameDriver.i("viewX") - GameDriver.i("viewTargetX")) < 65536;
      } });
      GameDriver.press(GameDriver.LEFT, GameDriver.UP);
      assertEquals(13, GameDriver.i("currentTavern"));
      GameDriver.press(GameDriver.FIRE); // first "Wszystko albo nic" tavern
      GameDriver.waitInt("messageId", 8);
      GameDriver.press(GameDriver.FIRE);
      endDeal(true, -1);
      assertEquals(0, GameDriver.i("messageId")); // its token
      assertArrayEquals(new boolean[]{true, false, false}, (boolean[]) GameDriver.get("cheatTokens"));
      // The first FIRE closes the token message. The second enters tavern 13 again, and its
      // explanation (message 8) is shown only on the first visit.
      GameDriver.press(GameDriver.FIRE, GameDriver.FIRE);
      endDeal(true, -1); // again: no second token, no message
      assertEquals(-1, GameDriver.i("messageId"));

      GameDriver.press(GameDriver.DOWN, GameDriver.DOWN);
      assertEquals(29, GameDriver.i("currentTavern"));
      int gold = GameDriver.i("careerGold");
      int fee = (Integer) GameDriver.call("getNodeStake", new Class<?>[]{int.class}, 29);
      GameDriver.press(GameDriver.FIRE); // first "Ugraj" tavern
      GameDriver.waitInt("messageId", 10);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitInt("playScene", 2);
      // The buy-in leaves the table, and the rest of careerGold stays outside it. Losing with 7
      // chips brings those back: gold - fee + 7.
      assertEquals(gold - fee, GameDriver.i("careerGold")); // the rest is deposited
      endDeal(false, 7);
      assertEquals(gold - fee + 7, GameDriver.i("careerGold"));
      // A loss that leaves gold keeps mode at 1. Going broke below switches it to 2.
      assertEquals(1, GameDriver.i("mode"));
      GameDriver.press(GameDriver.FIRE);
      endDeal(true, -1);
      assertEquals(2, GameDriver.i("messageId"));

      GameDriver.press(GameDriver.FIRE, GameDriver.LEFT);
      assertEquals(28, GameDriver.i("currentTavern"));
      GameDriver.press(GameDriver.FIRE);
      endDeal(true, -1); // checkpoint
      // Taken right after the checkpoint win. The rollback must restore exactly this amount.
      int checkpointGold = GameDriver.i("careerGold");
      assertEquals(28, GameDriver.i("backupTavern"));
      assertEquals(checkpointGold, GameDriver.i("backupGold"));
      GameDriver.press(GameDriver.FIRE);
      // With 0 chips nothing is held, so the career goes broke. Message 4 comes first and the
      // rollback message 6 after it.
      endDeal(false, 0); // broke
      assertEquals(2, GameDriver.i("mode"));
      assertEquals(4, GameDriver.i("messageId"));
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitFor("the rollback message", new GameDriver.Check() { public boolean ok() {
         return GameDriver.screenType() == 7 && GameDriver.i("messageId") == 6;
      } });
      assertEquals(28, GameDriver.i("currentTavern"));
      assertEquals(checkpointGold, GameDriver.i("careerGold"));
      assertEquals(2, ((byte[]) GameDriver.get("tavernStates"))[28]);
   }

   /** Waits for the table, ends the match there (with the player's chips set first unless -1), then waits for the map. */
   private static void endDeal(boolean won, int chips) throws Exception {
      GameDriver.waitInt("playScene", 2);
      GameDriver.idle();
      // -1 leaves the chips as dealt. 0 is a real value, used to go broke.
      if (chips != -1) {
         Object player = ((Object[]) GameDriver.get("opponents"))[0];
         // The seat is an instance of a game class, so its field is reached through its runtime
         // class.
         java.lang.reflect.Field field = player.getClass().getDeclaredField("chips");
         field.setAccessible(true);
         field.setInt(player, chips);
      }
      GameDriver.call("handleDeal", new Class<?>[]{boolean.class}, won);
      GameDriver.waitMap();
   }

   private static int count(byte[] seen) {
      int n = 0;
      for (byte b : seen) if (b != 0) n++;
      return n;
   }
}
