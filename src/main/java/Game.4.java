import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Game extends MIDlet {
    private static Game instance;
    private static final byte[][] byteBlocks = new byte[3][];
    private static final byte[][] dataBlocks = new byte[3][];
    private static final Font[] fonts = new Font[3];
    private static final byte[] defaultTable;
    private static final int[] intTable;
    private static final short[][] glyphOffsets;
    private static final int[][] intTables;
    private static final Image[][] imageGrid;
    private static int[] lineHeights;
    private static int[] columnCounts;
    private static int cameraX;
    private static int cameraY;
    private static int counter2;
    private static int drawX;
    private static int dialogState;
    private static int spareInt;
    private static int cameraMode;
    private static final String[] labels;
    private static final boolean[] flags;
    private static int cursorX;
    private static int boardRight;
    private static int scrollSpeed;
    private static boolean busy;
    private static boolean flagB;
    private static int intI;
    private static int[] channelVolumes;
    private static int intJ;
    private static int intK;
    private static int difficulty;
    private static int gold;
    private static int bettingA;
    private static int bettingB;
    private static int bettingC;
    private static String[] labels2;
    private static int intQ;
    private static int intR;
    private static int bodyHeight;
    private static final int[] cardBacks;
    private static final byte[][] dataBlobs;
    private static final short[][][] mapData;
    private static final byte[][] collisionData;
    private static final byte[][] soundIndexes;
    private static final int[] mainMenuItems;
    private static final int[] bonusStages;
    private static final int[] optionsMenuItems;
    private static final int[] finalStages;
    private static int energy;
    private static int armor;
    private static int ammo;
    private static int optionsMenuCursor;
    private static int optionFocus;
    private static int bufferSize;
    private static boolean busy2;
    public static int coins;
    public static boolean allMatch;
    public static DicePlayer[] players2;
    public static int gameState;
    public static int[] options;
    public static int currentStake;
    public static int activePlayer;
    public static boolean autoPlay;
    public static DicePlayer[] opponents;
    public static int bettingPot;
    public static int currentPlayer;

    private static void toggleSound() {
        flagB = !flagB;
        Game.stopAllSounds();
        busy = flagB;
        Game.resumeMusic();
    }

    /**
     * Keeps the first intI entries distinct: if another slot already holds value, it takes this
     * slot's old value, so the two swap. Example: {0,1,2,3}, setSlot(0, 1) with intI 2 gives
     * {1,0,2,3}.
     */
    private static void setSlot(int slot, int value) {
        int temp = intI;

        // Searches only indices below intI, so a match at intI or above is left as a duplicate.
        while(--temp >= 0) {
            if (channelVolumes[temp] == value) {
                channelVolumes[temp] = channelVolumes[slot];
                break;
            }
        }

        channelVolumes[slot] = value;
    }

    private static boolean isSlotSet(int slot) {
        // -1 marks an unassigned slot.
        return channelVolumes[slot] != -1;
    }

    /**
     * Defaults are set before reading, so a missing store or a short record keeps defaults for
     * every field not yet read.
     */
    private static void loadSettings() {
        flagB = false;
        intI = 2;
        // Default mapping is the identity, slot i holds i.
        for (int i = 4; --i >= 0; channelVolumes[i] = i)
        ;

        intJ = 1;
        intK = 0;
        difficulty = 1;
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
            intI = Game.clamp(in.readInt(), 1, 4);

            // Reads fill index 3 down to 0, the same order saveSettings writes them; both loops
            // must stay in step.
            for (int i = 4; --i >= 0; channelVolumes[i] = Game.clamp(in.readInt(), 0, 3))
            ;

            intJ = Game.clamp(in.readInt(), 0, 2);
            intK = Game.clamp(in.readInt(), 0, 2);
            difficulty = Game.clamp(in.readInt(), 1, 3);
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
    private static void saveSettings() {
        RecordStore store = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(intI);

            for (int i = 4; --i >= 0; out.writeInt(channelVolumes[i]))
            ;

            out.writeInt(intJ);
            out.writeInt(intK);
            out.writeInt(difficulty);
            out.writeInt(gold);
            out.close();
            byte[] bytes2 = bytes.toByteArray();
            store = RecordStore.openRecordStore("SettingsStore", true);
            // Only record 1 is ever used; it is overwritten once it exists.
            if (store.getNumRecords() >= 1) {
                store.setRecord(1, bytes2, 0, bytes2.length);
            } else {
                store.addRecord(bytes2, 0, bytes2.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }

    }

    private static void initTextPanel(int font, String text, int width, int height, int left) {
        bettingB = width;
        bettingA = loadFont(font);
        labels2 = Game.splitString(Game.wrapLines(text, Game.bettingA, width), '\n');
        // Rounds the height down to whole lines. Example: height 100 with 14-pixel lines gives 98.
        int i = height - height % fontHeight(bettingA);
        int j = 0;

        // lines starting with '|' share the row of the line before them
        for (int k = 0; k < labels2.length; ++k) {
            String line;
            if ((line = labels2[k]) != null && !line.startsWith("|")) {
                j += fontHeight(bettingA);
            }
        }

        bodyHeight = j;
        // Panel height is the smaller of the visible area and the text itself, so short text gets
        // a short panel.
        bettingC = Game.min(i, j);
        // Scroll position restarts at the top for each new text.
        intQ = 0;
        intR = left;
    }

    private static void initHelpText(String text, int width, int height, int left) {
        initTextPanel(62, text, width, height, left);
    }

    private static void paintText(Graphics g, int x, int y, boolean clip) {
        if (clip) {
            g.setClip(x, y, bettingB, bettingC);
        }

        int i = fontHeight(bettingA);
        // intQ is a line offset in 16.16 fixed point; j is the first line drawn.
        int j = intQ >> 16;
        // Two extra lines cover the partly visible rows at the top and bottom edges.
        int k = Game.min(labels2.length, j + 2 + bettingC / i);
        // Shifts up by the fractional line. Example: intQ 0x18000 (1.5 lines) with 14-pixel lines
        // gives j 1 and moves y up 7.
        y -= (intQ - (j << 16)) * i / 65536;

        for (int l = j; l < k; ++l) {
            String line;
            if ((line = labels2[l]) != null) {
                if (line.startsWith("|")) {
                    // A '|' line steps back onto the previous row and is drawn right-aligned
                    // there; it takes no row, so the range grows by one.
                    y -= fontHeight(bettingA);
                    k = Game.min(labels2.length, k + 1);
                    Game.drawText(bettingA, g, line.substring(1), x + bettingB, y, 24);
                } else if (intR == 4) {
                    Game.drawText(bettingA, g, line, x, y, 20);
                } else {
                    Game.drawText(bettingA, g, line, x + bettingB / 2, y, 17);
                }

                y += i;
            }
        }

        if (clip) {
            // Restores a clip of the full 240x320 screen, not the clip the caller had before.
            g.setClip(0, 0, 240, 320);
        }

    }

    private static int getScrollLimit() {
        // Whole text height in lines, in 16.16 fixed point, comparable with intQ.
        return (bodyHeight << 16) / fontHeight(bettingA);
    }

    private static int getScrollStep() {
        // Visible height in lines, in the same fixed point.
        return (bettingC << 16) / fontHeight(bettingA);
    }

    private static int abs(int value) {
        return value < 0 ? -value : value;
    }

    private static int min(int a, int b) {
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
        int j;
        return (j = min + (value - min) % (max - min)) >= min ? j : j + (max - min);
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

    private static int interpolate(int a, int b, int k) {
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
    private static int triangularSum(int n) {
        int sum = 0;

        for (int i = 1; i <= n; ++i) {
            sum += i;
        }

        return sum;
    }

    /**
     * Stream layout: width, height, image count, frame count, the image list, the frames, two more
     * bytes, then 8 collision bytes per frame. cardBacks holds one field every 4 entries, so id
     * must stay below 4.
     */
    private static final void loadSpriteData(int id, DataInputStream in) throws IOException {
        cardBacks[id + 0] = in.readUnsignedByte();
        cardBacks[id + 4] = in.readUnsignedByte();
        int m = in.readUnsignedByte();
        // The frame count also serves as the loaded flag in ensureSpriteLoaded.
        int f = cardBacks[id + 16] = in.readUnsignedByte();
        in.readFully(soundIndexes[id] = new byte[m]);
        dataBlobs[id] = new byte[f];
        mapData[id] = new short[f][];

        // every frame part takes four shorts
        for (int i = 0; i < f; ++i) {
            // The part count is read signed, so a value above 127 turns negative and fails the
            // array allocation.
            dataBlobs[id][i] = in.readByte();
            int j;
            mapData[id][i] = new short[j = dataBlobs[id][i] << 2];

            for (int k = 0; k < j; ++k) {
                mapData[id][i][k] = in.readShort();
            }
        }

        cardBacks[id + 8] = in.readUnsignedByte();
        cardBacks[id + 12] = in.readUnsignedByte();
        in.readFully(collisionData[id] = new byte[f << 3]);
    }

    public static final void drawSprite(int id, Graphics g, int frame, int x, int y, int anchor, int transform) {
        byte[] map = soundIndexes[id];
        int width;
        int height;
        // Transforms 4 to 7 swap the axes, so width and height trade places before anchoring.
        switch (transform) {
            case 4:
            case 5:
            case 6:
            case 7:
                width = cardBacks[id + 4];
                height = cardBacks[id + 0];
                break;
            default:
                width = cardBacks[id + 0];
                height = cardBacks[id + 4];
        }

        // Anchor bits: 8 aligns right and 1 centres horizontally; 32 aligns bottom and 2 centres
        // vertically. With none set, x and y are the top-left corner.
        if ((anchor & 8) != 0) {
            x -= width;
        } else if ((anchor & 1) != 0) {
            x -= width / 2;
        }

        if ((anchor & 32) != 0) {
            y -= height;
        } else if ((anchor & 2) != 0) {
            y -= height / 2;
        }

        // pos starts past the last short of the frame, so the last part is drawn first.
        byte count = dataBlobs[id][frame];
        int pos = count << 2;
        short[] parts = mapData[id][frame];
        int n = count;

        // parts are read backwards: image index, piece, x offset, y offset
        while (--n >= 0) {
            // The part stores an index into this sprite's image list, not an image id; 37 is added
            // to reach the image id.
            int image = loadSprite(37 + map[parts[--pos]]);
            short piece = parts[--pos];
            short offsetX = parts[--pos];
            short offsetY = parts[--pos];
            int dx;
            switch (transform) {
                case 2:
                case 3:
                    // Mirroring measures the offset from the opposite edge. Example: sprite width
                    // 40, piece 10, offset 5 gives dx 25.
                    dx = cardBacks[id + 0] - spriteWidth(image) - offsetX;
                    break;
                case 4:
                case 6:
                    dx = offsetY;
                    break;
                case 5:
                case 7:
                    dx = cardBacks[id + 4] - spriteHeight(image) - offsetY;
                    break;
                default:
                    dx = offsetX;
            }

            int dy;
            switch (transform) {
                case 1:
                case 3:
                    dy = cardBacks[id + 4] - spriteHeight(image) - offsetY;
                    break;
                case 4:
                case 5:
                    dy = offsetX;
                    break;
                case 6:
                case 7:
                    dy = cardBacks[id + 0] - spriteWidth(image) - offsetX;
                    break;
                default:
                    dy = offsetY;
            }

            Game.drawSpriteFrameAligned(image, g, piece, x + dx, y + dy, transform);
        }

    }

    public static final int getSpriteWidth(int id) {
        return cardBacks[id + 0];
    }

    public static final int ensureSpriteLoaded(int id) {
        // Resource ids start at 54 for slot 0.
        int index = id - 54;
        if (cardBacks[index + 16] == 0) {
            try {
                DataInputStream in = new DataInputStream(openResource(id));
                loadSpriteData(index, in);
                in.close();
            } catch (Exception ignored) {
            }

            // Loads every image the sprite's parts refer to, so drawing does not load them on
            // first use.
            int i = soundIndexes[index].length;

            while (--i >= 0) {
                loadSprite(37 + soundIndexes[index][i]);
            }
        }

        return index;
    }

    private static void showGameMenu(int value) {
        String[] items = {"Partyjka", "Kariera", "Hot Seat"};
        int id = createSlot(10, (String)null);
        ammo = allocSlot(10);
        setTextItems(items, bonusStages);
        // The cursor starts on the saved choice; intJ is clamped to 0..2 on load, one value per
        // item.
        setTextCursor(intJ);
        setJob(id, ammo);
        setChoice(id, 1, 10);
        pushScreen(id, value);
    }

    private static void showSettingsMenu(int value) {
        int id = acquireTask(1);
        pushScreen(id, 64);
    }

    private static void showStatsMenu(int value) {
        int id = acquireTask(7);
        pushScreen(id, 64);
    }

    private static void showOptionsMenu(int value) {
        String[] items = {"Wzn\u00f3w", "Opcje", "Pomoc", "G\u0142\u00f3wne Menu"};
        int id = createSlot(2, (String)null);
        optionsMenuCursor = allocSlot(2);
        setTextItems(items, optionsMenuItems);
        setTextCursor(optionFocus);
        setJob(id, optionsMenuCursor);
        setChoice(id, 1, 10);
        pushScreen(id, value);
    }

    private static void showMainMenu(int value) {
        int id = createSlot(1, (String)null);
        energy = allocSlot(1);
        String[] items = {"Graj!", "Opcje", "Pomoc", "O programie", "Wi\u0119cej gier", "Wyj\u015bcie"};
        setTextItems(items, mainMenuItems);
        setTextCursor(armor);
        setJob(id, energy);
        setChoice(id, 1, 15);
        pushScreen(id, value);
    }

    private static final void showSoundMenu() {
        // The label is built from the current flag, so this must run again after toggleSound to
        // show the change.
        String[] items = {Game.formatOne("Muzyka: %1", flagB ? "w\u0142." : "wy\u0142.")};
        setTextItems(items, finalStages);
    }

    private static void showInfoPanel(int screen, String text, int backTarget) {
        String[] items = {text};
        int id = createSlot(screen, (String)null);
        busy2 = true;
        setJob(id, createMenu(null, items, 0, 1));
        setChoice(id, 0, 14);
        setChoice(id, 1, 15);
        pushScreen(id, backTarget);
    }

    private static void showHelpMenu(int screen) {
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
        busy2 = false;
        int menu = Game.createMenu(items, descriptions, 1, 4);
        setJob(id, menu);
        setChoice(id, 1, 10);
        pushScreen(id, 160);
    }
}
