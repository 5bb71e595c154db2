import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; all game state is static, so one running instance is assumed, and startApp
 * must tolerate being called again after a pause.
 */
public final class Game extends MIDlet {
   private static Game instance;
   static MainCanvas canvas;
   /**
    * Gate for painting and key handling: both do nothing until startApp sets this to 1 after the
    * canvas has started, so events arriving earlier are dropped.
    */
   private static int cameraDepth;
   private static int[] valueTable = new int[111];
   private static Image[] images = new Image[37];
   private static int[] charWidths = new int[12];
   private static final byte[][] byteBlocks = new byte[3][];
   private static final byte[][] dataBlocks = new byte[3][];
   private static final Font[] fonts = new Font[3];
   private static final byte[] defaultTable = new byte[3];
   private static final Object[] players = new Object[3];
   private static int counter;
   private static final short[][] shortTables = new short[4][];
   private static final byte[][] byteTables = new byte[4][];
   private static final int[] intTable = new int[68];
   private static final short[][] glyphOffsets = new short[17][];
   private static final int[][] intTables = new int[17][];
   private static final Image[][] imageGrid = new Image[17][];
   private static int[] lineHeights = new int[]{8, 8, 8, 1, 6, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2};
   private static int[] columnCounts = new int[]{14, 14, 14, 3, 7, 6, 7, 14, 5, 2, 2, 11, 2, 2, 3, 2, 2, 2, 7, 6, 2, 2};
   private static final int[] frameInfo = new int[132];
   private static int cameraX;
   private static int cameraY;
   private static int tickCount;
   private static int drawX;
   private static int dialogState;
   private static int spare;
   private static int cameraMode;
   /**
    * Keypad cheat codes; charIndex keeps per-code typing progress, so both arrays must stay the
    * same length as the loop count in handleKey (5).
    */
   private static final String[] labels = new String[]{"HAPPYHOURS", "MAVERICK", "DALTONS", "GOSEGAME", "SPANISHARMADA"};
   private static final boolean[] flags = new boolean[0];
   private static final int[] charIndex = new int[5];
   /**
    * Index of the cheat whose banner is shown; -1 until a code takes effect.
    */
   private static int cursorX = -1;
   private static int boardLeft;
   private static int boardTop;
   private static int boardRight;
   private static int scrollSpeed;
   private static int boardStep;
   private static int curtainSide;
   private static int dealCount;
   private static int[] handValues;
   private static int[] handSlots;
   private static int currentMusic = -1;
   private static boolean busy;
   private static int[] actionQueue = new int[64];
   private static int queueHead;
   private static int queueTail;
   private static int actionCount;
   private static int dragY;
   private static String[] resourcePaths = new String[]{"/a", "/b", "/c", "/d", "/e", "/f", "/g:15", "/g:1", "/g:4", "/h:5", "/h:6", "/h:3", "/h:1", "/h:2", "/g:12", "/i:0", "/i:3", "/i:4", "/g:0", "/j:6", "/h:0", "/g:2", "/g:11", "/g:3", "/g:5", "/h:4", "/j:4", "/j:5", "/j:3", "/g:7", "/g:13", "/g:6", "/g:10", "/g:8", "/g:9", "/k", "/g:14", "/l:0", "/l:1", "/l:2", "/l:3", "/l:4", "/l:5", "/l:6", "/l:7", "/l:8", "/l:9", "/l:10", "/l:11", "/l:12", "/l:13", "/l:14", "/l:15", "/l:16", "/l:17", "/l:19", "/l:21", "/l:23", "/l:18", "/l:20", "/l:22", "/l:24", "", "", "", "/j:0", "/j:1", "/j:2", "/m", "/n:0", "/n:1", "/i:1", "/i:2", "/i:6", "/i:5"};
   private static boolean optionFlag;
   private static int selection;
   private static int[] channelVolumes = new int[4];
   private static int selectionOffset;
   private static int activeSlot;
   private static int difficulty;
   private static int gold;
   private static int betAmount;
   private static int betMinimum;
   private static int betMaximum;
   private static String[] messageLines;
   private static int messageIndex;
   private static int messageCount;
   private static int bodyHeight;
   /**
    * Reseeded with 0 at startup so the curtain rows get the same offsets on every run; gameplay
    * draws from the separate random field.
    */
   private static Random rng = new Random();
   private static int animCounter;
   private static final int[] cardBacks = new int[20];
   private static final byte[][] dataBlobs = new byte[4][];
   private static final short[][][] mapData = new short[4][][];
   private static final byte[][] collisionData = new byte[4][];
   private static final byte[][] soundIndexes = new byte[4][];
   private static final int[] mainMenuItems = new int[]{1, 2, 3, 4, 5, 6};
   private static final int[] optionsMenuItems = new int[]{20, 21, 22};
   private static final int[] bonusStages = new int[]{30, 31, 32, 1};
   private static final int[] bossStages = new int[]{0, 2, 3, 6};
   private static final int[] finalStages = new int[]{42};
   private static int energy;
   private static int armor;
   private static int ammo;
   private static int optionsMenuCursor;
   private static int optionFocus;
   private static int jumpTimer;
   private static int fireTimer;
   private static int playersFocus;
   private static int avatarFocus;
   private static int multiplier;
   private static int bossHp;
   /**
    * Slot 0 holds the current screen id; -1 means no screen, and paint and key dispatch skip it.
    */
   private static int[] pendingEvents = new int[1];
   private static int bannerHeight;
   private static int labelWidth;
   private static int cellWidth;
   private static int dialogWidth;
   private static int dialogHeight;
   private static int iconInset;
   private static int baseY;
   private static int elapsedTicks;
   private static int gridTop;
   private static int anchorX = 0;
   private static int anchorY = 0;
   private static int[] borderSizes = new int[]{17, 17, 34};
   private static String[] hudTexts;
   private static int firstLine;
   private static int hudColumn;
   private static int currentLabel;
   private static final int[] screenTypes = new int[10];
   private static int[] screenStack = new int[10];
   private static int bufferSize;
   private static String[] menuItems;
   private static int[] menuItemIds;
   private static int menuCount;
   private static int menuFocus;
   private static int menuLeft;
   private static int menuTop;
   private static int menuRight;
   private static int[] itemCounts = new int[]{0, 1, 2, -1};
   private static String infoText;
   private static int rollTarget;
   private static int cursorOffset;
   private static boolean hasRightButton;
   private static int listCursor;
   private static int leftSlide;
   private static int bonusPoints;
   private static int[][] choiceTable = new int[10][2];
   private static int[] eventLinks = new int[10];
   private static boolean dirtyFlag;
   private static boolean locked;
   private static String playerName;
   private static int roundNumber;
   private static int footerOffset = 0;
   private static int[] cellSizes = new int[]{54, 55, 56, 57};
   private static int avatarId;
   private static int avatarPos;
   private static int avatarStep;
   private static String[] textLines;
   private static String titleText;
   private static String subtitleText;
   private static String footerText;
   private static boolean[] checkboxes;
   private static int chipTarget;
   private static int chipValue;
   private static int selectedSlot;
   private static boolean chipDragging;
   private static int fadeTimer;
   private static String[] choiceLabels;
   private static String[] choiceValues;
   private static int choiceIndex;
   private static int betTarget;
   private static int betValue;
   private static int brightness;
   private static boolean betDragging;
   private static int frameCounter;
   private static int backlightLevel;
   public static int bankAmount;
   public static int bettingStep;
   public static int coins;
   public static boolean allMatch;
   private static int gameVariant;
   public static DicePlayer[] dicePlayers;
   public static int gameState;
   private static int animationTick;
   public static int[] options;
   private static boolean[] itemSelected;
   private static boolean[] active;
   private static int focusIndex;
   private static int potTotal;
   private static int roundBonus;
   private static int flashTimer;
   private static int roundTotal;
   private static int comboTimer;
   public static int currentStake;
   private static boolean leftHeld;
   private static boolean finishFlag;
   private static boolean fireHeld;
   private static int lastPrompted;
   public static int activeIndex;
   public static int activePlayer;
   private static int cursor;
   private static int ladderHeight;
   private static int hitStun;
   private static boolean bluffFlag;
   public static boolean doubleFlag;
   private static boolean callFlag;
   private static boolean climbing;
   private static boolean raiseFlag;
   public static int lastActionCode;
   private static int actionTimer;
   private static int actionCode;
   private static int firstSlot = 0;
   private static int secondSlot = 1;
   private static int thirdSlot = 2;
   private static int[] aiBaseIndices = new int[]{1, 0, 2, 0, 1, 2};
   private static int mode;
   private static int gameMode;
   private static int cardPhase;
   private static int dealsLeft;
   public static DicePlayer[] opponents;
   public static int opponentsCount;
   private static int levelOffset;
   public static int turnCount;
   private static int bustLimit;
   private static int coinTimer;
   private static int cardCount;
   private static boolean[] slotUsed;
   private static boolean[] slotLocked;
   private static boolean[] slotVisible;
   private static int lastTavern;
   private static boolean[] defeatedTaverns;
   private static boolean[] visitedTaverns;
   private static boolean[] unlockedTaverns;
   private static boolean tavernsChanged;
   public static Random random = new Random();
   private static int mapWidth;
   private static int mapHeight;
   private static byte[] mapTiles;
   private static byte[] mapFlags;
   private static DataInputStream saveStream;
   private static int mapStartIndex;
   private static int loadOffset;
   private static int loadLength;
   private static byte[] saveBytes;
   private static byte[] compressedBytes;
   private static int[] cardIds;
   private static int[] cardRanks;
   private static byte[] cardData;
   private static byte[] cardNeeds;
   private static byte[] cardAiCount;
   private static byte[] cardSeen;
   private static int[] cardBets;
   private static int[] cardValues;
   private static byte[] cardSuits;
   private static byte[] cardExtra;
   private static int[][] aiBets;
   private static byte[][] aiData;
   private static int cardIndex;
   private static byte[] savedDialogs;
   private static int lastDefeatIndex;
   private static int[][] cachedRects;
   private static int[] cachedX;
   private static int[] cachedY;
   private static final int[] iconOffsets = new int[]{143, 19, 114, 1, 88, 13, 58, 12, 28, 4};
   private static final int[] knockbackY = new int[]{-62, 31, -40, 57, -17, 22, 7, 59, 27, 30};
   private static int[] iconIds = new int[]{0, 1, 6, 9, 7, 3, 4, 5, 6, 2, 1, 13, 0, 10, 10, 8, 12, 12, 9, 9, 0, 1, 0, 0, 0};
   private static int margin = 10;
   private static int rowHeight = 80;
   /**
    * With margin 10 this is 240 - 20 = 220.
    */
   private static int maxRows = 240 - 2 * margin;
   private static DicePlayer activeMenu;
   private static int drawStage;
   private static int modeTimer;
   private static int[] menuIds;
   private static int[] altMenuItems;
   private static boolean menuBusy;
   private static int menuCursor;
   private static int menuPageStart;
   private static int animFrame = 1;
   private static int animStep;
   private static int animDelay;
   private static int animOffset;
   private static int animTarget;
   private static int badgeState;
   private static boolean exitRequested;
   public static DicePlayer currentScreen;
   private static String[] detailLines;
   private static int detailValue;
   private static int logLimit;
   private static int animClock;
   private static int difficultyLevel;
   private static boolean inputLocked;
   private static int keyMask;

   static {
      // quarter-wave sine table in 16.16 fixed point; built but not kept
      int[] sineTable = {0, 201, 402, 603, 804, 1005, 1206, 1407, 1608, 1809, 2010, 2211, 2412, 2613, 2814, 3014, 3215, 3416,
            3617, 3818, 4018, 4219, 4420, 4620, 4821, 5021, 5222, 5422, 5622, 5823, 6023, 6223, 6423, 6623, 6823,
            7023, 7223, 7423, 7623, 7822, 8022, 8221, 8421, 8620, 8819, 9019, 9218, 9417, 9616, 9814, 10013, 10212,
            10410, 10609, 10807, 11006, 11204, 11402, 11600, 11797, 11995, 12193, 12390, 12588, 12785, 12982, 13179,
            13376, 13573, 13769, 13966, 14162, 14359, 14555, 14751, 14946, 15142, 15338, 15533, 15728, 15923, 16118,
            16313, 16508, 16702, 16897, 17091, 17285, 17479, 17672, 17866, 18059, 18253, 18446, 18638, 18831, 19024,
            19216, 19408, 19600, 19792, 19983, 20175, 20366, 20557, 20748, 20938, 21129, 21319, 21509, 21699, 21889,
            22078, 22267, 22456, 22645, 22833, 23022, 23210, 23398, 23586, 23773, 23960, 24147, 24334, 24521, 24707,
            24893, 25079, 25265, 25450, 25635, 25820, 26005, 26189, 26373, 26557, 26741, 26925, 27108, 27291, 27473,
            27656, 27838, 28020, 28201, 28383, 28564, 28745, 28925, 29105, 29285, 29465, 29645, 29824, 30003, 30181,
            30360, 30538, 30715, 30893, 31070, 31247, 31424, 31600, 31776, 31952, 32127, 32302, 32477, 32651, 32826,
            32999, 33173, 33346, 33519, 33692, 33864, 34036, 34208, 34379, 34550, 34721, 34891, 35061, 35231, 35400,
            35569, 35738, 35906, 36074, 36242, 36409, 36576, 36743, 36909, 37075, 37241, 37406, 37571, 37736, 37900,
            38064, 38227, 38390, 38553, 38716, 38878, 39039, 39201, 39362, 39522, 39682, 39842, 40002, 40161, 40319,
            40478, 40636, 40793, 40950, 41107, 41263, 41419, 41575, 41730, 41885, 42040, 42194, 42347, 42501, 42653,
            42806, 42958, 43110, 43261, 43412, 43562, 43712, 43862, 44011, 44160, 44308, 44456, 44603, 44750, 44897,
            45043, 45189, 45335, 45480, 45624, 45768, 45912, 46055, 46198, 46340, 46482, 46624, 46765, 46906, 47046,
            47186, 47325, 47464, 47602, 47740, 47878, 48015, 48151, 48288, 48423, 48558, 48693, 48828, 48961, 49095,
            49228, 49360, 49492, 49624, 49755, 49886, 50016, 50146, 50275, 50403, 50532, 50660, 50787, 50914, 51040,
            51166, 51291, 51416, 51541, 51665, 51788, 51911, 52033, 52155, 52277, 52398, 52518, 52639, 52758, 52877,
            52996, 53114, 53231, 53348, 53465, 53581, 53696, 53811, 53926, 54040, 54153, 54266, 54379, 54491, 54602,
            54713, 54823, 54933, 55043, 55152, 55260, 55368, 55475, 55582, 55688, 55794, 55899, 56004, 56108, 56212,
            56315, 56417, 56519, 56621, 56722, 56822, 56922, 57022, 57120, 57219, 57316, 57414, 57510, 57606, 57702,
            57797, 57892, 57986, 58079, 58172, 58264, 58356, 58447, 58538, 58628, 58718, 58807, 58895, 58983, 59070,
            59157, 59243, 59329, 59414, 59499, 59583, 59666, 59749, 59831, 59913, 59994, 60075, 60155, 60235, 60313,
            60392, 60470, 60547, 60624, 60700, 60775, 60850, 60924, 60998, 61071, 61144, 61216, 61288, 61359, 61429,
            61499, 61568, 61637, 61705, 61772, 61839, 61905, 61971, 62036, 62100, 62164, 62228, 62291, 62353, 62414,
            62475, 62536, 62596, 62655, 62714, 62772, 62829, 62886, 62942, 62998, 63053, 63108, 63162, 63215, 63268,
            63320, 63371, 63422, 63473, 63522, 63571, 63620, 63668, 63715, 63762, 63808, 63854, 63899, 63943, 63987,
            64030, 64073, 64115, 64156, 64197, 64237, 64276, 64315, 64353, 64391, 64428, 64465, 64501, 64536, 64571,
            64605, 64638, 64671, 64703, 64735, 64766, 64796, 64826, 64855, 64884, 64912, 64939, 64966, 64992, 65018,
            65043, 65067, 65091, 65114, 65136, 65158, 65179, 65200, 65220, 65239, 65258, 65276, 65294, 65311, 65327,
            65343, 65358, 65372, 65386, 65400, 65412, 65424, 65436, 65446, 65457, 65466, 65475, 65483, 65491, 65498,
            65505, 65511, 65516, 65520, 65524, 65528, 65531, 65533, 65534, 65535, 65536};
   }

   public Game() {
      instance = this;
   }

   /**
    * The canvas doubles as the first-run marker: the first call builds layout and queues startup
    * work, and later calls (resume after pauseApp) only reshow and resume the canvas.
    */
   public final void startApp() {
      if (canvas == null) {
         canvas = new MainCanvas();
         int pass = 1;
         // Runs exactly once, since pass drops from 1 to 0; it starts with no current screen.
         while (--pass >= 0) {
            pendingEvents[0] = -1;
         }

         int titleSize = getFrameWidth(ensureSlot(20));
         // Chained assignment: dialogWidth = min(220, width of image 11), dialogHeight =
         // dialogWidth - 20, iconInset = dialogHeight - 17. For a 240-wide image this gives 220,
         // 200 and 183.
         iconInset = (dialogHeight = (dialogWidth = min(220, imageWidth(ensureImage(11)))) - 20) - 7 - 10;
         labelWidth = imageHeight(ensureImage(12));
         bannerHeight = titleSize + 6;
         // Cell size is both borders (17 + 17) plus the height of image 13.
         cellWidth = borderSizes[0] + borderSizes[1] + imageHeight(ensureImage(13));
         int footerImage = ensureImage(4);
         int freeHeight;
         int rows;
         // Free height is the 320-pixel screen minus banner and footer. Rows are taken as cells
         // that fit minus three, with a floor of min(fit, 3). For example, free height 400 and
         // cell 50 gives 5 rows; free height 260 gives 2, so it falls back to min(5, 3) = 3.
         if ((rows = ((freeHeight = 320 - bannerHeight - imageHeight(footerImage)) - 3 * cellWidth) / cellWidth) < 3) {
            rows = min(freeHeight / cellWidth, 3);
         }

         // A third of the vertical space left after the rows.
         baseY = (freeHeight - rows * cellWidth) / 3;
         // Curtain rows step by 5/6 of the frame height so neighbouring frames overlap.
         // paintScreen recomputes this from the same slot, and the two must agree, or the row
         // count below is too small.
         int rowStep = 5 * getFrameHeight(ensureSlot(23)) / 6;
         rng.setSeed(0L);
         int count;
         // One entry per curtain row: rows of rowStep covering 320 pixels, plus one for the row
         // starting above the top edge and one for the partial last row. A 48-pixel frame gives
         // rowStep 40 and 10 rows.
         handValues = new int[count = 320 / rowStep + 2];
         handSlots = new int[count];
         for (int index = 0; index < count; index++) {
            // Per-row offset and second wavePhase argument, so the rows of the curtain move out of
            // step with each other.
            handValues[index] = randomRange(rng, 0, 3449);
            handSlots[index] = randomRange(rng, 69176, 76458);
         }

         new DicePlayer("", 0, 0, 0, 0);
         // Commands are queued in this order before the first state change and before the canvas
         // starts, so they are waiting when the first frame runs.
         enqueue(2);
         enqueue(393239);
         enqueue(65545);
         enqueue(65546);
         queueStartupCommands();
         enqueue(3);
         changeState(0, 0);
         Display.getDisplay(this).setCurrent(canvas);
         canvas.start();
         // Set only after canvas.start, which opens the gate checked in paintScreen and handleKey.
         cameraDepth = 1;
         return;
      }

      Display.getDisplay(this).setCurrent(canvas);
      canvas.resume();
   }

   public final void pauseApp() {
      // pauseApp and destroyApp can arrive before startApp has built the canvas.
      if (canvas != null) {
         canvas.pause();
      }
   }

   public final void destroyApp(boolean unconditional) {
      if (canvas != null) {
         canvas.stop();
      }
   }

   /**
    * Draws in layers: the current screen, then the curtain overlay while fading, then the
    * full-screen cheat banner on top.
    */
   public static final void paintScreen(Graphics g) {
      if (cameraDepth == 1) {
         for (int pass = 0; pass < 1; pass++) {
            if (pendingEvents[0] != -1) {
               drawScreen(pendingEvents[0], g);
            }
         }

         if (isFading(-1) && isFading(64)) {
            int time = getFadeRatio();
            int slot = ensureSlot(23);
            // Picks one of three curtain frames from the fade time. For time 40960: 40960 << 3 =
            // 327680, >> 16 = 5, and 5 % 3 = frame 2.
            int frame = (time << 3 >> 16) % 3;
            int frameHeight = getFrameHeight(slot);
            int frameWidth = getFrameWidth(slot);
            // Starting a sixth of a frame above the screen matches the overlap, so no gap shows at
            // the top.
            int y = -frameHeight / 6;
            int count;
            int[] edges = new int[count = handValues.length];
            int index = count;
            while (--index >= 0) {
               int phase = wavePhase(time - handValues[index], handSlots[index]);
               // On side 2 the edge moves rightward across the screen as the phase advances; on
               // the other side the same value is mirrored from the right edge (240 - x).
               edges[index] = curtainSide == 2 ? lerpFixed(-frameWidth, 240, phase) : 240 - lerpFixed(-frameWidth, 240, phase);
            }

            int rowStep = frameHeight * 5 / 6;
            int row = 0;
            // Black fill behind the curtain reaches the middle of each row's frame: from the left
            // edge on side 2, to the right edge otherwise.
            if (curtainSide == 2) {
               while (y < 320) {
                  fillRectColor(g, 0, y, edges[row] + frameWidth / 2, rowStep, 0);
                  y += rowStep;
                  row++;
               }
            } else {
               while (y < 320) {
                  fillRectColor(g, edges[row] + frameWidth / 2, y, 240 - edges[row] - frameWidth / 2, rowStep, 0);
                  y += rowStep;
                  row++;
               }
            }

            int frameY = -frameHeight / 6;
            int column = 0;
            while (frameY < 320) {
               // Frames cycle 0, 1, 2 down the rows from a time-based start, so the pattern shifts
               // as time passes.
               drawFrame(slot, g, frame, edges[column], frameY);
               frameY += rowStep;
               frame = (frame + 1) % 3;
               column++;
            }
         }

         if (isActive()) {
            fillRectColor(g, 0, 0, 240, 320, 0);
            int cheat = cursorX;
            StringBuffer buffer = new StringBuffer((new String[]{"Happyhours", "Maverick", "Daltons", "Goosegame",
                  "Spanisharmada"})[cheat]);
            if (cursorX < 0) {
               buffer.append(' ').append(flags[cursorX] ? "On" : "Off");
            }

            // Anchor 65 is Graphics.HCENTER | Graphics.BASELINE, centring the name on the 240x320
            // screen.
            drawText(loadFont(64), g, buffer.toString(), 120, 160, 65);
         }
      }
   }

   /**
    * Every key is first checked against all cheat codes, whatever screen is shown; only afterwards
    * is it passed to the current screen.
    */
   public static final void handleKey(int keyCode) {
      if (cameraDepth == 1) {
         int cheat = 5;
         while (--cheat >= 0) {
            char expected;
            // phone keypad digit that carries the next letter of the code
            if (((expected = labels[cheat].charAt(charIndex[cheat])) >= 'W' ? 57
                  : expected >= 'P' ? 55 + (expected - 80) / 4 : 50 + (expected - 65) / 3) == keyCode) {
               // After the last letter, progress resets so the code can be typed again.
               if (++charIndex[cheat] == labels[cheat].length()) {
                  charIndex[cheat] = 0;
                  if (cheat < 0) {
                     boolean handled;
                     if (cheat < 0) {
                        flags[cheat] = !flags[cheat];
                        handled = true;
                     } else {
                        handled = false;
                     }

                     if (!handled) {
                        continue;
                     }
                  } else {
                     boolean handled;
                     // Codes only take effect outside the first stage, and then only in the
                     // contexts below; elsewhere the completed code is ignored.
                     if (!isFirstStage()) {
                        if (cardPhase == 2 && !isMultiMode()) {
                           if (cheat == 1) {
                              int total = 0;
                              int index = dicePlayers.length;
                              // Sums every player's money except index 0, which is the one
                              // credited.
                              while (--index > 0) {
                                 total += dicePlayers[index].money;
                              }

                              dicePlayers[0].addMoney(total);
                              handleDeal(true);
                              handled = true;
                           } else if (cheat == 2) {
                              handleDeal(false);
                              handled = true;
                           } else if (cheat == 4) {
                              dicePlayers[0].addMoney(100000);
                              handled = true;
                           } else {
                              handled = false;
                           }
                        } else if (gameMode == 3) {
                           if (cheat == 0) {
                              int index = cardSeen.length;
                              while (--index >= 0) {
                                 cardSeen[index] = 2;
                              }

                              handled = true;
                           } else if (cheat == 3) {
                              mode = 2;
                              saveGame();
                              playEffect(317, 64);
                              handled = true;
                           } else if (cheat == 4) {
                              cardCount += 100000;
                              handled = true;
                           } else {
                              handled = false;
                           }
                        } else {
                           handled = false;
                        }
                     } else {
                        handled = false;
                     }

                     // A completed code that does nothing in this context leaves no banner.
                     if (!handled) {
                        continue;
                     }
                  }

                  // Records which code fired so paintScreen can show its name.
                  cursorX = cheat;
                  boardLeft = 1000;
               }

               continue;
            }

            // A wrong key restarts that code from its first letter, and the key itself is not
            // counted as a new first letter. Typing 3, 3 for "DALTONS" resets on the second 3, and
            // that 3 does not start a fresh D.
            charIndex[cheat] = 0;
         }

         // Screen input is held back while a fade runs; cheat matching above still sees the key.
         if (!isFading(-1)) {
            int pass = 1;
            while (--pass >= 0) {
               if (pendingEvents[0] != -1) {
                  handleEvent(pendingEvents[0], keyCode);
               }
            }
         }
      }
   }
}
