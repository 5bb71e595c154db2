import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/**
 * Partyjka, Liar's Dice against one computer opponent: five dice each, a bid's count held above
 * the last one, "Kłamca!" costing the loser of the challenge a die, the last player with dice
 * taking the pot, and the match ending when the other cannot pay.
 */
public class LiarsDiceTest {
   @Test
   public void theLoserOfAChallengeLosesADieAndTheLastWithDiceWins() throws Throwable {
      GameDriver.startToMainMenu();
      QuickBlackjackTest.pick(1);
      QuickBlackjackTest.pick(20);
      QuickBlackjackTest.pick(30);
      GameDriver.waitFor("Liar's Dice", new GameDriver.Check() { public boolean ok() {
         return ((String[]) GameDriver.get("menuItems"))[0].equals("Gra: Liar's Dice"); } });
      QuickBlackjackTest.pick(1);
      GameDriver.waitFor("the rules", new GameDriver.Check() { public boolean ok() {
         return GameDriver.screenType() == 1 && GameDriver.get("messageBoxLines") != null; } });
      assertEquals("Liar's Dice", ((String[]) GameDriver.get("messageBoxLines"))[0]);
      while (GameDriver.get("messageBoxLines") != null) GameDriver.press(GameDriver.FIRE);

      // On the first bid the bar holds four codes; 15 is Kłamca! and 16 places a bid (see
      // winChallenge).
      assertTrue(Arrays.equals(new int[]{13, 14, 15, 16}, QuickBlackjackTest.bar(false)));
      Object human = QuickBlackjackTest.seat(0), computer = QuickBlackjackTest.seat(1);
      assertEquals(5, countdown(human));
      assertEquals(5, countdown(computer));
      int bid = (Integer) GameDriver.get("currentBidCount");
      // Kłamca! is locked exactly when no bid stands yet.
      assertEquals("Kłamca! is locked before the first bid", bid == 0, QuickBlackjackTest.locked(15));
      // The count goes up and down, but not below the last bid's count plus one.
      GameDriver.press(GameDriver.UP);
      // The chosen count starts one above the last bid, so UP gives bid + 2; two DOWNs stop at bid
      // + 1. With no bid: 2, then 1, never 0.
      assertEquals(bid + 2, GameDriver.get("chosenBidCount"));
      GameDriver.press(GameDriver.DOWN, GameDriver.DOWN);
      assertEquals(bid + 1, GameDriver.get("chosenBidCount"));

      winChallenge();
      QuickBlackjackTest.bar(false);
      assertEquals(4, countdown(computer));
      assertEquals(5, countdown(human));

      // Losing its last die ends the deal for the computer; with no chips left, the match ends.
      QuickBlackjackTest.set(computer, "countdown", 1);
      QuickBlackjackTest.set(computer, "chips", 0);
      // The computer has no chips to pay, so the human ends with its own chips plus the whole pot.
      int chips = (Integer) QuickBlackjackTest.field(human, "chips") + (Integer) GameDriver.get("potTotal");
      winChallenge();
      // Null means the last deal's closing line is on screen; cursor 0 names the human as the
      // winner.
      assertNull(QuickBlackjackTest.bar(true));
      assertEquals(0, GameDriver.get("cursor"));
      assertEquals(chips, QuickBlackjackTest.field(human, "chips"));
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitForMenu(1);
   }

   /**
    * On the human's turn, makes the computer lose the next challenge: a bid that the dice hold
    * true, or "Kłamca!" on a bid that no die shows.
    */
   static void winChallenge() throws Throwable {
      Object human = QuickBlackjackTest.seat(0), computer = QuickBlackjackTest.seat(1);
      int dice = countdown(computer);
      if ((Integer) GameDriver.get("currentBidCount") == 0) {
         QuickBlackjackTest.set(human, "hand", new int[]{1, 1, 1, 1, 1});
         QuickBlackjackTest.act(16);
         // Stop if that ended the match or the computer already lost a die; otherwise it raised,
         // and the challenge below follows.
         if (QuickBlackjackTest.bar(true) == null || countdown(computer) < dice) return;
      }
      // Any face but the bid's, e.g. face 6 gives 1 and face 3 gives 4; with every die showing it,
      // Kłamca! wins.
      int other = (Integer) GameDriver.get("currentBidFace") % 6 + 1;
      for (Object seat : new Object[]{human, computer}) QuickBlackjackTest.set(seat, "hand", new int[]{other, other, other, other, other});
      QuickBlackjackTest.act(15);
   }

   static int countdown(Object seat) throws Exception {
      return (Integer) QuickBlackjackTest.field(seat, "countdown");
   }
}
