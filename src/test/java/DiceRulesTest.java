/*
 * Drives the game's rule code directly: DicePlayer seats are built through their constructor, and
 * the Game statics their methods read are set before each call. Poker strength must fall strictly
 * down a best-first list. Blackjack held sums and seat status are traced by adding totals. The
 * last-round draw and the Liar's Dice challenge are checked with two hand-built seats.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the tables: Poker hand ranks and tiebreaks, the Blackjack totals and the computer's
 * last draw, and which side of a Liar's Dice challenge loses a die.
 */
public class DiceRulesTest {
   /**
    * One game start serves every test, so they share its statics; the tests that install
    * dicePlayers put null back when they finish.
    */
   @BeforeClass
   public static void start() throws Exception {
      GameDriver.startToMainMenu();
   }

   @Test
   public void pokerHandsRankByGroupThenByTheirFaces() throws Throwable {
      // Strictly best first; the two straights are given unsorted.
      int[][] hands = {{5, 5, 5, 5, 5}, {6, 6, 6, 6, 1}, {2, 2, 2, 2, 6}, {3, 3, 3, 2, 2}, {2, 2, 2, 6, 6},
            {3, 6, 2, 5, 4}, {1, 2, 3, 4, 5}, {6, 6, 6, 2, 1}, {5, 5, 5, 6, 4}, {6, 2, 6, 2, 5}, {6, 6, 2, 2, 1},
            {5, 5, 4, 4, 6}, {4, 4, 6, 5, 3}, {4, 4, 6, 5, 2}, {6, 5, 4, 3, 1}, {6, 5, 4, 2, 1}};
      // Names follow the hands' order. Most categories have two hands, so the strict comparison
      // below also proves that faces order hands within a category.
      String[] names = {"Poker!", "Kareta", "Kareta", "Full", "Full", "Du\u017cy strit", "Ma\u0142y strit", "Tr\u00f3jka",
            "Tr\u00f3jka", "Dwie pary", "Dwie pary", "Dwie pary", "Para", "Para", "Nic, zupe\u0142nie nic", "Nic, zupe\u0142nie nic"};
      Object seat = seat();
      // MAX_VALUE lets the first hand pass the strict comparison.
      int previous = Integer.MAX_VALUE;
      for (int i = 0; i < hands.length; i++) {
         int strength = strength(seat, hands[i]);
         assertEquals(names[i], run(seat, "getCategoryName"));
         assertTrue("hand " + i + " ranks below hand " + (i - 1), strength < previous);
         previous = strength;
      }
      // The same faces in another order are a tie.
      assertEquals(strength(seat, new int[]{6, 2, 6, 2, 5}), strength(seat, new int[]{2, 5, 6, 2, 6}));
   }

   @Test
   public void blackjackCountsTheFirstRollTwiceAndBustsOver21() throws Throwable {
      // With dice {4, 6} both kept, lastActionCode 2 gives 20, twice their sum of 10, and
      // lastActionCode 4 gives the plain 10. Unkeeping the 4 then leaves 6.
      GameDriver.set("gameVariant", 0);
      GameDriver.set("options", new int[]{4, 6});
      GameDriver.set("keptDice", new boolean[]{true, true});
      GameDriver.set("lastActionCode", 2);
      assertEquals(20, GameDriver.call("getHeldSum", new Class<?>[0]));
      GameDriver.set("lastActionCode", 4);
      assertEquals(10, GameDriver.call("getHeldSum", new Class<?>[0]));
      GameDriver.set("keptDice", new boolean[]{false, true});
      assertEquals(6, GameDriver.call("getHeldSum", new Class<?>[0]));

      Object seat = seat();
      // On a new seat, a total of 15 gives status -6, that is 15 - 21. Six more reach 21, giving
      // hasTwentyOne and status 0. One more, 22, deactivates the seat with status -1000.
      run(seat, "addTotal", 15);
      assertEquals(-6, run(seat, "getStatus"));
      run(seat, "addTotal", 6);
      assertEquals(true, run(seat, "hasTwentyOne"));
      assertEquals(0, run(seat, "getStatus"));
      run(seat, "addTotal", 1);
      assertFalse((Boolean) field(seat, "active"));
      assertEquals(-1000, run(seat, "getStatus"));
   }

   @Test
   public void blackjackComputerDrawsInTheLastRoundOnlyBehindTheLead() throws Throwable {
      // Once a seat has gone all in (allInPlayed), a computer seat at the leading total stands.
      Object leader = seat(), behind = seat();
      set(leader, "total", 19);
      set(behind, "total", 15);
      // The array is typed by the seat's own class rather than Object[], so it can stand in for
      // the game's seat list.
      Object[] seats = (Object[]) java.lang.reflect.Array.newInstance(leader.getClass(), 2);
      seats[0] = leader;
      seats[1] = behind;
      GameDriver.set("dicePlayers", seats);
      // Each turn starts from the same reset statics, so only the seat differs: the leader at 19
      // stands, and the seat behind at 15 draws.
      for (Object seat : seats) {
         GameDriver.set("allInPlayed", true);
         GameDriver.set("lastActionCode", 2);
         GameDriver.set("options", new int[2]);
         GameDriver.set("keptDice", new boolean[2]);
         GameDriver.set("markedDice", new boolean[2]);
         GameDriver.set("drawRequested", false);
         run(seat, "takeTurnBlackjack");
         assertEquals("draws", seat == behind, GameDriver.get("drawRequested"));
      }
      GameDriver.set("dicePlayers", null);
   }

   @Test
   public void liarsDiceCountsTheDiceStillHeldOfPlayersStillIn() throws Throwable {
      // Both seats hold five 3s, but the busted seat's dice must not count. With countdown 2, the
      // bidder's dice make three 3s false and two 3s true.
      Object bidder = seat(), out = seat();
      set(bidder, "hand", new int[]{3, 3, 3, 3, 3});
      set(bidder, "countdown", 2);
      set(out, "hand", new int[]{3, 3, 3, 3, 3});
      run(out, "bust");
      Object[] seats = (Object[]) java.lang.reflect.Array.newInstance(bidder.getClass(), 2);
      seats[0] = bidder;
      seats[1] = out;
      GameDriver.set("dicePlayers", seats);
      GameDriver.set("currentBidFace", 3);
      // A bid of three 3s is a lie (the bidder loses a die), two 3s is true (the challenger does).
      GameDriver.set("currentBidCount", 3);
      assertEquals(true, GameDriver.call("isBidFalse", new Class<?>[0]));
      GameDriver.set("currentBidCount", 2);
      assertEquals(false, GameDriver.call("isBidFalse", new Class<?>[0]));
      GameDriver.set("dicePlayers", null);
   }

   /** A computer seat with 1000 chips. */
   private static Object seat() throws Exception {
      // Loaded through the running game's class loader, so the seat is the same class the game's
      // statics hold.
      Class<?> type = GameDriver.game.getClassLoader().loadClass("DicePlayer");
      Constructor<?> make = type.getDeclaredConstructor(String.class, int.class, int.class, int.class, int.class);
      make.setAccessible(true);
      return make.newInstance("", 1, 0, 1000, 0);
   }

   /**
    * The hand is taken from the static options, and evaluateHand stores its result in the seat's
    * strength field.
    */
   private static int strength(Object seat, int[] dice) throws Throwable {
      GameDriver.set("options", dice);
      run(seat, "evaluateHand");
      return (Integer) field(seat, "strength");
   }

   private static Object run(Object target, String name, Object... args) throws Throwable {
      // Methods are matched by name and argument count only; the argument types are not checked.
      for (Method method : target.getClass().getDeclaredMethods()) {
         if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
            // A handle, as Method.invoke stops working for the game's classes after 15 calls.
            method.setAccessible(true);
            return MethodHandles.lookup().unreflect(method).bindTo(target).invokeWithArguments(args);
         }
      }
      // A renamed or missing method fails the test instead of returning null.
      throw new AssertionError("no method " + name);
   }

   private static void set(Object target, String name, Object value) throws Exception {
      // getDeclaredField looks only at the seat's own class, not its superclasses.
      Field field = target.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.set(target, value);
   }

   private static Object field(Object target, String name) throws Exception {
      Field field = target.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(target);
   }
}
