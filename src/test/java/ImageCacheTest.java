/*
 * Checks that `ImageCache` decodes `.rsp` files. Before each test it writes `blank_test.rsp`,
 * built from a blank 7×5 PNG made with `ImageIO`, and deletes it afterwards. Each test gets an id
 * from the static `acquire`, loads it with `loadQueuedEntry` on an instance, and reads the static
 * `images` array at that id. A missing file leaves that entry null. A copy of the class loaded
 * through `ShortReads` reads its resources one byte at a time, with or without a failure part way
 * through.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImageCacheTest {
    private File rsp;
    private ImageCache cache;

    @Before
    public void setUp() throws Exception {
        Emu.init();
        cache = new ImageCache();
        // the .rsp container is looked up at the classpath root, where this class is
        File dir = new File(ImageCacheTest.class.getResource("ImageCacheTest.class").toURI()).getParentFile();
        // The base name must match the name passed to `acquire`; the loader adds the `.rsp`
        // extension.
        rsp = new File(dir, "blank_test.rsp");
        FileOutputStream out = new FileOutputStream(rsp);
        // A 7×5 size is used so that width and height can each be checked, and a swap would fail.
        out.write(toRsp(png(7, 5)));
        out.close();
    }

    @After
    public void tearDown() {
        rsp.delete();
    }

    @Test
    public void rspDecodesToThePngItHolds() {
        int id = ImageCache.acquire("blank_test");
        // The entry is loaded explicitly, and then the `images` slot for that id is read.
        cache.loadQueuedEntry(id);
        assertEquals(7, ImageCache.images[id].getWidth());
        assertEquals(5, ImageCache.images[id].getHeight());
    }

    @Test
    public void missingRspGivesNoImage() {
        int id = ImageCache.acquire("no_such_image");
        cache.loadQueuedEntry(id);
        // No exception is expected; the slot is simply left null.
        assertNull(ImageCache.images[id]);
    }

    @Test
    public void rspReadOneByteAtATimeDecodesWholeAndAReadErrorGivesNoImage() throws Exception {
        assertEquals(7, loadOnPhone(false).getWidth());
        assertNull(loadOnPhone(true));
    }

    // the test image, loaded by a cache whose resource streams give one byte a read (and fail after the header)
    private Image loadOnPhone(boolean fail) throws Exception {
        // With 8, the copy's streams fail after the header; with `Integer.MAX_VALUE` they never
        // fail.
        Class<?> c = new ShortReads(fail ? 8 : Integer.MAX_VALUE).loadClass("ImageCache");
        Object loader = c.getConstructor().newInstance();
        int id = (Integer) c.getMethod("acquire", String.class).invoke(null, "blank_test");
        c.getMethod("loadQueuedEntry", int.class).invoke(loader, id);
        // `images` is read from that loaded copy, since its static state is separate from the
        // `ImageCache` used by the other tests.
        return ((Image[]) c.getField("images").get(null))[id];
    }

    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new ARGB `BufferedImage` is all zero, so the PNG is blank and only its size matters.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    // "1.20", the body length (little-endian), then the PNG from byte 16 with every 8th byte scrambled
    private static byte[] toRsp(byte[] png) {
        // The first 16 bytes of the PNG are not stored. For an 80-byte PNG, `len` is 64 and the
        // `.rsp` file is 72 bytes.
        int len = png.length - 16;
        byte[] rsp = new byte[8 + len];
        rsp[0] = '1'; rsp[1] = '.'; rsp[2] = '2'; rsp[3] = '0';
        for (int i = 0; i < 4; i++) {
            // Byte `i` holds bits `8*i` and up, lowest first; a length of 64 is written as 64, 0,
            // 0, 0.
            rsp[4 + i] = (byte) (len >>> (i << 3));
        }
        for (int i = 0; i < len; i++) {
            byte b = png[16 + i];
            // Body bytes at index 0, 8, 16 and so on are stored as 169 minus the PNG byte, and all
            // others are copied unchanged.
            rsp[8 + i] = i % 8 == 0 ? (byte) (169 - b) : b;
        }
        return rsp;
    }
}
