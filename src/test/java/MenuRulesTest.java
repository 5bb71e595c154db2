/*
 * Starts the game once for the whole class and waits for menu 0; the tests then call the game's
 * own methods by name and read or set its fields directly. No key is pressed, so nothing on screen
 * changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The curtain's easing and the settings record, called on the running game. */
public class MenuRulesTest {
   private static final Class<?>[] NONE = {};

   @BeforeClass
   public static void start() throws Exception {
      GameDriver.start();
      GameDriver.waitForMenu(0);
   }

   @Test
   public void curtainRowsEaseAlongAQuarterSine() throws Exception {
      Class<?>[] types = {int.class, int.class};
      // A negative time clamps to zero.
      assertEquals(0, GameDriver.call("wavePhase", types, -3000, 70000));
      // half the row's time is sin(45°)
      assertEquals(46340, GameDriver.call("wavePhase", types, 32768, 65536));
      assertEquals(65536, GameDriver.call("wavePhase", types, 62000, 76458));
      // At 8000 of 65536 the eased value lies above 8000, the linear value, so the curve starts
      // fast and slows toward the end.
      int early = (Integer) GameDriver.call("wavePhase", types, 8000, 65536);
      assertTrue(early > 8000 && early < 16384);
   }

   @Test
   public void settingsRecordIsClampedOnLoadAndMusicAsksAgain() throws Exception {
      // Saving 99999 gold and then loading it back as 10000 shows the cap is applied on load.
      GameDriver.set("gold", 99999);
      GameDriver.set("opponentCount", 2);
      GameDriver.set("musicOption", true);
      GameDriver.call("saveSettings", NONE);
      // Changing gold and opponentCount before loading proves that loadSettings really reads the
      // record back.
      GameDriver.set("gold", 1000);
      GameDriver.set("opponentCount", 1);
      GameDriver.call("loadSettings", NONE);
      assertEquals(10000, GameDriver.get("gold"));
      assertEquals(2, GameDriver.get("opponentCount"));
      // The music choice comes back false even though true was saved, so the sound question is
      // asked again.
      assertFalse((Boolean) GameDriver.get("musicOption"));
   }
}
