import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import org.junit.Test;

/**
 * Partyjka, Poker against one computer opponent: five dice, the hand named, chosen dice thrown
 * again, an all-in answered in a call round, and the best hand taking the pot.
 */
public class QuickPokerTest {
   @Test
   public void pokerThrowsThreeTimesAndTheBestHandTakesThePot() throws Throwable {
      GameDriver.startToMainMenu();
      QuickBlackjackTest.pick(1);
      QuickBlackjackTest.pick(20);
      // Tag 30 steps the game: the first press shows Liar's Dice, the second Poker; each label is
      // awaited before the next press.
      for (final String game : new String[]{"Gra: Liar's Dice", "Gra: Poker"}) {
         QuickBlackjackTest.pick(30);
         GameDriver.waitFor(game, new GameDriver.Check() { public boolean ok() {
            return ((String[]) GameDriver.get("menuItems"))[0].equals(game); } });
      }
      QuickBlackjackTest.pick(1);
      GameDriver.waitFor("the rules", new GameDriver.Check() { public boolean ok() {
         return GameDriver.screenType() == 1 && GameDriver.get("messageBoxLines") != null; } });
      assertEquals("Poker", ((String[]) GameDriver.get("messageBoxLines"))[0]);
      while (GameDriver.get("messageBoxLines") != null) GameDriver.press(GameDriver.FIRE);

      // First throw: five dice, and Dalej names the hand.
      QuickBlackjackTest.act(0);
      QuickBlackjackTest.skipRoll();
      assertEquals(5, ((int[]) GameDriver.get("options")).length);
      QuickBlackjackTest.act(21);
      assertEquals(handName(), QuickBlackjackTest.said());
      QuickBlackjackTest.act(2);
      // Second throw: the first two dice are chosen and thrown again, the other three stay.
      while (!QuickBlackjackTest.contains(QuickBlackjackTest.bar(false), 12)) QuickBlackjackTest.act(8);
      int[] before = ((int[]) GameDriver.get("options")).clone();
      // Codes 30 and 31 choose the first two dice, and 12 throws them again.
      QuickBlackjackTest.act(30);
      QuickBlackjackTest.act(31);
      QuickBlackjackTest.act(12);
      assertArrayEquals(new int[]{4, 21}, QuickBlackjackTest.bar(false));
      int[] after = (int[]) GameDriver.get("options");
      // Dice 2 to 4 were not chosen and keep their faces.
      for (int i = 2; i < 5; i++) assertEquals(before[i], after[i]);
      QuickBlackjackTest.act(21);
      assertEquals(handName(), QuickBlackjackTest.said());
      // All-in in the raise round: the opponent answers in a call round and the deal goes on.
      QuickBlackjackTest.bar(false);
      // With only 100 chips the raise takes all of them, so the seat goes all-in.
      QuickBlackjackTest.set(QuickBlackjackTest.seat(0), "chips", 100);
      QuickBlackjackTest.act(2);
      assertEquals(true, QuickBlackjackTest.field(QuickBlackjackTest.seat(0), "allIn"));
      GameDriver.waitFor("the third throw or the showdown", new GameDriver.Check() { public boolean ok() {
         return QuickBlackjackTest.lac() == 4 || QuickBlackjackTest.lac() == 17; } });
      // Code 4 means the third throw came; throw and name the hand before waiting for the winner.
      if (QuickBlackjackTest.lac() == 4) {
         QuickBlackjackTest.act(12);
         QuickBlackjackTest.act(21);
      }
      GameDriver.waitFor("the winner's line", new GameDriver.Check() { public boolean ok() { return QuickBlackjackTest.lac() == 17; } });
      int human = (Integer) QuickBlackjackTest.run(QuickBlackjackTest.seat(0), "getStatus");
      int computer = (Integer) QuickBlackjackTest.run(QuickBlackjackTest.seat(1), "getStatus");
      // On equal status it is a tie and the winner is not checked; otherwise the higher status
      // wins.
      if (human != computer) assertEquals(human > computer ? 0 : 1, GameDriver.get("cursor"));
      assertEquals(0, GameDriver.get("potTotal"));
   }

   /** The name of the human's hand, from its strength's group. */
   static String handName() throws Throwable {
      Method method = GameDriver.game.getDeclaredMethod("getHandName", int.class);
      method.setAccessible(true);
      int strength = (Integer) QuickBlackjackTest.field(QuickBlackjackTest.seat(0), "strength");
      // The group is the hundred-thousands digit and up: strength 512345 gives group 5.
      return (String) MethodHandles.lookup().unreflect(method).invoke(strength / 100000);
   }
}
