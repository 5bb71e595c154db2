/*
 * Tracks one player's seat across three dice modes, selected through Game.isBlackjack,
 * Game.isPoker and Game.isLiarsDice: chips and the current bet, a running total, a scored
 * five-dice hand, or a shrinking dice count. Each frame, the takeTurn methods read the shared
 * Game.lastActionCode and other Game statics. A human seat opens a menu and clears ready, while a
 * computer seat picks a move through Game.applyMove, applyQuickTurn or applyQuickAction, weighted
 * by the random BLUFF_CHANCE of its personality. startRound must run before a round. evaluateHand
 * must run once Game.options holds a roll and before the poker AI reads rankGroup, bidCategory,
 * rankA or maxFace. paint and settle draw the seat's panel and ease the shown numbers toward the
 * real ones.
 */
import javax.microedition.lcdui.Graphics;

final class DicePlayer {
    /**
     * Four anchor combinations built from Graphics constants, indexed 0 to 3.
     */
    public static final int MESSAGE_ANCHORS[] = { Graphics.LEFT | Graphics.TOP, Graphics.HCENTER | Graphics.TOP, Graphics.RIGHT | Graphics.TOP, Graphics.HCENTER | Graphics.BOTTOM };
    /**
     * Percent chances indexed by personality. Every lookup uses personality directly, so it must
     * stay in 0..2 or the lookup throws.
     */
    private static int BLUFF_CHANCE[] = { 20, 40, 60 };
    /**
     * kind 0 marks a human seat (see isHuman). personality indexes BLUFF_CHANCE and also scales
     * the poker raise size.
     */
    private int kind, personality;
    public int chips;
    /**
     * Moved toward chips by settle, so the painted chip count counts up or down instead of
     * jumping.
     */
    private int displayedChips;
    /**
     * Row selector for every phrase table. The one-per-style tables have five entries, so it must
     * be 0..4. Tables with three or two variants per style index by style*3 or style*2.
     */
    private int style;
    public Fighter view;
    /**
     * Blackjack running sum. addTotal busts the seat as soon as it passes 21.
     */
    public int total;
    /**
     * Eased toward total in settle, and painted in blackjack mode.
     */
    private int displayedTotal;
    public boolean allIn;
    public boolean active;
    /**
     * Gates the human branches of the takeTurn methods. It is cleared when a menu opens, so the
     * menu is not reopened every frame, and set again by markReady or startRound.
     */
    private boolean ready;
    /**
     * Makes the once-per-roll step in the poker and blackjack turns run only once until it is
     * reset.
     */
    private boolean actionDone;
    /**
     * Chips committed in the current betting round. placeBet overwrites it, while adjustBet and
     * betAll move it up from its current value.
     */
    public int bet;
    /**
     * Dice faces sorted highest first after evaluateHand. In liar's dice, rollHand fills only the
     * first countdown slots.
     */
    public int[] hand;
    /**
     * A second sorted copy of the roll, read digit by digit to build the straight and high-card
     * number.
     */
    private int[] dice;
    /**
     * Face with the largest count and face with the next largest count, set by evaluateHand and
     * used when choosing which dice to select.
     */
    private int rankA, rankB;
    /**
     * Comparable poker score: rankGroup*100000 plus a within-group value that always stays below
     * 100000.
     */
    public int strength;
    private int rankGroup;
    /**
     * The hand this seat presents, which may exceed its real hand. It is scaled by
     * bidCategory*100000, the same way strength uses rankGroup.
     */
    public int bidValue;
    private int bidCategory;
    /**
     * A level from 1 to 9 set per hand case in evaluateHand, and compared between seats in the
     * poker raise decision.
     */
    public int maxFace;
    /**
     * Dice still held in liar's dice. startRound sets it to 5, loseDie lowers it, and rollHand and
     * countValue read only this many slots.
     */
    public int countdown;
    /**
     * Blackjack adds frame delays here while waiting after a roll. In poker, a zero value picks
     * the menu or move for code 11.
     */
    private int waitCount;
    /**
     * Three flags. hasCheatToken tests whether any of them is still set.
     */
    public boolean[] cheatTokens;

    /**
     * Nulls the array and view references. Any later call to paint, draw, countValue or the
     * cheat-token methods would throw a NullPointerException.
     */
    public final void release() {
        hand = null;
        dice = null;
        view = null;
        cheatTokens = null;
    }

    /**
     * seat serves both as the Fighter slot and as style, so the seat number also picks the phrase
     * rows.
     */
    public DicePlayer(String name, int type, int startPosition, int startingChips, int seat) {
        kind = type;
        chips = startingChips;
        displayedChips = startingChips;
        style = seat;
        view = new Fighter(seat, startPosition);
        active = true;
        cheatTokens = new boolean[3];
        personality = Game.randomRange(Game.random, 0, 3);
    }
    /**
     * An inactive seat is always done. An active seat is done only in blackjack or poker under
     * action code 5, and only once it has matched the stake or gone all in. An active liar's dice
     * seat is never done.
     */
    public final boolean isDone() {
        if (active) {
            if (((Game.isBlackjack()) && (Game.lastActionCode == 5)) || (Game.isPoker() && (Game.lastActionCode == 5)))
                return hasMatchedBet();
            return false;
        }
        return true;
    }
    public final void setPersonality(int i) {
        personality = i;
    }
    public final void setCheatTokens(boolean[] array) {
        cheatTokens = Game.copyBooleans(array);
    }
    public final boolean hasTwentyOne() {
        if (total == 21)
            return true;
        return false;
    }
    public final void setAnimation(int i) {
        view.setPhase(i);
    }
    /**
     * Clears the per-round state. countdown 5 gives a fresh liar's dice seat five dice, and ready
     * true lets a human turn act at once.
     */
    public final void startRound(boolean alreadyIn) {
        active = alreadyIn;
        actionDone = false;
        hand = null;
        dice = null;
        allIn = false;
        countdown = 5;
        waitCount = 0;
        total = 0;
        ready = true;
    }
    /**
     * Between betting rounds it clears the bet without refunding it, because the chips were
     * already removed when the bet was placed.
     */
    public final void resetBet() {
        bet = 0;
        actionDone = false;
        waitCount = 0;
    }
    /**
     * For example, total 18 plus 5 gives 23, which is over 21, so bust marks the seat inactive.
     */
    public final void addTotal(int i) {
        total += i;
        if (total > 21)
            bust();
    }
    public final void addChips(int i) {
        chips += i;
    }
    public final void removeChips(int i) {
        chips -= i;
    }
    /**
     * Replaces any earlier bet instead of adding to it, and takes the full amount from chips.
     */
    public final void placeBet(int amount) {
        bet = amount;
        removeChips(amount);
    }
    /**
     * Unlike hasChips, ending at exactly zero chips counts here as unable to afford. With 30
     * chips, currentStake 10 and i = 3, the result is true.
     */
    public final boolean cannotAfford(int i) {
        if ((chips - (Game.currentStake * i)) <= 0)
            return true;
        return false;
    }
    /**
     * Charges only the difference. With bet 10 and newBet 25, it removes 15 and returns 15. A
     * lower newBet gives a negative difference, which returns chips.
     */
    public final int adjustBet(int newBet) {
        int i = newBet - bet;
        removeChips(i);
        bet = newBet;
        return i;
    }
    /**
     * Moves every chip into the bet. It adds to the existing bet and leaves chips at 0.
     */
    public final int betAll() {
        int i = chips;
        removeChips(i);
        bet += i;
        return i;
    }
    /**
     * A human in a non-multi mode ends the game early, either in single mode with goalType 0 or
     * when it can no longer afford Game.computeStartValue.
     */
    public final void bust() {
        active = false;
        if (!Game.isMultiMode() && isHuman() && ((Game.isSingleMode() && (Game.goalType == 0)) || !hasChips(Game.computeStartValue())))
            Game.requestEarlyEnd();
    }
    public final boolean canBetMin() {
        return hasChips(1);
    }
    /**
     * The seat must hold what it still owes plus one. For example, stake 10, bet 4 and chips 7
     * need 7, so the result is true.
     */
    public final boolean canRaise() {
        return hasChips((1 + Game.currentStake) - bet);
    }
    /**
     * Unlike canRaise, this ignores chips already bet.
     */
    public final boolean canRaiseMore() {
        return hasChips(Game.currentStake + 1);
    }
    /**
     * The parameter is a chip amount. Having exactly that many chips, leaving zero, still counts
     * as enough.
     */
    public final boolean hasChips(int amount) {
        if ((chips - amount) >= 0)
            return true;
        return false;
    }
    public final void draw(Graphics graphics) {
        view.paint(graphics);
    }
    /**
     * Places the panel inside a 240 by 320 area: position 0 top-left, 1 top-centre, 2 top-right,
     * and any other value bottom-right, each inset by padding.
     */
    private static int[] layoutPosition(int position, int padding, int boxW, int boxH) {
        switch (position) {
        case 0:
            return new int[] { padding, padding };
        case 1:
            return new int[] { (240 - boxW) / 2, padding };
        case 2:
            return new int[] { (240 - boxW) - padding, padding };
        default:
            return new int[] { (240 - boxW) - padding, (320 - boxH) - padding };
        }
    }

    /**
     * Draws the seat's panel: the chips row in every mode, plus the total in blackjack or the dice
     * row in poker. While Game.getTimerFraction is strictly between 0 and 65536, the panel is
     * animated between its old and new layout positions.
     */
    public final void paint(Graphics g) {
        if (!active)
            return;
        int font = Game.loadFont(64);
        int fontH = Game.fontHeight(font);
        int icon = Game.ensureSlot(29);
        int iconH = Game.getFrameHeight(icon);
        int iconW = Game.getFrameWidth(icon);
        int die = Game.ensureSlot(33);
        int dieW = Game.getFrameWidth(die);
        int[] lowAcc = { 0x2D1D09, 0xF9D31E, 0x2D1D09 };
        int[] highAcc = { 0x2D1D09, 0xF9EA57, 0x2D1D09 };
        // Width of the icon plus room for a space and six digit characters.
        int infoW = iconW + Game.fontStringWidth(font, " 000000");
        int rowW = infoW;
        if (Game.isPoker())
            rowW = dieW * 5;
        int boxW = Game.max(infoW, rowW);
        // Both pads come to 4, because each accent array has three entries, so boxPadding is 6.
        int leftPad = lowAcc.length + 1;
        int rightPad = highAcc.length + 1;
        int boxPadding = Game.max(leftPad, rightPad) + 2;
        // Liar's dice shows only the chips row. The other modes add a second row of icon height.
        int boxH = (Game.isLiarsDice() ? 1 : 2) * iconH;
        int[] origin;
        int slide = Game.getTimerFraction();
        int curPos = view.position;
        // slide runs from 0 to 65536 while the panel moves to its new position
        if (slide != 0 && slide != 65536) {
            int targetPos = view.computePosition();
            int[] prev = layoutPosition(curPos, boxPadding, boxW, boxH);
            int[] next = layoutPosition(targetPos, boxPadding, boxW, boxH);
            // When both positions share a row, x and y are interpolated directly over the whole
            // slide.
            if (prev[1] == next[1])
                origin = new int[] { Game.lerpFixed(prev[0], next[0], slide), Game.lerpFixed(prev[1], next[1], slide) };
            else if (prev[1] > next[1]) {
                if (slide < 32768)
                    origin = new int[] { prev[0], Game.lerpFixed(prev[1], 320, slide << 1) };
                else {
                    // For example, slide 49152 maps to 98304 - 65536 = 32768, which puts x halfway
                    // between 240 and next[0].
                    slide = Game.lerpFixed(240, next[0], (slide << 1) - 65536);
                    origin = new int[] { slide, next[1] };
                }
            }
            else if (slide < 32768) {
                // When moving down, the first half pushes the panel off the left edge to -boxW
                // before it reappears from the right.
                slide = Game.lerpFixed(prev[0], -boxW, slide << 1);
                origin = new int[] { slide, prev[1] };
            }
            else {
                slide = Game.lerpFixed(240, next[0], (slide << 1) - 65536);
                origin = new int[] { slide, next[1] };
            }
        }
        else
            origin = layoutPosition(curPos, boxPadding, boxW, boxH);
        int boxX = origin[0];
        int boxY = origin[1];
        // In state 5, the highlight follows speakingPlayer instead of the player at activeIndex.
        DicePlayer activeSeat = Game.gameState == 5 ? Game.speakingPlayer : Game.dicePlayers[Game.activeIndex];
        String chipText = Game.formatScore(displayedChips);
        // The highlight frame grows the box by leftPad on each side horizontally and rightPad on
        // each side vertically.
        if (this == activeSeat)
            Game.drawFramedRect(g, boxX - leftPad, boxY - rightPad, boxW + (leftPad << 1), boxH + (rightPad << 1), 0x2E1D09);
        // text is anchored at its right edge
        if (Game.isBlackjack()) {
            Game.drawFrame(icon, g, 1, boxX, boxY);
            Game.drawText(font, g, Integer.toString(displayedTotal), boxX + infoW, boxY + ((iconH - fontH) / 2), Graphics.RIGHT | Graphics.TOP);
            boxY += iconH;
            Game.drawFrame(icon, g, 0, boxX, boxY);
            Game.drawText(font, g, chipText, boxX + infoW, boxY + ((iconH - fontH) / 2), Graphics.RIGHT | Graphics.TOP);
        }
        else if (Game.isPoker()) {
            Game.drawFrame(icon, g, 0, boxX, boxY);
            Game.drawText(font, g, chipText, boxX + infoW, boxY + ((iconH - fontH) / 2), Graphics.RIGHT | Graphics.TOP);
            if (hand != null) {
                boxY += iconH;
                // Dice are drawn right to left from the row's right edge, so the row ends flush
                // with the chip text.
                int dieX = boxX + rowW;
                int index = hand.length;
                while (--index >= 0) {
                    dieX -= dieW;
                    // A face from 1 to 6 selects frame 0 to 5.
                    Game.drawFrame(die, g, hand[index] - 1, dieX, boxY);
                }
            }
        }
        else {
            Game.drawFrame(icon, g, 0, boxX, boxY);
            Game.drawText(font, g, chipText, boxX + infoW, boxY + ((iconH - fontH) / 2), Graphics.RIGHT | Graphics.TOP);
        }
    }
    public final void markReady() {
        ready = true;
    }
    public final void useCheatToken(int i) {
        cheatTokens[i] = false;
    }
    public final boolean hasCheatToken() {
        int i = cheatTokens.length;
        while (--i >= 0)
            if (cheatTokens[i])
                return true;
        return false;
    }
    /**
     * For example, best total 20 and own total 7 differ by 13, so the seat is stale, and the
     * blackjack AI folds with move 6.
     */
    private boolean isStale() {
        if ((Game.getBestTotal() - total) > 12)
            return true;
        return false;
    }
    /**
     * Returns true when the chips do not exceed what is still owed to match currentStake. For
     * example chips 5, currentStake 20 and bet 10 give true.
     */
    public final boolean canCoverBet() {
        int i = Game.currentStake - bet;
        if (chips <= i)
            return true;
        return false;
    }
    /**
     * Each phrase method builds its table on every call and returns the row for style.
     */
    public final String getPassPhrase() {
        String phrases[] = {
            "Pas... i z\u0142oto idzie w las. ARGH!",
            "Pasuj\u0119! Do stu tysi\u0119cy beczek zardzewia\u0142ych kartaczy!",
            "Pasowa\u0107... i bardzo was nie lubi\u0107.",
            "Pasuj\u0119.",
            "Pasuj\u0119."
        };
        return phrases[style];
    }
    public final String getLosePhrase() {
        String phrases[] = {
            "Odpadam... uwierzycie? Eh co za pod\u0142e \u017cycie. ARGH!",
            "Odpad\u0142em! Psia jego ma\u0107!",
            "ARGH! Moja odpa\u015b\u0107... moja chcie\u0107 kto\u015b rozerwa\u0107 na strz\u0119py!",
            "To szczyt impertynencji! Nie ma ju\u017c d\u017centelmen\u00f3w! Tak ogra\u0107 niewiast\u0119!",
            "Co za pech, odpadam!"
        };
        return phrases[style];
    }
    public final String getCallPhrase() {
        String phrases[] = {
            "R\u00f3wnam %1 z rana cho\u0107 sprawa jest przegrana. ARGH!",
            "R\u00f3wnam %1.",
            "R\u00f3wnam %1 bo czuje, \u017ce dzisiaj si\u0119 odkuje. Ha!",
            "R\u00f3wnam %1 na z\u0119by Neptuna!",
            "R\u00f3wnam %1.",
            "R\u00f3wnam %1 a kto m\u0105twa niech chowa si\u0119 w piasek.",
            "R\u00f3wna\u0107 %1 i urwa\u0107 g\u0142owa.",
            "R\u00f3wna\u0107 %1.",
            "R\u00f3wna\u0107 %1, Ha!",
            "R\u00f3wnam %1.",
            "R\u00f3wnam %1, co dalej?",
            "R\u00f3wnam %1, co dalej?",
            "R\u00f3wnam %1.",
            "R\u00f3wnam %1.",
            "R\u00f3wnam %1."
        };
        // Three variants per style, chosen by Game.getStanding, which must return 0..2. %1 is
        // filled with what is still owed, currentStake - bet.
        return Game.formatInt(phrases[(style * 3) + Game.getStanding(this)], Game.currentStake - bet);
    }
    public static String formatMultiplier(int d) {
        return Game.formatInt("%1 * ", d);
    }
    public final String getCategoryName() {
        return Game.getHandName(rankGroup);
    }
    public final String getRollPhrase() {
        String phrases[] = {
            "Kto\u015b tutaj mi zazdro\u015bci i wci\u0105\u017c podbiera ko\u015bci. ARGH!",
            "Jedna stracona ko\u015b\u0107 i zabity gracz wiosny nie czyni\u0105.",
            "Moja straci\u0107 ko\u015b\u0107... i cierpliwo\u015b\u0107.",
            "Jeste\u015b z siebie zadowolony?! Ud\u0142aw si\u0119 t\u0105 ko\u015bci\u0105!",
            "A niech to! I po ko\u015bci..."
        };
        // Once the last die is gone, the lose line is appended after a blank line.
        if (countdown == 0)
            return Game.formatStrings("%1\n\n%2", phrases[style], getLosePhrase());
        return phrases[style];
    }
    public final String getBluffResultPhrase(boolean bluffCaught) {
        String phrases[] = {
            "Ha! Zn\u00f3w wygra\u0142em, bo nie k\u0142ama\u0142em.",
            "Straci\u0142em zapa\u0142, bo\u015b mnie przy\u0142apa\u0142.",
            "Ha! I kto tu jest k\u0142amc\u0105?!",
            "Tu mnie masz - ze\u0142ga\u0142em!",
            "Moja nie k\u0142ama\u0107!",
            "Moja k\u0142ama\u0142a, sk\u0105d twoja wiedzie\u0107?",
            "Dam\u0119 o \u0142garstwo oskar\u017ca\u0107?!",
            "Och, jak mi wstyd - sk\u0142ama\u0142am...",
            "Sam \u017ce\u015b \u0142garz... i to kiepski, ha!",
            "To si\u0119 da\u0142em z\u0142apa\u0107!"
        };
        // Two entries per style: the first for an honest outcome and the second when bluffCaught
        // is true.
        return phrases[(style * 2) + (bluffCaught ? 1 : 0)];
    }

    public final String getLiarPhrase() {
        String s[] = {
                "K\u0142amca jest z ciebie lichy wi\u0119c ci wypruj\u0119 kichy! ARGH!",
                "K\u0142amca!",
                "K\u0142amca! Twoja by\u0107 pod\u0142a k\u0142amca!",
                "K\u0142amca! Oszust i szubrawiec! Phi!",
                "K\u0142amca!"
        };
        return s[style];
    }

    public final String getEntryPhrase() {
        String s[] = {
                "Za %1 wchodz\u0119 - na mniej si\u0119 nie godz\u0119.",
                "Wchodz\u0119 %1.",
                "Wchodzi\u0107 %1.",
                "Wchodz\u0119 %1... mo\u017cna tak?",
                "Wchodz\u0119 %1."
        };
        // %1 is the full current stake.
        return Game.formatInt(s[style], Game.currentStake);
    }

    public final String raise(int d, int variant) {
        String s[] = { "O %1 podbijam - nim pozabijam! ARGH!", "O %1 podbijam i si\u0119 nie obijam.",
                "Podbij\u0119 o %1 w z\u0142ocie i b\u0119dzie po k\u0142opocie.",
                "Podbijam %1... niech to m\u0105twa!",
                "Podbijam %1.",
                "Podbijam %1, kto nie wyr\u00f3wna ten kupa... err... trupa.",
                "Podbi\u0107 %1 i wypru\u0107 flaki.",
                "Podbi\u0107 %1.",
                "Podbi\u0107 %1 i czeka\u0107 na wasza z\u0142oto.",
                "Podbijam %1.",
                "Podbijam %1, ale\u017c to ekscytuj\u0105ce.",
                "Podbijam %1. Hi, hi, hi...",
                "Podbijam %1.",
                "Podbijam %1.",
                "Podbijam %1."
        };
        // variant must be 0..2. %1 is d stake units, so d 3 at stake 10 gives 30.
        return Game.formatInt(s[(3 * style) + variant], d * Game.currentStake);
    }

    public final String getRematchPhrase(boolean isTie) {
        if (isTie) {
            String tiePhrases[] = {
                    "Od nowa gramy bo zwyci\u0119zcy nie mamy.",
                    "Powtarzamy gr\u0119, niech to m\u0105twa! Zwyci\u0119zca mo\u017ce by\u0107 tylko jeden.",
                    "Powtarza\u0107 gra a\u017c jeden wygra\u0107 nie trzy czy dwa...",
                    "C\u00f3\u017c, obawiam si\u0119, \u017ce musimy powt\u00f3rzy\u0107 rozgrywk\u0119 by wy\u0142oni\u0107 zwyci\u0119zc\u0119.",
                    "Nie ma co, gramy raz jeszcze. Tylko jeden mo\u017ce by\u0107 zwyci\u0119zc\u0105."
            };
            return tiePhrases[style];
        }
        String s[] = {
                "I czas zn\u00f3w na rozdanie. Komu odwagi stanie?",
                "Nowe rozdanie. Gotowi na ci\u0105ganie pod kilem?",
                "My gra\u0107 jeszcze raz. Moja chcie\u0107 wi\u0119cej wasza z\u0142ota.",
                "Zagrajmy raz jeszcze... chyba nikt si\u0119 na mnie nie gniewa... hm?",
                "Nowe rozdanko."
        };
        return s[style];
    }
    public final String getResultPhrase(boolean isTie) {
        String s[];
        if (isTie) {
            s = new String[] {
                    "Cho\u0107 nie podoba mi si\u0119, ko\u0144czymy na remisie. Wi\u0119c droga ma niecnoto pora podzieli\u0107 z\u0142oto.",
                    "Diabli remis nadali. Nie ma rady, trza si\u0119 podzieli\u0107 \u0142upem.",
                    "Nasza mie\u0107 remis. Nasza z wasza si\u0119 dzieli\u0107 z\u0142otem.",
                    "Och, remis... chyba b\u0119dziemy musieli si\u0119 podzieli\u0107.",
                    "Remis. Nie ma rady - z\u0142oto do podzia\u0142u."
            };
        } else {
            s = new String[] {
                    "Ha, partacze! Kto przegra\u0142 ten p\u0142acze! A ja za\u015b bardzo czule zagarniam ca\u0142\u0105 pul\u0119!",
                    "Tak si\u0119 wygrywa!",
                    "Moja wygra\u0107! Wasza z\u0142ota moja!",
                    "Och! wygra\u0142am!. Hi, hi, hi...",
                    "Ha! Wygra\u0142em to rozdanie."
            };
            // A blackjack win with Game.bestScoreZero puts a style-specific line before the normal
            // win line.
            if (Game.isBlackjack() && Game.bestScoreZero)
                return Game.formatStrings("%1\n\n%2", new String[] {
                        "Widzicie, sprawa taka... \u017ce mam Czarnego D\u017caka! Bu-ha-ha-ha!",
                        "Nadchodzi czarny D\u017cak! I dzi\u0119kuj\u0119 bardzo. Bua-ha-ha!",
                        "Moja mie\u0107 Czarny D\u017cak. Loah sprzyja\u0107 moja.",
                        "Mam dwadzie\u015bcia jeden punkt\u00f3w... to dobrze? Hi, hi, hi...",
                        "Czarny D\u017cak!"
                }[style], s[style]);
        }
        return s[style];
    }
    public final String getTavernPhrase() {
        String s[] = {
                "Ha! Fora st\u0105d psubraty! Sprawi\u0142em wam ja baty! Bua-ha-ha!",
                "Ta karczma jest moja! Krowy morskie wypasa\u0107 a nie w ko\u015bci gra\u0107!",
                "Moja bra\u0107 ca\u0142e z\u0142oto! Wasza do gara na obiad dla moja!",
                "Wygra\u0142am? Naprawd\u0119? Oj... Hi, hi, hi... to wspaniale!",
                "Ta karczma jest moja! Ha!"
        };
        return s[style];
    }
    public final String getAllInPhrase() {
        String s[] = {
                "D\u0142u\u017cej nie zwodz\u0119, za wszystko wchodz\u0119!",
                "Wchodz\u0119 za wszystko!",
                "Wchodzi\u0107 wszystko co mie\u0107!",
                "Wchodz\u0119 za wszystko!",
                "Wchodz\u0119 za wszystko!"
        };
        return s[style];
    }
    public final String getNoRollPhrase() {
        String s[] = {
                "U mnie w tym wzgl\u0119dzie rzutu nie b\u0119dzie.",
                "Odpuszczam rzut.",
                "Nie rzuca\u0107, czeka\u0107.",
                "Pozwol\u0119 sobie nie rzuci\u0107 tym razem.",
                "Nie rzucam."
        };
        return s[style];
    }
    public final boolean isHuman() {
        if (kind == 0)
            return true;
        return false;
    }
    /**
     * Called each frame. It eases displayedChips, and in blackjack displayedTotal, toward the real
     * values, and advances the Fighter.
     */
    public final void settle() {
        displayedChips = Game.approach(displayedChips, chips);
        view.update();
        if (Game.isBlackjack())
            displayedTotal = Game.approach(displayedTotal, total);
    }
    /**
     * Reads the roll in Game.options and sets the real hand (rankA, rankB, strength, rankGroup)
     * and the claimed hand (bidValue, bidCategory, maxFace). With chance
     * BLUFF_CHANCE[personality], the claim is inflated at a level set by trickLevel.
     */
    public final void evaluateHand() {
        hand = Game.copyInts(Game.options);
        dice = Game.copyInts(Game.options);
        Game.sortDescending(hand);
        Game.sortDescending(dice);
        int len = dice.length;
        int place = 1;
        int number = 0;
        int pos = len;

        // read the sorted dice as one decimal number
        for (pos--; pos >= 0; pos--)
        {
            // The last, lowest die goes in the units place, so 6,5,4,3,2 gives 65432. With five
            // dice the result stays below 100000.
            number += dice[pos] * place;
            place *= 10;
        }

        maxFace = 0;
        boolean trickWin;
        // trickWin is true with chance 100 - BLUFF_CHANCE. In that case trickLevel equals
        // personality; otherwise it is a fresh random value.
        int trickLevel = (trickWin = Game.randomChance(Game.random, 100 - BLUFF_CHANCE[personality])) ? personality : Game.randomRange(Game.random, 0, 3);
        // 65432 and 54321 are the two straights
        if (number == 65432) {
            rankA = 6;
            rankB = 5;
            strength = 0;
            rankGroup = 6;
            bidValue = 0;
            bidCategory = 6;
            // The high straight is always claimed as itself.
            maxFace = 6;
        }
        else if (number == 54321) {
            rankA = 5;
            rankB = 4;
            strength = 0;
            rankGroup = 5;
            // The low straight is claimed honestly only on trickWin. Otherwise it claims category
            // 6 but records maxFace as only 2.
            if (trickWin) {
                bidValue = 0;
                bidCategory = 5;
                maxFace = 5;
            }else {
                bidValue = 0;
                bidCategory = 6;
                maxFace = 2;
            }
        }
        else {
            // faces[0] is never counted and stays 0, so it serves as a zero-count starting point
            // for both scans.
            int[] faces = new int[7];
            int i = len;

            for (i--;i >= 0;i--)
                faces[dice[i]]++;

            int mainRank = 0;

            // The scan runs from 6 down with a strict comparison, so among tied counts the higher
            // face wins. For example, 5,5,2,2,1 gives mainRank 5.
            for (i = 6;i >= 1;i--)
                if (faces[i] > faces[mainRank])
                    mainRank = i;

            int secondRank = 0;

            // The same scan skips mainRank and finds the best remaining count, which is 2 in that
            // example.
            for (int rank = 6;rank >= 1;rank--)
                if (rank != mainRank && faces[rank] > faces[secondRank])
                    secondRank = rank;

            int mainCount = faces[mainRank];
            int secondCount = faces[secondRank];

            // When there are two pairs, this keeps the higher pair in mainRank.
            if ((mainCount == 2) && (secondCount == 2) && (secondRank > mainRank)) {
                int tmp = mainRank;
                mainRank = secondRank;
                secondRank = tmp;
            }
            rankA = mainRank;
            rankB = secondRank;
            int leftOverScore = 0;

            // Sum of every die not showing mainRank. For 3,3,3,2,2 it is 4.
            for (i = 6;i >= 1;i--)
                if (i != mainRank)
                    leftOverScore += i * faces[i];

            // Five of a kind is always claimed as itself.
            if (mainCount == 5) {
                strength = mainRank * 100;
                rankGroup = 9;
                bidValue = strength;
                bidCategory = 9;
                maxFace = 9;
            }
            else if (mainCount == 4) {
                strength = (mainRank * 100) + (secondRank * 10);
                rankGroup = 8;
                bidValue = mainRank * 100;
                bidCategory = 9;
                maxFace = 8;
            }
            else if (mainCount == 3) {
                // A full house is claimed honestly on trickWin. Otherwise it claims category 8
                // when trickLevel is at most 1, else 9.
                if (secondCount == 2) {
                    strength = (mainRank * 100) + (secondRank * 10);
                    rankGroup = 7;
                    if (trickWin) {
                        bidValue = strength;
                        bidCategory = 7;
                        maxFace = 7;
                    }else {
                        maxFace = 4;
                        if (trickLevel <= 1) {
                            bidValue = (mainRank * 100) + (secondRank * 10);
                            bidCategory = 8;
                        }else {
                            bidValue = mainRank * 100;
                            bidCategory = 9;
                        }
                    }
                }
                else {
                    // Three of a kind is always overstated: as category 8 with the second face, or
                    // as category 9.
                    strength = (mainRank * 100) + leftOverScore;
                    rankGroup = 4;
                    maxFace = 4;
                    if (trickWin) {
                        bidValue = (mainRank * 100) + (secondRank * 10);
                        bidCategory = 8;
                    }else {
                        bidValue = mainRank * 100;
                        bidCategory = 9;
                    }
                }
            }else if (mainCount == 2) {
                if (secondCount == 2) {
                    // For 5,5,2,2,1, leftOverScore is 5 and strength is 500 + 20 + 5 - 4 = 521,
                    // which becomes 300521 after scaling.
                    strength = ((mainRank * 100) + (secondRank * 10) + leftOverScore) - (secondRank * 2);
                    rankGroup = 3;
                    if (trickWin) {
                        bidValue = (mainRank * 100) + (secondRank * 10);
                        bidCategory = 7;
                        maxFace = 3;
                    }else {
                        maxFace = 2;
                        if (trickLevel == 0) {
                            bidValue = (mainRank * 100) + Game.rollDie() + Game.rollDie();
                            bidCategory = 4;
                        }else if (trickLevel == 1) {
                            bidValue = (mainRank * 100) + (10 * Game.rollDie());
                            bidCategory = 8;
                        }else {
                            bidValue = mainRank * 100;
                            bidCategory = 9;
                        }
                    }
                }else {
                    strength = (mainRank * 100) + leftOverScore;
                    rankGroup = 2;
                    maxFace = 2;
                    // A single pair claims category 4 with two random dice added, 8 with a random
                    // second face, or 9, depending on trickLevel.
                    if (trickLevel == 0) {
                        bidValue = (mainRank * 100) + Game.rollDie() + Game.rollDie();
                        bidCategory = 4;
                    }else if (trickLevel == 1) {
                        bidValue = (mainRank * 100) + (10 * Game.rollDie());
                        bidCategory = 8;
                    }else {
                        bidValue = mainRank * 100;
                        bidCategory = 9;
                    }
                }
            }else {
                // With no repeated face, strength is the sorted number itself. For example,
                // 6,5,4,3,1 gives 65431, or 165431 after scaling.
                rankGroup = 1;
                strength = number;
                maxFace = 1;
                // A second bluff roll on top of trickWin lets a hand with no pair claim category
                // 6.
                if (trickWin && Game.randomChance(Game.random, BLUFF_CHANCE[personality])) {
                    bidValue = 0;
                    bidCategory = 6;
                }else if (trickLevel == 0) {
                    bidValue = (mainRank * 100) + Game.rollDie() + Game.rollDie();
                    bidCategory = 4;
                }else if (trickLevel == 1) {
                    bidValue = (mainRank * 100) + (10 * Game.rollDie());
                    bidCategory = 8;
                }else {
                    bidValue = mainRank * 100;
                    bidCategory = 9;
                }
            }
        }
        // Multiplying the group by 100000 makes any higher group outrank any lower one, because
        // within-group values stay below 100000.
        strength += rankGroup * 100000;
        bidValue += bidCategory * 100000;
    }
    public final void incrementWaits() {
        waitCount++;
    }
    /**
     * True once the bet equals the current stake, or whenever the seat is all in, whatever the
     * amount.
     */
    public final boolean hasMatchedBet() {
        if ((Game.currentStake == bet) || allIn)
            return true;
        return false;
    }
    /**
     * Liar's dice turn. Code 1 passes straight through. Under code 3, a human gets the bid menu,
     * while the computer either challenges with move 5 or places a bid with action 4.
     */
    public final void takeTurnLiarsDice() {
        if (isHuman()) {
            if (ready) {
                DicePlayer player = this;
                if ((Game.lastActionCode == 1)) {
                    Game.applyQuickAction(player, 1);
                    return;
                }
                if ((Game.lastActionCode == 3)) {
                    // The menu opens preset to the minimum allowed count and the current face.
                    // Clearing ready stops it from reopening on the next frame.
                    Game.setBidChoice(Game.getMinBidCount(), Game.currentBidFace);
                    Game.setMenuState(15);
                    player.ready = false;
                }
            }
        }else {
            DicePlayer player = this;
            if ((Game.lastActionCode == 1)) {
                Game.applyQuickAction(player, 1);
                return;
            }
            if ((Game.lastActionCode == 3)) {
                int ownCount = player.countValue(Game.currentBidFace);
                int unseenCount = Game.totalActiveDice() - player.countdown;
                int total = unseenCount + ownCount;
                // unseenCount counts the other seats' dice. bonus is how many of them would show
                // the face on average, at 1 in 6. For example, 12 unseen dice give 2.
                int bonus = unseenCount / 6;
                int bidQuantity = Game.currentBidCount;
                int bidderDice = Game.opponents[Game.activePlayer].countdown;
                boolean challenge;
                // Challenge when the next count would reach 9, or when even every unseen die could
                // not make the bid. Sometimes trust when the bidder holds no more dice than the
                // bid needs beyond own matches. Trust when own matches plus bonus cover the bid.
                // Otherwise challenge with chance 100 - BLUFF_CHANCE.
                if (bidQuantity + 1 >= 9)
                    challenge = true;
                else if (total < bidQuantity)
                    challenge = true;
                else if ((Game.randomChance(Game.random, BLUFF_CHANCE[player.personality])) && (bidderDice <= (bidQuantity - ownCount)))
                    challenge = false;
                else if (bidQuantity <= ownCount + bonus)
                    challenge = false;
                else
                    challenge = Game.randomChance(Game.random, 100 - BLUFF_CHANCE[player.personality]);
                if (challenge) {
                    Game.applyQuickAction(player, 5);
                    return;
                }
                int ownCount2 = player.countValue(Game.currentBidFace);
                int bonus2 = (Game.totalActiveDice() - player.countdown) / 6;
                int newQuantity = Game.getMinBidCount();
                int bidFace = Game.rollDie();
                int bidderDice2 = Game.opponents[Game.activePlayer].countdown;
                int bestFace = 0;
                int bestCount = 0;
                // Finds the face this seat holds most often, looking only at its live countdown
                // slots.
                for (int slot = player.countdown; --slot >= 0;) {
                    int candidate = player.countValue(player.hand[slot]);
                    if (candidate > bestCount) {
                        bestCount = candidate;
                        bestFace = player.hand[slot];
                    }
                }
                // Bids the best face when own dice, or own dice plus the expected unseen matches,
                // reach the minimum count. A bluff roll may raise the count to bestCount.
                // Otherwise the bid keeps the random face or sometimes repeats the current face.
                if (bestCount >= newQuantity) {
                    if (Game.randomChance(Game.random, BLUFF_CHANCE[player.personality]))
                        newQuantity = bestCount;
                    bidFace = bestFace;
                }
                else if (bestCount + bonus2 >= newQuantity)
                    bidFace = bestFace;
                else if ((Game.randomChance(Game.random, BLUFF_CHANCE[player.personality])) && (bidderDice2 <= (newQuantity - ownCount2)))
                    bidFace = Game.currentBidFace;
                Game.applyAction(player, 4, newQuantity, bidFace);
            }
        }
    }
    /**
     * Blackjack turn. The human branch maps action codes to menus. The computer branch decides
     * whether to roll again, picks a die toward 21 after the dice are rolled, and handles raise or
     * match under codes 3 and 5.
     */
    public final void takeTurnBlackjack() {
        boolean rollAgain;
        if (isHuman()) {
            if (ready) {
                DicePlayer player = this;
                if ((Game.lastActionCode == 1)) {
                    Game.applyMove(player, 1);
                    return;
                }
                // Codes 2 and 4 open menu 3 when all dice are rolled, otherwise menu 1.
                if (((Game.lastActionCode == 2) || (Game.lastActionCode == 4))) {
                    if (Game.allDiceRolled()) {
                        Game.setMenuState(3);
                        player.ready = false;
                    }
                    else {
                        Game.setMenuState(1);
                        player.ready = false;
                    }
                    return;
                }
                if ((Game.lastActionCode == 3)) {
                    Game.setMenuState(2);
                    player.ready = false;
                    return;
                }
                // A seat that has already matched, or is all in, moves on with move 5. Otherwise
                // menu 6 asks the player to respond to the stake.
                if ((Game.lastActionCode == 5)) {
                    if ((Game.currentStake == player.bet) || player.allIn)
                        Game.applyMove(player, 5);
                    else {
                        Game.setMenuState(6);
                        player.ready = false;
                    }
                }
            }
        }else {
            DicePlayer player = this;
            if ((Game.lastActionCode == 1)) {
                Game.applyMove(player, 1);
                return;
            }
            if ((Game.lastActionCode == 2) || (Game.lastActionCode == 4)) {
                if (!Game.allDiceRolled()) {
                    int bestTotal = Game.getBestTotal();
                    // After an all-in, the seat rolls until it reaches the best total or 20. When
                    // it is above the best at 17 or more, it rolls with half its bluff chance. For
                    // example, personality 2 gives 30 percent. When it is below the best, it
                    // always rolls. When tied with the best, it rolls with its bluff chance unless
                    // it has 20.
                    if (Game.allInPlayed)
                        rollAgain = (player.total != bestTotal) && (player.total != 20);
                    else if (player.total != bestTotal)
                        if ((player.total >= 17) && (player.total >= bestTotal))
                            rollAgain = Game.randomChance(Game.random, BLUFF_CHANCE[player.personality] / 2);
                        else
                            rollAgain = true;
                    else
                        rollAgain = (player.total != 20) && Game.randomChance(Game.random, BLUFF_CHANCE[player.personality]);
                    if (rollAgain) {
                        // Clearing waitCount and actionDone lets the after-roll step run again for
                        // the new dice.
                        player.waitCount = 0;
                        player.actionDone = false;
                        Game.applyMove(player, 2);
                    }
                    else
                        Game.applyMove(player, 9);
                    return;
                }
                // Time since the roll is added here. Move 3 runs once, then move 11 follows after
                // 1000 accumulated units.
                player.waitCount += GameCanvas.getFrameDelay();
                if (!player.actionDone) {
                    if (Game.lastActionCode == 4) {
                        DicePlayer computer = player;
                        int diceValues[] = Game.options;
                        int heldTotal = computer.total + Game.getHeldSum();
                        int totalWithFirst = computer.total + diceValues[0];
                        int totalWithSecond = computer.total + diceValues[1];
                        // Under code 4, a die is toggled by index when the other die alone brings
                        // the total to exactly 21. When the held sum is 21 or more, the die
                        // toggled is the one that keeps the total higher while staying at or under
                        // 21. For example, total 15 with dice 6 and 3 makes 21 with the first die,
                        // so index 1 is toggled.
                        if (heldTotal != 21) {
                            if (totalWithFirst == 21)
                                Game.toggleKept(1);
                            else if (totalWithSecond == 21)
                                Game.toggleKept(0);
                            else if (heldTotal >= 21) {
                                if ((totalWithFirst <= 21) && (totalWithSecond <= 21)) {
                                    if (totalWithFirst > totalWithSecond)
                                        Game.toggleKept(1);
                                    else
                                        Game.toggleKept(0);
                                }
                                else if ((totalWithFirst <= 21) && (totalWithSecond > 21))
                                    Game.toggleKept(1);
                                else if ((totalWithSecond <= 21) && (totalWithFirst > 21))
                                    Game.toggleKept(0);
                            }
                        }
                    }
                    Game.applyMove(player, 3);
                    player.actionDone = true;
                }
                else if (player.waitCount >= 1000)
                    Game.applyMove(player, 11);
                return;
            }
            if ((Game.lastActionCode == 3)) {
                if (player.isStale()) {
                    Game.applyMove(player, 6);
                    return;
                }
                DicePlayer ai = player;
                // currentStake must be non-zero here because it divides the chips. The number of
                // units wagered is random between 1 and the affordable stake, capped by opponentsCount.
                int raiseMultiple = Game.randomRange(Game.random, 1, 1 + Game.clamp(ai.chips / Game.currentStake, 1, Game.raiseLimit));
                // The seat raises only when its chips exceed what it owes and raiseMultiple stake
                // units leave it with chips to spare. For example, chips 50, stake 10 and multiple
                // 3 leave 20, so it raises. Otherwise it plays move 10.
                if (!ai.canCoverBet() && !ai.cannotAfford(raiseMultiple)) {
                    Game.applyMoveFull(player, 4, raiseMultiple);
                    return;
                }
                Game.applyMove(player, 10);
                return;
            }
            if ((Game.lastActionCode == 5)) {
                if (player.isStale()) {
                    Game.applyMove(player, 6);
                    return;
                }
                // A stale seat folds. Otherwise it moves on with move 5 when matched, all in, or
                // holding more chips than it owes, and plays move 10 when it cannot cover.
                if ((Game.currentStake == player.bet) || player.allIn || !player.canCoverBet())
                    Game.applyMove(player, 5);
                else
                    Game.applyMove(player, 10);
            }
        }
    }

    /**
     * Poker turn. The human branch opens menus 10 to 14. The computer branch selects dice from its
     * evaluated hand under code 4, decides whether to raise under code 3, and matches or folds
     * under code 5.
     */
    public final void takeTurnPoker() {
        if (isHuman()) {
            if (ready) {
                DicePlayer player = this;
                if ((Game.lastActionCode == 1)) {
                    Game.applyQuickTurn(player, 1);
                    return;
                }
                if ((Game.lastActionCode == 4)) {
                    // The first pass loads this hand into the shared dice and opens menu 14. Later
                    // passes wait for all dice, then open menu 11 if waitCount is 0, or apply move
                    // 11 otherwise.
                    if (!player.actionDone) {
                        player.actionDone = true;
                        Game.setDiceValues(player.hand);
                        Game.setMenuState(14);
                        player.ready = false;
                    }
                    else if (Game.allDiceRolled()) {
                        if (player.waitCount == 0) {
                            Game.setMenuState(11);
                            player.ready = false;
                        }
                        else
                            Game.applyQuickTurn(player, 11);
                    }
                    return;
                }
                if ((Game.lastActionCode == 2)) {
                    if (!Game.allDiceRolled()) {
                        Game.setMenuState(10);
                        player.ready = false;
                    }
                    else if (player.waitCount == 0) {
                        Game.setMenuState(11);
                        player.ready = false;
                    }
                    else
                        Game.applyQuickTurn(player, 11);
                    return;
                }
                if ((Game.lastActionCode == 3)) {
                    Game.setMenuState(12);
                    player.ready = false;
                    return;
                }
                if ((Game.lastActionCode == 5)) {
                    if ((Game.currentStake == player.bet) || player.allIn)
                        Game.applyQuickTurn(player, 5);
                    else {
                        Game.setMenuState(13);
                        player.ready = false;
                    }
                }
            }
        }else {
            DicePlayer player = this;
            if ((Game.lastActionCode == 1)) {
                Game.applyQuickTurn(player, 1);
                return;
            }
            if ((Game.lastActionCode == 2)) {
                if (!Game.allDiceRolled())
                    Game.applyQuickTurn(player, 2);
                else if (player.waitCount == 0)
                    Game.applyQuickTurn(player, 3);
                else
                    Game.applyQuickTurn(player, 11);
                return;
            }
            if ((Game.lastActionCode == 4)) {
                if (!player.actionDone) {
                    player.actionDone = true;
                    Game.setDiceValues(player.hand);
                    DicePlayer computer = player;
                    // Chooses dice from the evaluated hand. Because hand is sorted descending,
                    // index length-1 is the lowest die and hand[0] is the highest. Two pair
                    // claimed above its real group keeps both pair faces through dropExcept. A
                    // high straight touches a die only 10 percent of the time. Five of a kind
                    // selects nothing.
                    if (player.rankGroup == 1) {
                        if (computer.bidCategory == 6)
                            Game.toggleMark(computer.hand.length - 1);
                        else
                            Game.selectDie(computer.hand[0]);
                    } else if (computer.rankGroup == 2)
                        Game.selectDie(computer.rankA);
                    else if (computer.rankGroup == 3) {
                        if (computer.bidCategory == 7)
                            Game.selectDie(computer.rankA);
                        else
                            Game.dropExcept(computer.rankA, computer.rankB);
                    } else if (computer.rankGroup == 4)
                        Game.selectDie(computer.rankA);
                    else if (computer.rankGroup == 5) {
                        if (computer.bidCategory == 6)
                            Game.toggleMark(computer.hand.length - 1);
                    } else if (computer.rankGroup == 6) {
                        if (Game.randomChance(Game.random, 10))
                            Game.selectDie(computer.hand[0]);
                    } else if (computer.rankGroup == 7) {
                        if (computer.bidCategory != 7)
                            Game.selectDie(computer.rankA);
                    } else if (computer.rankGroup == 8)
                        Game.selectDie(computer.rankA);
                    // Move 10 follows the selection in the same frame, and actionDone blocks a
                    // second selection for this roll.
                    Game.applyQuickTurn(player, 10);
                } else if (Game.allDiceRolled()) {
                    if (player.waitCount == 0)
                        Game.applyQuickTurn(player, 3);
                    else
                        Game.applyQuickTurn(player, 11);
                }
                return;
            }
            if ((Game.lastActionCode == 3)) {
                DicePlayer ai = player;
                boolean trust;
                // Early in a hand, after at most one reroll and with the stake at most twice the
                // starting bet, the seat always stays in.
                if ((Game.rerollCount <= 1) && (Game.currentStake <= (2 * Game.startingBet())))
                    trust = true;
                else {
                    DicePlayer second;
                    if ((second = Game.findBestSecondary()) == ai)
                        trust = true;
                    else if (second.bidCategory <= ai.bidCategory) {
                        if (second.maxFace < ai.maxFace)
                            trust = true;
                        else if (second.maxFace == ai.maxFace) {
                            if (second.rankA < ai.rankA)
                                trust = true;
                            else if ((second.rankA == ai.rankA) && (second.rankB < ai.rankB))
                                trust = true;
                            else
                                trust = false;
                        }
                        else
                            trust = Game.randomChance(Game.random, 50);
                    }
                    else if (second.maxFace < ai.maxFace)
                        trust = Game.randomChance(Game.random, 50);
                    else
                        trust = false;
                    if (!trust)
                        trust = Game.randomChance(Game.random, BLUFF_CHANCE[ai.personality]);
                }
                if (trust) {
                    // Stake sizing example: chips 100, currentStake 10 and opponentsCount 5 give 5. A seat
                    // that is not the top player halves this to 2, and personality 1 scales it by
                    // two thirds to 1. The result never drops below 1.
                    int desired = Game.clamp(player.chips / Game.currentStake, 1, Game.raiseLimit);
                    if (player != Game.findLeader())
                        desired /= 2;
                    if (player.personality == 0)
                        desired /= 3;
                    else if (player.personality == 1)
                        desired = (desired << 1) / 3;
                    desired = Game.max(1, desired);
                    int raiseMultiple = Game.randomRange(Game.random, 1, desired + 1);
                    // The seat raises when it holds more chips than it owes and can afford the
                    // chosen multiple. Otherwise it plays move 9. A seat without trust folds with
                    // move 6.
                    if (!player.canCoverBet() && !player.cannotAfford(raiseMultiple))
                        Game.applyTurn(player, 4, raiseMultiple);
                    else
                        Game.applyQuickTurn(player, 9);
                } else
                    Game.applyQuickTurn(player, 6);
                return;
            }
            if ((Game.lastActionCode == 5)) {
                // challengeWeight is 0 only when this seat is both the leader and the best
                // secondary. Such a seat never folds here.
                int challengeWeight = (player == Game.findLeader()) && (player == Game.findBestSecondary()) ? 0 : 1;
                if (Game.currentStake == player.bet)
                    Game.applyQuickTurn(player, 5);
                else if ((challengeWeight != 0) && Game.randomChance(Game.random, 100 - BLUFF_CHANCE[player.personality]))
                    Game.applyQuickTurn(player, 6);
                else if ((Game.currentStake == player.bet) || player.allIn || !player.canCoverBet())
                    Game.applyQuickTurn(player, 5);
                else
                    Game.applyQuickTurn(player, 9);
            }
        }
    }

    /**
     * Ranking value per mode: the distance from 21, the poker strength, or the dice left. An
     * inactive seat returns -1000, which is below any active value.
     */
    public final int getStatus() {
        if (active) {
            if (Game.isBlackjack())
                return total - 21;
            if (Game.isPoker())
                return strength;
            return countdown;
        }
        return -1000;
    }

    /**
     * Losing the last die busts the seat, which also runs the early-end check for a human.
     */
    public final void loseDie() {
        if (--countdown == 0)
            bust();
    }

    /**
     * The array always holds five slots. Only the first countdown slots are rolled, so with
     * countdown 3, slots 3 and 4 stay 0.
     */
    public final void rollHand() {
        hand = new int[5];
        int i = countdown;
        while (--i >= 0)
            hand[i] = Game.rollDie();
    }

    /**
     * Looks only at live slots, so the zeroed slots that rollHand leaves past countdown never
     * count as matches.
     */
    public final int countValue(int val) {
        int count = 0;
        int i = countdown;
        while (--i >= 0)
            if (hand[i] == val)
                count++;
        return count;
    }
}
