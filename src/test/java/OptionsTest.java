/*
 * Answers the sound question with the left soft key, then calls the canvas's pause and resume
 * callbacks by reflection. Sound and tick progress show whether the game is stopped or running.
 * The record stores are checked before and after the options screen, which shows that settings are
 * written only when that screen is left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * The left soft key answers Tak and the music plays; a pause (hideNotify) stops it and showNotify
 * lets the game and the music go on. Opcje toggles the music, and back saves the settings.
 */
public class OptionsTest {
   @Test
   public void soundQuestionPauseAndOptions() throws Exception {
      GameDriver.start();
      GameDriver.waitForMenu(0);
      GameDriver.press(GameDriver.SOFT1);
      GameDriver.waitForMenu(1);
      assertTrue((Boolean) GameDriver.get("musicEnabled"));
      // A currentSound of 0 or more means a track is playing; -1 means nothing is.
      assertTrue((Integer) GameDriver.get("currentSound") >= 0);

      notify("hideNotify");
      assertEquals(-1, GameDriver.get("currentSound"));
      notify("showNotify");
      // The value is copied to a final local so the anonymous check can use it. A rising tick
      // count shows the loop runs again after showNotify.
      final int ticks = (Integer) GameDriver.get("elapsedTicks");
      GameDriver.waitFor("the game to go on", new GameDriver.Check() {
         public boolean ok() { return (Integer) GameDriver.get("elapsedTicks") > ticks; }
      });
      assertTrue((Integer) GameDriver.get("currentSound") >= 0);

      // No store exists yet; MIDP's listRecordStores returns null when there are none.
      assertNull(RecordStore.listRecordStores());
      GameDriver.choose(2);
      GameDriver.waitForMenu(3);
      assertArrayEquals(new String[]{"Muzyka: wł."}, (String[]) GameDriver.get("menuItems"));
      // The label is checked right after the key press with no wait, so the toggle must update the
      // menu text at once.
      GameDriver.press(GameDriver.FIRE);
      assertArrayEquals(new String[]{"Muzyka: wył."}, (String[]) GameDriver.get("menuItems"));
      assertFalse((Boolean) GameDriver.get("musicEnabled"));
      assertEquals(-1, GameDriver.get("currentSound"));
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(1);
      // Leaving Opcje with the right soft key creates the one store.
      assertArrayEquals(new String[]{"SettingsStore"}, RecordStore.listRecordStores());
   }

   private static void notify(String name) throws Exception {
      Object canvas = GameDriver.get("canvas");
      // getMethod with no parameter types finds the public no-argument callback of this name.
      Method method = canvas.getClass().getMethod(name);
      method.setAccessible(true);
      method.invoke(canvas);
   }
}
