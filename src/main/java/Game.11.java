import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet whose game state is held entirely in static fields.
 */
public final class Game extends MIDlet
{
	private static Game instance;

	private static final byte[][] dataBlocks = new byte[3][];

	private static final byte[][] byteTables;

	private static final int[] intTable;

	private static final int[][] intTables;

	private static int[] columnCounts;

	private static int counter2;

	private static final boolean[] flags;
	private static int scrollSpeed;
	private static int boardStep;
	private static int boardHeight;
	private static int dealCount;
	private static int[] handValues;
	private static int[] handSlots;
	private static int currentMusic;
	private static boolean busy;

	private static int[] actionQueue;
	private static int queueHead;
	private static int queueTail;
	private static int actionCount;
	private static int dragY;
	private static String[] resourcePaths;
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
	private static final short[][][] mapData;

	private static String[] hudTexts;
	private static int currentLabel;
	private static int bufferSize;

	public static int bankAmount;
	public static int bettingStep;
	public static int coins;
	public static boolean allMatch;

	private static int gameMode2;
	public static DicePlayer[] players2;

	public static int gameState;

	private static int animationTick;
	public static int[] options;
	private static boolean[] itemSelected;

	private static boolean[] active;
	private static int potTotal;
	private static int roundBonus;
	private static int roundTotal;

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
	public static boolean autoPlay;
	private static boolean doubleFlag;
	private static boolean callFlag;

	public static int actionCode2;
	private static int actionTimer;

	private static int actionCode;
	private static int ammoSlotB;
	private static int ammoSlotC;
	private static int[] aiBaseIndices;

	private static int mode;
	private static int gameMode;
	private static int cardPhase;
	private static int dealsLeft;
	public static DicePlayer[] opponents;
	public static int bettingPot;
	private static int levelOffset;
	public static int currentPlayer;
	private static int bustLimit;
	private static int coinTimer;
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
	private static int[][] cacheC;
	private static int[] cacheA;
	private static int[] cacheB;
	private static DicePlayer activeMenu;
	private static int drawStage;
	private static int animA;
	private static int animB;
	private static int animC;
	private static int animD;
	private static int animE;
	public static DicePlayer featuredPlayer;
	private static int resultMessage;

	public static void dropExcept(int i, int i1)
	{
		int j;

		j = options.length;
		do
		{
			// Walks from the end and toggles every option equal to neither i nor i1.
			if (--j < 0)
			{
				break;
			}

			if (options[j] != i && options[j] != i1)
			{
				toggleMark(j);
			}
		}
		while (true);
	}

	private static void setCurrentIndex(int index)
	{
		gameState = index;
		animationTick = 0;
	}

	public static int rollBonus()
	{
		// The draw is divided by 10000 and 1 is added. A draw of 34567 gives 1 + 3 = 4.
		return 1 + randomRange(random, 0, 60000) / 10000;
	}

	public static boolean allSeated()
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


	private static void showPhonePrompt()
	{
		beginTurn();
		// The hand-over message appears only when the turn passes to a different player.
		// resetRound sets lastPrompted to -1, so the first one always shows.
		if (lastPrompted != activeIndex)
		{
			showMessage(formatOne("Podaj telefon graczowi:\n%1", Fighter.getFullName(players2[activeIndex].view.slot)), ammoSlotC);
		}
		lastPrompted = activeIndex;
	}

	private static boolean advanceToNext()
	{
		activePlayer = activeIndex;
		return skipToNextPlayer();
	}

	private static boolean skipToNextPlayer()
	{
		boolean flag, wrapped;
		int next;
		wrapped = false;
		next = cursor;
		do
		{
			next = wrap(next + 1, 0, players2.length);
			// hitStun counts the steps taken since it was last reset. Once it reaches the player
			// count the loop stops even if every player is done, so it cannot spin forever.
			if (++hitStun >= players2.length)
			{
				wrapped = true;
			}
		}
		while (players2[next].isDone() && !wrapped);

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

	private static void resolveTurn()
	{
		// The skip counter restarts for each resolution.
		hitStun = 0;
		if (isMultiMode())
		{
			if (cursor != activeIndex)
			{
				finishFlag = true;
				fireHeld = true;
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
		activeIndex = ladderHeight;
		cursor = ladderHeight;
		beginTurn();
	}

	private static void resolveAfterRaise()
	{
		hitStun = 0;
		cursor = ladderHeight;
		if (canAct())
		{
			if (cursor != activeIndex)
			{
				finishFlag = true;
				return;
			}
			if (players2[cursor].isDone())
			{
				skipToNextPlayer();
			}
			else
			{
				showPhonePrompt();
			}
			return;
		}
		if (players2[cursor].isDone())
		{
			skipToNextPlayer();
			return;
		}
		activeIndex = cursor;
		beginTurn();
	}


	private static boolean canAct()
	{
		boolean flag2;
		if (!isMultiMode())
		{
			return false;
		}
		{
			flag2 = false;
			do
			{
				// Acting is blocked in the idle or done phase while actionCode2 is at most 1, and
				// in the active phase while it is at most 2.
				if (!isPhaseIdle() || actionCode2 > 1)
				{
					if (!isPhaseDone() || actionCode2 > 1)
					{
						if (!isPhaseActive() || actionCode2 > 2)
						{
							break;
						}
					}
				}
				flag2 = true;
			}
			while (false);
		}
		if (flag2)
		{
			return false;
		}
		return true;
	}

	private static void beginTurn()
	{
		// Only human players get the betting menu. AI turns leave activeMenu unchanged.
		if (players2[activeIndex].isHuman())
		{
			activeMenu = players2[activeIndex];
			activeMenu.markReady();
			animB = animA;
			animD = 1;
			animE = 1;
			// Integer division, so currentStake must not be 0. For example, 350 chips at stake 100
			// with bettingPot 5 gives min(5, 3) = 3.
			animC = min(bettingPot, activeMenu.chips / currentStake);
			drawStage = 2;
		}
	}

	private static boolean hasSingleActive()
	{
		int j;
		int k;
		j = 0;
		k = players2.length;
		do
		{
			if (--k < 0)
			{
				break;
			}
			if (players2[k].active)
			{
				++j;
			}
		}
		while (true);

		if (j == 1)
		{
			return true;
		}
		return false;
	}


	private static void addRoundScore(int amount)
	{
		potTotal += amount;
	}

	public static void setHands(int[] values)
	{
		options = copyInts(values);
	}

	private static void updateAllPlayers()
	{
		int index;
		index = players2.length;
		do
		{
			if (--index < 0)
			{
				break;
			}
			players2[index].resetBet();
		}
		while (true);
	}

	private static void setTargetIndex(int index)
	{
		ladderHeight = index;
		cursor = index;
		hitStun = 0;
	}

	/**
	 * Unlike setTargetIndex, this leaves cursor where it is.
	 */
	private static void resetTarget(int index)
	{
		ladderHeight = index;
		hitStun = 0;
	}

	private static String getGameName(int i)
	{
		// Only indices 0 to 2 are valid. Any other index throws.
		return new String[]
		{"Blackjack", "Liar's Dice", "Poker"}[i];
	}

	private static boolean allSettled()
	{
		int j;
		j = players2.length;
		do
		{
			if (--j < 0)
			{
				break;
			}

			if (players2[j].active && !players2[j].hasMatchedBet())
			{
				return false;
			}
		}
		while (true);

		return true;
	}


	public static int totalActiveStat()
	{
		int j;
		int k;
		j = 0;
		k = players2.length;
		do
		{
			if (--k < 0)
			{
				break;
			}
			if (players2[k].active)
			{
				j += players2[k].countdown;
			}
		}
		while (true);
		return j;
	}


	public static DicePlayer findLeader()
	{
		int j;
		int k;
		j = 0;
		k = players2.length;
		do
		{
			// The loop stops before testing index 0, so player 0 is the default. It is returned
			// whenever no active player has greater strength, even if player 0 is inactive.
			// Because the comparison is strict, a tie keeps the higher index that was found first.
			if (--k <= 0)
			{
				break;
			}
			if (players2[k].active && players2[k].strength > players2[j].strength)
			{
				j = k;
			}
		}
		while (true);

		return players2[j];
	}

	public static DicePlayer findBestSecondary()
	{
		int j;
		int k;
		j = 0;
		k = players2.length;
		do
		{
			if (--k <= 0)
			{
				break;
			}
			// A player replaces the candidate only if both bidValue and limit are strictly
			// greater.
			if (players2[k].active && players2[k].bidValue > players2[j].bidValue && players2[k].limit > players2[j].limit)
			{
				j = k;
			}
		}
		while (true);

		return players2[j];
	}

	private static void resetRound()
	{
		roundTotal = 0;
		ladderHeight = 0;
		activeIndex = 0;
		cursor = 0;
		hitStun = 0;
		lastPrompted = -1;
		leftHeld = false;
		potTotal = 0;
		roundBonus = 0;
		doubleFlag = false;
		startNewRound();
	}

	private static void startNewRound()
	{
		currentStake = startingBet();
		bluffFlag = false;
		autoPlay = false;
		callFlag = false;
		bankAmount = 0;
		bettingStep = 1;
		coins = 0;
		allMatch = false;

		int idx = players2.length;
		while (--idx >= 0)
		{
			players2[idx].startRound(players2[idx].hasChips(computeStartValue()));
		}

		// roundTotal is 0 after resetRound, so the rematch prompt appears only from the second
		// round on. doubleFlag is read here and cleared at the end.
		if (++roundTotal > 1)
		{
			final DicePlayer dp = players2[cursor];
			dp.updateHand(doubleFlag ? 2 : 3);
			if (gameMode == 3)
			{
				if (currentPlayer == -1)
				{
					setActionCode(0);
					showPrompt(dp, dp.getRematchPhrase(false), 2);
				}
				else if (currentPlayer == 0)
				{
					setActionCode(0);
					showPrompt(dp, dp.getRematchPhrase(doubleFlag), 2);
				}
				else
				{
					setActionCode(0);
					showPrompt(dp, dp.getRematchPhrase(false), 2);
				}
			}
			else
			{
				setActionCode(0);
				showPrompt(dp, dp.getRematchPhrase(false), 2);
			}
		}
		else
		{
			setActionCode(0);
		}
		doubleFlag = false;
	}


	private static void finishPlayerTurn()
	{
		final DicePlayer dp;
		dp = players2[cursor];
		showPromptAt(dp, dp.getResultPhrase(doubleFlag), doubleFlag ? 2 : 4, -1);
		setActionCode(17);
	}

	public static int computeStartValue()
	{
		int j;
		j = startingBet();
		if (!isPhaseActive())
		{
			// Outside the active phase a player needs one more than the starting bet, for example
			// 101 against 100.
			++j;
		}
		return j;
	}

	private static void processCurrentAction()
	{
		int count = 0;
		boolean humanPlay = false;
		int idx = players2.length;

		while (--idx >= 0)
		{
			if (players2[idx].hasChips(computeStartValue()))
			{
				count++;
				if (players2[idx].isHuman())
				{
					humanPlay = true;
				}
			}
		}

		// Play continues only if at least two players can cover the next start value and at least
		// one of them is human.
		boolean canPlayAgain = humanPlay && count > 1;
		final DicePlayer dp = players2[cursor];
		// Code 18 marks a human dealer. applyDealerAction passes that to handleDeal as a win.
		final int id = dp.isHuman() ? 18 : 19;
		final String phrase = dp.getTavernPhrase();

		if (isSingleMode())
		{
			if (currentPlayer == -1)
			{
				if (!canPlayAgain)
				{
					setActionCode(id);
					showPrompt(dp, phrase, 4);
				}
				else
				{
					startNewRound();
				}
			}
			else
			{
				if (currentPlayer == 0)
				{
					if (doubleFlag)
					{
						startNewRound();
					}
					else
					{
						setActionCode(id);
						showPrompt(dp, phrase, 4);
					}
				}
				else
				{
					if (dp.chips >= bustLimit)
					{
						setActionCode(id);
						showPrompt(dp, phrase, 4);
					}
					else
					{
						if (!doubleFlag && !canPlayAgain)
						{
							setActionCode(19);
							showPrompt(dp, phrase, 4);
						}
						else
						{
							startNewRound();
						}
					}
				}
			}
		}
		else if (!doubleFlag && !canPlayAgain)
		{
			setActionCode(id);
			showPrompt(dp, phrase, 4);
		}
		else
		{
			startNewRound();
		}
	}


	private static void setActionCode(int code)
	{
		actionCode2 = code;
		actionTimer = 0;
	}

	private static void applyDealerAction()
	{
		handleDeal(actionCode2 == 18);
		setActionCode(20);
	}

	private static void setMenuOption(int option)
	{
		setActionCode(21);
		actionCode = option;
	}

	private static void pollMessage()
	{
		boolean flag;
		flag = nextPage();
		if (flag)
		{
			// After the last page, the label picks the next state. Any other label just clears the
			// text.
			if (currentLabel == ammoSlotB)
			{
				setCurrentIndex(1);
			}
			else
			{
				if (currentLabel == ammoSlotC)
				{
					setCurrentIndex(2);
				}
			}
			hudTexts = null;
			currentLabel = -1;
		}
	}

	private static void showMessage(String text, int label)
	{
		currentLabel = label;
		setText(text);
	}

	public static int startingBet()
	{
		// Single mode uses the current card's stake. Every other case is a flat 100.
		if (gameMode == 3)
		{
			return coinTimer;
		}
		if (isPhaseIdle())
		{
			return 100;
		}
		if (isPhaseDone())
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

	private static boolean canDouble()
	{
		if (!isSingleMode())
		{
			return false;
		}
		// Cards from 45 up are special in handleDeal and never allow doubling.
		if (cardIndex >= 45)
		{
			return false;
		}
		if (isPhaseIdle())
		{
			if (actionCode2 == 2)
			{
				return true;
			}
			return false;
		}
		if (isPhaseActive())
		{
			return true;
		}
		if (actionCode2 == 2)
		{
			return true;
		}
		return false;
	}

	// Builds the opponent table for the currently selected card.
	private static void loadDeal()
	{
		DicePlayer aplayer[];
		byte byte0;
		int i = cardIndex;
		currentPlayer = getOwnerState(i);
		bustLimit = getOwnerId(i);
		levelOffset = cardNeeds[i];
		bettingPot = cardExtra[i];
		coinTimer = cardBets[i];
		byte0 = cardAiCount[i];
		int j = cardCount;
		// In owner state 1 the player stakes only this card's stake value and the rest of
		// cardCount is held back. handleDeal adds the chips back afterwards. Otherwise the player
		// brings the whole cardCount.
		if (getOwnerState(i) == 1)
		{
			j = getStakeValue(i);
			cardCount -= j;
		}
		aplayer = new DicePlayer[byte0 + 1];
		aplayer[0] = new DicePlayer("player", 0, 3, j, 4);
		int l = triangularSum(byte0 - 1);
		for (int i1 = byte0; --i1 >= 0;)
		{
			// aiBaseIndices is read from offset triangularSum(count - 1), so each opponent count
			// has its own run of entries. Each opponent takes two aiData bytes: the even one goes
			// to the constructor and the odd one is its personality.
			aplayer[i1 + 1] = new DicePlayer((new StringBuffer()).append("AI").append(i1).toString(), 1, aiBaseIndices[l + i1], aiBets[i][i1], aiData[i][(i1 << 1) + 0]);
			aplayer[i1 + 1].setPersonality(aiData[i][(i1 << 1) + 1]);
		}

		opponents = aplayer;
		playEffect(310, 64);
	}

	private static void setGameType(int type)
	{
		gameMode = type;
		cardPhase = 0;
	}

	private static boolean isFirstStage()
	{
		if (dealsLeft == 0)
		{
			return true;
		}
		return false;
	}

	private static void initPlayers()
	{
		if (gameMode == 3)
		{
			opponents[0].setPending(boolA);
		}
		else if (gameMode == 1)
		{
			opponents[0].setPending(new boolean[]
			{
				true, true, true
			});
		}
		else if (gameMode == 2)
		{
			int j = opponents.length;
			while (--j >= 0)
			{
				opponents[j].setPending(new boolean[]
						{
							true, true, true
						});
			}
		}
		// levelOffset 0 gives two slots and 1 or 2 give five. Any other value leaves players2
		// unchanged, but cardPhase still becomes 2.
		if (levelOffset == 0)
		{
			players2 = opponents;
			gameMode2 = 0;
			options = new int[2];
			itemSelected = new boolean[2];
			active = new boolean[2];
			setCurrentIndex(0);
			resetRound();
		}
		else if (levelOffset == 1)
		{
			players2 = opponents;
			gameMode2 = 1;
			options = new int[5];
			itemSelected = new boolean[5];
			active = new boolean[5];
			setCurrentIndex(0);
			resetRound();
		}
		else if (levelOffset == 2)
		{
			players2 = opponents;
			gameMode2 = 2;
			options = new int[5];
			itemSelected = new boolean[5];
			active = new boolean[5];
			setCurrentIndex(0);
			resetRound();
		}
		cardPhase = 2;
	}

	private static void handleDeal(boolean flag)
	{
		if (gameMode == 3)
		{
			int j = 1;
			if (currentPlayer == 1)
			{
				// Owner state 1 held back part of cardCount in loadDeal, so the winnings are added
				// to it. Otherwise the player's chips replace it.
				cardCount += opponents[0].chips;
			}
			else
			{
				cardCount = opponents[0].chips;
			}
			int i = cardIndex;
			if (flag)
			{
				cardSeen[i] = 2;
				// Each card has up to four neighbours, stored at cardData[i*4 .. i*4+3]. -1 means
				// no neighbour. Only unseen neighbours (0) become visible (1), so cleared cards
				// (2) keep their state.
				for (int j1 = 4; --j1 >= 0;)
				{
					byte byte0;
					if ((byte0 = cardData[j1 + (i << 2)]) > -1 && cardSeen[byte0] == 0)
					{
						cardSeen[byte0] = 1;
					}
				}

				byte byte1;
				// A suit is awarded only the first time. A repeat leaves byte1 at -1, so no suit
				// message is shown.
				if ((byte1 = cardSuits[i]) != -1 && !boolA[byte1])
				{
					boolA[byte1] = true;
				}
				else
				{
					byte1 = -1;
				}
				if (i == 47)
				{
					resultMessage = 5;
					mode = 0;
				}
				else if (i == 45 || i == 46)
				{
					// Cards 45 and 46 skip the save, set j to 0, and step straight onto the next
					// card.
					j = 0;
					boolA = copyBooleans(opponents[0].pending);
					resultMessage = i == 45 ? 12 : 13;
					cardSeen[++cardIndex] = 2;
					updateSelectedPosition();
				}
				else if (i == 11 || i == 28 || i == 42)
				{
					backupState();
				}
				else
				{
					if (byte1 != -1)
					{
						resultMessage = byte1;
					}
					mode = 1;
				}
			}
			else if (i < 45)
			{
				int i1 = cardCount;
				// Starts at Integer.MAX_VALUE. If no card is selectable, any cardCount counts as
				// too poor and the game ends in mode 2.
				int k = 0x7fffffff;
				for (int j2 = cardBets.length; --j2 >= 0;)
				{
					int stake;
					if (isSelectable(j2) && (stake = getStakeValue(j2)) < k)
					{
						k = stake;
					}
				}

				if (i1 < k)
				{
					mode = 2;
					resultMessage = 4;
				}
			}
			else
			{
				mode = 2;
				resultMessage = 4;
			}
			cardPhase = 1;
			// Only a save-worthy outcome writes the record. Cards 45 and 46 clear j.
			if (j != 0)
			{
				saveGame();
			}
			playEffect(313, 64);
		}
		else
		{
			cardPhase = 0;
			playEffect(286, 64);
		}
	}

	private static void requestReload()
	{
		cheatEnabled = true;
		playEffect(306, 64);
	}

	// Each AI opponent gets a personality that no other opponent has.
	private static void setupAiPlayers(int level, int count, int bet)
	{
		DicePlayer aplayer[] = new DicePlayer[count + 1];
		aplayer[0] = new DicePlayer("player0", 0, 3, bet, 4);
		int i = triangularSum(count - 1);
		int j = count;
		int k = 0;
		int ai[] = new int[count];
		Random random = Game.random;
		fillInts(ai, -1);
		for (int j1 = ai.length; --j1 >= 0;)
		{
			// Draws until it finds a value not yet in ai. -1 never matches because the array
			// starts filled with -1. count must not exceed the number of distinct values
			// randomRange(random, 0, 4) can return, or this loop never ends.
			do
			{
				int l = randomRange(random, 0, 4);
				int ai1[] = ai;
				int i1 = 0;
				while (i1 < ai1.length)
				{
					if (ai1[i1] == l)
					{
						break;
					}
					i1++;
				}
				if (i1 == ai1.length)
				{
					k = l;
					break;
				}
			}
			while (true);
			ai[j1] = k;
		}

		k = j;
		while (--k >= 0)
		{
			aplayer[k + 1] = new DicePlayer((new StringBuffer()).append("AI").append(k + 1).toString(), 1, aiBaseIndices[i + k], bet, ai[k]);
		}

		levelOffset = level;
		bettingPot = 3;
		opponents = aplayer;
		currentPlayer = -1;
	}

	private static void backupState()
	{
		lastTavern = cardCount;
		defeatedTaverns = copyBooleans(boolA);
		hazardHit = copyBooleans(boolB);
		pickupGot = copyBooleans(boolC);
		savedDialogs = copyBytes(cardSeen);
		lastDefeatIndex = cardIndex;
	}

	private static void restoreState(boolean flag)
	{
		int j = -1;
		// Rolls back to the last backupState snapshot unless mode is 1. Message 6 reports the
		// rollback and -1 means none.
		if (!isLoadable())
		{
			cardCount = lastTavern;
			boolA = copyBooleans(defeatedTaverns);
			boolB = copyBooleans(hazardHit);
			boolC = copyBooleans(pickupGot);
			cardSeen = copyBytes(savedDialogs);
			cardIndex = lastDefeatIndex;
			j = 6;
		}
		cardPhase = 1;
		resultMessage = j;
		if (flag)
		{
			queueTitleCommands();
			return;
		}
		setMusic(-1);
		resetState();
		selectNode(cardIndex);
		enqueue(524357);
		enqueue(10);
		changeState(1, 64);
	}

	/**
	 * Removes record 1, then the whole store, so the new store's single record gets ID 1 again. If
	 * the open fails, recordstore is null and the close throws inside the catch, where it is
	 * swallowed.
	 */
	private static void saveGame()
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
			catch (Exception exception2) { }
		}

		try
		{
			RecordStore.deleteRecordStore("SaveGameStore");
		}
		catch (Exception exception1)
		{ }

		recordstore = null;
		try
		{
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			// Record layout is the mode byte, then the remaining fields only when mode is not 0. A
			// reader must follow exactly this order.
			dataoutputstream.writeByte(mode);
			if (mode != 0)
			{
				DataOutputStream dataoutputstream1 = dataoutputstream;
				dataoutputstream.writeInt(cardCount);
				writeBooleans(dataoutputstream1, boolA);
				writeBooleans(dataoutputstream1, boolB);
				writeBooleans(dataoutputstream1, boolC);
				dataoutputstream1.writeInt(lastTavern);
				writeBooleans(dataoutputstream1, defeatedTaverns);
				writeBooleans(dataoutputstream1, hazardHit);
				writeBooleans(dataoutputstream1, pickupGot);
				DataOutputStream dataoutputstream2 = dataoutputstream;
				writeBytes(dataoutputstream, cardSeen);
				writeBytes(dataoutputstream2, savedDialogs);
				dataoutputstream2.writeInt(cardIndex);
				dataoutputstream2.writeInt(lastDefeatIndex);
			}
			dataoutputstream.close();
			byte abyte0[] = bytearrayoutputstream.toByteArray();
			recordstore = RecordStore.openRecordStore("SaveGameStore", true);
			recordstore.addRecord(abyte0, 0, abyte0.length);
			recordstore.closeRecordStore();
		}
		catch (Exception exception3)
		{
			try
			{
				recordstore.closeRecordStore();
			}
			catch (Exception exception4) { }
		}
	}

	private static boolean isLoadable()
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
	private static final void drawScrollBar(Graphics graphics, int originX, int originY, int clipX, int clipY, int clipW, int clipH)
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
		tileW = getFrameWidth(mapStartIndex);
		tileH = getFrameHeight(mapStartIndex);
		// Converts the clip to the tile range it covers, clamped to the map. For example, with
		// tileW 16, clipX 40 and clipW 50, that is columns 2 to 5.
		startCol = max(clipX / tileW, 0);
		endCol = min((clipX + clipW - 1) / tileW, loadOffset - 1);
		startRow = max(clipY / tileH, 0);
		endRow = min((clipY + clipH - 1) / tileH, loadLength - 1);

		// The first visible row may start above originY when the clip cuts through a tile.
		py = originY + (startRow * tileH - clipY);
		for (int row = startRow; row <= endRow; row++)
		{
			px = originX + (startCol * tileW - clipX);
			mapIndex = row * loadOffset + startCol;

			for (int col = startCol; col <= endCol; col++)
			{
				tile = saveBytes[mapIndex] & 0xFF;
				// The byte indexes a lookup table whose value is frame + 1. A value of 0 or below
				// draws nothing.
				if ((tile = compressedBytes[tile]) > 0)
				{
					drawFrame(mapStartIndex, graphics, tile - 1, px, py);
				}

				mapIndex++;
				px += tileW;
			}

			py += tileH;
		}
	}

	private static void loadHeader()
	{
		try
		{
			DataInputStream datainputstream = new DataInputStream(openResource(67));
			// The first byte is the start card and the second is the card count. The start card is
			// marked visible.
			cardIndex = datainputstream.readUnsignedByte();
			cardSeen = new byte[datainputstream.readUnsignedByte()];
			cardSeen[cardIndex] = 1;
			datainputstream.close();
		}
		catch (Exception exception) { }
	}

	private static void clearCaches()
	{
		cacheC = null;
		cacheA = null;
		cacheB = null;
	}

	private static void loadCardData()
	{
		try
		{
			DataInputStream data = new DataInputStream(openResource(67));
			// The start index was already read by loadHeader. If any read fails, the exception is
			// swallowed and the arrays stay partly filled.
			data.readUnsignedByte();
			int count = data.readUnsignedByte();
			cardIds = new int[count];
			cardRanks = new int[count];
			cardNeeds = new byte[count];
			cardBets = new int[count];
			cardValues = new int[count];
			cardSuits = new byte[count];
			cardExtra = new byte[count];
			cardAiCount = new byte[count];
			aiBets = new int[count][];
			aiData = new byte[count][];
			for (int idx = 0; idx < count; idx++)
			{
				cardIds[idx] = data.readInt();
				cardRanks[idx] = data.readInt();
				cardNeeds[idx] = data.readByte();
				cardBets[idx] = data.readUnsignedShort();
				cardValues[idx] = data.readInt();
				cardSuits[idx] = data.readByte();
				cardExtra[idx] = data.readByte();
				cardAiCount[idx] = data.readByte();
				byte aiCount = cardAiCount[idx];
				aiBets[idx] = new int[aiCount];
				aiData[idx] = new byte[aiCount << 1];
				int slot = 0;
				int remaining = aiCount;
				while (--remaining >= 0)
				{
					aiBets[idx][slot] = data.readInt();
					aiData[idx][(slot << 1) + 0] = data.readByte();
					aiData[idx][(slot << 1) + 1] = data.readByte();
					slot++;
				}
			}
			// Four neighbour bytes per card follow the per-card records.
			data.readFully(cardData = new byte[count << 2]);
			selectNode(cardIndex);
			readShapes(data);
			data.close();
		}
		catch (Exception exception)
		{ }
	}

	private static int findCardIndex(int id, int rank)
	{
		// Starts at length - 3, so the last two cards are never matched. A miss returns 0, which
		// looks the same as a match at index 0.
		for (int i = cardIds.length - 2; --i >= 0;)
		{
			if (cardIds[i] == id && cardRanks[i] == rank)
			{
				return i;
			}
		}

		return 0;
	}

}
