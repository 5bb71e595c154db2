import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Game in MicroEmulator's Headless mode, presses MIDP key codes, and reads and
 * calls the game's statics in the class that MicroEmulator's MIDlet loader made.
 */
final class GameDriver {
   /**
    * Device codes for arrows, centre and soft keys. All are negative, apart from the keypad digits
    * 48 to 57.
    */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
   static Class<?> game;

   static void start() throws Exception {
      // The memory record store gives each run a fresh store with no earlier save. The screen is
      // 240 × 320, and Game is the MIDlet class.
      Headless.main(new String[]{"--rms", "memory", "--resizableDevice", "240", "320", "--logCallLocation", "false", "Game"});
      long end = System.currentTimeMillis() + 20000;
      // The MIDlet may appear only after Headless.main returns, so this polls for up to 20
      // seconds.
      while (MIDletBridge.getCurrentMIDlet() == null || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Game")) {
         if (System.currentTimeMillis() > end) throw new AssertionError("Game did not start");
         Thread.sleep(100);
      }
      // The statics live in the class MicroEmulator's loader made. A Game class loaded by the
      // test's own loader would be a different class with separate statics.
      game = MIDletBridge.getCurrentMIDlet().getClass();
   }

   /** Starts the game and answers the sound question with Nie, which leads to the main menu. */
   static void startToMainMenu() throws Exception {
      start();
      waitForMenu(0);
      press(SOFT2);
      waitForMenu(1);
   }

   /** Graj! › Kariera: a new career, past the intro and the start tavern's goal, to its table. */
   static void startCareerAtTheStartTavern() throws Exception {
      startToMainMenu();
      choose(1);
      waitForMenu(10);
      choose(21);
      waitMap();
      press(FIRE); // intro, then the start tavern's goal
      waitInt("messageId", 9);
      press(FIRE);
   }

   /** From the table: the in-game menu's Główne Menu › Tak ends the game and shows the main menu. */
   static void quitToMainMenu() throws Exception {
      press(SOFT2);
      waitForMenu(2);
      choose(6);
      waitForMenu(6);
      press(FIRE);
      waitForMenu(1);
   }

   static void press(int... codes) throws Exception {
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      for (int code : codes) {
         // Waits out any fade first so the key reaches a screen that takes input.
         idle();
         display.keyPressed(code);
         // Pauses between press, release and the next key so each one is handled as a separate
         // press.
         Thread.sleep(60);
         display.keyReleased(code);
         Thread.sleep(120);
      }
   }

   /** Waits until no curtain, fade or menu scroll runs. */
   static void idle() throws Exception {
      waitFor("the end of the fade", new Check() { public boolean ok() { return ((Integer) get("fadeTimeLeft")) == 0 && ((Integer) get("menuScrollTime")) == 0; } });
   }

   static Object get(String name) {
      try {
         Field field = game.getDeclaredField(name);
         field.setAccessible(true);
         return field.get(null);
      } catch (Exception e) {
         // Unchecked, so get can be used inside expressions and Check bodies.
         throw new AssertionError(e);
      }
   }

   static void set(String name, Object value) throws Exception {
      Field field = game.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, value);
   }

   static Object call(String name, Class<?>[] types, Object... args) throws Exception {
      Method method = game.getDeclaredMethod(name, types);
      method.setAccessible(true);
      return method.invoke(null, args);
   }

   static int screen() {
      return ((int[]) get("activeScreen"))[0];
   }

   static int screenType() {
      int screen = screen();
      // -1 when no screen is active, since the index is negative.
      return screen < 0 ? -1 : ((int[]) get("screenTypes"))[screen];
   }

   /** The menu id (screenIds) of the current type-3 screen. */
   static int menuId() {
      return ((int[]) get("screenIds"))[screen()];
   }

   static void waitForMenu(final int id) throws Exception {
      waitFor("menu " + id, new Check() { public boolean ok() { return screenType() == 3 && menuId() == id; } });
   }

   /** Moves the menu focus to the item whose action tag is given and presses FIRE. */
   static void choose(int tag) throws Exception {
      idle();
      int[] tags = (int[]) get("menuItemIds");
      for (int i = 0; i < tags.length; i++) {
         if (tags[i] == tag) {
            int focus = (Integer) get("menuFocus");
            while (focus != i) {
               // Re-reads the focus after every step rather than counting presses.
               press(focus < i ? DOWN : UP);
               focus = (Integer) get("menuFocus");
            }
            press(FIRE);
            return;
         }
      }
      // The tag is not in the current menu.
      throw new AssertionError("no menu item " + tag);
   }

   static int i(String field) {
      return (Integer) get(field);
   }

   static void waitInt(final String field, final int value) throws Exception {
      waitFor(field + " " + value, new Check() { public boolean ok() { return i(field) == value; } });
   }

   /** Waits for the career map (screen type 7) to stand still. */
   static void waitMap() throws Exception {
      waitFor("the map", new Check() { public boolean ok() { return screenType() == 7; } });
      // Screen type 7 can come up while a fade still runs. idle waits until it ends.
      idle();
   }

   interface Check {
      boolean ok() throws Exception;
   }

   static void waitFor(String what, Check check) throws Exception {
      // Polls every 50 ms for up to 30 seconds. An exception from ok() ends the wait and fails the
      // test.
      long end = System.currentTimeMillis() + 30000;
      while (!check.ok()) {
         if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
         Thread.sleep(50);
      }
   }
}
