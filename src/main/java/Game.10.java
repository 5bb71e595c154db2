import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Single MIDlet holding all table, menu and dialog state in statics; the layout code assumes a
 * 240x320 screen, and every temporary clip is reset to that full area.
 */
public final class Game extends MIDlet {
    private static Game instance;
    private static int cameraDepth;
    private static int[] itemCounts2 = new int[111];
    private static Image[] images = new Image[37];
    private static int[] charWidths = new int[12];
    private static final byte[][] byteBlocks = new byte[3][];
    private static final byte[][] dataBlocks = new byte[3][];
    private static final Font[] fonts = new Font[3];
    private static final byte[] defaultTable;
    private static final short[][] shortTables;
    private static final byte[][] byteTables;
    private static final int[] intTable;
    private static final Image[][] imageGrid;
    private static int[] lineHeights;
    private static int cameraY;
    private static int counter2;
    private static int dialogState;
    private static int cursorX;
    private static int boardLeft;
    private static int boardTop;
    private static int boardRight;
    private static int boardStep;
    private static int boardHeight;
    private static int dealCount;
    private static int[] handValues;
    private static int[] handSlots;
    private static int currentMusic;
    private static boolean busy;
    private static int[] actionQueue;
    private static int queueTail;
    private static int actionCount;
    private static int bettingC;
    private static String[] labels2;
    private static int intQ;
    private static final int[] cardBacks;
    private static int bannerHeight;
    private static int cellWidth;
    private static int dialogWidth;
    private static int dialogHeight;
    private static int iconInset;
    private static int[] queueB;
    private static String[] menuItems;
    private static int[] menuItems2;
    private static int menuCount;
    private static int menuFocus;
    private static int menuLeft;
    private static int menuTop;
    private static int menuRight;
    private static int[][] choiceTable;
    private static int[] eventLinks;
    private static boolean dirtyFlag;
    private static boolean busy2;
    private static String playerName;
    private static int[] cellSizes;
    private static int avatarId;
    private static int avatarPos;
    private static int avatarStep;
    private static String[] textLines;
    private static String titleText;
    private static String subtitleText;
    private static String footerText;
    private static boolean[] checkboxes;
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
    private static int frameCounter;
    private static int backlightLevel;
    public static int bankAmount;
    public static int bettingStep;
    public static int coins;
    public static boolean allMatch;
    private static int gameMode2;
    public static Player[] players2;
    public static int gameState;
    public static int[] options;
    private static boolean[] itemSelected;
    private static boolean[] active;
    private static int focusIndex;
    private static int potTotal;
    private static int flashTimer;
    public static int currentStake;
    private static boolean dirty;
    public static int activeIndex;
    public static int activePlayer;
    private static boolean bluffFlag;
    public static boolean autoPlay;
    private static boolean doubleFlag;
    private static boolean callFlag;
    private static boolean climbing;
    public static int actionCode2;
    public static Player[] opponents;
    public static int bettingPot;
    public static int currentPlayer;
    public static Random random;
    public static Player currentScreen;

    private static void drawMenu(int i, Graphics graphics) {
        // Number of rows that fit the panel, never more than there are items.
        menuCount = min(getPanelHeight() / cellWidth, menuItems.length);
        int i1 = getSignedScroll();
        if (getVisibleRows() == 1) {
            menuLeft = menuFocus;
        } else {
            // While no scroll animation runs, the focused item is kept one row away from the
            // window edge; during animation it may touch the edge.
            int i2 = (menuTop == 0) ? 1 : 0;

            while (menuFocus < menuLeft + i2) menuLeft--;
            while (menuFocus > menuLeft + getVisibleRows() - 1 - i2)
                menuLeft++;
        }
        int top = getPanelTop();
        String[] items = menuItems;
        int rows = getVisibleRows();
        // menuItems must not be empty: the modulo below would throw on a zero length.
        int selected = wrap(menuFocus, 0, menuItems2.length);
        // scroll animation progress in 16.16 fixed point
        int progress = (menuTop << 16) / 500;
        int direction = menuRight;
        int fade = fadeRatioFor(4);
        int selectedRow = selected % items.length;
        // row can be -1 when the first item is selected, so every index below goes through wrap
        // before touching the array.
        int row = selectedRow - 1;
        graphics.setClip(0, top - cellWidth / 2, 240, (rows + 1) * cellWidth);
        int baseY = top - lerpFixed(0, rows * cellWidth, fade);
        int y = baseY;
        if (progress == 0) {
            y = baseY;
        } else if (direction > 0) {
            // The incoming rows wait until a third of the animation has passed and then catch up.
            // At progress 32768 the ratio is (98304-65536)/2 = 16384, a quarter of a row; at 65536
            // it reaches the full 65536.
            y = lerpFixed(baseY, baseY + cellWidth, max((progress * 3 - 65536) / 2, 0));
            int outY = lerpFixed(baseY, baseY + cellWidth, (progress * 3 - 65536) / 2);
            drawMenuRowOutgoing(graphics, items[wrap(row - 1, 0, items.length)], outY - cellWidth, 180, selectedRow == row, i1);
        } else if (direction < 0) {
            // Upward scroll finishes at two thirds of the animation: progress*3/2 hits 65536 at
            // about 43690 and is clamped there.
            y = lerpFixed(baseY + cellWidth, baseY, min(progress * 3 / 2, 65536));
            int outY = lerpFixed(baseY, baseY - cellWidth, progress * 3 / 2);
            drawMenuRow(graphics, items[wrap(row, 0, items.length)], outY, 180, selectedRow == row, i1);
            row++;
        }
        // One row fewer than the visible count is drawn here because the last row is drawn
        // partially below, with its reveal tied to the animation.
        for (int i2 = row; i2 < row + rows - 1; i2++) {
            drawMenuRow(graphics, items[wrap(i2, 0, items.length)], y, 180, (selectedRow == i2 || items.length == 1), i1);

            y += cellWidth;
        }

        if (direction < 0 && progress != 0) {
            drawMenuRowPartial(graphics, items[wrap(row + rows - 1, 0, items.length)], y, 180, (selectedRow == row + rows - 1 || items.length == 1), i1, 65536 - progress);
        } else {
            drawMenuRowPartial(graphics, items[wrap(row + rows - 1, 0, items.length)], y, 180, (selectedRow == row + rows - 1 || items.length == 1), i1, progress);
        }
        // Restore the full-screen clip so later drawing isn't cut to the menu area.
        graphics.setClip(0, 0, 240, 320);
        drawItemHint(graphics, menuItems2[wrap(menuFocus, 0, menuItems2.length)], 4);
    }

    private static boolean handleSelect(int i, int i1) {
        // Only the first action code opens the focused item; any other code is reported as
        // unhandled.
        if (i1 == 0) {
            showMenuItem(i, menuItems2[wrap(menuFocus, 0, menuItems2.length)]);
            return true;
        }

        return false;
    }

    private static int createSlot(int i, String playerName2) {
        int i1 = acquireTask(3);
        queueB[i1] = i;
        // -1 marks "no choice bound" and "no linked event"; applyChoice and setJob test for
        // exactly this value.
        choiceTable[i1][1] = -1;
        choiceTable[i1][0] = -1;
        eventLinks[i1] = -1;
        busy2 = true;
        dirtyFlag = true;
        playerName = playerName2;

        return i1;
    }

    private static boolean applyChoice(int slotIndex, int choiceOffset) {
        // Input is swallowed while a fade runs, and every path returns true, so the caller always
        // treats the choice as consumed.
        if (isFading(-1))
            return true;
        // A linked event gets the first chance to handle the choice; the choice table is consulted
        // only if it declines.
        if (eventLinks[slotIndex] != -1 &&
                consumeEvent(eventLinks[slotIndex], choiceOffset)) {
            return true;
        }
        if (choiceTable[slotIndex][choiceOffset] != -1) {
            showMenuItem(slotIndex, choiceTable[slotIndex][choiceOffset]);
        }
        return true;
    }

    private static void setChoice(int slotIndex, int choiceOffset, int jobIndex) {
        choiceTable[slotIndex][choiceOffset] = jobIndex;
    }

    private static void setJob(int slotIndex, int jobIndex) {
        // A slot owns at most one linked task, so the old one is released before it is replaced.
        // Passing -1 just clears the link.
        if (eventLinks[slotIndex] != -1) {
            releaseTask(eventLinks[slotIndex]);
            eventLinks[slotIndex] = -1;
        }
        eventLinks[slotIndex] = jobIndex;
    }

    private static final void setText2(String text) {
        textLines = splitString(wrapLines(text, loadFont(62), dialogHeight), '\n');
    }

    private static void drawDialog(Graphics graphics) {
        int i = getPanelTop();
        int font = loadFont(62);
        int f = fontHeight(font);
        int panelHeight = getPanelHeight();
        // Space above the text for the portrait and arrows: the panel minus two text lines and a
        // 10 px margin.
        int i1 = panelHeight - (f << 1) - 10;
        int i2 = getSignedScroll();
        drawPanel(graphics, (240 - dialogWidth) / 2 + i2, i, dialogWidth, panelHeight);
        int i3 = i + i1 / 2;
        int arrows = ensureSlot(30);
        int i4 = getFrameWidth(arrows);
        int i5 = i3 - getFrameHeight(arrows) / 2;
        // The arrows start at their rest position and move 10 px outward as avatarPos and
        // avatarStep go from 0 to 65536.
        int s0x = lerpFixed(0, -10, avatarPos);
        int s1x = lerpFixed(0, 10, avatarStep);
        drawFrame(arrows, graphics, 0, s0x + i2 + (240 - dialogHeight) / 2, i5);
        drawFrame(arrows, graphics, 1,
                s1x + i2 + (240 + dialogHeight) / 2 - i4, i5);
        int i7 = i3 + i1 / 2;
        // Clip to the portrait area above the text so the portrait can't overdraw the text lines.
        graphics.setClip(0, i7 - i1 - f, 240, i1 + f);
        int portrait = ensureSpriteLoaded(cellSizes[avatarId]);
        // tall portraits are shifted down so their top stays in view
        if (cardBacks[portrait + 4] > i1 + f) {
            i7 += cardBacks[portrait + 4] - i1 - f;
        }
        // Anchor 33 is HCENTER|BOTTOM, so the portrait stands on the line at i7.
        drawFrameAnchored(portrait, graphics, 0, i2 + 120, i7, 33, 0);
        graphics.setClip(0, 0, 240, 320);
        // Text is laid out bottom-up from this baseline. With f = 16, a single line starts 24 px
        // down and is drawn 8 px below i1; with several lines, the last line sits one line height
        // (16 px) below i1 (2f = 32 minus one decrement of f).
        int a1f = getPanelTop() + i1 +
                ((textLines.length == 1) ? (f * 3 / 2) : (f << 1));
        int textX = i2 + 120;
        int textAlignMask = 17;
        for (int i12 = textLines.length; --i12 >= 0;) {
            a1f -= f;
            drawText(font, graphics, textLines[i12], textX, a1f, textAlignMask);
        }
    }

    private static void drawResultPanel(int i, Graphics graphics) {
        // A null labels2 means the text still has to be laid out; resetState clears it to force
        // this.
        if (labels2 == null) {
            int a1f = fontHeight(loadFont(62));
            int i7 = a1f + max(max(getFrameHeight(ensureSlot(27)), getFrameHeight(ensureSlot(22))), a1f);
            int i5 = getPanelHeight() - 30 - i7;
            fadeTimer = 0;
            int i10 = dialogHeight;
            showMessage(titleText, i10, i5, selectedSlot);
            chipDragging = (getVisibleLineCount() < getLineCount());
            // If the text overflows, it is laid out again 17 px narrower, making room for the 7 px
            // scroll bar and its 10 px gap drawn below.
            if (chipDragging) {
                showMessage(titleText, i10 - 7 - 10, i5, selectedSlot);
            }
        }
        int i2b = getSignedScroll();
        int i3 = fadeRatioFor(4);
        int i11 = dialogHeight;
        int i9 = iconInset;
        int i8 = dialogWidth;
        int i10 = getPanelHeight();
        int s = getPanelTop();
        graphics.setClip(0, getPanelTop() - cellWidth / 2, 240, i10 + cellWidth / 2);
        drawPanel(graphics, (240 - i8) / 2 + i2b, s, i8, i10);

        int listY = s + 10;
        int listHeight = bettingC;
        graphics.setClip(0, listY - cellWidth / 2, 240, listHeight + cellWidth / 2);
        int listX = (240 - i11) / 2 + i2b;
        if (chipDragging) {
            drawScrollBar(graphics, listX + i9 + 10, listY,
                    7, listHeight - 1,
                    toFixedRatio(chipValue, getLineCount()),
                    toFixedRatio(chipValue + getVisibleLineCount(), getLineCount()), i3);
        }

        // drawTextLines starts from intQ, so it must be set to the current scroll offset first.
        intQ = chipValue;
        drawTextLines(graphics, listX, listY, false);
        int listBottom = listY + bettingC;
        graphics.setClip(0, 0, 240, 320);
        int font = loadFont(62);
        int a1f = fontHeight(font);
        int i2c = ensureSlot(27);
        int i2cHeight = getFrameHeight(i2c);
        int l = ensureSlot(22);
        int lHeight = getFrameHeight(l);
        int i6 = getFrameWidth(l);
        int i7 = max(max(i2cHeight, lHeight), a1f);
        // Centres the subtitle and icon row between the list bottom and the lowest y where both
        // still fit above the banner and a 20 px margin.
        int i5 = (listBottom + (320 - bannerHeight - 20 - (a1f + i7))) / 2;
        drawText(font, graphics, subtitleText, i2b + 120, i5, 17);
        i5 += a1f;
        drawFrame(i2c, graphics, 1, listX, i5 + (i7 - i2cHeight) / 2);
        drawText(font, graphics, footerText, listX + (getFrameWidth(i2c) + 1),
                i5 + (i7 - a1f) / 2, 20);
        // The three boxes are placed right to left, starting from the right edge of the text area.
        int i4 = (240 + dialogHeight) / 2 + i2b + 1;
        int i2 = i5 + (i7 - lHeight) / 2;
        for (int i12 = 3; --i12 >= 0;) {
            i4 -= i6 + 1;
            // Checked boxes use frames 3..5, one per box; unchecked boxes share frame 10.
            drawFrame(l, graphics, checkboxes[i12] ? i12 + 3 : 10, i4, i2);
            if (!checkboxes[i12]) {
                // unchecked boxes get a '?' drawn in their centre
                int x2 = i4 + i6 / 2;
                int y = i2 + lHeight / 2;
                // A -1 entry selects drawing with the platform Font; otherwise the glyph comes
                // from the image held at index font+9, drawn by drawFrame for -2 and by
                // drawSpriteFrame otherwise.
                if (charWidths[font + 0] == -1) {
                    y -= fontHeight(font) >> 1;
                    graphics.setFont(fonts[font]);
                    graphics.drawChar('?', x2, y, 17);
                    continue;
                }
                x2 -= charWidth(font, '?') >> 1;
                y -= fontHeight(font) >> 1;
                int idx = charIndex(font, '?');
                if (idx != -1) {
                    if (charWidths[font + 0] == -2) {
                        drawFrame(charWidths[font + 9], graphics, idx, x2, y);
                        continue;
                    }
                    drawSpriteFrame(charWidths[font + 9], graphics, idx, x2, y);
                }
            }
        }
    }

    private static int createMenu(String[] choiceLabels2, String[] choiceValues2, int frameCounter2, int brightness2) {
        int i = acquireTask(5);
        choiceLabels = choiceLabels2;
        choiceValues = choiceValues2;
        brightness = brightness2;
        frameCounter = frameCounter2;
        resetState(0);

        return i;
    }

    /**
     * The backlight restarts at 500, and labels2 = null makes drawResultPanel redo its text
     * layout.
     */
    private static void resetState(int cf) {
        choiceIndex = cf;
        betValue = 0;
        betTarget = 0;
        backlightLevel = 500;
        labels2 = null;
    }

    public static int pickRankValue() {
        // bankAmount + 1, capped at 9, the highest hand rank getHandName accepts.
        return min(9, bankAmount + 1);
    }

    private static void advanceStage(int nextState) {
        if (nextState == 1) {
            setCurrentIndex(1);
            resolveTurn();
        }
        else if (nextState == 2) {
            bankAmount = 0;
            bettingStep = 1;
            setCurrentIndex(2);
            resolveAfterRaise();
        }
        else if (nextState == 3) {
            bluffFlag = false;
            autoPlay = false;
            updateAllPlayers();
            setCurrentIndex(3);
            resolveAfterRaise();
        }
        else if (nextState == 4) {
            int count = players2.length;
            int[] values = new int[count];
            int[] order = new int[count];
            for (int i5 = count; --i5 >= 0; ) {
                values[i5] = players2[i5].getStatus();
                order[i5] = i5;
            }

            // After sorting, order[0] is taken as the winner. The tie count compares everything
            // against its value and pays order[0..winners-1], so tied players must sort to the
            // front.
            sortByKey(order, values, 0, count);
            int winners = 1;
            int top = order[0];
            int i2 = values[order[0]];
            for (int i5 = count; --i5 >= 1; ) {
                if (values[order[i5]] == i2)
                    winners++;
            }
            doubleFlag = (winners > 1);
            setTargetIndex(top);

            // winners is at least 1 here, so the division is safe.
            computeShare(winners);
            for (int i5 = winners; --i5 >= 0; ) {
                applyAction(players2[order[i5]], 6, 1, 1);
            }
            startNewRound(5);
        }
        else if (nextState == 5) {
            setCurrentIndex(16);
        }
        else if (nextState == 8) {
            setCurrentIndex(4);
        }
        else if (nextState == 10) {
            Player lc = players2[activePlayer];
            boolean hasWinningBid = hasWinningBid();
            showPrompt(lc, lc.getBluffResultPhrase(hasWinningBid),
                    hasWinningBid ? 5 : 3, -1);
            setCurrentIndex(5);
        }
        else if (nextState == 9) {
            // The action-7 penalty goes to activePlayer when hasWinningBid holds, otherwise to
            // activeIndex.
            applyAction(players2[hasWinningBid() ? activePlayer : activeIndex], 7, 1, 1);
            setCurrentIndex(6);
        }
    }

    private static boolean hasWinningBid() {
        int totalBids = 0;
        for (int i = players2.length; --i >= 0; ) {
            if (players2[i].active)
                totalBids += players2[i].countValue(bettingStep);
        }
        // Counts only active players; true when their combined count at bettingStep is still below
        // bankAmount.
        return (totalBids < bankAmount);
    }

    public static void applyAction(Player lc, int i, int amount, int step) {
        if (i == 1) {
            showPrompt(lc, lc.getEntryPhrase(), 3, -1);
            lc.removeChips(currentStake);
            addRoundScore(currentStake);
            if (advanceToNext())
                startNewRound(2);
        }
        else if (i == 6) {
            lc.addChips(flashTimer);
            potTotal -= flashTimer;
        }
        else if (i == 4) {
            showPrompt(lc, Player.formatMultiplier(amount), 2, step - 1);
            bankAmount = amount;
            bettingStep = step;
            if (advanceToNext())
                resolveAfterRaise();
        }
        else if (i == 5) {
            showPrompt(lc, lc.getRollPhrase(), 5, -1);
            startNewRound(8);
        }
        else if (i == 7) {
            lc.tickCountdown();
            showPrompt(lc, lc.getLiarPhrase(), 6, -1);
        }
    }

    public static void applyQuickAction(Player lc, int i) {
        applyAction(lc, i, 1, 1);
    }

    public static String getHandName(int rank) {
        String[] arrayOfString = new String[9];
        arrayOfString[0] = "Nic, zupe\u0142nie nic";
        arrayOfString[1] = "Para";
        arrayOfString[2] = "Dwie pary";
        arrayOfString[3] = "Tr\u00f3jka";
        arrayOfString[4] = "Ma\u0142y strit";
        arrayOfString[5] = "Du\u017cy strit";
        arrayOfString[6] = "Full";
        arrayOfString[7] = "Kareta";
        arrayOfString[8] = "Poker!";
        // rank must be 1..9; 0 or 10 throws ArrayIndexOutOfBoundsException.
        return arrayOfString[rank - 1];
    }

    public static void applyTurn(Player lc, int actionIndex, int multiplier) {
        if (actionIndex == 1) {
            showPrompt(lc, lc.getEntryPhrase(), 2, -1);
            lc.removeChips(currentStake);
            addRoundScore(currentStake);
            if (advanceToNext())
                startNewRound(2);
        } else if (actionIndex == 2) {
            resetHeld(false);
        }
        else if (actionIndex == 10) {
            releaseUnkept();
        } else if (actionIndex == 3) {
            lc.rollDice();
            lc.incrementWaits();
            showPrompt(lc, lc.getCategoryName(), 2, -1);
        } else if (actionIndex == 11) {
            resetAll(false);
            if (advanceToNext()) {
                coins++;
                // coins counts completed rerolls; the third one, or any reroll after an all-in,
                // ends the drawing (state 6).
                if (autoPlay || coins == 3) {
                    startNewRound(6);
                } else {
                    startNewRound(3);
                }
            }
        } else if (actionIndex == 4) {
            // A multiplier of 1 gives newBet equal to the stake and counts as a plain call. Only a
            // larger bet raises the stake and sets bluffFlag, which sends the round to state 5
            // instead of 4.
            int newBet = multiplier * currentStake;
            if (newBet > currentStake) {
                showPrompt(lc, lc.getRaisePhrase(multiplier, 1), 3, -1);

                currentStake = newBet;
                bluffFlag = true;
            } else {
                showPrompt(lc, lc.getEntryPhrase(), 3, -1);
            }

            lc.placeBet(newBet);
            addRoundScore(newBet);
            if (advanceToNext()) {
                if (bluffFlag) {
                    startNewRound(5);
                } else {
                    startNewRound(4);
                }
            }
        } else if (actionIndex == 5) {
            // Players who already match the stake pay nothing. Otherwise the difference returned
            // by adjustBet goes into the pot.
            if (!lc.hasMatchedBet()) {
                showPrompt(lc, lc.getCallPhrase(), 5, -1);
                potTotal += lc.adjustBet(currentStake);
            }

            if (advanceToNext())
                startNewRound(9);
        } else if (actionIndex == 6) {
            showPrompt(lc, lc.getPassPhrase(), 5, -1);
            lc.bust();
            // Checked before advanceToNext so the round ends at once when only one player is left.
            if (hasSingleActive()) {
                startNewRound(6);
                return;
            }
            if (advanceToNext()) {
                if (actionCode2 == 3) {
                    startNewRound(5);
                } else {
                    startNewRound(9);
                }
            }
        } else if (actionIndex == 9) {
            lc.hasBlackJack = true;
            showPrompt(lc, lc.getAllInPhrase(), 2, -1);
            addRoundScore(lc.betAll());
            if (autoPlay) {
                if (advanceToNext()) {
                    startNewRound(9);
                }
            } else {
                // The first all-in switches on autoPlay; later all-ins just advance the turn.
                autoPlay = true;
                if (actionCode2 == 3) {
                    resetTarget(activeIndex);
                    startNewRound(10);
                }
                else if (advanceToNext()) {
                    startNewRound(9);
                }
            }
        } else if (actionIndex == 7) {
            lc.addChips(flashTimer);
            potTotal -= flashTimer;
        }
    }

    public static void applyDouble(Player lc, int i) {
        applyTurn(lc, i, 1);
    }

    public static int getPayoutIndex(Player lc) {
        // Tracks the lowest active total (starting from 21) and the highest (starting from 0).
        // Returns 0 for the lowest, 2 for the highest, 1 otherwise. Lowest is tested first, so
        // equal totals give 0.
        int i2 = 21;
        int i3 = 0;
        for (int i1 = players2.length; --i1 >= 0; ) {
            if (players2[i1].active) {
                int i4 = players2[i1].total;
                if (i4 <= i2) { i2 = i4; }
                if (i4 >= i3) i3 = i4;
            }
        }
        if (i2 == lc.total) return 0;

        if (i3 == lc.total) return 2;
        return 1;
    }

    private static int getSeatRelation(Player lc) {
        // Maps the payout index 0, 1, 2 to status 5, 2, 3.
        int[] arrayOfInt = new int[3];
        arrayOfInt[0] = 5;
        arrayOfInt[1] = 2;
        arrayOfInt[2] = 3;
        return arrayOfInt[getPayoutIndex(lc)];
    }

    public static int getHighestDie() {
        int i = 0;
        for (int i2 = players2.length; --i2 >= 0; ) {
            int i1 = players2[i2].total;
            // Totals over 21 are skipped, so the result is 0 when no active player is at or below
            // 21.
            if (players2[i2].active && i1 <= 21 && i1 >= i) {
                i = i1;
            }
        }
        return i;
    }

    public static int getHeldSum() {
        if (options == null)
            return 0;
        int i = 0;
        for (int i2 = options.length; --i2 >= 0; ) {
            if (itemSelected[i2])
                i += options[i2];
        }
        // Doubled in mode 2, e.g. held 4 + 6 = 10 becomes 20.
        if (actionCode2 == 2)
            i <<= 1;
        return i;
    }

    public static void applyMove(Player lc, int i) {
        applyMoveFull(lc, i, 1);
    }

    public static void applyMoveFull(Player lc, int phaseIdx, int intensity) {
        if (phaseIdx == 1) {
            showPrompt(lc, lc.getEntryPhrase(), 2, -1);
            lc.removeChips(currentStake);
            addRoundScore(currentStake);
            if (advanceToNext())
                startNewRound(2);
        } else if (phaseIdx == 2) {
            // callFlag records that a draw was requested; phase 9 uses it to decide whether
            // another draw round (state 3) follows.
            callFlag = true;
            resetHeld(true);
        }
        else if (phaseIdx == 3) {
            lc.addTotal(getHeldSum());
        } else if (phaseIdx == 11) {
            resetAll(false);
            if (!lc.active) {
                showPrompt(lc, lc.getLosePhrase(), 6, -1);
            }
            // The round ends (state 7) when this player hits 21 or is the last one active, without
            // waiting for the others.
            if (hasSingleActive() || lc.hasTwentyOne()) {
                startNewRound(7);
            }
            else if (advanceToNext()) {
                if (autoPlay) {
                    startNewRound(7);
                } else {
                    startNewRound(3);
                }
            }
        } else if (phaseIdx == 4) {
            int newBet = intensity * currentStake;
            if (newBet > currentStake) {
                showPrompt(lc,
                        lc.getRaisePhrase(intensity,
                                getPayoutIndex(lc)), getSeatRelation(lc),
                        -1);

                currentStake = newBet;
                bluffFlag = true;
            } else {
                showPrompt(lc, lc.getEntryPhrase(), 3, -1);
            }

            lc.placeBet(newBet);
            // Unlike applyTurn, the bet goes straight into potTotal rather than through
            // addRoundScore.
            potTotal += newBet;
            if (advanceToNext()) {
                if (bluffFlag) {
                    startNewRound(5);
                } else {
                    startNewRound(4);
                }
            }
        } else if (phaseIdx == 5) {
            if (!lc.hasMatchedBet()) {
                showPrompt(lc, lc.getCallPhrase(),
                        getSeatRelation(lc), -1);
                potTotal += lc.adjustBet(currentStake);
            }
            if (advanceToNext()) {
                startNewRound(4);
            }
        } else if (phaseIdx == 6) {
            lc.bust();
            showPrompt(lc, lc.getPassPhrase(), 5, -1);
            if (hasSingleActive()) {
                startNewRound(7);
                return;
            }
            if (advanceToNext()) {
                startNewRound(4);
            }
        }
        else if (phaseIdx == 7) {
            lc.addChips(flashTimer);
            potTotal -= flashTimer;
        }
        else if (phaseIdx == 9) {
            showPrompt(lc, lc.getNoRollPhrase(), 2, -1);
            if (advanceToNext()) {
                if (callFlag &&
                        !autoPlay) {
                    startNewRound(3);
                } else {
                    startNewRound(7);
                }
            }
        } else if (phaseIdx == 10) {
            lc.hasBlackJack = true;
            showPrompt(lc, lc.getAllInPhrase(), 5, -1);
            potTotal += lc.betAll();
            if (autoPlay) {
                if (advanceToNext()) {
                    startNewRound(4);
                }
            } else {
                autoPlay = true;
                if (actionCode2 == 3) {
                    resetTarget(activeIndex);
                    startNewRound(6);
                }
                else if (advanceToNext()) {
                    startNewRound(4);
                }
            }
        }
    }

    private static void computeShare(int cdFlag) {
        // Integer division: with a pot of 100 and 3 winners each gets 33, and the 1 left over
        // stays in potTotal.
        flashTimer = potTotal / cdFlag;
    }

    public static boolean isPhaseIdle() {
        if (gameMode2 == 0) return true;
        return false;
    }

    public static boolean isPhaseDone() {
        if (gameMode2 == 2) return true;
        return false;
    }

    public static boolean isPhaseActive() {
        if (gameMode2 == 1) return true;
        return false;
    }

    private static void resetHeld(boolean callFlag) {
        setMenuOption(3);
        resetAll(callFlag);
        // Focus starts on the last slot.
        focusIndex = options.length - 1;
        climbing = false;
    }

    private static void releaseUnkept() {
        for (int i1 = options.length; --i1 >= 0;) {
            // Clearing an unkept slot also flips its mark back, so options and active stay in
            // step.
            if (active[i1]) {
                options[i1] = 0;
                toggleMark(i1);
            }
        }
        focusIndex = options.length - 1;
        // find the last slot that is still empty
        while (options[focusIndex] != 0 && --focusIndex >= 0);
        // No empty slot left means every value is kept, which selects option 2 instead of 4.
        if (focusIndex < 0) {
            setMenuOption(2);
        } else {
            setMenuOption(4);
        }
    }

    private static void showPromptUntimed(Player lc, String actionPhrase, int p) {
        setMenuOption(5);
        showSpeechBubble(lc, actionPhrase, false, -1);
        lc.setStatus(p);
    }

    private static void showPrompt(Player lc, String actionPhrase, int p, int index) {
        setMenuOption(5);
        showSpeechBubble(lc, actionPhrase, true, index);
        lc.setStatus(p);
    }

    public static void markDirty() {
        dirty = true;
    }

    private static void resetFlags(boolean callFlag) {
        itemSelected = copyBooleans(itemSelected, callFlag);
    }

    private static void resetAll(boolean callFlag) {
        options = copyInts(options, 0);
        itemSelected = copyBooleans(itemSelected, callFlag);
        active = copyBooleans(active, false);
    }

    public static void toggleKept(int i1) {
        // The kept flag and the mark flip together, keeping itemSelected and active in step.
        itemSelected[i1] = !itemSelected[i1];
        toggleMark(i1);
    }

    public static void toggleMark(int i1) {
        active[i1] = !active[i1];
    }

    public static void selectDie(int i1) {
        dropExcept(i1, -1);
    }
}
