import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All game, menu and map state is static, and updateScreen advances one screen per tick according
 * to its type in screenTypes.
 */
public final class Game extends MIDlet {
    private static Game instance;
    private static int displayState;
    private static int[] stateValues = new int[111];
    private static final byte[][] packedData = new byte[3][];
    private static final Font[] fonts = new Font[3];
    private static final Object[] objects;
    private static int objectCount;
    private static final short[][] shortData;
    private static final byte[][] byteData;
    private static final short[][] frameData;
    private static final Image[][] images;
    private static int[] colors;
    private static int viewY;
    private static int viewX;
    private static int targetViewX;
    private static int targetViewY;
    private static int viewMode;
    private static int layoutLeft;
    private static int layoutTop;
    private static int layoutWidth;
    private static int layoutHeight;
    private static int layoutMargin;
    private static int layoutSpacing;
    private static int layoutOffset;
    private static int[] tempValues;
    private static int[] tempIndices;
    private static boolean redrawPending;
    private static int[] eventQueue;
    private static int eventHead;
    private static int eventTail;
    private static int eventCount;
    private static int pendingEvents;
    private static String[] texts;
    private static boolean textsLoaded;
    private static int textIndex;
    private static int[] textOffsets;
    private static int textCount;
    private static int soundId;
    private static int soundState;
    private static int elapsedTime;
    private static final int[] screenTypes;
    private static int[] screenArgs;
    private static String[] menuItems;
    private static int[] menuItems2;
    private static int visibleItems;
    private static int menuFocus;
    private static int menuScroll;
    private static int menuTop;
    private static int menuRight;
    private static int[] listLinks;
    private static int listTarget;
    private static int listScroll;
    private static boolean listScrollable;
    private static int listScreen;
    private static int listFlashLeft;
    private static int listFlashRight;
    private static int[] childScreens;
    private static boolean menuRefresh;
    private static int roundNumber;
    private static int menuPhase;
    private static int flashLeft;
    private static int flashRight;
    private static int textTarget;
    private static int textScroll;
    private static boolean textScrollable;
    private static int infoTarget;
    private static int infoScroll;
    private static boolean infoScrollable;
    private static int infoTimer;
    public static int level;
    public static boolean nobodyScored;
    private static int gameType;
    public static DicePlayer[] players2;
    public static int gameState;
    private static int phaseTimer;
    public static int[] dice;
    private static int diceIndex;
    private static int animFrameCount;
    private static int animFrame;
    private static int rollDuration;
    private static boolean startPending;
    private static boolean roundReset;
    public static int currentPlayer;
    public static int activeIndex;
    private static int startPlayer;
    private static int finishedCount;
    private static boolean challengeMade;
    public static boolean liarCalled;
    private static boolean tie;
    private static boolean standing;
    private static boolean quickRoll;
    public static int step;
    private static int stepTimer;
    private static int resultStep;
    private static int infoDialogType;
    public static int raiseMultiplier;
    public static int textId;
    private static int textVariant;
    private static int money;
    private static boolean[] visitedRegions;
    private static boolean[] rulesShown;
    public static Random random;
    private static byte[] mapLinks;
    private static int location;
    private static int dialogMode;
    private static int dialogTimer;
    private static int nextDialog;
    private static int dialogDuration;
    private static boolean dialogActive;
    public static DicePlayer selectedPlayer;
    private static int mapTimer;
    private static boolean mapMessageShown;
    private static int mapKeys;

    /**
     * Every branch advances its timers by GameMIDlet.getTimeSpan(), in milliseconds, so behaviour
     * depends on elapsed time rather than on the tick count.
     */
    private static void updateScreen(int screen) {
        switch (screenTypes[screen]) {
            case 1:
                if (!isLoading()) {
                    frame: {
                        if (!isFading(-1)) {
                            phaseTimer += GameMIDlet.getTimeSpan();
                            // While dialogMode is 0 or 1, no game logic or player update runs.
                            // Only the dialog timer below advances, so these modes pause play.
                            if (dialogMode != 0 && dialogMode != 1) {
                                // Breaking out of phaseLogic skips the rest of the state handling
                                // for this tick but still runs the dice animation and every
                                // player's update below. Breaking out of frame skips those too and
                                // goes straight to elapsedTime.
                                phaseLogic: {
                                    // gameState 5 freezes all phase handling, but the animation
                                    // and player updates still run.
                                    if (gameState != 5) {
                                        // startPending is consumed once and goes straight to state
                                        // 6. This also skips the animation step for that tick.
                                        if (startPending) {
                                            startPending = false;
                                            setGameState(6);
                                            break frame;
                                        }
                                        if (gameState == 0) {
                                            if (hasIntro()) {
                                                if (!rulesShown[gameType]) {
                                                    rulesShown[gameType] = true;
                                                    String[] rules = {"Zasada jest prosta - uzbieraj w kolejnych rzutach jak najwi\u0119cej punkt\u00f3w nie przekraczaj\u0105c jednak magicznej liczby 21.\n\nW tej grze rzucasz dwiema kostkami.\nW pierwszej rundzie musisz zaakceptowa\u0107 obie ko\u015bci a suma ich oczek mno\u017cona jest przez 2 i dodawana do twojej puli punkt\u00f3w. \nPrzy ka\u017cdym nast\u0119pnym rzucie b\u0119dziesz m\u00f3g\u0142 wybra\u0107 czy chcesz doda\u0107 jedn\u0105 z ko\u015bci do puli czy te\u017c obie. W tym przypadku uzyskany wynik nie jest ju\u017c mno\u017cony.\n\nUzyskanie wyniku 21 ko\u0144czy automatycznie gr\u0119 twoj\u0105 wygran\u0105. \n\nPrzekroczenie liczby 21 powoduje, \u017ce przegrywasz.",
                                                            "W tej grze ka\u017cdy z zawodnik\u00f3w rzuca na pocz\u0105tku 5 kostkami. Wynik rzutu jest znany tylko rzucaj\u0105cemu.\n\nGra polega na pr\u00f3bie odgadni\u0119cia na ilu ko\u015bciach na ca\u0142ym stole wypad\u0142a dana liczba oczek. \n\nGracze kolejno licytuj\u0105 ilo\u015b\u0107 kostek i liczb\u0119 oczek na nich.\nKa\u017cdy nast\u0119pny musi zalicytowa\u0107 wi\u0119ksz\u0105 liczb\u0119 ko\u015bci z dowoln\u0105  liczb\u0105 oczek.\n\nZamiast licytowa\u0107 gracz mo\u017ce oskar\u017cy\u0107 poprzednika o k\u0142amstwo.\nW takim przypadku wszystkie ko\u015bci s\u0105 ods\u0142aniane.\nJe\u015bli ilo\u015b\u0107 rzut\u00f3w o danej liczbie oczek zgadza si\u0119 b\u0105d\u017a przekracza licytowan\u0105 liczb\u0119 przegrywa gracz oskar\u017caj\u0105cy o k\u0142amstwo i traci do ko\u0144ca rozgrywki jedn\u0105 z ko\u015bci.\nJe\u015bli okaza\u0142o si\u0119 \u017ce licytowano wi\u0119cej ko\u015bci z danym wynikiem ni\u017c jest w rzeczywisto\u015bci to ko\u015b\u0107 do ko\u0144ca rozdania traci licytuj\u0105cy.\n\nOsoba, kt\u00f3ra straci wszystkie ko\u015bci odpada.\n\nWygrywa osoba, kt\u00f3ra jako ostatnia zostanie przy stole.",
                                                            "W tej grze twoim zadaniem b\u0119dzie uzbieranie jak najbardziej warto\u015bciowego uk\u0142adu pi\u0119ciu ko\u015bci.\n\nGra sk\u0142ada si\u0119 z trzech rzut\u00f3w. Po pierwszym rzucie mo\u017cesz wybra\u0107 dowoln\u0105 liczb\u0119 z 5 ko\u015bci kt\u00f3re rzucone zostan\u0105 ponownie w drugim rzucie.\nPo drugim rzucie tak\u017ce mo\u017cesz wybra\u0107 dowoln\u0105 liczb\u0119 ko\u015bci do przerzucenia.\nRzut trzeci ko\u0144czy rozgrywk\u0119. \n\nWarto\u015b\u0107 poszczeg\u00f3lnych uk\u0142ad\u00f3w opisana jest w zak\u0142adce \"Uk\u0142ady\" w opcji pomocy."};
                                                    // gameType indexes three-entry arrays, so it must be
                                                    // 0, 1 or 2. The full rules are shown only the first
                                                    // time each game type is opened; later visits show
                                                    // the table summary instead.
                                                    showDialog(format("%1\n\n%2",
                                                            (new String[]{"Blackjack", "Liar's Dice", "Poker"})[gameType],
                                                            rules[gameType]), 0);
                                                } else {
                                                    // The Liar's Dice template has no %4, so the raise
                                                    // multiplier is passed but not shown for that game.
                                                    showDialog(formatArgs((new String[]{"%1\n\n%2\n\nStawka: %3\nPodbicie do: *%4",
                                                            "%1\n\n%2\n\nStawka: %3",
                                                            "%1\n\n%2\n\nStawka: %3\nPodbicie do: *%4"})[gameType],
                                                            new String[]{gameTitle(gameType), tableText(textId, textVariant), Integer.toString(getStake()),
                                                            Integer.toString(raiseMultiplier)}), infoDialogType);
                                                }
                                            } else {
                                                setGameState(1);
                                            }
                                        } else if (gameState == 1) {
                                            say(players2[0], "No kamraci! Gramy, gramy! ", 2, -1);
                                        } else if (gameState == 2) {
                                            stepTimer += GameMIDlet.getTimeSpan();
                                            if (isBlackjack()) {
                                                if (step == 0) {
                                                    setStep(1);
                                                } else if (step == 16) {
                                                    handleGameOver();
                                                } else if (step == 17) {
                                                    handleExit();
                                                } else if (step != 18 && step != 19) {
                                                    if (step == 21) {
                                                        // Result codes are numbered per game. Here 6
                                                        // rerolls, 7 ranks players and 8 closes. The poker
                                                        // branch uses 10 to reroll, 6 to rank, 7 to close
                                                        // and adds 9.
                                                        int result = resultStep;
                                                        if (result == 1) {
                                                            startAction(1);
                                                            dealDice();
                                                        } else if (result == 2) {
                                                            startAction(2);
                                                            nextTurn();
                                                        } else if (result == 3) {
                                                            challengeMade = false;
                                                            liarCalled = false;
                                                            startAction(3);
                                                            clearBids();
                                                            nextTurn();
                                                        } else if (result == 4) {
                                                            standing = false;
                                                            startAction(4);
                                                            nextTurn();
                                                        } else if (result == 5) {
                                                            if (isGameDecided()) {
                                                                setStep(4);
                                                            } else {
                                                                startAction(5);
                                                                nextTurn();
                                                            }
                                                        } else if (result == 6) {
                                                            if (isGameDecided()) {
                                                                setStep(4);
                                                            } else {
                                                                startAction(5);
                                                                rerollSelected();
                                                            }
                                                        } else if (result == 7) {
                                                            int count;
                                                            int[] scores = new int[count = players2.length];
                                                            int[] order = new int[count];
                                                            int index = count;
                                                            while (--index >= 0) {
                                                                scores[index] = players2[index].getScore();
                                                                order[index] = index;
                                                            }
                                                            // order[0] is taken as the winner, so sortByKey must
                                                            // leave the best score first. The reward loop covers
                                                            // order[0..winners-1]. These are exactly the tied
                                                            // players only if equal scores sit together at the
                                                            // front. With a best-first sort, scores {5, 9, 9}
                                                            // give order {1, 2, 0}, best 9 and winners 2, so
                                                            // players 2 and 1 are rewarded. players2 must not be
                                                            // empty, or order[0] throws.
                                                            sortByKey(order, scores, 0, count);
                                                            int winners = 1;
                                                            int winner = order[0];
                                                            int best;
                                                            // nobodyScored is true only when even the top score
                                                            // is 0.
                                                            nobodyScored = (best = scores[order[0]]) == 0;
                                                            int rest = count;
                                                            while (--rest >= 1) {
                                                                if (scores[order[rest]] == best) {
                                                                    winners++;
                                                                }
                                                            }
                                                            tie = winners > 1;
                                                            setWinner(winner);
                                                            setWinnerCount(winners);
                                                            int rewarded = winners;
                                                            while (--rewarded >= 0) {
                                                                rewardPlayer(players2[order[rewarded]], 7, 1);
                                                            }
                                                            setStep(8);
                                                        } else if (result == 8) {
                                                            startAction(16);
                                                        }
                                                    } else if (step != 20) {
                                                        players2[currentPlayer].updateBlackjack();
                                                    }
                                                } else {
                                                    handleWait();
                                                }
                                            } else if (isPoker()) {
                                                if (step == 0) {
                                                    setStep(1);
                                                } else if (step == 16) {
                                                    handleGameOver();
                                                } else if (step == 17) {
                                                    handleExit();
                                                } else if (step != 18 && step != 19) {
                                                    if (step == 21) {
                                                        int result = resultStep;
                                                        if (result == 1) {
                                                            startAction(1);
                                                            dealDice();
                                                        } else if (result == 2) {
                                                            startAction(2);
                                                            nextTurn();
                                                        } else if (result == 3) {
                                                            challengeMade = false;
                                                            liarCalled = false;
                                                            startAction(3);
                                                            clearBids();
                                                            nextTurn();
                                                        } else if (result == 4) {
                                                            startAction(4);
                                                            nextTurn();
                                                        } else if (result == 5) {
                                                            if (isGameDecided()) {
                                                                setStep(4);
                                                            } else {
                                                                startAction(5);
                                                                nextTurn();
                                                            }
                                                        } else if (result == 10) {
                                                            if (isGameDecided()) {
                                                                setStep(4);
                                                            } else {
                                                                startAction(5);
                                                                rerollSelected();
                                                            }
                                                        } else if (result == 6) {
                                                            int count;
                                                            int[] scores = new int[count = players2.length];
                                                            int[] order = new int[count];
                                                            int index = count;
                                                            while (--index >= 0) {
                                                                scores[index] = players2[index].getScore();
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
                                                            tie = winners > 1;
                                                            setWinner(winner);
                                                            setWinnerCount(winners);
                                                            int rewarded = winners;
                                                            while (--rewarded >= 0) {
                                                                applyPlayerResult(players2[order[rewarded]], 7, 1);
                                                            }
                                                            setStep(7);
                                                        } else if (result == 7) {
                                                            startAction(16);
                                                        } else if (result == 9) {
                                                            startAction(4);
                                                            nextTurn();
                                                        }
                                                    } else if (step != 20) {
                                                        players2[currentPlayer].updatePoker();
                                                    }
                                                } else {
                                                    handleWait();
                                                }
                                            } else if (step == 0) {
                                                setStep(1);
                                            } else if (step == 16) {
                                                handleGameOver();
                                            } else if (step == 17) {
                                                handleExit();
                                            } else if (step != 18 && step != 19) {
                                                if (step == 4) {
                                                    // Step 4 waits until stepTimer reaches 2500 ms
                                                    // before showing result 10.
                                                    if (stepTimer >= 2500) {
                                                        showResult(10);
                                                    }
                                                } else if (step == 5) {
                                                    showResult(9);
                                                } else if (step == 2) {
                                                    // Liar's Dice rolling lasts 500 ms per two players,
                                                    // rounded down. For example, 3 players give 1000 ms
                                                    // and 4 players give 1250 ms. State 3 then rolls
                                                    // every player's dice in a single tick once
                                                    // phaseTimer reaches it.
                                                    rollDuration = 500 * (players2.length + 1) / 2;
                                                    setGameState(3);
                                                    quickRoll = false;
                                                    setStep(3);
                                                } else if (step == 6) {
                                                    if (isRoundOver()) {
                                                        setStep(4);
                                                    } else {
                                                        startTurn(currentPlayer);
                                                        setStep(2);
                                                    }
                                                } else if (step == 21) {
                                                    showResult(resultStep);
                                                } else if (step != 20) {
                                                    players2[currentPlayer].updateLiarsDice();
                                                }
                                            } else {
                                                handleWait();
                                            }
                                        } else if (gameState == 3) {
                                            if (isLiarsDice()) {
                                                if (phaseTimer >= rollDuration) {
                                                    int index = players2.length;
                                                    while (--index >= 0) {
                                                        players2[index].rollDice();
                                                    }
                                                    setGameState(2);
                                                }
                                            } else if (phaseTimer >= 500) {
                                                dice[diceIndex] = rollDie();
                                                phaseTimer = 0;
                                                if (quickRoll) {
                                                    int index = diceIndex;
                                                    while (--index >= 0) {
                                                        dice[index] = rollDie();
                                                    }
                                                    setGameState(2);
                                                } else if (--diceIndex < 0) {
                                                    setGameState(2);
                                                }
                                            }
                                        } else if (gameState == 4) {
                                            // Rerolling only refills dice that hold 0. Dice kept
                                            // by the player are left as they are.
                                            if (phaseTimer >= 500) {
                                                dice[diceIndex] = rollDie();
                                                phaseTimer = 0;
                                                if (!quickRoll) {
                                                    // keep rolling one die at a time until no die is empty
                                                    do {
                                                        if (dice[diceIndex] == 0) {
                                                            break phaseLogic;
                                                        }
                                                    } while (--diceIndex >= 0);
                                                    setGameState(2);
                                                } else {
                                                    int index = diceIndex;
                                                    while (--index >= 0) {
                                                        if (dice[index] == 0) {
                                                            dice[index] = rollDie();
                                                        }
                                                    }
                                                    setGameState(2);
                                                }
                                            }
                                        } else if (gameState == 6 && phaseTimer >= 1000) {
                                            phaseTimer = 0;
                                            // currentPlayer moves to the next seat. The round is
                                            // judged only when the turn comes back around to
                                            // startPlayer. A new round starts while fewer than all
                                            // players have finished; otherwise play returns to
                                            // state 2.
                                            if ((currentPlayer = wrap(currentPlayer + 1, 0, players2.length)) == startPlayer) {
                                                if (finishedCount < players2.length) {
                                                    startNextRound();
                                                } else {
                                                    setGameState(2);
                                                }
                                                // finishedCount is cleared only after it has been
                                                // compared above. This means the reset takes effect
                                                // for the next lap and does not affect the decision
                                                // just made.
                                                if (roundReset) {
                                                    roundReset = false;
                                                    finishedCount = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                                animFrame = cycle(animFrame, animFrameCount);
                                int index = players2.length;
                                while (--index >= 0) {
                                    players2[index].update();
                                }
                            }
                            // A dialog with duration -1 stays open until it is closed elsewhere.
                            // In mode 1, after 500 ms the queued nextDialog opens, or mode 2
                            // follows if none is queued. Mode 0 moves to mode 3 after 500 ms.
                            dialogTimer += GameMIDlet.getTimeSpan();
                            if (dialogActive) {
                                if (dialogDuration != -1 && dialogTimer >= dialogDuration) {
                                    endDialog();
                                }
                            } else if (dialogMode == 1) {
                                if (dialogTimer >= 500) {
                                    if (nextDialog != -1) {
                                        openDialog(nextDialog);
                                    } else {
                                        setDialogMode(2);
                                    }
                                }
                            } else if (dialogMode == 0 && dialogTimer >= 500) {
                                setDialogMode(3);
                            }
                        }
                    }
                    // This lies outside the frame block, so play time still accumulates during
                    // fades and dialog pauses, but not while loading.
                    elapsedTime += GameMIDlet.getTimeSpan();
                }
                return;
            case 2:
                // menuTop counts down in milliseconds to 0. resetTextTimer starts it at 500.
                if (menuTop > 0) {
                    menuTop = max(menuTop - GameMIDlet.getTimeSpan(), 0);
                }
                return;
            case 3:
                {
                    int current = screen;
                    // Child screens are updated first, before the menu's own timers and refresh.
                    if (childScreens[current] != -1) {
                        updateScreen(childScreens[current]);
                    }
                    // menuPhase is 16.16 fixed point. It gains 65536 per 4000 ms and wraps at
                    // 65536, giving one full cycle every 4 s. A 50 ms frame adds (50 << 16) / 4000
                    // = 819. The shift needs a frame span below 32768 ms to stay within int range.
                    menuPhase = (menuPhase + (GameMIDlet.getTimeSpan() << 16) / 4000) % 65536;
                    // roundNumber gains 65536 per 2000 ms and is wrapped into 0..131072, so it
                    // covers two units every 4 s.
                    roundNumber = wrap(roundNumber + (GameMIDlet.getTimeSpan() << 16) / 2000, 0, 131072);
                    if (menuRefresh) {
                        refreshMenu();
                    }
                    return;
                }
            case 4:
                if (!isFading(-1)) {
                    // ring buffer of 64 pending events
                    if (eventHead != eventTail) {
                        processEvent(eventQueue[eventHead]);
                        eventCount++;
                        eventHead = (eventHead + 1) % 64;
                    }
                    return;
                }
                refreshMenu();
                return;
            case 5:
                {
                    if (infoTimer > 0) {
                        infoTimer = max(infoTimer - GameMIDlet.getTimeSpan(), 0);
                    }
                    // Scroll values are 16.16 fixed point, and one key press moves the target by
                    // one unit (65536). A new press is accepted only once the previous scroll has
                    // reached its target.
                    if (infoScrollable && infoScroll == infoTarget) {
                        int range = contentHeight() - viewHeight();
                        if (GameMIDlet.scrollKey == 1) {
                            infoTarget = clamp(infoTarget - 65536, 0, range);
                        } else if (GameMIDlet.scrollKey == 2) {
                            infoTarget = clamp(infoTarget + 65536, 0, range);
                        }
                    }
                    // The scroll speed is 3 units per second. A 50 ms frame moves 196608 * 50 /
                    // 1000 = 9830, and the step never overshoots the target.
                    int delta = 196608 * GameMIDlet.getTimeSpan() / 1000;
                    if (infoScroll < infoTarget) {
                        infoScroll = min(infoScroll + delta, infoTarget);
                        return;
                    }
                    if (infoScroll > infoTarget) {
                        infoScroll = max(infoScroll - delta, infoTarget);
                    }
                    return;
                }
            case 6:
                {
                    // Flash highlights fade from one unit (65536) to 0 over 300 ms.
                    int fade = (GameMIDlet.getTimeSpan() << 16) / 300;
                    flashLeft = max(flashLeft - fade, 0);
                    flashRight = max(flashRight - fade, 0);
                    return;
                }
            case 7:
                {
                    if (mapKeys != 0) {
                        // Select (0x10) takes priority over direction bits. It acts only on places
                        // that have a table: first it checks money, then place 45, then a region's
                        // first visit, which shows hint region + 8 once.
                        if ((mapKeys & 0x10) != 0) {
                            int place;
                            // regionOf is shifted by one to index visitedRegions. That array must
                            // therefore hold one more entry than the highest region number.
                            int region = regionOf(place = location) + 1;
                            if (hasTable(place)) {
                                if (money < requiredMoney(place)) {
                                    showHint(7);
                                } else if (place == 45) {
                                    showHint(11);
                                } else if (!visitedRegions[region]) {
                                    visitedRegions[region] = true;
                                    showHint(region + 8);
                                } else {
                                    mapMessageShown = false;
                                    closeMapMessage();
                                }
                            }
                        } else if (!mapMessageShown) {
                            if ((mapKeys & 4) != 0) {
                                // mapLinks holds four neighbours per location at location * 4 +
                                // 0..3. Bit 1 uses slot 0, bit 8 slot 1, bit 2 slot 2 and bit 4
                                // slot 3.
                                moveTo(mapLinks[3 + (location << 2)]);
                            } else if ((mapKeys & 8) != 0) {
                                moveTo(mapLinks[1 + (location << 2)]);
                            } else if ((mapKeys & 1) != 0) {
                                moveTo(mapLinks[0 + (location << 2)]);
                            } else if ((mapKeys & 2) != 0) {
                                moveTo(mapLinks[2 + (location << 2)]);
                            }
                        }
                        // Keys are cleared after handling, so each press acts at most once.
                        mapKeys = 0;
                    }
                    mapTimer += GameMIDlet.getTimeSpan();
                    int divisor = 4;
                    if (viewMode == 0) {
                        divisor = 3;
                    }
                    // The view eases toward its target by a third (view mode 0) or a quarter of
                    // the remaining gap per tick. Integer division stops it short once the gap is
                    // smaller than the divisor. For example, a gap of 10 with divisor 3 moves 3,
                    // and a gap of 2 does not move.
                    viewX += (targetViewX - viewX) / divisor;
                    viewY += (targetViewY - viewY) / divisor;
                    updateView();
                    // A map message closes by itself once mapTimer reaches 2000 ms.
                    if (mapMessageShown && mapTimer >= 2000) {
                        mapMessageShown = false;
                        closeMapMessage();
                    }
                    return;
                }
            case 8:
                {
                    if (textScrollable && textScroll == textTarget) {
                        int range = contentHeight() - viewHeight();
                        if (GameMIDlet.scrollKey == 1) {
                            textTarget = clamp(textTarget - 65536, 0, range);
                        } else if (GameMIDlet.scrollKey == 2) {
                            textTarget = clamp(textTarget + 65536, 0, range);
                        }
                    }
                    int delta = 196608 * GameMIDlet.getTimeSpan() / 1000;
                    if (textScroll < textTarget) {
                        textScroll = min(textScroll + delta, textTarget);
                        return;
                    }
                    if (textScroll > textTarget) {
                        textScroll = max(textScroll - delta, textTarget);
                    }
                    return;
                }
            case 9:
                {
                    // The list scrolls only when the current list screen has no link (-1). Flash
                    // fading runs either way.
                    if (listLinks[listScreen] == -1) {
                        if (listScrollable && listScroll == listTarget) {
                            int range = contentHeight() - viewHeight();
                            if (GameMIDlet.scrollKey == 1) {
                                listTarget = clamp(listTarget - 65536, 0, range);
                            } else if (GameMIDlet.scrollKey == 2) {
                                listTarget = clamp(listTarget + 65536, 0, range);
                            }
                        }
                        int delta = 196608 * GameMIDlet.getTimeSpan() / 1000;
                        if (listScroll < listTarget) {
                            listScroll = min(listScroll + delta, listTarget);
                        } else if (listScroll > listTarget) {
                            listScroll = max(listScroll - delta, listTarget);
                        }
                    }
                    int fade = (GameMIDlet.getTimeSpan() << 16) / 300;
                    listFlashLeft = max(listFlashLeft - fade, 0);
                    listFlashRight = max(listFlashRight - fade, 0);
                    break;
                }
            default:
                break;
        }
    }

    private static void forwardScreenEvent(int screen, int event) {
        handleScreenEvent(screenArgs[screen], event);
    }

    /**
     * Menu state is reset before the type-2 screen is pushed. menuItems stays null until
     * setMenuItems is called, and visibleItemCount and setMenuSel need it set.
     */
    private static int openMenuScreen(int arg) {
        menuItems = null;
        menuItems2 = null;
        menuFocus = 0;
        menuTop = 0;
        menuScroll = 0;
        menuRight = 0;
        int screen = pushScreen(2);
        screenArgs[screen] = arg;
        return screen;
    }

    /**
     * The count is capped by the number of items actually present.
     */
    private static int visibleItemCount() {
        return min(visibleItems, menuItems.length);
    }

    private static void setMenuItems(String[] items, int[] types) {
        Game.menuItems = items;
        Game.menuItems2 = types;
    }

    private static void setMenuSel(int i) {
        // The focus is clamped to the last item rather than wrapping.
        menuFocus = clamp(i, 0, menuItems2.length - 1);
    }

    private static int clampTextCursor() {
        // Unlike setMenuSel, this wraps the focus into the item range.
        return wrap(menuFocus, 0, menuItems2.length);
    }

    /**
     * menuRight records how far the focus jumped. menuTop restarts the 500 ms countdown handled by
     * screen type 2, and roundNumber is set to one unit.
     */
    private static void resetTextTimer(int cursor) {
        menuRight = cursor - Game.menuFocus;
        Game.menuFocus = cursor;
        menuTop = 500;
        roundNumber = 65536;
    }

    private static void selectFirstText(int screen, int event) {
        // The scan runs from the end, so the highest index whose type is 1 gets focus. Focus is
        // left unchanged when no item has type 1.
        int index = menuItems2.length;
        while (--index >= 0) {
            if (menuItems2[index] == 1) {
                setMenuSel(index);
                break;
            }
        }
    }
}
