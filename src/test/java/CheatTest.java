import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

/**
 * Keypad cheat codes: MAVERICK does nothing in the main menu nor with a wrong key in it, and at a
 * quick-game table it wins the match with the opponents' money behind the banner "Maverick".
 */
public class CheatTest {
   /**
    * Codes 48 to 57 are MIDP's keypad digit keys, so the code is typed on the digits.
    */
   static final int[] MAVERICK = {54, 50, 56, 51, 55, 52, 50, 53};

   @Test
   public void maverickWinsAtTheTableAndNowhereElse() throws Exception {
      GameDriver.startToMainMenu();
      GameDriver.press(MAVERICK);
      // In the main menu the code sets no cheat and leaves the menu where it was.
      assertEquals(-1, GameDriver.get("activeCheat"));
      assertEquals(1, GameDriver.menuId());

      GameDriver.choose(1);
      GameDriver.waitForMenu(10);
      GameDriver.choose(20);
      GameDriver.waitForMenu(13);
      GameDriver.choose(1);
      GameDriver.waitFor("the table", new GameDriver.Check() {
         public boolean ok() { return (Integer) GameDriver.get("playScene") == 2 && GameDriver.get("dicePlayers") != null; }
      });
      Object[] players = (Object[]) GameDriver.get("dicePlayers");
      // The seat's fields are public here, so getField finds them.
      Field chips = players[0].getClass().getField("chips");
      Field bet = players[0].getClass().getField("bet");
      chips.setAccessible(true);
      bet.setAccessible(true);

      // A wrong key (9) in the middle restarts the code, so the rest of it does nothing.
      GameDriver.press(54, 50, 56, 51, 57, 55, 52, 50, 53);
      assertEquals(-1, GameDriver.get("activeCheat"));

      // The player's own money counts chips plus the current bet. After the cheat the sum must
      // also hold the opponent's chips.
      int own = chips.getInt(players[0]) + bet.getInt(players[0]);
      int others = chips.getInt(players[1]);
      GameDriver.press(MAVERICK);
      assertEquals(1, GameDriver.get("activeCheat"));
      assertTrue((Integer) GameDriver.get("cheatBannerTime") > 0);
      assertEquals(own + others, chips.getInt(players[0]) + bet.getInt(players[0]));
      // The won quick match ends in the main menu, while the banner keeps counting down.
      GameDriver.waitForMenu(1);
      GameDriver.waitFor("the banner to go", new GameDriver.Check() {
         public boolean ok() { return (Integer) GameDriver.get("cheatBannerTime") <= 0; }
      });
   }
}
