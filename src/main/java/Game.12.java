import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {
   private static int tickCounter;
   private static Image[] images = new Image[37];
   private static final byte[][] dataBlocks = new byte[3][];
   private static final Font[] fonts = new Font[3];
   private static int cameraX;
   private static int cameraY;
   private static int targetX;
   private static int targetY;
   private static int[] lookupTable;
   private static String[] texts;
   private static boolean optionFlag;
   private static int stateValue;
   private static int[] valueList;
   private static int stateTimer;
   private static int stateStep;
   private static int stateTarget;
   private static int stateCount;
   private static int stateLimit;
   private static int stateIndex;
   private static Random random;
   private static int randomValue;
   private static final int[] constantTable;
   public static int currentValue;
   public static boolean enabled;
   public static DicePlayer[] players2;
   public static int sts;
   private static int animTime;
   public static int[] options;
   private static boolean[] diceSelected;
   private static int hudCount;
   public static int selectedIndex;
   private static boolean dealAfterMessages;
   public static int currentCount;
   public static int actionCode2;
   public static int currentOption;
   private static int[] nodeX;
   private static int[] nodeY;
   private static byte[] nodeLinks;
   private static byte[] nodeTypes;
   private static byte[] nodeStates;
   private static int[] nodeStakes;
   private static int[] nodeOwners;
   private static byte[] nodeMarkers;
   private static int[][] nodeOwnerValues;
   private static int selectedNode;
   private static int[][] pathSegments;
   private static int[] pathX;
   private static int[] pathY;
   private static final int[] iconFrameOffsets;
   private static int textHeight;
   private static int textWidth;
   private static DicePlayer mainCanvas;
   private static int menuMode;
   private static int modeTime;
   private static int[] menuActions;
   private static int[] diceActions;
   private static boolean canScroll;
   private static int menuSelection;
   private static int phase;
   private static int offsetX;
   private static int offsetY;
   private static int messageTimeout;
   private static boolean messageActive;
   public static DicePlayer subviews;
   private static String[] messagePages;
   private static int messageTag;
   private static int messagePageIndex;
   private static int blinkTime;

    private static void readPaths(DataInputStream dataInputStream) throws IOException {
        int count;
        int i;
        // Each row holds the start node, end node, min X, max X, min Y, max Y (in pixels) and the
        // point count.
        pathSegments = new int[count = dataInputStream.readUnsignedByte()][7];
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
            pathSegments[i][0] = findNode(coords[i][0], coords[i][1]);
            pathSegments[i][1] = findNode(coords[i][6], coords[i][7]);
            // The box spans all four control points, and the curve stays inside their hull, so
            // every sampled point lies in the box. Min and max are taken before scaling; the scale
            // is positive, so the order is kept.
            pathSegments[i][2] = coords[i][0];
            pathSegments[i][3] = coords[i][0];
            for (int j = 2; j <= 6; j += 2) {
                pathSegments[i][2] = min(coords[i][j], pathSegments[i][2]);
                pathSegments[i][3] = max(coords[i][j], pathSegments[i][3]);
            }
            pathSegments[i][2] *= 24;
            pathSegments[i][2] >>= 16;
            pathSegments[i][3] *= 24;
            pathSegments[i][3] >>= 16;
            pathSegments[i][4] = coords[i][1];
            pathSegments[i][5] = coords[i][1];
            for (int j = 3; j <= 7; j += 2) {
                pathSegments[i][4] = min(coords[i][j], pathSegments[i][4]);
                pathSegments[i][5] = max(coords[i][j], pathSegments[i][5]);
            }
            pathSegments[i][4] *= 24;
            pathSegments[i][4] >>= 16;
            pathSegments[i][5] *= 24;
            pathSegments[i][5] >>= 16;
            pathSegments[i][6] = sizes[i];
        }
        // Points of all paths are stored back to back in file order. drawBoard walks them with the
        // same running offset.
        pathX = new int[total];
        pathY = new int[total];
        int offset = 0;
        for (int i2 = 0; i2 < count; i2++) {
            // Coordinates are scaled by 24/65536, so a stored value of 65536 becomes 24 pixels.
            int x0 = (coords[i2][0] * 24) >> 16;
            int y0 = (coords[i2][1] * 24) >> 16;
            int x1 = (coords[i2][2] * 24) >> 16;
            int y1 = (coords[i2][3] * 24) >> 16;
            int x2 = (coords[i2][4] * 24) >> 16;
            int y2 = (coords[i2][5] * 24) >> 16;
            int x3 = (coords[i2][6] * 24) >> 16;
            int y3 = (coords[i2][7] * 24) >> 16;
            int size = sizes[i2];
            int j2 = offset;
            int count2 = size - 1;
            int i3 = 0;
            // Step in t between samples. size must be at least 3, since size 2 makes the divisor
            // zero. For size 5, count2 is 4 and tDelta is 21845, so samples fall at 0, 21845,
            // 43690 and 65535.
            int tDelta = 65536 / (count2 - 1);
            pathX[j2] = x0;
            pathY[j2] = y0;
            j2++;
            // points of the cubic Bezier curve in 16.16 fixed point
            int s = 0;
            // Writes count2 points after the start point, so each path fills exactly sizes[i2]
            // slots. The first sample, at 0, repeats the start point.
            while (s <= count2 - 1) {
                // t is the complementary parameter, 65536 - i3. The two middle weights are tripled
                // below, as the cubic form requires.
                int t = 65536 - i3;
                int z1 = multsq(t);
                int z2 = multsq(i3);
                int b0 = multcu(t, z1);
                int b1 = multcu(i3, z1);
                int b2 = multcu(t, z2);
                int b3 = multcu(i3, z2);
                int px = ((((b0 * x0) + ((b1 * x1) * 3)) + ((b2 * x2) * 3)) + (b3 * x3)) >> 16;
                int py = ((((b0 * y0) + ((b1 * y1) * 3)) + ((b2 * y2) * 3)) + (b3 * y3)) >> 16;
                pathX[j2] = px;
                pathY[j2] = py;
                j2++;
                i3 += tDelta;
                s++;
            }
            i = sizes[i2];
            offset += i;
        }
    }

    private static int getNodeStake(int i) {
        int i1;
        if ((i1 = getOwnerState(i)) == 1) {
            return nodeOwnerValues[i][0];
        }
        // The multiplier is 1 only for type 1 nodes whose owner state is 0. All other nodes pay
        // ten times the base stake.
        return nodeStakes[i] * ((nodeTypes[i] != 1 || i1 != 0) ? 10 : 1);
    }

    private static int getOwnerId(int i) {
        if (getOwnerState(i) == 1) {
            return nodeOwners[i];
        }
        // Returns -1 unless the node has a positive owner.
        return -1;
    }

    private static int getOwnerState(int i) {
        // 1 for any positive owner, otherwise the raw value (0 or negative).
        return min(nodeOwners[i], 1);
    }

    private static String getGoalLabel(int i, int j) {
        // i runs from -1 to 1. Only i == 1 has the %1 placeholder for j.
        return formatInt(new String[]{"Wszystko albo nic", "Jedno rozdanie", "Ugraj %1"}[i + 1], j);
    }

    private static void updateSelectedPosition() {
        int j = nodeX[selectedNode];
        int i1 = nodeY[selectedNode];
        targetX = j;
        targetY = i1;
    }

    private static boolean isSelectable(int i) {
        // A negative index, or any node in state 0, is not selectable.
        if ((i > -1? nodeStates[i] : (byte)0) != 0) {
            return true;
        }
        return false;
    }

    private static void selectNode(int node) {
        // An unselectable node leaves both the selection and the camera target unchanged.
        if (isSelectable(node)) {
            selectedNode = node;
            updateSelectedPosition();
        }
    }

    /**
     * Valid indices are 0..47; any other index throws.
     */
    private static String getTavernName(int i) {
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

    private static void drawBoard(Graphics graphics) {
        int i7 = ensureSlot(26);
        int i8 = getFrameWidth(i7)/2;
        Graphics graphics1 = graphics;

        int i = 0;

        int i1 = cameraX - 1;
        int i2 = (i1 + 240) + 2;
        int i3 = cameraY - 1;
        int i4 = (i3 + 320) + 2;
        for (int i5 = 0; i5 < pathSegments.length; i5++) {
            // Bounding box test against the 240x320 view with a 1 pixel margin, so 2x2 dots on the
            // edge are kept.
            if (pathSegments[i5][2] <= i2 && pathSegments[i5][3] >= i1 && pathSegments[i5][4] <= i4 && pathSegments[i5][5] >= i3) {
                int i9 = (i + pathSegments[i5][6]);
                boolean z = pathSegments[i5][0] == selectedNode || pathSegments[i5][1] == selectedNode;
                int i6 = (z && isSelectable(pathSegments[i5][0]) && isSelectable(pathSegments[i5][1])) ? 16768256 : 3346688;
                while (i < i9) {
                    fillRectColor(graphics1, pathX[i], pathY[i], 2, 2, i6);
                    i++;
                }
            } else {
                // A skipped path must still advance the index, or later paths would draw from the
                // wrong points.
                i += pathSegments[i5][6];
            }
        }
        int i10 = selectedNode;
        int i11 = ensureSlot(28);
        int i12 = cameraX - 24;
        int i13 = (i12 + 240) + 24;
        int i14 = cameraY - 24;
        int i15 = (i14 + 320) + 24;
        // Nodes are drawn from the last index down, so lower indices end up on top.
        for (int i16 = nodeStates.length; --i16 >= 0; ) {
            // Shifted by half the frame width so the frame is centred on the node.
            int i17 = ((nodeX[i16] * 24) >> 16) - i8;
            int i18 = ((nodeY[i16] * 24) >> 16) - i8;

            // A 24 pixel margin keeps nodes that are only partly visible.
            if (i17 >= i12 && i17 <= i13 && i18 >= i14 && i18 <= i15) {
                int i19 = nodeStates[i16];
                if (i16 == i10) {
                    drawFrame(i7, graphics, i16 == selectedNode? 9 : 10, i17, i18);
                }

                if (i16 != selectedNode) {
                    // nodes linked to the selected one blink
                    int links = selectedNode << 2;
                    boolean z2 = nodeLinks[links + 3] == i16 || nodeLinks[links + 2] == i16 || nodeLinks[links + 1] == i16 || nodeLinks[links] == i16;
                    if (z2 && i19 != 0) {
                        // Two rows of four frames, one row each for node states 1 and 2. The frame
                        // steps every 200 units of blinkTime over a cycle of 800. A state above 2
                        // would index past the table.
                        i19 = new int[]{1, 5, 6, 5, 2, 7, 8, 7}[((i19 - 1) << 2) + ((blinkTime % 800) / 200)];
                    }
                } else {
                    i19 += 2;
                }
                drawFrame(i7, graphics, i19, i17, i18);
                if (nodeMarkers[i16] != -1) {
                    drawFrame(i11, graphics, nodeStates[i16] == 2 ? 1 : 0, i17 - getFrameWidth(i11), i18- getFrameHeight(i11)/2);
                }
            }
        }
    }

    private static void drawHud(Graphics graphics) {
        // The counter is drawn only while it is positive.
        if (hudCount > 0) {
            int i20 = ensureSlot(22);
            int i21 = loadFont(64);
            if (isPhaseActive()) {
                int[] ai1 = {
                        2956553, 16372510, 2956553
                };
                int[] ai2 = {
                        2956553, 16378455, 2956553
                };
                int i22 = max(1 + max(ai1.length, ai2.length), 2);
                int k2xx = getFrameHeight(ensureSlot(29));
                int l2xx = 320 - k2xx - (i22 << 1);
                int i23 = 240 - getFrameWidth(i20);
                int j3xx = l2xx - getFrameHeight(i20);
                drawFrame(i20, graphics, 11, i23, j3xx);
                drawText(i21, graphics, Integer.toString(hudCount), i23, l2xx, 40);
            } else {
                int i26 = 320 - (getFrameHeight(i20) + imageHeight(ensureImage(6))) / 2;
                int l2xx = 240 - (getFrameWidth(i20) / 2);

                drawText(i21, graphics, Integer.toString(hudCount), l2xx, i26, 33);
                int i27 = 240 - getFrameHeight(i20);
                drawFrame(i20, graphics, 11, i27, i26);
            }
        }

        // Painted from the last player down, so player 0 ends up on top.
        for (int i28 = players2.length;
             --i28 >= 0; ) {
            players2[i28].paint(graphics);
        }
    }

    private static void drawIcon(Graphics graphics, int i, boolean visible, int x, int y) {
        // Code 0 is the animated icon and draws nothing when not visible. Other codes pick frame i
        // - 1.
        if (i == 0) {
            if (visible) {
                int i2 = ensureSlot(23);
                // With iconFrameOffsets of length 10, each frame lasts 100. The clamp to 499 then
                // gives frames 0..4, matching the five x,y pairs in the table.
                int i1 = clamp(animTime, 0, 499) / (1000/iconFrameOffsets.length);
                drawFrame(i2, graphics, i1, x -iconFrameOffsets[i1 << 1], y -iconFrameOffsets[1 + (i1 << 1)]);
                return;
            }
        } else {
            drawFrame(ensureSlot(21), graphics, i - 1, x, y);
        }
    }

    public static int getTimerFraction() {
        if (sts == 6) {
            // Rises over the first 500 of each 1000 of animTime, then holds at 65536. At 250 it
            // gives 2*(250<<16)/1000 = 32768.
            return min(2 * (animTime % 1000 << 16) / 1000, 65536);
        }
        return 0;
    }

    /**
     * Returns to mode 2 and drops both action lists and the pages.
     */
    private static void closeMessage() {
        subviews = null;
        messageActive = false;
        setMode(2);
        menuActions = null;
        diceActions = null;
        subviews = null;
        messagePages = null;
    }

    public static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Action codes set here are labelled by getActionLabel. States 0 and 9, and any unknown value,
     * clear both lists.
     */
    public static void setMenuState(int nextState) {
        setMode(0);
        menuSelection = 0;
        canScroll = false;
        switch (nextState) {
            case 1:
                if (canDouble()) {
                    menuActions = new int[]{0, 10, 19};
                } else {
                    menuActions = new int[]{0, 10};
                }
                diceActions = null;
                return;
            case 2:
                if (!mainCanvas.canRaiseMore()) {
                    menuActions = new int[]{11, 3};
                } else {
                    menuActions = new int[]{2, 3};
                }
                diceActions = null;
                return;
            case 3:
                menuActions = new int[]{9, 4, 21};
                // Preselects entry 21.
                if (actionCode2 == 2) {
                    menuSelection = 2;
                }
                diceActions = null;
                return;
            case 4:
                menuActions = new int[]{5, 6, 7, 20};
                diceActions = null;
                return;
            case 5: {
                menuActions = new int[]{22};
                // Per-die codes from 30 up are labelled by range in getActionLabel. Fewer than 10
                // dice keep the 30, 40, 50 and 60 ranges apart.
                diceActions = new int[options.length];
                int h2 = diceActions.length;
                while (--h2 >= 0) {
                    diceActions[h2] = 30 + h2;
                }
                canScroll = true;
                return;
            }
            case 6:
                if (mainCanvas.canCoverBet()) {
                    menuActions = new int[]{11, 3};
                } else {
                    menuActions = new int[]{8, 3};
                }
                diceActions = null;
                return;
            case 7: {
                menuActions = new int[]{23};
                diceActions = new int[options.length];
                int g2 = diceActions.length;
                while (--g2 >= 0) {
                    diceActions[g2] = 40 + g2;
                }
                canScroll = true;
                resetFlags(false);
                return;
            }
            case 8:
                menuActions = new int[]{17, 18, 23};
                diceActions = null;
                return;
            case 10:
                if (canDouble()) {
                    menuActions = new int[]{0, 19};
                } else {
                    menuActions = new int[]{0};
                }
                diceActions = null;
                return;
            case 11:
                menuActions = new int[]{4, 21};
                diceActions = null;
                // Preselects the second entry, action 21.
                menuSelection = 1;
                return;
            case 12:
                if (!mainCanvas.canRaiseMore()) {
                    menuActions = new int[]{11, 3};
                } else {
                    menuActions = new int[]{2, 3};
                }
                diceActions = null;
                return;
            case 13:
                if (mainCanvas.canCoverBet()) {
                    menuActions = new int[]{11, 3};
                } else {
                    menuActions = new int[]{8, 3};
                }
                diceActions = null;
                return;
            case 14: {
                menuActions = new int[]{12};
                diceActions = new int[options.length];
                int g2 = diceActions.length;
                while (--g2 >= 0) {
                    diceActions[g2] = 30 + g2;
                }
                canScroll = true;
                return;
            }
            case 15:
                menuActions = new int[]{13, 14, 15, 16};
                diceActions = null;
                return;
            case 16:
                if (canDouble()) {
                    menuActions = new int[]{0, 19};
                } else {
                    menuActions = new int[]{0};
                }
                diceActions = null;
                return;
            case 17: {
                menuActions = new int[]{24};
                diceActions = new int[options.length];
                int g2 = diceActions.length;
                while (--g2 >= 0) {
                    diceActions[g2] = 50 + g2;
                }
                canScroll = true;
                return;
            }
            case 18: {
                menuActions = new int[]{24};
                diceActions = new int[options.length];
                int g2 = diceActions.length;
                while (--g2 >= 0) {
                    diceActions[g2] = 60 + g2;
                }
                canScroll = true;
                return;
            }
            case 0:
            case 9:
            default:
                menuActions = null;
                diceActions = null;
                break;
        }
    }

    private static void setPhase(int phase) {
        setMode(1);
        canScroll = false;
        menuSelection = 0;
        Game.phase = phase;
    }

    private static void setMode(int i) {
        menuMode = i;
        // Every mode change restarts the mode timer.
        modeTime = 0;
    }

    private static void showMessage(DicePlayer dicePlayer, String string, boolean flag, int i) {
        messageActive = true;
        subviews = dicePlayer;
        messageTag = i;
        int i2 = loadFont(63);
        StringBuffer stringBuffer2 = new StringBuffer(string.length());

        int i1 = 0;
        // Each line split at '\n' is wrapped on its own and the newline is kept. Because of "<=",
        // a text ending in '\n' yields one more empty line.
        while (i1 <= string.length()) {
            int i3;
            if ((i3 = string.indexOf(0xA, i1)) == -1) {
                i3 = string.length();
            }
            stringBuffer2.append(wrapText(string.substring(i1, i3), i2, textWidth, textHeight));

            if (i3 < string.length()) {
                stringBuffer2.append(string.charAt(i3));
            }
            i1 = i3+1;
        }
        // A blank line becomes char 0, which then splits the text into pages.
        messagePages = splitString(replaceAll(stringBuffer2.toString(), "\n\n", "\000"), (char) 0);

        messagePageIndex = 0;
        messageTimeout = -1;
        if (flag) {
            // Auto close time is 1000 plus 60 per character of the first page, capped at 5000. For
            // example, 30 characters give 2800. The -1 above means the message waits with no
            // timeout.
            messageTimeout = min(1000 + ( messagePages[messagePageIndex].length() * 60), 5000);
        }
        showViews();
    }

    private static void showViews() {
        // All pages have been shown. The flag is cleared before handleDeal so the deal runs only
        // once.
        if (messagePageIndex == messagePages.length) {
            messageActive = false;
            messageTag = -1;
            subviews.view.refresh();
            if (dealAfterMessages) {
                dealAfterMessages = false;
                handleDeal(false);
                return;
            }
            setCurrentIndex(2);
            return;
        }
        modeTime = 0;
        showNextLine();
    }

    private static void showNextLine() {
        // Post-increment: the index counts pages already shown, and showViews compares it against
        // the page count.
        initTextPanel(63, messagePages[messagePageIndex++], textWidth, textHeight, 4);
    }

    private static String getActionLabel(int i1) {
        if (i1 >= 60) {
            return "Oczko w d\u00f3\u0142";
        }
        if (i1 >= 50) {
            return "Oczko w g\u00f3r\u0119";
        }
        if (i1 >= 40) {
            return "Przerzu\u0107 wybran\u0105";
        }
        if (i1 >= 30) {
            // The label toggles with the die's current selection.
            if (diceSelected[i1 - 30]) {
                return "Odrzu\u0107";
            } else {
                return "Wybierz";
            }
        } else {
            // Codes 0..24 index this table. Codes from 30 up are per-die actions, chosen by range
            // above.
            return new String[]{"Rzucaj", "Akceptuj", "Podbij %1", "Spasuj", "Kantuj", "Modyfikuj wynik", "Przerzu\u0107 jedn\u0105", "Przerzu\u0107 wszystkie", "Wyr\u00f3wnaj %1", "Wybierz ko\u015bci", "Nie rzucaj", "Wejd\u017a za wszystko %1", "Przerzu\u0107 wybrane", "Liczba ko\u015bci %1", "Ilo\u015b\u0107 oczek %1", "K\u0142amca!", "Licytuj", "Oczko w g\u00f3r\u0119", "Oczko w d\u00f3\u0142", "Opu\u015b\u0107 tawern\u0119", "Wr\u00f3\u0107", "Dalej", "Wr\u00f3\u0107", "Wr\u00f3\u0107", "Wr\u00f3\u0107"}[i1];
        }
    }
}
