import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameRecommendListTest {
    private static final String JAD = "MIDlet-Name: RecommendTest\nCPID: 1\nGameID: 2\nChannel: 3\nDoCommand: 0,1,2,3,4,5,6\n";
    private File soco;

    @Before
    public void setUp() throws Exception {
        Emu.init();
        // GameCanvas2 reads /soco.bin from the classpath root, where this class is
        File dir = new File(GameRecommendListTest.class.getResource("GameRecommendListTest.class").toURI()).getParentFile();
        soco = new File(dir, "soco.bin");
        FileOutputStream out = new FileOutputStream(soco);
        out.write("更多游戏_描述=更多好游戏\r\n精彩推荐_游戏名_0=甲\r\n精彩推荐_游戏简介_0=乙\r\n".getBytes("UTF-8"));
        out.close();
    }

    @After
    public void tearDown() {
        soco.delete();
    }

    private static GameCanvas2 screens(String jad) throws Exception {
        Emu.jad(jad);
        SmsBillingTest.App app = new SmsBillingTest.App();
        return new GameCanvas2(app, Display.getDisplay(app), 176, 208, -6, -7, 0);
    }

    @Test
    public void entriesWithoutAnAddressInTheJadAreNotOffered() throws Exception {
        GameCanvas2 screens = screens(JAD);
        assertFalse(screens.isDownloadReady());
        assertFalse(screens.hasGalleryItems());

        screens = screens(JAD + "GameCenterUrl: http://example.com/c\nTj1Url: http://example.com/1\n");
        assertTrue(screens.isDownloadReady());
        assertTrue(screens.hasGalleryItems());
    }

    /** The game's classes loaded anew, where /soco.bin arrives one byte a read, as a phone's stream may give it. */
    static class ShortReads extends ClassLoader {
        ShortReads() {
            super(GameRecommendListTest.class.getClassLoader());
        }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (name.indexOf('.') >= 0) {
                return super.loadClass(name, resolve);           // the phone's classes stay shared
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c != null) {
                    return c;
                }
                try {
                    byte[] b = Files.readAllBytes(Paths.get(getParent().getResource(name + ".class").toURI()));
                    return defineClass(name, b, 0, b.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }

        public InputStream getResourceAsStream(String name) {
            return new FilterInputStream(getParent().getResourceAsStream(name)) {
                public int read(byte[] b, int off, int len) throws IOException {
                    return super.read(b, off, Math.min(len, 1));
                }
            };
        }
    }

    @Test
    public void theTextFileIsReadWholeWhenItsStreamGivesItInPieces() throws Exception {
        Emu.jad(JAD + "GameCenterUrl: http://example.com/c\nTj1Url: http://example.com/1\n");
        MIDlet app = new SmsBillingTest.App();
        Class<?> c = new ShortReads().loadClass("GameCanvas2");
        Object screens = c.getConstructor(MIDlet.class, Display.class, int.class, int.class, int.class, int.class, int.class)
                .newInstance(app, Display.getDisplay(app), 176, 208, -6, -7, 0);
        assertEquals("乙", c.getMethod("lookupText", String.class).invoke(null, "精彩推荐_游戏简介_0"));
        assertTrue((Boolean) c.getMethod("hasGalleryItems").invoke(screens));
    }

    @Test
    public void isOutdatedAnswersForABoardOnceTheBoardsAreSet() throws Exception {
        MIDlet app = new SmsBillingTest.App();
        ForumInfoLoader boards = new ForumInfoLoader(app, Display.getDisplay(app), -6, -7, 176, 208);
        boards.setItems(new String[] {"积分榜", "关卡榜"});
        assertTrue(boards.isOutdated(1, 100));
        assertFalse(boards.isOutdated(0, 0));
    }
}
