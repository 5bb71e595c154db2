import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet
{

	private static Game instance;

	private static int cameraDepth;

	// Per image: header at [i], width at [i + 37], height at [i + 74].
	private static int[] itemCounts2 = new int[111];

	private static Image[] images = new Image[37];

	// Per font: kind at [i], spacing at [i + 3], baseline at [i + 6], glyph image at [i + 9].
	private static int[] columnCounts = new int[12];

	// Per-font glyph width tables.
	private static final byte[][] byteBlocks = new byte[3][];

	private static final byte[][] dataBlocks = new byte[3][];

	private static final Font[] fonts = new Font[3];

	private static final byte[] defaultTable;

	private static final Object[] players;

	private static int counter;

	// Per file: pairs of a value and an offset into byteTables.
	private static final short[][] shortTables;

	private static final byte[][] byteTables;

	// Per sprite: magic at [i], frame width at [i + 17], frame height at [i + 34].
	private static final int[] intTable;

	// Per frame: width, height, x offset, y offset.
	private static final short[][] glyphOffsets;

	private static final int[][] intTables;

	private static final Image[][] imageGrid;

	private static int[] intValues;

	private static final int[] frameInfo;

	private static int boardLeft;

	private static int boardTop;

	private static int[] pendingEvents;

	private static int elapsedTicks;

	private static int gridTop;

	private static int bufferSize;

	public static int coins;

	public static boolean allMatch;

	public static DicePlayer[] players2;

	public static int gameState;

	public static int[] options;

	public static int currentStake;

	public static int activeIndex;

	public static final void tick() {
		if (isActive()) {
			boardLeft -= GameCanvas.getFrameDelay();
		}
		if (cameraDepth == 1) {
			elapsedTicks += GameCanvas.getFrameDelay();
			gridTop++;
			updateFade();
			for (int pass = 1; --pass >= 0; ) {
				// -1 means no pending event.
				if (pendingEvents[0] != -1) {
					updateState(pendingEvents[0]);
				}
			}
			updateFade();
		}
	}

	public static final void dispatchKey(int key) {
		if (cameraDepth == 1) {
			int keyCode = key;
			// Keys are dropped while a fade runs.
			if (!isFading(-1)) {
				for (int pass = 1; --pass >= 0; ) {
					if (pendingEvents[0] != -1 && consumeEvent(pendingEvents[0], keyCode)) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Elements are written last to first and readBytes fills them in the same order, so the two
	 * must change together. A null array is written as length -1.
	 */
	private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
		if (bytes == null) {
			out.writeInt(-1);
			return;
		}

		out.writeInt(bytes.length);
		for (int i = bytes.length; --i >= 0; ) {
			out.writeByte(bytes[i]);
		}
	}

	private static void writeBooleans(DataOutputStream out, boolean[] array) throws IOException {
		if (array == null) {
			out.writeInt(-1);
			return;
		}

		out.writeInt(array.length);
		for (int i = array.length; --i >= 0; ) {
			out.writeBoolean(array[i]);
		}
	}

	/**
	 * A negative length reads back as null, matching a null array in writeBytes.
	 */
	private static byte[] readBytes(DataInputStream in) throws IOException {
		int length;
		if ((length = in.readInt()) < 0) {
			return null;
		}

		byte[] bytes;
		for (int i = (bytes = new byte[length]).length; --i >= 0; ) {
			bytes[i] = in.readByte();
		}

		return bytes;
	}

	private static boolean[] readBooleans(DataInputStream in) throws IOException {
		int length;
		if ((length = in.readInt()) < 0) {
			return null;
		}

		boolean[] array;
		for (int i = (array = new boolean[length]).length; --i >= 0; ) {
			array[i] = in.readBoolean();
		}

		return array;
	}

	public static final int[] copyInts(int[] source) {
		int length = source.length;

		int[] target = source;
		int[] result = new int[length];

		System.arraycopy(target, 0, result, 0, Math.min(target.length, length));

		return result;
	}

	private static byte[] copyBytes(byte[] source) {
		int length = source.length;

		byte[] target = source;
		byte[] result = new byte[length];

		System.arraycopy(target, 0, result, 0, Math.min(target.length, length));

		return result;
	}

	public static final boolean[] copyBooleans(boolean[] source) {
		int length = source.length;

		boolean[] target = source;
		boolean[] result = new boolean[length];

		System.arraycopy(target, 0, result, 0, Math.min(target.length, length));

		return result;
	}

	private static int[] fillInts(int[] array, int value) {
		for (int i = array.length; --i >= 0; ) {
			array[i] = value;
		}

		return array;
	}

	private static boolean[] fillBooleans(boolean[] array, boolean value) {
		for (int i = array.length; --i >= 0; ) {
			array[i] = value;
		}

		return array;
	}

	/**
	 * After each outer pass array[i] holds the largest value from i to the end. [1, 3, 2] becomes
	 * [3, 2, 1].
	 */
	public static final void sortDescending(int[] array) {
		int length;

		for (int i = length = array.length; --i >= 0; ) {
			for (int j = length; --j > i; ) {
				if (array[i] < array[j]) {
					int temp = array[i];

					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
	}

	/**
	 * array holds indices into keys; the first count indices are ordered by descending key.
	 */
	private static void sortByKey(int[] array, int[] keys, int i, int count) {
		for (int first = count; --first >= 0; ) {
			for (int j = count; --j > first; ) {
				if (keys[array[first]] < keys[array[j]]) {
					int temp = array[first];

					array[first] = array[j];
					array[j] = temp;
				}
			}
		}
	}

	/**
	 * Keeps color1's alpha and blends only the red, green and blue channels.
	 */
	private static int blendColor(int color1, int color2, int factor) {
		return (color1 & 0xFF000000) | lerpFixed((color1 >> 16) & 0xFF, (color2 >> 16) & 0xFF, factor) << 16
				| lerpFixed((color1 >> 8) & 0xFF, (color2 >> 8) & 0xFF, factor) << 8
				| lerpFixed(color1 & 0xFF, color2 & 0xFF, factor);
	}

	private static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height,
			int transform, int destX, int destY, int anchor) {
		g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
	}

	private static void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	private static void drawLineColor(Graphics g, int x1, int y1, int x2, int y2, int color) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	/**
	 * The first four bytes are kept in itemCounts2 and also put back in front of the data, so the
	 * image is decoded from the whole resource. The header stays nonzero once read, which
	 * ensureImage treats as loaded. A failed load is dropped silently.
	 */
	private static final void loadImage(int index, int resId) {
		try {
			InputStream in = openResource(resId);
			itemCounts2[index + 0] = readInt32(in);

			byte[] data = readAll(in);
			byte[] prefixed = new byte[data.length + 4];

			// The stored header is put back in front of the image data.
			System.arraycopy(data, 0, prefixed, 4, data.length);
			prefixed[0] = (byte) (itemCounts2[index + 0] >> 24);
			prefixed[1] = (byte) ((itemCounts2[index + 0] >> 16) & 0xFF);
			prefixed[2] = (byte) ((itemCounts2[index + 0] >> 8) & 0xFF);
			prefixed[3] = (byte) (itemCounts2[index + 0] & 0xFF);

			images[index] = Image.createImage(prefixed, 0, prefixed.length);
			itemCounts2[index + 37] = images[index].getWidth();
			itemCounts2[index + 74] = images[index].getHeight();

			in.close();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * -1 is ignored. A header of 0 makes ensureImage reload the slot.
	 */
	private static void unloadImage(int index) {
		if (index != -1) {
			itemCounts2[index + 0] = 0;
			images[index] = null;
		}
	}

	private static int imageWidth(int index) {
		return itemCounts2[index + 37];
	}

	public static final int imageHeight(int index) {
		return itemCounts2[index + 74];
	}

	/**
	 * For the three listed header values the whole image is drawn directly. Any other header goes
	 * through drawRegion with the full stored size.
	 */
	private static void drawImage(int index, Graphics g, int x, int y, int anchor) {
		if (itemCounts2[index + 0] == -1991225785 || itemCounts2[index + 0] == -2555936
				|| itemCounts2[index + 0] == -1) {
			g.drawImage(images[index], x, y, anchor);
		} else {
			drawImagePart(index, g, 0, 0, itemCounts2[index + 37], itemCounts2[index + 74], x, y, anchor);
		}
	}

	private static void drawImagePart(int index, Graphics g, int x, int y, int width, int height, int destX, int destY,
			int anchor) {
		drawImageRegion(g, images[index], x, y, width, height, 0, destX, destY, anchor);
	}

	/**
	 * Loads from the resource with the same number as the slot.
	 */
	public static final int ensureImage(int index) {
		if (itemCounts2[index + 0] == 0) {
			loadImage(index, index);
		}

		return index;
	}

	/**
	 * A kind of -2 marks a font drawn from a tiled glyph sheet, kept in image slot resId - 15.
	 */
	private static void initFont(int index, int resId, int spacing, int lineHeight, byte[] widths, byte[] mapping) {
		columnCounts[index + 3] = spacing;
		columnCounts[index + 6] = 0;
		byteBlocks[index] = widths;
		dataBlocks[index] = mapping;
		int sheetIndex = resId - 15;
		loadTiledImage(sheetIndex, resId);
		columnCounts[index + 9] = sheetIndex;
		columnCounts[index + 0] = -2;
	}

	private static int fontBaseHeight(int index) {
		if (columnCounts[index + 0] == -2) {
			return tileWidth(columnCounts[index + 9]);
		}

		return 0;
	}

	public static final int stringWidth2(int index, String text) {
		if (columnCounts[index + 0] == -1) {
			return fonts[index].stringWidth(text);
		}

		if (byteBlocks[index] == null) {
			return text.length() * fontBaseHeight(index);
		}

		// Width is (length - 1) spacings plus each glyph's width. "ab" with spacing 1 and widths 5
		// and 6 gives 1 + 11 = 12. An empty string gives minus the spacing.
		int width = (text.length() - 1) * columnCounts[index + 3];
		for (int i = text.length(); --i >= 0; width += charWidth2(index, text.charAt(i))) {
			;
		}

		return width;
	}

	private static int charWidth2(int index, char ch) {
		if (columnCounts[index + 0] == -1) {
			return fonts[index].charWidth(ch);
		}

		if (byteBlocks[index] == null) {
			return fontBaseHeight(index);
		}

		int charIndex;
		if ((charIndex = charIndex(index, ch)) != -1) {
			return byteBlocks[index][charIndex];
		}

		return 0;
	}

	public static final int fontHeight(int index) {
		if (columnCounts[index + 0] == -1) {
			return fonts[index].getHeight();
		}

		if (columnCounts[index + 0] == -2) {
			return tileHeight(columnCounts[index + 9]);
		}

		return 0;
	}

	/**
	 * Characters below 32 give -1 and are skipped when drawing. With a mapping, codes past its end
	 * also give -1. Without one there is no upper bound.
	 */
	private static final int charIndex(int index, char ch) {
		int offset;
		if (dataBlocks[index] != null) {
			if ((offset = ch - 32) >= 0 && offset < dataBlocks[index].length) {
				return dataBlocks[index][offset] & 0xFF;
			}

			return -1;
		}

		if ((offset = ch - 32) >= 0) {
			return offset;
		}

		return -1;
	}

	public static final void drawText(int index, Graphics g, String text, int x, int y, int anchor) {
		if (columnCounts[index + 0] == -1) {
			// MIDP's drawString rejects the VCENTER bit (2), so the text is raised by half its
			// height and then drawn with TOP (16) instead.
			if ((anchor & 2) != 0) {
				y -= fontHeight(index) >> 1;
				anchor = (anchor & -3) | 16;
			}

			g.setFont(fonts[index]);
			g.drawString(text, x, y, anchor);
			return;
		}

		if ((anchor & 8) != 0) {
			x -= stringWidth2(index, text);
		} else if ((anchor & 1) != 0) {
			x -= stringWidth2(index, text) >> 1;
		}

		if ((anchor & 32) != 0) {
			y -= fontHeight(index);
		} else if ((anchor & 64) != 0) {
			y -= columnCounts[index + 6];
		} else if ((anchor & 2) != 0) {
			y -= fontHeight(index) >> 1;
		}

		int i = text.length();

		for (int pos = 0; pos < i; pos++) {
			char charIndex = text.charAt(pos);

			int glyph;
			if ((glyph = charIndex(index, charIndex)) != -1) {
				if (columnCounts[index + 0] == -2) {
					drawFrame(columnCounts[index + 9], g, glyph, x, y);
					x += charWidth2(index, charIndex) + columnCounts[index + 3];
				} else {
					drawSpriteFrame(columnCounts[index + 9], g, glyph, x, y);
					x += columnCounts[index + 3];
					if (byteBlocks[index] == null) {
						x += fontBaseHeight(index);
					} else {
						x += byteBlocks[index][glyph];
					}
				}
			}
		}
	}

	/**
	 * Font ids 62 to 64 use slots 0 to 2 and glyph sheets 15 to 17, and all share mapping resource
	 * 71. The kind stays 0 if setup fails, so a later call tries again.
	 */
	public static final int loadFont(int fontId) {
		int index;

		if (columnCounts[(index = fontId - 62) + 0] == 0) {
			try {
				InputStream in;

				if ((in = openResource(fontId)) != null) {
					in.close();
				} else if (fontId == 62) {
					initFont(index, 15, 1, 0, readResourceBytes(72), readResourceBytes(71));
				} else if (fontId == 63) {
					initFont(index, 16, 0, 0, readResourceBytes(73), readResourceBytes(71));
				} else if (fontId == 64) {
					initFont(index, 17, 0, 0, readResourceBytes(74), readResourceBytes(71));
				}
			} catch (Exception e) {
				;
			}
		}

		return index;
	}

	/**
	 * Big-endian. At end of stream read() returns -1, which the mask turns into 0xFF.
	 */
	private static int readInt32(InputStream in) throws IOException {
		return ((in.read() & 0xFF) << 24) | ((in.read() & 0xFF) << 16) | ((in.read() & 0xFF) << 8) | (in.read() & 0xFF);
	}

	/**
	 * 16.16 fixed point, so 1.0 is 65536. 0x18000 (1.5) times 0x20000 (2.0) gives 0x30000 (3.0).
	 */
	private static int mulFixed(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	private static int squareFixed(int value) {
		return mulFixed(value, value);
	}

	/**
	 * A zero denominator throws ArithmeticException.
	 */
	private static int divFixed(int numerator, int denominator) {
		return (int) ((((long) numerator) << 16) / denominator);
	}

	/**
	 * A factor of 0 gives start and 65536 gives end. 0 to 255 at 32768 gives 127.
	 */
	public static final int lerpFixed(int start, int end, int factor) {
		return start + (int) (((long) (end - start) * factor) >> 16);
	}

	private static final void loadSound(int soundIndex, int resourceId, String mime) {
		try {
			Player player = Manager.createPlayer(openResource(resourceId), mime);
			players[soundIndex] = player;
		} catch (Exception e) {
			;
		}
	}

	private static void playSound(int soundIndex, int loopCount) {
		try {
			if (counter >= 0) {
				if (players[counter] != null && soundIndex != counter) {
					counter = -1;
				}
			}

			try {
				((Player) players[soundIndex]).stop();
			} catch (Exception e) {
				;
			}

			try {
				((Player) players[soundIndex]).setLoopCount(-1);
			} catch (Exception e) {
				;
			}

			((Player) players[soundIndex]).start();

			counter = soundIndex;
		} catch (Exception e) {
			;
		}
	}

	private static void stopSound(int soundIndex) {
		if (players[soundIndex] != null) {
			try {
				((Player) players[soundIndex]).stop();
			} catch (Exception e) {
				;
			}
		}

		if (counter == soundIndex) {
			counter = -1;
		}
	}

	public static final void stopAllSounds() {
		for (int i = 3; --i >= 0; ) {
			stopSound(i);
		}
	}

	private static int loadSoundType(int soundIndex) {
		int index;

		// Slots are indexed from resource 68. A cached 0 means the type was never found, so
		// unknown headers are probed again on every call.
		if (defaultTable[index = soundIndex - 68] == 0) {
			try {
				int type = 0;
				// Only the first four bytes are read here. loadSound opens the resource again, so
				// the player gets the stream from its start.
				InputStream in = openResource(soundIndex);
				int header = new DataInputStream(in).readInt();

				if (header == 1297377380) {
					type = 1;
				} else if (header == 1380533830) {
					type = 4;
				} else if (header == 589381965) {
					type = 6;
				}

				if (type == 1) {
					loadSound(index, soundIndex, "audio/midi");
				} else if (type == 4) {
					loadSound(index, soundIndex, "audio/x-wav");
				} else if (type == 6) {
					loadSound(index, soundIndex, "audio/amr");
				}

				defaultTable[index] = (byte) type;
			} catch (Exception e) {
				;
			}
		}

		return index;
	}

	public static final int getFrameOffset(int spriteId, int frameIndex) {
		return shortTables[spriteId][frameIndex * 2];
	}

	public static final int getFrameByte(int spriteId, int frameIndex, int byteIndex) {
		return byteTables[spriteId][shortTables[spriteId][frameIndex * 2 + 1] + byteIndex];
	}

	/**
	 * The file holds a pair count, a byte count, the pairs as unsigned shorts, then the bytes.
	 * Slots are indexed from resource 58, and a null table means the file is not loaded yet.
	 */
	public static final int loadSpriteFile(int fileId) {
		int index;
		if (shortTables[index = fileId - 58] == null) {
			try {
				InputStream in = openResource(fileId);
				DataInputStream data = new DataInputStream(in);
				shortTables[index] = new short[data.readUnsignedShort() * 2];
				byteTables[index] = new byte[data.readUnsignedShort()];

				for (int i = 0; i < shortTables[index].length; i++) {
					// Values above 32767 come back negative from the short table.
					shortTables[index][i] = (short) data.readUnsignedShort();
				}

				data.readFully(byteTables[index]);

				in.close();
			} catch (Exception e) {
				;
			}
		}

		return index;
	}

	/**
	 * Appends a block of count frames to the sprite's arrays. Each frame holds an x offset byte, a
	 * y offset byte, an int length and the encoded image; its width and height come from the
	 * decoded image.
	 */
	private static final void readSpriteFrames(int spriteId, DataInputStream data, int count) {
		try {
			int imageCount = imageGrid[spriteId] != null ? imageGrid[spriteId].length : 0;
			int offsetCount = glyphOffsets[spriteId] != null ? glyphOffsets[spriteId].length : 0;
			int frameRanges = intTables[spriteId] != null ? intTables[spriteId].length : 0;

			if (imageGrid[spriteId] == null) {
				imageGrid[spriteId] = new Image[count];
				glyphOffsets[spriteId] = new short[count * 4];
				intTables[spriteId] = new int[1];
			} else {
				Image[] temp = new Image[imageCount + count];

				System.arraycopy(imageGrid[spriteId], 0, temp, 0, imageCount);
				imageGrid[spriteId] = temp;

				short[] offsets = new short[offsetCount + count * 4];

				System.arraycopy(glyphOffsets[spriteId], 0, offsets, 0, offsetCount);
				glyphOffsets[spriteId] = offsets;

				int[] ranges = new int[frameRanges + 1];

				System.arraycopy(intTables[spriteId], 0, ranges, 0, frameRanges);
				intTables[spriteId] = ranges;
			}

			// One int is read per block, before that block's frames.
			intTables[spriteId][frameRanges] = data.readInt();

			for (int frame = 0; frame < count; frame++) {
				glyphOffsets[spriteId][offsetCount + frame * 4 + 2] = (short) data.readByte();
				glyphOffsets[spriteId][offsetCount + frame * 4 + 3] = (short) data.readByte();

				byte[] pixels = new byte[data.readInt()];
				data.readFully(pixels);

				imageGrid[spriteId][imageCount + frame] = Image.createImage(pixels, 0, pixels.length);

				glyphOffsets[spriteId][offsetCount + frame * 4] = (short) imageGrid[spriteId][imageCount + frame]
						.getWidth();

				glyphOffsets[spriteId][offsetCount + frame * 4 + 1] = (short) imageGrid[spriteId][imageCount + frame]
						.getHeight();
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Sprites with this magic are drawn at the frame's stored offset with TOP|LEFT (20). Any other
	 * sprite goes through the transform path with no transform.
	 */
	private static void drawSpriteFrame(int spriteId, Graphics g, int frameIndex, int x, int y) {
		if (intTable[spriteId + 0] == 1397772851) {
			x -= glyphOffsets[spriteId][frameIndex * 4 + 2];
			y -= glyphOffsets[spriteId][frameIndex * 4 + 3];

			g.drawImage(imageGrid[spriteId][frameIndex], x, y, 20);
		} else {
			drawSpriteFrameAligned(spriteId, g, frameIndex, x, y, 0);
		}
	}

	/**
	 * The alignment value goes to drawRegion as the transform. In MIDP's transform numbering,
	 * values 4 to 7 swap the frame's axes, so x is then shifted by the height-related entries and
	 * y by the width-related ones.
	 */
	private static void drawSpriteFrameAligned(int spriteId, Graphics g, int frameIndex, int x, int y, int alignment) {
		// The mirrored cases move the frame's offset to the far side of the sprite's full box: x
		// += sprite width - frame width + x offset. With width 32, frame width 20 and x offset 3,
		// x moves right by 15.
		switch (alignment) {
		case 2:
		case 3:
			x += intTable[spriteId + 17] - glyphOffsets[spriteId][frameIndex * 4]
					+ glyphOffsets[spriteId][frameIndex * 4 + 2];
			break;
		case 4:
		case 6:
			x -= glyphOffsets[spriteId][frameIndex * 4 + 3];
			break;
		case 5:
		case 7:
			x += intTable[spriteId + 34] - glyphOffsets[spriteId][frameIndex * 4 + 1]
					+ glyphOffsets[spriteId][frameIndex * 4 + 3];
			break;
		default:
			x -= glyphOffsets[spriteId][frameIndex * 4 + 2];
		}

		// Same as for x, with the roles swapped. Cases 1 and 3 mirror vertically against the
		// sprite height; 6 and 7 take the width entries because the axes are swapped.
		switch (alignment) {
		case 1:
		case 3:
			y += intTable[spriteId + 34] - glyphOffsets[spriteId][frameIndex * 4 + 1]
					+ glyphOffsets[spriteId][frameIndex * 4 + 3];
			break;
		case 4:
		case 5:
			y -= glyphOffsets[spriteId][frameIndex * 4 + 2];
			break;
		case 6:
		case 7:
			y += intTable[spriteId + 17] - glyphOffsets[spriteId][frameIndex * 4]
					+ glyphOffsets[spriteId][frameIndex * 4 + 2];
			break;
		default:
			y -= glyphOffsets[spriteId][frameIndex * 4 + 3];
		}

		drawImageRegion(g, imageGrid[spriteId][frameIndex], 0, 0, imageGrid[spriteId][frameIndex].getWidth(),
				imageGrid[spriteId][frameIndex].getHeight(), alignment, x, y, 20);
	}

	private static int spriteWidth(int spriteId) {
		return intTable[spriteId + 17];
	}

	private static int spriteHeight(int spriteId) {
		return intTable[spriteId + 34];
	}

	/**
	 * Slots are indexed from resource 37. A magic of 0 means not loaded, and unloadSprite resets
	 * it to 0.
	 */
	private static int loadSprite(int spriteId) {
		int index;

		if (intTable[(index = spriteId - 37) + 0] == 0) {
			try {
				InputStream in = openResource(spriteId);

				intTable[index + 0] = readInt32(in);
				if (intTable[index + 0] == 1397772851) {
					DataInputStream data = new DataInputStream(in);
					int numFrames = data.readUnsignedShort();
					intTable[index + 17] = data.readUnsignedShort();
					intTable[index + 34] = data.readUnsignedShort();

					// Reads one frame block after each marker int and stops at the first int that
					// differs.
					while (data.readInt() == 1178878292) {
						readSpriteFrames(index, data, numFrames);
					}
				}

				in.close();
			} catch (Exception e) {
				;
			}
		}

		return index;
	}

	private static void unloadSprite(int spriteId) {
		int index;
		intTable[(index = spriteId - 37) + 0] = 0;
		glyphOffsets[index] = null;
		imageGrid[index] = null;
		intTables[index] = null;
	}

	/**
	 * Gives one entry per delimiter plus one. An entry after a trailing delimiter stays null, and
	 * empty text gives a single null entry.
	 */
	private static String[] splitString(String text, char delimiter) {
		int matchCount = 1;

		for (int i = text.length(); --i >= 0;) {
			if (text.charAt(i) == delimiter) {
				matchCount++;
			}
		}

		String[] result = new String[matchCount];
		int start = 0;
		int index = 0;

		while (start < text.length()) {
			int delimiterIndex;
			if ((delimiterIndex = text.indexOf(delimiter, start)) == -1) {
				result[index] = text.substring(start);
				break;
			}

			result[index] = text.substring(start, delimiterIndex);
			start = delimiterIndex + 1;
			index++;
		}

		return result;
	}

	/**
	 * Wraps text to maxWidth by inserting '\n'. Runs of spaces, tabs and line breaks in the input
	 * become a single space or a line break, never kept as written.
	 */
	private static final String indexOfBreak(String text, int fontIndex, int maxWidth) {
		StringBuffer buffer = new StringBuffer(text.length());
		int spacing = columnCounts[fontIndex + 3];
		int lineWidth = 0;

		for (int offset = 0; offset < text.length();) {
			for (; offset < text.length(); offset++) {
				if (" \t\n\r".indexOf(text.charAt(offset)) == -1) {
					break;
				}
			}

			int delimiterIndex;
			if ((delimiterIndex = indexOfAny(text, " \t\n\r", offset)) == -1) {
				delimiterIndex = text.length();
			}

			// Words wider than the line are cut until they fit.
			String word;
			int wordWidth;
			for (word = text.substring(offset, delimiterIndex); (wordWidth = stringWidth2(fontIndex,
					word)) > maxWidth; word = text.substring(offset, --delimiterIndex)) {
				;
			}

			// A measured word's width leaves out the spacing at both of its ends, so joining two
			// words costs two spacings plus a space. With spacing 1 and a space 3 wide, that adds
			// 5.
			int padding = 0;
			if (lineWidth > 0) {
				padding = spacing + spacing + charWidth2(fontIndex, ' ');
			}

			if (lineWidth + padding + wordWidth > maxWidth) {
				buffer.append('\n');
				lineWidth = 0;
			}

			if (lineWidth > 0) {
				buffer.append(' ');
				lineWidth += padding;
			}

			buffer.append(word);
			lineWidth += wordWidth;
			// After a cut, the rest of the word starts the next pass and so lands on a new line.
			offset = delimiterIndex;
		}

		return buffer.toString();
	}

}
