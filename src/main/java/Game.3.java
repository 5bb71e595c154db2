import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * All state lives in static fields, so the frame slots, fade state and command queue below are
 * shared by every caller.
 */
public final class Game extends MIDlet {

    private static Game instance;

    static GameCanvas canvas;

    private static int cameraDepth;

    private static int[] itemCounts2 = new int[111];

    private static Image[] images = new Image[37];

    private static int[] charWidths = new int[12];

    private static final byte[][] byteBlocks = new byte[3][];

    private static final byte[][] dataBlocks = new byte[3][];

    private static final Font[] fonts = new Font[3];

    private static final byte[] defaultTable;

    private static final Object[] players;

    private static int counter;

    private static final short[][] shortTables;

    private static final byte[][] byteTables;

    private static final int[] intTable;

    private static final short[][] glyphOffsets;

    private static final int[][] intTables;

    private static final Image[][] imageGrid;

    private static int[] lineHeights;

    private static int[] columnCounts;

    private static final int[] frameInfo;

    private static int cameraX;

    private static int cameraY;

    private static int counter2;

    private static int drawX;

    private static int dialogState;

    private static int dialogY;

    private static int cameraMode;

    private static int cursorX;

    private static int boardLeft;

    private static int boardTop;

    private static int boardRight;

    private static int scrollSpeed;

    private static int boardStep;

    private static int boardHeight;

    private static int dealCount;

    private static int currentMusic;

    private static boolean busy;

    private static int[] actionQueue;

    private static int queueHead;

    private static int queueTail;

    private static int actionCount;

    private static int dragY;

    private static String[] resourcePaths;

    private static int bettingC;

    private static int intQ;

    private static int intR;

    private static Random rng;

    private static final int[] cardBacks;

    private static final byte[][] dataBlobs;

    private static final short[][][] mapData;

    private static final byte[][] soundIndexes;

    private static String[] hudTexts;

    private static int currentLabel;

    private static int bufferSize;

    public static int coins;

    public static DicePlayer[] players2;

    public static int gameState;

    public static int[] options;

    private static boolean[] itemSelected;

    private static boolean[] active;

    public static int currentStake;

    public static int activeIndex;

    public static int activePlayer;

    public static boolean autoPlay;

    public static int actionCode2;

    private static int mode;

    private static int cardPhase;

    private static int dealsLeft;

    public static DicePlayer[] opponents;

    private static int levelOffset;

    public static int currentPlayer;

    private static int cardCount;

    private static boolean[] boolA;

    private static boolean[] boolB;

    private static boolean[] boolC;

    private static int lastTavern;

    private static boolean[] defeatedTaverns;

    private static boolean[] hazardHit;

    private static boolean[] pickupGot;

    private static boolean cheatEnabled;

    public static Random random;

    private static int mapWidth;

    private static int mapHeight;

    private static byte[] mapTiles;

    private static byte[] mapData2;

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

    private static int difficulty2;

    /**
     * Greedy word wrap to width pixels in font theFontId, with '\n' at each line break. When the
     * accumulated height reaches theHiddenLinks, a second '\n' adds an empty line that marks a
     * page break, and the height count restarts at one line.
     */
    private static final String wrapText(String text, int theFontId, int width, int theHiddenLinks) {
        StringBuffer hiddenLinks = new StringBuffer(text.length());
        // charWidths[theFontId + 3] is added twice to the gap before every word after the first on
        // a line, on top of the width of ' '.
        int startChar = charWidths[theFontId + 3];
        int lineHeight;
        int curY =
                lineHeight = fontHeight(theFontId);
        int curX = 0;
        int indexOfWS = 0;
        for (int indexOfNonWS = 0; indexOfNonWS < text.length(); indexOfNonWS = indexOfWS) {
            while (indexOfNonWS < text.length()
                    && " \t\n\r".indexOf(text.charAt(indexOfNonWS)) != -1) indexOfNonWS++;
            if ((indexOfWS = indexOfAny(text, " \t\n\r", indexOfNonWS))
                    == -1) indexOfWS = text.length();
            String t;
            int wordWidth;
            // A word wider than the whole line is cut one character at a time. The outer loop then
            // resumes at the cut point, so the remainder is wrapped as the next word.
            while ((wordWidth =
                    stringWidth2(theFontId, t =
                                    text.substring(indexOfNonWS, indexOfWS)))
                            > width) indexOfWS--;
            int spaceWidth =
                    0;
            if (curX > 0) spaceWidth += charWidth2(
                            theFontId, ' ')
                            + (startChar << 1);
            if (curX + spaceWidth + wordWidth > width) {
                hiddenLinks.append('\n');
                curX = 0;
                // curY starts at one line height. With lineHeight 10 and theHiddenLinks 30, the
                // page break comes after the third line.
                if ((curY += lineHeight)
                        >= theHiddenLinks) {
                    curY = lineHeight;
                    hiddenLinks.append("\n");
                }
            }
            if (curX > 0) {
                hiddenLinks.append(' ');
                curX += spaceWidth;
            }
            hiddenLinks.append(t);
            curX += wordWidth;
        }
        return hiddenLinks.toString();
    }

    /**
     * Splits on '\n', wraps each paragraph on its own and keeps the original newlines. The <=
     * bound runs once more when the text ends in '\n', so a trailing empty paragraph is still
     * passed on.
     */
    private static String wrapLines(String text, int theFontId, int theHiddenLinks) {
        StringBuffer hiddenLinks = new StringBuffer(text.length());
        int indexOfBR;
        for (int indexOfNonBR = 0; indexOfNonBR <= text.length(); indexOfNonBR = indexOfBR + 1) {
            if ((indexOfBR = text.indexOf('\n', indexOfNonBR))
                    == -1) indexOfBR = text.length();
            hiddenLinks.append(wrapParagraph(text.substring(indexOfNonBR, indexOfBR), theFontId, theHiddenLinks));
            if (indexOfBR < text.length())
                hiddenLinks.append(text.charAt(indexOfBR));
        }
        return hiddenLinks.toString();
    }

    /**
     * Returns -1 rather than s.length() when no delimiter is found. Only positions above 0 count
     * as a match.
     */
    private static int indexOfAny(String s, String delims, int marker) {
        int earliest = s.length();

        int i = delims.length();
        while (--i >= 0) {
            int indexOf;
            if ((indexOf = s.indexOf(delims.charAt(i), marker))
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
    private static String replaceAll(String s, String fromText, String toText) {
        int startIndex;
        if ((startIndex = s.indexOf(fromText)) < 0) return s;
        return new StringBuffer().append(s.substring(0, startIndex)).append(toText).append(replaceAll(s.substring(startIndex + fromText.length()), fromText, toText)).toString();
    }

    /**
     * Substitutes "%1".."%n" with s[0]..s[n-1]. Numbers go from highest to lowest so that, with
     * ten or more arguments, "%10" is replaced before "%1" can consume its first two characters.
     */
    private static String formatArgs(String format, String[] s) {
        // "%%" collapses before substitution, so "%%1" ends up replaced like "%1".
        format = replaceAll(format, "%%", "%");
        int i = s.length;
        while (--i >= 0) {
            format = replaceAll(format, new StringBuffer().append("%").append(Integer.toString(i + 1)).toString(), s[i]);
        }
        return format;
    }

    private static String formatOne(String format, String s) {
        format = replaceAll(format, "%%", "%");
        format = replaceAll(format, "%1", s);
        return format;
    }

    public static final String formatInt(String format, int i) {
        format = replaceAll(format, "%%", "%");
        format = replaceAll(format, "%1", Integer.toString(i));
        return format;
    }

    private static String formatInts(String format, int i, int j) {
        format = replaceAll(format, "%%", "%");
        format = replaceAll(format, "%1", Integer.toString(i));
        format = replaceAll(format, "%2", Integer.toString(j));
        return format;
    }

    public static final String formatStrings(String format, String i, String j) {
        format = Game.replaceAll(format, "%%", "%");
        format = Game.replaceAll(format, "%1", i);
        format = Game.replaceAll(format, "%2", j);
        return format;
    }

    /**
     * Loads a sprite sheet into frame slot slot (resId - 15). frameInfo holds six bands of 22
     * ints: +0 is the first int of the resource, and nonzero means loaded. +22 holds columns, +44
     * rows, +66 frame width, +88 frame height and +110 the image id.
     */
    private static final void loadResource(int slot, int resId) {
        try {
            InputStream is = openResource(resId);
            // The stream is read only for this header int. The image itself is then loaded from
            // the same resId.
            frameInfo[slot + 0] = Game.readInt32(is);
            is.close();
            Game.loadImage(resId, resId);
            int cols = columnCounts[slot];
            int rows = lineHeights[slot];
            frameInfo[slot + 110] = resId;
            frameInfo[slot + 22] = cols;
            frameInfo[slot + 44] = rows;
            // Frame size is the sheet size divided evenly. A 128x64 sheet with 4 columns and 2
            // rows gives 32x32 frames, so columnCounts and lineHeights must be nonzero for the
            // slot.
            frameInfo[slot + 66] = imageWidth(resId) / cols;
            frameInfo[slot + 88] = imageHeight(resId) / rows;
        } catch (Exception p_Exception) {
            return;
        }
    }

    /**
     * Clearing +0 makes ensureSlot reload the sheet next time. The other bands keep their old
     * values.
     */
    private static void unloadSlot(int slot) {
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
                g, fx, fy, frameInfo[(66 + slot)], frameInfo[(88 + slot)], x, y, 20);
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
    private static void setScroll(int x, int y) {
        drawX = x;
        counter2 = y;

        dialogState = x;
        dialogY = y;
    }

    /**
     * Converts the 16.16 position to pixels at 24 px per tile and centres it in a 240x320 view.
     * For example, drawX of 10 << 16 gives 240 px, so sx is 120. In mode 0 the view strays at most
     * 210 px across and 280 px down from the reference point before being kept inside the map.
     */
    private static final void clampCamera() {
        int maxSx = mapWidth * 24 - 240;
        int sx = drawX * 24 >> 16;
        sx -= 120;
        if (cameraMode == 0)
            sx = clamp(sx, (dialogState * 24 >> 16) - 210, (dialogState * 24 >> 16) + 210);

        cameraX = clamp(sx, 0, maxSx);

        int maxSy = mapHeight * 24 - 320;
        int sy = counter2 * 24 >> 16;
        sy -= 160;
        if (cameraMode == 0)
            sy = clamp(sy, (dialogY * 24 >> 16) - 280, (dialogY * 24 >> 16) + 280);

        cameraY = clamp(sy, 0, maxSy);
    }

    private static boolean isActive() {
        return boardLeft > 0;
    }

    /**
     * Effects under mask 0x40 fade over 1500 ms and all others over 1000 ms.
     */
    private static void playEffect(int soundId, int fadeMask) {
        startFade(18, soundId, fadeMask, (fadeMask == 0x40) ? 1500 : 1000);
    }

    private static void playEffectVolume(int portraitIndex, int soundId, int fadeMask) {
        startFade(18, soundId, fadeMask, (fadeMask == 0x40) ? 1500 : 1000);
    }

    /**
     * A nonzero fadeMask defers the command: fade state 2 is armed for durationMs, and updateFade
     * runs handleCommand when the time is used up. With fadeMask 0 the command runs at once and
     * any running fade is cancelled.
     */
    private static void startFade(int volume, int soundId, int fadeMask, int durationMs) {
        if (fadeMask != 0) {
            boardTop = fadeMask;
            scrollSpeed = volume;
            boardStep = soundId;
            boardRight = durationMs;
            dealCount = durationMs;
            boardHeight = 2;
            return;
        }
        boardTop = fadeMask;
        scrollSpeed = volume;
        boardStep = soundId;
        boardRight = 0;
        dealCount = 0;
        boardHeight = 0;
        handleCommand(scrollSpeed, boardStep);
    }

    private static boolean isFading(int fadeMask) {
        return dealCount > 0 && (boardTop & fadeMask) != 0;
    }

    /**
     * Returns the fade progress as a 16.16 fraction. State 1 runs from 1.0 down to 0, and state 2
     * from 0 up to 1.0. In state 2, 250 ms left of 1000 gives (750 << 16) / 1000 = 49152, which is
     * 0.75.
     */
    private static final int getFadeRatio() {
        if (boardHeight == 1) {
            return (dealCount << 16) / boardRight;
        }
        if (boardHeight == 2) {
            return ((boardRight - dealCount) << 16) / boardRight;
        }
        return 0;
    }

    private static int fadeRatioFor(int fadeMask) {
        if (isFading(fadeMask)) {
            return getFadeRatio();
        }
        return 0;
    }

    /**
     * Counts down by the frame delay, never below 0. Only state 2 carries a pending command; state
     * 1 simply ends.
     */
    private static void updateFade() {
        if (boardHeight == 0) {
            return;
        }
        dealCount = max(dealCount - GameCanvas.getFrameDelay(), 0);
        if (dealCount == 0) {
            if (boardHeight == 2) {
                boardHeight = 0;
                handleCommand(scrollSpeed, boardStep);
            } else {
                boardHeight = 0;
            }
        }
    }

    /**
     * Brings the current track in line with busy: it plays again when busy is set and stops
     * otherwise. -1 means no track.
     */
    public static final void resumeMusic() {
        if (currentMusic != -1 && busy) {
            playSound(loadSoundType(currentMusic), -1);
        } else if (currentMusic != -1) {
            stopSound(loadSoundType(currentMusic));
        }
    }

    /**
     * Requesting the track already set does nothing, so it does not restart. Passing -1 stops the
     * current track and leaves silence.
     */
    private static void setMusic(int musicId) {
        if (currentMusic != -1 && musicId != currentMusic) {
            stopSound(loadSoundType(currentMusic));
        }
        if (currentMusic != musicId) {
            currentMusic = musicId;
            if (musicId != -1 && busy) {
                playSound(loadSoundType(currentMusic), -1);
            }
        }
    }

    /**
     * Each 0 command sleeps 100 ms when executed, so n no-ops delay the following commands by
     * about n × 100 ms.
     */
    private static void pushNoops(int n) {
        while (--n >= 0)
            enqueue(0);
    }

    /**
     * actionQueue is a 64-entry ring. dragY is recomputed from the distance between tail and head
     * after every insert.
     */
    private static void enqueue(int p_int) {
        actionQueue[queueTail] = p_int;
        queueTail = (queueTail + 1) % 64;
        actionCount = 0;
        dragY = wrap(queueTail - queueHead, 0, 64);
    }

    private static void changeState(int bufSize, int total) {
        int id = acquireTask(4);
        bufferSize = bufSize;
        pushScreen(id, total);
    }

    // The high 16 bits of a command select the action, the low 16 bits hold its argument.
    private static final void executeCommand(int command) {
        int i0, i1, slot, spriteId;
        int i2 = command & ~0xFFFF;
        int i3 = command & 0xFFFF;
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
        // its arrays: 68 for players, 58 for tables, 54 for sprite sets, 62 for fonts and 15 for
        // frame slots.
        if (i2 == 917504) {
            i0 = i3;
            spriteId = i3;
            unloadImage(spriteId);
            return;
        }
        if (i2 == 589824) {
            i0 = i3;
            slot = i0 - 68;
            if (players[slot] != null) {
                try {
                    Player p = (Player) players[slot];
                    p.stop();
                    p.deallocate();
                    p.close();
                } catch (Exception e) {
                }
            }
            players[slot] = null;
            defaultTable[slot] = 0;
            return;
        }
        if (i2 == 655360) {
            i0 = i3;
            slot = i0 - 58;
            shortTables[slot] = null;
            byteTables[slot] = null;
            return;
        }
        if (i2 == 720896) {
            i0 = i3;
            unloadSprite(i0);
            return;
        }
        if (i2 == 983040) {
            i0 = i3;
            slot = i0 - 54;
            // Releasing a sprite set also frees every sprite it lists, stored at 37 plus each
            // index.
            if (dataBlobs[slot] != null) {
                i1 = soundIndexes[slot].length;
                while (--i1 >= 0)
                    unloadSprite(37 + soundIndexes[slot][i1]);
            }
            cardBacks[16 + slot] = 0;
            dataBlobs[slot] = null;
            mapData[slot] = null;
            return;
        }
        if (i2 == 786432) {
            i0 = i3;
            slot = i0 - 62;
            int i5 = charWidths[slot + 0];
            charWidths[slot + 0] = 0;
            fonts[slot] = null;
            // -2 marks a font drawn from the frame slot whose number is in charWidths[9 + slot].
            // That slot is freed along with the font.
            if (i5 == -2) {
                unloadSlot(charWidths[9 + slot]);
            }
            return;
        }
        if (i2 == 851968) {
            i0 = i3;
            unloadSlot(i0 - 15);
            return;
        }
        if (i2 == 65536) {
            i0 = i3;
            ensureImage(i0);
            return;
        }
        if (i2 == 131072) {
            i0 = i3;
            loadSoundType(i0);
            return;
        }
        if (i2 == 196608) {
            i0 = i3;
            loadSpriteFile(i0);
            return;
        }
        if (i2 == 262144) {
            i0 = i3;
            loadSprite(i0);
            return;
        }
        if (i2 == 1048576) {
            i0 = i3;
            ensureSpriteLoaded(i0);
            return;
        }
        if (i2 == 327680) {
            i0 = i3;
            loadFont(i0);
            return;
        }
        if (i2 == 524288) {
            if ((i0 = i3) != -1) {
                loadSoundType(i0);
                setMusic(i0);
            }
            return;
        }
        // Map loading runs in three steps. Step 0 reads a length-prefixed blob from resource 65.
        // Step 1 reads width, height and width × height tiles from resource 66 and leaves the
        // stream open. Step 2 closes it. Errors are swallowed.
        if (i2 == 1114112) {
            i0 = i3;
            try {
                switch (i0) {
                    case 0:
                        saveStream = new DataInputStream(openResource(65));
                        saveStream.readFully(mapData2 = new byte[saveStream.readUnsignedShort()]);
                        saveStream.close();
                        saveStream = null;
                        return;
                    case 1:
                        saveStream = new DataInputStream(openResource(66));
                        mapWidth = saveStream.readUnsignedShort();
                        mapHeight = saveStream.readUnsignedShort();
                        saveStream.readFully(mapTiles = new byte[mapWidth * mapHeight]);
                        return;
                    case 2:
                        saveStream.close();
                        saveStream = null;
                }
            } catch (Exception e) {
            }
            return;
        }
        if (i2 == 458752) {
            i0 = i3;
            switch (i0) {
                // Step 0 hands the map size, the frame slot of resource 19 and both map arrays to
                // the loader fields. Step 1 places the camera for the origin first, then sets the
                // target to the current card position.
                case 0:
                    int w = mapWidth;
                    int h = mapHeight;
                    int s = ensureSlot(19);
                    loadOffset = w;
                    loadLength = h;
                    mapStartIndex = s;
                    saveBytes = mapTiles;
                    compressedBytes = mapData2;
                    break;
                case 1:
                    cameraMode = 1;
                    setScroll(0, 0);
                    clampCamera();
                    setScroll(cardIds[cardIndex], cardRanks[cardIndex]);
            }
            if (difficulty2 != -1)
                showMessage(difficulty2);
            return;
        }
        if (i2 == 393216) {
            i0 = i3;
            ensureSlot(i0);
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
                    cardCount = is.readInt();
                    boolA = readBooleans(is);
                    boolB = readBooleans(is);
                    boolC = readBooleans(is);
                    lastTavern = is.readInt();
                    defeatedTaverns = readBooleans(is);
                    hazardHit = readBooleans(is);
                    pickupGot = readBooleans(is);
                    cardSeen = readBytes(is);
                    savedDialogs = readBytes(is);
                    cardIndex = is.readInt();
                    lastDefeatIndex = is.readInt();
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
            playEffect(256, 288);
        } else if (command == 5) {
            playEffect(312, 64);
        } else if (command == 10) {
            playEffect(308, 64);
        } else if (command == 3) {
            playEffect(41, 64);
        } else if (command == 11) {
            playEffect(265, 160);
        } else if (command == 14) {
            playEffect(306, 64);
        } else if (command == 1) {
            System.gc();
        }
    }

    /**
     * Commands are ints of (action << 16) | id. For example, 65540 calls ensureImage(4), and
     * 393241 loads resource 25 into frame slot 10. They run later, in queue order.
     */
    private static final void queueStartupCommands() {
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

    private static final void queueLevelCommands() {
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
     * Because + binds tighter than |, 131072 | 68 + levelOffset means (2 << 16) | (68 +
     * levelOffset). Players using sprite set 4 add no loads.
     */
    private static final void queueMapCommands() {
        enqueue(65542);
        enqueue(65543);
        enqueue(327743);
        enqueue(327744);
        enqueue(393238);
        enqueue(393251);
        enqueue(131072 | 68 + levelOffset);

        int i = players2.length;
        while (--i >= 0) {
            int s = players2[i].view.slot;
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

        enqueue(524288 | 68 + levelOffset);
    }

    private static final void queueBattleCommands() {
        enqueue(917510);
        enqueue(917511);
        enqueue(786495);
        enqueue(786496);
        enqueue(851990);
        enqueue(852003);
        enqueue(589824 | 68 + levelOffset);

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
     * between. resetState runs now, not when the queue reaches this point.
     */
    private static final void queueFieldCommands() {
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
        resetState();
        enqueue(524357);
    }

    /**
     * hudTexts and the map arrays are dropped immediately, while the queued releases happen later.
     */
    private static final void queueCleanupCommands() {
        enqueue(589893);
        enqueue(917508);
        enqueue(917509);
        enqueue(13);
        hudTexts = null;
        currentLabel = -1;
        mapTiles = null;
        mapData2 = null;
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
    private static void resetGame(int screenId) {
        setMusic(-1);
        if (cardPhase == 1) {
            queueCleanupCommands();
        } else {
            queueBattleCommands();
            releaseBattleState();
        }
        if (cheatEnabled) {
            cardIds = null;
            cardRanks = null;
            cardData = null;
            cardNeeds = null;
            cardBets = null;
            cardValues = null;
            cardSuits = null;
            cardExtra = null;
            cardAiCount = null;
            aiBets = null;
            aiData = null;
            clearCaches();
            if (players2 != null) {
                int i = players2.length;
                while (--i >= 0)
                    players2[i].release();
                players2 = null;
            }
            options = null;
            itemSelected = null;
            active = null;
            cheatEnabled = false;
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
        hudTexts = null;
        enqueue(1);
        dealsLeft = 0;
        pushNoops(10);
        queueStartupCommands();
        enqueue(4);
        changeState(1, screenId);
    }

    private static void queueTitleCommands() {
        setMusic(-1);
        queueLevelCommands();
        enqueue(1);
        dealsLeft = 1;
        queueFieldCommands();
        enqueue(10);
        changeState(1, 160);
    }

    /**
     * Reads until read returns 0 or -1.
     */
    private static byte[] readAll(InputStream is) throws IOException {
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
    private static InputStream openResource(int resId) {
        String src;
        if ((src = resourcePaths[resId]).indexOf(':') != -1) {
            return new ByteArrayInputStream(readResourceBytes(resId));
        } else {
            return resourcePaths.getClass().getResourceAsStream(src);
        }
    }

    private static byte[] readResourceBytes(int resId) {
        return loadBytes(resourcePaths[resId]);
    }

    private static byte[] loadBytes(String src) {
        byte[] data;
        try {
            // The archive opens with a table of 4-byte entries, each an unsigned 16-bit offset
            // from the file start and a 16-bit length. For index 3 the reader skips 12 bytes,
            // reads both values and is then at byte 16, so it skips o - 16 more to reach the data.
            // Offsets and lengths are limited to 65535.
            if (src.indexOf(':') != -1) {
                String arc = src.substring(0, src.indexOf(':'));
                int index = Integer.parseInt(src.substring(src.indexOf(':') + 1));
                DataInputStream is;
                (is = new DataInputStream(
                        resourcePaths.getClass().getResourceAsStream(arc))).skip(index <<= 2);
                int o = is.readUnsignedShort();
                int len = is.readUnsignedShort();
                is.skip(o - index - 4);
                is.readFully(data = new byte[len]);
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
}
