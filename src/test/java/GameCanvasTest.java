/*
 * Drives the real game through the `Play` helper: it presses keys, steps frames and waits on
 * conditions over static `GameCanvas` fields. Results are checked through `currentState` codes
 * that recur across the tests: -3 for the sound prompt, -5 for the title, -6 for the main menu, -7
 * for play, -8 for the exit dialog, -10 for the pause screen and -11 for the slot list.
 * `connectFrom` puts a `Proxy` in place of the emulator behind `MIDletBridge`, records the phone
 * requests, then puts the shared emulator back. The save test first overwrites the live game data
 * and then continues, so only a loaded save can explain the asserted values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The title, the main menu and the save slot list, driven by keys through GameCanvas. */
public class GameCanvasTest {
    private Play play;
    private GameCanvas canvas;

    @Before
    public void setUp() throws Exception {
        // A new `Play` for each test; its canvas is kept so tests can send keys straight to it and
        // read `running` and `paused`.
        play = new Play();
        canvas = play.canvas;
    }

    @Test
    public void aNewGameFromTheTitleMenuStartsAtLevel16() throws Exception {
        play.until(() -> GameCanvas.currentState == -3);     // no Logo1: straight to the sound prompt
        play.press(Play.FIRE);                               // 是
        assertEquals(-5, GameCanvas.currentState);
        play.press(Play.FIRE);                               // 按任意键继续
        assertEquals(-6, GameCanvas.currentState);
        // The menu is chosen from only once `countdownDone` reaches 1; the same wait guards every
        // later `choose` on the title menu.
        play.until(() -> GameCanvas.countdownDone == 1);
        play.choose(1);                                      // 新游戏

        // The new game is confirmed by `stageId` becoming 16 first, then by the state being -7.
        play.until(() -> GameScene.stageId == 16);
        assertEquals(-7, GameCanvas.currentState);
    }

    @Test
    public void theRulesAndAboutScreensReturnToTheMenuAndTheExitDialogQuits() throws Exception {
        play.toMenu();
        play.choose(4);                                      // 关于: state 3
        assertEquals(3, GameCanvas.currentState);
        play.press(Play.FIRE);
        assertEquals(-6, GameCanvas.currentState);
        play.choose(3);                                      // 游戏帮助: state 1
        assertEquals(1, GameCanvas.currentState);
        play.press(Play.LEFT_SOFT);
        assertEquals(-6, GameCanvas.currentState);

        play.choose(5);                                      // 退出游戏？
        assertEquals(-8, GameCanvas.currentState);
        play.press(Play.RIGHT_SOFT);                         // 否
        assertEquals(-6, GameCanvas.currentState);
        play.until(() -> GameCanvas.countdownDone == 1);     // the menu's frame opens again
        play.choose(5);
        play.press(Play.LEFT_SOFT);                          // 是
        // Quitting is shown by the canvas loop ending and by `gameWorld` being cleared to null.
        play.until(() -> !canvas.running);
        assertEquals(null, GameCanvas.gameWorld);
    }

    @Test
    public void aScreenCoveringTheGameShowsThePauseScreenAndAHeldKeyIsLetGo() throws Exception {
        play.toMenu();
        play.newGame();
        Play.pastTheVillageCutScenes();
        play.enter(3, 0);
        // `keyPressed` is sent with no `keyReleased`, so DOWN stays held while the `Form` covers
        // the canvas.
        canvas.keyPressed(Play.DOWN);                        // walking when a call comes in
        play.frame();
        // Showing another `Displayable` takes the canvas off screen, which the test expects to set
        // `paused`.
        play.display.setCurrent(new javax.microedition.lcdui.Form("call"));
        play.until(() -> canvas.paused);
        play.display.setCurrent(canvas);
        play.until(() -> GameCanvas.currentState == -10 && !canvas.paused);   // 按左软键返回
        play.press(Play.LEFT_SOFT);
        assertEquals(-7, GameCanvas.currentState);

        // After resuming, ten frames with no change in `y` show that the held DOWN key was dropped
        // when the game paused.
        int y = Play.player().y;
        for (int i = 0; i < 10; i++) {
            play.frame();
        }
        assertEquals(y, Play.player().y);
    }

    @Test
    public void theGameCentreOptionOpensItsScreenAndTheMenuStaysUsable() throws Exception {
        play.toMenu();
        play.choose(7);                                      // QQ游戏中心
        // The option switches the display to the canvas's `deviceInfo` screen, so the test sends
        // keys to that screen directly.
        play.until(() -> play.display.getCurrent() == canvas.deviceInfo);
        canvas.deviceInfo.keyPressed(Play.RIGHT_SOFT);       // 返回
        play.until(() -> play.display.getCurrent() == canvas && GameCanvas.currentState == -10 && !canvas.paused);
        play.press(Play.LEFT_SOFT);                          // 按左软键返回
        assertEquals(-6, GameCanvas.currentState);
        // `gameWorld` must survive the trip to that screen, and the following `newGame` proves the
        // menu still works.
        assertNotNull(GameCanvas.gameWorld);

        play.newGame();
        assertEquals(-7, GameCanvas.currentState);
    }

    /** Picks the menu option and presses the screen's left soft key; what the phone was asked to do. */
    private List<String> connectFrom(int option) throws Exception {
        // Filled by the proxy in call order, so the test can compare it with an ordered list.
        final List<String> asked = new ArrayList<>();
        // `platformRequest` is recorded and answers false, and `notifyDestroyed` is recorded and
        // does nothing; every other call goes to the shared emulator, so the rest of the app keeps
        // working.
        MicroEmulator phone = (MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, m, args) -> {
                    if (m.getName().equals("platformRequest")) {
                        asked.add((String) args[0]);
                        return false;
                    }
                    if (m.getName().equals("notifyDestroyed")) {
                        asked.add("destroyed");
                        return null;
                    }
                    return m.invoke(Emu.init(), args);
                });
        play.toMenu();
        play.choose(option);
        play.until(() -> play.display.getCurrent() == canvas.deviceInfo);
        // The proxy is installed only after the screen is showing, so the menu steps before it run
        // against the real emulator.
        MIDletBridge.setMicroEmulator(phone);
        try {
            canvas.deviceInfo.keyPressed(Play.LEFT_SOFT);
            // Two entries are expected: the requested address, then "destroyed".
            play.until(() -> asked.size() == 2);
        } finally {
            // Restored in `finally` so that a timeout in `until` still leaves the shared emulator
            // in place for later tests.
            MIDletBridge.setMicroEmulator(Emu.init());
        }
        return asked;
    }

    @Test
    public void theGameCentreAndTheRecommendedGameOpenTheirAddressesThroughThePhone() throws Exception {
        assertEquals(Arrays.asList("http://localhost/", "destroyed"), connectFrom(7));   // QQ游戏中心: 连接
        // A second `Play` is needed because the first run ended the app through `notifyDestroyed`.
        setUp();
        assertEquals(Arrays.asList("http://localhost/1", "destroyed"), connectFrom(9));  // 精彩推荐: 下载
    }

    @Test
    public void musicTurnedOnAfterAnsweringNoAtStartUpIsHeard() throws Exception {
        play.until(() -> GameCanvas.currentState == -3);
        // RIGHT moves the prompt's choice to 否 before the next FIRE takes it.
        play.press(Play.RIGHT);                              // 否
        play.press(Play.FIRE);
        play.press(Play.FIRE);
        play.until(() -> GameCanvas.countdownDone == 1);
        // Answering 否 leaves the volume at 0 before music is turned on from the menu.
        assertEquals(0, GameCanvas.volume);
        play.choose(2);                                      // 音乐
        play.press(Play.LEFT);                               // 开
        play.press(Play.FIRE);
        assertEquals(6, GameCanvas.volume);              // the volume the player is started with
    }

    /** Opens the in-game menu's system page and picks its row (1 保存游戏, 4 退出游戏). */
    private void systemRow(int row) throws Exception {
        play.press(Play.LEFT_SOFT);
        // The menu is usable once the scene's `prevState` is 50 and the fade `timer` has reached
        // 0.
        play.until(() -> Play.scene().prevState == 50 && GameCanvas.timer == 0);
        play.press(Play.UP);                                 // 系统菜单
        play.press(Play.FIRE);
        // The page opens on its first row, so `row` DOWN presses reach that row, for example 1 for
        // 保存游戏.
        for (int i = 0; i < row; i++) {
            play.press(Play.DOWN);
        }
        play.press(Play.FIRE);
    }

    /** On the slot list: the first slot, 保存 / 读取, 是. */
    private void firstSlot() {
        // Guards the three FIRE presses, which only make sense on the slot list.
        assertEquals(-11, GameCanvas.currentState);
        play.press(Play.FIRE);
        play.press(Play.FIRE);
        play.press(Play.FIRE);
    }

    @Test
    public void aGameSavedQuitAndContinuedFromTheTitleComesBackWhereItWas() throws Exception {
        play.toMenu();
        play.newGame();
        Play.pastTheVillageCutScenes();
        // Each value set here differs from what a fresh start holds, so each can be told apart
        // after loading.
        UnitSlots.quests[7].state = UnitSlots.STATE_TAKEN;    // a quest taken
        UnitSlots.eventFlags[31] = 1;                         // a chest opened
        Army.addHero((byte) 1);                              // a second hero in the party
        play.enter(3, 0);
        play.walkTo(60, 120);
        Army.money = 4321;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // The values run from 30 to 45 and are unique per slot, for example `[1][2]` = 30
                // + 4 + 2 = 36, so a mixed-up slot would fail.
                Army.equipment[i][j] = (short) (30 + 4 * i + j);
            }
        }
        systemRow(1);
        firstSlot();
        play.press(Play.RIGHT_SOFT);                         // back to the system page
        play.press(Play.DOWN);
        play.press(Play.DOWN);
        // The page reopens on 保存游戏 (row 1), and three DOWN presses reach row 4, 退出游戏.
        play.press(Play.DOWN);                               // 退出游戏
        play.press(Play.FIRE);
        assertEquals(-8, GameCanvas.currentState);
        play.press(Play.LEFT_SOFT);                          // 是: the title
        assertEquals(-5, GameCanvas.currentState);

        // The live data is reset and then changed further, so nothing asserted below can come from
        // memory; only the save can supply it.
        UnitSlots.initUnitSlots();                           // what a new start of the phone would hold
        Army.startGame();
        // With 15 herbs now in the bag, the assertion of 10 below can only pass if the saved bag
        // replaced this one.
        Army.addItem(new Card((short) 0, (byte) 5));        // 草药 10 -> 15
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                Army.equipment[i][j] = -1;
            }
        }
        // FIRE on the title (-5) leads back to the main menu.
        play.press(Play.FIRE);
        play.until(() -> GameCanvas.currentState == -6 && GameCanvas.countdownDone == 1);
        play.choose(0);                                      // 继续游戏
        firstSlot();
        // Loading is complete once the saved stage 3 is current and the scene is back on the map
        // (41).
        play.until(() -> GameScene.stageId == 3 && Play.scene().prevState == 41);

        // These coordinates are the ones the player was walked to before saving.
        assertEquals(60, Play.player().x);
        assertEquals(120, Play.player().y);
        assertEquals(4321, Army.money);
        assertEquals(10, Play.count(0));
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals(30 + 4 * i + j, Army.equipment[i][j]);
            }
        }
        assertEquals(2, Army.partySize);
        assertEquals(UnitSlots.STATE_TAKEN, UnitSlots.quests[7].state);
        assertEquals(1, UnitSlots.eventFlags[31]);
    }
}
