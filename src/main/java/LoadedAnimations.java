/*
 * Keeps a set of animations loaded by id. Each one is read from a binary .anj resource into an
 * inner AnimationSet, answers frame, box and timing queries, and is painted part by part from
 * images held in ImageCache. load first releases the cache images of sets whose id is absent from
 * the new list and parks the current arrays in the saved fields. It then rebuilds the slot arrays,
 * reuses any parked set whose id and palette both match, and parses the rest from their files. The
 * slot index into ids, paletteIds and animations is the animationId that every query and paint
 * method takes, and indexOfId maps an id to it. releaseImages and reacquire drop and re-take the
 * cache entries while keeping the parsed data; release drops both.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadedAnimations
{
	/**
	 * Stream of the .anj file being parsed; restoreOrLoad sets it before readData, and readData
	 * and readString read it through the outer instance.
	 */
	private DataInputStream input;
	private String resourceName;
	/**
	 * Number of live slots; ids, paletteIds and animations are parallel arrays of this length, and
	 * their index is the animationId taken by the query and paint methods.
	 */
	private int count;
	private short[] ids;
	/**
	 * Palette of each slot, copied from Config.animationPaletteIds for the slot's id; a parked set
	 * is reused only when both its id and its palette match.
	 */
	private int[] paletteIds;
	private AnimationSet[] animations;
	// Previously loaded sets available for reuse.
	private int savedCount;
	private short[] savedIds;
	private int[] savedPaletteIds;
	private AnimationSet[] savedAnimations;
	/**
	 * Holds the most recent string returned by readString.
	 */
	private String lastString;
	/**
	 * Scratch values that paintFrame and paintFrameAlpha write for each layer; being instance
	 * fields, after a paint call they hold the last layer's values.
	 */
	private int cellIndex;
	private int spriteIndex;
	private int layerCount;
	private int loadedCount;
	private int currentImage;
	private int drawX;
	private int drawY;
	public int lastLoaded;
	/**
	 * Expected first int of every .anj resource; restoreOrLoad skips parsing a file whose header
	 * differs.
	 */
	public static final int MAGIC_NUMBER = 0x616A3200;
	/**
	 * Transform values handed to Graphics.drawRegion; FLIP_V and FLIP_H are OR-ed, so a part with
	 * both flags gets 3, which among MIDP's Sprite transforms is TRANS_ROT180.
	 */
	public static final int FLIP_NONE = 0;
	public static final int FLIP_V = 1;
	public static final int FLIP_H = 2;

	/**
	 * Replaces the loaded slots with newIds[0..newCount), each of which must appear in
	 * Config.animationIds. The order matters: images are released while the old arrays are still
	 * live, saveState parks them, the new arrays are filled, restoreOrLoad matches against the
	 * parked ones, and clearSaved drops them.
	 */
	public void load(int newCount, short[] newIds)
	{
		// Releasing subresources that are no longer used by the new set.
		int i;

		if (this.animations != null)
		{
			// Release depends only on the id: an old set whose id is in the new list keeps its
			// images acquired here, whatever its palette.
			for (i = this.count - 1; i >= 0; i--)
			{
				boolean found = false;
				for (int k = newCount - 1; k >= 0; k--)
				{
					if (this.ids[i] == newIds[k])
					{
						found = true;
						break;
					}
				}

				if (!found)
				{
					for (int j = this.animations[i].imageCount - 1; j >= 0; j--)
					{
						ImageCache.releaseIndex(this.animations[i].imageIds[j]);
						// -1 marks the entry as no longer holding a cache index.
						this.animations[i].imageIds[j] = -1;
					}
				}
			}
		}

		// Does nothing on the first call, while animations is still null, so the restore pass
		// finds no parked sets and loads every slot.
		saveState();

		// Storing new loaded animations from the provided list.
		this.count = newCount;
		this.ids = new short[newCount];
		this.paletteIds = new int[newCount];
		this.animations = new AnimationSet[newCount];

		for (i = newCount - 1; i >= 0; --i)
		{
			this.ids[i] = newIds[i];
			// indexInConfig gives the id's row in the Config tables, which also supplies the file
			// name later.
			this.paletteIds[i] = Config.animationPaletteIds[indexInConfig(newIds[i])];
		}

		restoreOrLoad();
		clearSaved();
	}

	/**
	 * Releases every slot's cache images, asks ImageCache to unload queued entries, drops the slot
	 * arrays and requests a collection, so the next load finds no old sets to release or reuse.
	 */
	public void release()
	{
		int i;

		for (i = this.count - 1; i >= 0; i--)
		{
			for (int k = this.animations[i].imageCount - 1; k >= 0; --k)
			{
				ImageCache.releaseIndex(this.animations[i].imageIds[k]);
				this.animations[i].imageIds[k] = -1;
			}
		}

		ImageCache.unloadQueued();
		this.animations = null;
		this.ids = null;
		this.paletteIds = null;
		System.gc();
	}

	/**
	 * Takes a new cache index for every image by its name and the set's palette, undoing
	 * releaseImages; the parsed frame data is untouched, so no file is read again.
	 */
	public void reacquire()
	{
		for (int i = this.count - 1; i >= 0; i--)
		{
			for (int j = this.animations[i].imageCount - 1; j >= 0; --j)
			{
				this.animations[i].imageIds[j] = ImageCache.acquireKeyed(this.animations[i].imageNames[j], this.animations[i].paletteId);
			}
		}
	}

	/**
	 * Gives back every cache index but keeps the parsed sets so reacquire can restore them; unlike
	 * release it does not call ImageCache.unloadQueued.
	 */
	public void releaseImages()
	{
		for (int i = this.count - 1; i >= 0; --i)
		{
			for (int j = this.animations[i].imageCount - 1; j >= 0; --j)
			{
				ImageCache.releaseIndex(this.animations[i].imageIds[j]);
				this.animations[i].imageIds[j] = -1;
			}
		}
	}

	/**
	 * Reads exactly length raw bytes and decodes them with the platform default charset; a
	 * negative length makes the allocation throw, and an early end of stream throws EOFException.
	 */
	private String readString(final int length) throws Exception
	{
		final byte[] nameBytes = new byte[length];
		for (int i = 0; i < length; i++)
		{
			nameBytes[i] = this.input.readByte();
		}

		return this.lastString = new String(nameBytes, 0, length);
	}

	/**
	 * Linear search for the id's row in Config.animationIds with no bound check, so the id must be
	 * present or the search throws ArrayIndexOutOfBoundsException.
	 */
	private int indexInConfig(final short id)
	{
		int i = 0;
		while (id != Config.animationIds[i])
		{
			i++;
		}

		return i;
	}

	/**
	 * Moves the live slot arrays into the saved fields and empties the live ones, so restoreOrLoad
	 * can look up old sets by id and palette.
	 */
	private void saveState()
	{
		if (this.animations == null)
		{
			return;
		}

		this.savedCount = this.count;
		this.savedIds = this.ids;
		this.savedPaletteIds = this.paletteIds;
		this.savedAnimations = this.animations;
		this.ids = null;
		this.paletteIds = null;
		this.animations = null;
		this.count = 0;
	}

	private void clearSaved()
	{
		this.savedCount = 0;
		this.savedIds = null;
		this.savedPaletteIds = null;
		this.savedAnimations = null;
	}

	/**
	 * The first pass copies a parked set into each new slot with the same id and palette, and the
	 * first match wins; the second pass creates and parses a set for every slot still empty.
	 */
	private void restoreOrLoad()
	{
		int i;
		int k;

		for (i = 0; i < this.count; i++)
		{
			for (k = 0; k < this.savedCount; k++)
			{
				if (this.ids[i] == this.savedIds[k] && this.paletteIds[i] == this.savedPaletteIds[k])
				{
					this.animations[i] = this.savedAnimations[k];
					break;
				}
			}
		}

		// After this, reused sets are referenced only through their new slots.
		this.savedAnimations = null;

		for (i = 0; i < this.count; i++)
		{
			// For not restored animations, attempting to load from resources
			if (this.animations[i] == null)
			{
				// The set is created before parsing, so a slot holds a set object even when its
				// header does not match or parsing stops early.
				this.animations[i] = new AnimationSet(this.paletteIds[i]);
				// Retrieving actual filename
				this.resourceName = Config.animationFiles[indexInConfig(this.ids[i])];

				try
				{
					// The resource path is the Config file name plus the .anj extension, looked up
					// relative to this class.
					final InputStream stream = getClass().getResourceAsStream(this.resourceName + ".anj");
					this.input = new DataInputStream(stream);
				}
				catch (final Exception ex)
				{
				}

				try
				{
					// On a header mismatch the stream is closed and the slot keeps an unparsed set
					// whose arrays stay null.
					if (this.input.readInt() != MAGIC_NUMBER)
					{
						this.input.close();
						continue;
					}
				}
				catch (final IOException ex2)
				{
				}

				// Read all the data into a new set.
				try
				{
					// Read errors are swallowed, leaving the fields read so far in place and the
					// rest null; images acquired before the error stay acquired.
					this.animations[i].readData();
				}
				catch (final Exception ex3)
				{
				}

				try
				{
					this.input.close();
					this.input = null;
				}
				catch (final Exception ex4)
				{
				}
			}
		}
	}

	/**
	 * Returns the slot index of id, or -1 once all count slots are checked; for example, with ids
	 * {7, 3}, id 3 gives 1 and id 9 gives -1. Slot 0 is read before any check, so at least one
	 * slot must exist.
	 */
	public int indexOfId(final short id)
	{
		int i = 0;
		while (id != this.ids[i])
		{
			if (++i == this.count)
			{
				return -1;
			}
		}

		return i;
	}

	/**
	 * Finds the slot's frame set whose action code equals action; when none matches, it logs the
	 * file name and falls back to frame set 0 instead of failing.
	 */
	public int indexOfAction(final int animationId, final int action)
	{
		int i = 0;
		while (action != this.animations[animationId].frameSetActions[i])
		{
			if (++i != this.animations[animationId].frameSetCount)
			{
				continue;
			}

			System.out.println("Action " + action + " not found in " + Config.animationFiles[indexInConfig(this.ids[animationId])]);

			return 0;
		}

		return i;
	}

	public int getFrameCount(final int animationId, final int frameSetId)
	{
		return this.animations[animationId].frameSetSizes[frameSetId];
	}

	/**
	 * Looks up the cell shown by the given frame and returns the position of its first box of kind
	 * boxKind, or -1. The zero-count check comes first because readData leaves a box-less cell's
	 * box arrays null.
	 */
	public int findBoxIndex(final int animationId, final int frameSetId, final int frameIndex, final int boxKind)
	{
		if (this.animations[animationId].cellBoxCount[this.animations[animationId].frameCells[frameSetId][frameIndex]] == 0)
		{
			return -1;
		}

		int boxIndex = 0;
		while (boxKind != this.animations[animationId].cellBoxKinds[this.animations[animationId].frameCells[frameSetId][frameIndex]][boxIndex])
		{
			if (++boxIndex == this.animations[animationId].cellBoxCount[this.animations[animationId].frameCells[frameSetId][frameIndex]])
			{
				return -1;
			}
		}

		return boxIndex;
	}

	/**
	 * Returns the box's left edge relative to the draw origin, treating the stored box x as its
	 * centre within the cell. For example, box x 10, cell x -4 and width 9 give 10 - 4 - (9 >> 1)
	 * = 2.
	 */
	public int getBoxX(final int animationId, final int frameSetId, final int frameIndex, final int boxIndex)
	{
		final int boxX = this.animations[animationId].cellBoxX[this.animations[animationId].frameCells[frameSetId][frameIndex]][boxIndex];
		final int cellOffset = this.animations[animationId].cellX[this.animations[animationId].frameCells[frameSetId][frameIndex]];
		final int halfWidth = this.animations[animationId].cellBoxWidth[this.animations[animationId].frameCells[frameSetId][frameIndex]][boxIndex] >> 1;
		return boxX + cellOffset - halfWidth;
	}

	/**
	 * Same as getBoxX on the vertical axis, using cellBoxY, cellY and half the box height.
	 */
	public int getBoxY(final int animationId, final int frameSetId, final int frameIndex, final int boxIndex)
	{
		final int boxY = this.animations[animationId].cellBoxY[this.animations[animationId].frameCells[frameSetId][frameIndex]][boxIndex];
		final int cellOffset = this.animations[animationId].cellY[this.animations[animationId].frameCells[frameSetId][frameIndex]];
		final int halfHeight = this.animations[animationId].cellBoxHeight[this.animations[animationId].frameCells[frameSetId][frameIndex]][boxIndex] >> 1;
		return boxY + cellOffset - halfHeight;
	}

	public short getBoxWidth(final int animationId, final int frameSetId, final int frameIndex, final int boxIndex)
	{
		return this.animations[animationId].cellBoxWidth[this.animations[animationId].frameCells[frameSetId][frameIndex]][boxIndex];
	}

	public short getBoxHeight(final int animationId, final int frameSetId, final int frameIndex, final int boxIndex)
	{
		return this.animations[animationId].cellBoxHeight[this.animations[animationId].frameCells[frameSetId][frameIndex]][boxIndex];
	}

	/**
	 * Returns the last frame whose start tick is not after tick. For example, with start ticks {0,
	 * 5, 12}, tick 7 stops at frame 2 and returns 1, tick 20 runs past the end and returns 2, and
	 * a tick before the first start returns -1.
	 */
	public short findFrameAt(final int animationId, final int frameSetId, final int tick)
	{
		short frameIndex;
		for (frameIndex = 0; frameIndex < this.animations[animationId].frameSetSizes[frameSetId]; ++frameIndex)
		{
			if (tick < this.animations[animationId].frameStartTicks[frameSetId][frameIndex])
			{
				return (short)(frameIndex - 1);
			}
		}
		return (short)(frameIndex - 1);
	}

	/**
	 * Draws every layer of the frame's cell in stored order, so later layers cover earlier ones;
	 * each part sits at the origin plus the cell offset plus the layer offset. The clip is left at
	 * the last part's rectangle.
	 */
	public void paintFrame(final Graphics g, final int x, final int y, final int animationId, final int frameSetId, final int frameIndex)
	{
		this.cellIndex = this.animations[animationId].frameCells[frameSetId][frameIndex];
		this.layerCount = this.animations[animationId].cellLayerCount[this.cellIndex];
		for (int layerIndex = 0; layerIndex < this.layerCount; ++layerIndex)
		{
			this.spriteIndex = this.animations[animationId].cellPartIndex[this.cellIndex][layerIndex];
			// Part indices are stored as signed bytes, and adding 256 maps them back to 0..255,
			// matching the unsigned part count.
			if (this.spriteIndex < 0)
			{
				this.spriteIndex += 256;
			}
			this.currentImage = this.animations[animationId].imageIds[this.animations[animationId].partImage[this.spriteIndex]];
			this.drawX = x + this.animations[animationId].cellX[this.cellIndex] + this.animations[animationId].cellPartX[this.cellIndex][layerIndex];
			this.drawY = y + this.animations[animationId].cellY[this.cellIndex] + this.animations[animationId].cellPartY[this.cellIndex][layerIndex];
			int flip = FLIP_NONE;
			// Any bit in the high nibble of the layer flags mirrors horizontally; any bit in the
			// low nibble flips vertically.
			if ((this.animations[animationId].cellPartFlags[this.cellIndex][layerIndex] & 0xF0) != 0x0)
			{
				flip |= FLIP_H;
			}
			if ((this.animations[animationId].cellPartFlags[this.cellIndex][layerIndex] & 0xF) != 0x0)
			{
				flip |= FLIP_V;
			}
			g.setClip(this.drawX, this.drawY, this.animations[animationId].partWidth[this.spriteIndex], this.animations[animationId].partHeight[this.spriteIndex]);
			// 20 is Graphics.TOP | Graphics.LEFT, so the draw point is the part's top-left corner,
			// and the clip already matches the part size.
			g.drawRegion(ImageCache.images[this.currentImage], this.animations[animationId].partSrcX[this.spriteIndex], this.animations[animationId].partSrcY[this.spriteIndex], this.animations[animationId].partWidth[this.spriteIndex], this.animations[animationId].partHeight[this.spriteIndex], flip, this.drawX, this.drawY, 20);
		}
	}

	/**
	 * Draws the frame with uniform translucency: the layers are composed into an off-screen image
	 * covering their joint bounds, every pixel gets the alpha, and the result is drawn with
	 * drawRGB. Flip flags are not applied here, and the cell needs at least one layer because
	 * layer 0 seeds the bounds.
	 */
	public void paintFrameAlpha(final Graphics g, final int x, final int y, final int animationId, final int frameSetId, final int frameIndex, final byte alpha)
	{
		int i = 0;
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;
		this.cellIndex = this.animations[animationId].frameCells[frameSetId][frameIndex];
		this.layerCount = this.animations[animationId].cellLayerCount[this.cellIndex];
		final int firstSprite = this.animations[animationId].cellPartIndex[this.cellIndex][i] & 0xFF;
		final int firstX = this.animations[animationId].cellPartX[this.cellIndex][i];
		final int firstY = this.animations[animationId].cellPartY[this.cellIndex][i];
		final int combinedRight = firstX + this.animations[animationId].partWidth[firstSprite];
		final int combinedBottom = firstY + this.animations[animationId].partHeight[firstSprite];
		minX = firstX;
		minY = firstY;
		maxX = combinedRight;
		maxY = combinedBottom;
		// The loop stops above index 0 because layer 0 already seeded the bounds. For example,
		// parts at x 0 with width 10 and at x -3 with width 5 give minX -3 and maxX 10, a
		// 13-pixel-wide image.
		for (i = this.layerCount - 1; i > 0; i--)
		{
			this.spriteIndex = this.animations[animationId].cellPartIndex[this.cellIndex][i];
			if (this.spriteIndex < 0)
			{
				this.spriteIndex += 256;
			}

			minX = Math.min(minX, this.animations[animationId].cellPartX[this.cellIndex][i]);
			minY = Math.min(minY, this.animations[animationId].cellPartY[this.cellIndex][i]);
			maxX = Math.max(maxX, this.animations[animationId].cellPartX[this.cellIndex][i] + this.animations[animationId].partWidth[this.spriteIndex]);
			maxY = Math.max(maxY, this.animations[animationId].cellPartY[this.cellIndex][i] + this.animations[animationId].partHeight[this.spriteIndex]);
		}

		// A mutable MIDP image starts all opaque white, which the pixel pass relies on to make
		// uncovered areas transparent; a zero width or height makes createImage throw.
		final Image img = Image.createImage(maxX - minX, maxY - minY);
		final Graphics imageGraphics = img.getGraphics();
		for (i = 0; i < this.layerCount; ++i)
		{
			this.spriteIndex = this.animations[animationId].cellPartIndex[this.cellIndex][i];
			if (this.spriteIndex < 0)
			{
				this.spriteIndex += 256;
			}
			this.currentImage = this.animations[animationId].imageIds[this.animations[animationId].partImage[this.spriteIndex]];
			this.drawX = this.animations[animationId].cellPartX[this.cellIndex][i] - minX;
			this.drawY = this.animations[animationId].cellPartY[this.cellIndex][i] - minY;
			imageGraphics.setClip(this.drawX, this.drawY, this.animations[animationId].partWidth[this.spriteIndex], this.animations[animationId].partHeight[this.spriteIndex]);
			// drawImage places the whole source image so that the part's source corner lands on
			// the draw point, and the clip keeps only the part's own region.
			imageGraphics.drawImage(ImageCache.images[this.currentImage], this.drawX - this.animations[animationId].partSrcX[this.spriteIndex], this.drawY - this.animations[animationId].partSrcY[this.spriteIndex], 20);
		}

		final int w = maxX - minX;
		final int h = maxY - minY;
		final int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		// White pixels become fully transparent, all others get the given alpha.
		for (i = 0; i < w * h; ++i)
		{
			// -1 is opaque white, 0xFFFFFFFF, and becomes 0x00FFFFFF, which is fully transparent;
			// any part pixel that is pure white is dropped the same way.
			if (rgb[i] == -1)
			{
				rgb[i] = 0xFFFFFF;
			}
			else
			{
				// The byte alpha is sign-extended before the shift, but the bits above 31 fall
				// off, so (byte)0x80 yields a top byte of 0x80.
				rgb[i] = ((rgb[i] & 0xFFFFFF) | alpha << 24);
			}
		}

		// Places the composed image at the origin plus the cell offset plus the bounds' minimum
		// corner, where paintFrame would put the top-left part.
		this.drawX = x + this.animations[animationId].cellX[this.cellIndex] + minX;
		this.drawY = y + this.animations[animationId].cellY[this.cellIndex] + minY;
		g.setClip(this.drawX, this.drawY, maxX - minX, maxY - minY);
		// Passing processAlpha as true makes drawRGB blend using the alpha bytes set above.
		g.drawRGB(rgb, 0, w, this.drawX, this.drawY, maxX - minX, maxY - minY, true);
	}

	/**
	 * Draws a region of the source image; delegates to {@link Graphics#drawRegion}.
	 *
	 * @param g Graphics to draw on
	 * @param src Image to draw
	 * @param srcX x to start drawing from on src
	 * @param srcY y to start drawing from on src
	 * @param srcWidth width in pixels of region on src to draw
	 * @param srcHeight height in pixels of region on src to draw
	 * @param transform transform to apply to region before drawing
	 * @param dstX x where to draw on g
	 * @param dstY y where to draw on g
	 * @param anchor anchor point for positioning (dstX, dstY)
	 */
	public static void drawRegion(final Graphics g, final Image src, final int srcX, final int srcY, final int srcWidth, final int srcHeight, final int transform, final int dstX, final int dstY, final int anchor)
	{
		g.drawRegion(src, srcX, srcY, srcWidth, srcHeight, transform, dstX, dstY, anchor);
	}

	/**
	 * Parsed contents of one .anj file plus the cache indices of its images. Parts are rectangles
	 * in a source image, cells are lists of placed parts with hit boxes, and frame sets map an
	 * action code to frames that each name a cell and a start tick.
	 */
	private final class AnimationSet
	{
		private byte imageCount;
		private String[] imageNames;
		/**
		 * Cache indices from ImageCache.acquireKeyed, parallel to imageNames; -1 after a release.
		 */
		private int[] imageIds;
		private int paletteId;
		private short partCount;
		private byte[] partImage;
		private short[] partSrcX;
		private short[] partSrcY;
		private short[] partWidth;
		private short[] partHeight;
		private short cellCount;
		private byte[] cellX;
		private byte[] cellY;
		private byte[] cellLayerCount;
		private byte[][] cellPartIndex;
		private byte[][] cellPartX;
		private byte[][] cellPartY;
		private byte[][] cellPartFlags;
		private byte[] cellBoxCount;
		private byte[][] cellBoxKinds;
		private byte[][] cellBoxX;
		private byte[][] cellBoxY;
		private short[][] cellBoxWidth;
		private short[][] cellBoxHeight;
		private int frameSetCount;
		private short[] frameSetActions;
		private short[] frameSetSizes;
		/**
		 * Per frame set, the start tick of each frame; findFrameAt reads them as ascending.
		 */
		private short[][] frameStartTicks;
		private short[][] frameCells;

		private AnimationSet(final int paletteId)
		{
			this.paletteId = paletteId;
		}

		/**
		 * Read data from LoadedAnimations.this.input.
		 * Expects the stream to be positioned right after the magic number.
		 * 
		 * @throws Exception Any read exception.
		 */
		private void readData() throws Exception
		{
			// Fields are read in file order: image count and names, parts, cells with their boxes
			// and layers, then frame sets. Each image is acquired from the cache as soon as its
			// name is read.
			this.imageCount = LoadedAnimations.this.input.readByte();
			this.imageNames = new String[this.imageCount];
			this.imageIds = new int[this.imageCount];
			for (int i = 0; i < this.imageCount; ++i)
			{
				// The stored length is 3 more than the name's byte count, so 3 is subtracted
				// before reading.
				this.imageNames[i] = LoadedAnimations.this.readString(LoadedAnimations.this.input.readShort() - 3);
				this.imageIds[i] = ImageCache.acquireKeyed(this.imageNames[i], this.paletteId);
			}
			// Read unsigned, so a set holds up to 255 parts.
			this.partCount = (short)LoadedAnimations.this.input.readUnsignedByte();
			this.partImage = new byte[this.partCount];
			this.partSrcX = new short[this.partCount];
			this.partSrcY = new short[this.partCount];
			this.partWidth = new short[this.partCount];
			this.partHeight = new short[this.partCount];
			for (int i = 0; i < this.partCount; ++i)
			{
				this.partImage[i] = LoadedAnimations.this.input.readByte();
				this.partSrcX[i] = (short)LoadedAnimations.this.input.readUnsignedByte();
				this.partSrcY[i] = (short)LoadedAnimations.this.input.readUnsignedByte();
				this.partWidth[i] = (short)LoadedAnimations.this.input.readUnsignedByte();
				this.partHeight[i] = (short)LoadedAnimations.this.input.readUnsignedByte();
			}
			this.cellCount = LoadedAnimations.this.input.readShort();
			this.cellX = new byte[this.cellCount];
			this.cellY = new byte[this.cellCount];
			this.cellBoxCount = new byte[this.cellCount];
			this.cellBoxKinds = new byte[this.cellCount][];
			this.cellBoxX = new byte[this.cellCount][];
			this.cellBoxY = new byte[this.cellCount][];
			this.cellBoxWidth = new short[this.cellCount][];
			this.cellBoxHeight = new short[this.cellCount][];
			this.cellLayerCount = new byte[this.cellCount];
			this.cellPartIndex = new byte[this.cellCount][];
			this.cellPartX = new byte[this.cellCount][];
			this.cellPartY = new byte[this.cellCount][];
			this.cellPartFlags = new byte[this.cellCount][];
			for (int i = 0; i < this.cellCount; ++i)
			{
				this.cellX[i] = LoadedAnimations.this.input.readByte();
				this.cellY[i] = LoadedAnimations.this.input.readByte();
				this.cellBoxCount[i] = LoadedAnimations.this.input.readByte();
				// Box arrays are allocated only for cells that have boxes; the others stay null.
				if (this.cellBoxCount[i] > 0)
				{
					this.cellBoxKinds[i] = new byte[this.cellBoxCount[i]];
					this.cellBoxX[i] = new byte[this.cellBoxCount[i]];
					this.cellBoxY[i] = new byte[this.cellBoxCount[i]];
					this.cellBoxWidth[i] = new short[this.cellBoxCount[i]];
					this.cellBoxHeight[i] = new short[this.cellBoxCount[i]];
					for (int k = 0; k < this.cellBoxCount[i]; ++k)
					{
						this.cellBoxKinds[i][k] = LoadedAnimations.this.input.readByte();
						this.cellBoxX[i][k] = LoadedAnimations.this.input.readByte();
						this.cellBoxY[i][k] = LoadedAnimations.this.input.readByte();
						this.cellBoxWidth[i][k] = (short)LoadedAnimations.this.input.readUnsignedByte();
						this.cellBoxHeight[i][k] = (short)LoadedAnimations.this.input.readUnsignedByte();
					}
				}
				this.cellLayerCount[i] = LoadedAnimations.this.input.readByte();
				this.cellPartIndex[i] = new byte[this.cellLayerCount[i]];
				this.cellPartX[i] = new byte[this.cellLayerCount[i]];
				this.cellPartY[i] = new byte[this.cellLayerCount[i]];
				this.cellPartFlags[i] = new byte[this.cellLayerCount[i]];
				for (int k = 0; k < this.cellLayerCount[i]; ++k)
				{
					this.cellPartIndex[i][k] = LoadedAnimations.this.input.readByte();
					this.cellPartX[i][k] = LoadedAnimations.this.input.readByte();
					this.cellPartY[i][k] = LoadedAnimations.this.input.readByte();
					this.cellPartFlags[i][k] = LoadedAnimations.this.input.readByte();
				}
			}
			// The frame set count is a signed byte; indexOfAction searches each set's action code.
			this.frameSetCount = LoadedAnimations.this.input.readByte();
			this.frameSetActions = new short[this.frameSetCount];
			this.frameSetSizes = new short[this.frameSetCount];
			this.frameStartTicks = new short[this.frameSetCount][];
			this.frameCells = new short[this.frameSetCount][];
			for (int i = 0; i < this.frameSetCount; ++i)
			{
				this.frameSetActions[i] = LoadedAnimations.this.input.readShort();
				this.frameSetSizes[i] = LoadedAnimations.this.input.readShort();
				this.frameStartTicks[i] = new short[this.frameSetSizes[i]];
				this.frameCells[i] = new short[this.frameSetSizes[i]];
				for (int k = 0; k < this.frameSetSizes[i]; ++k)
				{
					this.frameStartTicks[i][k] = LoadedAnimations.this.input.readShort();
					// Each frame's cell index points into the cell arrays read above.
					this.frameCells[i][k] = LoadedAnimations.this.input.readShort();
				}
			}
		}
	}
}
