/*
 * Opens three main-menu entries in turn and checks their paging. Pomoc wraps both ways through six
 * titles, and a held DOWN scrolls its text; O programie has two pages; Więcej gier cycles its
 * carousel. Each ends with SOFT2 back to menu 1, and leaving the carousel releases its images.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Pomoc (six tabs, scrolling), O programie (two tabs) and Więcej gier (the carousel), each with back. */
public class HelpTest {
   @Test
   public void helpAboutAndMoreGames() throws Exception {
      GameDriver.startToMainMenu();
      open(3, 4);
      assertEquals(6, ((String[]) GameDriver.get("pageTitles")).length);
      // LEFT from page 0 wraps to 5; the two RIGHTs then wrap through 0 to 1.
      GameDriver.press(GameDriver.LEFT);
      assertEquals(5, GameDriver.get("currentPage"));
      GameDriver.press(GameDriver.RIGHT, GameDriver.RIGHT);
      assertEquals(1, GameDriver.get("currentPage"));
      assertTrue((Boolean) GameDriver.get("textScrollable"));
      // held DOWN scrolls the long text
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      // keyPressed alone keeps the key held until the scroll shows, which press() would not do.
      display.keyPressed(GameDriver.DOWN);
      GameDriver.waitFor("the text to scroll", new GameDriver.Check() {
         public boolean ok() { return (Integer) GameDriver.get("textScroll") > 0; }
      });
      display.keyReleased(GameDriver.DOWN);
      back();

      open(4, 5);
      assertEquals(2, ((String[]) GameDriver.get("pageTitles")).length);
      GameDriver.press(GameDriver.RIGHT);
      assertEquals(1, GameDriver.get("currentPage"));
      back();

      open(5, 12);
      Object[] images = (Object[]) GameDriver.get("images");
      for (int i = 0; i < 3; i++) {
         assertEquals(i, GameDriver.get("pageIndex"));
         assertNotNull(images[i]);
         GameDriver.press(GameDriver.RIGHT);
      }
      // After the loop the index is 3, so the carousel has four positions: RIGHT wraps to 0 and
      // LEFT back to 3.
      GameDriver.press(GameDriver.RIGHT);
      assertEquals(0, GameDriver.get("pageIndex"));
      GameDriver.press(GameDriver.LEFT);
      assertEquals(3, GameDriver.get("pageIndex"));
      back();
      // The same array object read before leaving now has its first three entries cleared.
      for (int i = 0; i < 3; i++) {
         assertNull(images[i]);
      }
   }

   /** Moves to the main menu row of the tag and opens it. */
   private static void open(int tag, int menu) throws Exception {
      GameDriver.choose(tag);
      GameDriver.waitForMenu(menu);
   }

   private static void back() throws Exception {
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(1);
   }
}
