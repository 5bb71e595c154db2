import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.junit.Test;

/**
 * Partyjka, Blackjack against two computer opponents: the settings, the table's intro and betting,
 * the doubled first roll, one die added later, a cheat token, a tie, deals until the winner's line.
 */
public class QuickBlackjackTest {
   static final int FIRE = GameDriver.FIRE, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT, UP = GameDriver.UP;

   @Test
   public void blackjackFromTheSettingsToTheWinnersLine() throws Throwable {
      // Job 1: Graj! > Partyjka > "Przeciwnicy: 2" > Graj! seats the human and two opponents.
      GameDriver.startToMainMenu();
      pick(1);
      pick(20);
      // Tag 31 steps the opponent count; the wait below makes sure it reads 2 before Graj!.
      pick(31);
      GameDriver.waitFor("two opponents", new GameDriver.Check() { public boolean ok() {
         return ((String[]) GameDriver.get("menuItems"))[1].equals("Przeciwnicy: 2"); } });
      pick(1);
      // Job 2: the rules first, then the host's line and the ante.
      GameDriver.waitFor("the rules", new GameDriver.Check() { public boolean ok() {
         return GameDriver.screenType() == 1 && GameDriver.get("messageBoxLines") != null; } });
      assertEquals("Blackjack", ((String[]) GameDriver.get("messageBoxLines"))[0]);
      while (GameDriver.get("messageBoxLines") != null) GameDriver.press(FIRE);
      GameDriver.waitFor("the host's line", new GameDriver.Check() { public boolean ok() {
         return said().startsWith("No kamraci! Gramy, gramy!"); } });
      assertEquals(3, seats().length);
      // Every seat starts with three cheat tokens, none spent.
      assertArrayEquals(new boolean[]{true, true, true}, (boolean[]) field(seat(0), "cheatTokens"));
      assertArrayEquals(new int[]{0, 10}, bar(false));
      // 300 from three seats is 100 each, which leaves each seat 900.
      assertEquals(300, GameDriver.get("potTotal"));
      for (Object seat : seats()) assertEquals(900, field(seat, "chips"));
      GameDriver.press(RIGHT);
      // RIGHT cannot move the focus off 0 while 10, Nie rzucaj, is locked.
      assertEquals("Nie rzucaj is locked below 17", 0, GameDriver.get("menuCursor"));

      // Job 7: a tie of seats 0 and 2 at the showdown splits the pot; the odd chip stays in it.
      GameDriver.call("setPhase", new Class<?>[]{int.class}, -1);
      set(seat(0), "total", 20);
      set(seat(1), "total", 15);
      set(seat(2), "total", 20);
      // 301 split between two tied seats is 150 each: 900 + 150 = 1050, and the odd chip stays in
      // the pot.
      GameDriver.set("potTotal", 301);
      GameDriver.call("setMenuOption", new Class<?>[]{int.class}, 7);
      GameDriver.waitFor("the result", new GameDriver.Check() { public boolean ok() { return lac() == 17; } });
      assertEquals(1050, field(seat(0), "chips"));
      assertEquals(900, field(seat(1), "chips"));
      assertEquals(1050, field(seat(2), "chips"));
      assertEquals(1, GameDriver.get("potTotal"));
      assertTrue(said(), said().toLowerCase().contains("remis"));
      GameDriver.waitFor("the next deal's line", new GameDriver.Check() { public boolean ok() {
         return lac() == 0 && (Boolean) GameDriver.get("playerMessageShown"); } });
      assertEquals(2, GameDriver.get("roundsPlayed"));

      // Jobs 2 and 3: a key finishes the roll; the first roll counts twice. Should both opponents
      // go over 21 on their first roll, the next deal begins and the human rolls again.
      do {
         act(0);
         skipRoll();
         assertArrayEquals(new int[]{9, 4, 21}, bar(false));
         // Dice 3 and 4 count twice: (3 + 4) × 2 = 14. A bar starting with 0 marks the new deal.
         GameDriver.set("options", new int[]{3, 4});
         act(21);
         assertEquals(14, field(seat(0), "total"));
      } while (bar(false)[0] == 0);
      // Podbij x2 in the raise round.
      assertArrayEquals(new int[]{2, 3}, bar(false));
      int chips = (Integer) field(seat(0), "chips");
      // UP picks x2 before FIRE on Podbij, so the bet becomes 200.
      GameDriver.press(UP);
      act(2);
      assertEquals(200, field(seat(0), "bet"));
      assertEquals(chips - 200, field(seat(0), "chips"));
      while (!Arrays.equals(bar(false), new int[]{0, 10})) act(8);
      act(0);
      skipRoll();
      // Job 6: Kantuj > Modyfikuj wynik > Oczko w gore on the second die spends the first token.
      act(4);
      act(5);
      act(17);
      int die = ((int[]) GameDriver.get("options"))[1];
      act(51);
      // The die gains one but stops at 6, so a six stays a six.
      assertEquals(Math.min(6, die + 1), ((int[]) GameDriver.get("options"))[1]);
      assertFalse(((boolean[]) field(seat(0), "cheatTokens"))[0]);
      // With the first token spent, option 5 is locked.
      assertTrue(locked(5));
      // Job 3: Wybierz kosci, drop the first die, Wroc, Dalej adds the second die alone.
      act(9);
      act(30);
      act(22);
      die = ((int[]) GameDriver.get("options"))[1];
      act(21);
      // Only the second die is added to the 14 already counted.
      assertEquals(14 + die, field(seat(0), "total"));

      // Job 7: with no chips left to the opponents the deals end with the winner's line.
      set(seat(0), "chips", 50);
      set(seat(1), "chips", 0);
      set(seat(2), "chips", 0);
      while (bar(true) != null) {
         // Tried in this order; the first code on the bar that is not locked is pressed.
         int[] codes = {21, 10, 0, 2, 8, 11, 3};
         for (int i = 0; ; i++) {
            if (contains(bar(false), codes[i]) && !locked(codes[i])) {
               act(codes[i]);
               break;
            }
         }
      }
      Object winner = seats()[(Integer) GameDriver.get("cursor")];
      // Both sides lose their whitespace, so only the words have to match.
      assertEquals(run(winner, "getTavernPhrase").toString().replaceAll("\\s", ""), said().replaceAll("\\s", ""));
      GameDriver.press(FIRE);
      GameDriver.waitForMenu(1);
   }

   /** Chooses the row with the tag in the list on screen, once the list stands still. */
   static void pick(final int tag) throws Exception {
      GameDriver.waitFor("menu item " + tag, new GameDriver.Check() { public boolean ok() {
         return GameDriver.screenType() == 3 && contains((int[]) GameDriver.get("menuItemIds"), tag); } });
      // The focus is taken with floorMod so any value maps onto a row, e.g. focus -1 with 6 tags
      // gives 5 and 7 gives 1.
      int[] tags = (int[]) GameDriver.get("menuItemIds");
      while (tags[Math.floorMod((Integer) GameDriver.get("menuFocus"), tags.length)] != tag) GameDriver.press(GameDriver.DOWN);
      GameDriver.waitFor("the list", new GameDriver.Check() { public boolean ok() { return (Integer) GameDriver.get("menuScrollTime") == 0; } });
      GameDriver.press(FIRE);
   }

   /**
    * Waits for the human's action bar, closing speech bubbles with FIRE and finishing rolls with
    * LEFT; with atEnd it returns null at the last deal's closing line instead.
    */
   static int[] bar(final boolean atEnd) throws Exception {
      final boolean[] end = {false};
      GameDriver.waitFor("the action bar", new GameDriver.Check() { public boolean ok() throws Exception {
         int state = (Integer) GameDriver.get("gameState");
         if ((Boolean) GameDriver.get("playerMessageShown")) {
            // 18 and 19 are the last deal's closing lines; the line stays on screen for the
            // caller.
            if (atEnd && (lac() == 18 || lac() == 19)) return end[0] = true;
            GameDriver.press(FIRE);
         } else if (state == 3 || state == 4) {
            // States 3 and 4 are a roll in progress; LEFT finishes it.
            GameDriver.press(LEFT);
         } else {
            return (Integer) GameDriver.get("optionStripState") == 3 && GameDriver.get("stripOptions") != null;
         }
         return false;
      } });
      return end[0] ? null : (int[]) GameDriver.get("stripOptions");
   }

   /** Moves the bar's focus to the icon (or die) with the code and presses FIRE. */
   static void act(int code) throws Exception {
      bar(false);
      for (int i = 0; focused() != code; i++) {
         // Twelve presses without the code fail the test instead of looping forever.
         assertTrue("no icon " + code, i < 12);
         GameDriver.press(RIGHT);
      }
      GameDriver.press(FIRE);
   }

   static int focused() {
      int cursor = (Integer) GameDriver.get("menuCursor");
      // The cursor indexes the dice row when that has the focus, otherwise the strip.
      return (Boolean) GameDriver.get("diceOptionsFocused") ? ((int[]) GameDriver.get("diceOptions"))[cursor] : ((int[]) GameDriver.get("stripOptions"))[cursor];
   }

   /** A key during the roll lands every die together with the first one. */
   static void skipRoll() throws Exception {
      GameDriver.waitFor("the roll", new GameDriver.Check() { public boolean ok() { return (Integer) GameDriver.get("gameState") == 3; } });
      GameDriver.press(LEFT);
      GameDriver.waitFor("a die", new GameDriver.Check() { public boolean ok() {
         for (int die : (int[]) GameDriver.get("options")) if (die != 0) return true;
         return false; } });
      // Once one die shows, all must have landed with it; after 100 ms a die still at 0 means they
      // did not land together.
      Thread.sleep(100);
      for (int die : (int[]) GameDriver.get("options")) assertTrue("every die has landed", die != 0);
   }

   static int lac() {
      return (Integer) GameDriver.get("lastActionCode");
   }

   static String said() {
      String[] pages = (String[]) GameDriver.get("messagePages");
      return (Boolean) GameDriver.get("playerMessageShown") && pages != null ? pages[0] : "";
   }

   static boolean contains(int[] codes, int code) {
      if (codes != null) for (int c : codes) if (c == code) return true;
      return false;
   }

   static Object[] seats() {
      return (Object[]) GameDriver.get("dicePlayers");
   }

   static Object seat(int index) {
      return seats()[index];
   }

   static Object field(Object seat, String name) throws Exception {
      Field field = seat.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(seat);
   }

   static void set(Object seat, String name, Object value) throws Exception {
      Field field = seat.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.set(seat, value);
   }

   static boolean locked(int code) throws Throwable {
      Method method = GameDriver.game.getDeclaredMethod("isOptionLocked", int.class);
      method.setAccessible(true);
      // isOptionLocked is static, so the handle takes the code alone.
      return (Boolean) MethodHandles.lookup().unreflect(method).invoke(code);
   }

   /** Calls a seat's method through a handle (Method.invoke fails on the game's classes after 15 calls). */
   static Object run(Object seat, String name) throws Throwable {
      Method method = seat.getClass().getDeclaredMethod(name);
      method.setAccessible(true);
      return MethodHandles.lookup().unreflect(method).invoke(seat);
   }
}
