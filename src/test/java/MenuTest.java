import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start: the splash, the sound question, and Nie on it leads to the main menu. */
public class MenuTest {
   @Test
   public void startAsksForSoundAndOpensTheMainMenu() throws Exception {
      GameDriver.startToMainMenu();
      assertEquals(6, ((String[]) GameDriver.get("menuItems")).length);
      assertEquals("Graj!", ((String[]) GameDriver.get("menuItems"))[0]);
   }
}
