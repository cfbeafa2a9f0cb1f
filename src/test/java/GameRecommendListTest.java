/*
 * Tests the extra screens in `GameCanvas2` and the board list in `ForumInfoLoader`, using a JAD
 * set through `Emu.jad` and a `soco.bin` text file. Before each test the file is written next to
 * this class, at the classpath root, and after the test it is deleted. Game centre and gallery
 * entries are offered only when their JAD keys are present. One test loads a second copy of
 * `GameCanvas2` through `ShortReads`, so the text file is read through streams that deliver it in
 * pieces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameRecommendListTest {
    /**
     * The base JAD has neither `GameCenterUrl` nor `Tj1Url`; tests append these keys when they
     * want the entries offered.
     */
    private static final String JAD = "MIDlet-Name: RecommendTest\nCPID: 1\nGameID: 2\nChannel: 3\nDoCommand: 0,1,2,3,4,5,6\n";
    private File soco;

    @Before
    public void setUp() throws Exception {
        Emu.init();
        // GameCanvas2 reads /soco.bin from the classpath root, where this class is
        File dir = new File(GameRecommendListTest.class.getResource("GameRecommendListTest.class").toURI()).getParentFile();
        soco = new File(dir, "soco.bin");
        FileOutputStream out = new FileOutputStream(soco);
        // The file holds three key=value lines with CRLF endings in UTF-8; the asserted 乙 comes
        // from its last line.
        out.write("更多游戏_描述=更多好游戏\r\n精彩推荐_游戏名_0=甲\r\n精彩推荐_游戏简介_0=乙\r\n".getBytes("UTF-8"));
        out.close();
    }

    @After
    public void tearDown() {
        // Removed so the file cannot leak into other tests that read the classpath root.
        soco.delete();
    }

    /**
     * The JAD is set before the constructor runs, so `GameCanvas2` is built against that JAD.
     */
    private static GameCanvas2 screens(String jad) throws Exception {
        Emu.jad(jad);
        SmsBillingTest.App app = new SmsBillingTest.App();
        return new GameCanvas2(app, Display.getDisplay(app), 176, 208, -6, -7, 0);
    }

    @Test
    public void entriesWithoutAnAddressInTheJadAreNotOffered() throws Exception {
        GameCanvas2 screens = screens(JAD);
        assertFalse(screens.hasGameCenter());
        assertFalse(screens.hasGalleryItems());

        screens = screens(JAD + "GameCenterUrl: http://example.com/c\nTj1Url: http://example.com/1\n");
        assertTrue(screens.hasGameCenter());
        assertTrue(screens.hasGalleryItems());
    }

    @Test
    public void theTextFileIsReadWholeWhenItsStreamGivesItInPieces() throws Exception {
        Emu.jad(JAD + "GameCenterUrl: http://example.com/c\nTj1Url: http://example.com/1\n");
        MIDlet app = new SmsBillingTest.App();
        // A class loaded by another loader is a distinct type from the `GameCanvas2` compiled
        // here, so it can only be built and called through reflection.
        Class<?> c = new ShortReads(Integer.MAX_VALUE).loadClass("GameCanvas2");
        Object screens = c.getConstructor(MIDlet.class, Display.class, int.class, int.class, int.class, int.class, int.class)
                .newInstance(app, Display.getDisplay(app), 176, 208, -6, -7, 0);
        // `lookupText` is static, hence the null receiver; it is called on the `ShortReads` copy,
        // so it reads through that copy's streams.
        assertEquals("乙", c.getMethod("lookupText", String.class).invoke(null, "精彩推荐_游戏简介_0"));
        assertTrue((Boolean) c.getMethod("hasGalleryItems").invoke(screens));
    }

    @Test
    public void isOutdatedAnswersForABoardOnceTheBoardsAreSet() throws Exception {
        MIDlet app = new SmsBillingTest.App();
        ForumInfoLoader boards = new ForumInfoLoader(app, Display.getDisplay(app), -6, -7, 176, 208);
        // `isOutdated` is checked only after `setItems`, with one board index and value answering
        // true and the other false.
        boards.setItems(new String[] {"积分榜", "关卡榜"});
        assertTrue(boards.isOutdated(1, 100));
        assertFalse(boards.isOutdated(0, 0));
    }
}
