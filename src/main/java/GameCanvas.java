/*
 * Runs the game loop on its own thread: each pass times the previous frame, calls Game.tick under
 * the canvas lock, repaints and waits for the paint, then waits out the rest of a fixed 83 ms
 * frame. pause and hideNotify set a flag that parks the loop in wait until resume notifies, while
 * stop clears the thread field so the loop ends. Keys fold into the keyState bitmask, with soft
 * keys sent to Game.dispatchKey instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas implements Runnable {

	private static boolean ready = false;
	private static int frameTime;

	public static int keyState;
	// Moving average of the frame processing time, 16.16 fixed point
	private static int avgFrameTime;

	private static volatile Thread thread;
	private static volatile boolean paused;

	public GameCanvas() {
		setFullScreenMode(true);

	}

	public final synchronized void startThread() {
		thread = new Thread(this);
		thread.start();
	}

	public final synchronized void stop() {
		thread = null;
		notify();
	}

	public final synchronized void pause() {
		paused = true;
		Game.stopAllSounds();
		// Clearing the mask stops keys held at pause from staying set after resume.
		keyState = 0;
	}

	public final synchronized void resume() {
		paused = false;
		notify();
		Game.resumeMusic();
	}

	public final synchronized void paint(Graphics g) {
		Game.paintScreen(g);
	}

	public static final int getFrameDelay() {
		return 83;
	}

	public final void run() {
		Thread currentThread = Thread.currentThread();
		long lastTime = System.currentTimeMillis();

		while (thread == currentThread) {
			synchronized (this) {
				// stop also notifies, so a paused loop wakes and exits when the thread is cleared.
				while (paused && thread == currentThread) {
					try {
						wait();
					} catch (Exception e) {}
				}
			}

			if (!paused) {
				long currentTime;
				// Includes the previous frame's sleep, so it is the full time between ticks.
				frameTime = (int) ((currentTime = System.currentTimeMillis()) - lastTime);
				synchronized (this) {
					Game.tick();
				}

				lastTime = currentTime;
				// A stop during tick ends the loop before another repaint.
				if (thread != currentThread) {
					return;
				}

				repaint();
				serviceRepaints();

				long delta = System.currentTimeMillis() - currentTime;
				// Each frame closes a twelfth of the gap: from 0, a 24 ms frame adds 1572864 / 12
				// = 131072, which is 2.0 ms.
				avgFrameTime += ((delta << 16) - avgFrameTime) / 12;
				// A 30 ms frame waits 53 ms; wait rather than sleep lets stop or resume cut it
				// short.
				long timeToSleep = getFrameDelay() - delta;
				if (timeToSleep > 0L) {
					try {
						synchronized (this) {
							wait(timeToSleep);
						}
					} catch (Exception e) {
						;
					}
				} else {
					Thread.yield();
				}
			}
		}
	}


	/**
	 * Bits are 1 up, 2 down, 4 left, 8 right and 16 fire, so several held keys combine.
	 */
	public static final int getKeyMask(int keyCode) {
		int gameAction = Game.canvas.getGameAction(keyCode);
		if (gameAction == UP) {
			return 1;
		} else if (gameAction == DOWN) {
			return 2;
		} else if (gameAction == RIGHT) {
			return 8;
		} else if (gameAction == LEFT) {
			return 4;
		} else {
			return gameAction == Canvas.FIRE ? 16 : 0;
		}
	}

	public final synchronized void keyPressed(int keyCode) {
		// Left soft key
		if (keyCode == -6) {
			Game.dispatchKey(0);
			return;
		}

		// Right soft key
		if (keyCode == -7) {
			Game.dispatchKey(1);
			return;
		}

		// Only game-action keys add bits; other keys leave keyState unchanged but still reach
		// Game.handleKey.
		keyState |= getKeyMask(keyCode);

		Game.handleKey(keyCode);

	}

	public final void keyReleased(int keyCode) {
		// Clears only this key's bit, leaving other held keys set.
		keyState &= ~getKeyMask(keyCode);

	}

	public final synchronized void hideNotify() {
		pause();
	}

	public final synchronized void showNotify() {
		resume();
	}
}
