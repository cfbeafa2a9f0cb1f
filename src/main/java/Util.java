/*
 * Static helpers for the game, falling into four groups: big-endian packing of ints and shorts
 * into byte arrays, growing arrays by one element, sorting and looking up cards, and many drawing
 * routines for a 176x208 screen. The card helpers share one ordering. sortItems and sortTroops
 * leave every earlier card comparing non-negative against every later one under Card.compare, and
 * binarySearch walks that same order. Many drawing routines pick one cell out of a sprite sheet in
 * ImageCache.images: they clip to the cell and draw the whole sheet shifted so the wanted cell
 * lands in it. Drawing routines leave the clip, colour and font they set, except drawTiledFrame
 * and drawBanner, which reset the clip to the full screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Util {



	/**
	 * Returns a value from 0 up to |n|-1, and 0 when n is 0. The remainder of nextInt can be
	 * negative, which is why Math.abs is applied. With n = 5 and nextInt giving -13, -13 % 5 = -3,
	 * so the result is 3.
	 */
	public static int randomBelow(int n) {
		if (n == 0)
			return 0;
		else
			return Math.abs(GameCanvas.random.nextInt() % n);
	}

	
	/**
	 * Rectangles are {x, y, w, h}. Each axis compares twice the distance between centres with the
	 * sum of the sizes, so no division is needed. The test is strict, so rectangles that only
	 * touch do not overlap. For example, {0,0,10,10} against {10,0,10,10} gives |20| < 20, which
	 * is false. Moving the second to x = 9 gives 18 < 20, which is an overlap. A null argument
	 * counts as no overlap.
	 */
	public static byte rectsOverlap(int[] r1, int[] r2) {
		if (r1 == null || r2 == null) {
			return 0;
		}
		if (Math.abs(((r1[0] - r2[0]) << 1) + r1[2] - r2[2]) < r1[2] + r2[2]
				&& Math.abs(((r1[1] - r2[1]) << 1) + r1[3] - r2[3]) < r1[3]
				+ r2[3]) {
			return 1;
		}
		return 0;
	}

	/**
	 * Expects a non-empty array in the order sortItems produces, so a negative compare result
	 * means the key lies to the left of mid. Returns the index of a matching card, or -1 once the
	 * bounds cross.
	 */
	public static int binarySearch(Card[] cards, Card key) {
		int mid = cards.length >> 1;
		int min = 0;
		int max = cards.length - 1;
		byte res = Card.compare(cards[mid], key);
		while (res != 0) {
			if (res < 0) {
				max = mid - 1;
				// Shifts bind looser than addition, so this is (min + mid) >> 1, taken before mid
				// has been moved to the new max.
				mid = min + mid >> 1;
			} else {
				min = mid + 1;
				mid = min + max >> 1;
			}
			if (min > max) {
				return -1;
			}
			res = Card.compare(cards[mid], key);
		}
		return mid;
	}

	/**
	 * Writes four bytes, most significant first, starting at offset. 0x01020304 becomes 01 02 03
	 * 04. The caller's offset is not advanced.
	 */
	public static void writeInt(int value, byte[] dataArray, int offset) {
		for (int i = 3; i >= 0; i--) {
			dataArray[offset++] = (byte) (value >>> (i << 3) & 0xFF);
		}
	}

	/**
	 * Two bytes, high byte first, the same layout readShort expects.
	 */
	public static void writeShort(short value, byte[] dataArray, int offset) {
		dataArray[offset++] = (byte) (value >>> 8 & 0xFF);
		dataArray[offset++] = (byte) (value & 0xFF);
	}

	/**
	 * The first byte keeps its sign through the shift by 24, which gives the top byte. The later
	 * bytes are masked to 0..255 so their sign extension cannot smear into the higher bits. Bytes
	 * FF FF FF FE read back as -2.
	 */
	public static int readInt(byte[] dataArray, int offset) {
		int value = dataArray[offset++] << 24;
		for (int i = 2; i >= 0; i--) {
			value |= (dataArray[offset++] + 256 & 0xFF) << (i << 3);
		}
		return value;
	}

	public static short readShort(byte[] dataArray, int offset) {
		// Masking the low byte keeps it unsigned. The cast back to short restores the sign carried
		// in the high byte, so bytes 80 00 give -32768.
		int tmp = dataArray[offset++] << 8 | (dataArray[offset++] + 256 & 0xFF);
		return (short) tmp;
	}

	/**
	 * Returns a new array one longer with value at the end, and the caller must keep the returned
	 * reference. A null input counts as empty and yields a one-element array.
	 */
	public static byte[] appendByte(byte[] arrayData, byte value) {
		if (arrayData == null) {
			arrayData = new byte[1];
			arrayData[0] = value;
		} else {
			byte[] tmp = new byte[arrayData.length + 1];
			System.arraycopy(arrayData, 0, tmp, 0, arrayData.length);
			tmp[tmp.length - 1] = value;
			arrayData = tmp;
		}
		return arrayData;
	}


	/**
	 * Same contract as appendByte: null counts as empty, and the grown array is returned.
	 */
	public static int[] appendInt(int[] arrayData, int value) {
		if (arrayData == null) {
			arrayData = new int[1];
			arrayData[0] = value;
		} else {
			int[] tmp = new int[arrayData.length + 1];
			System.arraycopy(arrayData, 0, tmp, 0, arrayData.length);
			tmp[tmp.length - 1] = value;
			arrayData = new int[tmp.length];
			System.arraycopy(tmp, 0, arrayData, 0, tmp.length);
		}
		return arrayData;
	}

	/**
	 * Same growth contract for cards: null counts as empty, and the caller must use the returned
	 * array.
	 */
	public static Card[] appendItem(Card[] arrayItem, Card item) {
		if (arrayItem == null) {
			arrayItem = new Card[1];
			arrayItem[0] = item;
		} else {
			Card[] tmp = new Card[arrayItem.length + 1];
			System.arraycopy(arrayItem, 0, tmp, 0, arrayItem.length);
			tmp[tmp.length - 1] = item;
			arrayItem = tmp;
		}
		return arrayItem;
	}



	/**
	 * Exchange sort on Army.items in place, swapping whenever an earlier card compares below a
	 * later one. This leaves the same order as sortItems, which binarySearch relies on. It takes
	 * quadratic time, which is fine only for short lists.
	 */
	public static void sortTroops() {
		for (int i = 0; i < Army.items.length - 1; i++) {
			for (int j = i + 1; j < Army.items.length; j++) {
				if (Card.compare(Army.items[i], Army.items[j]) < 0) {
					Card item = Army.items[i];
					Army.items[i] = Army.items[j];
					Army.items[j] = item;
				}
			}
		}
	}

	/**
	 * total must be non-zero. The text is centred on the 176x208 screen and drawn in white. It is
	 * then redrawn four times, each clipped to one quarter-height band and to the loaded fraction
	 * of its width. The bands run in colour from green 81 at the top to 252 at the bottom. With
	 * loaded 3 of 4, the left 75% of the text is recoloured.
	 */
	public static void drawLoadingProgress(Graphics g, int loaded, int total) {
		String text = "正在加载  " + loaded * 100 / total + "%";
		int textWidth = GameCanvas.mediumFont.stringWidth(text);
		int textHeight = GameCanvas.mediumFont.getHeight();
		int textX = 176 - textWidth >> 1;
		int textY = 208 - textHeight >> 1;
		g.setClip(0, 0, 176, 208);
		g.setFont(GameCanvas.mediumFont);
		g.setColor(16777215);
		g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		int progressWidth = textWidth * loaded / total;
		int blockHeight = textHeight >> 2;
		for (int j = 3; j >= 0; j--) {
			g.setColor(0, 81 + 171 * j / 3, 255);
			g.setClip(textX, textY + blockHeight * j, progressWidth, blockHeight);
			g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Directions are 0 up, 1 right, 2 down and 3 left. Any other value draws nothing. Passing 1 as
	 * fillColor or strokeColor skips that layer. The stroke draws the two slanted edges plus a
	 * one-pixel base via fillRect.
	 */
	public static void drawArrowButton(Graphics g, int x, int y, int w, int h,
			int direction, int fillColor, int strokeColor) {
		switch (direction) {
		case 0:
			if (fillColor != 1) {
				g.setColor(fillColor);
				g
						.fillTriangle(x + (w >> 1), y, x, y + h, x + w, y
								+ h);
			}
			if (strokeColor != 1) {
				g.setColor(strokeColor);
				g.drawLine(x + (w >> 1), y, x, y + h);
				g.drawLine(x + (w >> 1), y, x + w, y + h);
				g.fillRect(x, y + h, w, 1);
			}
			break;
		case 1:
			if (fillColor != 1) {
				g.setColor(fillColor);
				g.fillTriangle(x, y, x, y + h, x + w, y + (h >> 1));
			}
			if (strokeColor != 1) {
				g.setColor(strokeColor);
				g.drawLine(x, y, x + w, y + (h >> 1));
				g.drawLine(x, y + h, x + w, y + (h >> 1));
				g.fillRect(x, y, 1, h);
			}
			break;
		case 2:
			if (fillColor != 1) {
				g.setColor(fillColor);
				g
						.fillTriangle(x + (w >> 1), y + h, x, y, x + w,
								y);
			}
			if (strokeColor != 1) {
				g.setColor(strokeColor);
				g.drawLine(x + (w >> 1), y + h, x, y);
				g.drawLine(x + (w >> 1), y + h, x + w, y);
				g.fillRect(x, y, w, 1);
			}
			break;
		case 3:
			if (fillColor != 1) {
				g.setColor(fillColor);
				g.fillTriangle(x + w, y, x + w, y + h, x, y
						+ (h >> 1));
			}
			if (strokeColor != 1) {
				g.setColor(strokeColor);
				g.drawLine(x + w, y, x, y + (h >> 1));
				g.drawLine(x + w, y + h, x, y + (h >> 1));
				g.fillRect(x + w, y, 1, h);
			}
		}
	}

	/**
	 * The stroke colour is drawn first, offset one pixel in each of the four directions. The fill
	 * is then drawn on top at the exact position, and this order is what leaves a visible outline.
	 */
	public static void drawOutlinedString(Graphics g, String s, int x, int y,
			int anchor, int fillColor, int strokeColor) {
		g.setColor(strokeColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(fillColor);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Levels 1 to 7 draw colour with alpha 36*(8-level), so level 1 gives 252 (nearly opaque) and
	 * level 7 gives 36. Level 0 fills opaquely. Levels -1 to -7 give alpha 36*-level, the reverse
	 * ramp. Levels of 8 or more draw nothing, but the clip is still set. color must have an empty
	 * top byte, since the alpha is ORed into it.
	 */
	public static void drawFade(Graphics g, int x, int y, int w, int h,
			int color, int level) {
		g.setClip(x, y, w, h);
		int[] rgb = new int[w * h];
		if (level > 0 && level < 8) {
			for (int i = rgb.length - 1; i >= 0; i--) {
				rgb[i] = 36 * (8 - level) << 24 | color;
			}
			g.drawRGB(rgb, 0, w, x, y, w, h, true);
		} else if (level == 0) {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		} else if (level < 0) {
			for (int i = rgb.length - 1; i >= 0; i--) {
				rgb[i] = 36 * -level << 24 | color;
			}
			g.drawRGB(rgb, 0, w, x, y, w, h, true);
		}
	}

	/**
	 * img is a strip of digit glyphs 0 to 9, each itemWidth wide, in order. numCount > 1 zero-pads
	 * to that many digits; otherwise the digit count of num is used, and num is expected to be
	 * non-negative. The anchor bits RIGHT (8), HCENTER (1), BOTTOM (32) and VCENTER (2) move x and
	 * y to the top-left corner. After that, TOP|LEFT (20) is used for the actual draws.
	 */
	public static void drawNumber(Graphics g, Image img, int num, int x,
			int y, int itemWidth, int space, int numCount, int anchor) {
		int height = img.getHeight();
		int number = num;
		int width = 0;
		if (numCount > 1) {
			width = numCount * (itemWidth + space) - space;
		} else if (num == 0) {
			width = itemWidth;
		} else {
			// For num = 305 with itemWidth 8 and space 1, three passes give 27, and removing the
			// trailing space gives 26.
			for (; number > 0; number /= 10) {
				width += itemWidth + space;
			}
			width -= space;
		}
		if ((anchor & 0x8) == 8) {
			x -= width;
		} else if ((anchor & 0x1) == 1) {
			x -= width >> 1;
		}
		if ((anchor & 32) == 32) {
			y -= height;
		} else if ((anchor & 2) == 2) {
			y -= height >> 1;
		}
		anchor = 20;
		if (numCount < 2 && num == 0) {
			g.setClip(x, y, itemWidth, height);
			g.drawImage(img, x, y, anchor);
		} else {
			// Digits are drawn from the rightmost cell leftwards. The strip is shifted left by
			// digit*itemWidth so that glyph fills the clipped cell. For 305, digit 5 is drawn with
			// the strip 40 pixels left of x.
			x = x + width - itemWidth;
			if (numCount > 1) {
				for (; numCount > 0; numCount--) {
					g.setClip(x, y, itemWidth, height);
					g.drawImage(img, x - num % 10 * itemWidth, y, anchor);
					x -= itemWidth + space;
					num /= 10;
				}
			} else {
				for (; num > 0; num /= 10) {
					g.setClip(x, y, itemWidth, height);
					g.drawImage(img, x - num % 10 * itemWidth, y, anchor);
					x -= itemWidth + space;
				}
			}
		}
	}

	/**
	 * Uses a fixed width per font type: character count times Config.charWidth[index]. The same
	 * value is returned by drawStyledText.
	 */
	public static int textWidth(final String s, final byte index) {
		return s.length() * Config.charWidth[index];
	}

	// Types 0 and 1 are drawn glyph by glyph from a bitmap font sheet; any other type uses the system font.
	public static int drawStyledText(Graphics g, String s, int x, int y,
			int clipX, int clipW, int clipH, int anchor, final byte type) {
		// Returns -1 for null text and otherwise the width from textWidth. The width is taken from
		// Config.charWidth even when the system font is used.
		if (s == null) {
			return -1;
		}
		int width = 0;
		int iX = x;
		int iY = y;
		width = textWidth(s, type);
		if (type > -1 && type < 2) {
			// Anchor bits are HCENTER (1) and RIGHT (8) horizontally, VCENTER (2) and BOTTOM (32)
			// vertically. They move iX and iY to the top-left of the run of glyphs.
			if ((anchor & 1) > 0) {
				iX = x - (width >> 1);
			} else if ((anchor & 8) > 0) {
				iX = x - width;
			}
			if ((anchor & 2) > 0) {
				iY = y - (Config.charHeight[type] >> 1);
			} else if ((anchor & 32) > 0) {

				iY = y - Config.charHeight[type];
			}
			for (int i = 0; i < s.length(); i++) {
				// Only lowercase letters use the letter block. Glyph index delta comes from
				// Config.letterIndex plus the letter's offset. Drawing the sheet delta cells left
				// of cell i puts that glyph in the cell. For example, 'c' with a letterIndex of 10
				// gives delta 12.
				if (s.charAt(i) >= 'a' && s.charAt(i) <= 'z') {

					int delta = Config.letterIndex[type] + (s.charAt(i) - 'a');
					// The clip is reset to the caller's column and then narrowed to this
					// character's cell, so one glyph can never spill into its neighbours.
					g.setClip(clipX, iY, clipW, clipH);
					g.clipRect(iX + Config.charWidth[type] * i, iY, Config.charWidth[type], Config.charHeight[type]);
					g.drawImage(ImageCache.images[GameCanvas.fontImageIds[type]], iX + Config.charWidth[type]
							* (i - delta), iY, 20);
				} else if (s.charAt(i) >= '0' && s.charAt(i) <= '9'
						&& Config.digitIndex[type] > -1) {
					int delta = Config.digitIndex[type]
							+ (s.charAt(i) - '0');
					g.setClip(clipX, iY, clipW, clipH);
					g.clipRect(iX + Config.charWidth[type] * i, iY, Config.charWidth[type], Config.charHeight[type]);
					g.drawImage(ImageCache.images[GameCanvas.fontImageIds[type]], iX + Config.charWidth[type]
							* (i - delta), iY, 20);

				} else {

					// Other characters are looked up in GameText.SEPARATOR_CHARS for this type,
					// and the first match is drawn. A character with no match leaves its cell
					// empty but still takes up width.
					if (Config.symbolIndex[type] > -1) {
						for (int j = 0; j < GameText.SEPARATOR_CHARS[type].length; j++) {
							if (GameText.SEPARATOR_CHARS[type][j] == s
									.charAt(i)) {
								int delta = Config.symbolIndex[type] + j;
								g.setClip(clipX, iY, clipW, clipH);
								g.clipRect(iX + Config.charWidth[type] * i, iY, Config.charWidth[type], Config.charHeight[type]);
								g.drawImage(ImageCache.images[GameCanvas.fontImageIds[type]], iX
										+ Config.charWidth[type] * (i - delta), iY,
										20);
								break;
							}
						}
					}

				}
			}
		} else {
			// Types outside 0 and 1 use the system small font with the caller's anchor, clipped to
			// the caller's region starting at y.
			g.setFont(GameCanvas.smallFont);
			g.setClip(clipX, y, clipW, clipH);
			g.clipRect(clipX, y, clipW, clipH);
			g.drawString(s, x, y, anchor);
		}
		return width;
	}

	/**
	 * The title bar fills the bottom 194 pixels of the region. The frame sheet holds two 15-pixel
	 * cells: the left corner shows the first, and the right corner shifts the sheet 15 pixels
	 * further so it shows the second. The back image is centred assuming it is 100 pixels wide.
	 * GameScene.hideFrameDecor suppresses both decorations.
	 */
	public static void drawDialogFrame(Graphics g, int x, int y, int w, int h) {
		int barHeight = 194;
		int iconY = y + (h - barHeight);
		drawTitleBar(g, x, y, w, h, barHeight);
		if (!GameScene.hideFrameDecor) {
			if (GameCanvas.menuFrameId > -1) {
				g.setClip(x + 2, iconY, 15, 15);
				g.drawImage(ImageCache.images[GameCanvas.menuFrameId], x + 2, iconY + 2, 20);
				g.setClip(x + w - 1 - 15, iconY, 15, 15);
				g.drawImage(ImageCache.images[GameCanvas.menuFrameId], x + w - 1 - 30, iconY + 2,
						20);
			}
			if (GameCanvas.menuBackId > -1) {
				g.setClip(x, y, w, h);
				g.drawImage(ImageCache.images[GameCanvas.menuBackId], x + (w - 100 >> 1),
						y, 20);
			}
		}
	}

	/**
	 * Same as drawDialogFrame with a 206-pixel bar. This version ignores hideFrameDecor and places
	 * the back image at backY instead of y.
	 */
	public static void drawDialogFrameLarge(Graphics g, int x, int y, int w,
			int h, int backY) {
		int barHeight = 206;
		int iconY = y + (h - barHeight);
		drawTitleBar(g, x, y, w, h, barHeight);
		if (GameCanvas.menuFrameId > -1) {
			g.setClip(x + 2, iconY, 15, 15);
			g.drawImage(ImageCache.images[GameCanvas.menuFrameId], x + 2, iconY + 2, 20);
			g.setClip(x + w - 1 - 15, iconY, 15, 15);
			g.drawImage(ImageCache.images[GameCanvas.menuFrameId], x + w - 1 - 30, iconY + 2,
					20);
		}
		if (GameCanvas.menuBackId > -1) {
			g.setClip(x, backY, w, h);
			g.drawImage(ImageCache.images[GameCanvas.menuBackId], x + (w - 100 >> 1),
					backY, 20);
		}
	}

	/**
	 * Order matters here, because the later single-pixel fills overwrite the edges. The body is
	 * drawn first, then the darker side and bottom lines, then the lighter top and inner bottom
	 * lines, then the corner pixels.
	 */
	public static void drawBevelFrame(Graphics g, int x, int y, int w, int h) {
		g.setColor(15981980);
		g.fillRect(x + 1, y + 1, w - 2, h - 3);
		g.setColor(14443264);
		g.fillRect(x, y + 1, 1, h - 3);
		g.fillRect(x + w - 1, y + 1, 1, h - 3);
		g.fillRect(x + 3, y + h - 1, w - 6, 1);
		g.setColor(15045694);
		g.fillRect(x + 1, y, w - 2, 1);
		g.fillRect(x + 2, y + h - 2, w - 4, 1);
		g.setColor(14443264);
		g.fillRect(x + 1, y, 1, 1);
		g.fillRect(x + w - 2, y, 1, 1);
		g.fillRect(x + 1, y + h - 2, 1, 1);
		g.fillRect(x + w - 2, y + h - 2, 1, 1);
		g.setColor(15045694);
		g.fillRect(x + 1, y + 1, 1, 1);
		g.fillRect(x + w - 2, y + 1, 1, 1);
		g.fillRect(x + 1, y + h - 3, 1, 1);
		g.fillRect(x + w - 2, y + h - 3, 1, 1);
	}

	/**
	 * Two overlapping rectangles form a box whose corners are notched by cornerCut. The inner pair
	 * repeats this inset by borderWidth in fillColor. With w=20, h=10, cut=2 and border=2, the
	 * inner fills are 12x6 at (x+4, y+2) and 16x2 at (x+2, y+4).
	 */
	public static void drawTwoToneBox(Graphics g, int x, int y, int w, int h,
			int fillColor, int borderColor, int borderWidth, int cornerCut) {
		g.setColor(borderColor);
		g.fillRect(x + cornerCut, y, w - (cornerCut << 1), h);
		g.fillRect(x, y + cornerCut, w, h - (cornerCut << 1));
		g.setColor(fillColor);
		g.fillRect(x + cornerCut + borderWidth, y + borderWidth, w
				- (cornerCut + borderWidth << 1), h - (borderWidth << 1));
		g.fillRect(x + borderWidth, y + cornerCut + borderWidth, w
				- (borderWidth << 1), h - (cornerCut + borderWidth << 1));
	}

	public static void drawInsetPanel(Graphics g, int x, int y, int w, int h) {
		drawTwoToneBox(g, x + 1, y + 1, w - 2, h - 2, 14606303, 10527137, 2, 2);
	}

	/**
	 * The notched base is drawn in the fill colour, and then a lighter-bordered box is placed one
	 * pixel inside it. The result is a dark rim around a light border around a dark body.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h,
			int borderWidth, int cornerCut) {
		g.setColor(5182976);
		g.fillRect(x, y + cornerCut, w, h - (cornerCut << 1));
		g.fillRect(x + cornerCut, y, w - (cornerCut << 1), h);
		drawTwoToneBox(g, x + 1, y + 1, w - 2, h - 2, 5182976, 16313279,
				borderWidth, cornerCut);
	}

	/**
	 * The icon sheet is a vertical strip of 25x13 frames, and frame picks the row. Nothing is
	 * drawn if the sheet id is -1.
	 */
	public static void drawIconLeft(Graphics g, int x, int y, byte frame) {
		if (GameCanvas.iconStripId == -1) {
			return;
		}
		int h = 13;
		g.setClip(x, y, 25, h);
		g.drawImage(ImageCache.images[GameCanvas.iconStripId],
				x, y - frame * h, 20);
	}

	/**
	 * capacity must be non-zero. The bar is 49 pixels long, and the filled part is
	 * amount*49/capacity, so 10 of 20 fills 24 pixels. Types 0, 1 and 2 fill yellow, red and a
	 * blue tone. Any other type shows only the track and outline. The clip caps any fill at 51
	 * pixels wide.
	 */
	public static void drawProgressBar(Graphics g, int x, int y, int amount,
			int capacity, byte barType) {
		int width = 49;
		g.setClip(x, y, width + 2, 6 + 3);
		g.setColor(1706533);
		g.fillRoundRect(x, y, width, 6, 3, 3);
		switch (barType) {
		case 0:
			g.setColor(16776960);
			g.fillRoundRect(x, y, amount * width / capacity, 6, 3, 3);
			break;
		case 1:
			g.setColor(16711680);
			g.fillRoundRect(x, y, amount * width / capacity, 6, 3, 3);
			break;
		case 2:
			g.setColor(4969718);
			g.fillRoundRect(x, y, amount * width / capacity, 6, 3, 3);
			break;
		}
		g.setColor(16777215);
		g.drawRoundRect(x, y, width, 6, 3, 3);
	}

	/**
	 * Types 0 and 2 draw nothing. Type 1 shows the second 14-pixel cell of the sheet, and any
	 * other type shows the first.
	 */
	public static void drawSmallIcon(Graphics g, int x, int y, byte iconType) {
		if (GameCanvas.smallIconId == -1 || iconType == 0 || iconType == 2) {
			return;
		}
		int offsetX = 0;
		if (iconType == 1) {
			offsetX = 14;
		}
		g.setClip(x, y, 14, 11);
		g.drawImage(ImageCache.images[GameCanvas.smallIconId], x - offsetX, y, 20);
	}

	/**
	 * An outer box with a black interior, then a second box 2 pixels inside it, so the two border
	 * rings are separated by a black band.
	 */
	public static void drawDoubleBorder(Graphics g, int x, int y, int w, int h) {
		drawTwoToneBox(g, x, y, w, h, 0, 15981980, 1, 2);
		drawTwoToneBox(g, x + 2, y + 2, w - 4, h - 4, 6506030, 15981980, 1, 2);
	}

	/**
	 * Indices below 11 come from GAME_MENU_ITEMS, and later ones from SHOP_ACTIONS offset by 11.
	 * Text is centred at 88, half the 176-pixel screen width. Only the first branch sets the font;
	 * the second uses whatever font is current.
	 */
	public static void drawLabelAt(Graphics g, int x, int y, byte index) {
		if (index < 11) {
			g.setFont(GameCanvas.smallFont);
			drawOutlinedString(g, GameText.GAME_MENU_ITEMS[index],
					88, y
							- 1, Graphics.TOP | Graphics.HCENTER, 0,
					16770914);
		} else {
			drawOutlinedString(g, GameText.SHOP_ACTIONS[index
					- 11], 88, y - 1,
					Graphics.TOP
							| Graphics.HCENTER, 0, 16770914);
		}
	}

	/**
	 * The word sheet is a horizontal strip of 20x20 cells selected by index. Nothing is drawn if
	 * the sheet id is -1.
	 */
	public static void drawIconRight(Graphics g, int x, int y, byte index) {
		if (GameCanvas.wordImageId == -1) {
			return;
		}
		int w = 20;
		g.setClip(x, y, w, 20);
		g.drawImage(ImageCache.images[GameCanvas.wordImageId],
				x - w * index, y, 20);
	}

	/**
	 * Four concentric fills, each drawn over the previous one and inset further. The insets of 1,
	 * 2 and 4 pixels leave rings of 1, 1 and 2 pixels.
	 */
	public static void drawNestedBorder(Graphics g, int x, int y, int w, int h) {
		g.setColor(8769876);
		g.fillRect(x, y, w, h);
		g.setColor(1064207);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(8363597);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(13032585);
		g.fillRect(x + 4, y + 4, w - 8, h - 8);
	}

	/**
	 * Concentric fills as in drawNestedBorder. What shows is a one-pixel light ring inside a
	 * one-pixel dark edge.
	 */
	public static void drawBorderBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(5182976);
		g.fillRect(x, y, w, h);
		g.setColor(16313279);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(5182976);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(5182976);
		g.fillRect(x + 4, y + 4, w - 8, h - 8);
	}

	/**
	 * items must be non-zero. The track leaves 4+padding pixels at each end for the arrows. With
	 * h=100 and padding 2, the track is 88 pixels. With 5 of 20 items visible, the thumb is
	 * 5*88/20+1 = 23 pixels, and pos 10 puts it 44 pixels down. The thumb is never shorter than 2
	 * pixels.
	 */
	public static void drawScrollBar(Graphics g, int x, int y, int w, int h,
			int pos, int items, int visible) {
		int trackHeight = h - (4 + GameCanvas.padding << 1);
		int trackY = y + 4 + GameCanvas.padding;
		g.setColor(0);
		g.drawRect(x, trackY, w, trackHeight);
		g.setColor(5182976);
		int thumbHeight = Math.max(2, visible * trackHeight / items + 1);
		g.fillRect(x, trackY + trackHeight * pos / items, w, thumbHeight);
		Util.drawArrowButton(g, x, y, 8, 4, 0, 5182976, 5182976);
		Util.drawArrowButton(g, x, y + h - 4, 8, 4, 2, 5182976, 5182976);
	}

	/**
	 * The UI sheet is a horizontal strip of 19x20 cells selected by index. Nothing is drawn if the
	 * sheet id is -1.
	 */
	public static void drawIconSmall(Graphics g, int x, int y, byte index) {
		if (GameCanvas.uiSheetId == -1) {
			return;
		}
		int width = 19;
		int height = 20;
		g.setClip(x, y, width, height);
		g.drawImage(ImageCache.images[GameCanvas.uiSheetId],
				x - index * width, y, 20);
	}

	/**
	 * The image is a 3x3 grid of equal cells: corners, edges and centre. The centre cell is tiled
	 * over the interior, and the clip is shrunk on the last column and row so it stops at the
	 * inner edge. With 8-pixel cells and width 30, the interior columns start at 8 and 16, and the
	 * second is trimmed to 6 pixels.
	 */
	public static void drawTiledFrame(Graphics g, int imageIndex, int x, int y,
			int width, int height) {
		int frameWidth = ImageCache.images[imageIndex].getWidth() / 3;
		int frameHeight = ImageCache.images[imageIndex].getHeight() / 3;
		int blockWidth = frameWidth;
		int blockHeight = frameHeight;
		for (int i = frameWidth; i < width - frameWidth; i += frameWidth) {
			for (int j = frameHeight; j < height - frameHeight; j += frameHeight) {
				blockWidth = frameWidth;
				blockHeight = frameHeight;
				if (i + frameWidth > width - frameWidth) {
					blockWidth = width - frameWidth - i;
				}
				if (j + frameHeight > height - frameHeight) {
					blockHeight = height - frameHeight - j;
				}
				g.setClip(x + i, y + j, blockWidth, blockHeight);
				g
						.drawImage(ImageCache.images[imageIndex], x + i - frameWidth,
								y + j - frameHeight, Graphics.TOP
								| Graphics.LEFT);
			}
		}

		int blockEndHeight = frameHeight;
		// When the frame is shorter than two cells, the bottom edge is cut down so it does not
		// draw over the top edge.
		if (frameHeight << 1 > height) {
			blockEndHeight = height - frameHeight;
		}
		int i;
		for (i = frameWidth; i < width - frameWidth; i += frameWidth) {
			g.setClip(x + i, y, frameWidth,
					frameHeight);
			g.drawImage(ImageCache.images[imageIndex], x + i - frameWidth,
					y, Graphics.TOP | Graphics.LEFT);
			g.setClip(x + i, y + height - blockEndHeight, frameWidth,
					blockEndHeight);
			g.drawImage(ImageCache.images[imageIndex], x + i - frameWidth, y + height,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		// After the edge loops, i and j hold the first position past the tiled edges. The corner
		// clips use them: with width 30, i ends at 24, so the right corners are trimmed to 6
		// pixels.
		int j;
		for (j = frameHeight; j < height - frameHeight;
			j += frameHeight) {

			g.setClip(x, y + j, frameWidth,
					frameHeight);
			g.drawImage(ImageCache.images[imageIndex], x, y + j - frameHeight,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(x + width - frameWidth, y + j, frameWidth,
					frameHeight);
			g.drawImage(ImageCache.images[imageIndex], x + width, y + j - frameHeight,
					Graphics.TOP | Graphics.RIGHT);
		}
		int endWidth = frameWidth;
		int endHeight = frameHeight;
		if (j + frameHeight > height) {
			endHeight = height - j;
		}
		if (i + frameWidth > width) {
			endWidth = width - i;
		}
		g.setClip(x, y, frameWidth, frameHeight);
		g.drawImage(ImageCache.images[imageIndex], x, y, Graphics.TOP
				| Graphics.LEFT);
		g.setClip(x + width - endWidth, y, endWidth, frameHeight);
		g.drawImage(ImageCache.images[imageIndex], x + width, y, Graphics.TOP
				| Graphics.RIGHT);
		g.setClip(x, y + height - frameHeight, frameWidth, frameHeight);
		g.drawImage(ImageCache.images[imageIndex], x, y + height,
				Graphics.BOTTOM | Graphics.LEFT);
		g.setClip(x + width - endWidth, y + height - endHeight, endWidth,
				endHeight);
		g.drawImage(ImageCache.images[imageIndex], x + width, y + height,
				Graphics.BOTTOM | Graphics.RIGHT);
		g.setClip(0, 0, 176, 208);
	}

	/**
	 * Uses the same nine-cell layout as drawTiledFrame. Every piece is clipped to clipHeight
	 * instead of its cell height, and tiles are not trimmed at the far edges.
	 */
	public static void drawBanner(Graphics g, int imageIndex, int x,
			int y, int width, int height, short clipHeight) {
		int frameWidth = ImageCache.images[imageIndex].getWidth() / 3;
		int frameHeight = ImageCache.images[imageIndex].getHeight() / 3;
		for (int i = frameWidth; i < width - frameWidth; i += frameWidth) {
			for (int j = frameHeight; j < height - frameHeight; j += frameHeight) {
				g.setClip(x + i, y + j, frameWidth, clipHeight);
				g
						.drawImage(ImageCache.images[imageIndex], x + i - frameWidth,
								y + j - frameHeight, Graphics.TOP
								| Graphics.LEFT);
			}
		}

		for (int i = frameWidth; i < width - frameWidth; i += frameWidth) {
			g.setClip(x + i, y, frameWidth, clipHeight);
			g.drawImage(ImageCache.images[imageIndex], x + i - frameWidth, y,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(x + i, y + height - frameHeight, frameWidth, clipHeight);
			g.drawImage(ImageCache.images[imageIndex], x + i - frameWidth, y
					+ height, Graphics.BOTTOM | Graphics.LEFT);
		}

		for (int i = frameHeight; i < height - frameHeight; i += frameHeight) {
			g.setClip(x, y + i, frameWidth, clipHeight);
			g.drawImage(ImageCache.images[imageIndex], x, y + i - frameHeight,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(x + width - frameWidth, y + i, frameWidth, clipHeight);
			g.drawImage(ImageCache.images[imageIndex], x + width, y + i - frameHeight,
					Graphics.TOP | Graphics.RIGHT);
		}

		g.setClip(x, y, frameWidth, clipHeight);
		g.drawImage(ImageCache.images[imageIndex], x, y, Graphics.TOP
				| Graphics.LEFT);
		g.setClip(x + width - frameWidth, y, frameWidth, clipHeight);
		g.drawImage(ImageCache.images[imageIndex], x + width, y, Graphics.TOP
				| Graphics.RIGHT);
		g.setClip(x, y + height - frameHeight, frameWidth, clipHeight);
		g.drawImage(ImageCache.images[imageIndex], x, y + height, Graphics.BOTTOM
				| Graphics.LEFT);
		g.setClip(x + width - frameWidth, y + height - frameHeight, frameWidth,
				clipHeight);
		g.drawImage(ImageCache.images[imageIndex], x + width, y + height,
				Graphics.BOTTOM | Graphics.RIGHT);
		g.setClip(0, 0, 176, 208);
	}

	/**
	 * A dark box is drawn with a black outline and a light inner outline. Then an inset panel
	 * starts 6 pixels down, with its height reduced by 6 and GameCanvas.lineHeight, and dark lines
	 * are drawn inside it. x, w and h are reused for the panel's own geometry.
	 */
	public static void drawListHeader(Graphics g, int x, int y, int w, int h) {
		g.setColor(5841434);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		g.drawRect(x, y, w, h);
		g.setColor(15981980);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		h = h - 6 - GameCanvas.lineHeight;
		x = x + 2;
		w = w - 4;
		g.setColor(11172176);
		g.fillRect(x, y + 6, w, h);
		g.setColor(5841434);
		g.fillRect(x, y + 7, w, 1);
		g.fillRect(x, y + 6 + h - 2, w, 1);
		g.fillRect(x + 1, y + 6, 1, h);
		g.fillRect(x + w - 2, y + 6, 1, h);
	}

	/**
	 * Exchange sort in place. After it, no earlier card compares below a later one, which is the
	 * order binarySearch expects. A null array is ignored.
	 */
	public static void sortItems(Card[] pool) {
		if (pool == null)
			return;
		for (int i = 0; i < pool.length - 1; i++) {
			for (int j = i + 1; j < pool.length; j++) {
				if (Card.compare(pool[i], pool[j]) < 0) {
					Card item = pool[i];
					pool[i] = pool[j];
					pool[j] = item;
				}
			}
		}
	}


	/**
	 * The bar sits at the bottom of the region: y is moved down by h - barHeight, so a bar taller
	 * than h starts above y. Dark strips mark the top, thin side rails and a 26-pixel footer block
	 * with a line just above it.
	 */
	public static void drawTitleBar(Graphics g, int x, int y, int w, int h,
			int barHeight) {
		y += h - barHeight;
		g.setColor(11172176);
		g.fillRect(x, y, w, barHeight);
		g.setColor(0);
		g.drawRect(x, y, w, barHeight);
		g.setColor(15981980);
		g.drawRect(x + 1, y + 1, w - 2, barHeight - 1);
		g.setColor(5841434);
		g.fillRect(x + 2, y + 2, w - 3, 5);
		g.fillRect(x + 2, y + 8, w - 3, 1);
		g.fillRect(x + 4, y +15+ 1, 1, barHeight - 15 - 2);
		g.fillRect(x + w - 4, y +15+ 1, 1, barHeight - 15 - 2);
		g.fillRect(x + 3, y + barHeight - 26, w - 6 + 1, 26);
		g.fillRect(x + 3, y + barHeight - 26
				- 2, w - 6 + 1, 1);
	}
}
