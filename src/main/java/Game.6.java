import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {

	/*
	 * Draws a vertical scroll bar 7 pixels wide; the thumb runs between two 16.16 fixed-point fractions of the height.
	 */
	private final static void drawScrollBarTrack(Graphics g, int x, int y, int width, int height, int startFraction, int endFraction, int alpha) {
		// Fractions are 16.16 fixed point. For example, startFraction 0x4000 with height 200 puts
		// the thumb top 50 pixels below y.
		int startPixel = y + (startFraction * height) / 0x10000;
		int endPixel = y + (endFraction * height) / 0x10000;

		// Colours blended towards the fill colour by alpha
		int border = 0x33240F;
		int trackFill = 0x55370F;
		int trackShadow = 0x2C1D08;
		int trackHighlight = 0xBAAF82;

		g.setColor(blendColor(border, trackFill, alpha));

		// Outline of the scroll-bar
		g.drawLine(x, y + 1, x, y + height - 1);
		g.drawLine(x + 7, y + 1, x + 7, y + height - 1);
		g.drawLine(x + 1, y, x + 7 - 1, y);
		g.drawLine(x + 1, y + height, x + 7 - 1, y + height);
		fillRectColor(g, x + 1, y + 1, 6, height - 1, blendColor(trackShadow, trackFill, alpha));

		// Current position
		int trackColor = blendColor(trackHighlight, trackFill, alpha);
		// The thumb fills the rows strictly between startPixel and endPixel. Its end rows are
		// drawn below, inset by 2 pixels, to round the ends.
		fillRectColor(g, x + 1, startPixel + 1, 6, (endPixel - startPixel - 1), trackColor);
		drawLineColor(g, x + 2, startPixel, x + 7 - 2, startPixel, trackColor);
		drawLineColor(g, x + 2, endPixel, x + 7 - 2, endPixel, trackColor);
	}

	private final static void drawDialogText(Graphics g, String string, int slideY, int tailX, boolean withContinue, int transitionX) {
		// The tailX argument is never read here. The box width is always 180.
		drawSlidingText(g, string, slideY, 180, withContinue, transitionX, 0);
	}

	private final static void drawSlidingText(Graphics g, String string, int slideY, int scrollProgress, boolean withContinue, int transitionX, int flags) {
		final int tailID = ensureImage(13);
		final int tail_height = imageHeight(tailID);
		// While sliding, clip from the top of the tails down to the 320-pixel screen bottom, so
		// nothing above the tails shows.
		if (flags > 0) {
			final int clipTop = slideY - tail_height;
			g.setClip(0, clipTop, 240, 320 - clipTop);
		}
		// The progress in flags is scaled by 1.5 and capped at 0x10000. The box is fully moved up
		// by cellWidth once flags reaches 0xAAAB, two thirds of the range.
		int highlightX = lerpFixed(slideY << 16, (slideY - cellWidth) << 16, min((flags * 3) / 2, 0x10000));
		highlightX >>= 16;
		// The tails sit at x 60 and 180, the quarter points of the 240-pixel screen.
		drawImage(tailID, g, transitionX + 60, highlightX - tail_height, Graphics.HCENTER | Graphics.TOP);
		drawImage(tailID, g, transitionX + 180, highlightX - tail_height, Graphics.HCENTER | Graphics.TOP);
		drawFramedTextBox(g, string, highlightX, scrollProgress, withContinue, transitionX, flags);
	}

	private final static void drawTextPanel(Graphics g, String string, int y, int width, boolean withContinue, int transitionX) {
		drawFramedTextBox(g, string, y, width, withContinue, transitionX, 0);
	}

	/*
	 * Centres the text when it fits; otherwise clips it and, when requested, scrolls it back and forth.
	 */
	private final static void drawFittedText(Graphics g, int font, String string, int x, int y, int width, boolean withContinue) {
		int stringWidth;
		if ((stringWidth = stringWidth2(font, string)) <= width) {
			drawText(font, g, string, x + ((width - stringWidth) / 2), y, Graphics.LEFT | Graphics.TOP);
		} else {
			// A 2-pixel margin on each side keeps the scrolling text off the frame edge.
			width -= 4;
			x += 2;
			// With withContinue, the scroll offset follows the distance of roundNumber from
			// 0x10000. After the 1.5 scale and the 0x4000 offset, it stays at 0 until that
			// distance reaches 0x2AAB and is full from 0xD555. This gives a pause at each end of
			// the sweep.
			final int t = abs(roundNumber - 0x10000);
			final int percent0_100 = (withContinue ? clamp(((t * 3) / 2) - 0x4000, 0, 0x10000) : 0);
			// The caller's clip is saved and restored, so narrowing it for the text has no effect
			// outside this call.
			final int clipX = g.getClipX();
			final int clipY = g.getClipY();
			final int clipW = g.getClipWidth();
			final int clipH = g.getClipHeight();
			g.setClip(x, clipY, width, clipH);
			drawText(font, g, string, interpolate(x, x - (stringWidth - width), percent0_100), y, Graphics.LEFT | Graphics.TOP);
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	private final static void drawFramedTextBox(Graphics g, String string, int y, int width, boolean withContinue, int transitionX, int flags) {
		int i, j;

		final int fontID = loadFont(62);
		final int frameID = ensureImage(11);
		final int frameW = imageWidth(frameID);
		// The box can be no wider than the frame image. The left half is copied from the image's
		// left edge and the right half from its right edge, so any width up to the image width
		// joins in the middle.
		width = min(width, frameW);
		final int x = (240 - width) / 2;
		final int endWidth = width;
		final int x1 = x;
		final int x2 = x1 + endWidth - 1;
		final int x3 = x1 + transitionX;
		final int x4 = x2 + transitionX;
		if (flags == 0)
		{
			drawImagePart(frameID, g, 0, 0, endWidth / 2, borderSizes[0] + borderSizes[1], x3, y, Graphics.LEFT | Graphics.TOP);
			drawImagePart(frameID, g, frameW - (endWidth / 2), 0, endWidth / 2, borderSizes[0] + borderSizes[1], x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);
		} else {
			// A non-zero flags value shrinks both border strips towards zero height with the same
			// 1.5-scaled progress used for the slide.
			i = lerpFixed((borderSizes[0]) << 16, 0, min((flags * 3) / 2, 0x10000)) >> 16;
			drawImagePart(frameID, g, 0, 0, endWidth / 2, i, x3, y, Graphics.LEFT | Graphics.TOP);
			drawImagePart(frameID, g, frameW - (endWidth / 2), 0, endWidth / 2, i, x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);

			j = lerpFixed((borderSizes[1]) << 16, 0, min((flags * 3) / 2, 0x10000)) >> 16;
			drawImagePart(frameID, g, 0, borderSizes[0] + borderSizes[1] + 1 - j, endWidth / 2, j, x3, y + i, Graphics.LEFT | Graphics.TOP);
			drawImagePart(frameID, g, frameW - (endWidth / 2), borderSizes[0] + borderSizes[1] + 1 - j, endWidth / 2, j, x4 - (endWidth / 2), y + i, Graphics.LEFT | Graphics.TOP);
		}

		y += borderSizes[0];
		// Text is hidden once flags reaches 0x2000, one eighth of the full range, so it vanishes
		// early while the box collapses.
		if (flags < (1 << 13)) {
			// The text is centred vertically on the seam between the top and bottom border strips.
			drawFittedText(g, fontID, string, ((240 - endWidth) + 6) / 2 + transitionX, y - (fontHeight(fontID) / 2), endWidth - 6, withContinue);
		}

		// The continue markers are drawn only on a fully open box.
		if (withContinue && (flags == 0)) {
			final int continueFrame = ensureSlot(25);
			final int continueFrameWidth = getFrameWidth(continueFrame);
			final int continueY = y - borderSizes[0];
			final int continueX1 = x3;
			final int continueX2 = x4 - continueFrameWidth;
			drawFrame(continueFrame, g, 0, continueX1, continueY);
			drawFrame(continueFrame, g, 1, continueX2, continueY);

			final int[] colour_ref_0 = new int[] { 0x2D1D09, 0xF9EA57, 0x2D1D09 };
			final int[] colour_ref_1 = new int[] { 0x2D1D09, 0xF9D31E, 0x2D1D09 };

			// Each colour array gives a 3-pixel bevel: dark, light, dark. The top one runs
			// downwards from 2 pixels below the box top, and the bottom one runs upwards from 3
			// pixels above the box bottom.
			for (int t = colour_ref_0.length; --t >= 0;) {
				drawLineColor(g, continueX1 + continueFrameWidth, continueY + 2 + t, continueX2 - 1, continueY + 2 + t, colour_ref_0[t]);
				drawLineColor(g, continueX1 + continueFrameWidth, continueY + borderSizes[0] + borderSizes[1] - 2 - 1 - t, continueX2 - 1, continueY
				        + borderSizes[0] + borderSizes[1] - 2 - 1 - t, colour_ref_1[t]);
			}
		}
	}

	private final static int drawTitledFrame(Graphics g, int y, int panelHeight) {
		final int panelWidth = dialogWidth;
		final int mainID = ensureImage(11);
		final int mainW = imageWidth(mainID);
		return drawFrameWithHeight(g, (240 - min(panelWidth, mainW)) / 2, y, panelWidth, panelHeight);
	}

	private final static int drawFrameWithHeight(final Graphics g, int x, int y, int length, int height) {
		int mainID = ensureImage(11);
		int mainW = imageWidth(mainID);
		// The height is never less than the top and bottom borders together. The possibly enlarged
		// value is returned.
		height = max(height, borderSizes[0] + borderSizes[1]);
		final int startWidth = length;
		final int endWidth = min(startWidth, mainW);
		final int y1 = 0;
		final int y2 = y1 + borderSizes[0];
		final int y3 = y2 + borderSizes[1];

		final int x1 = x;
		final int x3 = x + (endWidth / 2);
		final int x4 = x3 + (endWidth / 2);

		drawImagePart(mainID, g, 0, y1, endWidth / 2, y2 - y1, x1, y, Graphics.LEFT | Graphics.TOP);
		drawImagePart(mainID, g, mainW - (endWidth / 2), y1, endWidth / 2, y2 - y1, x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);

		y += borderSizes[0];
		int h = (height - (borderSizes[0] + borderSizes[1] ));
		// The middle is tiled from image rows after both borders, borderSizes[2] rows at a time,
		// and the last tile is shortened. For example, a middle of 32 with a tile of 6 draws five
		// full tiles and one of 2.
		while (h > 0) {
			int hh = (h >= borderSizes[2] ? borderSizes[2] : h);

			drawImagePart(mainID, g, 0, y3, endWidth / 2, hh, x1, y, Graphics.LEFT | Graphics.TOP);
			drawImagePart(mainID, g, mainW - (endWidth / 2), y3, endWidth / 2, hh, x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);

			y += hh;
			h -= hh;
		}

		drawImagePart(mainID, g, 0, y2, endWidth / 2, y3 - y2, x1, y, Graphics.LEFT | Graphics.TOP);
		drawImagePart(mainID, g, mainW - (endWidth / 2), y2, endWidth / 2, y3 - y2, x4 - (endWidth / 2), y, Graphics.LEFT | Graphics.TOP);

		return height;
	}

	private final static void drawTitle(Graphics g, String title) {
		if (title != null) {
			int offset = getSignedScroll();
			final int id = ensureImage(12);
			drawImage(id, g, offset + 60, 0, Graphics.HCENTER | Graphics.TOP);
			drawImage(id, g, offset + 180, 0, Graphics.HCENTER | Graphics.TOP);
			drawTextPanel(g, title, (labelWidth - cellWidth) / 2, 240, true, offset);
		}
	}

	private final static void updateAnchor() {
		final int mapID = ensureImage(9);
		final int mapW = imageWidth(mapID);

		if (isFading(128)) {
			// The base speed is 240 pixels per second as 16.16 fixed point. For example, a 50 ms
			// frame gives 12 pixels. In the fading states x moves 4 and y 9 pixels per frame;
			// otherwise x drifts 0.6.
			int translateX = (240 * GameCanvas.getFrameDelay()) / 1000;
			translateX <<= 16;
			anchorX = wrap(anchorX - (translateX / 3), -(mapW << 16), 0);
			anchorY = wrap(anchorY - ((translateX * 3) / 4), -(240 * 65536), 0);
		} else if (isFading(256)) {
			int translateX = (240 * GameCanvas.getFrameDelay()) / 1000;
			translateX <<= 16;
			anchorX = wrap(anchorX + (translateX / 3), -(mapW << 16), 0);
			anchorY = wrap(anchorY + ((translateX * 3) / 4), -(240 * 65536), 0);
		} else {
			int translateX = (240 * GameCanvas.getFrameDelay()) / 1000;
			translateX <<= 16;
			anchorX = wrap(anchorX - (translateX / 20), -(mapW << 16), 0);
		}
	}

	private final static void drawPanel(Graphics g, int x, int y, int width, int height) {
		final int cornerID = ensureSlot(36);
		final int cornerW = getFrameWidth(cornerID), cornerH = getFrameHeight(cornerID);
		drawFrame(cornerID, g, 0, x, y);
		drawFrame(cornerID, g, 1, (x + width) - cornerW, y);
		drawFrame(cornerID, g, 2, x, (y + height) - cornerH);
		drawFrame(cornerID, g, 3, (x + width) - cornerW, (y + height) - cornerH);
		// Edges are drawn only when there is room between the corner frames.
		if (((x + width) - cornerW - 1) > (x + cornerW)) {
			final int[] colour_ref_0 = new int[] { 0x2D1D09, 0xF9EA57, 0x2D1D09 };
			final int[] colour_ref_1 = new int[] { 0x2D1D09, 0xF9D31E, 0x2D1D09 };
			for (int t = (colour_ref_0.length); --t >= 0;) {
				drawLineColor(g, x + cornerW, y + t, (x + width) - cornerW - 1, y + t, colour_ref_0[t]);
				drawLineColor(g, x + cornerW, ((y + height) - 1) - t, (x + width) - cornerW - 1, ((y + height) - 1) - t, colour_ref_1[t]);
			}
		}
		if (((y + height) - cornerH - 1) > (y + cornerH)) {
			final int[] colour_ref_0 = new int[] { 0x2D1D09, 0xF9D31E, 0x2D1D09 };
			final int[] colour_ref_1 = new int[] { 0x2D1D09, 0xF9EA57, 0x2D1D09 };
			for (int t = (colour_ref_0.length); --t >= 0;) {
				drawLineColor(g, x + t, y + cornerH, x + t, ((y + height) - cornerH) - 1, colour_ref_0[t]);
				drawLineColor(g, x + (width - 1) - t, y + cornerH, x + (width - 1) - t, ((y + height) - cornerH) - 1, colour_ref_1[t]);
			}
		}
	}

	public final static void drawFramedRect(Graphics g, int x, int y, int width, int height, int fillRGB) {
		// The fill is inset by 3 to sit inside the 3-pixel bevel that drawPanel draws on top.
		fillRectColor(g, x + 3, y + 3, width - 6, height - 6, fillRGB);
		drawPanel(g, x, y, width, height);
	}

	private static int firstLine, hudCol;
	private static String hudTexts[];

	private final static boolean hasText() {
		return (hudTexts != null);
	}

	/**
	 * setText must have run first, because hudTexts is read without a null check.
	 */
	private final static void drawTextList(Graphics g) {
		final int font = loadFont(63);
		final int lineHeight = fontHeight(font);
		int y1 = firstLine;
		int y2 = firstLine + hudCol;
		// The box is sized to the visible lines plus half a line, then centred in the 320-pixel
		// height.
		final int h = (lineHeight * (min(hudTexts.length - y1, hudCol))) + (lineHeight / 2);
		int y = (320 - h) / 2;
		int x = (240 - dialogHeight) / 2;
		final int boxH = h + 10;
		final int boxY = y - 5;
		final int[] borderColours = new int[] { 0x181818, 0x686028, 0x686028 };
		fillRectColor(g, 0, boxY + borderColours.length, 240, boxH - 2 * borderColours.length, 0xE0E0C0);
		for (int t = borderColours.length; --t >= 0;) {
			drawLineColor(g, 0, boxY + t, 240, boxY + t, borderColours[t]);
			drawLineColor(g, 0, boxY + boxH - t - 1, 240, boxY + boxH - t - 1, borderColours[t]);
		}
		for (int i = y1; (i < hudTexts.length) && (i < y2); i++) {
			drawText(font, g, hudTexts[i], x, y, Graphics.LEFT | Graphics.TOP);
			y += lineHeight;
		}

		final int iconID = ensureSlot(18);
		final int ctrlX = (10 - (getFrameWidth(iconID) / 2));
		final int ctrlY = y - ((getFrameHeight(iconID) - (lineHeight / 2)));
		// The back marker shows on every page after the first. The forward marker uses frame 0
		// while lines remain and frame 2 on the last page.
		if (firstLine >= hudCol) {
			drawFrame(iconID, g, 1, ctrlX, ctrlY);
		}
		if (y2 < (hudTexts.length)) {
			drawFrame(iconID, g, 0, (x + dialogHeight) + ctrlX, ctrlY);
		} else {
			drawFrame(iconID, g, 2, (x + dialogHeight) + ctrlX, ctrlY);
		}
	}

	private final static void setText(String str) {
		final int font = loadFont(63);
		final int lineHeight = fontHeight(font);
		hudTexts = splitString(wrapLines(str, font, (dialogHeight)), '\n');
		// Lines per page is how many fit in 213 pixels. For example, a 16-pixel font gives 13. The
		// font height must not be zero.
		hudCol = (213 / lineHeight);
		firstLine = 0;
	}

	private final static boolean isLastPage() {
		return (firstLine + hudCol >= hudTexts.length);
	}

	private final static boolean nextPage() {
		if (hudTexts != null) {
			firstLine += hudCol;
			// Blank lines at the start of the next page are skipped. The result is true once the
			// list is passed.
			while ((firstLine < hudTexts.length)
			        && ((hudTexts[firstLine] == null) || (hudTexts[firstLine].length() == 0))) {
				firstLine++;
			}

			return (firstLine >= hudTexts.length);
		}
		return false;
	}

	private final static void previousPage() {
		if (hudTexts != null) {
			if (firstLine >= hudCol) {
				while ((firstLine > 0)
				        && ((hudTexts[firstLine] == null) || (hudTexts[firstLine].length() == 0))) {
					firstLine--;
				}
				firstLine -= hudCol;
			}
		}
	}

	// Claims the highest free task slot; returns -1 when all are in use
	private final static int acquireTask(int type) {
		int i = 10;
		// Slots 9 down to 0 are tried, and the loop leaves i at -1 when none is free.
		while (--i >= 0) {
			if (screenTypes[i] == 0) {
				screenTypes[i] = type;
				eventLinks[i] = -1;
				break;
			}
		}
		return i;
	}

	private final static void releaseTask(int i) {
		// Type 3 also frees its linked slot, recursively. Type 4 unloads image 3 only while
		// bufferSize is 0. The slot is marked free last.
		if (screenTypes[i] == 3) {
			if (linkedTasks[i] != -1) {
				releaseTask(linkedTasks[i]);
				linkedTasks[i] = -1;
			}
		} else if (screenTypes[i] == 4) {
			if (bufferSize == 0) {
				unloadImage(3);
			}
		} else if (screenTypes[i] == 5) {
			choiceLabels = null;
			choiceValues = null;
			labels2 = null;
		}

		screenTypes[i] = 0;
	}

	private static final short shortTables[][];

	private static Game instance;
	private static int tickCount;
	private static int selectedIndex;
	private static int scrollOffset;
	private static int stateTimer;
	private static int pendingState;
	private static final String[] textTable;
	private static final boolean[] flags;
	private static final int[] valueTable;
	private static int itemCount;
	private static int menuIndex;
	private static String[] labels2;
	private static int labelWidth;
	private static int cellWidth;
	private static int dialogWidth;
	private static int dialogHeight;
	private static int anchorX;
	private static int anchorY;
	private static int[] borderSizes;
	private static final int[] screenTypes;
	private static int[] eventLinks;
	private static int bufferSize;
	private static int[] linkedTasks;
	private static int roundNumber;
	private static String[] choiceLabels;
	private static String[] choiceValues;

	public static int activeIndex;
	public static boolean enabled;
	public static int gameState;
	public static int[] options;
	public static int option1;
	public static int option2;
	public static int option3;

}
