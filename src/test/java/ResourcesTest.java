/*
 * Loads every level scene, animation set, image, music and text file from the classpath through
 * the game's own loaders and draws them to an off-screen 176x208 Graphics, so a missing or
 * malformed resource fails here. Emu.init runs once for the class, and the tests that load images
 * first create an ImageCache. Images and animations are only read when loadQueued is called after
 * loadScene, load or acquire. Two tests write small scene and animation files into the classpath
 * root to check how the parsers handle unusual input. Static Config entries that a test changes
 * are put back in finally blocks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The resource files (tools/gen_resources.py) load through the game's own loaders, under every name the code asks for. */
public class ResourcesTest {
    // images drawn without a null check: GameCanvas (title, menu, soft keys), GameScene (talk box, name plate, quest mark)
    private static final String[] DRAWN = {"menu_3", "title_7", "title_frame", "title_word", "menu_4", "menu_2", "ui02",
            "title_46", "duihuakuang1", "duihuakuang2", "questlabel"};
    // the Config.battleImageNames the battle draws (BattleScene.paintActionRing/paintGaugeIcons/paintPartyStatus; 11 is the window skin)
    private static final int[] HUD = {1, 3, 4, 6, 8, 11, 13, 17, 18};

    /**
     * One shared drawing target, the same 176x208 size every TileMap here is built with.
     */
    private static Graphics screen;

    @BeforeClass
    public static void setUp() {
        Emu.init();
        screen = Image.createImage(176, 208).getGraphics();
    }

    private static TileMap load(ImageCache cache, int level) {
        // Checks that the scene file exists first, so a missing level fails with its file name and
        // not deeper inside the loader.
        assertNotNull(level + ".sce", ResourcesTest.class.getResourceAsStream("/" + level + ".sce"));
        TileMap map = new TileMap(176, 208);
        map.loadScene(Integer.toString(level));
        // Reads the images the scene asked for, so a later draw finds them.
        cache.loadQueued();
        return map;
    }

    // the value of property code on object i (only the array of its type holds a nonzero value); MIN_VALUE if absent
    private static int prop(TileMap map, int i, int code) {
        // Returns the first match, so a code listed twice yields its first value. For example,
        // byte 0 + short -3 + int 0 gives -3.
        for (int j = 0; j < map.propertyCodes[i].length; j++) {
            if (map.propertyCodes[i][j] == code) {
                return map.byteArgs[i][j] + map.shortArgs[i][j] + map.intArgs[i][j];
            }
        }
        return Integer.MIN_VALUE;
    }

    @Test
    public void everyLevelLoadsAndDrawsItsTiles() {
        ImageCache cache = new ImageCache();
        // Levels are numbered 1 to 23, and one cache serves all of them.
        for (int level = 1; level <= 23; level++) {
            TileMap map = load(cache, level);
            assertEquals("level " + level, 15, map.mapColumns);
            assertEquals(17, map.mapRows);
            assertEquals(3, map.layerCount);            // LevelView puts actors on layer 2
            for (int layer = 0; layer < 3; layer++) {
                map.drawLayer(screen, layer, 0, 0);      // a missing tile image throws here
            }
        }
    }

    @Test
    public void everyExitLeadsToAnEntryOfItsLevel() {
        ImageCache cache = new ImageCache();
        // Indexed by level number, so slot 0 stays null.
        TileMap[] maps = new TileMap[24];
        for (int level = 1; level <= 23; level++) {
            maps[level] = load(cache, level);
        }
        assertTrue("a new game starts at level 16, entry 0", hasEntry(maps[16], 0));
        for (int level = 1; level <= 23; level++) {
            TileMap map = maps[level];
            for (int i = 0; i < map.spriteIds.length; i++) {
                // Objects of sprite 101 whose -22203 property is -3 are taken as exits, with the
                // target level in property 30893 and the entry id in -2006.
                if (map.spriteIds[i] == 101 && prop(map, i, -22203) == -3) {
                    int to = prop(map, i, 30893);
                    int entry = prop(map, i, -2006);
                    // The range check comes first, so && stops before maps[to] could reach the
                    // null slot 0 or go past the array.
                    assertTrue("level " + level + " exits to " + to + "/" + entry,
                            to >= 1 && to <= 23 && hasEntry(maps[to], entry));
                }
            }
        }
    }

    private static boolean hasEntry(TileMap map, int entry) {
        for (int i = 0; i < map.spriteIds.length; i++) {
            // An entry point is a sprite 102 object whose first short argument is its entry id.
            if (map.spriteIds[i] == 102 && map.shortArgs[i][0] == entry) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyAnimationIdLoadsAndPaintsEachAction() {
        ImageCache cache = new ImageCache();
        LoadedAnimations anims = new LoadedAnimations();
        anims.load(Config.animationIds.length, Config.animationIds);   // a missing .anj throws here
        cache.loadQueued();                                            // and the images it names
        for (int i = 0; i < Config.animationIds.length; i++) {
            int set = anims.indexOfId(Config.animationIds[i]);
            boolean[] seen = new boolean[64];
            // The seen array records which frame index each action resolved to, so two actions
            // landing on the same index fail as a lacking action. The array has 64 slots, so
            // indexOfAction must stay below 64.
            for (int action = 0; action <= 23; action++) {
                if (action == 15) {
                    continue;                            // the one action id neither the map nor the battle asks for
                }
                int frames = anims.indexOfAction(set, action);
                assertFalse("id " + Config.animationIds[i] + " lacks action " + action, seen[frames]);
                seen[frames] = true;
                assertTrue(anims.getFrameCount(set, frames) > 0);
                // Paints the frame found at time 0 in the centre of the screen (half of 176x208).
                anims.paintFrame(screen, 88, 104, set, frames, anims.findFrameAt(set, frames, 0));
            }
        }
    }

    @Test
    public void aSpriteAttachedInAction0LoadsItsFrames() {
        // Only the constructor call is needed here, and no reference to the cache is kept.
        new ImageCache();
        LoadedAnimations anims = new LoadedAnimations();
        anims.load(1, new short[] {350});
        Effect effect = new Effect((short) 350);
        effect.attach(anims);
        assertEquals(1, effect.frameCount);          // blank.anj: one frame per action
    }

    @Test
    public void anAnimationFileWithAWrongHeaderLeavesTheOtherSetsLoaded() throws Exception {
        // Four bytes that cannot be a valid animation header.
        put("bad_test.anj", new byte[] {1, 2, 3, 4});
        new ImageCache();
        LoadedAnimations anims = new LoadedAnimations();
        Config.animationFiles[0] = "bad_test";
        try {
            anims.load(2, new short[] {Config.animationIds[0], Config.animationIds[1]});
        } finally {
            // Restored even if load throws, so the other tests still see the blank animation file.
            Config.animationFiles[0] = "blank";
        }
        // Set 1, the second id, still has its single blank frame even though set 0 failed.
        assertEquals(1, anims.getFrameCount(1, anims.indexOfAction(1, 0)));
        anims.release();
    }

    @Test
    public void aStringPropertyIsReadAndThePropertiesAfterItToo() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(68).order(ByteOrder.LITTLE_ENDIAN);
        // The 68 bytes fill exactly: 54 before the properties, 8 for the string property and 6 for
        // the one after it. A reader that got the string's length wrong would misread the 77.
        b.putInt(1).putShort((short) 103).putInt(0).putInt(0).put(new byte[36]).putInt(2);
        b.putShort((short) 7).putShort((short) 5).put("abc\0".getBytes());     // type 7: a 4-byte string field
        b.putShort((short) 1).putShort((short) 6).putShort((short) 77);
        TileMap map = new TileMap(176, 208);
        scene(map, 0x10, b.array());
        assertEquals("abc", map.stringArgs[0][0]);
        // 77 in the second slot shows that reading picked up right after the string's four bytes.
        assertEquals(77, map.shortArgs[0][1]);
    }

    @Test
    public void aSceneWithoutMapFlagsKeepsNoneOfTheLastAndAMissingSceneIsOnlyReported() throws Exception {
        TileMap map = new TileMap(176, 208);
        // Flags 0x20 with a one-byte section set the map flag at (0, 0) to 1.
        scene(map, 0x20, new byte[] {1});
        assertEquals(1, map.getMapFlag(0, 0));
        scene(map, 0, new byte[0]);
        // Reloading with no map flags must clear the flag and not carry over the previous scene's
        // value.
        assertEquals(0, map.getMapFlag(0, 0));
        // A missing scene must return without throwing. No assert follows, so an exception is the
        // only way this part fails.
        map.loadScene("no_such_scene");
    }

    // a one-tile scene with no images: the header, then the given sections
    private static void scene(TileMap map, int flags, byte[] sections) throws Exception {
        // The header is 18 bytes with the flags short inside it, so the buffer is exactly header
        // plus sections. Each call overwrites the same test_scene.sce.
        ByteBuffer b = ByteBuffer.allocate(18 + sections.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(16).putInt(16).put((byte) 16).put((byte) 16).putShort((short) flags).putInt(0).putShort((short) 0);
        put("test_scene.sce", b.put(sections).array());
        map.loadScene("test_scene");
    }

    // writes a file at the classpath root, where the loaders look
    private static void put(String name, byte[] bytes) throws Exception {
        // The compiled test class sits in the default package, so its directory is the classpath
        // root.
        File dir = new File(ResourcesTest.class.getResource("ResourcesTest.class").toURI()).getParentFile();
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        // The file is deleted only when the JVM exits, not after the test.
        f.deleteOnExit();
    }

    @Test
    public void everyDrawnImageLoadsInTheSizeItsDrawingNeeds() {
        ImageCache cache = new ImageCache();
        String[] names = new String[DRAWN.length + HUD.length];
        System.arraycopy(DRAWN, 0, names, 0, DRAWN.length);
        for (int k = 0; k < HUD.length; k++) {
            // HUD holds indices into Config.battleImageNames, so names ends up as the DRAWN names
            // followed by the battle images.
            names[DRAWN.length + k] = Config.battleImageNames[HUD[k]];
        }
        int[] ids = new int[names.length];
        for (int k = 0; k < names.length; k++) {
            ids[k] = ImageCache.acquire(names[k]);
        }
        cache.loadQueued();
        for (int k = 0; k < names.length; k++) {
            // acquire only hands out ids; the images exist after loadQueued, so each slot must be
            // filled by now.
            assertNotNull(names[k] + ".rsp", ImageCache.images[ids[k]]);
        }
        // ids[0] is menu_3.
        assertEquals("five 35-px soft-key cells", 175, ImageCache.images[ids[0]].getWidth());
        // ids[8] and ids[9] are the two talk-box images, and DRAWN.length + 5 is HUD[5], entry 11.
        // With a 2-pixel side, 2 / 3 in integer division gives 0.
        int[] tiled = {ids[8], ids[9], ids[DRAWN.length + 5]};    // Util.drawTiledFrame steps by a third: 0 never ends
        for (int k = 0; k < tiled.length; k++) {
            assertTrue(ImageCache.images[tiled[k]].getWidth() >= 3 && ImageCache.images[tiled[k]].getHeight() >= 3);
        }
    }

    @Test
    public void musicAndTextFilesArePresent() {
        // These files are only checked for presence and are not parsed.
        String[] names = {"/bgm2.mid", "/bgm10.mid", "/soco.bin"};   // MidiPlayer.playTrack, GameCanvas2.loadTextResource
        for (int k = 0; k < names.length; k++) {
            assertNotNull(names[k], getClass().getResourceAsStream(names[k]));
        }
    }
}
