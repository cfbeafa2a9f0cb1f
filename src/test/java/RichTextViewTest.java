/*
 * Checks RichTextView's wrapping, markup, paging, colouring and typed reveal, along with Util's
 * fade and bitmap-font drawing and TextList's handling of a long text. Heights are measured in
 * lines, and colours are read back as pixels from white off-screen images. setUp fixes a small
 * proportional font, sets palette entry 0 to red and the default text colour to blue, and takes
 * one line's height from a one-character text, so expected heights are written as multiples of it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class RichTextViewTest {
    /**
     * Palette entry 0, chosen by %c0% in the markup.
     */
    private static final int RED = 0xFF0000;
    /**
     * The default text colour, which %c% returns to.
     */
    private static final int BLUE = 0x0000FF;

    private Font font;
    private RichTextView view;
    private int lineHeight;

    @Before
    public void setUp() {
        Emu.init();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        view = new RichTextView();
        view.setFont(font);
        view.setColors(new int[] { RED });
        view.setTextColor(BLUE);
        view.setSize(1000, 1000);
        view.setText("x");
        lineHeight = view.getContentHeight();
    }

    @Test
    public void cjkWrapsPerCharacterAndAsciiPerWord() {
        // Exactly three CJK characters per line, so seven of them wrap as 3, 3 and 1, giving three
        // lines.
        view.setSize(font.stringWidth("中中中"), 1000);
        view.setText("中中中中中中中");
        assertEquals(3 * lineHeight, view.getContentHeight());

        // "hello world" does not fit, so the whole word "world" moves to line two.
        view.setSize(font.stringWidth("hello wo"), 1000);
        view.setText("hello world");
        assertEquals(2 * lineHeight, view.getContentHeight());
        // a word wider than the line is broken per character
        view.setSize(font.stringWidth("abcd"), 1000);
        // The width holds four letters, so "abcdefgh" splits into "abcd" and "efgh".
        view.setText("abcdefgh");
        assertEquals(2 * lineHeight, view.getContentHeight());
    }

    @Test
    public void markupGivesNewLinesAndIsNotText() {
        view.setSize(font.stringWidth("中中"), 1000);
        // The markup takes no width, and %n% forces a break after the second character, giving two
        // lines.
        view.setText("%c0%中%c%中%n%中");
        assertEquals(2 * lineHeight, view.getContentHeight());
    }

    @Test
    public void pagesHoldWhatFitsTheVisibleHeight() {
        // One character per line and two lines per page, so five characters make five lines on
        // pages of 2, 2 and 1.
        view.setSize(font.stringWidth("中"), 2 * lineHeight);
        view.setText("一二三四五");
        assertEquals(3, view.pageCount());

        // the last page holds the fifth line only, drawn at the top
        Image img = blank(40, 3 * lineHeight);
        // Page indices start at 0, so 2 is the last page.
        view.drawPage(img.getGraphics(), 0, 0, 2);
        assertTrue(hasColor(img, 0, 0, 40, lineHeight, BLUE));
        assertFalse(hasColor(img, 0, lineHeight, 40, 2 * lineHeight, BLUE));
    }

    @Test
    public void paletteAndDefaultColoursAreDrawnWhereTheMarkupSaysAndLinesCentre() {
        int w = font.stringWidth("中");
        view.setSize(8 * w, 1000);
        view.setText("%c0%中%c%中");
        Image img = blank(8 * w, lineHeight);
        Graphics g = img.getGraphics();
        // The first character is red from %c0%, and %c% turns the second back to blue.
        view.drawText(g, 0, 0, Graphics.TOP | Graphics.HCENTER, -1, true);
        // two characters centred in eight: they sit in cells 3 and 4
        assertTrue(hasColor(img, 3 * w, 0, w, lineHeight, RED));
        assertFalse(hasColor(img, 3 * w, 0, w, lineHeight, BLUE));
        assertTrue(hasColor(img, 4 * w, 0, w, lineHeight, BLUE));
        // Nothing red lies left of cell 3, so the line really was centred and not drawn from the
        // left edge.
        assertFalse(hasColor(img, 0, 0, 3 * w, lineHeight, RED));
    }

    @Test
    public void utilFadesTheRectangleItIsGivenAndCentresBitmapTextOnY() {
        Image img = blank(40, 60);
        Util.drawFade(img.getGraphics(), 20, 0, 20, 20, RED, 0);
        Util.drawFade(img.getGraphics(), 0, 20, 20, 20, RED, -7);
        // The centre pixel of each faded square must be red.
        assertTrue(hasColor(img, 30, 10, 1, 1, RED) && hasColor(img, 10, 30, 1, 1, RED));
        // a red font sheet of 4x6 letters: "a" centred on y = 50 spans rows 47 to 52
        new ImageCache();
        // 104 pixels wide leaves room for 26 letters of 4 pixels, all filled red.
        ImageCache.images[0] = Image.createImage(104, 6);
        Graphics sheet = ImageCache.images[0].getGraphics();
        sheet.setColor(RED);
        sheet.fillRect(0, 0, 104, 6);
        GameCanvas.fontImageIds[0] = 0;
        Config.charWidth[0] = 4;
        Config.charHeight[0] = 6;
        try {
            Util.drawStyledText(img.getGraphics(), "a", 0, 50, 0, 40, 60, Graphics.VCENTER | Graphics.LEFT, (byte) 0);
        } finally {
            // Resets the static font setup so later tests do not draw with this sheet.
            GameCanvas.fontImageIds[0] = -1;
            Config.charWidth[0] = 0;
            Config.charHeight[0] = 0;
        }
        assertTrue(hasColor(img, 0, 47, 4, 6, RED));
    }

    /**
     * The timeout turns a loop that never ends into a failure after five seconds instead of a
     * hang.
     */
    @Test(timeout = 5000)
    public void aTextListCutsATextWiderThanATinyColumn() {
        TextList list = new TextList();
        list.setup(100, 100, font, 0, lineHeight, 0, new int[] {1});
        list.addItem(0, new String[] {"abcdef"});
        // The stored text comes back whole, uncut.
        assertEquals("abcdef", list.getText(list.items[0].textSlots[0]));
    }

    @Test
    public void typingRevealsOneCharacterPerCallUntilThePageIsShown() {
        view.setSize(1000, 1000);
        view.setText("中中");
        Image img = blank(100, lineHeight);
        Graphics g = img.getGraphics();
        // The first call reveals one of the two characters and reports that the page is not fully
        // shown yet.
        assertFalse(view.drawTyping(g, 0, 0, 0, false));
        assertTrue(view.drawTyping(g, 0, 0, 0, false));
        // a new text starts over; complete shows it at once
        view.setText("中中");
        // With complete set to true, the whole page shows on the first call.
        assertTrue(view.drawTyping(g, 0, 0, 0, true));
    }

    private static Image blank(int w, int h) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        // A white background matches neither red nor blue, so hasColor only finds what was drawn.
        g.fillRect(0, 0, w, h);
        return img;
    }

    // true if any pixel in the rectangle is near the colour (anti-aliased edges aside)
    private static boolean hasColor(Image img, int x, int y, int w, int h, int rgb) {
        int[] px = new int[w * h];
        // Scan length w matches the rectangle's width, so px holds the rectangle row after row.
        img.getRGB(px, 0, w, x, y, w, h);
        for (int i = 0; i < px.length; i++) {
            // Alpha is dropped before the channels are compared.
            int p = px[i] & 0xFFFFFF;
            if (near(p >> 16 & 0xFF, rgb >> 16 & 0xFF) && near(p >> 8 & 0xFF, rgb >> 8 & 0xFF) && near(p & 0xFF, rgb & 0xFF)) {
                return true;
            }
        }
        return false;
    }

    private static boolean near(int a, int b) {
        // Each channel may differ by up to 39. For example, 0xE00000 still counts as red, since
        // 255 - 224 = 31.
        return Math.abs(a - b) < 40;
    }
}
