import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet entry point; all game state is static, so one running instance is assumed, and startApp
 * must tolerate being called again after a pause.
 */
public final class Game extends MIDlet {
   static Game instance;
   static GameCanvas canvas;
   /**
    * Gate for painting and key handling: both do nothing until startApp sets this to 1 after the
    * canvas has started, so events arriving earlier are dropped.
    */
   static int appStarted;
   static int[] imageInfo = new int[111];
   static Image[] images = new Image[37];
   static int[] fontInfo = new int[12];
   static final byte[][] glyphWidths = new byte[3][];
   static final byte[][] glyphMaps = new byte[3][];
   static final Font[] fonts = new Font[3];
   static final byte[] soundTypes = new byte[3];
   static final Object[] soundPlayers = new Object[3];
   static int currentSound;
   static final short[][] shortTables = new short[4][];
   static final byte[][] byteTables = new byte[4][];
   static final int[] spriteInfo = new int[68];
   static final short[][] frameBounds = new short[17][];
   static final int[][] intTables = new int[17][];
   static final Image[][] frameImages = new Image[17][];
   static int[] sheetRows = new int[]{8, 8, 8, 1, 6, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2};
   static int[] sheetColumns = new int[]{14, 14, 14, 3, 7, 6, 7, 14, 5, 2, 2, 11, 2, 2, 3, 2, 2, 2, 7, 6, 2, 2};
   static final int[] frameInfo = new int[132];
   static int cameraX;
   static int cameraY;
   static int viewY;
   static int viewX;
   static int viewTargetX;
   static int viewTargetY;
   static int cameraMode;
   /**
    * Keypad cheat codes; charIndex keeps per-code typing progress, so both arrays must stay the
    * same length as the loop count in handleKey (5).
    */
   static final String[] cheatCodes = new String[]{"HAPPYHOURS", "MAVERICK", "DALTONS", "GOSEGAME", "SPANISHARMADA"};
   static final boolean[] flags = new boolean[0];
   static final int[] charIndex = new int[5];
   /**
    * Index of the cheat whose banner is shown; -1 until a code takes effect.
    */
   static int activeCheat = -1;
   static int cheatBannerTime;
   static int fadeEffect;
   static int fadeDuration;
   static int pendingScreen;
   static int pendingAction;
   static int fadeState;
   static int fadeTimeLeft;
   static int[] curtainDelays;
   static int[] curtainSpeeds;
   static int currentMusic = -1;
   static boolean musicEnabled;
   static int[] commandQueue = new int[64];
   static int queueHead;
   static int queueTail;
   static int executedCount;
   static int queuedCount;
   static String[] resourcePaths = new String[]{"/a", "/b", "/c", "/d", "/e", "/f", "/g:15", "/g:1", "/g:4", "/h:5", "/h:6", "/h:3", "/h:1", "/h:2", "/g:12", "/i:0", "/i:3", "/i:4", "/g:0", "/j:6", "/h:0", "/g:2", "/g:11", "/g:3", "/g:5", "/h:4", "/j:4", "/j:5", "/j:3", "/g:7", "/g:13", "/g:6", "/g:10", "/g:8", "/g:9", "/k", "/g:14", "/l:0", "/l:1", "/l:2", "/l:3", "/l:4", "/l:5", "/l:6", "/l:7", "/l:8", "/l:9", "/l:10", "/l:11", "/l:12", "/l:13", "/l:14", "/l:15", "/l:16", "/l:17", "/l:19", "/l:21", "/l:23", "/l:18", "/l:20", "/l:22", "/l:24", "", "", "", "/j:0", "/j:1", "/j:2", "/m", "/n:0", "/n:1", "/i:1", "/i:2", "/i:6", "/i:5"};
   static boolean musicOption;
   static int playerCount;
   static int[] playerAvatars = new int[4];
   static int gameMenuFocus;
   static int gameSetting;
   static int opponentCount;
   static int gold;
   static int textPanelFont;
   static int textPanelWidth;
   static int textPanelHeight;
   static String[] messageLines;
   static int textPanelScroll;
   static int textPanelAlign;
   static int bodyHeight;
   /**
    * Reseeded with 0 at startup so the curtain rows get the same offsets on every run; gameplay
    * draws from the separate random field.
    */
   static Random rng = new Random();
   static int animCounter;
   static final int[] spriteSetInfo = new int[20];
   static final byte[][] spriteSetPartCounts = new byte[4][];
   static final short[][][] spriteSetParts = new short[4][][];
   static final byte[][] collisionData = new byte[4][];
   static final byte[][] spriteSetImages = new byte[4][];
   static final int[] mainMenuItems = new int[]{1, 2, 3, 4, 5, 6};
   static final int[] gameMenuItems = new int[]{20, 21, 22};
   static final int[] gameSettingsItems = new int[]{30, 31, 32, 1};
   static final int[] inGameMenuItems = new int[]{0, 2, 3, 6};
   static final int[] soundMenuItems = new int[]{42};
   static int mainMenuScreen;
   static int mainMenuFocus;
   static int gameMenuScreen;
   static int inGameMenuScreen;
   static int inGameMenuFocus;
   static int soundMenuScreen;
   static int fireTimer;
   static int playerSetupScreen;
   static int avatarScreen;
   static int avatarSlot;
   static int gameSettingsScreen;
   /**
    * Slot 0 holds the current screen id; -1 means no screen, and paint and key dispatch skip it.
    */
   static int[] activeScreen = new int[1];
   static int bannerHeight;
   static int titleHeight;
   static int cellHeight;
   static int dialogWidth;
   static int dialogTextWidth;
   static int sliderTextWidth;
   static int baseY;
   static int elapsedTicks;
   static int updateCount;
   static int backgroundScrollX = 0;
   static int cloudScrollX = 0;
   static int[] borderSizes = new int[]{17, 17, 34};
   static String[] messageBoxLines;
   static int firstLine;
   static int linesPerPage;
   static int messageId;
   static final int[] screenTypes = new int[10];
   static int[] screenIds = new int[10];
   static int loadingStyle;
   static String[] menuItems;
   static int[] menuItemIds;
   static int menuVisibleRows;
   static int menuFocus;
   static int menuFirstRow;
   static int menuScrollTime;
   static int menuScrollDir;
   static int[] pageImages = new int[]{0, 1, 2, -1};
   static String infoText;
   static int pageScrollTarget;
   static int pageScroll;
   static boolean pageScrollable;
   static int pageIndex;
   static int leftArrowPush;
   static int rightArrowPush;
   static int[][] softKeyCommands = new int[10][2];
   static int[] linkedScreens = new int[10];
   static boolean showsBackground;
   static boolean showsProgressBar;
   static String screenTitle;
   static int marqueePhase;
   static int barSweepPhase = 0;
   static int[] avatarSpriteIds = new int[]{54, 55, 56, 57};
   static int avatarId;
   static int leftArrowFlash;
   static int rightArrowFlash;
   static String[] avatarNameLines;
   static String resumeMessage;
   static String resumeTavernName;
   static String resumeGoldText;
   static boolean[] resumeTokens;
   static int resumeScrollTarget;
   static int resumeScroll;
   static int resumeTextAlign;
   static boolean resumeScrollable;
   static int fadeTimer;
   static String[] pageTitles;
   static String[] pageTexts;
   static int currentPage;
   static int textScrollTarget;
   static int textScroll;
   static int pageTextAlign;
   static boolean textScrollable;
   static int pageStyleFlags;
   static int pageTimer;
   public static int currentBidCount;
   public static int currentBidFace;
   public static int rerollCount;
   public static boolean bestScoreZero;
   static int gameVariant;
   public static DicePlayer[] dicePlayers;
   public static int gameState;
   static int animationTick;
   public static int[] options;
   static boolean[] keptDice;
   static boolean[] markedDice;
   static int rollingDie;
   static int potTotal;
   static int shownPot;
   static int winnerShare;
   static int roundsPlayed;
   static int rollDuration;
   public static int currentStake;
   static boolean earlyEndRequested;
   static boolean finishFlag;
   static boolean skipResetPending;
   static int lastPrompted;
   public static int activeIndex;
   public static int activePlayer;
   static int cursor;
   static int leadSeat;
   static int skipSteps;
   static boolean stakeRaised;
   public static boolean allInPlayed;
   static boolean roundTied;
   static boolean drawRequested;
   static boolean rollSkipped;
   public static int lastActionCode;
   static int actionTimer;
   static int resultCode;
   static int tableIntroLabel = 0;
   static int handOverLabel = 1;
   static int thirdSlot = 2;
   static int[] seatPositions = new int[]{1, 0, 2, 0, 1, 2};
   static int mode;
   static int gameMode;
   static int playScene;
   static int sessionStage;
   public static DicePlayer[] opponents;
   public static int raiseLimit;
   static int chosenGame;
   public static int goalType;
   static int goalChips;
   static int tavernStake;
   static int careerGold;
   static boolean[] cheatTokens = new boolean[3];
   static boolean[] goalHintsShown = new boolean[3];
   static boolean[] gameRulesShown = new boolean[3];
   static int backupGold;
   static boolean[] backupCheatTokens;
   static boolean[] backupGoalHints;
   static boolean[] backupRulesShown;
   static boolean tavernsChanged;
   public static Random random = new Random();
   static int mapWidth;
   static int mapHeight;
   static byte[] mapTiles;
   static byte[] tileFrames;
   static DataInputStream mapStream;
   static int boundTileSlot;
   static int boundMapWidth;
   static int boundMapHeight;
   static byte[] boundTiles;
   static byte[] boundTileFrames;
   static int[] tavernX;
   static int[] tavernY;
   static byte[] tavernLinks;
   static byte[] tavernGames;
   static byte[] tavernAiCounts;
   static byte[] tavernStates;
   static int[] tavernStakes;
   static int[] tavernGoals;
   static byte[] tavernTokens;
   static byte[] tavernRaiseLimits;
   static int[][] tavernAiChips;
   static byte[][] tavernAiTraits;
   static int currentTavern;
   static byte[] backupTavernStates;
   static int backupTavern;
   static int[][] mapPaths;
   static int[] pathDotX;
   static int[] pathDotY;
   static final int[] animIconOffsets = new int[]{143, 19, 114, 1, 88, 13, 58, 12, 28, 4};
   static final int[] pokerDiceOffsets = new int[]{-62, 31, -40, 57, -17, 22, 7, 59, 27, 30};
   static int[] iconIds = new int[]{0, 1, 6, 9, 7, 3, 4, 5, 6, 2, 1, 13, 0, 10, 10, 8, 12, 12, 9, 9, 0, 1, 0, 0, 0};
   static int margin = 10;
   static int messageTextHeight = 80;
   /**
    * With margin 10 this is 240 - 20 = 220.
    */
   static int messageTextWidth = 240 - 2 * margin;
   static DicePlayer menuPlayer;
   static int optionStripState;
   static int panelTimer;
   static int[] stripOptions;
   static int[] diceOptions;
   static boolean diceOptionsFocused;
   static int menuCursor;
   static int pendingMenuState;
   static int minRaise = 1;
   static int chosenRaise;
   static int maxRaise;
   static int chosenBidCount;
   static int chosenBidFace;
   static int messageCloseTime;
   static boolean playerMessageShown;
   public static DicePlayer speakingPlayer;
   static String[] messagePages;
   static int messageIconFrame;
   static int messagePagesShown;
   static int mapClock;
   static int pendingInfoMessage;
   static boolean inputLocked;
   static int keyMask;
   static int[] sineTable;

   static {
      // quarter-wave sine table in 16.16 fixed point, read by wavePhase
      sineTable = new int[]{0, 201, 402, 603, 804, 1005, 1206, 1407, 1608, 1809, 2010, 2211, 2412, 2613, 2814, 3014, 3215, 3416,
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
         canvas = new GameCanvas();
         int pass = 1;
         // Runs exactly once, since pass drops from 1 to 0; it starts with no current screen.
         while (--pass >= 0) {
            activeScreen[0] = -1;
         }

         int titleSize = getFrameWidth(ensureSlot(20));
         // Chained assignment: dialogWidth = min(220, width of image 11), dialogTextWidth =
         // dialogWidth - 20, sliderTextWidth = dialogTextWidth - 17. For a 240-wide image this gives 220,
         // 200 and 183.
         sliderTextWidth = (dialogTextWidth = (dialogWidth = min(220, imageWidth(ensureImage(11)))) - 20) - 7 - 10;
         titleHeight = imageHeight(ensureImage(12));
         bannerHeight = titleSize + 6;
         // Cell size is both borders (17 + 17) plus the height of image 13.
         cellHeight = borderSizes[0] + borderSizes[1] + imageHeight(ensureImage(13));
         int footerImage = ensureImage(4);
         int freeHeight;
         int rows;
         // Free height is the 320-pixel screen minus banner and footer. Rows are taken as cells
         // that fit minus three, with a floor of min(fit, 3). For example, free height 400 and
         // cell 50 gives 5 rows; free height 260 gives 2, so it falls back to min(5, 3) = 3.
         if ((rows = ((freeHeight = 320 - bannerHeight - imageHeight(footerImage)) - 3 * cellHeight) / cellHeight) < 3) {
            rows = min(freeHeight / cellHeight, 3);
         }

         // A third of the vertical space left after the rows.
         baseY = (freeHeight - rows * cellHeight) / 3;
         // Curtain rows step by 5/6 of the frame height so neighbouring frames overlap.
         // paintScreen recomputes this from the same slot, and the two must agree, or the row
         // count below is too small.
         int rowStep = 5 * getFrameHeight(ensureSlot(23)) / 6;
         rng.setSeed(0L);
         int count;
         // One entry per curtain row: rows of rowStep covering 320 pixels, plus one for the row
         // starting above the top edge and one for the partial last row. A 48-pixel frame gives
         // rowStep 40 and 10 rows.
         curtainDelays = new int[count = 320 / rowStep + 2];
         curtainSpeeds = new int[count];
         for (int index = 0; index < count; index++) {
            // Per-row offset and second wavePhase argument, so the rows of the curtain move out of
            // step with each other.
            curtainDelays[index] = randomRange(rng, 0, 3449);
            curtainSpeeds[index] = randomRange(rng, 69176, 76458);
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
         showLoadingScreen(0, 0);
         Display.getDisplay(this).setCurrent(canvas);
         canvas.startThread();
         // Set only after canvas.start, which opens the gate checked in paintScreen and handleKey.
         appStarted = 1;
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
      if (appStarted == 1) {
         for (int pass = 0; pass < 1; pass++) {
            if (activeScreen[0] != -1) {
               drawScreen(activeScreen[0], g);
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
            int[] edges = new int[count = curtainDelays.length];
            int index = count;
            while (--index >= 0) {
               int phase = wavePhase(time - curtainDelays[index], curtainSpeeds[index]);
               // On side 2 the edge moves rightward across the screen as the phase advances; on
               // the other side the same value is mirrored from the right edge (240 - x).
               edges[index] = fadeState == 2 ? lerpFixed(-frameWidth, 240, phase) : 240 - lerpFixed(-frameWidth, 240, phase);
            }

            int rowStep = frameHeight * 5 / 6;
            int row = 0;
            // Black fill behind the curtain reaches the middle of each row's frame: from the left
            // edge on side 2, to the right edge otherwise.
            if (fadeState == 2) {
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
            int frameRow = 0;
            while (frameY < 320) {
               // Frames cycle 0, 1, 2 down the rows from a time-based start, so the pattern shifts
               // as time passes.
               drawFrame(slot, g, frame, edges[frameRow], frameY);
               frameY += rowStep;
               frame = (frame + 1) % 3;
               frameRow++;
            }
         }

         if (isActive()) {
            fillRectColor(g, 0, 0, 240, 320, 0);
            int cheat = activeCheat;
            StringBuffer buffer = new StringBuffer((new String[]{"Happyhours", "Maverick", "Daltons", "Goosegame",
                  "Spanisharmada"})[cheat]);
            if (activeCheat < 0) {
               buffer.append(' ').append(flags[activeCheat] ? "On" : "Off");
            }

            // Anchor 65 is Graphics.HCENTER | Graphics.BASELINE, centring the name on the 240x320
            // screen.
            drawText(loadFont(64), g, buffer.toString(), 120, 160, Graphics.HCENTER | Graphics.BASELINE);
         }
      }
   }

   /**
    * Every key is first checked against all cheat codes, whatever screen is shown; only afterwards
    * is it passed to the current screen.
    */
   public static final void handleKey(int keyCode) {
      if (appStarted == 1) {
         int cheat = 5;
         while (--cheat >= 0) {
            char expected;
            // phone keypad digit that carries the next letter of the code
            if (((expected = cheatCodes[cheat].charAt(charIndex[cheat])) >= 'W' ? 57
                  : expected >= 'P' ? 55 + (expected - 80) / 4 : 50 + (expected - 65) / 3) == keyCode) {
               // After the last letter, progress resets so the code can be typed again.
               if (++charIndex[cheat] == cheatCodes[cheat].length()) {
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
                        if (playScene == 2 && !isMultiMode()) {
                           if (cheat == 1) {
                              int total = 0;
                              int index = dicePlayers.length;
                              // Sums every player's money except index 0, which is the one
                              // credited.
                              while (--index > 0) {
                                 total += dicePlayers[index].chips;
                              }

                              dicePlayers[0].addChips(total);
                              handleDeal(true);
                              handled = true;
                           } else if (cheat == 2) {
                              handleDeal(false);
                              handled = true;
                           } else if (cheat == 4) {
                              dicePlayers[0].addChips(100000);
                              handled = true;
                           } else {
                              handled = false;
                           }
                        } else if (gameMode == 3) {
                           if (cheat == 0) {
                              int index = tavernStates.length;
                              while (--index >= 0) {
                                 tavernStates[index] = 2;
                              }

                              handled = true;
                           } else if (cheat == 3) {
                              mode = 2;
                              saveGame();
                              fadeToAction(317, 64);
                              handled = true;
                           } else if (cheat == 4) {
                              careerGold += 100000;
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
                  activeCheat = cheat;
                  cheatBannerTime = 1000;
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
               if (activeScreen[0] != -1) {
                  handleEvent(activeScreen[0], keyCode);
               }
            }
         }
      }
   }

   public static final void tick() {
		if (isActive()) {
			cheatBannerTime -= GameCanvas.getFrameDelay();
		}
		if (appStarted == 1) {
			elapsedTicks += GameCanvas.getFrameDelay();
			updateCount++;
			updateFade();
			for (int pass = 1; --pass >= 0; ) {
				// -1 means no pending event.
				if (activeScreen[0] != -1) {
					updateScreen(activeScreen[0]);
				}
			}
			updateFade();
		}
	}

   public static final void dispatchKey(int key) {
		if (appStarted == 1) {
			// Keys are dropped while a fade runs.
			if (!isFading(-1)) {
				for (int pass = 1; --pass >= 0; ) {
					if (activeScreen[0] != -1 && consumeEvent(activeScreen[0], key)) {
						break;
					}
				}
			}
		}
	}

   /**
	 * Elements are written last to first and readBytes fills them in the same order, so the two
	 * must change together. A null array is written as length -1.
	 */
   static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
		if (bytes == null) {
			out.writeInt(-1);
			return;
		}

		out.writeInt(bytes.length);
		for (int i = bytes.length; --i >= 0; ) {
			out.writeByte(bytes[i]);
		}
	}

   static void writeBooleans(DataOutputStream out, boolean[] array) throws IOException {
		if (array == null) {
			out.writeInt(-1);
			return;
		}

		out.writeInt(array.length);
		for (int i = array.length; --i >= 0; ) {
			out.writeBoolean(array[i]);
		}
	}

   /**
	 * A negative length reads back as null, matching a null array in writeBytes.
	 */
   static byte[] readBytes(DataInputStream in) throws IOException {
		int length;
		if ((length = in.readInt()) < 0) {
			return null;
		}

		byte[] bytes;
		for (int i = (bytes = new byte[length]).length; --i >= 0; ) {
			bytes[i] = in.readByte();
		}

		return bytes;
	}

   static boolean[] readBooleans(DataInputStream in) throws IOException {
		int length;
		if ((length = in.readInt()) < 0) {
			return null;
		}

		boolean[] array;
		for (int i = (array = new boolean[length]).length; --i >= 0; ) {
			array[i] = in.readBoolean();
		}

		return array;
	}

   public static final int[] copyInts(int[] source) {
		int length = source.length;

		int[] result = new int[length];

		System.arraycopy(source, 0, result, 0, Math.min(source.length, length));

		return result;
	}

   static byte[] copyBytes(byte[] source) {
		int length = source.length;

		byte[] result = new byte[length];

		System.arraycopy(source, 0, result, 0, Math.min(source.length, length));

		return result;
	}

   public static final boolean[] copyBooleans(boolean[] source) {
		int length = source.length;

		boolean[] result = new boolean[length];

		System.arraycopy(source, 0, result, 0, Math.min(source.length, length));

		return result;
	}

   static int[] fillInts(int[] array, int value) {
		for (int i = array.length; --i >= 0; ) {
			array[i] = value;
		}

		return array;
	}

   static boolean[] fillBooleans(boolean[] array, boolean value) {
		for (int i = array.length; --i >= 0; ) {
			array[i] = value;
		}

		return array;
	}

   /**
	 * After each outer pass array[i] holds the largest value from i to the end. [1, 3, 2] becomes
	 * [3, 2, 1].
	 */
   public static final void sortDescending(int[] array) {
		int length;

		for (int i = length = array.length; --i >= 0; ) {
			for (int j = length; --j > i; ) {
				if (array[i] < array[j]) {
					int temp = array[i];

					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
	}

   /**
	 * array holds indices into keys; the first count indices are ordered by descending key.
	 */
   static void sortByKey(int[] array, int[] keys, int i, int count) {
		for (int first = count; --first >= 0; ) {
			for (int j = count; --j > first; ) {
				if (keys[array[first]] < keys[array[j]]) {
					int temp = array[first];

					array[first] = array[j];
					array[j] = temp;
				}
			}
		}
	}

   /**
	 * Keeps fromColor's alpha and blends only the red, green and blue channels.
	 */
   static int blendColor(int fromColor, int toColor, int factor) {
		return (fromColor & 0xFF000000) | lerpFixed((fromColor >> 16) & 0xFF, (toColor >> 16) & 0xFF, factor) << 16
				| lerpFixed((fromColor >> 8) & 0xFF, (toColor >> 8) & 0xFF, factor) << 8
				| lerpFixed(fromColor & 0xFF, toColor & 0xFF, factor);
	}

   static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height,
			int transform, int destX, int destY, int anchor) {
		g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
	}

   static void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

   static void drawLineColor(Graphics g, int x1, int y1, int x2, int y2, int color) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

   /**
	 * The first four bytes are kept in imageInfo and also put back in front of the data, so the
	 * image is decoded from the whole resource. The header stays nonzero once read, which
	 * ensureImage treats as loaded. A failed load is dropped silently.
	 */
   static final void loadImage(int index, int resId) {
		try {
			InputStream in = openResource(resId);
			imageInfo[index + 0] = readInt32(in);

			byte[] data = readAll(in);
			byte[] prefixed = new byte[data.length + 4];

			// The stored header is put back in front of the image data.
			System.arraycopy(data, 0, prefixed, 4, data.length);
			prefixed[0] = (byte) (imageInfo[index + 0] >> 24);
			prefixed[1] = (byte) ((imageInfo[index + 0] >> 16) & 0xFF);
			prefixed[2] = (byte) ((imageInfo[index + 0] >> 8) & 0xFF);
			prefixed[3] = (byte) (imageInfo[index + 0] & 0xFF);

			images[index] = Image.createImage(prefixed, 0, prefixed.length);
			imageInfo[index + 37] = images[index].getWidth();
			imageInfo[index + 74] = images[index].getHeight();

			in.close();
		} catch (Exception e) {
			;
		}
	}

   /**
	 * -1 is ignored. A header of 0 makes ensureImage reload the slot.
	 */
   static void unloadImage(int index) {
		if (index != -1) {
			imageInfo[index + 0] = 0;
			images[index] = null;
		}
	}

   static int imageWidth(int index) {
		return imageInfo[index + 37];
	}

   public static final int imageHeight(int index) {
		return imageInfo[index + 74];
	}

   /**
	 * For the three listed header values the whole image is drawn directly. Any other header goes
	 * through drawRegion with the full stored size.
	 */
   static void drawImage(int index, Graphics g, int x, int y, int anchor) {
		if (imageInfo[index + 0] == -1991225785 || imageInfo[index + 0] == -2555936
				|| imageInfo[index + 0] == -1) {
			g.drawImage(images[index], x, y, anchor);
		} else {
			drawImagePart(index, g, 0, 0, imageInfo[index + 37], imageInfo[index + 74], x, y, anchor);
		}
	}

   static void drawImagePart(int index, Graphics g, int x, int y, int width, int height, int destX, int destY,
			int anchor) {
		drawImageRegion(g, images[index], x, y, width, height, 0, destX, destY, anchor);
	}

   /**
	 * Loads from the resource with the same number as the slot.
	 */
   public static final int ensureImage(int index) {
		if (imageInfo[index + 0] == 0) {
			loadImage(index, index);
		}

		return index;
	}

   /**
	 * A kind of -2 marks a font drawn from a tiled glyph sheet, kept in image slot resId - 15.
	 */
   static void initFont(int index, int resId, int spacing, int lineHeight, byte[] widths, byte[] mapping) {
		fontInfo[index + 3] = spacing;
		fontInfo[index + 6] = 0;
		glyphWidths[index] = widths;
		glyphMaps[index] = mapping;
		int sheetIndex = resId - 15;
		loadResource(sheetIndex, resId);
		fontInfo[index + 9] = sheetIndex;
		fontInfo[index + 0] = -2;
	}

   static int fixedCharWidth(int index) {
		if (fontInfo[index + 0] == -2) {
			return getFrameWidth(fontInfo[index + 9]);
		}

		return 0;
	}

   public static final int fontStringWidth(int index, String text) {
		if (fontInfo[index + 0] == -1) {
			return fonts[index].stringWidth(text);
		}

		if (glyphWidths[index] == null) {
			return text.length() * fixedCharWidth(index);
		}

		// Width is (length - 1) spacings plus each glyph's width. "ab" with spacing 1 and widths 5
		// and 6 gives 1 + 11 = 12. An empty string gives minus the spacing.
		int width = (text.length() - 1) * fontInfo[index + 3];
		for (int i = text.length(); --i >= 0; width += fontCharWidth(index, text.charAt(i))) {
			;
		}

		return width;
	}

   static int fontCharWidth(int index, char ch) {
		if (fontInfo[index + 0] == -1) {
			return fonts[index].charWidth(ch);
		}

		if (glyphWidths[index] == null) {
			return fixedCharWidth(index);
		}

		int charIndex;
		if ((charIndex = charIndex(index, ch)) != -1) {
			return glyphWidths[index][charIndex];
		}

		return 0;
	}

   public static final int fontHeight(int index) {
		if (fontInfo[index + 0] == -1) {
			return fonts[index].getHeight();
		}

		if (fontInfo[index + 0] == -2) {
			return getFrameHeight(fontInfo[index + 9]);
		}

		return 0;
	}

   /**
	 * Characters below 32 give -1 and are skipped when drawing. With a mapping, codes past its end
	 * also give -1. Without one there is no upper bound.
	 */
   static final int charIndex(int index, char ch) {
		int offset;
		if (glyphMaps[index] != null) {
			if ((offset = ch - 32) >= 0 && offset < glyphMaps[index].length) {
				return glyphMaps[index][offset] & 0xFF;
			}

			return -1;
		}

		if ((offset = ch - 32) >= 0) {
			return offset;
		}

		return -1;
	}

   public static final void drawText(int index, Graphics g, String text, int x, int y, int anchor) {
		if (fontInfo[index + 0] == -1) {
			// MIDP's drawString rejects the VCENTER bit (2), so the text is raised by half its
			// height and then drawn with TOP (16) instead.
			if ((anchor & Graphics.VCENTER) != 0) {
				y -= fontHeight(index) >> 1;
				anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			}

			g.setFont(fonts[index]);
			g.drawString(text, x, y, anchor);
			return;
		}

		if ((anchor & Graphics.RIGHT) != 0) {
			x -= fontStringWidth(index, text);
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= fontStringWidth(index, text) >> 1;
		}

		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= fontHeight(index);
		} else if ((anchor & Graphics.BASELINE) != 0) {
			y -= fontInfo[index + 6];
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= fontHeight(index) >> 1;
		}

		int textLength = text.length();

		for (int pos = 0; pos < textLength; pos++) {
			char charIndex = text.charAt(pos);

			int glyph;
			if ((glyph = charIndex(index, charIndex)) != -1) {
				if (fontInfo[index + 0] == -2) {
					drawFrame(fontInfo[index + 9], g, glyph, x, y);
					x += fontCharWidth(index, charIndex) + fontInfo[index + 3];
				} else {
					drawSpriteFrame(fontInfo[index + 9], g, glyph, x, y);
					x += fontInfo[index + 3];
					if (glyphWidths[index] == null) {
						x += fixedCharWidth(index);
					} else {
						x += glyphWidths[index][glyph];
					}
				}
			}
		}
	}

   /**
	 * Font ids 62 to 64 use slots 0 to 2 and glyph sheets 15 to 17, and all share mapping resource
	 * 71. The kind stays 0 if setup fails, so a later call tries again.
	 */
   public static final int loadFont(int fontId) {
		int index;

		if (fontInfo[(index = fontId - 62) + 0] == 0) {
			try {
				InputStream in;

				if ((in = openResource(fontId)) != null) {
					in.close();
				} else if (fontId == 62) {
					initFont(index, 15, 1, 0, readResourceBytes(72), readResourceBytes(71));
				} else if (fontId == 63) {
					initFont(index, 16, 0, 0, readResourceBytes(73), readResourceBytes(71));
				} else if (fontId == 64) {
					initFont(index, 17, 0, 0, readResourceBytes(74), readResourceBytes(71));
				}
			} catch (Exception e) {
				;
			}
		}

		return index;
	}

   /**
	 * Big-endian. At end of stream read() returns -1, which the mask turns into 0xFF.
	 */
   static int readInt32(InputStream in) throws IOException {
		return ((in.read() & 0xFF) << 24) | ((in.read() & 0xFF) << 16) | ((in.read() & 0xFF) << 8) | (in.read() & 0xFF);
	}

   /**
	 * 16.16 fixed point, so 1.0 is 65536. 0x18000 (1.5) times 0x20000 (2.0) gives 0x30000 (3.0).
	 */
   static int mulFixed(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

   static int squareFixed(int value) {
		return mulFixed(value, value);
	}

   /**
	 * A zero denominator throws ArithmeticException.
	 */
   static int divFixed(int numerator, int denominator) {
		return (int) ((((long) numerator) << 16) / denominator);
	}

   /**
	 * A factor of 0 gives start and 65536 gives end. 0 to 255 at 32768 gives 127.
	 */
   public static final int lerpFixed(int start, int end, int factor) {
		return start + (int) (((long) (end - start) * factor) >> 16);
	}

   static final void loadSound(int soundIndex, int resourceId, String mime) {
		try {
			soundPlayers[soundIndex] = Manager.createPlayer(openResource(resourceId), mime);
		} catch (Exception e) {
			;
		}
	}

   static void playSound(int soundIndex, int loopCount) {
		try {
			if (currentSound >= 0) {
				if (soundPlayers[currentSound] != null && soundIndex != currentSound) {
					stopSound(currentSound);
				}
			}

			try {
				((Player) soundPlayers[soundIndex]).stop();
			} catch (Exception e) {
				;
			}

			try {
				((Player) soundPlayers[soundIndex]).setLoopCount(loopCount);
			} catch (Exception e) {
				;
			}

			((Player) soundPlayers[soundIndex]).start();

			currentSound = soundIndex;
		} catch (Exception e) {
			;
		}
	}

   static void stopSound(int soundIndex) {
		if (soundPlayers[soundIndex] != null) {
			try {
				((Player) soundPlayers[soundIndex]).stop();
			} catch (Exception e) {
				;
			}
		}

		if (currentSound == soundIndex) {
			currentSound = -1;
		}
	}

   public static final void stopAllSounds() {
		for (int i = 3; --i >= 0; ) {
			stopSound(i);
		}
	}

   static int ensureSound(int resourceId) {
		int index;

		// Slots are indexed from resource 68. A cached 0 means the type was never found, so
		// unknown headers are probed again on every call.
		if (soundTypes[index = resourceId - 68] == 0) {
			try {
				int type = 0;
				// Only the first four bytes are read here. loadSound opens the resource again, so
				// the player gets the stream from its start.
				InputStream in = openResource(resourceId);
				int header = new DataInputStream(in).readInt();
				in.close();

				if (header == 1297377380) {
					type = 1;
				} else if (header == 1380533830) {
					type = 4;
				} else if (header == 589381965) {
					type = 6;
				}

				if (type == 1) {
					loadSound(index, resourceId, "audio/midi");
				} else if (type == 4) {
					loadSound(index, resourceId, "audio/x-wav");
				} else if (type == 6) {
					loadSound(index, resourceId, "audio/amr");
				}

				soundTypes[index] = (byte) type;
			} catch (Exception e) {
				;
			}
		}

		return index;
	}

   public static final int getFrameOffset(int spriteId, int frameIndex) {
		return shortTables[spriteId][frameIndex * 2];
	}

   public static final int getFrameByte(int spriteId, int frameIndex, int byteIndex) {
		return byteTables[spriteId][shortTables[spriteId][frameIndex * 2 + 1] + byteIndex];
	}

   /**
	 * The file holds a pair count, a byte count, the pairs as unsigned shorts, then the bytes.
	 * Slots are indexed from resource 58, and a null table means the file is not loaded yet.
	 */
   public static final int loadSpriteFile(int fileId) {
		int index;
		if (shortTables[index = fileId - 58] == null) {
			try {
				InputStream in = openResource(fileId);
				DataInputStream data = new DataInputStream(in);
				shortTables[index] = new short[data.readUnsignedShort() * 2];
				byteTables[index] = new byte[data.readUnsignedShort()];

				for (int i = 0; i < shortTables[index].length; i++) {
					// Values above 32767 come back negative from the short table.
					shortTables[index][i] = (short) data.readUnsignedShort();
				}

				data.readFully(byteTables[index]);

				in.close();
			} catch (Exception e) {
				;
			}
		}

		return index;
	}

   /**
	 * Appends a block of count frames to the sprite's arrays. Each frame holds an x offset byte, a
	 * y offset byte, an int length and the encoded image; its width and height come from the
	 * decoded image.
	 */
   static final void readSpriteFrames(int spriteId, DataInputStream data, int count) {
		try {
			int imageCount = frameImages[spriteId] != null ? frameImages[spriteId].length : 0;
			int offsetCount = frameBounds[spriteId] != null ? frameBounds[spriteId].length : 0;
			int frameRanges = intTables[spriteId] != null ? intTables[spriteId].length : 0;

			if (frameImages[spriteId] == null) {
				frameImages[spriteId] = new Image[count];
				frameBounds[spriteId] = new short[count * 4];
				intTables[spriteId] = new int[1];
			} else {
				Image[] temp = new Image[imageCount + count];

				System.arraycopy(frameImages[spriteId], 0, temp, 0, imageCount);
				frameImages[spriteId] = temp;

				short[] offsets = new short[offsetCount + count * 4];

				System.arraycopy(frameBounds[spriteId], 0, offsets, 0, offsetCount);
				frameBounds[spriteId] = offsets;

				int[] ranges = new int[frameRanges + 1];

				System.arraycopy(intTables[spriteId], 0, ranges, 0, frameRanges);
				intTables[spriteId] = ranges;
			}

			// One int is read per block, before that block's frames.
			intTables[spriteId][frameRanges] = data.readInt();

			for (int frame = 0; frame < count; frame++) {
				frameBounds[spriteId][offsetCount + frame * 4 + 2] = data.readByte();
				frameBounds[spriteId][offsetCount + frame * 4 + 3] = data.readByte();

				byte[] pixels = new byte[data.readInt()];
				data.readFully(pixels);

				frameImages[spriteId][imageCount + frame] = Image.createImage(pixels, 0, pixels.length);

				frameBounds[spriteId][offsetCount + frame * 4] = (short) frameImages[spriteId][imageCount + frame]
						.getWidth();

				frameBounds[spriteId][offsetCount + frame * 4 + 1] = (short) frameImages[spriteId][imageCount + frame]
						.getHeight();
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

   /**
	 * Sprites with this magic are drawn at the frame's stored offset with TOP|LEFT (20). Any other
	 * sprite goes through the transform path with no transform.
	 */
   static void drawSpriteFrame(int spriteId, Graphics g, int frameIndex, int x, int y) {
		if (spriteInfo[spriteId + 0] == 1397772851) {
			x -= frameBounds[spriteId][frameIndex * 4 + 2];
			y -= frameBounds[spriteId][frameIndex * 4 + 3];

			g.drawImage(frameImages[spriteId][frameIndex], x, y, Graphics.LEFT | Graphics.TOP);
		} else {
			drawSpriteFrameAligned(spriteId, g, frameIndex, x, y, 0);
		}
	}

   /**
	 * The alignment value goes to drawRegion as the transform. In MIDP's transform numbering,
	 * values 4 to 7 swap the frame's axes, so x is then shifted by the height-related entries and
	 * y by the width-related ones.
	 */
   static void drawSpriteFrameAligned(int spriteId, Graphics g, int frameIndex, int x, int y, int transform) {
		// The mirrored cases move the frame's offset to the far side of the sprite's full box: x
		// += sprite width - frame width + x offset. With width 32, frame width 20 and x offset 3,
		// x moves right by 15.
		switch (transform) {
		case 2:
		case 3:
			x += spriteInfo[spriteId + 17] - frameBounds[spriteId][frameIndex * 4]
					+ frameBounds[spriteId][frameIndex * 4 + 2];
			break;
		case 4:
		case 6:
			x -= frameBounds[spriteId][frameIndex * 4 + 3];
			break;
		case 5:
		case 7:
			x += spriteInfo[spriteId + 34] - frameBounds[spriteId][frameIndex * 4 + 1]
					+ frameBounds[spriteId][frameIndex * 4 + 3];
			break;
		default:
			x -= frameBounds[spriteId][frameIndex * 4 + 2];
		}

		// Same as for x, with the roles swapped. Cases 1 and 3 mirror vertically against the
		// sprite height; 6 and 7 take the width entries because the axes are swapped.
		switch (transform) {
		case 1:
		case 3:
			y += spriteInfo[spriteId + 34] - frameBounds[spriteId][frameIndex * 4 + 1]
					+ frameBounds[spriteId][frameIndex * 4 + 3];
			break;
		case 4:
		case 5:
			y -= frameBounds[spriteId][frameIndex * 4 + 2];
			break;
		case 6:
		case 7:
			y += spriteInfo[spriteId + 17] - frameBounds[spriteId][frameIndex * 4]
					+ frameBounds[spriteId][frameIndex * 4 + 2];
			break;
		default:
			y -= frameBounds[spriteId][frameIndex * 4 + 3];
		}

		drawImageRegion(g, frameImages[spriteId][frameIndex], 0, 0, frameImages[spriteId][frameIndex].getWidth(),
				frameImages[spriteId][frameIndex].getHeight(), transform, x, y, Graphics.LEFT | Graphics.TOP);
	}

   static int spriteWidth(int spriteId) {
		return spriteInfo[spriteId + 17];
	}

   static int spriteHeight(int spriteId) {
		return spriteInfo[spriteId + 34];
	}

   /**
	 * Slots are indexed from resource 37. A magic of 0 means not loaded, and unloadSprite resets
	 * it to 0.
	 */
   static int loadSprite(int resId) {
		int index;

		if (spriteInfo[(index = resId - 37) + 0] == 0) {
			try {
				InputStream in = openResource(resId);

				spriteInfo[index + 0] = readInt32(in);
				if (spriteInfo[index + 0] == 1397772851) {
					DataInputStream data = new DataInputStream(in);
					int numFrames = data.readUnsignedShort();
					spriteInfo[index + 17] = data.readUnsignedShort();
					spriteInfo[index + 34] = data.readUnsignedShort();

					// Reads one frame block after each marker int and stops at the first int that
					// differs.
					while (data.readInt() == 1178878292) {
						readSpriteFrames(index, data, numFrames);
					}
				}

				in.close();
			} catch (Exception e) {
				;
			}
		}

		return index;
	}

   static void unloadSprite(int resId) {
		int index;
		spriteInfo[(index = resId - 37) + 0] = 0;
		frameBounds[index] = null;
		frameImages[index] = null;
		intTables[index] = null;
	}

   /**
	 * Gives one entry per delimiter plus one. An entry after a trailing delimiter stays null, and
	 * empty text gives a single null entry.
	 */
   static String[] splitString(String text, char delimiter) {
		int matchCount = 1;

		for (int i = text.length(); --i >= 0;) {
			if (text.charAt(i) == delimiter) {
				matchCount++;
			}
		}

		String[] result = new String[matchCount];
		int start = 0;
		int index = 0;

		while (start < text.length()) {
			int delimiterIndex;
			if ((delimiterIndex = text.indexOf(delimiter, start)) == -1) {
				result[index] = text.substring(start);
				break;
			}

			result[index] = text.substring(start, delimiterIndex);
			start = delimiterIndex + 1;
			index++;
		}

		return result;
	}

   /**
	 * Wraps text to maxWidth by inserting '\n'. Runs of spaces, tabs and line breaks in the input
	 * become a single space or a line break, never kept as written.
	 */
   static final String wrapParagraph(String text, int fontIndex, int maxWidth) {
		StringBuffer buffer = new StringBuffer(text.length());
		int spacing = fontInfo[fontIndex + 3];
		int lineWidth = 0;

		for (int offset = 0; offset < text.length();) {
			for (; offset < text.length(); offset++) {
				if (" \t\n\r".indexOf(text.charAt(offset)) == -1) {
					break;
				}
			}

			int delimiterIndex;
			if ((delimiterIndex = indexOfAny(text, " \t\n\r", offset)) == -1) {
				delimiterIndex = text.length();
			}

			// Words wider than the line are cut until they fit.
			String word;
			int wordWidth;
			for (word = text.substring(offset, delimiterIndex); (wordWidth = fontStringWidth(fontIndex,
					word)) > maxWidth; word = text.substring(offset, --delimiterIndex)) {
				;
			}

			// A measured word's width leaves out the spacing at both of its ends, so joining two
			// words costs two spacings plus a space. With spacing 1 and a space 3 wide, that adds
			// 5.
			int padding = 0;
			if (lineWidth > 0) {
				padding = spacing + spacing + fontCharWidth(fontIndex, ' ');
			}

			if (lineWidth + padding + wordWidth > maxWidth) {
				buffer.append('\n');
				lineWidth = 0;
			}

			if (lineWidth > 0) {
				buffer.append(' ');
				lineWidth += padding;
			}

			buffer.append(word);
			lineWidth += wordWidth;
			// After a cut, the rest of the word starts the next pass and so lands on a new line.
			offset = delimiterIndex;
		}

		return buffer.toString();
	}

   /**
     * Greedy word wrap to width pixels in font fontIndex, with '\n' at each line break. When the
     * accumulated height would pass pageHeight, a second '\n' adds an empty line that marks a
     * page break, and the height count restarts at one line.
     */
   static final String wrapText(String text, int fontIndex, int width, int pageHeight) {
        StringBuffer buffer = new StringBuffer(text.length());
        // fontInfo[fontIndex + 3] is added twice to the gap before every word after the first on
        // a line, on top of the width of ' '.
        int spacing = fontInfo[fontIndex + 3];
        int lineHeight;
        int curY =
                lineHeight = fontHeight(fontIndex);
        int curX = 0;
        int wordEnd = 0;
        for (int wordStart = 0; wordStart < text.length(); wordStart = wordEnd) {
            while (wordStart < text.length()
                    && " \t\n\r".indexOf(text.charAt(wordStart)) != -1) wordStart++;
            if ((wordEnd = indexOfAny(text, " \t\n\r", wordStart))
                    == -1) wordEnd = text.length();
            String t;
            int wordWidth;
            // A word wider than the whole line is cut one character at a time. The outer loop then
            // resumes at the cut point, so the remainder is wrapped as the next word.
            while ((wordWidth =
                    fontStringWidth(fontIndex, t =
                                    text.substring(wordStart, wordEnd)))
                            > width) wordEnd--;
            int spaceWidth =
                    0;
            if (curX > 0) spaceWidth += fontCharWidth(
                            fontIndex, ' ')
                            + (spacing << 1);
            if (curX + spaceWidth + wordWidth > width) {
                buffer.append('\n');
                curX = 0;
                // curY starts at one line height. With lineHeight 10 and pageHeight 30, the
                // page break comes after the third line.
                if ((curY += lineHeight)
                        > pageHeight) {
                    curY = lineHeight;
                    buffer.append("\n");
                }
            }
            if (curX > 0) {
                buffer.append(' ');
                curX += spaceWidth;
            }
            buffer.append(t);
            curX += wordWidth;
        }
        return buffer.toString();
    }

   /**
     * Splits on '\n', wraps each paragraph on its own and keeps the original newlines. The <=
     * bound runs once more when the text ends in '\n', so a trailing empty paragraph is still
     * passed on.
     */
   static String wrapLines(String text, int fontIndex, int maxWidth) {
        StringBuffer buffer = new StringBuffer(text.length());
        int lineEnd;
        for (int lineStart = 0; lineStart <= text.length(); lineStart = lineEnd + 1) {
            if ((lineEnd = text.indexOf('\n', lineStart))
                    == -1) lineEnd = text.length();
            buffer.append(wrapParagraph(text.substring(lineStart, lineEnd), fontIndex, maxWidth));
            if (lineEnd < text.length())
                buffer.append(text.charAt(lineEnd));
        }
        return buffer.toString();
    }

   /**
     * Returns -1 rather than s.length() when no delimiter is found. Only positions above 0 count
     * as a match.
     */
   static int indexOfAny(String s, String delims, int fromIndex) {
        int earliest = s.length();

        int i = delims.length();
        while (--i >= 0) {
            int indexOf;
            if ((indexOf = s.indexOf(delims.charAt(i), fromIndex))
                    > 0) {
                earliest = Math.min(indexOf, earliest);
            }
        }

        return (earliest < s.length()) ? earliest : -1;
    }

   /**
     * Replaces left to right by recursing on the text after each match. The inserted toText is
     * never rescanned, so a replacement containing fromText cannot loop. Recursion depth equals
     * the number of matches.
     */
   static String replaceAll(String s, String fromText, String toText) {
        int startIndex;
        if ((startIndex = s.indexOf(fromText)) < 0) return s;
        return new StringBuffer().append(s.substring(0, startIndex)).append(toText).append(replaceAll(s.substring(startIndex + fromText.length()), fromText, toText)).toString();
    }

   /**
     * Substitutes "%1".."%n" with args[0]..args[n-1]. Numbers go from highest to lowest so that, with
     * ten or more arguments, "%10" is replaced before "%1" can consume its first two characters.
     */
   static String formatArgs(String format, String[] args) {
        // "%%" collapses before substitution, so "%%1" ends up replaced like "%1".
        format = replaceAll(format, "%%", "%");
        int i = args.length;
        while (--i >= 0) {
            format = replaceAll(format, new StringBuffer().append("%").append(Integer.toString(i + 1)).toString(), args[i]);
        }
        return format;
    }

   static String formatOne(String format, String s) {
        format = replaceAll(format, "%%", "%");
        format = replaceAll(format, "%1", s);
        return format;
    }

   public static final String formatInt(String format, int i) {
        format = replaceAll(format, "%%", "%");
        format = replaceAll(format, "%1", Integer.toString(i));
        return format;
    }

   static String formatInts(String format, int i, int j) {
        format = replaceAll(format, "%%", "%");
        format = replaceAll(format, "%1", Integer.toString(i));
        format = replaceAll(format, "%2", Integer.toString(j));
        return format;
    }

   public static final String formatStrings(String format, String first, String second) {
        format = Game.replaceAll(format, "%%", "%");
        format = Game.replaceAll(format, "%1", first);
        format = Game.replaceAll(format, "%2", second);
        return format;
    }

   /**
     * Loads a sprite sheet into frame slot slot (resId - 15). frameInfo holds six bands of 22
     * ints: +0 is the first int of the resource, and nonzero means loaded. +22 holds columns, +44
     * rows, +66 frame width, +88 frame height and +110 the image id.
     */
   static final void loadResource(int slot, int resId) {
        try {
            InputStream is = openResource(resId);
            // The stream is read only for this header int. The image itself is then loaded from
            // the same resId.
            frameInfo[slot + 0] = Game.readInt32(is);
            is.close();
            Game.loadImage(resId, resId);
            int cols = sheetColumns[slot];
            int rows = sheetRows[slot];
            frameInfo[slot + 110] = resId;
            frameInfo[slot + 22] = cols;
            frameInfo[slot + 44] = rows;
            // Frame size is the sheet size divided evenly. A 128x64 sheet with 4 columns and 2
            // rows gives 32x32 frames, so sheetColumns and sheetRows must be nonzero for the
            // slot.
            frameInfo[slot + 66] = imageWidth(resId) / cols;
            frameInfo[slot + 88] = imageHeight(resId) / rows;
        } catch (Exception e) {
            return;
        }
    }

   /**
     * Clearing +0 makes ensureSlot reload the sheet next time. The other bands keep their old
     * values.
     */
   static void unloadSlot(int slot) {
        frameInfo[slot + 0] = 0;
        Game.unloadImage(frameInfo[(110 + slot)]);
    }

   public static final int getFrameWidth(int slot) {
        return frameInfo[(66 + slot)];
    }

   public static final int getFrameHeight(int slot) {
        return frameInfo[(88 + slot)];
    }

   /**
     * Frames are numbered row by row. With 4 columns and 32x32 frames, frame 6 is cut from (64,
     * 32). Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
   public static final void drawFrame(int slot, Graphics g, int frame, int x, int y) {
        int fx = frame % frameInfo[(slot + 22)]
                * frameInfo[(slot + 66)];
        int fy = frame / frameInfo[(slot + 22)]
                * frameInfo[(slot + 88)];
        drawImagePart(frameInfo[(110 + slot)],
                g, fx, fy, frameInfo[(66 + slot)], frameInfo[(88 + slot)], x, y, Graphics.LEFT | Graphics.TOP);
    }

   /**
     * Resource ids map to slots by subtracting 15, so ids below 15 are not valid here. An already
     * loaded slot is returned without touching the resource.
     */
   public static final int ensureSlot(int resId) {
        int slot = resId - 15;
        if (frameInfo[(slot + 0)] == 0)
            loadResource(slot, resId);
        return slot;
    }

   /**
     * Sets both the followed position and the reference point that clampCamera keeps the view
     * near. Values are 16.16 fixed-point tile coordinates.
     */
   static void setScroll(int x, int y) {
        viewX = x;
        viewY = y;

        viewTargetX = x;
        viewTargetY = y;
    }

   /**
     * Converts the 16.16 position to pixels at 24 px per tile and centres it in a 240x320 view.
     * For example, viewX of 10 << 16 gives 240 px, so sx is 120. In mode 0 the view strays at most
     * 210 px across and 280 px down from the reference point before being kept inside the map.
     */
   static final void clampCamera() {
        int maxSx = mapWidth * 24 - 240;
        int sx = viewX * 24 >> 16;
        sx -= 120;
        if (cameraMode == 0)
            sx = clamp(sx, (viewTargetX * 24 >> 16) - 210, (viewTargetX * 24 >> 16) + 210);

        cameraX = clamp(sx, 0, maxSx);

        int maxSy = mapHeight * 24 - 320;
        int sy = viewY * 24 >> 16;
        sy -= 160;
        if (cameraMode == 0)
            sy = clamp(sy, (viewTargetY * 24 >> 16) - 280, (viewTargetY * 24 >> 16) + 280);

        cameraY = clamp(sy, 0, maxSy);
    }

   static boolean isActive() {
        return cheatBannerTime > 0;
    }

   /**
     * Effects under mask 0x40 fade over 1500 ms and all others over 1000 ms.
     */
   static void fadeToAction(int action, int fadeMask) {
        startFade(18, action, fadeMask, (fadeMask == 0x40) ? 1500 : 1000);
    }

   static void fadeToScreenAction(int screen, int action, int fadeMask) {
        startFade(18, action, fadeMask, (fadeMask == 0x40) ? 1500 : 1000);
    }

   /**
     * A nonzero fadeMask defers the command: fade state 2 is armed for durationMs, and updateFade
     * runs handleCommand when the time is used up. With fadeMask 0 the command runs at once and
     * any running fade is cancelled.
     */
   static void startFade(int screen, int action, int fadeMask, int durationMs) {
        if (fadeMask != 0) {
            fadeEffect = fadeMask;
            pendingScreen = screen;
            pendingAction = action;
            fadeDuration = durationMs;
            fadeTimeLeft = durationMs;
            fadeState = 2;
            return;
        }
        fadeEffect = fadeMask;
        pendingScreen = screen;
        pendingAction = action;
        fadeDuration = 0;
        fadeTimeLeft = 0;
        fadeState = 0;
        handleCommand(pendingScreen, pendingAction);
    }

   static boolean isFading(int fadeMask) {
        return fadeTimeLeft > 0 && (fadeEffect & fadeMask) != 0;
    }

   /**
     * Returns the fade progress as a 16.16 fraction. State 1 runs from 1.0 down to 0, and state 2
     * from 0 up to 1.0. In state 2, 250 ms left of 1000 gives (750 << 16) / 1000 = 49152, which is
     * 0.75.
     */
   static final int getFadeRatio() {
        if (fadeState == 1) {
            return (fadeTimeLeft << 16) / fadeDuration;
        }
        if (fadeState == 2) {
            return ((fadeDuration - fadeTimeLeft) << 16) / fadeDuration;
        }
        return 0;
    }

   static int fadeRatioFor(int fadeMask) {
        if (isFading(fadeMask)) {
            return getFadeRatio();
        }
        return 0;
    }

   /**
     * Counts down by the frame delay, never below 0. Only state 2 carries a pending command; state
     * 1 simply ends.
     */
   static void updateFade() {
        if (fadeState == 0) {
            return;
        }
        fadeTimeLeft = max(fadeTimeLeft - GameCanvas.getFrameDelay(), 0);
        if (fadeTimeLeft == 0) {
            if (fadeState == 2) {
                fadeState = 0;
                handleCommand(pendingScreen, pendingAction);
            } else {
                fadeState = 0;
            }
        }
    }

   /**
     * Brings the current track in line with musicEnabled: it plays again when musicEnabled is set and stops
     * otherwise. -1 means no track.
     */
   public static final void resumeMusic() {
        if (currentMusic != -1 && musicEnabled) {
            playSound(ensureSound(currentMusic), -1);
        } else if (currentMusic != -1) {
            stopSound(ensureSound(currentMusic));
        }
    }

   /**
     * Requesting the track already set does nothing, so it does not restart. Passing -1 stops the
     * current track and leaves silence.
     */
   static void setMusic(int musicId) {
        if (currentMusic != -1 && musicId != currentMusic) {
            stopSound(ensureSound(currentMusic));
        }
        if (currentMusic != musicId) {
            currentMusic = musicId;
            if (musicId != -1 && musicEnabled) {
                playSound(ensureSound(currentMusic), -1);
            }
        }
    }

   /**
     * Each 0 command sleeps 100 ms when executed, so n no-ops delay the following commands by
     * about n × 100 ms.
     */
   static void pushNoops(int n) {
        while (--n >= 0)
            enqueue(0);
    }

   /**
     * commandQueue is a 64-entry ring. queuedCount is recomputed from the distance between tail and head
     * after every insert.
     */
   static void enqueue(int command) {
        commandQueue[queueTail] = command;
        queueTail = (queueTail + 1) % 64;
        executedCount = 0;
        queuedCount = wrap(queueTail - queueHead, 0, 64);
    }

   static void showLoadingScreen(int style, int effect) {
        int id = acquireTask(4);
        loadingStyle = style;
        pushScreen(id, effect);
    }

   // The high 16 bits of a command select the action, the low 16 bits hold its argument.
   static final void executeCommand(int command) {
        int i, slot;
        int action = command & ~0xFFFF;
        int argument = command & 0xFFFF;
        // Commands whose high bits are zero skip every branch below and reach the checks at the
        // end. Command 0 is a 100 ms pause used for pacing.
        if (command == 0) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            return;
        }
        // For example, 917504 is 14 << 16. Each branch subtracts its own base from the id to index
        // its arrays: 68 for soundPlayers, 58 for tables, 54 for sprite sets, 62 for fonts and 15 for
        // frame slots.
        if (action == 917504) {
            unloadImage(argument);
            return;
        }
        if (action == 589824) {
            slot = argument - 68;
            if (soundPlayers[slot] != null) {
                try {
                    Player p = (Player) soundPlayers[slot];
                    p.stop();
                    p.deallocate();
                    p.close();
                } catch (Exception e) {
                }
            }
            soundPlayers[slot] = null;
            soundTypes[slot] = 0;
            return;
        }
        if (action == 655360) {
            slot = argument - 58;
            shortTables[slot] = null;
            byteTables[slot] = null;
            return;
        }
        if (action == 720896) {
            unloadSprite(argument);
            return;
        }
        if (action == 983040) {
            slot = argument - 54;
            // Releasing a sprite set also frees every sprite it lists, stored at 37 plus each
            // index.
            if (spriteSetPartCounts[slot] != null) {
                i = spriteSetImages[slot].length;
                while (--i >= 0)
                    unloadSprite(37 + spriteSetImages[slot][i]);
            }
            spriteSetInfo[16 + slot] = 0;
            spriteSetPartCounts[slot] = null;
            spriteSetParts[slot] = null;
            return;
        }
        if (action == 786432) {
            slot = argument - 62;
            int fontKind = fontInfo[slot + 0];
            fontInfo[slot + 0] = 0;
            fonts[slot] = null;
            // -2 marks a font drawn from the frame slot whose number is in fontInfo[9 + slot].
            // That slot is freed along with the font.
            if (fontKind == -2) {
                unloadSlot(fontInfo[9 + slot]);
            }
            return;
        }
        if (action == 851968) {
            unloadSlot(argument - 15);
            return;
        }
        if (action == 65536) {
            ensureImage(argument);
            return;
        }
        if (action == 131072) {
            ensureSound(argument);
            return;
        }
        if (action == 196608) {
            loadSpriteFile(argument);
            return;
        }
        if (action == 262144) {
            loadSprite(argument);
            return;
        }
        if (action == 1048576) {
            ensureSpriteLoaded(argument);
            return;
        }
        if (action == 327680) {
            loadFont(argument);
            return;
        }
        if (action == 524288) {
            if (argument != -1) {
                ensureSound(argument);
                setMusic(argument);
            }
            return;
        }
        // Map loading runs in three steps. Step 0 reads a length-prefixed blob from resource 65.
        // Step 1 reads width, height and width × height tiles from resource 66 and leaves the
        // stream open. Step 2 closes it. Errors are swallowed.
        if (action == 1114112) {
            try {
                switch (argument) {
                    case 0:
                        mapStream = new DataInputStream(openResource(65));
                        mapStream.readFully(tileFrames = new byte[mapStream.readUnsignedShort()]);
                        mapStream.close();
                        mapStream = null;
                        return;
                    case 1:
                        mapStream = new DataInputStream(openResource(66));
                        mapWidth = mapStream.readUnsignedShort();
                        mapHeight = mapStream.readUnsignedShort();
                        mapStream.readFully(mapTiles = new byte[mapWidth * mapHeight]);
                        return;
                    case 2:
                        mapStream.close();
                        mapStream = null;
                }
            } catch (Exception e) {
            }
            return;
        }
        if (action == 458752) {
            switch (argument) {
                // Step 0 hands the map size, the frame slot of resource 19 and both map arrays to
                // the loader fields. Step 1 places the camera for the origin first, then sets the
                // target to the current card position.
                case 0:
                    int w = mapWidth;
                    int h = mapHeight;
                    int s = ensureSlot(19);
                    boundMapWidth = w;
                    boundMapHeight = h;
                    boundTileSlot = s;
                    boundTiles = mapTiles;
                    boundTileFrames = tileFrames;
                    break;
                case 1:
                    cameraMode = 1;
                    setScroll(0, 0);
                    clampCamera();
                    setScroll(tavernX[currentTavern], tavernY[currentTavern]);
            }
            if (pendingInfoMessage != -1)
                openInfoMessage(pendingInfoMessage);
            return;
        }
        if (action == 393216) {
            ensureSlot(argument);
            return;
        }
        // Record 1 starts with a mode byte, and only a nonzero mode is followed by the rest, read
        // in exactly this order. Any failure resets mode to 0, so a missing or unreadable save
        // counts as none. The inner catch also covers a store that never opened.
        if (command == 2) {
            loadSettings();
            mode = 0;
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore("SaveGameStore", false);
                byte[] b = rs.getRecord(1);
                DataInputStream is;
                mode = (is = (new DataInputStream(new ByteArrayInputStream(b)))).readByte();
                if (mode != 0) {
                    careerGold = is.readInt();
                    cheatTokens = readBooleans(is);
                    goalHintsShown = readBooleans(is);
                    gameRulesShown = readBooleans(is);
                    backupGold = is.readInt();
                    backupCheatTokens = readBooleans(is);
                    backupGoalHints = readBooleans(is);
                    backupRulesShown = readBooleans(is);
                    tavernStates = readBytes(is);
                    backupTavernStates = readBytes(is);
                    currentTavern = is.readInt();
                    backupTavern = is.readInt();
                }
                is.close();
                rs.closeRecordStore();
            } catch (Exception e) {
                mode = 0;
                try {
                    rs.closeRecordStore();
                } catch (Exception exception) {
                }
            }
            return;
        }
        if (command == 12) {
            loadCardData();
        } else if (command == 13) {
            clearCaches();
        } else if (command == 4) {
            fadeToAction(256, 288);
        } else if (command == 5) {
            fadeToAction(312, 64);
        } else if (command == 10) {
            fadeToAction(308, 64);
        } else if (command == 3) {
            fadeToAction(41, 64);
        } else if (command == 11) {
            fadeToAction(265, 160);
        } else if (command == 14) {
            fadeToAction(306, 64);
        } else if (command == 1) {
            System.gc();
        }
    }

   /**
     * Commands are ints of (action << 16) | id. For example, 65540 calls ensureImage(4), and
     * 393241 loads resource 25 into frame slot 10. They run later, in queue order.
     */
   static final void queueStartupCommands() {
        int i;
        for (i = 4; --i >= 0; ) {
            enqueue(1048576 | i + 54);
            enqueue(196608 | i + 58);
        }
        enqueue(65540);
        enqueue(65541);
        enqueue(65547);
        enqueue(65548);
        enqueue(65549);
        enqueue(327742);
        enqueue(524356);
        enqueue(393241);
        enqueue(393236);
        enqueue(393238);
        enqueue(393246);
        enqueue(393243);
        enqueue(524356);
    }

   static final void queueLevelCommands() {
        enqueue(917515);
        enqueue(917516);
        enqueue(917517);
        enqueue(917508);
        enqueue(917509);
        enqueue(786494);
        enqueue(589892);
        enqueue(851993);
        enqueue(851988);
        enqueue(851990);
        enqueue(851995);
        enqueue(851998);

        int i;
        for (i = 4; --i >= 0; ) {
            enqueue(983040 | i + 54);
            enqueue(655360 | i + 58);
        }
    }

   /**
     * Because + binds tighter than |, 131072 | 68 + chosenGame means (2 << 16) | (68 +
     * chosenGame). Players using sprite set 4 add no loads.
     */
   static final void queueMapCommands() {
        enqueue(65542);
        enqueue(65543);
        enqueue(327743);
        enqueue(327744);
        enqueue(393238);
        enqueue(393251);
        enqueue(131072 | 68 + chosenGame);

        int i = dicePlayers.length;
        while (--i >= 0) {
            int s = dicePlayers[i].view.slot;
            if (s != 4) {
                enqueue(1048576 | s + 54);
                enqueue(196608 | s + 58);
            }
        }

        enqueue(65544);
        enqueue(65550);

        enqueue(393234);
        enqueue(393237);
        enqueue(393240);
        enqueue(393247);
        enqueue(393245);
        enqueue(393249);
        enqueue(393248);

        enqueue(393252);
        enqueue(393250);

        enqueue(524288 | 68 + chosenGame);
    }

   static final void queueBattleCommands() {
        enqueue(917510);
        enqueue(917511);
        enqueue(786495);
        enqueue(786496);
        enqueue(851990);
        enqueue(852003);
        enqueue(589824 | 68 + chosenGame);

        int i;
        for (i = 4; --i >= 0; ) {
            enqueue(983040 | i + 54);
            enqueue(655360 | i + 58);
        }

        enqueue(917512);

        enqueue(917518);

        enqueue(851986);
        enqueue(851989);
        enqueue(851992);
        enqueue(851999);
        enqueue(851997);
        enqueue(852001);
        enqueue(852000);
        enqueue(852001);
        enqueue(852004);
        enqueue(852002);
    }

   /**
     * Commands 1114112 and 1114113 open the map stream, and 1114114 closes it after the loads in
     * between. clearPopupEffects unlocks input now and queues the map binding (command 7) next.
     */
   static final void queueFieldCommands() {
        enqueue(327742);
        enqueue(327743);
        enqueue(65547);
        enqueue(65548);
        enqueue(393234);
        enqueue(393243);
        enqueue(393241);
        enqueue(12);
        enqueue(1114112);
        enqueue(1114113);
        enqueue(393235);
        enqueue(393242);
        enqueue(393244);
        enqueue(1114114);
        clearPopupEffects();
        enqueue(524357);
    }

   /**
     * messageBoxLines and the map arrays are dropped immediately, while the queued releases happen later.
     */
   static final void queueCleanupCommands() {
        enqueue(589893);
        enqueue(917508);
        enqueue(917509);
        enqueue(13);
        messageBoxLines = null;
        messageId = -1;
        mapTiles = null;
        tileFrames = null;
        enqueue(851987);
        enqueue(851994);
        enqueue(851996);
        enqueue(786494);
        enqueue(786495);
        enqueue(851986);
        enqueue(917515);
        enqueue(917516);
        enqueue(851995);
        enqueue(851993);
    }

   /**
     * After the releases, command 1 runs garbage collection, and ten no-ops give about one second
     * before the startup loads.
     */
   static void resetGame(int effect) {
        setMusic(-1);
        if (playScene == 1) {
            queueCleanupCommands();
        } else {
            queueBattleCommands();
            closeMessage();
        }
        if (tavernsChanged) {
            tavernX = null;
            tavernY = null;
            tavernLinks = null;
            tavernGames = null;
            tavernStakes = null;
            tavernGoals = null;
            tavernTokens = null;
            tavernRaiseLimits = null;
            tavernAiCounts = null;
            tavernAiChips = null;
            tavernAiTraits = null;
            clearCaches();
            if (dicePlayers != null) {
                int i = dicePlayers.length;
                while (--i >= 0)
                    dicePlayers[i].release();
                dicePlayers = null;
            }
            options = null;
            keptDice = null;
            markedDice = null;
            tavernsChanged = false;
            opponents = null;
            enqueue(917515);
            enqueue(917516);
            enqueue(917517);
            enqueue(917508);
            enqueue(917509);
            enqueue(786494);
            enqueue(589892);
            enqueue(851993);
            enqueue(851988);
        }
        messageBoxLines = null;
        enqueue(1);
        sessionStage = 0;
        pushNoops(10);
        queueStartupCommands();
        enqueue(4);
        showLoadingScreen(1, effect);
    }

   static void queueTitleCommands() {
        setMusic(-1);
        queueLevelCommands();
        enqueue(1);
        sessionStage = 1;
        queueFieldCommands();
        enqueue(10);
        showLoadingScreen(1, 160);
    }

   /**
     * Reads until read returns 0 or -1.
     */
   static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int num;
        while ((num = is.read(buf, 0, buf.length)) > 0)
            out.write(buf, 0, num);
        return out.toByteArray();
    }

   /**
     * A path containing ':' names an entry "archive:index" in a packed file. Other paths are read
     * from the JAR through Class.getResourceAsStream.
     */
   static InputStream openResource(int resId) {
        String src;
        if ((src = resourcePaths[resId]).indexOf(':') != -1) {
            return new ByteArrayInputStream(readResourceBytes(resId));
        } else {
            return resourcePaths.getClass().getResourceAsStream(src);
        }
    }

   static byte[] readResourceBytes(int resId) {
        return loadBytes(resourcePaths[resId]);
    }

   static byte[] loadBytes(String src) {
        byte[] data;
        try {
            // The archive opens with a table of 4-byte entries, each an unsigned 16-bit offset
            // from the file start and a 16-bit length. For index 3 the reader skips 12 bytes,
            // reads both values and is then at byte 16, so it skips entryOffset - 16 more to reach the data.
            // Offsets and lengths are limited to 65535.
            if (src.indexOf(':') != -1) {
                String archivePath = src.substring(0, src.indexOf(':'));
                int index = Integer.parseInt(src.substring(src.indexOf(':') + 1));
                DataInputStream is;
                (is = new DataInputStream(
                        resourcePaths.getClass().getResourceAsStream(archivePath))).skip(index <<= 2);
                int entryOffset = is.readUnsignedShort();
                int entryLength = is.readUnsignedShort();
                is.skip(entryOffset - index - 4);
                is.readFully(data = new byte[entryLength]);
                is.close();
                return data;
            }
            InputStream is = (src.indexOf(':') != -1)
                    ? new ByteArrayInputStream(loadBytes(src))
                    : resourcePaths.getClass().getResourceAsStream(src);
            data = readAll(is);
            is.close();
        } catch (Exception exception) {
            // Any failure, including a missing resource, yields null.
            return null;
        }
        return data;
    }

   static void toggleSound() {
        musicOption = !musicOption;
        Game.stopAllSounds();
        musicEnabled = musicOption;
        Game.resumeMusic();
    }

   /**
     * Keeps the first playerCount entries distinct: if another slot already holds value, it takes this
     * slot's old value, so the two swap. Example: {0,1,2,3}, setSlot(0, 1) with playerCount 2 gives
     * {1,0,2,3}.
     */
   static void setSlot(int slot, int value) {
        int index = playerCount;

        // Searches only indices below playerCount, so a match at playerCount or above is left as a duplicate.
        while(--index >= 0) {
            if (playerAvatars[index] == value) {
                playerAvatars[index] = playerAvatars[slot];
                break;
            }
        }

        playerAvatars[slot] = value;
    }

   static boolean isSlotSet(int slot) {
        // -1 marks an unassigned slot.
        return playerAvatars[slot] != -1;
    }

   /**
     * Defaults are set before reading, so a missing store or a short record keeps defaults for
     * every field not yet read.
     */
   static void loadSettings() {
        musicOption = false;
        playerCount = 2;
        // Default mapping is the identity, slot i holds i.
        for (int i = 4; --i >= 0; playerAvatars[i] = i)
        ;

        gameMenuFocus = 1;
        gameSetting = 0;
        opponentCount = 1;
        gold = 1000;
        RecordStore store = null;

        try {
            // If opening fails, store stays null; the close in the catch then throws and is
            // swallowed.
            byte[] data = (store = RecordStore.openRecordStore("SettingsStore", false)).getRecord(1);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Every loaded value is clamped, so a corrupt record cannot push settings out of
            // range.
            playerCount = Game.clamp(in.readInt(), 1, 4);

            // Reads fill index 3 down to 0, the same order saveSettings writes them; both loops
            // must stay in step.
            for (int i = 4; --i >= 0; playerAvatars[i] = Game.clamp(in.readInt(), 0, 3))
            ;

            gameMenuFocus = Game.clamp(in.readInt(), 0, 2);
            gameSetting = Game.clamp(in.readInt(), 0, 2);
            opponentCount = Game.clamp(in.readInt(), 1, 3);
            gold = Game.clamp(in.readInt(), 1000, 10000);
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }

    }

   /**
     * Field order must match loadSettings exactly, because the record is a bare sequence of ints
     * with no tags.
     */
   static void saveSettings() {
        RecordStore store = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(playerCount);

            for (int i = 4; --i >= 0; out.writeInt(playerAvatars[i]))
            ;

            out.writeInt(gameMenuFocus);
            out.writeInt(gameSetting);
            out.writeInt(opponentCount);
            out.writeInt(gold);
            out.close();
            byte[] recordBytes = bytes.toByteArray();
            store = RecordStore.openRecordStore("SettingsStore", true);
            // Only record 1 is ever used; it is overwritten once it exists.
            if (store.getNumRecords() >= 1) {
                store.setRecord(1, recordBytes, 0, recordBytes.length);
            } else {
                store.addRecord(recordBytes, 0, recordBytes.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }

    }

   static void initTextPanel(int font, String text, int width, int height, int left) {
        textPanelWidth = width;
        textPanelFont = loadFont(font);
        messageLines = Game.splitString(Game.wrapLines(text, Game.textPanelFont, width), '\n');
        // Rounds the height down to whole lines. Example: height 100 with 14-pixel lines gives 98.
        int visibleHeight = height - height % fontHeight(textPanelFont);
        int textHeight = 0;

        // lines starting with '|' share the row of the line before them
        for (int k = 0; k < messageLines.length; ++k) {
            String line;
            if ((line = messageLines[k]) != null && !line.startsWith("|")) {
                textHeight += fontHeight(textPanelFont);
            }
        }

        bodyHeight = textHeight;
        // Panel height is the smaller of the visible area and the text itself, so short text gets
        // a short panel.
        textPanelHeight = Game.min(visibleHeight, textHeight);
        // Scroll position restarts at the top for each new text.
        textPanelScroll = 0;
        textPanelAlign = left;
    }

   static void initHelpText(String text, int width, int height, int left) {
        initTextPanel(62, text, width, height, left);
    }

   static void paintText(Graphics g, int x, int y, boolean clip) {
        if (clip) {
            g.setClip(x, y, textPanelWidth, textPanelHeight);
        }

        int lineHeight = fontHeight(textPanelFont);
        // textPanelScroll is a line offset in 16.16 fixed point; topLine is the first line drawn.
        int topLine = textPanelScroll >> 16;
        // Two extra lines cover the partly visible rows at the top and bottom edges.
        int endLine = Game.min(messageLines.length, topLine + 2 + textPanelHeight / lineHeight);
        // Shifts up by the fractional line. Example: textPanelScroll 0x18000 (1.5 lines) with 14-pixel lines
        // gives topLine 1 and moves y up 7.
        y -= (textPanelScroll - (topLine << 16)) * lineHeight / 65536;

        for (int l = topLine; l < endLine; ++l) {
            String line;
            if ((line = messageLines[l]) != null) {
                if (line.startsWith("|")) {
                    // A '|' line steps back onto the previous row and is drawn right-aligned
                    // there; it takes no row, so the range grows by one.
                    y -= fontHeight(textPanelFont);
                    endLine = Game.min(messageLines.length, endLine + 1);
                    Game.drawText(textPanelFont, g, line.substring(1), x + textPanelWidth, y, Graphics.RIGHT | Graphics.TOP);
                } else if (textPanelAlign == 4) {
                    Game.drawText(textPanelFont, g, line, x, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    Game.drawText(textPanelFont, g, line, x + textPanelWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
                }

                y += lineHeight;
            }
        }

        if (clip) {
            // Restores a clip of the full 240x320 screen, not the clip the caller had before.
            g.setClip(0, 0, 240, 320);
        }

    }

   static int getScrollLimit() {
        // Whole text height in lines, in 16.16 fixed point, comparable with textPanelScroll.
        return (bodyHeight << 16) / fontHeight(textPanelFont);
    }

   static int getScrollStep() {
        // Visible height in lines, in the same fixed point.
        return (textPanelHeight << 16) / fontHeight(textPanelFont);
    }

   static int abs(int value) {
        return value < 0 ? -value : value;
    }

   static int min(int a, int b) {
        return a < b ? a : b;
    }

   public static final int max(int a, int b) {
        return a > b ? a : b;
    }

   /**
     * Needs max > min. It keeps results in [min, max) for negative input too. Example: wrap(-1, 0,
     * 4) gives 3.
     */
   public static final int wrap(int value, int min, int max) {
        int result;
        return (result = min + (value - min) % (max - min)) >= min ? result : result + (max - min);
    }

   public static final int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

   public static final int randomRange(Random random, int min, int max) {
        // Result lies in [min, max - 1]; max must exceed min or the remainder divides by zero.
        return min + Game.abs(random.nextInt() % (max - min));
    }

   /**
     * probability is a percentage; 0 never succeeds, 100 or more always does.
     */
   public static final boolean randomChance(Random random, int probability) {
        return Game.randomRange(random, 0, 100) < probability;
    }

   static int interpolate(int a, int b, int k) {
        // k is a 16.16 fraction where 65536 means all of the way. Both factors drop 8 bits to
        // avoid overflow, so the low bits of the distance are lost. Example: a 0, b 25600, k 32768
        // gives 12800.
        return a + (b - a >> 8) * (k >> 8);
    }

   /**
     * Halves the distance each call and snaps once within 1. Example: 10 toward 0 gives 5, 3, 2,
     * 0.
     */
   public static final int approach(int current, int target) {
        int next;
        if (current > target) {
            next = current + (target - current) / 2;
            if (Game.abs(next - target) <= 1) {
                next = target;
            }
        } else {
            if (current >= target) {
                return current;
            }

            next = current - (current - target) / 2;
            if (Game.abs(next - target) <= 1) {
                next = target;
            }
        }

        return next;
    }

   /**
     * Returns n(n+1)/2, e.g. 4 gives 10; zero or negative n gives 0.
     */
   static int triangularSum(int n) {
        int sum = 0;

        for (int i = 1; i <= n; ++i) {
            sum += i;
        }

        return sum;
    }

   /**
     * Stream layout: width, height, image count, frame count, the image list, the frames, two more
     * bytes, then 8 collision bytes per frame. spriteSetInfo holds one field every 4 entries, so id
     * must stay below 4.
     */
   static final void loadSpriteData(int id, DataInputStream in) throws IOException {
        spriteSetInfo[id + 0] = in.readUnsignedByte();
        spriteSetInfo[id + 4] = in.readUnsignedByte();
        int imageCount = in.readUnsignedByte();
        // The frame count also serves as the loaded flag in ensureSpriteLoaded.
        int frameCount = spriteSetInfo[id + 16] = in.readUnsignedByte();
        in.readFully(spriteSetImages[id] = new byte[imageCount]);
        spriteSetPartCounts[id] = new byte[frameCount];
        spriteSetParts[id] = new short[frameCount][];

        // every frame part takes four shorts
        for (int i = 0; i < frameCount; ++i) {
            // The part count is read signed, so a value above 127 turns negative and fails the
            // array allocation.
            spriteSetPartCounts[id][i] = in.readByte();
            int shortCount;
            spriteSetParts[id][i] = new short[shortCount = spriteSetPartCounts[id][i] << 2];

            for (int k = 0; k < shortCount; ++k) {
                spriteSetParts[id][i][k] = in.readShort();
            }
        }

        spriteSetInfo[id + 8] = in.readUnsignedByte();
        spriteSetInfo[id + 12] = in.readUnsignedByte();
        in.readFully(collisionData[id] = new byte[frameCount << 3]);
    }

   public static final void drawSprite(int id, Graphics g, int frame, int x, int y, int anchor, int transform) {
        byte[] imageIndices = spriteSetImages[id];
        int width;
        int height;
        // Transforms 4 to 7 swap the axes, so width and height trade places before anchoring.
        switch (transform) {
            case 4:
            case 5:
            case 6:
            case 7:
                width = spriteSetInfo[id + 4];
                height = spriteSetInfo[id + 0];
                break;
            default:
                width = spriteSetInfo[id + 0];
                height = spriteSetInfo[id + 4];
        }

        // Anchor bits: 8 aligns right and 1 centres horizontally; 32 aligns bottom and 2 centres
        // vertically. With none set, x and y are the top-left corner.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }

        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }

        // pos starts past the last short of the frame, so the last part is drawn first.
        byte count = spriteSetPartCounts[id][frame];
        int pos = count << 2;
        short[] parts = spriteSetParts[id][frame];
        int n = count;

        // parts are read backwards: image index, piece, x offset, y offset
        while (--n >= 0) {
            // The part stores an index into this sprite's image list, not an image id; 37 is added
            // to reach the image id.
            int image = loadSprite(37 + imageIndices[parts[--pos]]);
            short piece = parts[--pos];
            short offsetX = parts[--pos];
            short offsetY = parts[--pos];
            int dx;
            switch (transform) {
                case 2:
                case 3:
                    // Mirroring measures the offset from the opposite edge. Example: sprite width
                    // 40, piece 10, offset 5 gives dx 25.
                    dx = spriteSetInfo[id + 0] - spriteWidth(image) - offsetX;
                    break;
                case 4:
                case 6:
                    dx = offsetY;
                    break;
                case 5:
                case 7:
                    dx = spriteSetInfo[id + 4] - spriteHeight(image) - offsetY;
                    break;
                default:
                    dx = offsetX;
            }

            int dy;
            switch (transform) {
                case 1:
                case 3:
                    dy = spriteSetInfo[id + 4] - spriteHeight(image) - offsetY;
                    break;
                case 4:
                case 5:
                    dy = offsetX;
                    break;
                case 6:
                case 7:
                    dy = spriteSetInfo[id + 0] - spriteWidth(image) - offsetX;
                    break;
                default:
                    dy = offsetY;
            }

            Game.drawSpriteFrameAligned(image, g, piece, x + dx, y + dy, transform);
        }

    }

   public static final int getSpriteWidth(int id) {
        return spriteSetInfo[id + 0];
    }

   public static final int ensureSpriteLoaded(int id) {
        // Resource ids start at 54 for slot 0.
        int index = id - 54;
        if (spriteSetInfo[index + 16] == 0) {
            try {
                DataInputStream in = new DataInputStream(openResource(id));
                loadSpriteData(index, in);
                in.close();
            } catch (Exception ignored) {
            }

            // Loads every image the sprite's parts refer to, so drawing does not load them on
            // first use.
            int i = spriteSetImages[index].length;

            while (--i >= 0) {
                loadSprite(37 + spriteSetImages[index][i]);
            }
        }

        return index;
    }

   static void showGameMenu(int value) {
        String[] items = {"Partyjka", "Kariera", "Hot Seat"};
        int id = createSlot(10, null);
        gameMenuScreen = openMenuScreen(10);
        setMenuItems(items, gameMenuItems);
        // The cursor starts on the saved choice; gameMenuFocus is clamped to 0..2 on load, one value per
        // item.
        setMenuSel(gameMenuFocus);
        setLinkedScreen(id, gameMenuScreen);
        setChoice(id, 1, 10);
        pushScreen(id, value);
    }

   static void showTableScreen(int value) {
        pushScreen(acquireTask(1), 64);
    }

   static void showMapScreen(int value) {
        pushScreen(acquireTask(7), 64);
    }

   static void showInGameMenu(int effect) {
        String[] items = {"Wzn\u00f3w", "Opcje", "Pomoc", "G\u0142\u00f3wne Menu"};
        int id = createSlot(2, null);
        inGameMenuScreen = openMenuScreen(2);
        setMenuItems(items, inGameMenuItems);
        setMenuSel(inGameMenuFocus);
        setLinkedScreen(id, inGameMenuScreen);
        setChoice(id, 1, 10);
        pushScreen(id, effect);
    }

   static void showMainMenu(int effect) {
        int id = createSlot(1, null);
        mainMenuScreen = openMenuScreen(1);
        String[] items = {"Graj!", "Opcje", "Pomoc", "O programie", "Wi\u0119cej gier", "Wyj\u015bcie"};
        setMenuItems(items, mainMenuItems);
        setMenuSel(mainMenuFocus);
        setLinkedScreen(id, mainMenuScreen);
        setChoice(id, 1, 15);
        pushScreen(id, effect);
    }

   static final void showSoundMenu() {
        // The label is built from the current flag, so this must run again after toggleSound to
        // show the change.
        String[] items = {Game.formatOne("Muzyka: %1", musicOption ? "w\u0142." : "wy\u0142.")};
        setMenuItems(items, soundMenuItems);
    }

   static void showInfoPanel(int screen, String text, int effect) {
        String[] items = {text};
        int id = createSlot(screen, null);
        showsProgressBar = true;
        setLinkedScreen(id, createMenu(null, items, 0, 1));
        setChoice(id, 0, 14);
        setChoice(id, 1, 15);
        pushScreen(id, effect);
    }

   static void showHelpMenu(int screen) {
        String[] items = {"Rozgrywka", "Blackjack", "Poker", "Uk\u0142ady", "Liar's Dice", "Kanty"};
        // Each description belongs to the item at the same index; both arrays must stay the same
        // length and order.
        String[] descriptions = {"Swych umiej\u0119tno\u015bci i talentu b\u0119dziesz m\u00f3g\u0142 dowie\u015b\u0107 w trzech trybach rozgrywki.\n\n- Kariera to tryb, w kt\u00f3rym czeka na ciebie kilkadziesi\u0105t pirackich tawern, gdzie przyjdzie ci si\u0119 zmierzy\u0107 z innymi piratami. Je\u015bli wyka\u017cesz si\u0119 talentem, szcz\u0119\u015bciem i umiej\u0119tno\u015bciami, dane ci b\u0119dzie rzuci\u0107 wyzwanie najlepszym - w turnieju na wyspie czaszek.\n\n- Partyjka pozwoli ci zagra\u0107 w wybran\u0105, pojedyncz\u0105 gr\u0119. Sam b\u0119dziesz m\u00f3g\u0142 zdefiniowa\u0107 liczb\u0119 przeciwnik\u00f3w czy zasobno\u015b\u0107 sakiewek graczy.\n\n- HotSeat pozwoli ci zagra\u0107 w gr\u0119 na podobnych zasadach jak w partyjce, z t\u0105 ciekaw\u0105 r\u00f3\u017cnic\u0105, \u017ce twoimi przeciwnikami b\u0119d\u0105 inni gracze.",
                "Zasada jest prosta - uzbieraj w kolejnych rzutach jak najwi\u0119cej punkt\u00f3w nie przekraczaj\u0105c jednak magicznej liczby 21.\n\nW tej grze rzucasz dwiema kostkami.\nW pierwszej rundzie musisz zaakceptowa\u0107 obie ko\u015bci a suma ich oczek mno\u017cona jest przez 2 i dodawana do twojej puli punkt\u00f3w. \nPrzy ka\u017cdym nast\u0119pnym rzucie b\u0119dziesz m\u00f3g\u0142 wybra\u0107 czy chcesz doda\u0107 jedn\u0105 z ko\u015bci do puli czy te\u017c obie. W tym przypadku uzyskany wynik nie jest ju\u017c mno\u017cony.\n\nUzyskanie wyniku 21 ko\u0144czy automatycznie gr\u0119 twoj\u0105 wygran\u0105. \n\nPrzekroczenie liczby 21 powoduje, \u017ce przegrywasz.",
                "W tej grze twoim zadaniem b\u0119dzie uzbieranie jak najbardziej warto\u015bciowego uk\u0142adu pi\u0119ciu ko\u015bci.\n\nGra sk\u0142ada si\u0119 z trzech rzut\u00f3w. Po pierwszym rzucie mo\u017cesz wybra\u0107 dowoln\u0105 liczb\u0119 z 5 ko\u015bci kt\u00f3re rzucone zostan\u0105 ponownie w drugim rzucie.\nPo drugim rzucie tak\u017ce mo\u017cesz wybra\u0107 dowoln\u0105 liczb\u0119 ko\u015bci do przerzucenia.\nRzut trzeci ko\u0144czy rozgrywk\u0119. \n\nWarto\u015b\u0107 poszczeg\u00f3lnych uk\u0142ad\u00f3w opisana jest w pomocy w zak\u0142adce \"Uk\u0142ady\".",
                "Uk\u0142ady od najbardziej do najmniej warto\u015bciowego:\n\n- Poker, czyli pi\u0119\u0107 ko\u015bci z tym samym wynikiem,\n- Kareta, czyli cztery ko\u015bci z tym samym wynikiem, \n- Full, czyli para i tr\u00f3jka,\n- Du\u017cy strit, czyli wyniki po kolei od 2 do 6,\n- Ma\u0142y strit, czyli wyniki po kolei od 1 do 5,\n- Tr\u00f3jka, czyli trzy ko\u015bci z tym samym wynikiem,\n- Dwie pary,\n- Para, czyli dwie ko\u015bci z tym samym wynikiem.\n\nW przypadku dw\u00f3ch takich samych uk\u0142ad\u00f3w wygrywa ten, kt\u00f3ry ma wy\u017csze warto\u015bci na ko\u015bciach (np. dw\u00f3jka sz\u00f3stek wygrywa z dw\u00f3jk\u0105 tr\u00f3jek).\n\nW przypadku gdy uk\u0142ady s\u0105 identyczne ale wyst\u0119puj\u0105 tez ko\u015bci poza uk\u0142adem (np. dwie pary i pozosta\u0142a wolna ko\u015b\u0107) decyduje najwy\u017csza suma oczek w ko\u015bciach spoza uk\u0142adu.",
                "W tej grze ka\u017cdy z zawodnik\u00f3w rzuca na pocz\u0105tku 5 kostkami. Wynik rzutu jest znany tylko rzucaj\u0105cemu.\n\nGra polega na pr\u00f3bie odgadni\u0119cia na ilu ko\u015bciach na ca\u0142ym stole wypad\u0142a dana liczba oczek. \n\nGracze kolejno licytuj\u0105 ilo\u015b\u0107 kostek i liczb\u0119 oczek na nich.\nKa\u017cdy nast\u0119pny musi zalicytowa\u0107 wi\u0119ksz\u0105 liczb\u0119 ko\u015bci z dowoln\u0105  liczb\u0105 oczek.\n\nZamiast licytowa\u0107 gracz mo\u017ce oskar\u017cy\u0107 poprzednika o k\u0142amstwo.\nW takim przypadku wszystkie ko\u015bci s\u0105 ods\u0142aniane.\nJe\u015bli ilo\u015b\u0107 rzut\u00f3w o danej liczbie oczek zgadza si\u0119 b\u0105d\u017a przekracza licytowan\u0105 liczb\u0119 przegrywa gracz oskar\u017caj\u0105cy o k\u0142amstwo i traci do ko\u0144ca rozgrywki jedn\u0105 z ko\u015bci.\nJe\u015bli okaza\u0142o si\u0119 \u017ce licytowano wi\u0119cej ko\u015bci z danym wynikiem ni\u017c jest w rzeczywisto\u015bci to ko\u015b\u0107 do ko\u0144ca rozdania traci licytuj\u0105cy.\n\nOsoba, kt\u00f3ra straci wszystkie ko\u015bci odpada.\n\nWygrywa osoba, kt\u00f3ra jako ostatnia zostanie przy stole.",
                "W Pirackiej szulerce mo\u017cemy zdoby\u0107 tokeny kant\u00f3w.\nKa\u017cdy z nich odpowiada za inny rodzaj oszustwa i ka\u017cdy mo\u017ce zosta\u0107 u\u017cyty raz na rozgrywk\u0119 (jedn\u0105 wizyt\u0119 w tawernie). \n\nWyr\u00f3\u017cniamy 3 rodzaje kant\u00f3w:\n\n- \"Modyfikuj wynik\"  pozwala doda\u0107 lub odj\u0105\u0107 jedno oczko z wybranej, jednej ko\u015bci,\n- \"Przerzu\u0107 jedn\u0105\" pozwala raz jeszcze rzuci\u0107 jedn\u0105, wybran\u0105 ko\u015bci\u0105,\n- \"Przerzu\u0107 wszystkie\" pozwala powt\u00f3rzy\u0107 rzut wszystkimi ko\u015b\u0107mi."};
        int id = createSlot(screen, "Pomoc");
        showsProgressBar = false;
        int menu = Game.createMenu(items, descriptions, 1, 4);
        setLinkedScreen(id, menu);
        setChoice(id, 1, 10);
        pushScreen(id, 160);
    }

   /**
     * Row 0 starts the game (tag 1) and row 1 cycles the player count (tag 25). Player rows follow
     * with tag 26 + i. handleCommand turns that tag back into the slot index, so player 3 gets tag
     * 28 and slot 2.
     */
   static final void showPlayerList() {
        final int count = playerCount;
        final String[] rows = new String[count + 2];
        final int[] tags = new int[count + 2];

        rows[0] = "Graj!";
        tags[0] = 1;

        rows[1] = formatArgs("Liczba graczy: %1", new String[] { Integer.toString(playerCount) });
        tags[1] = 25;

        for (int i = 0; i < count; ++i) {
            rows[i + 2] = formatArgs("Gracz %1: %2", new String[] {
                Integer.toString(i + 1), isSlotSet(i) ? Fighter.getShortName(playerAvatars[i]) : "<brak>"
            });
            tags[i + 2] = 26 + i;
        }

        setMenuItems(rows, tags);
    }

   /**
     * Allocates the player setup screen and remembers its task in playerSetupScreen. Actions 1 and 302
     * use it to move the cursor later.
     */
   static void showPlayerSetup(final int effect) {
        final int screen = createSlot(11, null);
        playerSetupScreen = openMenuScreen(11);

        showPlayerList();

        setLinkedScreen(screen, playerSetupScreen);
        setChoice(screen, 1, 10);
        pushScreen(screen, effect);
    }

   /**
     * Builds the game settings list. Each row's action tag is read from gameSettingsItems at the same
     * index, and tags 30, 31 and 32 are the ones handleCommand uses to cycle game, opponents and
     * gold. In mode 2 the row tagged 31 is left out. The result arrays are then one entry shorter,
     * so exactly one of the four tags must be 31 for every slot to be filled.
     */
   static final void showGameSettings() {
        String[] allRows = new String[] {
            formatOne("Gra: %1", getGameName(gameSetting)),
            formatOne("Przeciwnicy: %1", Integer.toString(opponentCount)),
            formatOne("Złoto: %1", Integer.toString(gold)),
            "Graj!"
        };
        int count = allRows.length;
        final boolean multi = (gameMode == 2);
        if(multi) {
            --count;
        }
        final String[] keptRows = new String[count];
        final int[] keptTags = new int[count];
        // Walks backwards and fills from the end, so the kept rows stay in their original order.
        for(int i = allRows.length; --i >= 0;) {
            if(multi && gameSettingsItems[i] == 31) {
                continue;
            }
            keptRows[--count] = allRows[i];
            keptTags[count] = gameSettingsItems[i];
        }

        setMenuItems(keptRows, keptTags);
    }

   /**
     * Only one screen is held, in activeScreen[0], with -1 meaning none. The previous screen's
     * task is released before it is replaced. Effect 64 slides for 1500, any other non-zero effect
     * for 1000, and 0 clears all transition timers.
     */
   static void pushScreen(final int screen, final int effect) {
        int zoomTime = 0;
        int slideLen = 0;
        if(effect != 0) {
            if(effect == 64) {
                slideLen = 1500;
            } else {
                slideLen = 1000;
            }
            zoomTime = slideLen;
        }

        if(activeScreen[0] != -1) {
            releaseTask(activeScreen[0]);
        }
        activeScreen[0] = screen;
        if(effect != 0) {
            fadeDuration = zoomTime;
            fadeState = 1;
            fadeTimeLeft = slideLen;
            fadeEffect = effect;
        } else /* no transition effect */ {
            fadeDuration = 0;
            fadeState = 0;
            fadeTimeLeft = 0;
            fadeEffect = effect;
        }
    }

   /**
     * Executes a navigation action triggered from a screen.
     *
     * @param screen screen id
     * @param action action type
     */
   static void handleCommand(final int screen, final int action) {
        if (screen == 1) {
            mainMenuFocus = getWrappedFocus();
            if (action == 1) {
                fadeToAction(267, 60);
            } else
            if (action == 2) {
                fadeToAction(252, 36);
            } else
            if (action == 3) {
                fadeToAction(250, 160);
            } else
            if (action == 4) {
                fadeToAction(251, 160);
            } else
            if (action == 5) {
                fadeToAction(266, 160);
            } else {
                fadeToAction(253, 60);
            }
        } else
        if (screen == 16) {
            /* RESUME GAME DIALOG */
            if (action == 14) {
                fadeToAction(316, 160);
            } else {
                fadeToAction(315, 160);
            }
        } else
        if (screen == 17) {
            /* NEW GAME DIALOG */
            if(action == 14) {
                fadeToAction(311, 160);
            } else
            {
                fadeToAction(268, 288);
            }
        } else
        if (screen == 10) {
            gameMenuFocus = getWrappedFocus();
            saveSettings();

            if(action == 20) {
                setGameType(1);
                fadeToAction(309, 60);
            } else
            if(action == 21) {
                setGameType(3);
                if(mode == 0) {
                    fadeToAction(311, 160);
                } else {
                    fadeToAction(314, 160);
                }
            } else
            if(action == 22) {
                setGameType(2);
                fadeToAction(305, 60);
            } else {
                fadeToAction(255, 60);
            }
        } else
        if (screen == 13) {
            /* GAME SETTINGS SCREEN */
            if(action == 1) {
                saveSettings();

                // In mode 2, slot 0 always gets index 3. The other slots read seatPositions at an
                // offset that depends on the player count, so each count uses its own run of
                // entries.
                if(gameMode == 2) {
                    final int s = gameSetting;
                    final int startGold = gold;
                    final DicePlayer[] hotSeatPlayers = new DicePlayer[playerCount];
                    final int t = triangularSum(hotSeatPlayers.length - 2) - 1;
                    for(int i = hotSeatPlayers.length; --i >= 0;) {
                        hotSeatPlayers[i] = new DicePlayer("player" + (i + 1), 0, (i == 0) ? 3 : seatPositions[t + i], startGold, playerAvatars[i]);
                    }
                    chosenGame = s;
                    raiseLimit = 3;
                    opponents = hotSeatPlayers;
                    goalType = -1;
                } else {
                    setupAiPlayers(gameSetting, opponentCount, gold);
                }
                fadeToAction(300, 160);
            } else
            if (action == 30) {
                gameSetting = wrap(gameSetting + 1, 0, 3);
                showGameSettings();
            } else
            if (action == 31) {
                opponentCount = wrap(opponentCount + 1, 1, 4);
                showGameSettings();
            } else
            if (action == 32) {
                // Gold cycles in steps of 1000 within the 1000 and 11000 bounds passed to wrap.
                gold = wrap(gold + 1000, 1000, 11000);
                showGameSettings();
            } else
            if (action == 10) {
                saveSettings();
                if(gameMode == 2) {
                    fadeToAction(305, 60);
                } else {
                    fadeToAction(267, 60);
                }
            }
        } else
        if (screen == 6) {
            /* ABORT GAME DIALOG */
            if(action == 14)
            {
                fadeToAction(285, 288);
            } else
            {
                fadeToAction(277, 60);
            }
        } else
        if (screen == 11) {
            /* PLAYER SETUP SCREEN */
            if(action == 1) {
                // Starting is refused while any player slot is unset. The cursor is moved to that
                // slot's row, which is i + 2 because the play and count rows come first.
                for (int i = 0; i < playerCount; ++i) {
                    if (!isSlotSet(i)) {
                        setMenuSel(i + 2);
                        return;
                    }
                }
                saveSettings();
                fadeToAction(309, 60);
            } else
            if(action == 10) {
                fadeToAction(267, 60);
            } else
            if(action == 25) {
                // After the count changes, the last slot is cleared to -1 if an earlier set slot
                // already uses the same avatar. This keeps avatars distinct between players.
                final int count = playerCount = wrap(playerCount + 1, 2, 5);
                for (int i = count - 1; --i >= 0;) {
                    if (isSlotSet(i) && playerAvatars[i] == playerAvatars[count - 1]) {
                        playerAvatars[count - 1] = -1;
                    }
                }
                showPlayerList();
            } else
            if(action >= 26) {
                // Remembers which slot is being edited. The avatar screen and action 302 read it.
                avatarSlot = action - 26;
                fadeToAction(304, 160);
            }
        } else
        if (screen == 15) {
            /* PLAYER AVATAR */
            if(action == 12) {
                // Stores the chosen avatar into the slot picked on the player setup screen.
                setSlot(avatarSlot, avatarId);
                fadeToAction(302, 288);
            }
        } else
        if(screen == 9) {
            /* QUIT GAME DIALOG */
            if(action == 14) {
                // Sounds are stopped before the MIDlet is destroyed and the platform is notified.
                stopAllSounds();
                instance.destroyApp(false);
                instance.notifyDestroyed();
            } else
            {
                fadeToAction(255, 60);
            }
        } else
        if(screen == 3) {
            /* SOUND */
            if(action == 10) {
                saveSettings();
                fireTimer = 0;
                if (isFirstStage()) {
                    fadeToAction(255, 60);
                } else {
                    fadeToAction(277, 60);
                }
            } else
            if(action == 42) {
                toggleSound();
                showSoundMenu();
            }
        } else
        if(screen == 4) {
            fadeToScreenAction(18, 256, 288);
        } else
        if(screen == 5) {
            /* ABOUT */
            fadeToScreenAction(18, 256, 288);
        } else
        if(screen == 2) {
            inGameMenuFocus = getWrappedFocus();
            if (action == 10 || action == 0) {
                fadeToAction(307, 64);
            } else
            if (action == 2) {
                fadeToAction(252, 60);
            } else
            if (action == 3) {
                fadeToAction(259, 160);
            } else
            if (action == 6) {
                inGameMenuFocus = 0;
                fadeToAction(260, 60);
            }
        } else
        if(screen == 7) {
            fadeToScreenAction(18, 258, 288);
        } else
        if(screen == 0) {
            /* ENABLE SOUND DIALOG */
            if(action == 14) {
                toggleSound();
            }

            fadeToScreenAction(18, 255, 60);
        } else
        if(screen == 12) {
            /* MORE GAMES */
            fadeToAction(264, 288);
        } else
        if(screen == 18) {
            if(action == 255) {
                showMainMenu(60);
            } else
            if(action == 256) {
                showMainMenu(288);
            } else
            if(action == 279) {
                showMainMenu(64);
            } else
            if(action == 277) {
                showInGameMenu(60);
            } else
            if(action == 257) {
                showInGameMenu(60);
            } else
            if(action == 258) {
                showInGameMenu(288);
            } else
            if(action == 41) {
                showInfoPanel(0, "Włączyć dźwięk?", 64);
            } else
            if(action == 266) {
                // The three enqueued values and 1 are queued ahead of the no-ops and 11, then the
                // state change runs.
                enqueue(65536);
                enqueue(65537);
                enqueue(65538);
                enqueue(1);
                pushNoops(12);
                enqueue(11);
                showLoadingScreen(1, 160);
            } else
            if(action == 265) { // MORE GAMES
                final int s = createSlot(12, "Więcej gier");
                showsProgressBar = false;
                final int title = acquireTask(9);

                screenIds[title] = 12;
                pageScroll = 0;
                pageScrollTarget = 0;

                infoText = "Jeśli chcesz nabyć grę, skontaktuj się ze swoim operatorem.";
                messageLines = null;

                rightArrowPush = 0;
                leftArrowPush = 0;

                setLinkedScreen(s, title);
                setChoice(s, 1, 10);
                pushScreen(s, 160);
            } else
            if(action == 264) {
                enqueue(917504);
                enqueue(917505);
                enqueue(917506);
                enqueue(1);
                pushNoops(12);
                sessionStage = 0;
                enqueue(4);
                showLoadingScreen(1, 288);
            } else
            if(action == 250) {
                showHelpMenu(4);
            } else
            if(action == 259) {
                showHelpMenu(7);
            } else
            if(action == 260) {
                showInfoPanel(6, "Przerwać grę?", 60);
            } else
            if(action == 251) {   // ABOUT
                final int s = createSlot(5, "O programie");
                showsProgressBar = false;
                final int t = createMenu(new String[]{"Strona", "Zespół"}, new String[]{
                    "Piracka Szulerka 1.0.0\n\n" +
                    "(C) Example Studio Sp. z o. o. 2008. Wszelkie prawa zastrzeżone.\n\n" +
                    "www.studio.example\n\n" +
                    "Gra oparta na technologii GEM Sapphire (C) Example Studio Sp. z o. o. 2003-2008.\n\n" +
                    "Kontakt w sprawach dystrybucji i licencji: sales@studio.example, w przypadku problemów technicznych: support@studio.example",
                    "Projekt:\nAdam Nowak\n\n" +
                    "Programowanie:\nTomasz Zieliński\nKrzysztof Wrona\nJakub Lis\n\n" +
                    "Grafika:\nPaweł Sowa\n\n" +
                    "Dźwięk:\nMichał Kruk\n\n" +
                    "Podziękowania:\nŁukasz Bury"
                }, 1, 4);

                setLinkedScreen(s, t);
                setChoice(s, 1, 10);
                pushScreen(s, 160);
            } else
            if(action == 252) { // SOUND
                final int s = createSlot(3, null);
                soundMenuScreen = openMenuScreen(3);
                showSoundMenu();
                setMenuSel(0);
                setLinkedScreen(s, soundMenuScreen);
                setChoice(s, 1, 10);
                pushScreen(s, 36);
            } else
            if(action == 253) { // QUIT
                showInfoPanel(9, "Opuścić grę?", 60);
            } else
            if(action == 285) {
                resetGame(288);
            } else
            if(action == 286) {
                resetGame(64);
            } else
            if(action == 267) {
                showGameMenu(60);
            } else
            if(action == 268) {
                showGameMenu(288);
            } else
            if(action == 300) {
                setMusic(-1);
                queueLevelCommands();
                enqueue(1);
                sessionStage = 1;
                closeMessage();
                initPlayers();
                queueMapCommands();
                enqueue(5);
                showLoadingScreen(1, 160);
            } else
            if(action == 313) {
                setMusic(-1);
                queueBattleCommands();
                messageBoxLines = null;
                enqueue(1);
                sessionStage = 1;
                queueFieldCommands();
                enqueue(10);
                showLoadingScreen(1, 64);
            } else
            if(action == 305) {
                showPlayerSetup(60);
            } else
            if(action == 302) {
                // After returning from the avatar screen, the cursor jumps to the next unset slot.
                // Only when all slots are set does focus go to the first item.
                showPlayerSetup(288);

                for (int i = 0; i < playerCount; ++i) {
                    if (!isSlotSet(i)) {
                        avatarSlot = i;
                        setMenuSel(2 + i);
                        return;
                    }
                }
                focusPlayItem(playerSetupScreen, 1);
            } else
            if(action == 304) { // AVATAR
                final int s = createSlot(15, "Avatar");
                showsProgressBar = false;
                final int currentAvatar = playerAvatars[avatarSlot];
                final int avatar = acquireTask(6);

                screenIds[avatar] = 15;
                // The current slot value may be -1 when unset, so it is clamped into 0..3 before
                // being used as an avatar id.
                avatarId = clamp(currentAvatar, 0, 3);
                rightArrowFlash = 0;
                leftArrowFlash = 0;

                setAvatarName(Fighter.getFullName(avatarId));

                avatarScreen = avatar;

                setLinkedScreen(s, avatarScreen);
                setChoice(s, 0, 12);
                pushScreen(s, 160);
            } else
            if(action == 306) {
                showInGameMenu(64);
            } else
            if(action == 307) {
                // In card phase 2 with game state 5, messagePagesShown is decremented before showNextPage,
                // and only then is the settings menu shown.
                tavernsChanged = false;
                if(playScene == 2) {
                    if(gameState == 5) {
                        --messagePagesShown;
                        showNextPage();
                    }
                    showTableScreen(64);
                } else
                if(playScene == 1) {
                    showMapScreen(64);
                }
            } else
            if(action == 308) {
                showMapScreen(64);
            } else
            if(action == 309) {
                final int s = createSlot(13, null);
                gameSettingsScreen = openMenuScreen(13);
                showGameSettings();
                focusPlayItem(gameSettingsScreen, 1);
                setLinkedScreen(s, gameSettingsScreen);
                setChoice(s, 1, 10);
                pushScreen(s, 60);
            } else
            if(action == 310) {
                setMusic(-1);
                queueCleanupCommands();
                enqueue(1);
                closeMessage();
                initPlayers();
                queueMapCommands();
                enqueue(5);
                showLoadingScreen(1, 64);
            } else
            if(action == 311) {
                // Starting a new game resets the card count and all three flag sets before the
                // header is loaded and the state is backed up. The game is saved before playScene
                // is set to 1.
                careerGold = 100;
                cheatTokens = new boolean[3];
                goalHintsShown = new boolean[3];
                gameRulesShown = new boolean[3];
                loadHeader();
                backupState();
                mode = 1;

                saveGame();
                playScene = 1;
                pendingInfoMessage = 3;
                queueTitleCommands();
            } else
            if(action == 317) {
                restoreState(false);
            } else
            if(action == 316) {
                restoreState(true);
            } else
            if(action == 312) {
                showTableScreen(64);
            } else
            if(action == 314) { // RESUME GAME DIALOG
                final int s = createSlot(16, "Wznowić grę?");
                showsProgressBar = false;

                // When a save is loadable, the dialog shows the saved progress, count and ship.
                // Otherwise it shows the data kept from the last defeat.
                final boolean hasSave = isLoadable();
                final boolean[] tokens = hasSave ? cheatTokens : backupCheatTokens;
                final String introText = hasSave ? "Gra zostanie rozpoczęta od ostatnio odwiedzonej tawerny:" : "Ze względu na wcześniejszą przegraną gra zostanie rozpoczęta od tawerny:";
                final int savedGold = hasSave ? careerGold : backupGold;
                final String tavernName = getTavernName(hasSave ? currentTavern : backupTavern);

                final int title = acquireTask(8);

                resumeMessage = introText;
                resumeTavernName = tavernName;
                resumeTokens = tokens;
                resumeGoldText = String.valueOf(savedGold);
                resumeTextAlign = 0x0004;
                resumeScroll = 0x0000;
                resumeScrollTarget = 0x0000;
                messageLines = null;

                setLinkedScreen(s, title);
                setChoice(s, 0, 14);
                setChoice(s, 1, 15);
                pushScreen(s, 160);
            } else
            if(action == 315) { // NEW GAME DIALOG
                final int s = createSlot(17, "Nowa gra?");
                showsProgressBar = false;
                final int l = createMenu(null, new String[] {
                    "Uwaga: zapisana wcześniej gra zostanie skasowana."
                }, 0, 4);

                setLinkedScreen(s, l);
                setChoice(s, 0, 14);
                setChoice(s, 1, 15);
                pushScreen(s, 160);
            }
        }
    }

   /**
     * Returns the height taken by the text panel of the current screen.
     */
   static int getPanelHeight() {
        final int s = activeScreen[0];
        if(s != -1 && screenTypes[s] == 3) {
            if(showsProgressBar) {
                final int image = ensureImage(4);
                return baseY + imageHeight(image) + 3;
            } else if(screenTitle != null) {
                return titleHeight;
            }
        }
        return 0;
    }

   /**
     * Vertical space left on the 320-pixel-high screen below the banner and the text panel.
     */
   static int getFreeHeight() {
        return 320 - bannerHeight - getPanelHeight();
    }

   /**
     * Computes the horizontal slide offset for transitions.
     */
   static int getScrollOffset() {
        if(isFading(128)) {
            return (interpolate(0, 0x100 * -60 * 0x400, fadeRatioFor(128)) >> 16);
        } else {
            return (interpolate(0, 0x100 * 60 * 0x400, fadeRatioFor(256)) >> 16);
        }
    }

   /**
     * Directional slide offset for transitions.
     */
   static int getSignedScroll() {
        if(fadeState == 2) {
            return getScrollOffset();
        } else {
            return -getScrollOffset();
        }
    }

   /**
     * Draws the icon for the given command tag, sliding in and out with the fade.
     */
   static void drawSprite(final Graphics g, final int tag, final int flags) {
        final int ratio = fadeRatioFor(32);
        final int style = 0x20 | flags;
        final int icon = ensureSlot(20);
        final int iw = getFrameWidth(icon);
        int offset = 0;
        if(ratio != 0) {
            if(ratio < 0x4000) {
                offset = -lerpFixed(0, iw, ratio * 4);
            } else {
                offset = lerpFixed(0, iw * 3 + 4, divFixed(ratio - 0x4000, 0x4000 * 3));
            }
        }

        final int x;
        // Flag 8 puts the icon on the right, with its right edge at x 236 (69 + 167). Otherwise it
        // sits 4 pixels from the left edge.
        if((style & 8) != 0) {
            x = 69 + 167 - iw + offset;
        } else {
            x = 4 - offset;
        }

        int bottom = 320;
        // style always includes 0x20, so the 3-pixel bottom margin is always applied.
        if((style & 0x20) != 0) {
            bottom -= 3;
        }

        final int theme = 0;
        final int frame;
        if(theme == 1) {
            if(tag == 16) {
                frame = 1;
            } else {
                frame = 0;
            }
        } else {
            // Maps command tags to icon frames. Tags 7 and 15 share frame 2, and any unlisted tag
            // uses frame 3.
            switch(tag) {
            case 11:
                frame = 0;
                break;

            case 10:
                frame = 1;
                break;

            case 16:
                frame = 4;
                break;

            case 7:
            case 15:
                frame = 2;
                break;

            case 42:
                frame = 5;
                break;

            default:
                frame = 3;
                break;
            }
        }

        drawFrame(icon, g, frame, x, bottom - getFrameHeight(icon));
    }

   /**
     * The bar graphic is drawn first and the frame image last, so the frame covers the bar edges.
     */
   static void drawProgressBar(final Graphics g, final int percent) {
        final int frameImage = ensureImage(4);
        final int dx = getSignedScroll();
        final int x = (240 - imageWidth(frameImage)) / 2 + dx;
        final int y = baseY;
        final int barImage = ensureImage(5);
        final int barX = x + 30;
        final int barY = y + 18;

        drawImage(barImage, g, barX, barY, Graphics.LEFT | Graphics.TOP);

        // The sweep is drawn only while progress stays within 0x10000. Past that point only the
        // images are drawn.
        final int progress = percent * 3;
        if(progress <= 0x10000) {
            final int w = imageWidth(barImage);
            final int h = imageHeight(barImage);
            final int f = h / 2;
            // The sweep offset grows to at most w + h pixels, enough for the slanted lines to
            // cross the whole bar.
            int offset = interpolate(0, (w + h) * 0x100 * 0x100, progress) >> 16;

            g.setClip(barX, barY, w, h);
            /* Sweep of white lines across the bar */
            for(int i = 0; i < h + f && offset >= 0; offset--, i += 2) {
                drawLineColor(g, barX + offset, barY + min(i, h), barX + offset, barY + max(0, i - f), 0xFFFFFF);
            }
        }

        // Resets the clip to the full 240x320 screen so later drawing is not confined to the bar.
        g.setClip(0, 0, 240, 320);

        drawImage(frameImage, g, x, y, Graphics.LEFT | Graphics.TOP);
    }

   /**
     * Draws the tiled, scrolling menu background.
     */
   static void drawBackground(final Graphics g) {
        final int background = ensureImage(9);
        final int tileWidth = imageWidth(background);

        // backgroundScrollX is 16.16 fixed point, and only its integer part is used as the first tile
        // position.
        int x = backgroundScrollX >> 16;

        while(x < 240) {
            drawImage(background, g, x, 0, Graphics.LEFT | Graphics.TOP);
            x += tileWidth;
        }

        // Fills everything below the tiled strip with a solid colour, so the tile image only needs
        // to cover the top.
        fillRectColor(g, 0, imageHeight(background), 240, 320 - imageHeight(background), 0xC21100);

        final int clouds = ensureImage(10);

        // Cloud images are anchored by their bottom edge (BOTTOM | LEFT) to the screen bottom.
        // They start 60 pixels left of the scrolled position and repeat every 240 pixels.
        int cloudX = (cloudScrollX >> 16) - 60;
        while(cloudX < 240) {
            drawImage(clouds, g, cloudX, 320, Graphics.LEFT | Graphics.BOTTOM);
            cloudX += 240;
        }
    }

   final static void drawScrollBarTrack(Graphics g, int x, int y, int width, int height, int startFraction, int endFraction, int alpha) {
		// Fractions are 16.16 fixed point. For example, startFraction 0x4000 with height 200 puts
		// the thumb top 50 pixels below y.
		int startPixel = y + (startFraction * height) / 0x10000;
		int endPixel = y + (endFraction * height) / 0x10000;

		// Colours blended towards the fill colour by alpha
		int border = 0x33240F;
		int trackFill = 0x55370F;
		int trackShadow = 0x2C1D08;
		int trackHighlight = 0xBAAF82;

		g.setColor(blendColor(border, trackFill, alpha));

		// Outline of the scroll-bar
		g.drawLine(x, y + 1, x, y + height - 1);
		g.drawLine(x + 7, y + 1, x + 7, y + height - 1);
		g.drawLine(x + 1, y, x + 7 - 1, y);
		g.drawLine(x + 1, y + height, x + 7 - 1, y + height);
		fillRectColor(g, x + 1, y + 1, 6, height - 1, blendColor(trackShadow, trackFill, alpha));

		// Current position
		int trackColor = blendColor(trackHighlight, trackFill, alpha);
		// The thumb fills the rows strictly between startPixel and endPixel. Its end rows are
		// drawn below, inset by 2 pixels, to round the ends.
		fillRectColor(g, x + 1, startPixel + 1, 6, (endPixel - startPixel - 1), trackColor);
		drawLineColor(g, x + 2, startPixel, x + 7 - 2, startPixel, trackColor);
		drawLineColor(g, x + 2, endPixel, x + 7 - 2, endPixel, trackColor);
	}

   final static void drawDialogText(Graphics g, String string, int slideY, int tailX, boolean withContinue, int transitionX) {
		// The tailX argument is never read here. The box width is always 180.
		drawSlidingText(g, string, slideY, 180, withContinue, transitionX, 0);
	}

   final static void drawSlidingText(Graphics g, String string, int slideY, int width, boolean withContinue, int transitionX, int slideProgress) {
		final int tailID = ensureImage(13);
		final int tailHeight = imageHeight(tailID);
		// While sliding, clip from the top of the tails down to the 320-pixel screen bottom, so
		// nothing above the tails shows.
		if (slideProgress > 0) {
			final int clipTop = slideY - tailHeight;
			g.setClip(0, clipTop, 240, 320 - clipTop);
		}
		// The progress in slideProgress is scaled by 1.5 and capped at 0x10000. The box is fully moved up
		// by cellHeight once slideProgress reaches 0xAAAB, two thirds of the range.
		int boxY = lerpFixed(slideY << 16, (slideY - cellHeight) << 16, min((slideProgress * 3) / 2, 0x10000));
		boxY >>= 16;
		// The tails sit at x 60 and 180, the quarter points of the 240-pixel screen.
		drawImage(tailID, g, transitionX + 60, boxY - tailHeight, Graphics.HCENTER | Graphics.TOP);
		drawImage(tailID, g, transitionX + 180, boxY - tailHeight, Graphics.HCENTER | Graphics.TOP);
		drawFramedTextBox(g, string, boxY, width, withContinue, transitionX, slideProgress);
	}

   final static void drawTextPanel(Graphics g, String string, int y, int width, boolean withContinue, int transitionX) {
		drawFramedTextBox(g, string, y, width, withContinue, transitionX, 0);
	}

   /*
	 * Centres the text when it fits; otherwise clips it and, when requested, scrolls it back and forth.
	 */
   final static void drawFittedText(Graphics g, int font, String string, int x, int y, int width, boolean withContinue) {
		int stringWidth;
		if ((stringWidth = fontStringWidth(font, string)) <= width) {
			drawText(font, g, string, x + ((width - stringWidth) / 2), y, Graphics.LEFT | Graphics.TOP);
		} else {
			// A 2-pixel margin on each side keeps the scrolling text off the frame edge.
			width -= 4;
			x += 2;
			// With withContinue, the scroll offset follows the distance of marqueePhase from
			// 0x10000. After the 1.5 scale and the 0x4000 offset, it stays at 0 until that
			// distance reaches 0x2AAB and is full from 0xD555. This gives a pause at each end of
			// the sweep.
			final int t = abs(marqueePhase - 0x10000);
			final int scrollFraction = (withContinue ? clamp(((t * 3) / 2) - 0x4000, 0, 0x10000) : 0);
			// The caller's clip is saved and restored, so narrowing it for the text has no effect
			// outside this call.
			final int clipX = g.getClipX();
			final int clipY = g.getClipY();
			final int clipW = g.getClipWidth();
			final int clipH = g.getClipHeight();
			g.setClip(x, clipY, width, clipH);
			drawText(font, g, string, interpolate(x, x - (stringWidth - width), scrollFraction), y, Graphics.LEFT | Graphics.TOP);
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

   final static void drawFramedTextBox(Graphics g, String string, int y, int width, boolean withContinue, int transitionX, int collapseProgress) {
		int i, j;

		final int fontID = loadFont(62);
		final int frameID = ensureImage(11);
		final int frameW = imageWidth(frameID);
		// The box can be no wider than the frame image. The left half is copied from the image's
		// left edge and the right half from its right edge, so any width up to the image width
		// joins in the middle.
		width = min(width, frameW);
		final int x = (240 - width) / 2;
		final int endWidth = width;
		final int x1 = x;
		final int x2 = x1 + endWidth - 1;
		final int x3 = x1 + transitionX;
		final int x4 = x2 + transitionX;
		if (collapseProgress == 0)
		{
			drawImagePart(frameID, g, 0, 0, endWidth / 2, borderSizes[0] + borderSizes[1], x3, y, Graphics.LEFT | Graphics.TOP);
			drawImagePart(frameID, g, frameW - (endWidth / 2), 0, endWidth / 2, borderSizes[0] + borderSizes[1], x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);
		} else {
			// A non-zero collapseProgress value shrinks both border strips towards zero height with the same
			// 1.5-scaled progress used for the slide.
			i = lerpFixed((borderSizes[0]) << 16, 0, min((collapseProgress * 3) / 2, 0x10000)) >> 16;
			drawImagePart(frameID, g, 0, 0, endWidth / 2, i, x3, y, Graphics.LEFT | Graphics.TOP);
			drawImagePart(frameID, g, frameW - (endWidth / 2), 0, endWidth / 2, i, x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);

			j = lerpFixed((borderSizes[1]) << 16, 0, min((collapseProgress * 3) / 2, 0x10000)) >> 16;
			drawImagePart(frameID, g, 0, borderSizes[0] + borderSizes[1] - j, endWidth / 2, j, x3, y + i, Graphics.LEFT | Graphics.TOP);
			drawImagePart(frameID, g, frameW - (endWidth / 2), borderSizes[0] + borderSizes[1] - j, endWidth / 2, j, x4 - (endWidth / 2), y + i, Graphics.LEFT | Graphics.TOP);
		}

		y += borderSizes[0];
		// Text is hidden once collapseProgress reaches 0x2000, one eighth of the full range, so it vanishes
		// early while the box collapses.
		if (collapseProgress < (1 << 13)) {
			// The text is centred vertically on the seam between the top and bottom border strips.
			drawFittedText(g, fontID, string, ((240 - endWidth) + 6) / 2 + transitionX, y - (fontHeight(fontID) / 2), endWidth - 6, withContinue);
		}

		// The continue markers are drawn only on a fully open box.
		if (withContinue && (collapseProgress == 0)) {
			final int continueFrame = ensureSlot(25);
			final int continueFrameWidth = getFrameWidth(continueFrame);
			final int continueY = y - borderSizes[0];
			final int continueX1 = x3;
			final int continueX2 = x4 - continueFrameWidth;
			drawFrame(continueFrame, g, 0, continueX1, continueY);
			drawFrame(continueFrame, g, 1, continueX2, continueY);

			final int[] topBevelColours = new int[] { 0x2D1D09, 0xF9EA57, 0x2D1D09 };
			final int[] bottomBevelColours = new int[] { 0x2D1D09, 0xF9D31E, 0x2D1D09 };

			// Each colour array gives a 3-pixel bevel: dark, light, dark. The top one runs
			// downwards from 2 pixels below the box top, and the bottom one runs upwards from 3
			// pixels above the box bottom.
			for (int t = topBevelColours.length; --t >= 0;) {
				drawLineColor(g, continueX1 + continueFrameWidth, continueY + 2 + t, continueX2 - 1, continueY + 2 + t, topBevelColours[t]);
				drawLineColor(g, continueX1 + continueFrameWidth, continueY + borderSizes[0] + borderSizes[1] - 2 - 1 - t, continueX2 - 1, continueY
				        + borderSizes[0] + borderSizes[1] - 2 - 1 - t, bottomBevelColours[t]);
			}
		}
	}

   final static int drawTitledFrame(Graphics g, int y, int panelHeight) {
		final int panelWidth = dialogWidth;
		final int mainID = ensureImage(11);
		final int mainW = imageWidth(mainID);
		return drawFrameWithHeight(g, (240 - min(panelWidth, mainW)) / 2, y, panelWidth, panelHeight);
	}

   final static int drawFrameWithHeight(final Graphics g, int x, int y, int width, int height) {
		int mainID = ensureImage(11);
		int mainW = imageWidth(mainID);
		// The height is never less than the top and bottom borders together. The possibly enlarged
		// value is returned.
		height = max(height, borderSizes[0] + borderSizes[1]);
		final int startWidth = width;
		final int endWidth = min(startWidth, mainW);
		final int y1 = 0;
		final int y2 = y1 + borderSizes[0];
		final int y3 = y2 + borderSizes[1];

		final int x1 = x;
		final int x3 = x + (endWidth / 2);
		final int x4 = x3 + (endWidth / 2);

		drawImagePart(mainID, g, 0, y1, endWidth / 2, y2 - y1, x1, y, Graphics.LEFT | Graphics.TOP);
		drawImagePart(mainID, g, mainW - (endWidth / 2), y1, endWidth / 2, y2 - y1, x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);

		y += borderSizes[0];
		int h = (height - (borderSizes[0] + borderSizes[1] ));
		// The middle is tiled from image rows after both borders, borderSizes[2] rows at a time,
		// and the last tile is shortened. For example, a middle of 32 with a tile of 6 draws five
		// full tiles and one of 2.
		while (h > 0) {
			int hh = (h >= borderSizes[2] ? borderSizes[2] : h);

			drawImagePart(mainID, g, 0, y3, endWidth / 2, hh, x1, y, Graphics.LEFT | Graphics.TOP);
			drawImagePart(mainID, g, mainW - (endWidth / 2), y3, endWidth / 2, hh, x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);

			y += hh;
			h -= hh;
		}

		drawImagePart(mainID, g, 0, y2, endWidth / 2, y3 - y2, x1, y, Graphics.LEFT | Graphics.TOP);
		drawImagePart(mainID, g, mainW - (endWidth / 2), y2, endWidth / 2, y3 - y2, x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);

		return height;
	}

   final static void drawTitle(Graphics g, String title) {
		if (title != null) {
			int offset = getSignedScroll();
			final int id = ensureImage(12);
			drawImage(id, g, offset + 60, 0, Graphics.HCENTER | Graphics.TOP);
			drawImage(id, g, offset + 180, 0, Graphics.HCENTER | Graphics.TOP);
			drawTextPanel(g, title, (titleHeight - cellHeight) / 2, 240, true, offset);
		}
	}

   final static void scrollBackground() {
		final int mapID = ensureImage(9);
		final int mapW = imageWidth(mapID);

		if (isFading(128)) {
			// The base speed is 240 pixels per second as 16.16 fixed point. For example, a 50 ms
			// frame gives 12 pixels. In the fading states x moves 4 and y 9 pixels per frame;
			// otherwise x drifts 0.6.
			int frameStep = (240 * GameCanvas.getFrameDelay()) / 1000;
			frameStep <<= 16;
			backgroundScrollX = wrap(backgroundScrollX - (frameStep / 3), -(mapW << 16), 0);
			cloudScrollX = wrap(cloudScrollX - ((frameStep * 3) / 4), -(240 * 65536), 0);
		} else if (isFading(256)) {
			int frameStep = (240 * GameCanvas.getFrameDelay()) / 1000;
			frameStep <<= 16;
			backgroundScrollX = wrap(backgroundScrollX + (frameStep / 3), -(mapW << 16), 0);
			cloudScrollX = wrap(cloudScrollX + ((frameStep * 3) / 4), -(240 * 65536), 0);
		} else {
			int frameStep = (240 * GameCanvas.getFrameDelay()) / 1000;
			frameStep <<= 16;
			backgroundScrollX = wrap(backgroundScrollX - (frameStep / 20), -(mapW << 16), 0);
		}
	}

   final static void drawPanel(Graphics g, int x, int y, int width, int height) {
		final int cornerID = ensureSlot(36);
		final int cornerW = getFrameWidth(cornerID), cornerH = getFrameHeight(cornerID);
		drawFrame(cornerID, g, 0, x, y);
		drawFrame(cornerID, g, 1, (x + width) - cornerW, y);
		drawFrame(cornerID, g, 2, x, (y + height) - cornerH);
		drawFrame(cornerID, g, 3, (x + width) - cornerW, (y + height) - cornerH);
		// Edges are drawn only when there is room between the corner frames.
		if (((x + width) - cornerW - 1) > (x + cornerW)) {
			final int[] nearEdgeColours = new int[] { 0x2D1D09, 0xF9EA57, 0x2D1D09 };
			final int[] farEdgeColours = new int[] { 0x2D1D09, 0xF9D31E, 0x2D1D09 };
			for (int t = (nearEdgeColours.length); --t >= 0;) {
				drawLineColor(g, x + cornerW, y + t, (x + width) - cornerW - 1, y + t, nearEdgeColours[t]);
				drawLineColor(g, x + cornerW, ((y + height) - 1) - t, (x + width) - cornerW - 1, ((y + height) - 1) - t, farEdgeColours[t]);
			}
		}
		if (((y + height) - cornerH - 1) > (y + cornerH)) {
			final int[] nearEdgeColours = new int[] { 0x2D1D09, 0xF9D31E, 0x2D1D09 };
			final int[] farEdgeColours = new int[] { 0x2D1D09, 0xF9EA57, 0x2D1D09 };
			for (int t = (nearEdgeColours.length); --t >= 0;) {
				drawLineColor(g, x + t, y + cornerH, x + t, ((y + height) - cornerH) - 1, nearEdgeColours[t]);
				drawLineColor(g, x + (width - 1) - t, y + cornerH, x + (width - 1) - t, ((y + height) - cornerH) - 1, farEdgeColours[t]);
			}
		}
	}

   public final static void drawFramedRect(Graphics g, int x, int y, int width, int height, int fillRGB) {
		// The fill is inset by 3 to sit inside the 3-pixel bevel that drawPanel draws on top.
		fillRectColor(g, x + 3, y + 3, width - 6, height - 6, fillRGB);
		drawPanel(g, x, y, width, height);
	}

   final static boolean hasText() {
		return (messageBoxLines != null);
	}

   /**
	 * setText must have run first, because messageBoxLines is read without a null check.
	 */
   final static void drawTextList(Graphics g) {
		final int font = loadFont(63);
		final int lineHeight = fontHeight(font);
		int startLine = firstLine;
		int endLine = firstLine + linesPerPage;
		// The box is sized to the visible lines plus half a line, then centred in the 320-pixel
		// height.
		final int h = (lineHeight * (min(messageBoxLines.length - startLine, linesPerPage))) + (lineHeight / 2);
		int y = (320 - h) / 2;
		int x = (240 - dialogTextWidth) / 2;
		final int boxH = h + 10;
		final int boxY = y - 5;
		final int[] borderColours = new int[] { 0x181818, 0x686028, 0x686028 };
		fillRectColor(g, 0, boxY + borderColours.length, 240, boxH - 2 * borderColours.length, 0xE0E0C0);
		for (int t = borderColours.length; --t >= 0;) {
			drawLineColor(g, 0, boxY + t, 240, boxY + t, borderColours[t]);
			drawLineColor(g, 0, boxY + boxH - t - 1, 240, boxY + boxH - t - 1, borderColours[t]);
		}
		for (int i = startLine; (i < messageBoxLines.length) && (i < endLine); i++) {
			drawText(font, g, messageBoxLines[i], x, y, Graphics.LEFT | Graphics.TOP);
			y += lineHeight;
		}

		final int iconID = ensureSlot(18);
		final int ctrlX = (10 - (getFrameWidth(iconID) / 2));
		final int ctrlY = y - ((getFrameHeight(iconID) - (lineHeight / 2)));
		// The back marker shows on every page after the first. The forward marker uses frame 0
		// while lines remain and frame 2 on the last page.
		if (firstLine >= linesPerPage) {
			drawFrame(iconID, g, 1, ctrlX, ctrlY);
		}
		if (endLine < (messageBoxLines.length)) {
			drawFrame(iconID, g, 0, (x + dialogTextWidth) + ctrlX, ctrlY);
		} else {
			drawFrame(iconID, g, 2, (x + dialogTextWidth) + ctrlX, ctrlY);
		}
	}

   final static void setText(String str) {
		final int font = loadFont(63);
		final int lineHeight = fontHeight(font);
		messageBoxLines = splitString(wrapLines(str, font, (dialogTextWidth)), '\n');
		// Lines per page is how many fit in 213 pixels. For example, a 16-pixel font gives 13. The
		// font height must not be zero.
		linesPerPage = (213 / lineHeight);
		firstLine = 0;
	}

   final static boolean isLastPage() {
		return (firstLine + linesPerPage >= messageBoxLines.length);
	}

   final static boolean nextPage() {
		if (messageBoxLines != null) {
			firstLine += linesPerPage;
			// Blank lines at the start of the next page are skipped. The result is true once the
			// list is passed.
			while ((firstLine < messageBoxLines.length)
			        && ((messageBoxLines[firstLine] == null) || (messageBoxLines[firstLine].length() == 0))) {
				firstLine++;
			}

			return (firstLine >= messageBoxLines.length);
		}
		return false;
	}

   final static void previousPage() {
		if (messageBoxLines != null) {
			if (firstLine >= linesPerPage) {
				while ((firstLine > 0)
				        && ((messageBoxLines[firstLine] == null) || (messageBoxLines[firstLine].length() == 0))) {
					firstLine--;
				}
				firstLine -= linesPerPage;
			}
		}
	}

   // Claims the highest free task slot; returns -1 when all are in use
   final static int acquireTask(int type) {
		int i = 10;
		// Slots 9 down to 0 are tried, and the loop leaves i at -1 when none is free.
		while (--i >= 0) {
			if (screenTypes[i] == 0) {
				screenTypes[i] = type;
				screenIds[i] = -1;
				break;
			}
		}
		return i;
	}

   final static void releaseTask(int i) {
		// Type 3 also frees its linked slot, recursively. Type 4 unloads image 3 only while
		// loadingStyle is 0. The slot is marked free last.
		if (screenTypes[i] == 3) {
			if (linkedScreens[i] != -1) {
				releaseTask(linkedScreens[i]);
				linkedScreens[i] = -1;
			}
		} else if (screenTypes[i] == 4) {
			if (loadingStyle == 0) {
				unloadImage(3);
			}
		} else if (screenTypes[i] == 5) {
			pageTitles = null;
			pageTexts = null;
			messageLines = null;
		}

		screenTypes[i] = 0;
	}

   // Draws the screen with the given index according to its screen type.
   static void drawScreen(int index, Graphics graphics) {
      // Unknown screen types draw nothing.
      switch(screenTypes[index]) {
      case 1:
         {
            drawImage(ensureImage(7), graphics, 0, 0, Graphics.LEFT | Graphics.TOP);

            for(int k = 0; k < dicePlayers.length; ++k) {
               dicePlayers[k].draw(graphics);
            }

            // Anchor 36 (BOTTOM|LEFT) at y 320 makes the image sit on the bottom edge.
            drawImage(ensureImage(6), graphics, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            if(isLiarsDice()) {
               int p = dicePlayers.length;

               while(--p >= 0) {
                  if(dicePlayers[p].active) {
                     // The stagger is 250 ticks per player, and `<<` binds looser than `-`, so
                     // this is ((animationTick - p*250) << 16) / 500, clamped to 0..65536. For
                     // example, with tick 750, player 1 gets 65536 and player 2 gets 32768. It is
                     // always 0 outside gameState 3.
                     int fade = gameState == 3?clamp((animationTick - p * 500 / 2 << 16) / 500, 0, 65536):0;
                     DicePlayer player = dicePlayers[p];
                     if(fade > 0) {
                        // Once a player's fade has started, it jumps ahead by 2686, so the first
                        // moving frame is already visibly displaced. It never exceeds 65536.
                        fade = min(fade + 2686, 65536);
                     }

                     int pos = player.view.position;
                     int frameId;
                     int frameW = getFrameWidth(frameId = ensureSlot(35));
                     int frameH = getFrameHeight(frameId);
                     int cardFrameId;
                     int frameW2 = getFrameWidth(cardFrameId = ensureSlot(33));
                     int frameH2 = getFrameHeight(cardFrameId);
                     int frameH3 = getFrameHeight(ensureSlot(22));
                     int x = 120 - frameW;
                     // The row base leaves room at the bottom for the frame itself, the frame-22
                     // strip, a 2-pixel gap and one card height.
                     int base = 320 - frameH - frameH3 - 2 - frameH2;
                     boolean oneRow = true;
                     int y;
                     // Positions 0 and 2 hug the left and right edges. Position 3 starts at x =
                     // 120. Any other position sits just left of centre. Only position 3 keeps
                     // `oneRow`, which lays its cards out in one row.
                     if(pos == 0) {
                        x = 0;
                        y = base - frameH / 2;
                        oneRow = false;
                     } else if(pos == 2) {
                        x = 240 - frameW;
                        y = base - frameH / 2;
                        oneRow = false;
                     } else if(pos == 3) {
                        x += frameW;
                        y = base - frameH / 5;
                     } else {
                        y = base - frameH * 3 / 4;
                        oneRow = false;
                     }

                     boolean hasSelection = false;
                     if(fade == 0 && !hasText() && (lastActionCode >= 3 && lastActionCode <= 6 || lastActionCode == 21 && resultCode == 8) && (gameState == 2 || gameState == 5) && player.hand != null) {
                        // In local multiplayer, only the active player's frame is highlighted, and
                        // not after finishFlag is set. Otherwise, only the player at position 3 is
                        // highlighted.
                        if(isMultiMode()) {
                           if(dicePlayers[activeIndex] == player && !finishFlag) {
                              hasSelection = true;
                           }
                        } else if(pos == 3) {
                           hasSelection = true;
                        }
                     }

                     // Both values are 80% of the frame size. For example, a 50-pixel wide frame
                     // gives scaledW 40.
                     int scaledH = (frameH << 3) / 10;
                     int scaledW = (frameW << 3) / 10;
                     int lerpX = lerpFixed(scaledW / 4, scaledW * 13 / 4, fade);
                     int frameX = x - scaledW / 4 + abs(scaledW / 2 - wrap(lerpX, 0, scaledW));
                     // While lerpFixed runs from 0 to 2*scaledH, drawY starts at y, rises to y -
                     // scaledH halfway, and lands back on y at 65536, giving a hop of 80% of the
                     // frame height.
                     int drawY = y - scaledH + abs(scaledH - lerpFixed(0, scaledH << 1, fade));
                     boolean dimOthers = false;
                     // Action codes 4..6 force the highlight and dim non-matching cards. The card
                     // loops still run only when player.hand is non-null.
                     if(lastActionCode >= 4 && lastActionCode <= 6) {
                        dimOthers = true;
                        hasSelection = true;
                     }

                     drawFrame(frameId, graphics, hasSelection?1:0, frameX, drawY);
                     if(hasSelection && player.hand != null) {
                        int count = player.countdown;
                        int rowX = x + (frameW - frameW2) / 2;
                        int rowEnd = y + frameH - frameH2;
                        int rowStart = y + (frameH - frameH2 / 2);
                        if(oneRow) {
                           // px starts at the right end of a row centred on the frame and is
                           // decremented before each use, so cards are drawn from the last index
                           // down. For example, frameW 60, frameW2 20 and count 3 put the cards at
                           // x+40, x+20 and x+0.
                           int px = x + (count * frameW2 + frameW) / 2;
                           int rowLerpY = lerpFixed(rowStart, rowEnd, fade);
                           int idx = count;

                           while(--idx >= 0) {
                              // As fade reaches 65536, every card slides onto the single slot at
                              // rowX, so the hand collapses to the centre.
                              int cardX = lerpFixed(px -= frameW2, rowX, fade);
                              int cardVal = player.hand[idx];
                              // Card values start at 1 and map to frames from 0. Frame 6 is drawn
                              // over a card to mark any value other than currentBidFace.
                              drawFrame(cardFrameId, graphics, cardVal - 1, cardX, rowLerpY);
                              if(dimOthers && cardVal != currentBidFace) {
                                 drawFrame(cardFrameId, graphics, 6, cardX, rowLerpY);
                              }
                           }
                           // This skips the two-row layout below and moves on to the next player.
                           continue;
                        }

                        // Two rows: the first two cards above, the rest below.
                        int split = min(2, count);
                        int px = x + (split * frameW2 + frameW) / 2;
                        int rowLerpY = lerpFixed(rowStart, rowEnd, fade);
                        int idx = split;

                        while(--idx >= 0) {
                           int cardX = lerpFixed(px -= frameW2, rowX, fade);
                           int cardVal = player.hand[idx];
                           drawFrame(cardFrameId, graphics, cardVal - 1, cardX, rowLerpY);
                           if(dimOthers && cardVal != currentBidFace) {
                              drawFrame(cardFrameId, graphics, 6, cardX, rowLerpY);
                           }
                        }

                        // The second row starts one card height lower and converges on the same
                        // rowEnd as the first.
                        int rowLerpY2 = lerpFixed(rowStart + frameH2, rowEnd, fade);
                        int secondRowX = x + ((count - split) * frameW2 + frameW) / 2;
                        int secondRowIndex = count;

                        while(--secondRowIndex >= split) {
                           int cardX2 = lerpFixed(secondRowX -= frameW2, rowX, fade);
                           int cardVal2 = player.hand[secondRowIndex];
                           drawFrame(cardFrameId, graphics, cardVal2 - 1, cardX2, rowLerpY2);
                           if(dimOthers && cardVal2 != currentBidFace) {
                              drawFrame(cardFrameId, graphics, 6, cardX2, rowLerpY2);
                           }
                        }
                     }
                  }
               }
            } else {
               int frameId;
               int frameW = getFrameWidth(frameId = ensureSlot(21));
               int[] choices = options;
               int rowX = 120 + frameW / 6;
               int rowY = 320 - 2 * imageHeight(ensureImage(6)) / 3;
               if(gameState == 3) {
                  if(isBlackjack()) {
                     int k = choices.length;

                     while(--k >= 0) {
                        drawIcon(graphics, choices[k], k == rollingDie, rowX, rowY);
                        // Items are placed from the last index leftwards, 4/3 of a frame width
                        // apart, so the last choice is rightmost.
                        rowX -= (frameW << 2) / 3;
                     }
                  } else if(isPoker()) {
                     int lowY = 320 - imageHeight(ensureImage(6));

                     // Even indices are drawn first, then odd ones, so odd items overlap their
                     // neighbours. pokerDiceOffsets holds an x,y pair per item at 2k and 2k+1, so it
                     // needs at least twice as many entries as choices.
                     for(int parity = 0; parity <= 1; ++parity) {
                        int k = choices.length;

                        while(--k >= 0) {
                           if(k % 2 == parity) {
                              drawIcon(graphics, choices[k], k == rollingDie, 120 + pokerDiceOffsets[k << 1], lowY + pokerDiceOffsets[1 + (k << 1)]);
                           }
                        }
                     }
                  }
               } else if(gameState == 4) {
                  if(isBlackjack()) {
                     int k = choices.length;

                     while(--k >= 0) {
                        drawIcon(graphics, choices[k], k == rollingDie, rowX, rowY);
                        rowX -= (frameW << 2) / 3;
                     }
                  } else if(isPoker()) {
                     int lowY = 320 - imageHeight(ensureImage(6));

                     for(int parity = 0; parity <= 1; ++parity) {
                        int k = choices.length;

                        while(--k >= 0) {
                           if(k % 2 == parity) {
                              drawIcon(graphics, choices[k], k == rollingDie, 120 + pokerDiceOffsets[k << 1], lowY + pokerDiceOffsets[1 + (k << 1)]);
                           }
                        }
                     }
                  }
               } else if(isSelectPhase()) {
                  int sideFrameId;
                  int sideW = getFrameWidth(sideFrameId = ensureSlot(29));
                  int sideH = getFrameHeight(sideFrameId);
                  if(isBlackjack()) {
                     int k = choices.length;

                     while(--k >= 0) {
                        drawIcon(graphics, choices[k], false, rowX, rowY);
                        if(diceOptionsFocused && k == menuCursor) {
                           drawIcon(graphics, 7, false, rowX, rowY);
                        }

                        if(keptDice[k]) {
                           // keptDice is indexed in step with options and must be at least as
                           // long.
                           drawFrame(sideFrameId, graphics, 2, rowX - sideW / 2, rowY + (getFrameHeight(frameId) - sideH) / 2);
                        }

                        rowX -= (frameW << 2) / 3;
                     }
                  } else if(isPoker()) {
                     int lowY = 320 - imageHeight(ensureImage(6));

                     for(int parity = 0; parity <= 1; ++parity) {
                        int k = choices.length;

                        while(--k >= 0) {
                           if(k % 2 == parity) {
                              int itemX = 120 + pokerDiceOffsets[k << 1];
                              int itemY = lowY + pokerDiceOffsets[1 + (k << 1)];
                              drawIcon(graphics, choices[k], false, itemX, itemY);
                              if(diceOptionsFocused && k == menuCursor) {
                                 drawIcon(graphics, 7, false, itemX, itemY);
                              }

                              if(keptDice[k]) {
                                 drawFrame(sideFrameId, graphics, 2, itemX - sideW / 2, itemY + (getFrameHeight(frameId) - sideH) / 2);
                              }
                           }
                        }
                     }
                  } else {
                     int fullFrameId;
                     int fullW = getFrameWidth(fullFrameId = ensureSlot(35));
                     int fullH = getFrameHeight(fullFrameId);
                     drawFrame(fullFrameId, graphics, 0, (240 - fullW) / 2, (320 - fullH) / 2);
                  }
               } else if(isLiarsDice()) {
                  int fullFrameId;
                  int fullW = getFrameWidth(fullFrameId = ensureSlot(35));
                  int fullH = getFrameHeight(fullFrameId);
                  drawFrame(fullFrameId, graphics, 0, (240 - fullW) / 2, (320 - fullH) / 2);
               }

               if(isSelectPhase() && isBlackjack()) {
                  String label;
                  if(options == null) {
                     label = "";
                  } else {
                     int sum = 0;
                     int k = options.length;

                     while(--k >= 0) {
                        if(keptDice[k]) {
                           sum += options[k];
                        }
                     }

                     // Nothing selected gives an empty label. lastActionCode 2 shows the doubled sum,
                     // for example " 7*2 = 14". Any other code shows "+7".
                     label = sum == 0 ? ""
                           : lastActionCode == 2 ? formatInts(" %1*2 = %2", sum, sum << 1)
                           : (new StringBuffer()).append("+").append(sum).toString();
                  }

                  // This compares references. It only means "not empty" because the empty case
                  // above assigns the same interned literal "".
                  if(label != "") {
                     int sideFrameId;
                     int sideW = getFrameWidth(sideFrameId = ensureSlot(29));
                     int sideH = getFrameHeight(sideFrameId);
                     int font = loadFont(64);
                     int labelY = 320 - 2 * imageHeight(ensureImage(6)) / 3 - sideH * 3 / 2;
                     int labelX = 120 - (fontStringWidth(font, label) + sideW) / 2;
                     drawFrame(sideFrameId, graphics, 1, labelX, labelY);
                     drawText(font, graphics, label, labelX + sideW, labelY + (sideH - fontHeight(font)) / 2, 20);
                  }
               }
            }

            drawHud(graphics);
            if(playerMessageShown) {
               int pos = speakingPlayer.view.position;
               int panelX = margin;
               // Flag 0x20 of the seat flags lifts the panel above three side-frame heights plus the
               // text height. Otherwise, the panel sits on top of the bottom image.
               int panelY = (DicePlayer.MESSAGE_ANCHORS[pos] & 0x20) == 0 ? 320 - imageHeight(ensureImage(6)) : 320 - textPanelHeight - 3 * getFrameHeight(ensureSlot(29));
               int flags = DicePlayer.MESSAGE_ANCHORS[pos];
               int panelW = textPanelWidth;
               // A single-line label shrinks the panel to the text width, plus room for the badge
               // and icon frames. Flag 1 centres it within the full panel width, and flag 8 right-aligns it.
               if(messageLines.length == 1) {
                  int textW = fontStringWidth(loadFont(63), messageLines[0]);
                  if(messageCloseTime == -1) {
                     textW += getFrameWidth(ensureSlot(18));
                  }

                  if(messageIconFrame >= 0) {
                     textW += getFrameWidth(ensureSlot(33));
                  }

                  if((flags & 1) != 0) {
                     panelX += (panelW - textW) / 2;
                  } else if((flags & 8) != 0) {
                     panelX += panelW - textW;
                  }

                  panelW = textW;
               }

               if(messageIconFrame >= 0) {
                  int iconFrameId;
                  int iconH = getFrameHeight(iconFrameId = ensureSlot(33));
                  int textH = fontHeight(textPanelFont);
                  // The text and icon are each centred in a box as tall as the taller of the two.
                  // The icon is one pixel lower.
                  int boxH = max(iconH, textH);
                  drawPanel(graphics, panelX, panelY, panelW, boxH, true, flags);
                  drawText(textPanelFont, graphics, messagePages[0], panelX, panelY + (boxH - textH) / 2, 20);
                  int iconX = panelX + fontStringWidth(textPanelFont, messagePages[0]);
                  drawFrame(iconFrameId, graphics, messageIconFrame, iconX, panelY + (boxH - iconH) / 2 + 1);
               } else {
                  drawPanel(graphics, panelX, panelY, panelW, textPanelHeight, true, flags);
                  paintText(graphics, panelX, panelY, true);
               }
            }

            if(optionStripState != 2) {
               drawOptionList(graphics, stripOptions, menuCursor);
               int[] items;
               // diceOptionsFocused picks which item list menuCursor indexes. menuCursor must lie inside
               // whichever list is chosen.
               if(optionStripState == 3 && (items = diceOptionsFocused?diceOptions:stripOptions) != null) {
                  int action = items[menuCursor];
                  int textY = 320 - getFrameHeight(ensureSlot(22)) - 2;
                  String s = getActionLabel(action);
                  if(action == 8) {
                     // This shows the amount still owed. For example, a stake of 50 with a bet of
                     // 20 shows 30.
                     s = formatInt(s, currentStake - menuPlayer.bet);
                  } else if(action == 2) {
                     // A player who cannot afford the raise is offered label 11 with all their
                     // chips. A multiplier of 1 gets its own wording. Otherwise, the stake is
                     // multiplied, for example 50 * 3 = 150.
                     if(menuPlayer.cannotAfford(chosenRaise)) {
                        s = formatInt(getActionLabel(11), menuPlayer.chips);
                     } else if(chosenRaise == 1) {
                        s = formatInt("Wejd\u017a za %1", currentStake);
                     } else {
                        s = formatInt(s, currentStake * chosenRaise);
                     }
                  } else if(action == 11) {
                     s = formatInt(s, menuPlayer.chips);
                  } else if(action == 13) {
                     s = formatInt(s, chosenBidCount);
                  } else if(action == 14) {
                     s = formatInt(s, chosenBidFace);
                  }

                  // Anchor 36 is BOTTOM|LEFT, so the text's baseline box ends just above the
                  // frame-22 strip.
                  drawText(loadFont(64), graphics, s, 2, textY, Graphics.LEFT | Graphics.BOTTOM);
               }
            }

            if(hasText()) {
               drawTextList(graphics);
            }

            return;
         }
      case 2:
         drawMenu(index, graphics);
         return;
      case 3:
         {
            int screen = index;
            if(showsBackground) {
               drawBackground(graphics);
            }

            if(screenTitle != null) {
               drawTitle(graphics, screenTitle);
            }

            if(showsProgressBar) {
               int fadeRatio = fadeRatioFor(4);
               int iconId = ensureImage(4);
               int scroll = getSignedScroll();
               int imageId = ensureImage(12);
               int frameImageH = imageHeight(iconId);
               int slideImageH = imageHeight(imageId);
               int clipY = baseY + frameImageH + 3 - slideImageH;
               int lerpY = lerpFixed(0, slideImageH, fadeRatio);
               // The clip confines the sliding image so it appears from behind the header. The
               // last setClip below restores the full 240x320 clip.
               graphics.setClip(0, clipY, 240, clipY + slideImageH);
               drawImage(imageId, graphics, scroll + 60, clipY - lerpY, Graphics.HCENTER | Graphics.TOP);
               drawImage(imageId, graphics, scroll + 240 - 60, clipY - lerpY, Graphics.HCENTER | Graphics.TOP);
               graphics.setClip(0, 0, 240, 320);
            }

            // -1 means there is no linked screen. The linked screen is drawn before the progress
            // bar and sprites, so those stay on top.
            if(linkedScreens[screen] != -1) {
               drawScreen(linkedScreens[screen], graphics);
            }

            if(showsProgressBar) {
               drawProgressBar(graphics, barSweepPhase);
            }

            // Slots 0 and 1 are drawn with 4 and 8 respectively, and -1 leaves a slot empty.
            if(softKeyCommands[screen][0] != -1) {
               drawSprite(graphics, softKeyCommands[screen][0], 4);
            }

            if(softKeyCommands[screen][1] != -1) {
               drawSprite(graphics, softKeyCommands[screen][1], 8);
            }

            return;
         }
      case 4:
         {
            if(loadingStyle == 0) {
               int fadeRatio = fadeRatioFor(1);
               // The guard avoids dividing by zero. For example, 35 of 70 gives 105 of the 210
               // pixels.
               int progressW = queuedCount > 0 ? executedCount * 210 / queuedCount : 0;
               fillRectColor(graphics, 0, 0, 240, 320, blendColor(16777215, 16777215, 0));
               int imgId = ensureImage(3);
               // As fadeRatio rises, the logo moves from mid-screen to above the top edge, and the
               // bar drops from 299 to 322, below the screen.
               drawImage(imgId, graphics, 120, lerpFixed(160, -imageHeight(imgId) / 2, fadeRatio), Graphics.HCENTER | Graphics.VCENTER);
               int barY = lerpFixed(299, 322, fadeRatio);
               int trackColor = 16777215;
               int fillColor = 173033;
               int lightEdge = 7785976;
               int darkEdge = 491968;
               graphics.setColor(darkEdge);
               graphics.drawLine(14, barY - 2, 226, barY - 2);
               graphics.drawLine(14, barY + 6 + 1, 226, barY + 6 + 1);
               graphics.drawLine(13, barY - 1, 13, barY + 6);
               graphics.drawLine(227, barY - 1, 227, barY + 6);
               graphics.drawLine(14, barY - 1, 226, barY - 1);
               graphics.drawLine(14, barY - 1, 14, barY + 6);
               graphics.setColor(lightEdge);
               graphics.drawLine(15, barY + 6, 225, barY + 6);
               graphics.drawLine(226, barY, 226, barY + 6);
               graphics.setColor(fillColor);
               // The fill (progressW+1 wide from 15) and the track (from progressW+16, 210-progressW wide)
               // together cover x 15..225 exactly.
               graphics.fillRect(15, barY, progressW + 1, 6);
               graphics.setColor(trackColor);
               graphics.fillRect(progressW + 15 + 1, barY, 210 - progressW, 6);
               return;
            }

            if(loadingStyle == 1) {
               int textH = fontHeight(loadFont(62));
               // Rounding textH up to even makes inner even. For example, textH 13 gives barH 18
               // and inner 14: one line plus 6 rows in each half plus one line.
               int barH = textH + textH % 2 + 4;
               int barY = 320 - bannerHeight - barH;
               int scroll = getSignedScroll();
               // The guard avoids dividing by zero. The fill spans up to 218 pixels.
               int fill = queuedCount > 0 ? executedCount * 218 / queuedCount : 0;
               drawBackground(graphics);
               int height = barH;
               int top = barY;
               int left = scroll + 8;
               int inner = height - 4;
               fillRectColor(graphics, left + 3, top, 218, 2, 2232576);
               fillRectColor(graphics, left + 3, top + 2 + inner, 218, 2, 2232576);
               fillRectColor(graphics, left + 1, top + 1, 2, height - 2, 2232576);
               drawLineColor(graphics, left, top + 2, left, top + inner + 1, 4465152);
               fillRectColor(graphics, left + 218 + 3, top + 1, 2, height - 2, 2232576);
               drawLineColor(graphics, left + 218 + 5, top + 2, left + 218 + 5, top + inner + 1, 4465152);
               if(fill != 0) {
                  drawLineColor(graphics, left + 3, top + 2, left + fill + 2, top + 2, 13412932);
                  drawLineColor(graphics, left + 3, top + inner + 1, left + fill + 2, top + inner + 1, 16772693);
                  fillRectColor(graphics, left + 3, top + 3, fill, inner / 2 - 1, 16772693);
                  fillRectColor(graphics, left + 3, top + 2 + inner / 2, fill, inner / 2 - 1, 16768273);
               }
            }

            return;
         }
      case 5:
         {
            if(messageLines == null) {
               // messageLines being null means the text has not been laid out yet. If the text
               // overflows, it is laid out again 17 pixels narrower (7 for the slider, 10 for the
               // gap).
               boolean paged = pageTitles != null && pageTitles.length > 1;
               int textH = fontHeight(loadFont(62));
               int textAreaH = getFreeHeight() - (paged ? textH * 3 / 2 : 0) - 20;
               int textW = (pageStyleFlags & 1) != 0 ? dialogTextWidth : 160;
               initHelpText(pageTexts[currentPage], textW, textAreaH, pageTextAlign);
               // Leave room for the slider when the text does not fit.
               if(textScrollable = getScrollStep() < getScrollLimit()) {
                  initHelpText(pageTexts[currentPage], textW - 7 - 10, textAreaH, pageTextAlign);
               }
            }

            int scroll = getSignedScroll();
            boolean paged;
            int titleH = (paged = pageTitles != null && pageTitles.length > 1) ? 3 * fontHeight(textPanelFont) / 2 : 0;
            int fadeRatio = fadeRatioFor(4);
            boolean framed;
            int textW;
            int sliderOffset = (textW = (framed = (pageStyleFlags & 1) != 0) ? dialogTextWidth : 160) - 7 - 10;
            int boxW = textW + 20;
            int boxH = min(framed ? getFreeHeight() : textPanelHeight + titleH + 20, getFreeHeight());
            int fadeB = fadeRatioFor(4);
            // As fadeB goes from 0 to 65536, the box slides up by its own height plus half a cell.
            // The getPanelHeight() value serves as the bottom y.
            int slide = lerpFixed(0, boxH + cellHeight / 2, fadeB);
            int boxY = getPanelHeight() - slide;
            graphics.setClip(0, getPanelHeight() - cellHeight / 2, 240, boxH + cellHeight / 2);
            drawFrameWithHeight(graphics, (240 - boxW) / 2 + scroll, boxY, boxW, boxH);
            int innerTop = boxY + (framed ? 10 : 0);
            int innerH = boxH - (framed ? 20 : 0);
            int cursorY = innerTop;
            int textLeft = (240 - textW) / 2 + scroll;
            if(textScrollable) {
               // lo and hi mark the visible window as fractions of the scroll limit, which gives
               // the slider thumb's extent.
               int lo = divFixed(textScroll, getScrollLimit());
               int hi = divFixed(textScroll + getScrollStep(), getScrollLimit());
               if(paged) {
                  drawScrollBarTrack(graphics, textLeft + sliderOffset + 10, innerTop + titleH, 7, innerH - titleH - 1, lo, hi, fadeRatio);
               } else {
                  drawScrollBarTrack(graphics, textLeft + sliderOffset + 10, innerTop, 7, innerH - 1, lo, hi, fadeRatio);
               }
            }

            graphics.setColor(blendColor(framed ? 13619151 : 16777215, 5584655, fadeRatio));
            if(paged) {
               String title = (new StringBuffer()).append("<< ").append(pageTitles[currentPage]).append(" ").append(currentPage + 1)
                     .append("/").append(pageTitles.length).append(" >>").toString();
               drawFittedText(graphics, textPanelFont, title, (240 - boxW) / 2 + scroll, cursorY, boxW, true);
               cursorY += titleH;
               graphics.setClip(0, cursorY, 240, max(0, innerH - titleH));
            }

            int textY = cursorY + (innerH - titleH - textPanelHeight) / 2;
            graphics.setClip(0, textY, 240, textPanelHeight);
            // textPanelScroll is set just before paintText, from textScroll here and from pageScroll in case 9.
            textPanelScroll = textScroll;
            paintText(graphics, textLeft, textY, false);
            // The full-screen clip is restored so later drawing is not cut off.
            graphics.setClip(0, 0, 240, 320);
            if(paged) {
               drawSprite(graphics, 11, 4);
            }

            return;
         }
      case 6:
         drawAvatarPicker(graphics);
         return;
      case 7:
         {
            int offsetX = cameraX;
            int offsetY = cameraY;
            drawMapTiles(graphics, 0, 0, offsetX, offsetY, 240, 320);
            // This translation persists on the Graphics object. The world is drawn in camera space
            // and the translation is undone before the overlay, which stays in screen coordinates.
            graphics.translate(-offsetX, -offsetY);
            drawBoard(graphics);
            graphics.translate(offsetX, offsetY);
            drawTavernInfo(graphics);
            return;
         }
      case 8:
         drawResumePanel(index, graphics);
         return;
      case 9:
         {
            int top = getPanelHeight();
            int height = getFreeHeight();
            int scroll = getSignedScroll();
            drawFrameWithHeight(graphics, (240 - dialogWidth) / 2 + scroll, top, dialogWidth, height);
            int midY = top + height / 2;
            int arrowFrameId;
            int arrowW = getFrameWidth(arrowFrameId = ensureSlot(30));
            int arrowY = midY - getFrameHeight(arrowFrameId) / 2;
            // leftArrowPush and rightArrowPush push the arrows 10 pixels outward at full value.
            int leftX = lerpFixed(0, -10, leftArrowPush);
            int rightX = lerpFixed(0, 10, rightArrowPush);
            drawFrame(arrowFrameId, graphics, 0, leftX + scroll + (240 - dialogTextWidth) / 2, arrowY);
            drawFrame(arrowFrameId, graphics, 1, rightX + scroll + (240 + dialogTextWidth) / 2 - arrowW, arrowY);
            // An entry other than -1 shows only an image, so neither the text nor the slider is
            // drawn.
            if(pageImages[pageIndex] != -1) {
               drawImage(ensureImage(pageImages[pageIndex]), graphics, scroll + 120, midY, 3);
               return;
            }

            if(messageLines == null) {
               int textAreaH = getFreeHeight() - 20;
               int sideW = getFrameWidth(ensureSlot(30));
               initHelpText(infoText, dialogTextWidth - (sideW << 1) - 20, textAreaH, 1);
               // The text is laid out again at the narrower sliderTextWidth width when it does not fit,
               // which makes room for the slider.
               if(pageScrollable = getScrollStep() < getScrollLimit()) {
                  initHelpText(infoText, sliderTextWidth - (sideW << 1) - 20, textAreaH, 4);
               }
            }

            int boxH = min(height - 20, bodyHeight);
            int textY = getPanelHeight() + (height - boxH) / 2;
            if(pageScrollable) {
               int lo = divFixed(pageScrollTarget, getScrollLimit());
               int hi = divFixed(pageScrollTarget + getScrollStep(), getScrollLimit());
               drawScrollBarTrack(graphics, scroll + 10 + 10 + sliderTextWidth - arrowW, textY, 7, boxH, lo, hi, 0);
            }

            graphics.setColor(13619151);
            textPanelScroll = pageScroll;
            paintText(graphics, scroll + 10 + 20 + arrowW, textY, true);
            break;
         }
      default:
         break;
      }

   }

   /**
	 * Routes a key press by the screen's type. Key mask bits 1, 2, 4, 8 and 16 are tested as
	 * right, left, up, down and select.
	 */
   static void handleEvent(int screen, int keyCode) {
		int mask;
		switch(screenTypes[screen]) {
		case 1:
			// Keys are dropped while a fade runs.
			if(isFading(-1)) {
				return;
			}
			// While text is shown, up pages back and select always advances. Down advances only
			// when more pages follow.
			if(hasText()) {
				mask = GameCanvas.getKeyMask(keyCode);
				if((mask & 4) != 0) {
					previousPage();
				} else if((mask & 8) != 0) {
					if(!isLastPage()) {
						pollMessage();
					}
				} else if((mask & 16) != 0) {
					pollMessage();
				}
				return;
			}
			// Any key reaching this point in game state 3 or 4 sets rollSkipped, which finishes the
			// roll at once, before the key is acted on.
			if(gameState == 3 || gameState == 4) {
				rollSkipped = true;
			}
			mask = GameCanvas.getKeyMask(keyCode);
			boolean select = (mask & 16) != 0;
			boolean down = (mask & 8) != 0;
			boolean up = (mask & 4) != 0;
			boolean right = (mask & 1) != 0;
			boolean left = (mask & 2) != 0;
			// While an exit is pending, only select, or down before the text is finished, does
			// anything.
			if(playerMessageShown) {
				if(select || down && !allPagesShown()) {
					advancePage();
					return;
				}
			} else if(optionStripState == 3) {
				int option;
				if(select) {
					// Select does nothing on a locked option, and the cursor moves past locked
					// options.
					if(isOptionLocked(option = diceOptionsFocused?diceOptions[menuCursor]:stripOptions[menuCursor])) {
						return;
					}

					// Option 2 becomes option 11 when chosenRaise is over the active player's limit, so
					// it runs whatever 11 does in the current game.
					if(option == 2 && menuPlayer.cannotAfford(chosenRaise)){
						option = 11;
					}

					// options from 60 lower a setting, from 50 raise it
					if(option >= 60) {
						option -= 60;
						options[option] = clamp(options[option] - 1, 1, 6);
						menuPlayer.useCheatToken(0);
						setPhase(isBlackjack()?3:11);
						return;
					}

					if(option >= 50) {
						option -= 50;
						options[option] = clamp(options[option] + 1, 1, 6);
						menuPlayer.useCheatToken(0);
						setPhase(isBlackjack()?3:11);
						return;
					}

					// From 40 the remainder is a mark index, and from 30 a kept index.
					if(option >= 40) {
						setPhase(-1);
						option -= 40;
						menuPlayer.useCheatToken(1);
						toggleMark(option);
						releaseUnkept();
						resetFlags(isBlackjack());
						menuPlayer.markReady();
						return;
					}

					if(option >= 30) {
						toggleKept(option - 30);
						return;
					}

					if(option == 17) {
						setPhase(17);
						return;
					} else if(option == 18) {
						setPhase(18);
						return;
					} else if(option == 24) {
						setPhase(8);
						return;
					} else if(option == 19) {
						setPhase(-1);
						handleDeal(false);
						return;
					}

					// Blackjack and Poker map the same option numbers to different move
					// codes. Option 10 gives code 9 here but 8 with applyTurn. Options 8, 10 and
					// 11 do not end the turn.
					if(isBlackjack()) {
						switch(option) {
						case 0:
							setPhase(-1);
							applyMoveFull(menuPlayer, 2, 1);
							menuPlayer.markReady();
							return;
						case 2:
							setPhase(-1);
							applyMoveFull(menuPlayer, 4, chosenRaise);
							menuPlayer.markReady();
							return;
						case 3:
							setPhase(-1);
							applyMoveFull(menuPlayer, 6, 1);
							menuPlayer.markReady();
							return;
						case 4:
							setPhase(4);
							return;
						case 5:
							setPhase(8);
							return;
						case 6:
							setPhase(7);
							return;
						case 7:
							setPhase(-1);
							menuPlayer.useCheatToken(2);
							applyMoveFull(menuPlayer, 2, 1);
							menuPlayer.markReady();
							return;
						case 8:
							setPhase(-1);
							applyMoveFull(menuPlayer, 5, 1);
							return;
						case 9:
							setPhase(5);
							return;
						case 10:
							setPhase(-1);
							applyMoveFull(menuPlayer, 9, 1);
							return;
						case 11:
							setPhase(-1);
							applyMoveFull(menuPlayer, 10, 1);
							return;
						case 20:
						case 22:
							setPhase(3);
							return;
						case 21:
							setPhase(-1);
							applyMoveFull(menuPlayer, 3, 1);
							applyMoveFull(menuPlayer, 11, 1);
							menuPlayer.markReady();
							return;
						case 23:
							resetFlags(true);
							setPhase(4);
							return;
						default:
							return;
						}
					}

					if(isPoker()) {
						switch(option) {
						case 0:
							setPhase(-1);
							applyTurn(menuPlayer, 2, 1);
							menuPlayer.markReady();
							return;
						case 2:
							setPhase(-1);
							applyTurn(menuPlayer, 4, chosenRaise);
							menuPlayer.markReady();
							return;
						case 3:
							setPhase(-1);
							applyTurn(menuPlayer, 6, 1);
							menuPlayer.markReady();
							return;
						case 4:
							setPhase(4);
							return;
						case 5:
							setPhase(8);
							return;
						case 6:
							setPhase(7);
							return;
						case 7:
							setPhase(-1);
							menuPlayer.useCheatToken(2);
							applyTurn(menuPlayer, 2, 1);
							menuPlayer.markReady();
							return;
						case 8:
							setPhase(-1);
							applyTurn(menuPlayer, 5, 1);
							return;
						case 9:
							setPhase(5);
							return;
						case 10:
							setPhase(-1);
							applyTurn(menuPlayer, 8, 1);
							return;
						case 11:
							setPhase(-1);
							applyTurn(menuPlayer, 9, 1);
							return;
						case 12:
							setPhase(-1);
							resetFlags(false);
							applyTurn(menuPlayer, 10, 1);
							menuPlayer.markReady();
							return;
						case 20:
						case 22:
							setPhase(11);
							return;
						case 21:
							setPhase(-1);
							applyTurn(menuPlayer, 3, 1);
							menuPlayer.markReady();
							return;
						case 23:
							setPhase(4);
							return;
						default:
							return;
						}
					}

					// Outside both phases, only options 15 and 16 act.
					switch(option) {
					case 15:
						setPhase(-1);
						applyAction(menuPlayer, 5, 1, 1);
						menuPlayer.markReady();
						return;
					case 16:
						setPhase(-1);
						applyAction(menuPlayer, 4, chosenBidCount, chosenBidFace);
						menuPlayer.markReady();
						return;
					default:
						return;
					}
				} else if(down || up) {
					int count = diceOptionsFocused?diceOptions.length:stripOptions.length;
					// With both lists present, moving past an end flips diceOptionsFocused. The clamp leaves -1
					// going up or 0 going down, and wrap then fits that into the new list's
					// length.
					if(stripOptions != null && diceOptions != null) {
						// moving past either end of one list switches to the other list
						do {
							int next;
							if((next = menuCursor + (up?-1:1)) < 0 || next == count) {
								count = (diceOptionsFocused = !diceOptionsFocused)?diceOptions.length:stripOptions.length;
								next = clamp(next, -1, 0);
							}
							menuCursor = wrap(next, 0, count);
						} while(isOptionLocked(diceOptionsFocused?diceOptions[menuCursor]:stripOptions[menuCursor]));
						return;
					}
					// Both loops stop only on an unlocked option, so each list in use needs at
					// least one.
					do {
						menuCursor = wrap(menuCursor + (up?-1:1), 0, count);
					} while(isOptionLocked(diceOptionsFocused?diceOptions[menuCursor]:stripOptions[menuCursor]));
					return;
				} else if((right || left) && !diceOptionsFocused) {
					if(stripOptions[menuCursor] == 2) {
						chosenRaise = clamp(chosenRaise + (right?1:-1), minRaise, maxRaise);
					} else if(stripOptions[menuCursor] == 13) {
						chosenBidCount = clamp(chosenBidCount + (right?1:-1), getMinBidCount(), 9);
					} else if(stripOptions[menuCursor] == 14) {
						chosenBidFace = clamp(chosenBidFace + (right?1:-1), 1, 6);
					}
				}
			}
			break;
		case 2:
			// Here and in types 5, 6 and 9, the mask is compared for equality, so presses that
			// combine several keys are ignored.
			if((mask = GameCanvas.getKeyMask(keyCode)) == 16) {
				if(menuScrollTime == 0) {
					handleSelect(screen, 0);
				}
			} else if(mask == 1 && menuItems.length > 1) {
				moveMenuFocus(menuFocus - 1);
			} else if(mask == 2 && menuItems.length > 1) {
				moveMenuFocus(menuFocus + 1);
			}
			break;
		case 3:
			if(!isFading(-1)) {
				if(GameCanvas.getKeyMask(keyCode) == 16) {
					// Select commits the choice itself when there is no linked screen or the
					// linked one has type 5 or more. Otherwise the key goes on to the linked
					// screen.
					if(linkedScreens[screen] == -1) {
						applyChoice(screen, 0);
						return;
					}
					int linked = linkedScreens[screen];
					if(screenTypes[linked] >= 5) {
						applyChoice(screen, 0);
						return;
					}
				}
				if(linkedScreens[screen] != -1) {
					handleEvent(linkedScreens[screen], keyCode);
				}
			}
			break;
		case 5:
			mask = GameCanvas.getKeyMask(keyCode);
			if(pageTitles != null && pageTitles.length > 1) {
				if(mask == 4) {
					selectChoice(wrap(currentPage - 1, 0, pageTexts.length));
				} else if(mask == 8 || mask == 16) {
					selectChoice(wrap(currentPage + 1, 0, pageTexts.length));
				}
			}
			break;
		case 6:
			if((mask = GameCanvas.getKeyMask(keyCode)) == 4) {
				avatarId = wrap(avatarId - 1, 0, 4);
				leftArrowFlash = 65536;
				setAvatarName(Fighter.getFullName(avatarId));
			} else if(mask == 8) {
				avatarId = wrap(avatarId + 1, 0, 4);
				rightArrowFlash = 65536;
				setAvatarName(Fighter.getFullName(avatarId));
			}
			break;
		case 7:
			if(hasText()) {
				mask = GameCanvas.getKeyMask(keyCode);
				if((mask & 4) != 0) {
					previousPage();
				} else if((mask & 8) != 0) {
					if(!isLastPage()) {
						closeInfoMessage();
					}
				} else if((mask & 16) != 0) {
					closeInfoMessage();
				}
			} else {
				// With no text shown, the key mask is stored rather than acted on.
				keyMask = GameCanvas.getKeyMask(keyCode);
			}
			break;
		case 9:
			if((mask = GameCanvas.getKeyMask(keyCode)) == 4) {
				pageIndex = wrap(pageIndex - 1, 0, pageImages.length);
				leftArrowPush = 65536;
			} else if(mask == 8) {
				pageIndex = wrap(pageIndex + 1, 0, pageImages.length);
				rightArrowPush = 65536;
			}
			break;
		default:
			break;
		}

	}

   /**
	 * Returns true when the command was taken. Types 1 and 7 report it taken whenever no fade
	 * runs, even for commands other than 0 and 1.
	 */
   static boolean consumeEvent(int screen, int command) {
		switch(screenTypes[screen]) {
		case 1:
			if(isFading(-1)) {
				return false;
			} else {
				if(hasText()) {
					if(command == 0) {
						previousPage();
					} else if(command == 1) {
						pollMessage();
					}
				} else {
					requestReload();
				}

				return true;
			}
		case 2:
			return handleSelect(screen, command);
		case 3:
			return applyChoice(screen, command);
		case 5:
			// Command 0 steps the choice forward only when there are two or more labels.
			if(command == 0 && pageTitles != null && pageTitles.length > 1) {
				selectChoice(wrap(currentPage + 1, 0, pageTexts.length));
				return true;
			} else {
				return false;
			}
		case 7:
			if(isFading(-1)) {
				return false;
			} else {
				if(hasText()) {
					if(command == 0) {
						previousPage();
					} else if(command == 1) {
						closeInfoMessage();
					}
				} else {
					requestReload();
				}

				return true;
			}
		default:
			return false;
		}
	}

   /**
     * Every branch advances its timers by GameCanvas.getFrameDelay(), in milliseconds, so behaviour
     * depends on elapsed time rather than on the tick count.
     */
   static void updateScreen(int screen) {
        switch (screenTypes[screen]) {
            case 1:
                if (!hasText()) {
                    frame: {
                        if (!isFading(-1)) {
                            animationTick += GameCanvas.getFrameDelay();
                            // While drawStage is 0 or 1, no game logic or player update runs.
                            // Only the dialog timer below advances, so these modes pause play.
                            if (optionStripState != 0 && optionStripState != 1) {
                                // Breaking out of phaseLogic skips the rest of the state handling
                                // for this tick but still runs the dice animation and every
                                // player's update below. Breaking out of frame skips those too and
                                // goes straight to animCounter.
                                phaseLogic: {
                                    // gameState 5 freezes all phase handling, but the animation
                                    // and player updates still run.
                                    if (gameState != 5) {
                                        // finishFlag is consumed once and goes straight to state
                                        // 6. This also skips the animation step for that tick.
                                        if (finishFlag) {
                                            finishFlag = false;
                                            setGameState(6);
                                            break frame;
                                        }
                                        if (gameState == 0) {
                                            if (hasIntro()) {
                                                if (!gameRulesShown[gameVariant]) {
                                                    gameRulesShown[gameVariant] = true;
                                                    String[] rules = {"Zasada jest prosta - uzbieraj w kolejnych rzutach jak najwi\u0119cej punkt\u00f3w nie przekraczaj\u0105c jednak magicznej liczby 21.\n\nW tej grze rzucasz dwiema kostkami.\nW pierwszej rundzie musisz zaakceptowa\u0107 obie ko\u015bci a suma ich oczek mno\u017cona jest przez 2 i dodawana do twojej puli punkt\u00f3w. \nPrzy ka\u017cdym nast\u0119pnym rzucie b\u0119dziesz m\u00f3g\u0142 wybra\u0107 czy chcesz doda\u0107 jedn\u0105 z ko\u015bci do puli czy te\u017c obie. W tym przypadku uzyskany wynik nie jest ju\u017c mno\u017cony.\n\nUzyskanie wyniku 21 ko\u0144czy automatycznie gr\u0119 twoj\u0105 wygran\u0105. \n\nPrzekroczenie liczby 21 powoduje, \u017ce przegrywasz.",
                                                            "W tej grze ka\u017cdy z zawodnik\u00f3w rzuca na pocz\u0105tku 5 kostkami. Wynik rzutu jest znany tylko rzucaj\u0105cemu.\n\nGra polega na pr\u00f3bie odgadni\u0119cia na ilu ko\u015bciach na ca\u0142ym stole wypad\u0142a dana liczba oczek. \n\nGracze kolejno licytuj\u0105 ilo\u015b\u0107 kostek i liczb\u0119 oczek na nich.\nKa\u017cdy nast\u0119pny musi zalicytowa\u0107 wi\u0119ksz\u0105 liczb\u0119 ko\u015bci z dowoln\u0105  liczb\u0105 oczek.\n\nZamiast licytowa\u0107 gracz mo\u017ce oskar\u017cy\u0107 poprzednika o k\u0142amstwo.\nW takim przypadku wszystkie ko\u015bci s\u0105 ods\u0142aniane.\nJe\u015bli ilo\u015b\u0107 rzut\u00f3w o danej liczbie oczek zgadza si\u0119 b\u0105d\u017a przekracza licytowan\u0105 liczb\u0119 przegrywa gracz oskar\u017caj\u0105cy o k\u0142amstwo i traci do ko\u0144ca rozgrywki jedn\u0105 z ko\u015bci.\nJe\u015bli okaza\u0142o si\u0119 \u017ce licytowano wi\u0119cej ko\u015bci z danym wynikiem ni\u017c jest w rzeczywisto\u015bci to ko\u015b\u0107 do ko\u0144ca rozdania traci licytuj\u0105cy.\n\nOsoba, kt\u00f3ra straci wszystkie ko\u015bci odpada.\n\nWygrywa osoba, kt\u00f3ra jako ostatnia zostanie przy stole.",
                                                            "W tej grze twoim zadaniem b\u0119dzie uzbieranie jak najbardziej warto\u015bciowego uk\u0142adu pi\u0119ciu ko\u015bci.\n\nGra sk\u0142ada si\u0119 z trzech rzut\u00f3w. Po pierwszym rzucie mo\u017cesz wybra\u0107 dowoln\u0105 liczb\u0119 z 5 ko\u015bci kt\u00f3re rzucone zostan\u0105 ponownie w drugim rzucie.\nPo drugim rzucie tak\u017ce mo\u017cesz wybra\u0107 dowoln\u0105 liczb\u0119 ko\u015bci do przerzucenia.\nRzut trzeci ko\u0144czy rozgrywk\u0119. \n\nWarto\u015b\u0107 poszczeg\u00f3lnych uk\u0142ad\u00f3w opisana jest w zak\u0142adce \"Uk\u0142ady\" w opcji pomocy."};
                                                    // gameVariant indexes three-entry arrays, so it must be
                                                    // 0, 1 or 2. The full rules are shown only the first
                                                    // time each game type is opened; later visits show
                                                    // the table summary instead.
                                                    showMessage(formatStrings("%1\n\n%2",
                                                            (new String[]{"Blackjack", "Liar's Dice", "Poker"})[gameVariant],
                                                            rules[gameVariant]), 0);
                                                } else {
                                                    // The Liar's Dice template has no %4, so the raise
                                                    // multiplier is passed but not shown for that game.
                                                    showMessage(formatArgs((new String[]{"%1\n\n%2\n\nStawka: %3\nPodbicie do: *%4",
                                                            "%1\n\n%2\n\nStawka: %3",
                                                            "%1\n\n%2\n\nStawka: %3\nPodbicie do: *%4"})[gameVariant],
                                                            new String[]{getGameName(gameVariant), getGoalLabel(goalType, goalChips), Integer.toString(startingBet()),
                                                            Integer.toString(raiseLimit)}), tableIntroLabel);
                                                }
                                            } else {
                                                setGameState(1);
                                            }
                                        } else if (gameState == 1) {
                                            showPrompt(dicePlayers[0], "No kamraci! Gramy, gramy! ", 2, -1);
                                        } else if (gameState == 2) {
                                            actionTimer += GameCanvas.getFrameDelay();
                                            if (isBlackjack()) {
                                                if (lastActionCode == 0) {
                                                    setMenuOption(1);
                                                } else if (lastActionCode == 16) {
                                                    finishPlayerTurn();
                                                } else if (lastActionCode == 17) {
                                                    processCurrentAction();
                                                } else if (lastActionCode != 18 && lastActionCode != 19) {
                                                    if (lastActionCode == 21) {
                                                        // Result codes are numbered per game. Here 6
                                                        // rerolls, 7 ranks players and 8 closes. The poker
                                                        // branch uses 10 to reroll, 6 to rank, 7 to close
                                                        // and adds 9.
                                                        int result = resultCode;
                                                        if (result == 1) {
                                                            setActionCode(1);
                                                            resolveTurn();
                                                        } else if (result == 2) {
                                                            setActionCode(2);
                                                            resolveAfterRaise();
                                                        } else if (result == 3) {
                                                            stakeRaised = false;
                                                            allInPlayed = false;
                                                            setActionCode(3);
                                                            resetAllBets();
                                                            resolveAfterRaise();
                                                        } else if (result == 4) {
                                                            drawRequested = false;
                                                            setActionCode(4);
                                                            resolveAfterRaise();
                                                        } else if (result == 5) {
                                                            if (allSettled()) {
                                                                setMenuOption(4);
                                                            } else {
                                                                setActionCode(5);
                                                                resolveAfterRaise();
                                                            }
                                                        } else if (result == 6) {
                                                            if (allSettled()) {
                                                                setMenuOption(4);
                                                            } else {
                                                                setActionCode(5);
                                                                skipToNextPlayer();
                                                            }
                                                        } else if (result == 7) {
                                                            int count;
                                                            int[] scores = new int[count = dicePlayers.length];
                                                            int[] order = new int[count];
                                                            int index = count;
                                                            while (--index >= 0) {
                                                                scores[index] = dicePlayers[index].getStatus();
                                                                order[index] = index;
                                                            }
                                                            // order[0] is taken as the winner, so sortByKey must
                                                            // leave the best score first. The reward loop covers
                                                            // order[0..winners-1]. These are exactly the tied
                                                            // players only if equal scores sit together at the
                                                            // front. With a best-first sort, scores {5, 9, 9}
                                                            // give order {1, 2, 0}, best 9 and winners 2, so
                                                            // players 2 and 1 are rewarded. dicePlayers must not be
                                                            // empty, or order[0] throws.
                                                            sortByKey(order, scores, 0, count);
                                                            int winners = 1;
                                                            int winner = order[0];
                                                            int best;
                                                            // bestScoreZero is true only when even the top score
                                                            // is 0.
                                                            bestScoreZero = (best = scores[order[0]]) == 0;
                                                            int rest = count;
                                                            while (--rest >= 1) {
                                                                if (scores[order[rest]] == best) {
                                                                    winners++;
                                                                }
                                                            }
                                                            roundTied = winners > 1;
                                                            setTargetIndex(winner);
                                                            computeShare(winners);
                                                            int rewarded = winners;
                                                            while (--rewarded >= 0) {
                                                                applyMoveFull(dicePlayers[order[rewarded]], 7, 1);
                                                            }
                                                            setMenuOption(8);
                                                        } else if (result == 8) {
                                                            setActionCode(16);
                                                        }
                                                    } else if (lastActionCode != 20) {
                                                        dicePlayers[activeIndex].takeTurnBlackjack();
                                                    }
                                                } else {
                                                    applyDealerAction();
                                                }
                                            } else if (isPoker()) {
                                                if (lastActionCode == 0) {
                                                    setMenuOption(1);
                                                } else if (lastActionCode == 16) {
                                                    finishPlayerTurn();
                                                } else if (lastActionCode == 17) {
                                                    processCurrentAction();
                                                } else if (lastActionCode != 18 && lastActionCode != 19) {
                                                    if (lastActionCode == 21) {
                                                        int result = resultCode;
                                                        if (result == 1) {
                                                            setActionCode(1);
                                                            resolveTurn();
                                                        } else if (result == 2) {
                                                            setActionCode(2);
                                                            resolveAfterRaise();
                                                        } else if (result == 3) {
                                                            stakeRaised = false;
                                                            allInPlayed = false;
                                                            setActionCode(3);
                                                            resetAllBets();
                                                            resolveAfterRaise();
                                                        } else if (result == 4) {
                                                            setActionCode(4);
                                                            resolveAfterRaise();
                                                        } else if (result == 5) {
                                                            if (allSettled()) {
                                                                setMenuOption(4);
                                                            } else {
                                                                setActionCode(5);
                                                                resolveAfterRaise();
                                                            }
                                                        } else if (result == 10) {
                                                            if (allSettled()) {
                                                                setMenuOption(4);
                                                            } else {
                                                                setActionCode(5);
                                                                skipToNextPlayer();
                                                            }
                                                        } else if (result == 6) {
                                                            int count;
                                                            int[] scores = new int[count = dicePlayers.length];
                                                            int[] order = new int[count];
                                                            int index = count;
                                                            while (--index >= 0) {
                                                                scores[index] = dicePlayers[index].getStatus();
                                                                order[index] = index;
                                                            }
                                                            sortByKey(order, scores, 0, count);
                                                            int winners = 1;
                                                            int winner = order[0];
                                                            int best = scores[order[0]];
                                                            int rest = count;
                                                            while (--rest >= 1) {
                                                                if (scores[order[rest]] == best) {
                                                                    winners++;
                                                                }
                                                            }
                                                            roundTied = winners > 1;
                                                            setTargetIndex(winner);
                                                            computeShare(winners);
                                                            int rewarded = winners;
                                                            while (--rewarded >= 0) {
                                                                applyTurn(dicePlayers[order[rewarded]], 7, 1);
                                                            }
                                                            setMenuOption(7);
                                                        } else if (result == 7) {
                                                            setActionCode(16);
                                                        } else if (result == 9) {
                                                            setActionCode(4);
                                                            resolveAfterRaise();
                                                        }
                                                    } else if (lastActionCode != 20) {
                                                        dicePlayers[activeIndex].takeTurnPoker();
                                                    }
                                                } else {
                                                    applyDealerAction();
                                                }
                                            } else if (lastActionCode == 0) {
                                                setMenuOption(1);
                                            } else if (lastActionCode == 16) {
                                                finishPlayerTurn();
                                            } else if (lastActionCode == 17) {
                                                processCurrentAction();
                                            } else if (lastActionCode != 18 && lastActionCode != 19) {
                                                if (lastActionCode == 4) {
                                                    // Step 4 waits until actionTimer reaches 2500 ms
                                                    // before showing result 10.
                                                    if (actionTimer >= 2500) {
                                                        advanceStage(10);
                                                    }
                                                } else if (lastActionCode == 5) {
                                                    advanceStage(9);
                                                } else if (lastActionCode == 2) {
                                                    // Liar's Dice rolling lasts 500 ms per two players,
                                                    // rounded down. For example, 3 players give 1000 ms
                                                    // and 4 players give 1250 ms. State 3 then rolls
                                                    // every player's dice in a single tick once
                                                    // animationTick reaches it.
                                                    rollDuration = 500 * (dicePlayers.length + 1) / 2;
                                                    setGameState(3);
                                                    rollSkipped = false;
                                                    setMenuOption(3);
                                                } else if (lastActionCode == 6) {
                                                    if (hasSingleActive()) {
                                                        setMenuOption(4);
                                                    } else {
                                                        setTargetIndex(activeIndex);
                                                        setMenuOption(2);
                                                    }
                                                } else if (lastActionCode == 21) {
                                                    advanceStage(resultCode);
                                                } else if (lastActionCode != 20) {
                                                    dicePlayers[activeIndex].takeTurnLiarsDice();
                                                }
                                            } else {
                                                applyDealerAction();
                                            }
                                        } else if (gameState == 3) {
                                            if (isLiarsDice()) {
                                                if (animationTick >= rollDuration) {
                                                    int index = dicePlayers.length;
                                                    while (--index >= 0) {
                                                        dicePlayers[index].rollHand();
                                                    }
                                                    setGameState(2);
                                                }
                                            } else if (animationTick >= 500) {
                                                options[rollingDie] = rollDie();
                                                animationTick = 0;
                                                if (rollSkipped) {
                                                    int index = rollingDie;
                                                    while (--index >= 0) {
                                                        options[index] = rollDie();
                                                    }
                                                    setGameState(2);
                                                } else if (--rollingDie < 0) {
                                                    setGameState(2);
                                                }
                                            }
                                        } else if (gameState == 4) {
                                            // Rerolling only refills dice that hold 0. Dice kept
                                            // by the player are left as they are.
                                            if (animationTick >= 500) {
                                                options[rollingDie] = rollDie();
                                                animationTick = 0;
                                                if (!rollSkipped) {
                                                    // keep rolling one die at a time until no die is empty
                                                    do {
                                                        if (options[rollingDie] == 0) {
                                                            break phaseLogic;
                                                        }
                                                    } while (--rollingDie >= 0);
                                                    setGameState(2);
                                                } else {
                                                    int index = rollingDie;
                                                    while (--index >= 0) {
                                                        if (options[index] == 0) {
                                                            options[index] = rollDie();
                                                        }
                                                    }
                                                    setGameState(2);
                                                }
                                            }
                                        } else if (gameState == 6 && animationTick >= 1000) {
                                            animationTick = 0;
                                            // activeIndex moves to the next seat. The round is
                                            // judged only when the turn comes back around to
                                            // cursor. A new round starts while fewer than all
                                            // players have finished; otherwise play returns to
                                            // state 2.
                                            if ((activeIndex = wrap(activeIndex + 1, 0, dicePlayers.length)) == cursor) {
                                                if (skipSteps < dicePlayers.length) {
                                                    showPhonePrompt();
                                                } else {
                                                    setGameState(2);
                                                }
                                                // skipSteps is cleared only after it has been
                                                // compared above. This means the reset takes effect
                                                // for the next lap and does not affect the decision
                                                // just made.
                                                if (skipResetPending) {
                                                    skipResetPending = false;
                                                    skipSteps = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                                shownPot = approach(shownPot, potTotal);
                                int index = dicePlayers.length;
                                while (--index >= 0) {
                                    dicePlayers[index].settle();
                                }
                            }
                            // A dialog with duration -1 stays open until it is closed elsewhere.
                            // In mode 1, after 500 ms the queued menuPageStart opens, or mode 2
                            // follows if none is queued. Mode 0 moves to mode 3 after 500 ms.
                            panelTimer += GameCanvas.getFrameDelay();
                            if (playerMessageShown) {
                                if (messageCloseTime != -1 && panelTimer >= messageCloseTime) {
                                    advancePage();
                                }
                            } else if (optionStripState == 1) {
                                if (panelTimer >= 500) {
                                    if (pendingMenuState != -1) {
                                        setMenuState(pendingMenuState);
                                    } else {
                                        setMode(2);
                                    }
                                }
                            } else if (optionStripState == 0 && panelTimer >= 500) {
                                setMode(3);
                            }
                        }
                    }
                    // This lies outside the frame block, so play time still accumulates during
                    // fades and dialog pauses, but not while loading.
                    animCounter += GameCanvas.getFrameDelay();
                }
                return;
            case 2:
                // menuScrollTime counts down in milliseconds to 0. moveMenuFocus starts it at 500.
                if (menuScrollTime > 0) {
                    menuScrollTime = max(menuScrollTime - GameCanvas.getFrameDelay(), 0);
                }
                return;
            case 3:
                {
                    int current = screen;
                    // Child screens are updated first, before the menu's own timers and refresh.
                    if (linkedScreens[current] != -1) {
                        updateScreen(linkedScreens[current]);
                    }
                    // barSweepPhase is 16.16 fixed point. It gains 65536 per 4000 ms and wraps at
                    // 65536, giving one full cycle every 4 s. A 50 ms frame adds (50 << 16) / 4000
                    // = 819. The shift needs a frame span below 32768 ms to stay within int range.
                    barSweepPhase = (barSweepPhase + (GameCanvas.getFrameDelay() << 16) / 4000) % 65536;
                    // marqueePhase gains 65536 per 2000 ms and is wrapped into 0..131072, so it
                    // covers two units every 4 s.
                    marqueePhase = wrap(marqueePhase + (GameCanvas.getFrameDelay() << 16) / 2000, 0, 131072);
                    if (showsBackground) {
                        scrollBackground();
                    }
                    return;
                }
            case 4:
                if (!isFading(-1)) {
                    // ring buffer of 64 pending events
                    if (queueHead != queueTail) {
                        executeCommand(commandQueue[queueHead]);
                        executedCount++;
                        queueHead = (queueHead + 1) % 64;
                    }
                    return;
                }
                scrollBackground();
                return;
            case 5:
                {
                    if (pageTimer > 0) {
                        pageTimer = max(pageTimer - GameCanvas.getFrameDelay(), 0);
                    }
                    // Scroll values are 16.16 fixed point, and one key press moves the target by
                    // one unit (65536). A new press is accepted only once the previous scroll has
                    // reached its target.
                    if (textScrollable && textScroll == textScrollTarget) {
                        int range = getScrollLimit() - getScrollStep();
                        if (GameCanvas.keyState == 1) {
                            textScrollTarget = clamp(textScrollTarget - 65536, 0, range);
                        } else if (GameCanvas.keyState == 2) {
                            textScrollTarget = clamp(textScrollTarget + 65536, 0, range);
                        }
                    }
                    // The scroll speed is 3 units per second. A 50 ms frame moves 196608 * 50 /
                    // 1000 = 9830, and the step never overshoots the target.
                    int delta = 196608 * GameCanvas.getFrameDelay() / 1000;
                    if (textScroll < textScrollTarget) {
                        textScroll = min(textScroll + delta, textScrollTarget);
                        return;
                    }
                    if (textScroll > textScrollTarget) {
                        textScroll = max(textScroll - delta, textScrollTarget);
                    }
                    return;
                }
            case 6:
                {
                    // Flash highlights fade from one unit (65536) to 0 over 300 ms.
                    int fade = (GameCanvas.getFrameDelay() << 16) / 300;
                    leftArrowFlash = max(leftArrowFlash - fade, 0);
                    rightArrowFlash = max(rightArrowFlash - fade, 0);
                    return;
                }
            case 7:
                {
                    if (keyMask != 0) {
                        // Select (0x10) takes priority over direction bits. It acts only on places
                        // that have a table: first it checks money, then place 45, then a region's
                        // first visit, which shows hint region + 8 once.
                        if ((keyMask & 0x10) != 0) {
                            int place;
                            // getGoalType is shifted by one to index goalHintsShown. That array must
                            // therefore hold one more entry than the highest region number.
                            int region = getGoalType(place = currentTavern) + 1;
                            if (isSelectable(place)) {
                                if (careerGold < getNodeStake(place)) {
                                    openInfoMessage(7);
                                } else if (place == 45) {
                                    openInfoMessage(11);
                                } else if (!goalHintsShown[region]) {
                                    goalHintsShown[region] = true;
                                    openInfoMessage(region + 8);
                                } else {
                                    inputLocked = false;
                                    loadDeal();
                                }
                            }
                        } else if (!inputLocked) {
                            if ((keyMask & 4) != 0) {
                                // tavernLinks holds four neighbours per location at location * 4 +
                                // 0..3. Bit 1 uses slot 0, bit 8 slot 1, bit 2 slot 2 and bit 4
                                // slot 3.
                                selectNode(tavernLinks[3 + (currentTavern << 2)]);
                            } else if ((keyMask & 8) != 0) {
                                selectNode(tavernLinks[1 + (currentTavern << 2)]);
                            } else if ((keyMask & 1) != 0) {
                                selectNode(tavernLinks[0 + (currentTavern << 2)]);
                            } else if ((keyMask & 2) != 0) {
                                selectNode(tavernLinks[2 + (currentTavern << 2)]);
                            }
                        }
                        // Keys are cleared after handling, so each press acts at most once.
                        keyMask = 0;
                    }
                    mapClock += GameCanvas.getFrameDelay();
                    int divisor = 4;
                    if (cameraMode == 0) {
                        divisor = 3;
                    }
                    // The view eases toward its target by a third (view mode 0) or a quarter of
                    // the remaining gap per tick. Integer division stops it short once the gap is
                    // smaller than the divisor. For example, a gap of 10 with divisor 3 moves 3,
                    // and a gap of 2 does not move.
                    viewX += (viewTargetX - viewX) / divisor;
                    viewY += (viewTargetY - viewY) / divisor;
                    clampCamera();
                    // A map message closes by itself once mapClock reaches 2000 ms.
                    if (inputLocked && mapClock >= 2000) {
                        inputLocked = false;
                        loadDeal();
                    }
                    return;
                }
            case 8:
                {
                    if (resumeScrollable && resumeScroll == resumeScrollTarget) {
                        int range = getScrollLimit() - getScrollStep();
                        if (GameCanvas.keyState == 1) {
                            resumeScrollTarget = clamp(resumeScrollTarget - 65536, 0, range);
                        } else if (GameCanvas.keyState == 2) {
                            resumeScrollTarget = clamp(resumeScrollTarget + 65536, 0, range);
                        }
                    }
                    int delta = 196608 * GameCanvas.getFrameDelay() / 1000;
                    if (resumeScroll < resumeScrollTarget) {
                        resumeScroll = min(resumeScroll + delta, resumeScrollTarget);
                        return;
                    }
                    if (resumeScroll > resumeScrollTarget) {
                        resumeScroll = max(resumeScroll - delta, resumeScrollTarget);
                    }
                    return;
                }
            case 9:
                {
                    // The list scrolls only when the current list screen has no link (-1). Flash
                    // fading runs either way.
                    if (pageImages[pageIndex] == -1) {
                        if (pageScrollable && pageScroll == pageScrollTarget) {
                            int range = getScrollLimit() - getScrollStep();
                            if (GameCanvas.keyState == 1) {
                                pageScrollTarget = clamp(pageScrollTarget - 65536, 0, range);
                            } else if (GameCanvas.keyState == 2) {
                                pageScrollTarget = clamp(pageScrollTarget + 65536, 0, range);
                            }
                        }
                        int delta = 196608 * GameCanvas.getFrameDelay() / 1000;
                        if (pageScroll < pageScrollTarget) {
                            pageScroll = min(pageScroll + delta, pageScrollTarget);
                        } else if (pageScroll > pageScrollTarget) {
                            pageScroll = max(pageScroll - delta, pageScrollTarget);
                        }
                    }
                    int fade = (GameCanvas.getFrameDelay() << 16) / 300;
                    leftArrowPush = max(leftArrowPush - fade, 0);
                    rightArrowPush = max(rightArrowPush - fade, 0);
                    break;
                }
            default:
                break;
        }
    }

   static void forwardScreenEvent(int screen, int event) {
        handleCommand(screenIds[screen], event);
    }

   /**
     * Menu state is reset before the type-2 screen is pushed. menuItems stays null until
     * setMenuItems is called, and visibleItemCount and setMenuSel need it set.
     */
   static int openMenuScreen(int menuId) {
        menuItems = null;
        menuItemIds = null;
        menuFocus = 0;
        menuScrollTime = 0;
        menuFirstRow = 0;
        menuScrollDir = 0;
        int screen = acquireTask(2);
        screenIds[screen] = menuId;
        return screen;
    }

   /**
     * The count is capped by the number of items actually present.
     */
   static int visibleItemCount() {
        return min(menuVisibleRows, menuItems.length);
    }

   static void setMenuItems(String[] items, int[] tags) {
        Game.menuItems = items;
        Game.menuItemIds = tags;
    }

   static void setMenuSel(int i) {
        // The focus is clamped to the last item rather than wrapping.
        menuFocus = clamp(i, 0, menuItemIds.length - 1);
    }

   static int getWrappedFocus() {
        // Unlike setMenuSel, this wraps the focus into the item range.
        return wrap(menuFocus, 0, menuItemIds.length);
    }

   /**
     * menuScrollDir records how far the focus jumped. menuScrollTime restarts the 500 ms countdown handled by
     * screen type 2, and marqueePhase is set to one unit.
     */
   static void moveMenuFocus(int newFocus) {
        menuScrollDir = newFocus - Game.menuFocus;
        Game.menuFocus = newFocus;
        menuScrollTime = 500;
        marqueePhase = 65536;
    }

   static void focusPlayItem(int screen, int event) {
        // The scan runs from the end, so the highest index whose type is 1 gets focus. Focus is
        // left unchanged when no item has type 1.
        int index = menuItemIds.length;
        while (--index >= 0) {
            if (menuItemIds[index] == 1) {
                setMenuSel(index);
                break;
            }
        }
    }

   static void drawMenu(int screenIndex, Graphics graphics) {
        // Number of rows that fit the panel, never more than there are items.
        menuVisibleRows = min(getFreeHeight() / cellHeight, menuItems.length);
        int slideX = getSignedScroll();
        if (visibleItemCount() == 1) {
            menuFirstRow = menuFocus;
        } else {
            // While no scroll animation runs, the focused item is kept one row away from the
            // window edge; during animation it may touch the edge.
            int edgeMargin = (menuScrollTime == 0) ? 1 : 0;

            while (menuFocus < menuFirstRow + edgeMargin) menuFirstRow--;
            while (menuFocus > menuFirstRow + visibleItemCount() - 1 - edgeMargin)
                menuFirstRow++;
        }
        int top = getPanelHeight();
        String[] items = menuItems;
        int rows = visibleItemCount();
        // menuItems must not be empty: the modulo below would throw on a zero length.
        int selected = wrap(menuFocus, 0, menuItemIds.length);
        // scroll animation progress in 16.16 fixed point
        int progress = (menuScrollTime << 16) / 500;
        int direction = menuScrollDir;
        int fade = fadeRatioFor(4);
        int selectedRow = selected % items.length;
        // row can be -1 when the first item is selected, so every index below goes through wrap
        // before touching the array.
        int row = selectedRow - 1;
        graphics.setClip(0, top - cellHeight / 2, 240, (rows + 1) * cellHeight);
        int baseY = top - lerpFixed(0, rows * cellHeight, fade);
        int y = baseY;
        if (progress == 0) {
            y = baseY;
        } else if (direction > 0) {
            // The incoming rows wait until a third of the animation has passed and then catch up.
            // At progress 32768 the ratio is (98304-65536)/2 = 16384, a quarter of a row; at 65536
            // it reaches the full 65536.
            y = lerpFixed(baseY, baseY + cellHeight, max((progress * 3 - 65536) / 2, 0));
            int outY = lerpFixed(baseY, baseY + cellHeight, (progress * 3 - 65536) / 2);
            drawDialogText(graphics, items[wrap(row - 1, 0, items.length)], outY - cellHeight, 180, selectedRow == row, slideX);
        } else if (direction < 0) {
            // Upward scroll finishes at two thirds of the animation: progress*3/2 hits 65536 at
            // about 43690 and is clamped there.
            y = lerpFixed(baseY + cellHeight, baseY, min(progress * 3 / 2, 65536));
            int outY = lerpFixed(baseY, baseY - cellHeight, progress * 3 / 2);
            drawTextPanel(graphics, items[wrap(row, 0, items.length)], outY, 180, selectedRow == row, slideX);
            row++;
        }
        // One row fewer than the visible count is drawn here because the last row is drawn
        // partially below, with its reveal tied to the animation.
        for (int i = row; i < row + rows - 1; i++) {
            drawTextPanel(graphics, items[wrap(i, 0, items.length)], y, 180, (selectedRow == i || items.length == 1), slideX);

            y += cellHeight;
        }

        if (direction < 0 && progress != 0) {
            drawSlidingText(graphics, items[wrap(row + rows - 1, 0, items.length)], y, 180, (selectedRow == row + rows - 1 || items.length == 1), slideX, 65536 - progress);
        } else {
            drawSlidingText(graphics, items[wrap(row + rows - 1, 0, items.length)], y, 180, (selectedRow == row + rows - 1 || items.length == 1), slideX, progress);
        }
        // Restore the full-screen clip so later drawing isn't cut to the menu area.
        graphics.setClip(0, 0, 240, 320);
        drawSprite(graphics, menuItemIds[wrap(menuFocus, 0, menuItemIds.length)], 4);
    }

   static boolean handleSelect(int screen, int command) {
        // Only the first action code opens the focused item; any other code is reported as
        // unhandled.
        if (command == 0) {
            forwardScreenEvent(screen, menuItemIds[wrap(menuFocus, 0, menuItemIds.length)]);
            return true;
        }

        return false;
    }

   static int createSlot(int menuId, String title) {
        int screen = acquireTask(3);
        screenIds[screen] = menuId;
        // -1 marks "no choice bound" and "no linked event"; applyChoice and setLinkedScreen test for
        // exactly this value.
        softKeyCommands[screen][1] = -1;
        softKeyCommands[screen][0] = -1;
        linkedScreens[screen] = -1;
        showsProgressBar = true;
        showsBackground = true;
        screenTitle = title;

        return screen;
    }

   static boolean applyChoice(int slotIndex, int choiceOffset) {
        // Input is swallowed while a fade runs, and every path returns true, so the caller always
        // treats the choice as consumed.
        if (isFading(-1))
            return true;
        // A linked event gets the first chance to handle the choice; the choice table is consulted
        // only if it declines.
        if (linkedScreens[slotIndex] != -1 &&
                consumeEvent(linkedScreens[slotIndex], choiceOffset)) {
            return true;
        }
        if (softKeyCommands[slotIndex][choiceOffset] != -1) {
            forwardScreenEvent(slotIndex, softKeyCommands[slotIndex][choiceOffset]);
        }
        return true;
    }

   static void setChoice(int slotIndex, int choiceOffset, int command) {
        softKeyCommands[slotIndex][choiceOffset] = command;
    }

   static void setLinkedScreen(int slotIndex, int linkedScreen) {
        // A slot owns at most one linked task, so the old one is released before it is replaced.
        // Passing -1 just clears the link.
        if (linkedScreens[slotIndex] != -1) {
            releaseTask(linkedScreens[slotIndex]);
            linkedScreens[slotIndex] = -1;
        }
        linkedScreens[slotIndex] = linkedScreen;
    }

   static final void setAvatarName(String text) {
        avatarNameLines = splitString(wrapLines(text, loadFont(62), dialogTextWidth), '\n');
    }

   static void drawAvatarPicker(Graphics graphics) {
        int panelTop = getPanelHeight();
        int font = loadFont(62);
        int lineHeight = fontHeight(font);
        int panelHeight = getFreeHeight();
        // Space above the text for the portrait and arrows: the panel minus two text lines and a
        // 10 px margin.
        int portraitHeight = panelHeight - (lineHeight << 1) - 10;
        int slideX = getSignedScroll();
        drawPanel(graphics, (240 - dialogWidth) / 2 + slideX, panelTop, dialogWidth, panelHeight);
        int portraitMidY = panelTop + portraitHeight / 2;
        int arrows = ensureSlot(30);
        int arrowWidth = getFrameWidth(arrows);
        int arrowY = portraitMidY - getFrameHeight(arrows) / 2;
        // The arrows start at their rest position and move 10 px outward as leftArrowFlash and
        // rightArrowFlash go from 0 to 65536.
        int leftArrowShift = lerpFixed(0, -10, leftArrowFlash);
        int rightArrowShift = lerpFixed(0, 10, rightArrowFlash);
        drawFrame(arrows, graphics, 0, leftArrowShift + slideX + (240 - dialogTextWidth) / 2, arrowY);
        drawFrame(arrows, graphics, 1,
                rightArrowShift + slideX + (240 + dialogTextWidth) / 2 - arrowWidth, arrowY);
        int portraitBottom = portraitMidY + portraitHeight / 2;
        // Clip to the portrait area above the text so the portrait can't overdraw the text lines.
        graphics.setClip(0, portraitBottom - portraitHeight - lineHeight, 240, portraitHeight + lineHeight);
        int portrait = ensureSpriteLoaded(avatarSpriteIds[avatarId]);
        // tall portraits are shifted down so their top stays in view
        if (spriteSetInfo[portrait + 4] > portraitHeight + lineHeight) {
            portraitBottom += spriteSetInfo[portrait + 4] - portraitHeight - lineHeight;
        }
        // Anchor 33 is HCENTER|BOTTOM, so the portrait stands on the line at portraitBottom.
        drawSprite(portrait, graphics, 0, slideX + 120, portraitBottom, Graphics.HCENTER | Graphics.BOTTOM, 0);
        graphics.setClip(0, 0, 240, 320);
        // Text is laid out bottom-up from this baseline. With lineHeight = 16, a single line starts 24 px
        // down and is drawn 8 px below portraitHeight; with several lines, the last line sits one line height
        // (16 px) below portraitHeight (2f = 32 minus one decrement of lineHeight).
        int textY = getPanelHeight() + portraitHeight +
                ((avatarNameLines.length == 1) ? (lineHeight * 3 / 2) : (lineHeight << 1));
        int textX = slideX + 120;
        int textAlignMask = Graphics.HCENTER | Graphics.TOP;
        for (int i = avatarNameLines.length; --i >= 0;) {
            textY -= lineHeight;
            drawText(font, graphics, avatarNameLines[i], textX, textY, textAlignMask);
        }
    }

   static void drawResumePanel(int screenIndex, Graphics graphics) {
        // A null messageLines means the text still has to be laid out; selectChoice clears it to force
        // this.
        if (messageLines == null) {
            int lineHeight = fontHeight(loadFont(62));
            int footerHeight = lineHeight + max(max(getFrameHeight(ensureSlot(27)), getFrameHeight(ensureSlot(22))), lineHeight);
            int textHeight = getFreeHeight() - 30 - footerHeight;
            fadeTimer = 0;
            int textWidth = dialogTextWidth;
            initHelpText(resumeMessage, textWidth, textHeight, resumeTextAlign);
            resumeScrollable = (getScrollStep() < getScrollLimit());
            // If the text overflows, it is laid out again 17 px narrower, making room for the 7 px
            // scroll bar and its 10 px gap drawn below.
            if (resumeScrollable) {
                initHelpText(resumeMessage, textWidth - 7 - 10, textHeight, resumeTextAlign);
            }
        }
        int slideX = getSignedScroll();
        int fade = fadeRatioFor(4);
        int textWidth = dialogTextWidth;
        int narrowTextWidth = sliderTextWidth;
        int panelWidth = dialogWidth;
        int panelHeight = getFreeHeight();
        int panelTop = getPanelHeight();
        graphics.setClip(0, getPanelHeight() - cellHeight / 2, 240, panelHeight + cellHeight / 2);
        drawPanel(graphics, (240 - panelWidth) / 2 + slideX, panelTop, panelWidth, panelHeight);

        int listY = panelTop + 10;
        int listHeight = textPanelHeight;
        graphics.setClip(0, listY - cellHeight / 2, 240, listHeight + cellHeight / 2);
        int listX = (240 - textWidth) / 2 + slideX;
        if (resumeScrollable) {
            drawScrollBarTrack(graphics, listX + narrowTextWidth + 10, listY,
                    7, listHeight - 1,
                    divFixed(resumeScroll, getScrollLimit()),
                    divFixed(resumeScroll + getScrollStep(), getScrollLimit()), fade);
        }

        // paintText starts from textPanelScroll, so it must be set to the current scroll offset first.
        textPanelScroll = resumeScroll;
        paintText(graphics, listX, listY, false);
        int listBottom = listY + textPanelHeight;
        graphics.setClip(0, 0, 240, 320);
        int font = loadFont(62);
        int lineHeight = fontHeight(font);
        int coinIcon = ensureSlot(27);
        int coinIconHeight = getFrameHeight(coinIcon);
        int boxSprite = ensureSlot(22);
        int boxHeight = getFrameHeight(boxSprite);
        int boxWidth = getFrameWidth(boxSprite);
        int iconRowHeight = max(max(coinIconHeight, boxHeight), lineHeight);
        // Centres the subtitle and icon row between the list bottom and the lowest y where both
        // still fit above the banner and a 20 px margin.
        int footerY = (listBottom + (320 - bannerHeight - 20 - (lineHeight + iconRowHeight))) / 2;
        drawText(font, graphics, resumeTavernName, slideX + 120, footerY, Graphics.HCENTER | Graphics.TOP);
        footerY += lineHeight;
        drawFrame(coinIcon, graphics, 1, listX, footerY + (iconRowHeight - coinIconHeight) / 2);
        drawText(font, graphics, resumeGoldText, listX + (getFrameWidth(coinIcon) + 1),
                footerY + (iconRowHeight - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
        // The three boxes are placed right to left, starting from the right edge of the text area.
        int boxX = (240 + dialogTextWidth) / 2 + slideX + 1;
        int boxY = footerY + (iconRowHeight - boxHeight) / 2;
        for (int i = 3; --i >= 0;) {
            boxX -= boxWidth + 1;
            // Checked boxes use frames 3..5, one per box; unchecked boxes share frame 10.
            drawFrame(boxSprite, graphics, resumeTokens[i] ? i + 3 : 10, boxX, boxY);
            if (!resumeTokens[i]) {
                // unchecked boxes get a '?' drawn in their centre
                int x = boxX + boxWidth / 2;
                int y = boxY + boxHeight / 2;
                // A -1 entry selects drawing with the platform Font; otherwise the glyph comes
                // from the image held at index font+9, drawn by drawFrame for -2 and by
                // drawSpriteFrame otherwise.
                if (fontInfo[font + 0] == -1) {
                    y -= fontHeight(font) >> 1;
                    graphics.setFont(fonts[font]);
                    graphics.drawChar('?', x, y, Graphics.HCENTER | Graphics.TOP);
                    continue;
                }
                x -= fontCharWidth(font, '?') >> 1;
                y -= fontHeight(font) >> 1;
                int idx = charIndex(font, '?');
                if (idx != -1) {
                    if (fontInfo[font + 0] == -2) {
                        drawFrame(fontInfo[font + 9], graphics, idx, x, y);
                        continue;
                    }
                    drawSpriteFrame(fontInfo[font + 9], graphics, idx, x, y);
                }
            }
        }
    }

   static int createMenu(String[] labels, String[] texts, int styleFlags, int textAlign) {
        int screen = acquireTask(5);
        pageTitles = labels;
        pageTexts = texts;
        pageTextAlign = textAlign;
        pageStyleFlags = styleFlags;
        selectChoice(0);

        return screen;
    }

   /**
     * The pageTimer restarts at 500, and messageLines = null makes drawScreen redo its text
     * layout.
     */
   static void selectChoice(int index) {
        currentPage = index;
        textScroll = 0;
        textScrollTarget = 0;
        pageTimer = 500;
        messageLines = null;
    }

   public static int getMinBidCount() {
        // currentBidCount + 1, capped at 9, the highest hand rank getHandName accepts.
        return min(9, currentBidCount + 1);
    }

   static void advanceStage(int nextState) {
        if (nextState == 1) {
            setActionCode(1);
            resolveTurn();
        }
        else if (nextState == 2) {
            currentBidCount = 0;
            currentBidFace = 1;
            setActionCode(2);
            resolveAfterRaise();
        }
        else if (nextState == 3) {
            stakeRaised = false;
            allInPlayed = false;
            resetAllBets();
            setActionCode(3);
            resolveAfterRaise();
        }
        else if (nextState == 4) {
            int count = dicePlayers.length;
            int[] values = new int[count];
            int[] order = new int[count];
            for (int i = count; --i >= 0; ) {
                values[i] = dicePlayers[i].getStatus();
                order[i] = i;
            }

            // After sorting, order[0] is taken as the winner. The tie count compares everything
            // against its value and pays order[0..winners-1], so tied players must sort to the
            // front.
            sortByKey(order, values, 0, count);
            int winners = 1;
            int top = order[0];
            int best = values[order[0]];
            for (int i = count; --i >= 1; ) {
                if (values[order[i]] == best)
                    winners++;
            }
            roundTied = (winners > 1);
            setTargetIndex(top);

            // winners is at least 1 here, so the division is safe.
            computeShare(winners);
            for (int i = winners; --i >= 0; ) {
                applyAction(dicePlayers[order[i]], 6, 1, 1);
            }
            setMenuOption(5);
        }
        else if (nextState == 5) {
            setActionCode(16);
        }
        else if (nextState == 8) {
            setActionCode(4);
        }
        else if (nextState == 10) {
            DicePlayer bidder = dicePlayers[activePlayer];
            boolean isBidFalse = isBidFalse();
            showPrompt(bidder, bidder.getBluffResultPhrase(isBidFalse),
                    isBidFalse ? 5 : 3, -1);
            setActionCode(5);
        }
        else if (nextState == 9) {
            // The action-7 penalty goes to activePlayer when isBidFalse holds, otherwise to
            // activeIndex.
            applyAction(dicePlayers[isBidFalse() ? activePlayer : activeIndex], 7, 1, 1);
            setActionCode(6);
        }
    }

   static boolean isBidFalse() {
        int matchingDice = 0;
        for (int i = dicePlayers.length; --i >= 0; ) {
            if (dicePlayers[i].active)
                matchingDice += dicePlayers[i].countValue(currentBidFace);
        }
        // Counts only active players; true when their combined count at currentBidFace is still below
        // currentBidCount.
        return (matchingDice < currentBidCount);
    }

   public static void applyAction(DicePlayer dicePlayer, int action, int bidCount, int bidFace) {
        if (action == 1) {
            showPrompt(dicePlayer, dicePlayer.getEntryPhrase(), 3, -1);
            dicePlayer.removeChips(currentStake);
            addToPot(currentStake);
            if (advanceToNext())
                setMenuOption(2);
        }
        else if (action == 6) {
            dicePlayer.addChips(winnerShare);
            potTotal -= winnerShare;
        }
        else if (action == 4) {
            showPrompt(dicePlayer, DicePlayer.formatMultiplier(bidCount), 2, bidFace - 1);
            currentBidCount = bidCount;
            currentBidFace = bidFace;
            if (advanceToNext())
                resolveAfterRaise();
        }
        else if (action == 5) {
            showPrompt(dicePlayer, dicePlayer.getLiarPhrase(), 5, -1);
            setMenuOption(8);
        }
        else if (action == 7) {
            dicePlayer.loseDie();
            showPrompt(dicePlayer, dicePlayer.getRollPhrase(), 6, -1);
        }
    }

   public static void applyQuickAction(DicePlayer dicePlayer, int action) {
        applyAction(dicePlayer, action, 1, 1);
    }

   public static String getHandName(int rank) {
        String[] handNames = new String[9];
        handNames[0] = "Nic, zupe\u0142nie nic";
        handNames[1] = "Para";
        handNames[2] = "Dwie pary";
        handNames[3] = "Tr\u00f3jka";
        handNames[4] = "Ma\u0142y strit";
        handNames[5] = "Du\u017cy strit";
        handNames[6] = "Full";
        handNames[7] = "Kareta";
        handNames[8] = "Poker!";
        // rank must be 1..9; 0 or 10 throws ArrayIndexOutOfBoundsException.
        return handNames[rank - 1];
    }

   public static void applyTurn(DicePlayer dicePlayer, int actionIndex, int raiseFactor) {
        if (actionIndex == 1) {
            showPrompt(dicePlayer, dicePlayer.getEntryPhrase(), 2, -1);
            dicePlayer.removeChips(currentStake);
            addToPot(currentStake);
            if (advanceToNext())
                setMenuOption(2);
        } else if (actionIndex == 2) {
            resetHeld(false);
        }
        else if (actionIndex == 10) {
            releaseUnkept();
        } else if (actionIndex == 3) {
            dicePlayer.evaluateHand();
            dicePlayer.incrementWaits();
            showPrompt(dicePlayer, dicePlayer.getCategoryName(), 2, -1);
        } else if (actionIndex == 11) {
            resetAll(false);
            if (advanceToNext()) {
                rerollCount++;
                // rerollCount counts completed rerolls; the third one, or any reroll after an all-in,
                // ends the drawing (state 6).
                if (allInPlayed || rerollCount == 3) {
                    setMenuOption(6);
                } else {
                    setMenuOption(3);
                }
            }
        } else if (actionIndex == 4) {
            // A raiseFactor of 1 gives newBet equal to the stake and counts as a plain call. Only a
            // larger bet raises the stake and sets stakeRaised, which sends the round to state 5
            // instead of 4.
            int newBet = raiseFactor * currentStake;
            if (newBet > currentStake) {
                showPrompt(dicePlayer, dicePlayer.raise(raiseFactor, 1), 3, -1);

                currentStake = newBet;
                stakeRaised = true;
            } else {
                showPrompt(dicePlayer, dicePlayer.getEntryPhrase(), 3, -1);
            }

            dicePlayer.placeBet(newBet);
            addToPot(newBet);
            if (advanceToNext()) {
                if (stakeRaised) {
                    setMenuOption(5);
                } else {
                    setMenuOption(4);
                }
            }
        } else if (actionIndex == 5) {
            // Players who already match the stake pay nothing. Otherwise the difference returned
            // by adjustBet goes into the pot.
            if (!dicePlayer.hasMatchedBet()) {
                showPrompt(dicePlayer, dicePlayer.getCallPhrase(), 5, -1);
                potTotal += dicePlayer.adjustBet(currentStake);
            }

            if (advanceToNext())
                setMenuOption(9);
        } else if (actionIndex == 6) {
            showPrompt(dicePlayer, dicePlayer.getPassPhrase(), 5, -1);
            dicePlayer.bust();
            // Checked before advanceToNext so the round ends at once when only one player is left.
            if (hasSingleActive()) {
                setMenuOption(6);
                return;
            }
            if (advanceToNext()) {
                if (lastActionCode == 3) {
                    setMenuOption(5);
                } else {
                    setMenuOption(9);
                }
            }
        } else if (actionIndex == 9) {
            dicePlayer.allIn = true;
            showPrompt(dicePlayer, dicePlayer.getAllInPhrase(), 2, -1);
            addToPot(dicePlayer.betAll());
            if (allInPlayed) {
                if (advanceToNext()) {
                    setMenuOption(9);
                }
            } else {
                // The first all-in switches on allInPlayed; later all-ins just advance the turn.
                allInPlayed = true;
                if (lastActionCode == 3) {
                    resetTarget(activeIndex);
                    setMenuOption(10);
                }
                else if (advanceToNext()) {
                    setMenuOption(9);
                }
            }
        } else if (actionIndex == 7) {
            dicePlayer.addChips(winnerShare);
            potTotal -= winnerShare;
        }
    }

   public static void applyQuickTurn(DicePlayer dicePlayer, int actionIndex) {
        applyTurn(dicePlayer, actionIndex, 1);
    }

   public static int getStanding(DicePlayer dicePlayer) {
        // Tracks the lowest active total (starting from 21) and the highest (starting from 0).
        // Returns 0 for the lowest, 2 for the highest, 1 otherwise. Lowest is tested first, so
        // equal totals give 0.
        int lowestTotal = 21;
        int highestTotal = 0;
        for (int i = dicePlayers.length; --i >= 0; ) {
            if (dicePlayers[i].active) {
                int playerTotal = dicePlayers[i].total;
                if (playerTotal <= lowestTotal) { lowestTotal = playerTotal; }
                if (playerTotal >= highestTotal) highestTotal = playerTotal;
            }
        }
        if (lowestTotal == dicePlayer.total) return 0;

        if (highestTotal == dicePlayer.total) return 2;
        return 1;
    }

   static int getStandingPhase(DicePlayer dicePlayer) {
        // Maps the payout index 0, 1, 2 to status 5, 2, 3.
        int[] phases = new int[3];
        phases[0] = 5;
        phases[1] = 2;
        phases[2] = 3;
        return phases[getStanding(dicePlayer)];
    }

   public static int getBestTotal() {
        int best = 0;
        for (int i = dicePlayers.length; --i >= 0; ) {
            int playerTotal = dicePlayers[i].total;
            // Totals over 21 are skipped, so the result is 0 when no active player is at or below
            // 21.
            if (dicePlayers[i].active && playerTotal <= 21 && playerTotal >= best) {
                best = playerTotal;
            }
        }
        return best;
    }

   public static int getHeldSum() {
        if (options == null)
            return 0;
        int sum = 0;
        for (int i = options.length; --i >= 0; ) {
            if (keptDice[i])
                sum += options[i];
        }
        // Doubled in mode 2, e.g. held 4 + 6 = 10 becomes 20.
        if (lastActionCode == 2)
            sum <<= 1;
        return sum;
    }

   public static void applyMove(DicePlayer dicePlayer, int action) {
        applyMoveFull(dicePlayer, action, 1);
    }

   public static void applyMoveFull(DicePlayer dicePlayer, int action, int stakeMultiplier) {
        if (action == 1) {
            showPrompt(dicePlayer, dicePlayer.getEntryPhrase(), 2, -1);
            dicePlayer.removeChips(currentStake);
            addToPot(currentStake);
            if (advanceToNext())
                setMenuOption(2);
        } else if (action == 2) {
            // drawRequested records that a draw was requested; phase 9 uses it to decide whether
            // another draw round (state 3) follows.
            drawRequested = true;
            resetHeld(true);
        }
        else if (action == 3) {
            dicePlayer.addTotal(getHeldSum());
        } else if (action == 11) {
            resetAll(false);
            if (!dicePlayer.active) {
                showPrompt(dicePlayer, dicePlayer.getLosePhrase(), 6, -1);
            }
            // The round ends (state 7) when this player hits 21 or is the last one active, without
            // waiting for the others.
            if (hasSingleActive() || dicePlayer.hasTwentyOne()) {
                setMenuOption(7);
            }
            else if (advanceToNext()) {
                if (allInPlayed) {
                    setMenuOption(7);
                } else {
                    setMenuOption(3);
                }
            }
        } else if (action == 4) {
            int newBet = stakeMultiplier * currentStake;
            if (newBet > currentStake) {
                showPrompt(dicePlayer,
                        dicePlayer.raise(stakeMultiplier,
                                getStanding(dicePlayer)), getStandingPhase(dicePlayer),
                        -1);

                currentStake = newBet;
                stakeRaised = true;
            } else {
                showPrompt(dicePlayer, dicePlayer.getEntryPhrase(), 3, -1);
            }

            dicePlayer.placeBet(newBet);
            // Unlike applyTurn, the bet goes straight into potTotal rather than through
            // addToPot.
            potTotal += newBet;
            if (advanceToNext()) {
                if (stakeRaised) {
                    setMenuOption(5);
                } else {
                    setMenuOption(4);
                }
            }
        } else if (action == 5) {
            if (!dicePlayer.hasMatchedBet()) {
                showPrompt(dicePlayer, dicePlayer.getCallPhrase(),
                        getStandingPhase(dicePlayer), -1);
                potTotal += dicePlayer.adjustBet(currentStake);
            }
            if (advanceToNext()) {
                setMenuOption(4);
            }
        } else if (action == 6) {
            dicePlayer.bust();
            showPrompt(dicePlayer, dicePlayer.getPassPhrase(), 5, -1);
            if (hasSingleActive()) {
                setMenuOption(7);
                return;
            }
            if (advanceToNext()) {
                setMenuOption(4);
            }
        }
        else if (action == 7) {
            dicePlayer.addChips(winnerShare);
            potTotal -= winnerShare;
        }
        else if (action == 9) {
            showPrompt(dicePlayer, dicePlayer.getNoRollPhrase(), 2, -1);
            if (advanceToNext()) {
                if (drawRequested &&
                        !allInPlayed) {
                    setMenuOption(3);
                } else {
                    setMenuOption(7);
                }
            }
        } else if (action == 10) {
            dicePlayer.allIn = true;
            showPrompt(dicePlayer, dicePlayer.getAllInPhrase(), 5, -1);
            potTotal += dicePlayer.betAll();
            if (allInPlayed) {
                if (advanceToNext()) {
                    setMenuOption(4);
                }
            } else {
                allInPlayed = true;
                if (lastActionCode == 3) {
                    resetTarget(activeIndex);
                    setMenuOption(6);
                }
                else if (advanceToNext()) {
                    setMenuOption(4);
                }
            }
        }
    }

   static void computeShare(int winnerCount) {
        // Integer division: with a pot of 100 and 3 winners each gets 33, and the 1 left over
        // stays in potTotal.
        winnerShare = potTotal / winnerCount;
    }

   public static boolean isBlackjack() {
        if (gameVariant == 0) return true;
        return false;
    }

   public static boolean isPoker() {
        if (gameVariant == 2) return true;
        return false;
    }

   public static boolean isLiarsDice() {
        if (gameVariant == 1) return true;
        return false;
    }

   static void resetHeld(boolean selected) {
        setGameState(3);
        resetAll(selected);
        // Focus starts on the last slot.
        rollingDie = options.length - 1;
        rollSkipped = false;
    }

   static void releaseUnkept() {
        for (int i = options.length; --i >= 0;) {
            // Clearing an unkept slot also flips its mark back, so options and markedDice stay in
            // step.
            if (markedDice[i]) {
                options[i] = 0;
                toggleMark(i);
            }
        }
        rollingDie = options.length - 1;
        // find the last slot that is still empty
        while (options[rollingDie] != 0 && --rollingDie >= 0);
        // No empty slot left means every value is kept, which selects option 2 instead of 4.
        if (rollingDie < 0) {
            setGameState(2);
        } else {
            setGameState(4);
        }
    }

   static void showPromptUntimed(DicePlayer dicePlayer, String actionPhrase, int phase) {
        setGameState(5);
        showMessage(dicePlayer, actionPhrase, false, -1);
        dicePlayer.setAnimation(phase);
    }

   static void showPrompt(DicePlayer dicePlayer, String actionPhrase, int phase, int iconFrame) {
        setGameState(5);
        showMessage(dicePlayer, actionPhrase, true, iconFrame);
        dicePlayer.setAnimation(phase);
    }

   public static void requestEarlyEnd() {
        earlyEndRequested = true;
    }

   static void resetFlags(boolean selected) {
        keptDice = fillBooleans(keptDice, selected);
    }

   static void resetAll(boolean selected) {
        options = fillInts(options, 0);
        keptDice = fillBooleans(keptDice, selected);
        markedDice = fillBooleans(markedDice, false);
    }

   public static void toggleKept(int dieIndex) {
        // The kept flag and the mark flip together, keeping keptDice and markedDice in step.
        keptDice[dieIndex] = !keptDice[dieIndex];
        toggleMark(dieIndex);
    }

   public static void toggleMark(int dieIndex) {
        markedDice[dieIndex] = !markedDice[dieIndex];
    }

   public static void selectDie(int face) {
        dropExcept(face, -1);
    }

   public static void dropExcept(int face, int otherFace)
	{
		int j;

		j = options.length;
		do
		{
			// Walks from the end and toggles every option equal to neither face nor otherFace.
			if (--j < 0)
			{
				break;
			}

			if (options[j] != face && options[j] != otherFace)
			{
				toggleMark(j);
			}
		}
		while (true);
	}

   static void setGameState(int state)
	{
		gameState = state;
		animationTick = 0;
	}

   public static int rollDie()
	{
		// The draw is divided by 10000 and 1 is added. A draw of 34567 gives 1 + 3 = 4.
		return 1 + randomRange(random, 0, 60000) / 10000;
	}

   public static boolean allDiceRolled()
	{
		int i;
		// A null options array means nothing is seated. An empty one counts as all seated.
		if (options == null)
		{
			return false;
		}

		i = options.length;
		do
		{
			if (--i < 0)
			{
				break;
			}

			if (options[i] == 0)
			{
				return false;
			}
		}
		while (true);

		return true;
	}

   static void showPhonePrompt()
	{
		beginTurn();
		// The hand-over message appears only when the turn passes to a different player.
		// resetRound sets lastPrompted to -1, so the first one always shows.
		if (lastPrompted != activeIndex)
		{
			showMessage(formatOne("Podaj telefon graczowi:\n%1", Fighter.getFullName(dicePlayers[activeIndex].view.slot)), handOverLabel);
		}
		lastPrompted = activeIndex;
	}

   static boolean advanceToNext()
	{
		activePlayer = activeIndex;
		return skipToNextPlayer();
	}

   static boolean skipToNextPlayer()
	{
		boolean flag, wrapped;
		int next;
		wrapped = false;
		next = cursor;
		do
		{
			next = wrap(next + 1, 0, dicePlayers.length);
			// skipSteps counts the steps taken since it was last reset. Once it reaches the player
			// count the loop stops even if every player is done, so it cannot spin forever.
			if (++skipSteps >= dicePlayers.length)
			{
				wrapped = true;
			}
		}
		while (dicePlayers[next].isDone() && !wrapped);

		// When another player can act, only cursor moves. activeIndex stays put, so resolveTurn
		// sees them differ and holds the turn.
		if (!(flag = canAct()))
		{
			cursor = next;
			activeIndex = next;
			if (!wrapped)
			{
				beginTurn();
			}
		}
		else
		{
			cursor = next;
		}
		finishFlag = flag;
		return wrapped;
	}

   static void resolveTurn()
	{
		// The skip counter restarts for each resolution.
		skipSteps = 0;
		if (isMultiMode())
		{
			if (cursor != activeIndex)
			{
				finishFlag = true;
				skipResetPending = true;
				return;
			}
			if (canAct())
			{
				showPhonePrompt();
			}
			else
			{
				beginTurn();
			}
			return;
		}
		activeIndex = leadSeat;
		cursor = leadSeat;
		beginTurn();
	}

   static void resolveAfterRaise()
	{
		skipSteps = 0;
		cursor = leadSeat;
		if (canAct())
		{
			if (cursor != activeIndex)
			{
				finishFlag = true;
				return;
			}
			if (dicePlayers[cursor].isDone())
			{
				skipToNextPlayer();
			}
			else
			{
				showPhonePrompt();
			}
			return;
		}
		if (dicePlayers[cursor].isDone())
		{
			skipToNextPlayer();
			return;
		}
		activeIndex = cursor;
		beginTurn();
	}

   static boolean canAct()
	{
		boolean actingBlocked;
		if (!isMultiMode())
		{
			return false;
		}
		{
			actingBlocked = false;
			do
			{
				// Acting is blocked in Blackjack or Poker while lastActionCode is at most 1, and
				// in Liar's Dice while it is at most 2.
				if (!isBlackjack() || lastActionCode > 1)
				{
					if (!isPoker() || lastActionCode > 1)
					{
						if (!isLiarsDice() || lastActionCode > 2)
						{
							break;
						}
					}
				}
				actingBlocked = true;
			}
			while (false);
		}
		if (actingBlocked)
		{
			return false;
		}
		return true;
	}

   static void beginTurn()
	{
		// Only human players get the betting menu. AI turns leave menuPlayer unchanged.
		if (dicePlayers[activeIndex].isHuman())
		{
			menuPlayer = dicePlayers[activeIndex];
			menuPlayer.markReady();
			chosenRaise = minRaise;
			chosenBidCount = 1;
			chosenBidFace = 1;
			// Integer division, so currentStake must not be 0. For example, 350 chips at stake 100
			// with opponentsCount 5 gives min(5, 3) = 3.
			maxRaise = min(raiseLimit, menuPlayer.chips / currentStake);
			optionStripState = 2;
		}
	}

   static boolean hasSingleActive()
	{
		int activeCount;
		int k;
		activeCount = 0;
		k = dicePlayers.length;
		do
		{
			if (--k < 0)
			{
				break;
			}
			if (dicePlayers[k].active)
			{
				++activeCount;
			}
		}
		while (true);

		if (activeCount == 1)
		{
			return true;
		}
		return false;
	}

   static void addToPot(int amount)
	{
		potTotal += amount;
	}

   public static void setDiceValues(int[] values)
	{
		options = copyInts(values);
	}

   static void resetAllBets()
	{
		int index;
		index = dicePlayers.length;
		do
		{
			if (--index < 0)
			{
				break;
			}
			dicePlayers[index].resetBet();
		}
		while (true);
	}

   static void setTargetIndex(int index)
	{
		leadSeat = index;
		cursor = index;
		skipSteps = 0;
	}

   /**
	 * Unlike setTargetIndex, this leaves cursor where it is.
	 */
   static void resetTarget(int index)
	{
		leadSeat = index;
		skipSteps = 0;
	}

   static String getGameName(int i)
	{
		// Only indices 0 to 2 are valid. Any other index throws.
		return new String[]
		{"Blackjack", "Liar's Dice", "Poker"}[i];
	}

   static boolean allSettled()
	{
		int j;
		j = dicePlayers.length;
		do
		{
			if (--j < 0)
			{
				break;
			}

			if (dicePlayers[j].active && !dicePlayers[j].hasMatchedBet())
			{
				return false;
			}
		}
		while (true);

		return true;
	}

   public static int totalActiveDice()
	{
		int diceCount;
		int k;
		diceCount = 0;
		k = dicePlayers.length;
		do
		{
			if (--k < 0)
			{
				break;
			}
			if (dicePlayers[k].active)
			{
				diceCount += dicePlayers[k].countdown;
			}
		}
		while (true);
		return diceCount;
	}

   public static DicePlayer findLeader()
	{
		int leaderIndex;
		int k;
		leaderIndex = 0;
		k = dicePlayers.length;
		do
		{
			// The loop stops before testing index 0, so player 0 is the default. It is returned
			// whenever no active player has greater strength, even if player 0 is inactive.
			// Because the comparison is strict, a tie keeps the higher index that was found first.
			if (--k <= 0)
			{
				break;
			}
			if (dicePlayers[k].active && dicePlayers[k].strength > dicePlayers[leaderIndex].strength)
			{
				leaderIndex = k;
			}
		}
		while (true);

		return dicePlayers[leaderIndex];
	}

   public static DicePlayer findBestSecondary()
	{
		int j;
		int k;
		j = 0;
		k = dicePlayers.length;
		do
		{
			if (--k <= 0)
			{
				break;
			}
			// A player replaces the candidate only if both bidValue and limit are strictly
			// greater.
			if (dicePlayers[k].active && dicePlayers[k].bidValue > dicePlayers[j].bidValue && dicePlayers[k].maxFace > dicePlayers[j].maxFace)
			{
				j = k;
			}
		}
		while (true);

		return dicePlayers[j];
	}

   static void resetRound()
	{
		roundsPlayed = 0;
		leadSeat = 0;
		activeIndex = 0;
		cursor = 0;
		skipSteps = 0;
		lastPrompted = -1;
		earlyEndRequested = false;
		potTotal = 0;
		shownPot = 0;
		roundTied = false;
		startNewRound();
	}

   static void startNewRound()
	{
		currentStake = startingBet();
		stakeRaised = false;
		allInPlayed = false;
		drawRequested = false;
		currentBidCount = 0;
		currentBidFace = 1;
		rerollCount = 0;
		bestScoreZero = false;

		int idx = dicePlayers.length;
		while (--idx >= 0)
		{
			dicePlayers[idx].startRound(dicePlayers[idx].hasChips(computeStartValue()));
		}

		// roundsPlayed is 0 after resetRound, so the rematch prompt appears only from the second
		// round on. callFlag is read here and cleared at the end.
		if (++roundsPlayed > 1)
		{
			final DicePlayer dp = dicePlayers[cursor];
			dp.setAnimation(roundTied ? 2 : 3);
			if (gameMode == 3)
			{
				if (goalType == -1)
				{
					setActionCode(0);
					showPromptUntimed(dp, dp.getRematchPhrase(false), 2);
				}
				else if (goalType == 0)
				{
					setActionCode(0);
					showPromptUntimed(dp, dp.getRematchPhrase(roundTied), 2);
				}
				else
				{
					setActionCode(0);
					showPromptUntimed(dp, dp.getRematchPhrase(false), 2);
				}
			}
			else
			{
				setActionCode(0);
				showPromptUntimed(dp, dp.getRematchPhrase(false), 2);
			}
		}
		else
		{
			setActionCode(0);
		}
		roundTied = false;
	}

   static void finishPlayerTurn()
	{
		final DicePlayer dp;
		dp = dicePlayers[cursor];
		showPrompt(dp, dp.getResultPhrase(roundTied), roundTied ? 2 : 4, -1);
		setActionCode(17);
	}

   public static int computeStartValue()
	{
		int j;
		j = startingBet();
		if (!isLiarsDice())
		{
			// Outside Liar's Dice a player needs one more than the starting bet, for example
			// 101 against 100.
			++j;
		}
		return j;
	}

   static void processCurrentAction()
	{
		int count = 0;
		boolean humanPlay = false;
		int idx = dicePlayers.length;

		while (--idx >= 0)
		{
			if (dicePlayers[idx].hasChips(computeStartValue()))
			{
				count++;
				if (dicePlayers[idx].isHuman())
				{
					humanPlay = true;
				}
			}
		}

		// Play continues only if at least two players can cover the next start value and at least
		// one of them is human.
		boolean canPlayAgain = humanPlay && count > 1;
		final DicePlayer dp = dicePlayers[cursor];
		// Code 18 marks a human dealer. applyDealerAction passes that to handleDeal as a win.
		final int id = dp.isHuman() ? 18 : 19;
		final String phrase = dp.getTavernPhrase();

		if (isSingleMode())
		{
			if (goalType == -1)
			{
				if (!canPlayAgain)
				{
					setActionCode(id);
					showPromptUntimed(dp, phrase, 4);
				}
				else
				{
					startNewRound();
				}
			}
			else
			{
				if (goalType == 0)
				{
					if (roundTied)
					{
						startNewRound();
					}
					else
					{
						setActionCode(id);
						showPromptUntimed(dp, phrase, 4);
					}
				}
				else
				{
					if (dp.chips >= goalChips)
					{
						setActionCode(id);
						showPromptUntimed(dp, phrase, 4);
					}
					else
					{
						if (!roundTied && !canPlayAgain)
						{
							setActionCode(19);
							showPromptUntimed(dp, phrase, 4);
						}
						else
						{
							startNewRound();
						}
					}
				}
			}
		}
		else if (!roundTied && !canPlayAgain)
		{
			setActionCode(id);
			showPromptUntimed(dp, phrase, 4);
		}
		else
		{
			startNewRound();
		}
	}

   static void setActionCode(int code)
	{
		lastActionCode = code;
		actionTimer = 0;
	}

   static void applyDealerAction()
	{
		handleDeal(lastActionCode == 18);
		setActionCode(20);
	}

   static void setMenuOption(int option)
	{
		setActionCode(21);
		resultCode = option;
	}

   static void pollMessage()
	{
		if (nextPage())
		{
			// After the last page, the label picks the next state. Any other label just clears the
			// text.
			if (messageId == tableIntroLabel)
			{
				setGameState(1);
			}
			else
			{
				if (messageId == handOverLabel)
				{
					setGameState(2);
				}
			}
			messageBoxLines = null;
			messageId = -1;
		}
	}

   static void showMessage(String text, int label)
	{
		messageId = label;
		setText(text);
	}

   public static int startingBet()
	{
		// Single mode uses the current card's stake. Every other case is a flat 100.
		if (gameMode == 3)
		{
			return tavernStake;
		}
		if (isBlackjack())
		{
			return 100;
		}
		if (isPoker())
		{
			return 100;
		}
		return 100;
	}

   public static boolean isMultiMode()
	{
		if (gameMode == 2)
		{
			return true;
		}
		return false;
	}

   public static boolean isSingleMode()
	{
		if (gameMode == 3)
		{
			return true;
		}
		return false;
	}

   static boolean canDouble()
	{
		if (!isSingleMode())
		{
			return false;
		}
		// Cards from 45 up are special in handleDeal and never allow doubling.
		if (currentTavern >= 45)
		{
			return false;
		}
		if (isBlackjack())
		{
			if (lastActionCode == 2)
			{
				return true;
			}
			return false;
		}
		if (isLiarsDice())
		{
			return true;
		}
		if (lastActionCode == 2)
		{
			return true;
		}
		return false;
	}

   // Builds the opponent table for the currently selected card.
   static void loadDeal()
	{
		DicePlayer table[];
		byte aiCount;
		int i = currentTavern;
		goalType = getGoalType(i);
		goalChips = getGoalAmount(i);
		chosenGame = tavernGames[i];
		raiseLimit = tavernRaiseLimits[i];
		tavernStake = tavernStakes[i];
		aiCount = tavernAiCounts[i];
		int playerChips = careerGold;
		// In owner state 1 the player stakes only this card's stake value and the rest of
		// careerGold is held back. handleDeal adds the chips back afterwards. Otherwise the player
		// brings the whole careerGold.
		if (getGoalType(i) == 1)
		{
			playerChips = getNodeStake(i);
			careerGold -= playerChips;
		}
		table = new DicePlayer[aiCount + 1];
		table[0] = new DicePlayer("player", 0, 3, playerChips, 4);
		int baseOffset = triangularSum(aiCount - 1);
		for (int aiIndex = aiCount; --aiIndex >= 0;)
		{
			// seatPositions is read from offset triangularSum(count - 1), so each opponent count
			// has its own run of entries. Each opponent takes two tavernAiTraits bytes: the even one goes
			// to the constructor and the odd one is its personality.
			table[aiIndex + 1] = new DicePlayer((new StringBuffer()).append("AI").append(aiIndex).toString(), 1, seatPositions[baseOffset + aiIndex], tavernAiChips[i][aiIndex], tavernAiTraits[i][(aiIndex << 1) + 0]);
			table[aiIndex + 1].setPersonality(tavernAiTraits[i][(aiIndex << 1) + 1]);
		}

		opponents = table;
		fadeToAction(310, 64);
	}

   static void setGameType(int type)
	{
		gameMode = type;
		playScene = 0;
	}

   static boolean isFirstStage()
	{
		if (sessionStage == 0)
		{
			return true;
		}
		return false;
	}

   static void initPlayers()
	{
		if (gameMode == 3)
		{
			opponents[0].setCheatTokens(cheatTokens);
		}
		else if (gameMode == 1)
		{
			opponents[0].setCheatTokens(new boolean[]
			{
				true, true, true
			});
		}
		else if (gameMode == 2)
		{
			int j = opponents.length;
			while (--j >= 0)
			{
				opponents[j].setCheatTokens(new boolean[]
						{
							true, true, true
						});
			}
		}
		// chosenGame 0 gives two slots and 1 or 2 give five. Any other value leaves dicePlayers
		// unchanged, but playScene still becomes 2.
		if (chosenGame == 0)
		{
			dicePlayers = opponents;
			gameVariant = 0;
			options = new int[2];
			keptDice = new boolean[2];
			markedDice = new boolean[2];
			setGameState(0);
			resetRound();
		}
		else if (chosenGame == 1)
		{
			dicePlayers = opponents;
			gameVariant = 1;
			options = new int[5];
			keptDice = new boolean[5];
			markedDice = new boolean[5];
			setGameState(0);
			resetRound();
		}
		else if (chosenGame == 2)
		{
			dicePlayers = opponents;
			gameVariant = 2;
			options = new int[5];
			keptDice = new boolean[5];
			markedDice = new boolean[5];
			setGameState(0);
			resetRound();
		}
		playScene = 2;
	}

   static void handleDeal(boolean won)
	{
		if (gameMode == 3)
		{
			int shouldSave = 1;
			if (goalType == 1)
			{
				// Owner state 1 held back part of careerGold in loadDeal, so the winnings are added
				// to it. Otherwise the player's chips replace it.
				careerGold += opponents[0].chips;
			}
			else
			{
				careerGold = opponents[0].chips;
			}
			int i = currentTavern;
			if (won)
			{
				tavernStates[i] = 2;
				// Each card has up to four neighbours, stored at tavernLinks[i*4 .. i*4+3]. -1 means
				// no neighbour. Only unseen neighbours (0) become visible (1), so cleared cards
				// (2) keep their state.
				for (int j = 4; --j >= 0;)
				{
					byte neighbourCard;
					if ((neighbourCard = tavernLinks[j + (i << 2)]) > -1 && tavernStates[neighbourCard] == 0)
					{
						tavernStates[neighbourCard] = 1;
					}
				}

				byte awardedToken;
				// A suit is awarded only the first time. A repeat leaves awardedToken at -1, so no suit
				// message is shown.
				if ((awardedToken = tavernTokens[i]) != -1 && !cheatTokens[awardedToken])
				{
					cheatTokens[awardedToken] = true;
				}
				else
				{
					awardedToken = -1;
				}
				if (i == 47)
				{
					pendingInfoMessage = 5;
					mode = 0;
				}
				else if (i == 45 || i == 46)
				{
					// Cards 45 and 46 skip the save, set shouldSave to 0, and step straight onto the next
					// card.
					shouldSave = 0;
					cheatTokens = copyBooleans(opponents[0].cheatTokens);
					pendingInfoMessage = i == 45 ? 12 : 13;
					tavernStates[++currentTavern] = 2;
					updateSelectedPosition();
				}
				else if (i == 11 || i == 28 || i == 42)
				{
					backupState();
				}
				else
				{
					if (awardedToken != -1)
					{
						pendingInfoMessage = awardedToken;
					}
					mode = 1;
				}
			}
			else if (i < 45)
			{
				int gold = careerGold;
				// Starts at Integer.MAX_VALUE. If no card is selectable, any careerGold counts as
				// too poor and the game ends in mode 2.
				int cheapestStake = 0x7fffffff;
				for (int node = tavernStakes.length; --node >= 0;)
				{
					int stake;
					if (isSelectable(node) && (stake = getNodeStake(node)) < cheapestStake)
					{
						cheapestStake = stake;
					}
				}

				if (gold < cheapestStake)
				{
					mode = 2;
					pendingInfoMessage = 4;
				}
			}
			else
			{
				mode = 2;
				pendingInfoMessage = 4;
			}
			playScene = 1;
			// Only a save-worthy outcome writes the record. Cards 45 and 46 clear shouldSave.
			if (shouldSave != 0)
			{
				saveGame();
			}
			fadeToAction(313, 64);
		}
		else
		{
			playScene = 0;
			fadeToAction(286, 64);
		}
	}

   static void requestReload()
	{
		tavernsChanged = true;
		fadeToAction(306, 64);
	}

   // Each AI opponent gets a personality that no other opponent has.
   static void setupAiPlayers(int level, int count, int bet)
	{
		DicePlayer table[] = new DicePlayer[count + 1];
		table[0] = new DicePlayer("player0", 0, 3, bet, 4);
		int baseOffset = triangularSum(count - 1);
		int k = 0;
		int personalities[] = new int[count];
		Random random = Game.random;
		fillInts(personalities, -1);
		for (int i = personalities.length; --i >= 0;)
		{
			// Draws until it finds a value not yet in personalities. -1 never matches because the array
			// starts filled with -1. count must not exceed the number of distinct values
			// randomRange(random, 0, 4) can return, or this loop never ends.
			do
			{
				int candidate = randomRange(random, 0, 4);
				int pos = 0;
				while (pos < personalities.length)
				{
					if (personalities[pos] == candidate)
					{
						break;
					}
					pos++;
				}
				if (pos == personalities.length)
				{
					k = candidate;
					break;
				}
			}
			while (true);
			personalities[i] = k;
		}

		k = count;
		while (--k >= 0)
		{
			table[k + 1] = new DicePlayer((new StringBuffer()).append("AI").append(k + 1).toString(), 1, seatPositions[baseOffset + k], bet, personalities[k]);
		}

		chosenGame = level;
		raiseLimit = 3;
		opponents = table;
		goalType = -1;
	}

   static void backupState()
	{
		backupGold = careerGold;
		backupCheatTokens = copyBooleans(cheatTokens);
		backupGoalHints = copyBooleans(goalHintsShown);
		backupRulesShown = copyBooleans(gameRulesShown);
		backupTavernStates = copyBytes(tavernStates);
		backupTavern = currentTavern;
	}

   static void restoreState(boolean returnToTitle)
	{
		int messageId = -1;
		// Rolls back to the last backupState snapshot unless mode is 1. Message 6 reports the
		// rollback and -1 means none.
		if (!isLoadable())
		{
			careerGold = backupGold;
			cheatTokens = copyBooleans(backupCheatTokens);
			goalHintsShown = copyBooleans(backupGoalHints);
			gameRulesShown = copyBooleans(backupRulesShown);
			tavernStates = copyBytes(backupTavernStates);
			currentTavern = backupTavern;
			messageId = 6;
		}
		playScene = 1;
		pendingInfoMessage = messageId;
		if (returnToTitle)
		{
			queueTitleCommands();
			return;
		}
		setMusic(-1);
		clearPopupEffects();
		selectNode(currentTavern);
		enqueue(524357);
		enqueue(10);
		showLoadingScreen(1, 64);
	}

   /**
	 * Removes record 1, then the whole store, so the new store's single record gets ID 1 again. If
	 * the open fails, recordstore is null and the close throws inside the catch, where it is
	 * swallowed.
	 */
   static void saveGame()
	{
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore("SaveGameStore", false);
			recordstore.deleteRecord(1);
			recordstore.closeRecordStore();
		}
		catch (Exception exception)
		{
			try
			{
				recordstore.closeRecordStore();
			}
			catch (Exception ignored) { }
		}

		try
		{
			RecordStore.deleteRecordStore("SaveGameStore");
		}
		catch (Exception exception)
		{ }

		recordstore = null;
		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			// Record layout is the mode byte, then the remaining fields only when mode is not 0. A
			// reader must follow exactly this order.
			out.writeByte(mode);
			if (mode != 0)
			{
				out.writeInt(careerGold);
				writeBooleans(out, cheatTokens);
				writeBooleans(out, goalHintsShown);
				writeBooleans(out, gameRulesShown);
				out.writeInt(backupGold);
				writeBooleans(out, backupCheatTokens);
				writeBooleans(out, backupGoalHints);
				writeBooleans(out, backupRulesShown);
				writeBytes(out, tavernStates);
				writeBytes(out, backupTavernStates);
				out.writeInt(currentTavern);
				out.writeInt(backupTavern);
			}
			out.close();
			byte data[] = buffer.toByteArray();
			recordstore = RecordStore.openRecordStore("SaveGameStore", true);
			recordstore.addRecord(data, 0, data.length);
			recordstore.closeRecordStore();
		}
		catch (Exception exception)
		{
			try
			{
				recordstore.closeRecordStore();
			}
			catch (Exception ignored) { }
		}
	}

   static boolean isLoadable()
	{
		if (mode == 1)
		{
			return true;
		}
		return false;
	}

   public static final String formatScore(int value)
	{
		// Caps the display at 999999. Negative values pass through unchanged.
		return Integer.toString(min(999999, value));
	}

   // Draws the map tiles that fall inside the given clip rectangle.
   static final void drawMapTiles(Graphics graphics, int originX, int originY, int clipX, int clipY, int clipW, int clipH)
	{
		int tileW;
		int tileH;
		int startCol;
		int endCol;
		int startRow;
		int endRow;
		int py;
		int px;
		int mapIndex;
		int tile;
		tileW = getFrameWidth(boundTileSlot);
		tileH = getFrameHeight(boundTileSlot);
		// Converts the clip to the tile range it covers, clamped to the map. For example, with
		// tileW 16, clipX 40 and clipW 50, that is columns 2 to 5.
		startCol = max(clipX / tileW, 0);
		endCol = min((clipX + clipW - 1) / tileW, boundMapWidth - 1);
		startRow = max(clipY / tileH, 0);
		endRow = min((clipY + clipH - 1) / tileH, boundMapHeight - 1);

		// The first visible row may start above originY when the clip cuts through a tile.
		py = originY + (startRow * tileH - clipY);
		for (int row = startRow; row <= endRow; row++)
		{
			px = originX + (startCol * tileW - clipX);
			mapIndex = row * boundMapWidth + startCol;

			for (int col = startCol; col <= endCol; col++)
			{
				tile = boundTiles[mapIndex] & 0xFF;
				// The byte indexes a lookup table whose value is frame + 1. A value of 0 or below
				// draws nothing.
				if ((tile = boundTileFrames[tile]) > 0)
				{
					drawFrame(boundTileSlot, graphics, tile - 1, px, py);
				}

				mapIndex++;
				px += tileW;
			}

			py += tileH;
		}
	}

   static void loadHeader()
	{
		try
		{
			DataInputStream data = new DataInputStream(openResource(67));
			// The first byte is the start card and the second is the card count. The start card is
			// marked visible.
			currentTavern = data.readUnsignedByte();
			tavernStates = new byte[data.readUnsignedByte()];
			tavernStates[currentTavern] = 1;
			data.close();
		}
		catch (Exception exception) { }
	}

   static void clearCaches()
	{
		mapPaths = null;
		pathDotX = null;
		pathDotY = null;
	}

   static void loadCardData()
	{
		try
		{
			DataInputStream data = new DataInputStream(openResource(67));
			// The start index was already read by loadHeader. If any read fails, the exception is
			// swallowed and the arrays stay partly filled.
			data.readUnsignedByte();
			int count = data.readUnsignedByte();
			tavernX = new int[count];
			tavernY = new int[count];
			tavernGames = new byte[count];
			tavernStakes = new int[count];
			tavernGoals = new int[count];
			tavernTokens = new byte[count];
			tavernRaiseLimits = new byte[count];
			tavernAiCounts = new byte[count];
			tavernAiChips = new int[count][];
			tavernAiTraits = new byte[count][];
			for (int idx = 0; idx < count; idx++)
			{
				tavernX[idx] = data.readInt();
				tavernY[idx] = data.readInt();
				tavernGames[idx] = data.readByte();
				tavernStakes[idx] = data.readUnsignedShort();
				tavernGoals[idx] = data.readInt();
				tavernTokens[idx] = data.readByte();
				tavernRaiseLimits[idx] = data.readByte();
				tavernAiCounts[idx] = data.readByte();
				byte aiCount = tavernAiCounts[idx];
				tavernAiChips[idx] = new int[aiCount];
				tavernAiTraits[idx] = new byte[aiCount << 1];
				int slot = 0;
				int remaining = aiCount;
				while (--remaining >= 0)
				{
					tavernAiChips[idx][slot] = data.readInt();
					tavernAiTraits[idx][(slot << 1) + 0] = data.readByte();
					tavernAiTraits[idx][(slot << 1) + 1] = data.readByte();
					slot++;
				}
			}
			// Four neighbour bytes per card follow the per-card records.
			data.readFully(tavernLinks = new byte[count << 2]);
			selectNode(currentTavern);
			readPaths(data);
			data.close();
		}
		catch (Exception exception)
		{ }
	}

   static int findCardIndex(int id, int rank)
	{
		// Starts at length - 3, so the last two cards are never matched. A miss returns 0, which
		// looks the same as a match at index 0.
		for (int i = tavernX.length - 2; --i >= 0;)
		{
			if (tavernX[i] == id && tavernY[i] == rank)
			{
				return i;
			}
		}

		return 0;
	}

   static void readPaths(DataInputStream dataInputStream) throws IOException {
        int count;
        int i;
        // Each row holds the start node, end node, min X, max X, min Y, max Y (in pixels) and the
        // point count.
        mapPaths = new int[count = dataInputStream.readUnsignedByte()][7];
        int[] sizes = new int[count];
        int[][] coords = new int[count][8];
        int total = 0;
        for (i = 0; i < count; i++) {

            for (int j = 0; j < 8; j++) {
                coords[i][j] = dataInputStream.readInt();
            }

            // The byte is already 0..255, so the shift pair leaves it unchanged.
            sizes[i] = dataInputStream.readUnsignedByte() << 16 >> 16;
            total += sizes[i];
            // Endpoints are matched to nodes using the unscaled coordinates.
            mapPaths[i][0] = findCardIndex(coords[i][0], coords[i][1]);
            mapPaths[i][1] = findCardIndex(coords[i][6], coords[i][7]);
            // The box spans all four control points, and the curve stays inside their hull, so
            // every sampled point lies in the box. Min and max are taken before scaling; the scale
            // is positive, so the order is kept.
            mapPaths[i][2] = coords[i][0];
            mapPaths[i][3] = coords[i][0];
            for (int j = 2; j <= 6; j += 2) {
                mapPaths[i][2] = min(coords[i][j], mapPaths[i][2]);
                mapPaths[i][3] = max(coords[i][j], mapPaths[i][3]);
            }
            mapPaths[i][2] *= 24;
            mapPaths[i][2] >>= 16;
            mapPaths[i][3] *= 24;
            mapPaths[i][3] >>= 16;
            mapPaths[i][4] = coords[i][1];
            mapPaths[i][5] = coords[i][1];
            for (int j = 3; j <= 7; j += 2) {
                mapPaths[i][4] = min(coords[i][j], mapPaths[i][4]);
                mapPaths[i][5] = max(coords[i][j], mapPaths[i][5]);
            }
            mapPaths[i][4] *= 24;
            mapPaths[i][4] >>= 16;
            mapPaths[i][5] *= 24;
            mapPaths[i][5] >>= 16;
            mapPaths[i][6] = sizes[i];
        }
        // Points of all paths are stored back to back in file order. drawBoard walks them with the
        // same running offset.
        pathDotX = new int[total];
        pathDotY = new int[total];
        int offset = 0;
        for (int pathIndex = 0; pathIndex < count; pathIndex++) {
            // Coordinates are scaled by 24/65536, so a stored value of 65536 becomes 24 pixels.
            int x0 = (coords[pathIndex][0] * 24) >> 16;
            int y0 = (coords[pathIndex][1] * 24) >> 16;
            int x1 = (coords[pathIndex][2] * 24) >> 16;
            int y1 = (coords[pathIndex][3] * 24) >> 16;
            int x2 = (coords[pathIndex][4] * 24) >> 16;
            int y2 = (coords[pathIndex][5] * 24) >> 16;
            int x3 = (coords[pathIndex][6] * 24) >> 16;
            int y3 = (coords[pathIndex][7] * 24) >> 16;
            int size = sizes[pathIndex];
            int pointIndex = offset;
            int sampleCount = size - 1;
            int curveParam = 0;
            // Step in t between samples. size must be at least 3, since size 2 makes the divisor
            // zero. For size 5, sampleCount is 4 and tDelta is 21845, so samples fall at 0, 21845,
            // 43690 and 65535.
            int tDelta = 65536 / (sampleCount - 1);
            pathDotX[pointIndex] = x0;
            pathDotY[pointIndex] = y0;
            pointIndex++;
            // points of the cubic Bezier curve in 16.16 fixed point
            int s = 0;
            // Writes sampleCount points after the start point, so each path fills exactly sizes[pathIndex]
            // slots. The first sample, at 0, repeats the start point.
            while (s <= sampleCount - 1) {
                // t is the complementary parameter, 65536 - curveParam. The two middle weights are tripled
                // below, as the cubic form requires.
                int t = 65536 - curveParam;
                int tSquared = squareFixed(t);
                int paramSquared = squareFixed(curveParam);
                int b0 = mulFixed(t, tSquared);
                int b1 = mulFixed(curveParam, tSquared);
                int b2 = mulFixed(t, paramSquared);
                int b3 = mulFixed(curveParam, paramSquared);
                int px = ((((b0 * x0) + ((b1 * x1) * 3)) + ((b2 * x2) * 3)) + (b3 * x3)) >> 16;
                int py = ((((b0 * y0) + ((b1 * y1) * 3)) + ((b2 * y2) * 3)) + (b3 * y3)) >> 16;
                pathDotX[pointIndex] = px;
                pathDotY[pointIndex] = py;
                pointIndex++;
                curveParam += tDelta;
                s++;
            }
            offset += sizes[pathIndex];
        }
    }

   static int getNodeStake(int i) {
        int goalType;
        if ((goalType = getGoalType(i)) == 1) {
            return tavernAiChips[i][0];
        }
        // The multiplier is 1 only for type 1 nodes whose owner state is 0. All other nodes pay
        // ten times the base stake.
        return tavernStakes[i] * ((tavernGames[i] != 1 || goalType != 0) ? 10 : 1);
    }

   static int getGoalAmount(int i) {
        if (getGoalType(i) == 1) {
            return tavernGoals[i];
        }
        // Returns -1 unless the node has a positive owner.
        return -1;
    }

   static int getGoalType(int i) {
        // 1 for any positive owner, otherwise the raw value (0 or negative).
        return min(tavernGoals[i], 1);
    }

   static String getGoalLabel(int goalType, int goalAmount) {
        // goalType runs from -1 to 1. Only goalType == 1 has the %1 placeholder for goalAmount.
        return formatInt(new String[]{"Wszystko albo nic", "Jedno rozdanie", "Ugraj %1"}[goalType + 1], goalAmount);
    }

   static void updateSelectedPosition() {
        int nodeX = tavernX[currentTavern];
        int nodeY = tavernY[currentTavern];
        viewTargetX = nodeX;
        viewTargetY = nodeY;
    }

   static boolean isSelectable(int i) {
        // A negative index, or any node in state 0, is not selectable.
        if ((i > -1? tavernStates[i] : 0) != 0) {
            return true;
        }
        return false;
    }

   static void selectNode(int node) {
        // An unselectable node leaves both the selection and the camera target unchanged.
        if (isSelectable(node)) {
            currentTavern = node;
            updateSelectedPosition();
        }
    }

   /**
     * Valid indices are 0..47; any other index throws.
     */
   static String getTavernName(int i) {
        return new String[]{
                "Czarna Per\u0142a",
                "Parchaty Stokwisz",
                "Oko Behemota",
                "Weso\u0142y Tryton",
                "Ch\u0119tna Jane",
                "Syreni \u015bpiew",
                "Szczerbaty rekin",
                "Grota Kaszalota",
                "Siedem mew",
                "Jednooki Joe",
                "Kuternoga",
                "Moczymorda",
                "Zbutwia\u0142a z\u0119za",
                "S\u0142ona bryza",
                "R\u00f3\u017ca wiatr\u00f3w",
                "Czwarta szklanka",
                "Kotwica",
                "Kl\u0105twa Lewiatana",
                "P\u0119kni\u0119ty kabestan",
                "U\u015bcisk Krakena",
                "Dziurawy kufel",
                "Na klifie",
                "Dwa klipry",
                "Mielizna",
                "Bia\u0142y szkwa\u0142",
                "Pijany albatros",
                "B\u0142\u0119kitna ostryga",
                "Parchaty marlin",
                "Przegni\u0142y bryk",
                "Rudobrody",
                "Czaszka i piszczel",
                "Ostatnia przysta\u0144",
                "S\u0142omiany wdowiec",
                "W\u0105\u017c Morski",
                "Krwawa Marry",
                "Kubryk",
                "Szkorbut",
                "Parszywy los",
                "Pe\u0142na kabza",
                "Rozstaje",
                "Aylo",
                "Psia wachta",
                "Skrzynia umrzyka",
                "\u0141ajdak i ladacznica",
                "Niewierna",
                "Wilk morski 1/3",
                "Wilk morski 2/3",
                "Wilk morski 3/3"
        }[i];
    }

   static void drawBoard(Graphics graphics) {
        int nodeSlot = ensureSlot(26);
        int halfNodeWidth = getFrameWidth(nodeSlot)/2;

        int i = 0;

        int minPathX = cameraX - 1;
        int maxPathX = (minPathX + 240) + 2;
        int minPathY = cameraY - 1;
        int maxPathY = (minPathY + 320) + 2;
        for (int pathIndex = 0; pathIndex < mapPaths.length; pathIndex++) {
            // Bounding box test against the 240x320 view with a 1 pixel margin, so 2x2 dots on the
            // edge are kept.
            if (mapPaths[pathIndex][2] <= maxPathX && mapPaths[pathIndex][3] >= minPathX && mapPaths[pathIndex][4] <= maxPathY && mapPaths[pathIndex][5] >= minPathY) {
                int pathEnd = (i + mapPaths[pathIndex][6]);
                boolean touchesSelected = mapPaths[pathIndex][0] == currentTavern || mapPaths[pathIndex][1] == currentTavern;
                int pathColor = (touchesSelected && isSelectable(mapPaths[pathIndex][0]) && isSelectable(mapPaths[pathIndex][1])) ? 16768256 : 3346688;
                while (i < pathEnd) {
                    fillRectColor(graphics, pathDotX[i], pathDotY[i], 2, 2, pathColor);
                    i++;
                }
            } else {
                // A skipped path must still advance the index, or later paths would draw from the
                // wrong points.
                i += mapPaths[pathIndex][6];
            }
        }
        int selectedNode = currentTavern;
        int tokenSlot = ensureSlot(28);
        int minNodeX = cameraX - 24;
        int maxNodeX = (minNodeX + 240) + 24;
        int minNodeY = cameraY - 24;
        int maxNodeY = (minNodeY + 320) + 24;
        // Nodes are drawn from the last index down, so lower indices end up on top.
        for (int nodeIndex = tavernStates.length; --nodeIndex >= 0; ) {
            // Shifted by half the frame width so the frame is centred on the node.
            int nodeX = ((tavernX[nodeIndex] * 24) >> 16) - halfNodeWidth;
            int nodeY = ((tavernY[nodeIndex] * 24) >> 16) - halfNodeWidth;

            // A 24 pixel margin keeps nodes that are only partly visible.
            if (nodeX >= minNodeX && nodeX <= maxNodeX && nodeY >= minNodeY && nodeY <= maxNodeY) {
                int nodeFrame = tavernStates[nodeIndex];
                if (nodeIndex == selectedNode) {
                    drawFrame(nodeSlot, graphics, nodeIndex == currentTavern? 9 : 10, nodeX, nodeY);
                }

                if (nodeIndex != currentTavern) {
                    // nodes linked to the selected one blink
                    int links = currentTavern << 2;
                    boolean isNeighbour = tavernLinks[links + 3] == nodeIndex || tavernLinks[links + 2] == nodeIndex || tavernLinks[links + 1] == nodeIndex || tavernLinks[links] == nodeIndex;
                    if (isNeighbour && nodeFrame != 0) {
                        // Two rows of four frames, one row each for node states 1 and 2. The frame
                        // steps every 200 units of animClock over a cycle of 800. A state above 2
                        // would index past the table.
                        nodeFrame = new int[]{1, 5, 6, 5, 2, 7, 8, 7}[((nodeFrame - 1) << 2) + ((mapClock % 800) / 200)];
                    }
                } else {
                    nodeFrame += 2;
                }
                drawFrame(nodeSlot, graphics, nodeFrame, nodeX, nodeY);
                if (tavernTokens[nodeIndex] != -1) {
                    drawFrame(tokenSlot, graphics, tavernStates[nodeIndex] == 2 ? 1 : 0, nodeX - getFrameWidth(tokenSlot), nodeY- getFrameHeight(tokenSlot)/2);
                }
            }
        }
    }

   static void drawHud(Graphics graphics) {
        // The counter is drawn only while it is positive.
        if (shownPot > 0) {
            int iconSlot = ensureSlot(22);
            int font = loadFont(64);
            if (isLiarsDice()) {
                int[] bottomBevelColours = {
                        2956553, 16372510, 2956553
                };
                int[] topBevelColours = {
                        2956553, 16378455, 2956553
                };
                int bevelMargin = max(1 + max(bottomBevelColours.length, topBevelColours.length), 2);
                int sideHeight = getFrameHeight(ensureSlot(29));
                int counterY = 320 - sideHeight - (bevelMargin << 1);
                int iconX = 240 - getFrameWidth(iconSlot);
                int iconY = counterY - getFrameHeight(iconSlot);
                drawFrame(iconSlot, graphics, 11, iconX, iconY);
                drawText(font, graphics, Integer.toString(shownPot), iconX, counterY, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                int counterY = 320 - (getFrameHeight(iconSlot) + imageHeight(ensureImage(6))) / 2;
                int counterX = 240 - (getFrameWidth(iconSlot) / 2);

                drawText(font, graphics, Integer.toString(shownPot), counterX, counterY, Graphics.BOTTOM | Graphics.HCENTER);
                int iconLeft = 240 - getFrameHeight(iconSlot);
                drawFrame(iconSlot, graphics, 11, iconLeft, counterY);
            }
        }

        // Painted from the last player down, so player 0 ends up on top.
        for (int i = dicePlayers.length;
             --i >= 0; ) {
            dicePlayers[i].paint(graphics);
        }
    }

   static void drawIcon(Graphics graphics, int iconCode, boolean visible, int x, int y) {
        // Code 0 is the animated icon and draws nothing when not visible. Other codes pick frame iconCode
        // - 1.
        if (iconCode == 0) {
            if (visible) {
                int iconSlot = ensureSlot(23);
                // With animIconOffsets of length 10, each frame lasts 100. The clamp to 499 then
                // gives frames 0..4, matching the five x,y pairs in the table.
                int frameIndex = clamp(animationTick, 0, 499) / (1000/animIconOffsets.length);
                drawFrame(iconSlot, graphics, frameIndex, x -animIconOffsets[frameIndex << 1], y -animIconOffsets[1 + (frameIndex << 1)]);
                return;
            }
        } else {
            drawFrame(ensureSlot(21), graphics, iconCode - 1, x, y);
        }
    }

   public static int getTimerFraction() {
        if (gameState == 6) {
            // Rises over the first 500 of each 1000 of animationTick, then holds at 65536. At 250 it
            // gives 2*(250<<16)/1000 = 32768.
            return min(2 * (animationTick % 1000 << 16) / 1000, 65536);
        }
        return 0;
    }

   /**
     * Returns to mode 2 and drops both action lists and the pages.
     */
   static void closeMessage() {
        speakingPlayer = null;
        playerMessageShown = false;
        setMode(2);
        stripOptions = null;
        diceOptions = null;
        speakingPlayer = null;
        messagePages = null;
    }

   public static void setBidChoice(int diceCount, int faceValue) {
        chosenBidCount = diceCount;
        chosenBidFace = faceValue;
    }

   /**
     * Action codes set here are labelled by getActionLabel. States 0 and 9, and any unknown value,
     * clear both lists.
     */
   public static void setMenuState(int nextState) {
        setMode(0);
        menuCursor = 0;
        diceOptionsFocused = false;
        switch (nextState) {
            case 1:
                if (canDouble()) {
                    stripOptions = new int[]{0, 10, 19};
                } else {
                    stripOptions = new int[]{0, 10};
                }
                diceOptions = null;
                return;
            case 2:
                if (!menuPlayer.canRaiseMore()) {
                    stripOptions = new int[]{11, 3};
                } else {
                    stripOptions = new int[]{2, 3};
                }
                diceOptions = null;
                return;
            case 3:
                stripOptions = new int[]{9, 4, 21};
                // Preselects entry 21.
                if (lastActionCode == 2) {
                    menuCursor = 2;
                }
                diceOptions = null;
                return;
            case 4:
                stripOptions = new int[]{5, 6, 7, 20};
                diceOptions = null;
                return;
            case 5: {
                stripOptions = new int[]{22};
                // Per-die codes from 30 up are labelled by range in getActionLabel. Fewer than 10
                // dice keep the 30, 40, 50 and 60 ranges apart.
                diceOptions = new int[options.length];
                int i = diceOptions.length;
                while (--i >= 0) {
                    diceOptions[i] = 30 + i;
                }
                diceOptionsFocused = true;
                return;
            }
            case 6:
                if (menuPlayer.canCoverBet()) {
                    stripOptions = new int[]{11, 3};
                } else {
                    stripOptions = new int[]{8, 3};
                }
                diceOptions = null;
                return;
            case 7: {
                stripOptions = new int[]{23};
                diceOptions = new int[options.length];
                int i = diceOptions.length;
                while (--i >= 0) {
                    diceOptions[i] = 40 + i;
                }
                diceOptionsFocused = true;
                resetFlags(false);
                return;
            }
            case 8:
                stripOptions = new int[]{17, 18, 23};
                diceOptions = null;
                return;
            case 10:
                if (canDouble()) {
                    stripOptions = new int[]{0, 19};
                } else {
                    stripOptions = new int[]{0};
                }
                diceOptions = null;
                return;
            case 11:
                stripOptions = new int[]{4, 21};
                diceOptions = null;
                // Preselects the second entry, action 21.
                menuCursor = 1;
                return;
            case 12:
                if (!menuPlayer.canRaiseMore()) {
                    stripOptions = new int[]{11, 3};
                } else {
                    stripOptions = new int[]{2, 3};
                }
                diceOptions = null;
                return;
            case 13:
                if (menuPlayer.canCoverBet()) {
                    stripOptions = new int[]{11, 3};
                } else {
                    stripOptions = new int[]{8, 3};
                }
                diceOptions = null;
                return;
            case 14: {
                stripOptions = new int[]{12};
                diceOptions = new int[options.length];
                int i = diceOptions.length;
                while (--i >= 0) {
                    diceOptions[i] = 30 + i;
                }
                diceOptionsFocused = true;
                return;
            }
            case 15:
                stripOptions = new int[]{13, 14, 15, 16};
                diceOptions = null;
                return;
            case 16:
                if (canDouble()) {
                    stripOptions = new int[]{0, 19};
                } else {
                    stripOptions = new int[]{0};
                }
                diceOptions = null;
                return;
            case 17: {
                stripOptions = new int[]{24};
                diceOptions = new int[options.length];
                int i = diceOptions.length;
                while (--i >= 0) {
                    diceOptions[i] = 50 + i;
                }
                diceOptionsFocused = true;
                return;
            }
            case 18: {
                stripOptions = new int[]{24};
                diceOptions = new int[options.length];
                int i = diceOptions.length;
                while (--i >= 0) {
                    diceOptions[i] = 60 + i;
                }
                diceOptionsFocused = true;
                return;
            }
            case 0:
            case 9:
            default:
                stripOptions = null;
                diceOptions = null;
                break;
        }
    }

   static void setPhase(int nextState) {
        setMode(1);
        diceOptionsFocused = false;
        menuCursor = 0;
        Game.pendingMenuState = nextState;
    }

   static void setMode(int i) {
        optionStripState = i;
        // Every mode change restarts the mode timer.
        panelTimer = 0;
    }

   static void showMessage(DicePlayer dicePlayer, String string, boolean autoClose, int iconFrame) {
        playerMessageShown = true;
        speakingPlayer = dicePlayer;
        messageIconFrame = iconFrame;
        int font = loadFont(63);
        StringBuffer wrappedText = new StringBuffer(string.length());

        int lineStart = 0;
        // Each line split at '\n' is wrapped on its own and the newline is kept. Because of "<=",
        // a text ending in '\n' yields one more empty line.
        while (lineStart <= string.length()) {
            int lineEnd;
            if ((lineEnd = string.indexOf(0xA, lineStart)) == -1) {
                lineEnd = string.length();
            }
            wrappedText.append(wrapText(string.substring(lineStart, lineEnd), font, messageTextWidth, messageTextHeight));

            if (lineEnd < string.length()) {
                wrappedText.append(string.charAt(lineEnd));
            }
            lineStart = lineEnd+1;
        }
        // A blank line becomes char 0, which then splits the text into pages.
        messagePages = splitString(replaceAll(wrappedText.toString(), "\n\n", "\000"), (char) 0);

        messagePagesShown = 0;
        messageCloseTime = -1;
        if (autoClose) {
            // Auto close time is 1000 plus 60 per character of the first page, capped at 5000. For
            // example, 30 characters give 2800. The -1 above means the message waits with no
            // timeout.
            messageCloseTime = min(1000 + ( messagePages[messagePagesShown].length() * 60), 5000);
        }
        advancePage();
    }

   static void advancePage() {
        // All pages have been shown. The flag is cleared before handleDeal so the deal runs only
        // once.
        if (messagePagesShown == messagePages.length) {
            playerMessageShown = false;
            messageIconFrame = -1;
            speakingPlayer.view.reset();
            if (earlyEndRequested) {
                earlyEndRequested = false;
                handleDeal(false);
                return;
            }
            setGameState(2);
            return;
        }
        panelTimer = 0;
        showNextPage();
    }

   static void showNextPage() {
        // Post-increment: the index counts pages already shown, and advancePage compares it against
        // the page count.
        initTextPanel(63, messagePages[messagePagesShown++], messageTextWidth, messageTextHeight, 4);
    }

   static String getActionLabel(int code) {
        if (code >= 60) {
            return "Oczko w d\u00f3\u0142";
        }
        if (code >= 50) {
            return "Oczko w g\u00f3r\u0119";
        }
        if (code >= 40) {
            return "Przerzu\u0107 wybran\u0105";
        }
        if (code >= 30) {
            // The label toggles with the die's current selection.
            if (keptDice[code - 30]) {
                return "Odrzu\u0107";
            } else {
                return "Wybierz";
            }
        } else {
            // Codes 0..24 index this table. Codes from 30 up are per-die actions, chosen by range
            // above.
            return new String[]{"Rzucaj", "Akceptuj", "Podbij %1", "Spasuj", "Kantuj", "Modyfikuj wynik", "Przerzu\u0107 jedn\u0105", "Przerzu\u0107 wszystkie", "Wyr\u00f3wnaj %1", "Wybierz ko\u015bci", "Nie rzucaj", "Wejd\u017a za wszystko %1", "Przerzu\u0107 wybrane", "Liczba ko\u015bci %1", "Ilo\u015b\u0107 oczek %1", "K\u0142amca!", "Licytuj", "Oczko w g\u00f3r\u0119", "Oczko w d\u00f3\u0142", "Opu\u015b\u0107 tawern\u0119", "Wr\u00f3\u0107", "Dalej", "Wr\u00f3\u0107", "Wr\u00f3\u0107", "Wr\u00f3\u0107"}[code];
        }
    }

   // ==================== OPTION-LIST PANEL ====================
   /** Horizontal strip of option icons along the bottom edge. Icons slide in one after another,
        and the selected option gets a highlight with bobbing up/down arrows. */
   static void drawOptionList(Graphics g, int[] optionCodes, int selectedIndex) {
        if (optionCodes != null) {
            int frame;
            int iw = getFrameWidth(frame = ensureSlot(22));
            int ih = getFrameHeight(frame);
            int stripX = 2;
            int count = optionCodes.length;
            int t = clamp(panelTimer, 0, 501);
            // 0: sliding in, 1: sliding out, otherwise fully shown (16.16 fixed point)
            int slide = optionStripState == 0 ? (t << 16) / 500 : optionStripState == 1 ? (500 - t << 16) / 500 : 65536;
            int seg = 65536 / (count + 1);
            int font = loadFont(62);
            int lockImage = ensureImage(14);
            for (int i = 0; i < count; i++) {
                // Icon i starts rising once slide passes i*seg and finishes 2*seg later, so the
                // icons arrive one after another. With 3 icons, seg = 16384: icon 1 moves while
                // slide runs from 16384 to 49152, and the last icon lands exactly at 65536. At
                // progress 0 the icon sits at y = 320, just off the bottom edge.
                int drawY = 320 - lerpFixed(0, ih + 2,
                        lerpFixed(0, 65536, clamp(divFixed(min(slide - (i == 0 ? 2 : 1) * i * seg, seg << 1), seg << 1), 0, 65536)));
                int code = optionCodes[i];
                boolean icon = code < 20;
                if (icon) {
                    // When chosenRaise cannot be afforded, code 2 shows iconIds[11] instead and leaves
                    // out the "*" amount label.
                    drawFrame(frame, g, code == 2 && menuPlayer.cannotAfford(chosenRaise) ? iconIds[11] : iconIds[code], stripX, drawY);
                    if (code == 2 && !menuPlayer.cannotAfford(chosenRaise)) {
                        drawText(font, g, "*" + chosenRaise,
                                stripX + 23 - fontCharWidth(font, '*') - fontInfo[font + 3], drawY + 13,
                                Graphics.TOP | Graphics.LEFT);
                    } else if (code == 13) {
                        drawText(font, g, Integer.toString(chosenBidCount), stripX + iw / 2, drawY + ih / 2,
                                Graphics.HCENTER | Graphics.VCENTER);
                    } else if (code == 14) {
                        int flagSprite;
                        // chosenBidFace counts from 1, so the flag frame is chosenBidFace - 1.
                        drawFrame(flagSprite = ensureSlot(34), g, chosenBidFace - 1,
                                stripX + (iw - getFrameWidth(flagSprite)) / 2,
                                drawY + (ih - getFrameHeight(flagSprite)) / 2);
                    }
                } else {
                    drawFrame(ensureSlot(30), g, iconIds[code], stripX, drawY);
                }
                if (isOptionLocked(code)) {
                    // Icons from sprite 22 use the lock image from x 0 at full width. Panel codes
                    // use the part from x = iw at half width.
                    drawImagePart(lockImage, g, icon ? 0 : iw, 0, iw / (icon ? 1 : 2), ih, stripX, drawY,
                            Graphics.TOP | Graphics.LEFT);
                }
                // The highlight is drawn only when optionStripState is 3 and diceOptionsFocused is clear, so there is
                // none while the strip slides.
                if (i == selectedIndex && optionStripState == 3 && !diceOptionsFocused) {
                    if (icon) {
                        drawPanel(g, stripX, drawY, iw, ih);
                        int arrows;
                        int halfArrow = getFrameHeight(arrows = ensureSlot(32)) / 2;
                        // The phase runs 0..65535 every 500 animCounter units. Doubling it,
                        // subtracting from 65536 and taking abs gives a triangle wave. The bob is
                        // halfArrow at phase 0 and 0 midway, and the up and down arrows move
                        // toward and away from the icon together.
                        int bob = lerpFixed(0, halfArrow, abs(65536 - ((animCounter % 500 << 16) / 500 << 1)));
                        int upY = drawY - halfArrow + bob;
                        int downY = drawY + ih - halfArrow - bob;
                        int arrowX = stripX + (iw - getFrameWidth(arrows)) / 2;
                        if (code == 2) {
                            // Arrows show only the directions the value can still move: between
                            // animFrame and animDelay for code 2, between getMinBidCount() and 9 for code 13,
                            // and between 1 and 6 for code 14.
                            if (chosenRaise < maxRaise) {
                                drawFrame(arrows, g, 0, arrowX, upY);
                            }
                            if (chosenRaise > minRaise) {
                                drawFrame(arrows, g, 1, arrowX, downY);
                            }
                        } else if (code == 13) {
                            if (chosenBidCount < 9) {
                                drawFrame(arrows, g, 0, arrowX, upY);
                            }
                            if (chosenBidCount > getMinBidCount()) {
                                drawFrame(arrows, g, 1, arrowX, downY);
                            }
                        } else if (code == 14) {
                            if (chosenBidFace < 6) {
                                drawFrame(arrows, g, 0, arrowX, upY);
                            }
                            if (chosenBidFace > 1) {
                                drawFrame(arrows, g, 1, arrowX, downY);
                            }
                        }
                    } else {
                        int panel = ensureSlot(30);
                        drawPanel(g, stripX, drawY, getFrameWidth(panel), getFrameHeight(panel));
                    }
                }
                // The strip always advances by the sprite-22 cell width, including for panel codes
                // drawn from sprite 30.
                stripX += iw;
            }
        }
    }

   /** Whether an option-list code is currently unavailable (drawn with the lock overlay). */
   static boolean isOptionLocked(int code) {
        if (code == 8) {
            return !menuPlayer.canRaise();
        }
        if (code == 10) {
            // Code 10 needs a total of at least 17 and is never available when lastActionCode is 2.
            return lastActionCode == 2 || menuPlayer.total < 17;
        }
        if (code == 9) {
            return lastActionCode == 2;
        }
        if (code == 4) {
            return !menuPlayer.hasCheatToken();
        }
        if (code == 5) {
            return !menuPlayer.cheatTokens[0];
        }
        if (code == 6) {
            return !menuPlayer.cheatTokens[1];
        }
        if (code == 7) {
            return !menuPlayer.cheatTokens[2];
        }
        if (code == 11) {
            return !menuPlayer.canBetMin();
        }
        if (code == 22) {
            // Code 22 is locked only in Blackjack when no item is selected. This indexes
            // keptDice by options.length, so keptDice must be at least that long.
            if (isBlackjack()) {
                int i = options.length;
                while (--i >= 0) {
                    if (keptDice[i]) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        if (code == 15) {
            return currentBidCount == 0;
        }
        return false;
    }

   // ==================== PANEL ====================
   /** Bordered panel at (x,y,w,h) with a label tab and corner frames.
        The anchor bits pick the tab's horizontal slot and whether it sits above or below. */
   static void drawPanel(Graphics g, int x, int y, int w, int h, boolean highlight, int anchor) {
        int corners;
        int pad = getFrameWidth(corners = ensureSlot(24));
        int[] shades = {0x181818, 0x686028, 0x686028};
        // The fill reaches half the border width past the panel. The three border lines sit
        // further out, with shades[0] (the darkest) outermost.
        fillRectColor(g, x - pad / 2, y - pad / 2, w + pad, h + pad, 0xE0E0C0);
        int i = shades.length;
        while (--i >= 0) {
            drawLineColor(g, x, y - pad + i, x + w, y - pad + i, shades[i]);
            drawLineColor(g, x, y + h + pad - i - 1, x + w, y + h + pad - i - 1, shades[i]);
            drawLineColor(g, x - pad + i, y, x - pad + i, y + h, shades[i]);
            drawLineColor(g, x + w + pad - i - 1, y, x + w + pad - i - 1, y + h, shades[i]);
        }
        int label = ensureSlot(31);
        int labelFrame = 0;
        int tabCenterX = x + w / 2;
        // Without BOTTOM, the tab sits above the panel. With it, the tab uses frame 1 below the
        // panel. Either way it overlaps the border by shades.length pixels.
        int tabY = y - pad - getFrameHeight(label) + shades.length;
        if ((anchor & Graphics.LEFT) != 0) {
            tabCenterX = x + w / 4;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            tabCenterX = x + w * 3 / 4;
        }
        int labelX = tabCenterX - getFrameWidth(label) / 2;
        if ((anchor & Graphics.BOTTOM) != 0) {
            tabY = y + h + pad - shades.length;
            labelFrame = 1;
        }
        drawFrame(label, g, labelFrame, labelX, tabY);
        drawFrame(corners, g, 0, x - pad, y - pad);
        drawFrame(corners, g, 2, x - pad, y + h);
        drawFrame(corners, g, 1, x + w, y - pad);
        drawFrame(corners, g, 3, x + w, y + h);
        if (messageCloseTime == -1) {
            int hint;
            // The corner hint switches to frame 2 once allPagesShown() holds, meaning every page has
            // been shown.
            drawFrame(hint = ensureSlot(18), g, allPagesShown() ? 2 : 0,
                    x + w - getFrameWidth(hint), y + h - getFrameHeight(hint));
        }
    }

   /** True once every page of the current message has been shown. */
   static boolean allPagesShown() {
        // The page index stands one past the last page once all pages have been shown.
        return messagePagesShown == messagePages.length;
    }

   static void clearPopupEffects() {
        inputLocked = false;
        enqueue(458752);
        enqueue(458753);
    }

   /** Opens the message with the given id; message 7 gets the entry fee and the player's gold filled in. */
   static void openInfoMessage(int messageId) {
        Game.messageId = messageId;
        // Valid ids are 0..13, and any other id throws on this array lookup.
        String s = (new String[]{"Zdoby\u0142e\u015b \u017ceton kantu: \n\"Modyfikuj wynik\"\n\nPozwala on zmodyfikowa\u0107 wynik na jednej ko\u015bci o +/- 1.\n\nB\u0119dziesz go m\u00f3g\u0142 u\u017cy\u0107 raz na rozgrywk\u0119 w ka\u017cdej tawernie.",
                "Zdoby\u0142e\u015b \u017ceton kantu: \n\"Przerzu\u0107 jedn\u0105\"\n\nPozwala on przerzuci\u0107 jedn\u0105 z twoich ko\u015bci.\n\nB\u0119dziesz go m\u00f3g\u0142 u\u017cy\u0107 raz na rozgrywk\u0119 w ka\u017cdej tawernie.",
                "Zdoby\u0142e\u015b \u017ceton kantu: \n\"Przerzu\u0107 wszystkie\"\n\nPozwala on przerzuci\u0107 wszystkie twoje ko\u015bci.\n\nB\u0119dziesz go m\u00f3g\u0142 u\u017cy\u0107 raz na rozgrywk\u0119 w ka\u017cdej tawernie.",
                "Ha! Chcesz spr\u00f3bowa\u0107 szcz\u0119\u015bcia w Turnieju Trzech Czaszek?!\nMusia\u0142by\u015b najpierw zagra\u0107 w \"Wilku morskim\", by dowie\u015b\u0107 \u017ce\u015b tego wart... a to nie takie proste.\nStawki tam wysokie a i droga daleka. C\u00f3\u017c... skoro si\u0119 upierasz... Od tawerny do tawerny w\u0119druj... najpierw ku p\u00f3\u0142nocnemu zachodowi do \"Moczymordy\".\nStamt\u0105d na po\u0142udnie a potem ku wschodowi do \"Przegni\u0142ego Brygu\" potem na wsch\u00f3d a\u017c do samego \"Wilka morskiego\".\nJe\u015bli do\u017cyjesz...\nA nie zapomnij zebra\u0107 dukat\u00f3w!",
                "I tak oto sp\u0142uka\u0142e\u015b si\u0119 do cna ze z\u0142ota.\nMarny tw\u00f3j los \u017cebraczy.",
                "Czaszka trzecia zdobyta!\n\nHa! Zwyci\u0119\u017cy\u0142e\u015b! Kt\u00f3\u017c by pomy\u015bla\u0142?!\nZ czartem \u017ce\u015b pakt zawrze\u0107 musia\u0142!\nTak czy inaczej nagroda jest twoja.\nKorzystaj z niej nim diabe\u0142 upomni si\u0119 o tw\u0105 dusz\u0119!",
                "Zosta\u0142e\u015b cofni\u0119ty do punktu kotwicznego.\nNie daj si\u0119 ogra\u0107 tym razem.",
                "Masz za ma\u0142o z\u0142ota w sakiewce by wej\u015b\u0107 do gry.\n\nWymagana ilo\u015b\u0107: %1\nTwoje z\u0142oto: %2",
                "Wszystko albo nic\n\nTutaj nie ma odwrotu.\nZwyci\u0119zca odchodzi z ca\u0142ym z\u0142otem a przegrani z pustymi sakiewkami.",
                "Jedno rozdanie\n\nJedno, jedyne rozdanie, kt\u00f3rego zwyci\u0119zca wygrywa w tej tawernie.",
                "Ugraj [Ilo\u015b\u0107 z\u0142ota]\n\nDo gry wchodzi si\u0119 tylko z kwot\u0105 wkupnego (podanego na panelu miasta). Pozosta\u0142e pieni\u0105dze s\u0105 deponowane i oddawane po zako\u0144czeniu rozgrywki.\nZwyci\u0119\u017ca ten kto ugra zadan\u0105 sum\u0119 z\u0142ota.",
                "Ha! Uda\u0142o Ci si\u0119 m\u0142okosie!\nCzas stan\u0105\u0107 przeciw kamratom w turnieju trzech czaszek!\n\nPrzed tob\u0105 trzy pojedynki a walka nie b\u0119dzie \u0142atwa.\nZostaw z\u0142oto w skrzyneczce. Do gry wchodzisz tylko z wkupnym.\nTo co zarobisz zabierasz dalej.\n\nPami\u0119taj te\u017c, \u017ce twoje kanty nie odnowi\u0105 si\u0119 z nast\u0119pnym pojedynkiem.\nMusz\u0105 ci starczy\u0107 na ca\u0142y turniej.",
                "Czaszka pierwsza zdobyta!\n\nPierwszy pojedynek za tob\u0105, ale to dopiero pocz\u0105tek. \nTeraz ju\u017c b\u0119dzie tylko trudniej.",
                "Czaszka druga zdobyta!\n\nMasz wi\u0119cej szcz\u0119\u015bcia ni\u017c rozumu m\u0142okosie.\nSzykuj si\u0119 na prawdziw\u0105 gr\u0119.\nTutaj nie zaznasz lito\u015bci."})[messageId];
        int tavernIndex = Game.currentTavern;
        if (messageId == 7) {
            // Only message 7 has %1 and %2 placeholders.
            s = formatInts(s, getNodeStake(tavernIndex), careerGold);
        }
        setText(s);
        pendingInfoMessage = -1;
    }

   /** Once the open message is dismissed, clears it and runs the follow-up for its id. */
   static void closeInfoMessage() {
        if (nextPage()) {
            // The id is captured before messageId is reset to -1, because the follow-up depends
            // on it.
            int state = messageId;
            messageBoxLines = null;
            messageId = -1;
            if (state == 3) {
                keyMask = 16;
                return;
            }
            if (state == 4) {
                fadeToAction(317, 64);
                return;
            }
            if (state == 5) {
                fadeToAction(285, 64);
                return;
            }
            // This test must come before the >= 8 test, or messages 12 and 13 would also run
            // loadDeal. Ids 0-2, 6 and 7 only close.
            if (state >= 12) {
                mapClock = 0;
                inputLocked = true;
                return;
            }
            if (state >= 8) {
                loadDeal();
            }
        }
    }

   /** Tavern info screen: name, game mode with rating and entry fee (scrolling if too wide),
        rules text and the player's purse at the bottom. */
   static void drawTavernInfo(Graphics graphics) {
        // While a text list is open, it replaces the whole info screen.
        if (hasText()) {
            drawTextList(graphics);
            return;
        }
        int font;
        int lineHeight = fontHeight(font = loadFont(62));
        int sprite;
        int iconWidth = getFrameWidth(sprite = ensureSlot(27));
        int iconHeight = getFrameHeight(sprite);
        int tavernIndex = Game.currentTavern;
        int headerHeight = lineHeight << 1;
        int left = (240 - dialogTextWidth) / 2;
        int top = Game.titleHeight;
        drawTitle(graphics, getTavernName(tavernIndex));
        int barInner = borderSizes[0] + borderSizes[1] - lineHeight;
        drawTitledFrame(graphics, top, headerHeight + barInner);
        int rowY = top + barInner / 2;
        byte rating = tavernAiCounts[tavernIndex];
        String mode = getGameName(tavernGames[tavernIndex]);
        String fee = Integer.toString(getNodeStake(tavernIndex));
        int modeWidth = fontStringWidth(font, mode);
        // Rating icons overlap by half, so they span iconWidth + (rating - 1) * iconWidth / 2. The
        // coin icon adds one more iconWidth.
        int rowWidth = (iconWidth << 1) + (rating - 1) * (iconWidth / 2) + modeWidth + fontStringWidth(font, fee);
        // The gap is at least half an icon, even when the row is wider than the panel.
        int gap = max(iconWidth / 2, (dialogTextWidth - rowWidth) / 2);
        int totalWidth = rowWidth + (gap << 1);
        // back-and-forth scroll position for a row wider than the panel
        int scroll = clamp(abs((mapClock % 2000 << 16) / 1000 - 65536) * 3 / 2 - 16384, 0, 65536);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The clip is narrowed to the panel so the scrolling row cannot spill past it. The
        // caller's clip is restored before the rules text and footer are drawn.
        graphics.setClip(left, clipY, dialogTextWidth, clipHeight);
        if (totalWidth > dialogTextWidth) {
            // Scrolling shifts the row left by at most the overflow, so at full scroll its right
            // end lines up with the panel's right edge.
            left = lerpFixed(left, left - (totalWidth - dialogTextWidth), scroll);
        }
        drawText(font, graphics, mode, left, rowY, Graphics.TOP | Graphics.LEFT);
        int x = left + (modeWidth + gap);
        int n = rating;
        while (--n >= 0) {
            drawFrame(sprite, graphics, 0, x, rowY);
            x += iconWidth / 2;
        }
        int feeX = x + (gap + iconWidth / 2);
        drawFrame(sprite, graphics, 1, feeX, rowY);
        drawText(font, graphics, fee, feeX + iconWidth, rowY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        int textY = rowY + lineHeight;
        // The margin is recomputed because left may have been shifted by the scroll.
        int margin = (240 - dialogTextWidth) / 2;
        drawFittedText(graphics, font, getGoalLabel(getGoalType(tavernIndex), getGoalAmount(tavernIndex)), margin, textY, dialogTextWidth, true);
        String goldText = formatScore(careerGold);
        int goldWidth = iconWidth + fontStringWidth(font, goldText);
        int footerHeight = max(borderSizes[0] + borderSizes[1], max(iconHeight, lineHeight));
        // The footer sits 5 pixels above the 320-pixel bottom edge. The gold amount is
        // right-aligned, with the coin icon placed directly to its left.
        int footerY = 320 - footerHeight - 5;
        drawTitledFrame(graphics, footerY, footerHeight);
        drawFrame(sprite, graphics, 1, 240 - margin - goldWidth, footerY + (footerHeight - iconHeight) / 2);
        drawText(font, graphics, goldText, 240 - margin, footerY + (footerHeight - lineHeight) / 2, Graphics.TOP | Graphics.RIGHT);
        drawText(font, graphics, "Trzos", margin, footerY + (footerHeight - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
    }

   /**
    * Eased progress of one curtain row: the row's time, scaled by its speed in 16.16 fixed point,
    * is clamped to 0..65536 and looked up in the quarter-wave sine table (513 entries, one per 128).
    */
   static int wavePhase(int time, int speed) {
      return sineTable[clamp(mulFixed(time, speed), 0, 65536) >> 7];
   }

   static RuntimeException rethrow(Throwable thrown) {
      return new RuntimeException(thrown.toString());
   }

   /**
    * The dice stay on the table, with their kept marks, whenever they are not being rolled.
    */
   static boolean isSelectPhase() {
      return gameState == 2 || gameState == 5;
   }

   /**
    * The rules or the table summary open a quick game or a tavern; a hot-seat table starts at once.
    */
   static boolean hasIntro() {
      return !isMultiMode();
   }

}
