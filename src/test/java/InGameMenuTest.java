import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Graj! › Partyjka › Graj! opens a table; a soft key there opens the in-game menu: Opcje and
 * Pomoc come back to it, Główne Menu › Nie too, Wznów returns to the table, and Główne Menu › Tak
 * ends the game and shows the main menu.
 */
public class InGameMenuTest {
   @Test
   public void inGameMenuOnTheTable() throws Exception {
      GameDriver.startToMainMenu();
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitForMenu(10);
      GameDriver.choose(20);
      GameDriver.waitForMenu(13);
      GameDriver.press(GameDriver.FIRE);
      toTable();
      GameDriver.press(GameDriver.SOFT1);
      GameDriver.waitForMenu(2);
      MenuTest.assertMenu("Wznów", "Opcje", "Pomoc", "Główne Menu");
      // The flag is still set when this menu opens; Wznów has to clear it, as checked after the
      // return to the table.
      assertTrue((Boolean) GameDriver.get("tavernsChanged"));

      // Each SOFT2 below backs out of a submenu to the in-game menu, menu 2.
      GameDriver.choose(2);
      GameDriver.waitForMenu(3);
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(2);
      GameDriver.choose(3);
      GameDriver.waitForMenu(7);
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(2);
      GameDriver.choose(6);
      GameDriver.waitForMenu(6);
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(2);
      GameDriver.choose(0);
      toTable();
      assertFalse((Boolean) GameDriver.get("tavernsChanged"));

      // Tak ends the session: the stage drops back to 0 and the seats are gone.
      GameDriver.quitToMainMenu();
      assertEquals(0, GameDriver.get("sessionStage"));
      assertNull(GameDriver.get("dicePlayers"));
   }

   /** Waits for the table and closes the text shown on it. */
   private static void toTable() throws Exception {
      GameDriver.waitFor("the table", new GameDriver.Check() {
         public boolean ok() { return GameDriver.screenType() == 1; }
      });
      GameDriver.idle();
      // FIRE until no text is left, so a table showing several pages of text, or none, passes.
      while (GameDriver.get("messageBoxLines") != null) {
         GameDriver.press(GameDriver.FIRE);
      }
   }
}
