/*
 * Writes a full career record through the game's saveGame, blanks every field, reloads it with
 * executeCommand(2) and compares each value. It then walks Graj! › Kariera to the resume screen
 * built from the backup fields. Declining the resume and then "Nowa gra?" leaves the loaded gold
 * in place. Resuming puts the map at the backup tavern, with the backup gold, tavern states and
 * tokens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The save record reads back as written (the start-up load, command 2), and a save left by a loss
 * resumes at its checkpoint; Nie on "Nowa gra?" keeps it.
 */
public class CareerSaveTest {
   @Test
   public void saveReadsBackAndResumesAtTheCheckpoint() throws Exception {
      GameDriver.startToMainMenu();
      // The live states mark 21 as 2 and 22 and 29 as 1, while the checkpoint marks only 21 as 1.
      // This lets the end of the test tell the two apart.
      byte[] seen = new byte[48], checkpointSeen = new byte[48];
      seen[21] = 2;
      seen[22] = 1;
      seen[29] = 1;
      checkpointSeen[21] = 1;
      // Name/value pairs read two at a time, so the loops step by 2. Each backup value differs
      // from its live one, so a field restored from the wrong slot fails.
      Object[] record = {"mode", 2, "careerGold", 1234, "cheatTokens", new boolean[]{true, false, true},
            "goalHintsShown", new boolean[]{false, true, false}, "gameRulesShown", new boolean[]{true, true, false},
            "backupGold", 77, "backupCheatTokens", new boolean[]{false, false, true},
            "backupGoalHints", new boolean[]{true, false, false}, "backupRulesShown", new boolean[]{false, true, true},
            "tavernStates", seen, "backupTavernStates", checkpointSeen, "currentTavern", 22, "backupTavern", 21};
      for (int k = 0; k < record.length; k += 2) GameDriver.set((String) record[k], record[k + 1]);
      GameDriver.call("saveGame", new Class<?>[0]);
      // Integers go to 0 and arrays to null, so any field the load leaves alone fails the
      // comparison below.
      for (int k = 0; k < record.length; k += 2)
         GameDriver.set((String) record[k], record[k + 1] instanceof Integer ? (Object) 0 : null);
      GameDriver.call("executeCommand", new Class<?>[]{int.class}, 2);
      for (int k = 0; k < record.length; k += 2) {
         Object value = GameDriver.get((String) record[k]);
         String name = (String) record[k];
         // Arrays are compared element by element, because assertEquals on arrays compares
         // identity; the field name is the failure message.
         if (value instanceof boolean[]) assertArrayEquals(name, (boolean[]) record[k + 1], (boolean[]) value);
         else if (value instanceof byte[]) assertArrayEquals(name, (byte[]) record[k + 1], (byte[]) value);
         else assertEquals(name, record[k + 1], value);
      }

      // With a save present, Kariera (tag 21) leads to menu 16, the resume screen, instead of the
      // map.
      GameDriver.choose(1);
      GameDriver.waitForMenu(10);
      GameDriver.choose(21);
      GameDriver.waitForMenu(16);
      assertTrue(((String) GameDriver.get("resumeMessage")).startsWith("Ze względu na wcześniejszą przegraną"));
      assertEquals("Na klifie", GameDriver.get("resumeTavernName"));
      assertEquals("77", GameDriver.get("resumeGoldText"));
      assertArrayEquals(new boolean[]{false, false, true}, (boolean[]) GameDriver.get("resumeTokens"));
      // The first SOFT2 declines resuming and asks "Nowa gra?" (menu 17); the second declines that
      // too and returns to menu 10 with careerGold still 1234.
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(17); // "Nowa gra?"
      GameDriver.press(GameDriver.SOFT2);
      GameDriver.waitForMenu(10);
      assertEquals(1234, GameDriver.get("careerGold"));

      GameDriver.choose(21);
      GameDriver.waitForMenu(16);
      GameDriver.press(GameDriver.FIRE);
      GameDriver.waitFor("the map", new GameDriver.Check() { public boolean ok() { return GameDriver.screenType() == 7; } });
      GameDriver.idle();
      assertEquals(6, GameDriver.get("messageId"));
      assertEquals(21, GameDriver.get("currentTavern"));
      assertEquals(77, GameDriver.get("careerGold"));
      // The tavern states now equal the checkpoint array, not the saved live one.
      assertArrayEquals(checkpointSeen, (byte[]) GameDriver.get("tavernStates"));
      assertArrayEquals(new boolean[]{false, false, true}, (boolean[]) GameDriver.get("cheatTokens"));
   }
}
