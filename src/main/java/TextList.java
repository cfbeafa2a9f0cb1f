import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Rows of column texts. The texts, truncation points and scroll positions live in static slot
 * arrays, as does the font, so every TextList shares them.
 */
public class TextList
{
	/** Current display width, in pixels, of the List. */
	public int viewWidth;
	
	/** Current display height, in pixels, of the List. */
	public int viewHeight;
	
	/** Number of visible rows. */
	public int visibleRows;
	
	/** Vertical offset of the list, half of the height left unused by the rows. */
	public int topOffset;
	
	/** Vertical offset, in rows, of the list top row which is in visible area. */
	public int scrollTop;
	
	/** Horizontal distance in pixels between columns. */
	public int columnGap;
	
	/** Font used to draw and measure the texts. */
	private static Font font;
	
	/** Height of a row. */
	public int rowHeight;
	
	/** Number of pixels separating rows. */
	public int rowSpacing;
	
	/** Index of the current selected row in {@link #items} array. */
	public int selected;
	
	/** Number of columns. */
	public int columnCount;
	
	/** Display width of each column. */
	public int[] columnWidths;
	
	/** Current number of rows. */
	public int itemCount;
	
	/** Rows of the list as {@link TextList.Item} objects. */
	public TextList.Item[] items;
	
	private static final int INITIAL_CAPACITY = 10;
	private static final byte SCROLL_STEP = 2;
	private static final String SPACER = "    "; 
	private static final String ELLIPSIS = "...";
	private static int[] scrollPositions;
	private static int[] truncateAt;
	private static String[] texts;
	
	public TextList()
	{
		// Font.getFont(64, 0, 8) is FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_SMALL.
		font = Font.getFont(64, 0, 8);
	}
	
	/**
	 * Initializes the list parameters.
	 * 
	 * @param width Current display width, in pixels, of the List.
	 * @param height Current display height, in pixels, of the List.
	 * @param font Font used to draw and measure the texts.
	 * @param columnGap Horizontal distance in pixels between columns.
	 * @param rowHeight Height of a row.
	 * @param rowSpacing Number of pixels separating rows.
	 * @param columnWidths Display width of each column.
	 */
	public void setup(final int width, final int height, final Font font, final int columnGap, final int rowHeight, final int rowSpacing, final int[] columnWidths)
	{
		// Replaces the font for every list. The shared text slots are not cleared; reset does
		// that.
		TextList.font = font;
		this.selected = 0;
		this.scrollTop = 0;
		this.columnGap = columnGap;
		this.rowHeight = rowHeight;
		this.rowSpacing = rowSpacing;
		this.itemCount = 0;
		this.columnCount = columnWidths.length;
		this.columnWidths = columnWidths;
		this.items = new TextList.Item[INITIAL_CAPACITY];
		setViewSize(width, height);
	}
	
	public void reset()
	{
		this.selected = 0;
		this.scrollTop = 0;
		this.itemCount = 0;
		// Drops the text slots of all lists at once. Rows left in items still point at those slot
		// indices.
		scrollPositions = null;
		truncateAt = null;
		texts = null;
	}
	
	/**
	 * Sets and adjust the values of {@link #viewWidth}, {@link #viewHeight}, {@link #visibleRows}, {@link #topOffset}.
	 * 
	 * @param width Current display width, in pixels, of the List.
	 * @param height Current display height, in pixels, of the List.
	 */
	public void setViewSize(final int width, final int height)
	{
		this.viewWidth = width;
		this.viewHeight = height;
		// n rows take n * rowHeight + (n - 1) * rowSpacing, so one spacing is added before
		// dividing. Height 100, row 18 and spacing 2 give 102 / 20 = 5 rows.
		this.visibleRows = (this.viewHeight + this.rowSpacing) / (this.rowHeight + this.rowSpacing);
		// The shift binds weaker than + and -, so the whole leftover is halved: (102 - 100) >> 1 =
		// 1.
		this.topOffset = this.viewHeight + this.rowSpacing - this.visibleRows * (this.rowHeight + this.rowSpacing) >> 1;
	}
	
	/**
	 * Adds a row to the end of the list.
	 * 
	 * @param itemId Item id to be added.
	 * @param itemColumns Array of column strings to be added.
	 */
	public void addItem(final int itemId, final String[] itemColumns)
	{
		if (this.itemCount == this.items.length)
		{
			final TextList.Item[] tempItems = new TextList.Item[this.items.length + INITIAL_CAPACITY];
			System.arraycopy(this.items, 0, tempItems, 0, this.items.length);
			this.items = tempItems;
		}
		
		final int[] textSlots = new int[this.columnCount];
		for (int k = this.columnCount - 1; k >= 0; --k)
		{
			textSlots[k] = fitText(itemColumns[k], this.columnWidths[k]);
		}
		
		this.items[this.itemCount++] = new TextList.Item(itemId, textSlots);
		
		// If the selection was on the last row before this add and rows extend past the view, the
		// view moves down one row.
		if (this.selected == this.itemCount - 2 && this.scrollTop + this.visibleRows < this.itemCount)
		{
			++this.scrollTop;
		}
	}
	
	/**
	 * Removes the specified row from the list.
	 * 
	 * @param index Row index to be removed.
	 */
	public void removeItem(final int index)
	{
		for (int k = this.columnCount - 1; k >= 0; --k)
		{
			clearText(this.items[index].textSlots[k]);
		}
		this.items[index].clearTextSlots();
		this.items[index] = null;
		
		for (int k = index; k < this.itemCount - 1; ++k)
		{
			this.items[k] = this.items[k + 1];
		}
		
		this.items[this.itemCount - 1] = null;
		--this.itemCount;
		
		// Keeps the selection on an existing row; it stays 0 when the list becomes empty.
		if (this.selected >= this.itemCount && this.selected != 0)
		{
			--this.selected;
		}
		
		if (this.selected == this.itemCount - 1 && this.scrollTop > 0)
		{
			--this.scrollTop;
		}
	}
	
	/**
	 * Reserves a String array slot for the specified text and computes where it must be truncated to fit the specified width.
	 * An array of scroll position offsets and an array of truncate indices are also initialized.
	 * 
	 * @param text String to be fitted to the specified width.
	 * @param width Width of the area available for the specified text.
	 * @return Array slot index reserved for the specified text.
	 */
	public int fitText(final String text, final int width)
	{
		// Reuses the highest free slot; otherwise the three slot arrays grow together by
		// INITIAL_CAPACITY and must stay the same length.
		int index;

		if (scrollPositions != null)
		{
			index = -1;

			for (int k = texts.length - 1; k >= 0; --k)
			{
				if (texts[k] == null)
				{
					index = k;
					break;
				}
			}

			if (index == -1)
			{
				index = texts.length;
				final String[] tempTexts = new String[index + INITIAL_CAPACITY];
				System.arraycopy(texts, 0, tempTexts, 0, index);
				texts = tempTexts;
				final int[] tempTruncateAt = new int[index + INITIAL_CAPACITY];
				System.arraycopy(truncateAt, 0, tempTruncateAt, 0, index);
				truncateAt = tempTruncateAt;
				final int[] tempScrollPositions = new int[index + INITIAL_CAPACITY];
				System.arraycopy(scrollPositions, 0, tempScrollPositions, 0, index);
				scrollPositions = tempScrollPositions;
			}
		}
		else
		{
			index = 0;
			texts = new String[INITIAL_CAPACITY];
			truncateAt = new int[INITIAL_CAPACITY];
			scrollPositions = new int[INITIAL_CAPACITY];
		}

		texts[index] = text;
		scrollPositions[index] = 0;

		// truncateAt 0 means the text fits. Any other value is the prefix length drawn before the
		// ellipsis. A single character that is too wide also ends up at 0 and is drawn whole.
		if (font.stringWidth(texts[index]) > width)
		{
			// Binary search for the longest prefix that fits together with the ellipsis.
			int start = 1;
			int end = texts[index].length() - 1;
			truncateAt[index] = start + end >> 1;

			// Stops on an exact fit, when start reaches end, or when start would not move.
			for (int currentWidth = font.stringWidth(texts[index].substring(0, truncateAt[index]).concat(ELLIPSIS)); currentWidth != width && start < end; currentWidth = font.stringWidth(texts[index].substring(0, truncateAt[index]).concat(ELLIPSIS)))
			{
				if (currentWidth > width)
				{
					end = truncateAt[index];
				}
				else
				{
					if (start == truncateAt[index])
					{
						break;
					}
					
					start = truncateAt[index];
				}

				truncateAt[index] = start + end >> 1;
			}
		}
		else
		{
			truncateAt[index] = 0;
		}

		return index;
	}
	
	/**
	 * Clears the String, its truncate position, and scroll position at the specified text slot.
	 * 
	 * @param index Text slot to be cleared.
	 */
	public void clearText(final int index)
	{
		if (texts == null)
		{
			return;
		}
		
		// Out-of-range slots are ignored.
		if (index < 0 || index >= texts.length)
		{
			return;
		}
		
		texts[index] = null;
		truncateAt[index] = 0;
		scrollPositions[index] = 0;
	}
	
	/**
	 * Returns the String at the specified text slot.
	 * 
	 * @param index Text slot to get the String.
	 * @return String at the specified text slot.
	 */
	public String getText(final int index)
	{
		return texts[index];
	}
	
	/**
	 * Scroll up or down by specified direction.
	 * 
	 * @param direction 2 to move the selection up, 8 to move it down.
	 */
	public void scrollBy(final int direction)
	{
		if (direction == 2)
		{
			if (this.selected > 0)
			{
				--this.selected;
				
				// While rows remain above, the selection is kept off the top visible row.
				if (this.scrollTop > 0 && this.selected <= this.scrollTop)
				{
					--this.scrollTop;
				}
			}
		}
		else if (direction == 8)
		{
			if (this.selected < this.itemCount - 1)
			{
				++this.selected;
				
				// While rows remain below, one row is kept visible below the selection.
				if (this.scrollTop + this.visibleRows < this.itemCount && this.selected >= this.scrollTop + this.visibleRows - 1)
				{
					++this.scrollTop;
				}
			}
		}
	}
	
	/**
	 * Draws the String at the specified text slot within the given area.
	 * Text that fits is aligned right or centred when the anchor asks for it; truncated text is always drawn from the left.
	 * 
	 * @param g Graphics instance to draw.
	 * @param index String slot to be rendered.
	 * @param x Left edge of the area.
	 * @param y Top edge of the area.
	 * @param width Display width available to draw the text.
	 * @param height Display height available to draw the text.
	 * @param anchor Anchor; its RIGHT or HCENTER bit is honoured for text that fits.
	 * @param scroll true to animate the text if it doesn't fit the specified width.
	 */
	public static void drawText(final Graphics g, final int index, int x, final int y, final int width, final int height, int anchor, final boolean scroll)
	{
		g.setFont(font);
		g.setClip(x, y, width, height);
		boolean truncated;
		
		if (truncateAt[index] == 0)
		{
			truncated = false;
			
			if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
			{
				x += width;
				anchor = (Graphics.TOP | Graphics.RIGHT);
			}
			else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
			{
				x += width >> 1;
				anchor = (Graphics.TOP | Graphics.HCENTER);
			}
		}
		else
		{
			// Truncated text starts from the left.
			truncated = true;
			anchor = (Graphics.TOP | Graphics.LEFT);
		}
		
		// Ignoring animation.
		if (!scroll)
		{
			scrollPositions[index] = 0;
			
			if (truncated)
			{
				g.drawString(texts[index].substring(0, truncateAt[index]).concat(ELLIPSIS), x, y, anchor);
			}
			else
			{
				g.drawString(texts[index], x, y, anchor);
			}
		}
		else
		{
			if (!truncated)
			{
				g.drawString(texts[index], x, y, anchor);
			}
			else
			{
				// Width of the text followed by the spacer.
				final int stringWidth = font.stringWidth(texts[index] + SPACER);
				// Move the text left by one step.
				scrollPositions[index] -= SCROLL_STEP;
				
				// Wrap around once the text and spacer have scrolled out completely.
				if (stringWidth + scrollPositions[index] <= 0)
				{
					scrollPositions[index] = 0;
				}

				g.drawString(texts[index] + SPACER, x + scrollPositions[index], y, anchor);
				
				// Repeat the text after the spacer when it comes into the area.
				if (stringWidth + scrollPositions[index] < width)
				{
					g.drawString(texts[index], x + scrollPositions[index] + stringWidth, y, anchor);
				}
			}
		}
	}
	
	// Holds information related to the items.
	public class Item
	{
		// Item id.
		public int itemId;
		
		// Text slot index of each column.
		public int[] textSlots;
		
		public Item(final int id, final int[] textSlots)
		{
			this.itemId = id;
			this.textSlots = textSlots;
		}
		
		/**
		 * Drops the reference to the array of column text slots.
		 */
		public void clearTextSlots()
		{
			this.textSlots = null;
		}
	}
}
