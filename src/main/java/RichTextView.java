import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A word-wrapping, paged text box with colour markup.
 * Markup: %n% new line, %cN% colour N of the palette, %c% back to the default colour.
 * CJK text wraps at any character, ASCII text between words.
 */
public class RichTextView
{
	private static final String NEWLINE = "%n%";

	/** Wrap width, in pixels. */
	public int width;

	/** Height of one page, in pixels. */
	public int visibleHeight;

	private Font font;
	private int lineHeight;
	private int[] colors;
	private int textColor;

	/** Source lines, as separated by %n%. */
	private String[] sourceLines;

	/** Wrapped lines: their characters and the colour of each (-1 = default, N = palette N). */
	private String[] lines;
	private byte[][] lineColors;
	private int lineCount;

	/** Typewriter state: page being typed and characters shown so far. */
	private int typedPage;
	private int typedChars;

	public RichTextView()
	{
		this.font = Font.getDefaultFont();
		// Two pixels of spacing are added below each line of the font.
		this.lineHeight = this.font.getHeight() + 2;
		this.colors = new int[0];
		this.sourceLines = new String[0];
		this.lines = new String[0];
		this.lineColors = new byte[0][];
		this.typedPage = -1;
	}

	public void setFont(Font font)
	{
		this.font = font;
		this.lineHeight = font.getHeight() + 2;
		layout();
	}

	public void setColors(int[] palette)
	{
		this.colors = palette;
	}

	public void setTextColor(int rgb)
	{
		this.textColor = rgb;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.visibleHeight = height;
		layout();
	}

	public void setText(String text)
	{
		String[] parts = new String[0];
		int start = 0;
		int end;
		while ((end = text.indexOf(NEWLINE, start)) > -1) {
			parts = append(parts, text.substring(start, end));
			start = end + NEWLINE.length();
		}
		// A trailing %n% leaves an empty last line.
		this.sourceLines = append(parts, text.substring(start));
		layout();
	}

	public void setLine(int index, String text)
	{
		// Missing lines before the index are filled with empty strings.
		while (this.sourceLines.length <= index) {
			this.sourceLines = append(this.sourceLines, "");
		}
		this.sourceLines[index] = text;
		layout();
	}

	public void setLines(String[] lines)
	{
		this.sourceLines = new String[lines.length];
		System.arraycopy(lines, 0, this.sourceLines, 0, lines.length);
		layout();
	}

	public void clear()
	{
		this.sourceLines = new String[0];
		layout();
	}

	public int getContentHeight()
	{
		return this.lineCount * this.lineHeight;
	}

	/** Number of pages of {@link #visibleHeight}. */
	public int pageCount()
	{
		int perPage = linesPerPage();
		// This rounds up, e.g. 7 lines at 3 per page gives 3 pages. After clear() there are no
		// lines and no pages.
		return (this.lineCount + perPage - 1) / perPage;
	}

	public void paint(Graphics g, int x, int y)
	{
		drawText(g, x, y, Graphics.TOP | Graphics.LEFT, -1, true);
	}

	public void drawPage(Graphics g, int x, int y, int page)
	{
		drawText(g, x, y, Graphics.TOP | Graphics.LEFT, page, true);
	}

	/**
	 * Draws the whole text (page -1) or one page. With HCENTER or RIGHT in the anchor each line is
	 * centred or right-aligned inside [x, x + width]. The last argument is passed by every caller as
	 * true and has no effect.
	 */
	public void drawText(Graphics g, int x, int y, int anchor, int page, boolean flag)
	{
		drawLines(g, x, y, anchor, page, -1);
	}

	/**
	 * Reveals the page one character per call. When complete is true the whole page is drawn.
	 * Returns true once the whole page is visible.
	 */
	public boolean drawTyping(Graphics g, int x, int y, int page, boolean complete)
	{
		// A change of page restarts the typing. layout() sets typedPage to -1, so any change of
		// text, font or size restarts it as well.
		if (page != this.typedPage) {
			this.typedPage = page;
			this.typedChars = 0;
		}
		int total = 0;
		int first = page * linesPerPage();
		int last = Math.min(this.lineCount, first + linesPerPage());
		for (int i = first; i < last; i++) {
			total += this.lines[i].length();
		}
		if (complete) {
			this.typedChars = total;
		} else if (this.typedChars < total) {
			this.typedChars++;
		}
		drawLines(g, x, y, Graphics.TOP | Graphics.LEFT, page, this.typedChars);
		// A page past the end has total 0, so it reports complete at once.
		return this.typedChars >= total;
	}

	private int linesPerPage()
	{
		// This is at least one, so a page is never empty and the page arithmetic never divides by
		// zero.
		return Math.max(1, this.visibleHeight / this.lineHeight);
	}

	// Draws the lines of the page (all when page is -1), at most limit characters (all when limit is -1).
	private void drawLines(Graphics g, int x, int y, int anchor, int page, int limit)
	{
		int first = 0;
		int last = this.lineCount;
		if (page > -1) {
			first = page * linesPerPage();
			last = Math.min(this.lineCount, first + linesPerPage());
		}
		g.setFont(this.font);
		for (int i = first; i < last; i++) {
			String line = this.lines[i];
			int lineX = x;
			if ((anchor & Graphics.HCENTER) != 0) {
				// The shift binds looser than the subtraction, so half the spare width is added:
				// width 100 and a string 60 wide start at x + 20.
				lineX = x + (this.width - this.font.stringWidth(line) >> 1);
			} else if ((anchor & Graphics.RIGHT) != 0) {
				lineX = x + this.width - this.font.stringWidth(line);
			}
			int end = line.length();
			if (limit > -1) {
				// The limit counts characters across the lines of the page, so once it is used up
				// no later line is drawn.
				if (limit == 0) {
					return;
				}
				end = Math.min(end, limit);
				limit -= end;
			}
			int runStart = 0;
			while (runStart < end) {
				int runEnd = runStart + 1;
				while (runEnd < end && this.lineColors[i][runEnd] == this.lineColors[i][runStart]) {
					runEnd++;
				}
				byte color = this.lineColors[i][runStart];
				// An index outside the palette, including -1 and wrapped negatives, falls back to
				// the text colour.
				g.setColor(color < 0 || color >= this.colors.length ? this.textColor : this.colors[color]);
				// Each run is placed by the width of the line up to it, so pieces of one line join
				// without gaps.
				g.drawString(line.substring(runStart, runEnd), lineX + this.font.substringWidth(line, 0, runStart),
						y + (i - first) * this.lineHeight, Graphics.TOP | Graphics.LEFT);
				runStart = runEnd;
			}
		}
	}

	// Parses the markup of the source lines and wraps them to the width.
	private void layout()
	{
		this.lines = new String[0];
		this.lineColors = new byte[0][];
		this.lineCount = 0;
		this.typedPage = -1;
		// The colour is not reset between source lines, so a %cN% stays in effect past %n% until
		// %c%.
		byte color = -1;
		for (int n = 0; n < this.sourceLines.length; n++) {
			String src = this.sourceLines[n];
			StringBuffer chars = new StringBuffer();
			// Markup only removes characters, so the stripped text never outgrows this array.
			byte[] charColors = new byte[src.length()];
			int i = 0;
			while (i < src.length()) {
				char c = src.charAt(i);
				if (c == '%' && i + 2 < src.length() && src.charAt(i + 1) == 'c') {
					int close = src.indexOf('%', i + 2);
					if (close == i + 2) {
						color = -1;
						i = close + 1;
						continue;
					}
					if (close > i + 2) {
						try {
							// The cast wraps large numbers, e.g. 200 becomes -56 and then draws in
							// the default colour. A non-numeric tag is kept as plain text.
							color = (byte) Integer.parseInt(src.substring(i + 2, close));
							i = close + 1;
							continue;
						} catch (NumberFormatException e) {
						}
					}
				}
				charColors[chars.length()] = color;
				chars.append(c);
				i++;
			}
			wrap(chars.toString(), charColors);
		}
	}

	// Splits one source line into lines no wider than the width.
	private void wrap(String text, byte[] charColors)
	{
		int lineStart = 0;
		int pos = 0;
		// An empty source line still gives one empty line, so "%n%%n%" leaves a blank line.
		if (text.length() == 0) {
			addLine(text, charColors, 0, 0);
			return;
		}
		while (pos < text.length()) {
			// the next unit: a run of ASCII letters and digits, or a single character
			int unitEnd = pos + 1;
			if (isWordChar(text.charAt(pos))) {
				while (unitEnd < text.length() && isWordChar(text.charAt(unitEnd))) {
					unitEnd++;
				}
			}
			// The width is measured from the line start through the whole unit, so a word is never
			// split while it fits on a line of its own.
			if (this.font.substringWidth(text, lineStart, unitEnd - lineStart) <= this.width) {
				pos = unitEnd;
				continue;
			}
			if (pos > lineStart) {
				// the unit goes to the next line; a space at the break is dropped
				addLine(text, charColors, lineStart, pos);
				// Only one space is dropped at a break.
				if (text.charAt(pos) == ' ') {
					pos++;
				}
				lineStart = pos;
				continue;
			}
			// a unit wider than the line on its own is broken per character
			int fit = pos + 1;
			while (fit < unitEnd && this.font.substringWidth(text, lineStart, fit + 1 - lineStart) <= this.width) {
				fit++;
			}
			addLine(text, charColors, lineStart, fit);
			lineStart = fit;
			pos = fit;
		}
		if (pos > lineStart) {
			addLine(text, charColors, lineStart, pos);
		}
	}

	private static boolean isWordChar(char c)
	{
		return c > ' ' && c < 128;
	}

	private void addLine(String text, byte[] charColors, int start, int end)
	{
		if (this.lineCount == this.lines.length) {
			String[] newLines = new String[this.lineCount + 10];
			System.arraycopy(this.lines, 0, newLines, 0, this.lineCount);
			this.lines = newLines;
			byte[][] newColors = new byte[this.lineCount + 10][];
			System.arraycopy(this.lineColors, 0, newColors, 0, this.lineCount);
			this.lineColors = newColors;
		}
		byte[] colors = new byte[end - start];
		System.arraycopy(charColors, start, colors, 0, end - start);
		this.lines[this.lineCount] = text.substring(start, end);
		this.lineColors[this.lineCount] = colors;
		this.lineCount++;
	}

	private static String[] append(String[] array, String s)
	{
		String[] tmp = new String[array.length + 1];
		System.arraycopy(array, 0, tmp, 0, array.length);
		tmp[array.length] = s;
		return tmp;
	}
}
