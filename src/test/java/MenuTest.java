import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Start: the splash runs the queued loading, the curtain opens "Włączyć dźwięk?", Nie leads to the
 * main menu. Then Graj! and back, the right soft key and Nie, and Wyjście with Tak ending the MIDlet.
 */
public class MenuTest {
   @Test
   public void startGrajListAndQuit() throws Exception {
      GameDriver.start();
      // Screen type 4 is up straight after start, before the curtain.
      assertEquals(4, GameDriver.screenType());
      GameDriver.waitFor("the curtain to the sound question", new GameDriver.Check() {
         public boolean ok() { return (Integer) GameDriver.get("pendingAction") == 41 && (Integer) GameDriver.get("fadeEffect") == 64; }
      });
      GameDriver.waitForMenu(0);
      // The queued loading is drained: the head has caught up with the tail.
      assertEquals(GameDriver.get("queueTail"), GameDriver.get("queueHead"));
      // SOFT2 answers Nie, so the music stays off.
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(1);
      assertFalse((Boolean) GameDriver.get("musicEnabled"));
      assertMenu("Graj!", "Opcje", "Pomoc", "O programie", "Więcej gier", "Wyjście");
      // Six items in four visible rows: the list has to scroll.
      assertEquals(4, GameDriver.get("menuVisibleRows"));

      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitForMenu(10);
      assertMenu("Partyjka", "Kariera", "Hot Seat");
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(1);

      // the harmless mistake: the right soft key on the main menu, then Nie
      GameDriver.press(GameDriver.SOFT2);
      // Menu 9 is the quit question, the same one Wyjście opens below; SOFT2 there answers Nie.
      GameDriver.waitForMenu(9);
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(1);

      // UP from Graj! wraps to Wyjście
      GameDriver.press(GameDriver.UP, GameDriver.FIRE);
      GameDriver.waitForMenu(9);
      // FIRE answers Tak.
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitFor("the MIDlet to end", new GameDriver.Check() {
         public boolean ok() { return MIDletBridge.getCurrentMIDlet().getClass() != GameDriver.game; }
      });
      java.lang.reflect.Field thread = GameDriver.game.getClassLoader().loadClass("GameCanvas").getDeclaredField("thread");
      thread.setAccessible(true);
      // The game thread's static field is cleared once the MIDlet has ended.
      assertNull(thread.get(null));
   }

   static void assertMenu(String... items) {
      assertArrayEquals(items, (String[]) GameDriver.get("menuItems"));
      assertEquals(items.length, ((int[]) GameDriver.get("menuItemIds")).length);
   }
}
