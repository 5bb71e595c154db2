import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {
    private static Game instance;
    private static int frameTime;
    private static int[] values = new int[111];
    private static final byte[][] byteBlocks = new byte[3][];
    private static final Font[] fonts = new Font[3];
    private static final byte[] byteTable;
    private static final Object[] resources;
    private static int resourceCount;
    private static final short[][] shortTables;
    private static final byte[][] byteTables;
    private static final int[] intTable;
    private static final short[][] shortData;
    private static final int[][] intTables;
    private static int[] intBuffer;
    private static int[] auxBuffer;
    private static final int[] constants;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int scrollX;
    private static int scrollY;
    private static int scrollStep;
    private static final String[] texts;
    private static final boolean[] switches;
    private static final int[] defaults;
    private static int layoutWidth;
    private static int layoutHeight;
    private static int boardTop;
    private static int boardRight;
    private static int textOffset;
    private static int boardHeight;
    private static int dealCount;
    private static int menuIndex;
    private static int currentType;
    private static int playerCount;
    private static int[] channelVolumes;
    private static int infoFocus;
    private static int gameIndex;
    private static int difficulty;
    private static int gold;
    private static int roundCount;
    private static int roundLimit;
    private static int roundIndex;
    private static String[] labels2;
    private static Random random;
    private static final int[] eventTable;
    private static final int[] bossStages;
    private static int armor;
    private static int optionFocus;
    private static int jumpTimer;
    private static int fireTimer;
    private static int playersFocus;
    private static int avatarFocus;
    private static int multiplier;
    private static int bossHp;
    private static int[] pendingEvents;
    private static int bannerHeight;
    private static int labelWidth;
    private static int baseY;
    private static int anchorX;
    private static int anchorY;
    private static String[] labels;
    private static final int[] screenTypes;
    private static int[] queueB;
    private static String infoText;
    private static int rollTarget;
    private static int cursorX2;
    private static int leftSlide;
    private static int bonusPoints;
    private static boolean busy2;
    private static String playerName;
    private static int avatarId;
    private static int avatarPos;
    private static int avatarStep;
    private static String titleText;
    private static String subtitleText;
    private static String footerText;
    private static boolean[] checkboxes;
    private static int selectedSlot;
    private static int chipTarget;
    private static int chipValue;
    public static int stage;
    public static boolean active;
    public static DicePlayer[] players;
    public static int gameState;
    public static int[] results;
    public static int round;
    public static boolean finished;
    public static int turn;
    private static int[] aiBaseIndices;
    private static int mode;
    private static int gameMode;
    private static int cardPhase;
    private static int gameSession;
    public static DicePlayer[] opponents;
    public static int bettingPot;
    private static int levelOffset;
    public static int currentPlayer;
    private static int cardCount;
    private static boolean[] progressFlags;
    private static boolean[] unlockFlags;
    private static boolean[] bonusFlags;
    private static int lastTavern;
    private static boolean[] defeatedTaverns;
    private static boolean cheatEnabled;
    public static Random rng;
    private static int cardIndex;
    private static int lastDefeatIndex;
    private static int logLimit;
    private static int difficulty2;

    /**
     * Row 0 starts the game (tag 1) and row 1 cycles the player count (tag 25). Player rows follow
     * with tag 26 + i. handleCommand turns that tag back into the slot index, so player 3 gets tag
     * 28 and slot 2.
     */
    private static final void showPlayerList() {
        final int count = playerCount;
        final String[] l = new String[count + 2];
        final int[] t = new int[count + 2];

        l[0] = "Graj!";
        t[0] = 1;

        l[1] = formatArgs("Liczba graczy: %1", new String[] { Integer.toString(playerCount) });
        t[1] = 25;

        for (int i = 0; i < count; ++i) {
            l[i + 2] = formatArgs("Gracz %1: %2", new String[] {
                Integer.toString(i + 1), isSlotSet(i) ? Fighter.getShortName(channelVolumes[i]) : "<brak>"
            });
            t[i + 2] = 26 + i;
        }

        setTextItems(l, t);
    }

    /**
     * Allocates the player setup screen and remembers its task in playersFocus. Actions 1 and 302
     * use it to move the cursor later.
     */
    private static void showPlayerSetup(final int recycleAge) {
        final int screen = createSlot(11, null);
        playersFocus = allocSlot(11);

        showPlayerList();

        setJob(screen, playersFocus);
        setChoice(screen, 1, 10);
        pushScreen(screen, recycleAge);
    }

    /**
     * Builds the game settings list. Each row's action tag is read from bossStages at the same
     * index, and tags 30, 31 and 32 are the ones handleCommand uses to cycle game, opponents and
     * gold. In mode 2 the row tagged 31 is left out. The result arrays are then one entry shorter,
     * so exactly one of the four tags must be 31 for every slot to be filled.
     */
    private static final void showGameStatus() {
        String[] l = new String[] {
            formatOne("Gra: %1", getGameName(gameIndex)),
            formatOne("Przeciwnicy: %1", Integer.toString(difficulty)),
            formatOne("Złoto: %1", Integer.toString(gold)),
            "Graj!"
        };
        int c = l.length;
        final boolean multi = (gameMode == 2);
        if(multi) {
            --c;
        }
        final String[] rl = new String[c];
        final int[] rt = new int[c];
        // Walks backwards and fills from the end, so the kept rows stay in their original order.
        for(int i = l.length; --i >= 0;) {
            if(multi && bossStages[i] == 31) {
                continue;
            }
            rl[--c] = l[i];
            rt[c] = bossStages[i];
        }

        setTextItems(rl, rt);
    }

    /**
     * Only one screen is held, in pendingEvents[0], with -1 meaning none. The previous screen's
     * task is released before it is replaced. Effect 64 slides for 1500, any other non-zero effect
     * for 1000, and 0 clears all transition timers.
     */
    private static void pushScreen(final int screen, final int effect) {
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

        if(pendingEvents[0] != -1) {
            releaseTask(pendingEvents[0]);
        }
        pendingEvents[0] = screen;
        if(effect != 0) {
            boardRight = zoomTime;
            boardHeight = 1;
            dealCount = slideLen;
            boardTop = effect;
        } else /* no transition effect */ {
            boardRight = 0;
            boardHeight = 0;
            dealCount = 0;
            boardTop = effect;
        }
    }

    /**
     * Executes a navigation action triggered from a screen.
     *
     * @param screen screen id
     * @param action action type
     */
    private static void handleCommand(final int screen, final int action) {
        if (screen == 1) {
            armor = clampTextCursor();
            if (action == 1) {
                playEffect(267, 60);
            } else
            if (action == 2) {
                playEffect(252, 36);
            } else
            if (action == 3) {
                playEffect(250, 160);
            } else
            if (action == 4) {
                playEffect(251, 160);
            } else
            if (action == 5) {
                playEffect(266, 160);
            } else {
                playEffect(253, 60);
            }
        } else
        if (screen == 16) {
            /* RESUME GAME DIALOG */
            if (action == 14) {
                playEffect(316, 160);
            } else {
                playEffect(315, 160);
            }
        } else
        if (screen == 17) {
            /* NEW GAME DIALOG */
            if(action == 14) {
                playEffect(311, 160);
            } else
            {
                playEffect(268, 288);
            }
        } else
        if (screen == 10) {
            infoFocus = clampTextCursor();
            saveSettings();

            if(action == 20) {
                setGameType(1);
                playEffect(309, 60);
            } else
            if(action == 21) {
                setGameType(3);
                if(mode == 0) {
                    playEffect(311, 160);
                } else {
                    playEffect(314, 160);
                }
            } else
            if(action == 22) {
                setGameType(2);
                playEffect(305, 60);
            } else {
                playEffect(255, 60);
            }
        } else
        if (screen == 13) {
            /* GAME SETTINGS SCREEN */
            if(action == 1) {
                saveSettings();

                // In mode 2, slot 0 always gets index 3. The other slots read aiBaseIndices at an
                // offset that depends on the player count, so each count uses its own run of
                // entries.
                if(gameMode == 2) {
                    final int s = gameIndex;
                    final int g = gold;
                    final DicePlayer[] p = new DicePlayer[playerCount];
                    final int t = triangularSum(p.length - 2) - 1;
                    for(int i = p.length; --i >= 0;) {
                        p[i] = new DicePlayer("player" + (i + 1), 0, (i == 0) ? 3 : aiBaseIndices[t + i], g, channelVolumes[i]);
                    }
                    levelOffset = s;
                    bettingPot = 3;
                    opponents = p;
                    currentPlayer = -1;
                } else {
                    setupAiPlayers(gameIndex, difficulty, gold);
                }
                playEffect(300, 160);
            } else
            if (action == 30) {
                gameIndex = wrap(gameIndex + 1, 0, 3);
                showGameStatus();
            } else
            if (action == 31) {
                difficulty = wrap(difficulty + 1, 1, 4);
                showGameStatus();
            } else
            if (action == 32) {
                // Gold cycles in steps of 1000 within the 1000 and 11000 bounds passed to wrap.
                gold = wrap(gold + 1000, 1000, 11000);
                showGameStatus();
            } else
            if (action == 10) {
                saveSettings();
                if(gameMode == 2) {
                    playEffect(305, 60);
                } else {
                    playEffect(267, 60);
                }
            }
        } else
        if (screen == 6) {
            /* ABORT GAME DIALOG */
            if(action == 14)
            {
                playEffect(285, 288);
            } else
            {
                playEffect(277, 60);
            }
        } else
        if (screen == 11) {
            /* PLAYER SETUP SCREEN */
            if(action == 1) {
                // Starting is refused while any player slot is unset. The cursor is moved to that
                // slot's row, which is i + 2 because the play and count rows come first.
                for (int i = 0; i < playerCount; ++i) {
                    if (!isSlotSet(i)) {
                        setTextCursor(i + 2);
                        return;
                    }
                }
                saveSettings();
                playEffect(309, 60);
            } else
            if(action == 10) {
                playEffect(267, 60);
            } else
            if(action == 25) {
                // After the count changes, the last slot is cleared to -1 if an earlier set slot
                // already uses the same avatar. This keeps avatars distinct between players.
                final int count = playerCount = wrap(playerCount + 1, 2, 5);
                for (int i = count - 1; --i >= 0;) {
                    if (isSlotSet(i) && channelVolumes[i] == channelVolumes[count - 1]) {
                        channelVolumes[count - 1] = -1;
                    }
                }
                showPlayerList();
            } else
            if(action >= 26) {
                // Remembers which slot is being edited. The avatar screen and action 302 read it.
                multiplier = action - 26;
                playEffect(304, 160);
            }
        } else
        if (screen == 15) {
            /* PLAYER AVATAR */
            if(action == 12) {
                // Stores the chosen avatar into the slot picked on the player setup screen.
                setSlot(multiplier, avatarId);
                playEffect(302, 288);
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
                playEffect(255, 60);
            }
        } else
        if(screen == 3) {
            /* SOUND */
            if(action == 10) {
                saveSettings();
                fireTimer = 0;
                if (isFirstStage()) {
                    playEffect(255, 60);
                } else {
                    playEffect(277, 60);
                }
            } else
            if(action == 42) {
                toggleSound();
                showSoundMenu();
            }
        } else
        if(screen == 4) {
            playEffectVolume(18, 256, 288);
        } else
        if(screen == 5) {
            /* ABOUT */
            playEffectVolume(18, 256, 288);
        } else
        if(screen == 2) {
            optionFocus = clampTextCursor();
            if (action == 10 || action == 0) {
                playEffect(307, 64);
            } else
            if (action == 2) {
                playEffect(252, 60);
            } else
            if (action == 3) {
                playEffect(259, 160);
            } else
            if (action == 6) {
                optionFocus = 0;
                playEffect(260, 60);
            }
        } else
        if(screen == 7) {
            playEffectVolume(18, 258, 288);
        } else
        if(screen == 0) {
            /* ENABLE SOUND DIALOG */
            if(action == 14) {
                toggleSound();
            }

            playEffectVolume(18, 255, 60);
        } else
        if(screen == 12) {
            /* MORE GAMES */
            playEffect(264, 288);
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
                showOptionsMenu(60);
            } else
            if(action == 257) {
                showOptionsMenu(60);
            } else
            if(action == 258) {
                showOptionsMenu(288);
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
                changeState(1, 160);
            } else
            if(action == 265) { // MORE GAMES
                final int s = createSlot(12, "Więcej gier");
                busy2 = false;
                final int title = acquireTask(9);

                queueB[title] = 12;
                cursorX2 = 0;
                rollTarget = 0;

                infoText = "Jeśli chcesz nabyć grę, skontaktuj się ze swoim operatorem.";
                labels2 = null;

                bonusPoints = 0;
                leftSlide = 0;

                setJob(s, title);
                setChoice(s, 1, 10);
                pushScreen(s, 160);
            } else
            if(action == 264) {
                enqueue(917504);
                enqueue(917505);
                enqueue(917506);
                enqueue(1);
                pushNoops(12);
                gameSession = 0;
                enqueue(4);
                changeState(1, 288);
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
                busy2 = false;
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

                setJob(s, t);
                setChoice(s, 1, 10);
                pushScreen(s, 160);
            } else
            if(action == 252) { // SOUND
                final int s = createSlot(3, null);
                jumpTimer = allocSlot(3);
                showSoundMenu();
                setTextCursor(0);
                setJob(s, jumpTimer);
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
                gameSession = 1;
                prepareMatch();
                initPlayers();
                queueMapCommands();
                enqueue(5);
                changeState(1, 160);
            } else
            if(action == 313) {
                setMusic(-1);
                queueBattleCommands();
                labels = null;
                enqueue(1);
                gameSession = 1;
                queueFieldCommands();
                enqueue(10);
                changeState(1, 64);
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
                        multiplier = i;
                        setTextCursor(2 + i);
                        return;
                    }
                }
                selectFirstText(playersFocus, 1);
            } else
            if(action == 304) { // AVATAR
                final int s = createSlot(15, "Avatar");
                busy2 = false;
                final int img = channelVolumes[multiplier];
                final int avatar = acquireTask(6);

                queueB[avatar] = 15;
                // The current slot value may be -1 when unset, so it is clamped into 0..3 before
                // being used as an avatar id.
                avatarId = clamp(img, 0, 3);
                avatarStep = 0;
                avatarPos = 0;

                setText2(Fighter.getFullName(avatarId));

                avatarFocus = avatar;

                setJob(s, avatarFocus);
                setChoice(s, 0, 12);
                pushScreen(s, 160);
            } else
            if(action == 306) {
                showOptionsMenu(64);
            } else
            if(action == 307) {
                // In card phase 2 with game state 5, logLimit is decremented before showNextLine,
                // and only then is the settings menu shown.
                cheatEnabled = false;
                if(cardPhase == 2) {
                    if(gameState == 5) {
                        --logLimit;
                        showNextLine();
                    }
                    showSettingsMenu(64);
                } else
                if(cardPhase == 1) {
                    showSessionMenu(64);
                }
            } else
            if(action == 308) {
                showSessionMenu(64);
            } else
            if(action == 309) {
                final int s = createSlot(13, null);
                bossHp = allocSlot(13);
                showGameStatus();
                selectFirstText(bossHp, 1);
                setJob(s, bossHp);
                setChoice(s, 1, 10);
                pushScreen(s, 60);
            } else
            if(action == 310) {
                setMusic(-1);
                queueCleanupCommands();
                enqueue(1);
                prepareMatch();
                initPlayers();
                queueMapCommands();
                enqueue(5);
                changeState(1, 64);
            } else
            if(action == 311) {
                // Starting a new game resets the card count and all three flag sets before the
                // header is loaded and the state is backed up. The game is saved before cardPhase
                // is set to 1.
                cardCount = 100;
                progressFlags = new boolean[3];
                unlockFlags = new boolean[3];
                bonusFlags = new boolean[3];
                loadHeader();
                backupState();
                mode = 1;

                saveGame();
                cardPhase = 1;
                difficulty2 = 3;
                queueTitleCommands();
            } else
            if(action == 317) {
                restoreState(false);
            } else
            if(action == 316) {
                restoreState(true);
            } else
            if(action == 312) {
                showSettingsMenu(64);
            } else
            if(action == 314) { // RESUME GAME DIALOG
                final int s = createSlot(16, "Wznowić grę?");
                busy2 = false;

                // When a save is loadable, the dialog shows the saved progress, count and ship.
                // Otherwise it shows the data kept from the last defeat.
                final boolean b = isLoadable();
                final boolean[] rArr = b ? progressFlags : defeatedTaverns;
                final String N = b ? "Gra zostanie rozpoczęta od ostatnio odwiedzonej tawerny:" : "Ze względu na wcześniejszą przegraną gra zostanie rozpoczęta od tawerny:";
                final int rVal = b ? cardCount : lastTavern;
                final String rStr = getShipName(b ? cardIndex : lastDefeatIndex);
                final boolean[] vRArr = rArr;
                final int vRVal = rVal;
                final String vRStr = rStr;
                final String vN = N;

                final int title = acquireTask(8);

                titleText = vN;
                subtitleText = vRStr;
                checkboxes = vRArr;
                footerText = String.valueOf(vRVal);
                chipValue = 0x0004;
                chipTarget = 0x0000;
                selectedSlot = 0x0000;
                labels2 = null;

                setJob(s, title);
                setChoice(s, 0, 14);
                setChoice(s, 1, 15);
                pushScreen(s, 160);
            } else
            if(action == 315) { // NEW GAME DIALOG
                final int s = createSlot(17, "Nowa gra?");
                busy2 = false;
                final int l = createMenu(null, new String[] {
                    "Uwaga: zapisana wcześniej gra zostanie skasowana."
                }, 0, 4);

                setJob(s, l);
                setChoice(s, 0, 14);
                setChoice(s, 1, 15);
                pushScreen(s, 160);
            }
        }
    }


    /**
     * Returns the height taken by the text panel of the current screen.
     */
    private static int getPanelHeight() {
        final int s = pendingEvents[0];
        if(s != -1 && screenTypes[s] == 3) {
            if(busy2) {
                final int image = ensureImage(4);
                return baseY + imageHeight(image) + 3;
            } else if(playerName != null) {
                return labelWidth;
            }
        }
        return 0;
    }

    /**
     * Vertical space left on the 320-pixel-high screen below the banner and the text panel.
     */
    private static int getFreeHeight() {
        return 320 - bannerHeight - getPanelHeight();
    }

    /**
     * Computes the horizontal slide offset for transitions.
     */
    private static int getScrollOffset() {
        if(isFading(128)) {
            return (interpolate(0, 0x100 * -60 * 0x400, fadeRatioFor(128)) >> 16);
        } else {
            return (interpolate(0, 0x100 * 60 * 0x400, fadeRatioFor(256)) >> 16);
        }
    }

    /**
     * Directional slide offset for transitions.
     */
    private static int getSignedScroll() {
        if(boardHeight == 2) {
            return getScrollOffset();
        } else {
            return -getScrollOffset();
        }
    }


    /**
     * Draws the icon for the given command tag, sliding in and out with the fade.
     */
    private static void drawSprite(final Graphics g, final int tag, final int flags) {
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
    private static void drawProgressBar(final Graphics g, final int percent) {
        final int bground = ensureImage(4);
        final int dx = getSignedScroll();
        final int x = (240 - imageWidth(bground)) / 2 + dx;
        final int y = baseY;
        final int barBground = ensureImage(5);
        final int barX = x + 30;
        final int barY = y + 18;

        drawImage(barBground, g, barX, barY, 20);

        // The sweep is drawn only while progress stays within 0x10000. Past that point only the
        // images are drawn.
        final int progress = percent * 3;
        if(progress <= 0x10000) {
            final int w = imageWidth(barBground);
            final int h = imageHeight(barBground);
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

        drawImage(bground, g, x, y, 20);
    }


    /**
     * Draws the tiled, scrolling menu background.
     */
    private static void drawBackground(final Graphics g) {
        final int background = ensureImage(9);
        final int tileWidth = imageWidth(background);

        // anchorX is 16.16 fixed point, and only its integer part is used as the first tile
        // position.
        int x = anchorX >> 16;

        while(x < 240) {
            drawImage(background, g, x, 0, 20);
            x += tileWidth;
        }

        // Fills everything below the tiled strip with a solid colour, so the tile image only needs
        // to cover the top.
        fillRectColor(g, 0, imageHeight(background), 240, 320 - imageHeight(background), 0xC21100);

        final int clouds = ensureImage(10);

        // Cloud images are anchored by their bottom edge (BOTTOM | LEFT) to the screen bottom.
        // They start 60 pixels left of the scrolled position and repeat every 240 pixels.
        int cloudX = (anchorY >> 16) - 60;
        while(cloudX < 240) {
            drawImage(clouds, g, cloudX, 320, 36);
            cloudX += 240;
        }
    }

}
