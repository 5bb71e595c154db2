import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Hot seat: the player setup with the character picker and the "<brak>" refusal, a table of humans
 * only with the hand-over message and no cheat codes, and the setup kept in SettingsStore.
 */
public class HotSeatTest {
   @Test
   public void setUpPlayersPlayAndHandThePhoneOver() throws Exception {
      GameDriver.startToMainMenu();
      GameDriver.choose(1);
      GameDriver.waitForMenu(10);
      GameDriver.choose(22);
      GameDriver.waitForMenu(11);

      // Gracz 2 takes KARKOŁAMACZ; a third player then defaults to the same one and shows "<brak>".
      GameDriver.choose(27);
      GameDriver.waitForMenu(15);
      // RIGHT moves the picker to the next character.
      GameDriver.press(GameDriver.RIGHT);
      String name = join((String[]) GameDriver.get("avatarNameLines"), 0);
      assertEquals("JIM \"KARKOŁAMACZ\" POE", name);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitForMenu(11);
      GameDriver.choose(25);
      // Tag 25 changes the player count, and row 4 is Gracz 3.
      assertEquals("Gracz 3: <brak>", ((String[]) GameDriver.get("menuItems"))[4]);

      // Graj! refuses and puts the cursor on that slot.
      GameDriver.choose(1);
      // The refusal stays in setup menu 11 instead of moving on to the settings.
      assertEquals(11, GameDriver.menuId());
      assertEquals(4, GameDriver.get("menuFocus"));

      // Gracz 3 takes WILL OCZKO away from Gracz 1, and the setup comes back on Gracz 1's row.
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitForMenu(15);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitForMenu(11);
      assertEquals(2, GameDriver.get("menuFocus"));
      assertEquals("Gracz 1: <brak>", ((String[]) GameDriver.get("menuItems"))[2]);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitForMenu(15);
      GameDriver.press(GameDriver.RIGHT, GameDriver.FIRE);
      GameDriver.waitForMenu(11);
      // Only the first three entries are compared, since the array holds more slots than players.
      assertArrayEquals(new int[]{1, 2, 0}, java.util.Arrays.copyOf((int[]) GameDriver.get("playerAvatars"), 3));

      // Graj! → the settings (no "Przeciwnicy" row) → Graj! starts a table of three humans.
      GameDriver.choose(1);
      GameDriver.waitForMenu(13);
      // Three items, as the hot-seat settings have no Przeciwnicy row.
      assertEquals(3, ((int[]) GameDriver.get("menuItemIds")).length);
      GameDriver.choose(1);
      GameDriver.waitFor("the table", new GameDriver.Check() {
         public boolean ok() { return (Integer) GameDriver.get("playScene") == 2 && GameDriver.get("dicePlayers") != null; }
      });
      Object[] players = (Object[]) GameDriver.get("dicePlayers");
      assertEquals(3, players.length);
      for (Object player : players) {
         java.lang.reflect.Method human = player.getClass().getMethod("isHuman");
         human.setAccessible(true);
         assertEquals(Boolean.TRUE, human.invoke(player));
      }

      // Play on until the turn passes from Gracz 1 to Gracz 2.
      handOverTo(1);
      String[] prompt = (String[]) GameDriver.get("messageBoxLines");
      assertEquals("Podaj telefon graczowi:", prompt[0]);
      assertEquals(name, join(prompt, 1));

      // SPANISHARMADA does nothing at this table.
      java.lang.reflect.Field chips = players[0].getClass().getField("chips");
      chips.setAccessible(true);
      int before = chips.getInt(players[0]);
      GameDriver.press(55, 55, 50, 54, 52, 55, 52, 50, 55, 54, 50, 51, 50);
      assertEquals(before, chips.getInt(players[0]));
      assertEquals(-1, GameDriver.get("activeCheat"));

      // The count and characters were saved on Graj!: loading the settings, as a new start does,
      // brings them back.
      GameDriver.set("playerCount", 2);
      GameDriver.set("playerAvatars", new int[]{0, 1, 2, 3});
      GameDriver.call("loadSettings", new Class<?>[0]);
      assertEquals(3, GameDriver.get("playerCount"));
      assertArrayEquals(new int[]{1, 2, 0}, java.util.Arrays.copyOf((int[]) GameDriver.get("playerAvatars"), 3));

      // The seats turn round at each hand-over: each keeps a place of its own, the active one at
      // the bottom (3); with three players and then with two.
      handOverTo(2);
      assertSeats();
      while (GameDriver.get("messageBoxLines") != null) GameDriver.press(GameDriver.FIRE);
      GameDriver.quitToMainMenu();
      GameDriver.choose(1);
      GameDriver.waitForMenu(10);
      GameDriver.choose(22);
      GameDriver.waitForMenu(11);
      // Two changes of the count take the three saved players to a table of two, which the
      // hand-overs to 1 and then 0 confirm.
      GameDriver.choose(25);
      GameDriver.choose(25);
      GameDriver.choose(1);
      GameDriver.waitForMenu(13);
      GameDriver.choose(1);
      handOverTo(1);
      handOverTo(0);
      assertSeats();
   }

   private static void handOverTo(int player) throws Exception {
      // Up to 30 FIRE presses, each followed by up to 2 seconds of waiting for the hand-over
      // prompt.
      for (int i = 0; !handedTo(player); i++) {
         assertTrue("no hand-over to Gracz " + (player + 1), i < 30);
         GameDriver.press(GameDriver.FIRE);
         long end = System.currentTimeMillis() + 2000;
         while (!handedTo(player) && System.currentTimeMillis() < end) Thread.sleep(50);
      }
   }

   private static void assertSeats() throws Exception {
      Object[] players = (Object[]) GameDriver.get("dicePlayers");
      java.util.Set<Integer> positions = new java.util.HashSet<Integer>();
      for (Object player : players) {
         java.lang.reflect.Field view = player.getClass().getDeclaredField("view");
         view.setAccessible(true);
         Object fighter = view.get(player);
         java.lang.reflect.Field position = fighter.getClass().getDeclaredField("position");
         position.setAccessible(true);
         positions.add(position.getInt(fighter));
         // The active seat always sits at position 3, the bottom.
         if (player == players[(Integer) GameDriver.get("activeIndex")]) assertEquals(3, position.getInt(fighter));
      }
      // As many distinct positions as seats means no two seats share a place.
      assertEquals(players.length, positions.size());
   }

   private static boolean handedTo(int player) {
      String[] texts = (String[]) GameDriver.get("messageBoxLines");
      // The active index is checked together with the prompt, since the same prompt appears for
      // every hand-over.
      return texts != null && (Integer) GameDriver.get("activeIndex") == player && texts[0].startsWith("Podaj telefon");
   }

   private static String join(String[] lines, int from) {
      StringBuffer buffer = new StringBuffer(lines[from]);
      for (int i = from + 1; i < lines.length; i++) buffer.append(' ').append(lines[i]);
      return buffer.toString();
   }
}
