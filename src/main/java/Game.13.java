import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {
    private static int[] fontMetrics = new int[12];
    private static final Font[] fonts = new Font[3];
    private static final int[][] charWidths;
    private static int keyState;
    private static int keyPressed;
    private static final String[] textLines;
    private static final boolean[] flags;
    private static int menuIndex;
    private static String[] menuItems;
    private static boolean menuOpen;
    private static int menuScroll;
    private static int cursorX;
    private static int cursorY;
    private static int screenState;
    private static int nextScreenState;
    private static int frameTime;
    private static final byte[][] animData;
    private static final short[][][] animStages;
    private static final byte[][] animFrames;
    private static int panelTop;
    private static int panelWidth;
    private static int[] barHeights;
    private static String[] messageLines;
    private static int currentState;
    public static int bankAmount;
    public static int playerCount;
    public static DicePlayer[] players;
    public static int currentPlayer;
    public static int[] options;
    private static boolean[] itemSelected;
    public static int stake;
    public static boolean soundEnabled;
    public static int challengeKind;
    public static int betAmount;
    private static int gold;
    public static Random random;
    private static byte[] tavernModes;
    private static byte[] tavernRatings;
    private static int tavernIndex;
    private static int[] iconIds;
    private static DicePlayer activeMenu;
    private static int animClock;
    private static int animCounter;
    private static boolean busy3;
    private static int animA;
    private static int animB;
    private static int animC;
    private static int animD;
    private static int animE;
    private static int hintMode;
    private static String[] messagePages;
    private static int messagePageIndex;
    private static int marqueeTime;
    private static int messageCursor;
    private static boolean inputLocked;
    private static int keyMask;

    // ==================== OPTION-LIST PANEL ====================
    /** Horizontal strip of option icons along the bottom edge. Icons slide in one after another,
        and the selected option gets a highlight with bobbing up/down arrows. */
    private static void drawOptionList(Graphics g, int[] optionCodes, int selectedIndex) {
        if (optionCodes != null) {
            int frame;
            int iw = getFrameWidth(frame = spriteId(22));
            int ih = getFrameHeight(frame);
            int stripX = 2;
            int count = optionCodes.length;
            int t = clamp(animCounter, 0, 501);
            // 0: sliding in, 1: sliding out, otherwise fully shown (16.16 fixed point)
            int slide = animClock == 0 ? (t << 16) / 500 : animClock == 1 ? (500 - t << 16) / 500 : 65536;
            int seg = 65536 / (count + 1);
            int font = loadFontKeepMetrics(62);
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
                    // When animB cannot be afforded, code 2 shows iconIds[11] instead and leaves
                    // out the "*" amount label.
                    drawFrame(frame, g, code == 2 && activeMenu.cannotAfford(animB) ? iconIds[11] : iconIds[code], stripX, drawY);
                    if (code == 2 && !activeMenu.cannotAfford(animB)) {
                        drawText(font, g, "*" + animB,
                                stripX + 23 - charWidth2(font, '*') - fontMetrics[font + 3], drawY + 13,
                                Graphics.TOP | Graphics.LEFT);
                    } else if (code == 13) {
                        drawText(font, g, Integer.toString(animD), stripX + iw / 2, drawY + ih / 2,
                                Graphics.HCENTER | Graphics.VCENTER);
                    } else if (code == 14) {
                        int flagSprite;
                        // animE counts from 1, so the flag frame is animE - 1.
                        drawFrame(flagSprite = spriteId(34), g, animE - 1,
                                stripX + (iw - getFrameWidth(flagSprite)) / 2,
                                drawY + (ih - getFrameHeight(flagSprite)) / 2);
                    }
                } else {
                    drawFrame(spriteId(30), g, iconIds[code], stripX, drawY);
                }
                if (isOptionLocked(code)) {
                    // Icons from sprite 22 use the lock image from x 0 at full width. Panel codes
                    // use the part from x = iw at half width.
                    drawImagePart(lockImage, g, icon ? 0 : iw, 0, iw / (icon ? 1 : 2), ih, stripX, drawY,
                            Graphics.TOP | Graphics.LEFT);
                }
                // The highlight is drawn only when animClock is 3 and busy3 is clear, so there is
                // none while the strip slides.
                if (i == selectedIndex && animClock == 3 && !busy3) {
                    if (icon) {
                        drawHighlight(g, stripX, drawY, iw, ih);
                        int arrows;
                        int halfArrow = getFrameHeight(arrows = spriteId(32)) / 2;
                        // The phase runs 0..65535 every 500 frameTime units. Doubling it,
                        // subtracting from 65536 and taking abs gives a triangle wave. The bob is
                        // halfArrow at phase 0 and 0 midway, and the up and down arrows move
                        // toward and away from the icon together.
                        int bob = lerpFixed(0, halfArrow, abs(65536 - ((frameTime % 500 << 16) / 500 << 1)));
                        int upY = drawY - halfArrow + bob;
                        int downY = drawY + ih - halfArrow - bob;
                        int arrowX = stripX + (iw - getFrameWidth(arrows)) / 2;
                        if (code == 2) {
                            // Arrows show only the directions the value can still move: between
                            // animA and animC for code 2, between pickRank() and 9 for code 13,
                            // and between 1 and 6 for code 14.
                            if (animB < animC) {
                                drawFrame(arrows, g, 0, arrowX, upY);
                            }
                            if (animB > animA) {
                                drawFrame(arrows, g, 1, arrowX, downY);
                            }
                        } else if (code == 13) {
                            if (animD < 9) {
                                drawFrame(arrows, g, 0, arrowX, upY);
                            }
                            if (animD > pickRank()) {
                                drawFrame(arrows, g, 1, arrowX, downY);
                            }
                        } else if (code == 14) {
                            if (animE < 6) {
                                drawFrame(arrows, g, 0, arrowX, upY);
                            }
                            if (animE > 1) {
                                drawFrame(arrows, g, 1, arrowX, downY);
                            }
                        }
                    } else {
                        int panel = spriteId(30);
                        drawHighlight(g, stripX, drawY, getFrameWidth(panel), getFrameHeight(panel));
                    }
                }
                // The strip always advances by the sprite-22 cell width, including for panel codes
                // drawn from sprite 30.
                stripX += iw;
            }
        }
    }

    /** Whether an option-list code is currently unavailable (drawn with the lock overlay). */
    private static boolean isOptionLocked(int code) {
        if (code == 8) {
            return !activeMenu.canRaise();
        }
        if (code == 10) {
            // Code 10 needs a total of at least 17 and is never available when challengeKind is 2.
            return challengeKind == 2 || activeMenu.total < 17;
        }
        if (code == 9) {
            return challengeKind == 2;
        }
        if (code == 4) {
            return !activeMenu.hasPending();
        }
        if (code == 5) {
            return !activeMenu.pending[0];
        }
        if (code == 6) {
            return !activeMenu.pending[1];
        }
        if (code == 7) {
            return !activeMenu.pending[2];
        }
        if (code == 11) {
            return !activeMenu.canBetMin();
        }
        if (code == 22) {
            // Code 22 is locked only in the idle phase when no item is selected. This indexes
            // itemSelected by options.length, so itemSelected must be at least that long.
            if (isPhaseIdle()) {
                int i = options.length;
                while (--i >= 0) {
                    if (itemSelected[i]) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        if (code == 15) {
            return bankAmount == 0;
        }
        return false;
    }

    // ==================== PANEL ====================
    /** Bordered panel at (x,y,w,h) with a label tab and corner frames.
        The anchor bits pick the tab's horizontal slot and whether it sits above or below. */
    private static void drawPanel(Graphics g, int x, int y, int w, int h, boolean highlight, int anchor) {
        int corners;
        int pad = getFrameWidth(corners = spriteId(24));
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
        int label = spriteId(31);
        int labelFrame = 0;
        int anchorX = x + w / 2;
        // Without BOTTOM, the tab sits above the panel. With it, the tab uses frame 1 below the
        // panel. Either way it overlaps the border by shades.length pixels.
        int anchorY = y - pad - getFrameHeight(label) + shades.length;
        if ((anchor & Graphics.LEFT) != 0) {
            anchorX = x + w / 4;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            anchorX = x + w * 3 / 4;
        }
        int labelX = anchorX - getFrameWidth(label) / 2;
        if ((anchor & Graphics.BOTTOM) != 0) {
            anchorY = y + h + pad - shades.length;
            labelFrame = 1;
        }
        drawFrame(label, g, labelFrame, labelX, anchorY);
        drawFrame(corners, g, 0, x - pad, y - pad);
        drawFrame(corners, g, 2, x - pad, y + h);
        drawFrame(corners, g, 1, x + w, y - pad);
        drawFrame(corners, g, 3, x + w, y + h);
        if (hintMode == -1) {
            int hint;
            // The corner hint switches to frame 2 once mustReset() holds, meaning every page has
            // been shown.
            drawFrame(hint = spriteId(18), g, mustReset() ? 2 : 0,
                    x + w - getFrameWidth(hint), y + h - getFrameHeight(hint));
        }
    }

    /** True once every page of the current message has been shown. */
    private static boolean mustReset() {
        // The page index stands one past the last page once all pages have been shown.
        return messagePageIndex == messagePages.length;
    }

    private static void clearPopupEffects() {
        inputLocked = false;
        removeEvent(458752);
        removeEvent(458753);
    }

    /** Opens the message with the given id; message 7 gets the entry fee and the player's gold filled in. */
    private static void enterPage(int state) {
        Game.currentState = state;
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
                "Czaszka druga zdobyta!\n\nMasz wi\u0119cej szcz\u0119\u015bcia ni\u017c rozumu m\u0142okosie.\nSzykuj si\u0119 na prawdziw\u0105 gr\u0119.\nTutaj nie zaznasz lito\u015bci."})[state];
        int tavernIndex = Game.tavernIndex;
        if (state == 7) {
            // Only message 7 has %1 and %2 placeholders.
            s = formatInts(s, entryFee(tavernIndex), gold);
        }
        showText(s);
        messageCursor = -1;
    }

    /** Once the open message is dismissed, clears it and runs the follow-up for its id. */
    private static void closeMessage() {
        if (isMessageClosed()) {
            // The id is captured before currentState is reset to -1, because the follow-up depends
            // on it.
            int state = currentState;
            messageLines = null;
            currentState = -1;
            if (state == 3) {
                keyMask = 16;
                return;
            }
            if (state == 4) {
                switchScreen(317, 64);
                return;
            }
            if (state == 5) {
                switchScreen(285, 64);
                return;
            }
            // This test must come before the >= 8 test, or messages 12 and 13 would also run
            // continueEntry. Ids 0-2, 6 and 7 only close.
            if (state >= 12) {
                marqueeTime = 0;
                inputLocked = true;
                return;
            }
            if (state >= 8) {
                continueEntry();
            }
        }
    }

    /** Tavern info screen: name, game mode with rating and entry fee (scrolling if too wide),
        rules text and the player's purse at the bottom. */
    private static void drawTavernInfo(Graphics graphics) {
        // While a text list is open, it replaces the whole info screen.
        if (isTextShown()) {
            drawTextList(graphics);
            return;
        }
        int font;
        int lineHeight = fontHeight(font = loadFontKeepMetrics(62));
        int sprite;
        int iconWidth = getFrameWidth(sprite = spriteId(27));
        int iconHeight = getFrameHeight(sprite);
        int tavernIndex = Game.tavernIndex;
        int headerHeight = lineHeight << 1;
        int left = (240 - panelWidth) / 2;
        int top = Game.panelTop;
        drawTitle(graphics, tavernName(tavernIndex));
        int barInner = barHeights[0] + barHeights[1] - lineHeight;
        drawStrip(graphics, top, headerHeight + barInner);
        int rowY = top + barInner / 2;
        byte rating = tavernRatings[tavernIndex];
        String mode = modeName(tavernModes[tavernIndex]);
        String fee = Integer.toString(entryFee(tavernIndex));
        int modeWidth = stringWidth(font, mode);
        // Rating icons overlap by half, so they span iconWidth + (rating - 1) * iconWidth / 2. The
        // coin icon adds one more iconWidth.
        int rowWidth = (iconWidth << 1) + (rating - 1) * (iconWidth / 2) + modeWidth + stringWidth(font, fee);
        // The gap is at least half an icon, even when the row is wider than the panel.
        int gap = max(iconWidth / 2, (panelWidth - rowWidth) / 2);
        int totalWidth = rowWidth + (gap << 1);
        // back-and-forth scroll position for a row wider than the panel
        int scroll = clamp(abs((marqueeTime % 2000 << 16) / 1000 - 65536) * 3 / 2 - 16384, 0, 65536);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The clip is narrowed to the panel so the scrolling row cannot spill past it. The
        // caller's clip is restored before the rules text and footer are drawn.
        graphics.setClip(left, clipY, panelWidth, clipHeight);
        if (totalWidth > panelWidth) {
            // Scrolling shifts the row left by at most the overflow, so at full scroll its right
            // end lines up with the panel's right edge.
            left = lerpFixed(left, left - (totalWidth - panelWidth), scroll);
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
        int margin = (240 - panelWidth) / 2;
        drawWrappedText(graphics, font, describeRules(ruleType(tavernIndex), ruleValue(tavernIndex)), margin, textY, panelWidth, true);
        String goldText = formatScore(gold);
        int goldWidth = iconWidth + stringWidth(font, goldText);
        int footerHeight = max(barHeights[0] + barHeights[1], max(iconHeight, lineHeight));
        // The footer sits 5 pixels above the 320-pixel bottom edge. The gold amount is
        // right-aligned, with the coin icon placed directly to its left.
        int footerY = 320 - footerHeight - 5;
        drawStrip(graphics, footerY, footerHeight);
        drawFrame(sprite, graphics, 1, 240 - margin - goldWidth, footerY + (footerHeight - iconHeight) / 2);
        drawText(font, graphics, goldText, 240 - margin, footerY + (footerHeight - lineHeight) / 2, Graphics.TOP | Graphics.RIGHT);
        drawText(font, graphics, "Trzos", margin, footerY + (footerHeight - lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
    }
}
