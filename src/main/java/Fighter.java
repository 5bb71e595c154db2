/*
 * Draws and animates one character sprite in one of four layout positions on a 240 by 320 screen.
 * paint reads Game's transition fraction to slide the sprite from its current position to the one
 * computePosition gives, and commits that position once the fraction reaches its full value.
 * update steps the animation frame from an 83 ms-per-frame timer and moves between an idle phase 0
 * and a phase 1 that plays the state's animation once before reset returns it to idle. A fighter
 * in slot 4 skips all painting and animation.
 */
import javax.microedition.lcdui.Graphics;

final class Fighter {
    /**
     * The three tables hold four entries per slot and are indexed by slot times four plus
     * position, so slot 2 at position 1 reads index 9: x offset 0, y offset 7, transform 0.
     */
    private static int[] transforms = {2, 0, 0, 0, 0, 0, 2, 2, 0, 0, 2, 2, 2, 0, 0, 0};
    private static int[] xOffsets = {-40, 15, 40, 0, -18, -8, 18, 0, -28, 0, 32, 0, -24, 3, 25, 0};
    private static int[] yOffsets = {26, 20, 25, 0, 23, 16, 24, 0, 23, 7, 21, 0, 21, 9, 22, 0};

    private int spriteId;
    private int animationId;
    private int state;
    private int frameIndex;

    public int slot;
    public int position;
    private int phase;
    private int timer;
    private int countdown;
    private boolean positionUpdated = false;

    public Fighter(int slot, int position) {
        this.slot = slot;
        this.position = position;
        this.spriteId = slot + 54;
        this.animationId = slot + 58;
        this.state = 0;
        this.frameIndex = 0;
        this.timer = 0;
    }

    /**
     * Maps the current position to the next layout slot, wrapped round 0..3; with three fighters
     * position 2 goes to 0.
     */
    public final int computePosition() {
        // Two fighters step back two places, so position 1 becomes 3; otherwise the step is one,
        // as 0 becomes 3.
        int fightersCount = Game.dicePlayers.length;
        return fightersCount == 2 ? Game.wrap(position - 2, 0, 4)
            : (fightersCount == 3
            ? (position == 2 ? 0 : Game.wrap(position - 1, 0, 4))
            : Game.wrap(position - 1, 0, 4));
    }

    public final void paint(Graphics graphics) {
        if (slot == 4) return;

        int slideFraction = Game.getTimerFraction();
        // Position is recomputed once when the transition reaches 65536, its full value, and
        // positionUpdated stops it repeating until another transition is in progress.
        if (slideFraction == 65536 && !positionUpdated) {
            positionUpdated = true;
            position = computePosition();
        }

        // Picks this slot's row of four in the offset and transform tables.
        int positionIndex = (slot << 2) + position;
        int fighterWidth = Game.getSpriteWidth(Game.ensureSpriteLoaded(spriteId));
        // Position 3 is placed against half the height of image 6 with no per-slot y offset; the
        // others sit that image's full height above the bottom plus their offset.
        int fighterY = position == 3 ? 320 - Game.imageHeight(Game.ensureImage(6)) / 2 : 
            320 - Game.imageHeight(Game.ensureImage(6)) + yOffsets[positionIndex];

        // Position 0 stays at the left edge; position 1 centres, so a sprite 60 wide lands at 90.
        int fighterX = 0;
        if (position != 0) {
            if (position == 1) {
                fighterX = (240 - fighterWidth) / 2;
            } else if (position == 2) {
                fighterX = 240 - fighterWidth;
            } else if (position == 3) {
                // Current position 3 lies right of the screen, so an outgoing fighter slides off the
                // right edge.
                fighterX = Game.dicePlayers.length == 3 ? 240 + fighterWidth : 240;
            }
        }

        // While a transition is in progress, draw between the current and next layout in
        // proportion to slideFraction.
        if (slideFraction != 65536 && slideFraction != 0) {
            // Re-arms the one-time position commit for the end of this transition.
            positionUpdated = false;
            // The target is computed again on each painted frame rather than stored, so it follows
            // position and fighter count as they stand.
            int newPosition = computePosition();
            int newPositionIndex = (slot << 2) + newPosition;
            int newFighterX = 0;
            
            if (newPosition != 0) {
                if (newPosition == 1) {
                    newFighterX = (240 - fighterWidth) / 2;
                } else if (newPosition == 2) {
                    newFighterX = 240 - fighterWidth;
                } else if (newPosition == 3) {
                    // The next layout for position 3 starts left of the screen, one fighterWidth
                    // out, or two when there are three fighters.
                    newFighterX = Game.dicePlayers.length == 3 ? -fighterWidth * 2 : -fighterWidth;
                }
            }

            int newFighterY = newPosition == 3 ? 320 - Game.imageHeight(Game.ensureImage(6)) / 2 :
                320 - Game.imageHeight(Game.ensureImage(6)) + yOffsets[newPositionIndex];

            Game.drawSprite(Game.ensureSpriteLoaded(spriteId), graphics, 
                Game.getFrameByte(Game.loadSpriteFile(animationId), state, frameIndex),
                Game.lerpFixed(fighterX + xOffsets[positionIndex], 
                    newFighterX + xOffsets[newPositionIndex], slideFraction),
                Game.lerpFixed(fighterY, newFighterY, slideFraction),
                Graphics.LEFT | Graphics.BOTTOM, transforms[positionIndex]);
        } else if (position != 3) {
            Game.drawSprite(Game.ensureSpriteLoaded(spriteId), graphics,
                Game.getFrameByte(Game.loadSpriteFile(animationId), state, frameIndex),
                fighterX + xOffsets[positionIndex],
                fighterY,
                Graphics.LEFT | Graphics.BOTTOM, transforms[positionIndex]);
        }
    }

    public final void setPhase(int phase) {
        if (slot == 4) return;
        // Phase numbers double as animation state numbers.
        setState(phase);
        this.phase = phase;
    }

    public final void reset() {
        if (slot == 4) return;
        setState(0);
        phase = 0;
        timer = 0;
    }

    /**
     * Frame and timer restart only on a real change, so repeating the current state leaves the
     * animation running.
     */
    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            frameIndex = 0;
            timer = 0;
        }
    }

    public final void update() {
        if (slot == 4) return;

        int frameCount = Game.getFrameOffset(Game.loadSpriteFile(animationId), state);
        // The frame is taken from the timer before it advances: 250 ms with three frames gives 250
        // / 83 = 3, and 3 mod 3 is frame 0.
        frameIndex = timer / 83 % frameCount;
        
        int frameDelay = GameCanvas.getFrameDelay();
        timer += frameDelay;

        if (phase == 0) {
            // The idle threshold is rolled afresh on every update, so each tick checks the timer
            // against a new value and then passes a random chance.
            int idleSeconds = 4 + Game.rollDie() + Game.rollDie();
            if (timer >= idleSeconds * 1000 && 
                Game.randomChance(Game.random, Game.randomRange(Game.random, 20, 50))) {
                setPhase(1);
                // setPhase has just restarted the timer, and the countdown is one full pass of the
                // new state's animation at 83 ms per frame.
                countdown = 83 * Game.getFrameOffset(Game.loadSpriteFile(animationId), state);
            }
        } else if (phase == 1) {
            if (countdown <= 0) {
                reset();
            }
            // The decrement comes after the check, so reset happens on the update after the
            // countdown reaches zero or below.
            countdown -= frameDelay;
        }
    }

    public static String getFullName(int fighterSlot) {
        String[] fullNames = {
            "WILL \"OCZKO\" MCKENNA",
            "\"KAPRAWY\" JOE MULLIGAN",
            "JIM \"KARKOŁAMACZ\" POE",
            "\"KRWAWA MARY\" HOGAN",
            ""
        };
        return fullNames[fighterSlot];
    }

    public static String getShortName(int fighterSlot) {
        String[] shortNames = {
            "WILL OCZKO",
            "KAPRAWY JOE",
            "KARKOŁAMACZ",
            "KRWAWA MARY",
            ""
        };
        return shortNames[fighterSlot];
    }
}
