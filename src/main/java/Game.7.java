import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {
   private static Game instance;
   static GameCanvas canvas;
   private static final byte[][] byteTables;
   private static final Image[][] imageGrid;
   private static int[] lineHeights;
   private static int cameraX;
   private static int cameraY;
   private static int counter2;
   private static int dialogState;
   private static int cameraMode;
   private static int actionCount;
   private static int dragY;
   private static int bettingA;
   private static int bettingB;
   private static int bettingC;
   private static String[] labels2;
   private static int intQ;
   private static int bodyHeight;
   private static int bannerHeight;
   private static int cellWidth;
   private static int dialogWidth;
   private static int dialogHeight;
   private static int iconInset;
   private static int baseY;
   private static final int[] screenTypes;
   private static int bufferSize;
   private static int[] itemCounts;
   private static String infoText;
   private static int rollTarget;
   private static int cursorX2;
   private static boolean hasRightButton;
   private static int listCursor;
   private static int leftSlide;
   private static int bonusPoints;
   private static int[][] choiceTable;
   private static int[] eventLinks;
   private static boolean dirtyFlag;
   private static boolean busy2;
   private static String playerName;
   private static int footerOffset;
   private static String[] choiceLabels;
   private static String[] choiceValues;
   private static int choiceIndex;
   private static int betValue;
   private static int brightness;
   private static boolean betDragging;
   private static int frameCounter;
   public static int bettingStep;
   public static int coins;
   public static boolean allMatch;
   public static DicePlayer[] players2;
   public static int gameState;
   private static int animationTick;
   public static int[] options;
   private static boolean[] itemSelected;
   private static int focusIndex;
   public static int currentStake;
   private static boolean finishFlag;
   public static int activeIndex;
   public static boolean autoPlay;
   public static int actionCode2;
   private static int actionCode;
   public static int bettingPot;
   private static final int[] knockbackY;
   private static int margin;
   private static DicePlayer activeMenu;
   private static int drawStage;
   private static int[] menuIds;
   private static int[] altMenuItems;
   private static boolean busy3;
   private static int menuCursor;
   private static int animB;
   private static int animD;
   private static int animE;
   private static int badgeState;
   private static boolean exitRequested;
   public static DicePlayer currentScreen;
   private static String[] detailLines;
   private static int detailValue;

   // Draws the screen with the given index according to its screen type.
   private static void drawScreen(int index, Graphics graphics) {
      // Unknown screen types draw nothing.
      switch(screenTypes[index]) {
      case 1:
         {
            Graphics gfx = graphics;
            Graphics gfx2 = graphics;
            drawImage(ensureImage(7), gfx2, 0, 0, 20);
            Graphics gfx3 = gfx2;

            for(int k = 0; k < players2.length; ++k) {
               players2[k].draw(gfx3);
            }

            // Anchor 36 (BOTTOM|LEFT) at y 320 makes the image sit on the bottom edge.
            drawImage(ensureImage(6), gfx2, 0, 320, 36);
            if(isPhaseActive()) {
               Graphics gfx4 = gfx2;
               int p = players2.length;

               while(--p >= 0) {
                  if(players2[p].active) {
                     // The stagger is 250 ticks per player, and `<<` binds looser than `-`, so
                     // this is ((animationTick - p*250) << 16) / 500, clamped to 0..65536. For
                     // example, with tick 750, player 1 gets 65536 and player 2 gets 32768. It is
                     // always 0 outside gameState 3.
                     int scale = gameState == 3?clamp((animationTick - p * 500 / 2 << 16) / 500, 0, 65536):0;
                     DicePlayer player = players2[p];
                     int fade = scale;
                     Graphics gfx5 = gfx4;
                     if(fade > 0) {
                        // Once a player's fade has started, it jumps ahead by 2686, so the first
                        // moving frame is already visibly displaced. It never exceeds 65536.
                        fade = min(fade + 2686, 65536);
                     }

                     int pos = player.view.position;
                     int frameId;
                     int frameW = getFrameWidth(frameId = getFrameSet(35));
                     int frameH = getFrameHeight(frameId);
                     int cardFrameId;
                     int frameW2 = getFrameWidth(cardFrameId = getFrameSet(33));
                     int frameH2 = getFrameHeight(cardFrameId);
                     int frameH3 = getFrameHeight(getFrameSet(22));
                     int x = 120 - frameW;
                     // The row base leaves room at the bottom for the frame itself, the frame-22
                     // strip, a 2-pixel gap and one card height.
                     int base = 320 - frameH - frameH3 - 2 - frameH2;
                     boolean vert = true;
                     int y;
                     // Positions 0 and 2 hug the left and right edges. Position 3 starts at x =
                     // 120. Any other position sits just left of centre. Only position 3 keeps
                     // `vert`, which lays its cards out in one row.
                     if(pos == 0) {
                        x = 0;
                        y = base - frameH / 2;
                        vert = false;
                     } else if(pos == 2) {
                        x = 240 - frameW;
                        y = base - frameH / 2;
                        vert = false;
                     } else if(pos == 3) {
                        x += frameW;
                        y = base - frameH / 5;
                     } else {
                        y = base - frameH * 3 / 4;
                        vert = false;
                     }

                     boolean hasSelection = false;
                     if(fade == 0 && !hasText() && (actionCode2 >= 3 && actionCode2 <= 6 || actionCode2 == 21 && actionCode == 8) && (gameState == 2 || gameState == 5) && player.cards != null) {
                        // In local multiplayer, only the active player's frame is highlighted, and
                        // not after finishFlag is set. Otherwise, only the player at position 3 is
                        // highlighted.
                        if(isLocalMultiplayer()) {
                           if(players2[activeIndex] == player && !finishFlag) {
                              hasSelection = true;
                           }
                        } else if(pos == 3) {
                           hasSelection = true;
                        }
                     }

                     // Both values are 80% of the frame size. For example, a 50-pixel wide frame
                     // gives cardH 40.
                     int scaledH = (frameH << 3) / 10;
                     int cardH = (frameW << 3) / 10;
                     int lerpX = lerpFixed(cardH / 4, cardH * 13 / 4, fade);
                     int drawX = x - cardH / 4 + abs(cardH / 2 - wrap(lerpX, 0, cardH));
                     // While lerpFixed runs from 0 to 2*scaledH, drawY starts at y, rises to y -
                     // scaledH halfway, and lands back on y at 65536, giving a hop of 80% of the
                     // frame height.
                     int drawY = y - scaledH + abs(scaledH - lerpFixed(0, scaledH << 1, fade));
                     boolean selectionFrameHidden = false;
                     // Action codes 4..6 force the highlight and dim non-matching cards. The card
                     // loops still run only when player.cards is non-null.
                     if(actionCode2 >= 4 && actionCode2 <= 6) {
                        selectionFrameHidden = true;
                        hasSelection = true;
                     }

                     drawFrame(frameId, gfx5, hasSelection?1:0, drawX, drawY);
                     if(hasSelection && player.cards != null) {
                        int count = player.countdown;
                        int rowX = x + (frameW - frameW2) / 2;
                        int rowEnd = y + frameH - frameH2;
                        int rowStart = y + (frameH - frameH2 / 2);
                        if(vert) {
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
                              int cardVal = player.cards[idx];
                              // Card values start at 1 and map to frames from 0. Frame 6 is drawn
                              // over a card to mark any value other than bettingStep.
                              drawFrame(cardFrameId, gfx5, cardVal - 1, cardX, rowLerpY);
                              if(selectionFrameHidden && cardVal != bettingStep) {
                                 drawFrame(cardFrameId, gfx5, 6, cardX, rowLerpY);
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
                           int cardVal = player.cards[idx];
                           drawFrame(cardFrameId, gfx5, cardVal - 1, cardX, rowLerpY);
                           if(selectionFrameHidden && cardVal != bettingStep) {
                              drawFrame(cardFrameId, gfx5, 6, cardX, rowLerpY);
                           }
                        }

                        // The second row starts one card height lower and converges on the same
                        // rowEnd as the first.
                        int rowLerpY2 = lerpFixed(rowStart + frameH2, rowEnd, fade);
                        int px2 = x + ((count - split) * frameW2 + frameW) / 2;
                        int idx2 = count;

                        while(--idx2 >= split) {
                           int cardX2 = lerpFixed(px2 -= frameW2, rowX, fade);
                           int cardVal2 = player.cards[idx2];
                           drawFrame(cardFrameId, gfx5, cardVal2 - 1, cardX2, rowLerpY2);
                           if(selectionFrameHidden && cardVal2 != bettingStep) {
                              drawFrame(cardFrameId, gfx5, 6, cardX2, rowLerpY2);
                           }
                        }
                     }
                  }
               }
            } else {
               Graphics gfx4 = gfx2;
               int frameId;
               int frameW = getFrameWidth(frameId = getFrameSet(21));
               int[] choices = options;
               int rowX = 120 + frameW / 6;
               int rowY = 320 - 2 * imageHeight(ensureImage(6)) / 3;
               if(gameState == 3) {
                  if(isPhaseDone()) {
                     int k = choices.length;

                     while(--k >= 0) {
                        drawIcon(gfx4, choices[k], k == focusIndex, rowX, rowY);
                        // Items are placed from the last index leftwards, 4/3 of a frame width
                        // apart, so the last choice is rightmost.
                        rowX -= (frameW << 2) / 3;
                     }
                  } else if(isGridLayout()) {
                     int lowY = 320 - imageHeight(ensureImage(6));

                     // Even indices are drawn first, then odd ones, so odd items overlap their
                     // neighbours. knockbackY holds an x,y pair per item at 2k and 2k+1, so it
                     // needs at least twice as many entries as choices.
                     for(int parity = 0; parity <= 1; ++parity) {
                        int k = choices.length;

                        while(--k >= 0) {
                           if(k % 2 == parity) {
                              drawIcon(gfx4, choices[k], k == focusIndex, 120 + knockbackY[k << 1], lowY + knockbackY[1 + (k << 1)]);
                           }
                        }
                     }
                  }
               } else if(gameState == 4) {
                  if(isPhaseDone()) {
                     int k = choices.length;

                     while(--k >= 0) {
                        drawIcon(gfx4, choices[k], k == focusIndex, rowX, rowY);
                        rowX -= (frameW << 2) / 3;
                     }
                  } else if(isGridLayout()) {
                     int lowY = 320 - imageHeight(ensureImage(6));

                     for(int parity = 0; parity <= 1; ++parity) {
                        int k = choices.length;

                        while(--k >= 0) {
                           if(k % 2 == parity) {
                              drawIcon(gfx4, choices[k], k == focusIndex, 120 + knockbackY[k << 1], lowY + knockbackY[1 + (k << 1)]);
                           }
                        }
                     }
                  }
               } else if(isSelectPhase()) {
                  int sideFrameId;
                  int sideW = getFrameWidth(sideFrameId = getFrameSet(29));
                  int sideH = getFrameHeight(sideFrameId);
                  if(isPhaseDone()) {
                     int k = choices.length;

                     while(--k >= 0) {
                        drawIcon(gfx4, choices[k], false, rowX, rowY);
                        if(busy3 && k == menuCursor) {
                           drawIcon(gfx4, 7, false, rowX, rowY);
                        }

                        if(itemSelected[k]) {
                           // itemSelected is indexed in step with options and must be at least as
                           // long.
                           drawFrame(sideFrameId, gfx4, 2, rowX - sideW / 2, rowY + (getFrameHeight(frameId) - sideH) / 2);
                        }

                        rowX -= (frameW << 2) / 3;
                     }
                  } else if(isGridLayout()) {
                     int lowY = 320 - imageHeight(ensureImage(6));

                     for(int parity = 0; parity <= 1; ++parity) {
                        int k = choices.length;

                        while(--k >= 0) {
                           if(k % 2 == parity) {
                              int itemX = 120 + knockbackY[k << 1];
                              int itemY = lowY + knockbackY[1 + (k << 1)];
                              drawIcon(gfx4, choices[k], false, itemX, itemY);
                              if(busy3 && k == menuCursor) {
                                 drawIcon(gfx4, 7, false, itemX, itemY);
                              }

                              if(itemSelected[k]) {
                                 drawFrame(sideFrameId, gfx4, 2, itemX - sideW / 2, itemY + (getFrameHeight(frameId) - sideH) / 2);
                              }
                           }
                        }
                     }
                  } else {
                     int fullFrameId;
                     int fullW = getFrameWidth(fullFrameId = getFrameSet(35));
                     int fullH = getFrameHeight(fullFrameId);
                     drawFrame(fullFrameId, gfx4, 0, (240 - fullW) / 2, (320 - fullH) / 2);
                  }
               } else if(isPhaseActive()) {
                  int fullFrameId;
                  int fullW = getFrameWidth(fullFrameId = getFrameSet(35));
                  int fullH = getFrameHeight(fullFrameId);
                  drawFrame(fullFrameId, gfx4, 0, (240 - fullW) / 2, (320 - fullH) / 2);
               }

               Graphics gfx5 = gfx2;
               if(isSelectPhase() && isPhaseDone()) {
                  String label;
                  if(options == null) {
                     label = "";
                  } else {
                     int sum = 0;
                     int k = options.length;

                     while(--k >= 0) {
                        if(itemSelected[k]) {
                           sum += options[k];
                        }
                     }

                     // Nothing selected gives an empty label. actionCode2 2 shows the doubled sum,
                     // for example " 7*2 = 14". Any other code shows "+7".
                     label = sum == 0 ? ""
                           : actionCode2 == 2 ? formatInts(" %1*2 = %2", sum, sum << 1)
                           : (new StringBuffer()).append("+").append(sum).toString();
                  }

                  String text = label;
                  // This compares references. It only means "not empty" because the empty case
                  // above assigns the same interned literal "".
                  if(label != "") {
                     int sideFrameId;
                     int sideW = getFrameWidth(sideFrameId = getFrameSet(29));
                     int sideH = getFrameHeight(sideFrameId);
                     int font = loadFont(64);
                     int labelY = 320 - 2 * imageHeight(ensureImage(6)) / 3 - sideH * 3 / 2;
                     int labelX = 120 - (stringWidth2(font, text) + sideW) / 2;
                     drawFrame(sideFrameId, gfx5, 1, labelX, labelY);
                     drawText(font, gfx5, text, labelX + sideW, labelY + (sideH - fontHeight(font)) / 2, 20);
                  }
               }
            }

            drawHud(gfx2);
            Graphics gfx4 = gfx2;
            if(exitRequested) {
               Graphics gfx5 = gfx4;
               int pos = currentScreen.view.position;
               int panelX = margin;
               // Flag 0x20 in sizeSteps lifts the panel above three side-frame heights plus the
               // text height. Otherwise, the panel sits on top of the bottom image.
               int panelY = (DicePlayer.sizeSteps[pos] & 0x20) == 0 ? 320 - imageHeight(ensureImage(6)) : 320 - bettingC - 3 * getFrameHeight(getFrameSet(29));
               int flags = DicePlayer.sizeSteps[pos];
               int panelW = bettingB;
               // A single-line label shrinks the panel to the text width, plus room for the badge
               // and icon frames. Flag 1 centres it within bettingB, and flag 8 right-aligns it.
               if(labels2.length == 1) {
                  int textW = stringWidth2(loadFont(63), labels2[0]);
                  if(badgeState == -1) {
                     textW += getFrameWidth(getFrameSet(18));
                  }

                  if(detailValue >= 0) {
                     textW += getFrameWidth(getFrameSet(33));
                  }

                  if((flags & 1) != 0) {
                     panelX += (panelW - textW) / 2;
                  } else if((flags & 8) != 0) {
                     panelX += panelW - textW;
                  }

                  panelW = textW;
               }

               if(detailValue >= 0) {
                  int iconFrameId;
                  int iconH = getFrameHeight(iconFrameId = getFrameSet(33));
                  int textH = fontHeight(bettingA);
                  // The text and icon are each centred in a box as tall as the taller of the two.
                  // The icon is one pixel lower.
                  int boxH = max(iconH, textH);
                  drawPanel(gfx5, panelX, panelY, panelW, boxH, true, flags);
                  drawText(bettingA, gfx5, detailLines[0], panelX, panelY + (boxH - textH) / 2, 20);
                  int iconX = panelX + stringWidth2(bettingA, detailLines[0]);
                  drawFrame(iconFrameId, gfx5, detailValue, iconX, panelY + (boxH - iconH) / 2 + 1);
               } else {
                  drawPanel(gfx5, panelX, panelY, panelW, bettingC, true, flags);
                  paintText(gfx5, panelX, panelY, true);
               }
            }

            if(drawStage != 2) {
               drawOptionList(gfx4, menuIds, menuCursor);
               Graphics gfx5 = gfx4;
               int[] items;
               // busy3 picks which item list menuCursor indexes. menuCursor must lie inside
               // whichever list is chosen.
               if(drawStage == 3 && (items = busy3?altMenuItems:menuIds) != null) {
                  int action = items[menuCursor];
                  int textY = 320 - getFrameHeight(getFrameSet(22)) - 2;
                  String s = getActionLabel(action);
                  if(action == 8) {
                     // This shows the amount still owed. For example, a stake of 50 with a bet of
                     // 20 shows 30.
                     s = formatInt(s, currentStake - activeMenu.bet);
                  } else if(action == 2) {
                     // A player who cannot afford the raise is offered label 11 with all their
                     // chips. A multiplier of 1 gets its own wording. Otherwise, the stake is
                     // multiplied, for example 50 * 3 = 150.
                     if(activeMenu.cannotAfford(animB)) {
                        s = formatInt(getActionLabel(11), activeMenu.chips);
                     } else if(animB == 1) {
                        s = formatInt("Wejd\u017a za %1", currentStake);
                     } else {
                        s = formatInt(s, currentStake * animB);
                     }
                  } else if(action == 11) {
                     s = formatInt(s, activeMenu.chips);
                  } else if(action == 13) {
                     s = formatInt(s, animD);
                  } else if(action == 14) {
                     s = formatInt(s, animE);
                  }

                  // Anchor 36 is BOTTOM|LEFT, so the text's baseline box ends just above the
                  // frame-22 strip.
                  drawText(loadFont(64), gfx5, s, 2, textY, 36);
               }
            }

            if(hasText()) {
               drawTextList(gfx);
            }

            return;
         }
      case 2:
         drawLayer(index, graphics);
         return;
      case 3:
         {
            Graphics gfx6 = graphics;
            int screen = index;
            if(dirtyFlag) {
               drawBackground(gfx6);
            }

            if(playerName != null) {
               drawTitle(gfx6, playerName);
            }

            if(busy2) {
               int fadeRatio = fadeRatioFor(4);
               Graphics gfx7 = gfx6;
               int iconId = ensureImage(4);
               int scroll = getSignedScroll();
               int imageId = ensureImage(12);
               int c1 = imageHeight(iconId);
               int c2 = imageHeight(imageId);
               int clipY = baseY + c1 + 3 - c2;
               int lerpY = lerpFixed(0, c2, fadeRatio);
               // The clip confines the sliding image so it appears from behind the header. Line
               // 461 restores the full 240x320 clip.
               gfx7.setClip(0, clipY, 240, clipY + c2);
               drawImage(imageId, gfx7, scroll + 60, clipY - lerpY, 17);
               drawImage(imageId, gfx7, scroll + 240 - 60, clipY - lerpY, 17);
               gfx7.setClip(0, 0, 240, 320);
            }

            // -1 means there is no linked screen. The linked screen is drawn before the progress
            // bar and sprites, so those stay on top.
            if(eventLinks[screen] != -1) {
               drawScreen(eventLinks[screen], gfx6);
            }

            if(busy2) {
               drawProgressBar(gfx6, footerOffset);
            }

            // Slots 0 and 1 are drawn with 4 and 8 respectively, and -1 leaves a slot empty.
            if(choiceTable[screen][0] != -1) {
               drawSprite(gfx6, choiceTable[screen][0], 4);
            }

            if(choiceTable[screen][1] != -1) {
               drawSprite(gfx6, choiceTable[screen][1], 8);
            }

            return;
         }
      case 4:
         {
            Graphics gfx8 = graphics;
            if(bufferSize == 0) {
               int fadeRatio = fadeRatioFor(1);
               // The guard avoids dividing by zero. For example, 35 of 70 gives 105 of the 210
               // pixels.
               int progressW = dragY > 0 ? actionCount * 210 / dragY : 0;
               fillRectColor(gfx8, 0, 0, 240, 320, blendColor(16777215, 16777215, 0));
               int imgId = ensureImage(3);
               // As fadeRatio rises, the logo moves from mid-screen to above the top edge, and the
               // bar drops from 299 to 322, below the screen.
               drawImage(imgId, gfx8, 120, lerpFixed(160, -imageHeight(imgId) / 2, fadeRatio), 3);
               int barY = lerpFixed(299, 322, fadeRatio);
               int trackColor = 16777215;
               int fillColor = 173033;
               int lightEdge = 7785976;
               int darkEdge = 491968;
               int barW = progressW;
               int barTop = barY;
               Graphics gfx9 = gfx8;
               gfx8.setColor(darkEdge);
               gfx9.drawLine(14, barTop - 2, 226, barTop - 2);
               gfx9.drawLine(14, barTop + 6 + 1, 226, barTop + 6 + 1);
               gfx9.drawLine(13, barTop - 1, 13, barTop + 6);
               gfx9.drawLine(227, barTop - 1, 227, barTop + 6);
               gfx9.drawLine(14, barTop - 1, 226, barTop - 1);
               gfx9.drawLine(14, barTop - 1, 14, barTop + 6);
               gfx9.setColor(lightEdge);
               gfx9.drawLine(15, barTop + 6, 225, barTop + 6);
               gfx9.drawLine(226, barTop, 226, barTop + 6);
               gfx9.setColor(fillColor);
               // The fill (barW+1 wide from 15) and the track (from barW+16, 210-barW wide)
               // together cover x 15..225 exactly.
               gfx9.fillRect(15, barTop, barW + 1, 6);
               gfx9.setColor(trackColor);
               gfx9.fillRect(barW + 15 + 1, barTop, 210 - barW, 6);
               return;
            }

            if(bufferSize == 1) {
               int textH = fontHeight(loadFont(62));
               // Rounding textH up to even makes inner even. For example, textH 13 gives barH 18
               // and inner 14: one line plus 6 rows in each half plus one line.
               int barH = textH + textH % 2 + 4;
               int barY = 320 - bannerHeight - barH;
               int scroll = getSignedScroll();
               // The guard avoids dividing by zero. The fill spans up to 218 pixels.
               int fillW = dragY > 0 ? actionCount * 218 / dragY : 0;
               drawBackground(gfx8);
               int fill = fillW;
               int height = barH;
               int top = barY;
               int left = scroll + 8;
               Graphics gfx10 = gfx8;
               int inner = height - 4;
               fillRectColor(gfx10, left + 3, top, 218, 2, 2232576);
               fillRectColor(gfx10, left + 3, top + 2 + inner, 218, 2, 2232576);
               fillRectColor(gfx10, left + 1, top + 1, 2, height - 2, 2232576);
               drawLineColor(gfx10, left, top + 2, left, top + inner + 1, 4465152);
               fillRectColor(gfx10, left + 218 + 3, top + 1, 2, height - 2, 2232576);
               drawLineColor(gfx10, left + 218 + 5, top + 2, left + 218 + 5, top + inner + 1, 4465152);
               if(fill != 0) {
                  drawLineColor(gfx10, left + 3, top + 2, left + fill + 2, top + 2, 13412932);
                  drawLineColor(gfx10, left + 3, top + inner + 1, left + fill + 2, top + inner + 1, 16772693);
                  fillRectColor(gfx10, left + 3, top + 3, fill, inner / 2 - 1, 16772693);
                  fillRectColor(gfx10, left + 3, top + 2 + inner / 2, fill, inner / 2 - 1, 16768273);
               }
            }

            return;
         }
      case 5:
         {
            Graphics gfx12 = graphics;
            if(labels2 == null) {
               // labels2 being null means the text has not been laid out yet. If the text
               // overflows, it is laid out again 17 pixels narrower (7 for the slider, 10 for the
               // gap).
               boolean paged = choiceLabels != null && choiceLabels.length > 1;
               int textH = fontHeight(loadFont(62));
               int textAreaH = getFreeHeight() - (paged ? textH * 3 / 2 : 0) - 20;
               int textW = (frameCounter & 1) != 0 ? dialogHeight : 160;
               initHelpText(choiceValues[choiceIndex], textW, textAreaH, brightness);
               // Leave room for the slider when the text does not fit.
               if(betDragging = getScrollStep() < getScrollLimit()) {
                  initHelpText(choiceValues[choiceIndex], textW - 7 - 10, textAreaH, brightness);
               }
            }

            int scroll = getSignedScroll();
            boolean paged;
            int titleH = (paged = choiceLabels != null && choiceLabels.length > 1) ? 3 * fontHeight(bettingA) / 2 : 0;
            int fadeRatio = fadeRatioFor(4);
            boolean framed;
            int textW;
            int sliderOffset = (textW = (framed = (frameCounter & 1) != 0) ? dialogHeight : 160) - 7 - 10;
            int boxW = textW + 20;
            int boxH = min(framed ? getFreeHeight() : bettingC + titleH + 20, getFreeHeight());
            int fadeB = fadeRatioFor(4);
            // As fadeB goes from 0 to 65536, the box slides up by its own height plus half a cell.
            // The getTextWidth() value serves as the bottom y.
            int slide = lerpFixed(0, boxH + cellWidth / 2, fadeB);
            int boxY = getTextWidth() - slide;
            gfx12.setClip(0, getTextWidth() - cellWidth / 2, 240, boxH + cellWidth / 2);
            drawFrameWithHeight(gfx12, (240 - boxW) / 2 + scroll, boxY, boxW, boxH);
            int innerTop = boxY + (framed ? 10 : 0);
            int innerH = boxH - (framed ? 20 : 0);
            int cursorY = innerTop;
            int textLeft = (240 - textW) / 2 + scroll;
            if(betDragging) {
               // lo and hi mark the visible window as fractions of the scroll limit, which gives
               // the slider thumb's extent.
               int lo = divFixed(betValue, getScrollLimit());
               int hi = divFixed(betValue + getScrollStep(), getScrollLimit());
               if(paged) {
                  drawSliderBar(gfx12, textLeft + sliderOffset + 10, innerTop + titleH, 7, innerH - titleH - 1, lo, hi, fadeRatio);
               } else {
                  drawSliderBar(gfx12, textLeft + sliderOffset + 10, innerTop, 7, innerH - 1, lo, hi, fadeRatio);
               }
            }

            gfx12.setColor(blendColor(framed ? 13619151 : 16777215, 5584655, fadeRatio));
            if(paged) {
               String title = (new StringBuffer()).append("<< ").append(choiceLabels[choiceIndex]).append(" ").append(choiceIndex + 1)
                     .append("/").append(choiceLabels.length).append(" >>").toString();
               drawFittedText(gfx12, bettingA, title, (240 - boxW) / 2 + scroll, cursorY, boxW, true);
               cursorY += titleH;
               gfx12.setClip(0, cursorY, 240, max(0, innerH - titleH));
            }

            int textY = cursorY + (innerH - titleH - bettingC) / 2;
            gfx12.setClip(0, textY, 240, bettingC);
            // intQ is set just before paintText, from betValue here and from cursorX2 in case 9.
            intQ = betValue;
            paintText(gfx12, textLeft, textY, false);
            // The full-screen clip is restored so later drawing is not cut off.
            gfx12.setClip(0, 0, 240, 320);
            if(paged) {
               drawSprite(gfx12, 11, 4);
            }

            return;
         }
      case 6:
         drawDialog(graphics);
         return;
      case 7:
         {
            Graphics gfx9 = graphics;
            int offsetX = cameraX;
            int offsetY = cameraY;
            drawViewport(gfx9, 0, 0, offsetX, offsetY, 240, 320);
            // This translation persists on the Graphics object. The world is drawn in camera space
            // and the translation is undone before the overlay, which stays in screen coordinates.
            gfx9.translate(-offsetX, -offsetY);
            drawWorld(gfx9);
            gfx9.translate(offsetX, offsetY);
            drawOverlay(gfx9);
            return;
         }
      case 8:
         drawPanelScreen(index, graphics);
         return;
      case 9:
         {
            Graphics gfx13 = graphics;
            int top = getTextWidth();
            int height = getFreeHeight();
            int scroll = getSignedScroll();
            drawFrameWithHeight(gfx13, (240 - dialogWidth) / 2 + scroll, top, dialogWidth, height);
            int midY = top + height / 2;
            int arrowFrameId;
            int arrowW = getFrameWidth(arrowFrameId = getFrameSet(30));
            int arrowY = midY - getFrameHeight(arrowFrameId) / 2;
            // leftSlide and bonusPoints push the arrows 10 pixels outward at full value.
            int leftX = lerpFixed(0, -10, leftSlide);
            int rightX = lerpFixed(0, 10, bonusPoints);
            drawFrame(arrowFrameId, gfx13, 0, leftX + scroll + (240 - dialogHeight) / 2, arrowY);
            drawFrame(arrowFrameId, gfx13, 1, rightX + scroll + (240 + dialogHeight) / 2 - arrowW, arrowY);
            // An entry other than -1 shows only an image, so neither the text nor the slider is
            // drawn.
            if(itemCounts[listCursor] != -1) {
               drawImage(ensureImage(itemCounts[listCursor]), gfx13, scroll + 120, midY, 3);
               return;
            }

            if(labels2 == null) {
               int textAreaH = getFreeHeight() - 20;
               int sideW = getFrameWidth(getFrameSet(30));
               initHelpText(infoText, dialogHeight - (sideW << 1) - 20, textAreaH, 1);
               // The text is laid out again at the narrower iconInset width when it does not fit,
               // which makes room for the slider.
               if(hasRightButton = getScrollStep() < getScrollLimit()) {
                  initHelpText(infoText, iconInset - (sideW << 1) - 20, textAreaH, 4);
               }
            }

            int boxH = min(height - 20, bodyHeight);
            int textY = getTextWidth() + (height - boxH) / 2;
            if(hasRightButton) {
               int lo = divFixed(rollTarget, getScrollLimit());
               int hi = divFixed(rollTarget + getScrollStep(), getScrollLimit());
               drawSliderBar(gfx13, scroll + 10 + 10 + iconInset - arrowW, textY, 7, boxH, lo, hi, 0);
            }

            gfx13.setColor(13619151);
            intQ = cursorX2;
            paintText(gfx13, scroll + 10 + 20 + arrowW, textY, true);
            break;
         }
      default:
         break;
      }

   }

}
