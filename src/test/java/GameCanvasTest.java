import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

/** The title, the main menu and the save slot list, driven by keys through GameCanvas. */
public class GameCanvasTest {
    private Play play;
    private GameCanvas canvas;

    @Before
    public void setUp() throws Exception {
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
        play.until(() -> GameCanvas.countdownDone == 1);
        play.choose(1);                                      // 新游戏

        play.until(() -> GameScene.stageId == 16);
        assertEquals(-7, GameCanvas.currentState);
    }

    @Test
    public void theRulesAndAboutScreensReturnToTheMenuAndTheExitDialogQuits() throws Exception {
        play.toMenu();
        play.choose(4);                                      // 游戏帮助
        assertEquals(3, GameCanvas.currentState);
        play.press(Play.FIRE);
        assertEquals(-6, GameCanvas.currentState);
        play.choose(3);                                      // 关于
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
        play.until(() -> !canvas.running);
        assertEquals(null, GameCanvas.gameWorld);
    }

    @Test
    public void aScreenCoveringTheGameShowsThePauseScreenAndAHeldKeyIsLetGo() throws Exception {
        play.toMenu();
        play.newGame();
        for (int q = 1; q <= 6; q++) {
            UnitSlots.slots[q].slotState = 4;                // past the village cut-scenes
        }
        play.enter(3, 0);
        canvas.keyPressed(Play.DOWN);                        // walking when a call comes in
        play.frame();
        play.display.setCurrent(new javax.microedition.lcdui.Form("call"));
        play.until(() -> canvas.paused);
        play.display.setCurrent(canvas);
        play.until(() -> GameCanvas.currentState == -10 && !canvas.paused);   // 按左软键返回
        play.press(Play.LEFT_SOFT);
        assertEquals(-7, GameCanvas.currentState);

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
        play.until(() -> play.display.getCurrent() == canvas.deviceInfo);
        canvas.deviceInfo.keyPressed(Play.RIGHT_SOFT);       // 返回
        play.until(() -> play.display.getCurrent() == canvas && GameCanvas.currentState == -10 && !canvas.paused);
        play.press(Play.LEFT_SOFT);                          // 按左软键返回
        assertEquals(-6, GameCanvas.currentState);
        assertNotNull(GameCanvas.gameWorld);

        play.newGame();
        assertEquals(-7, GameCanvas.currentState);
    }

    @Test
    public void musicTurnedOnAfterAnsweringNoAtStartUpIsHeard() throws Exception {
        play.until(() -> GameCanvas.currentState == -3);
        play.press(Play.RIGHT);                              // 否
        play.press(Play.FIRE);
        play.press(Play.FIRE);
        play.until(() -> GameCanvas.countdownDone == 1);
        assertEquals(0, GameCanvas.savedSound);
        play.choose(2);                                      // 音乐
        play.press(Play.LEFT);                               // 开
        play.press(Play.FIRE);
        assertEquals(6, GameCanvas.savedSound);              // the volume the player is started with
    }

    /** Opens the in-game menu's system page and picks its row (1 保存游戏, 2 读取游戏): the slot list. */
    private void slotList(int row) throws Exception {
        play.press(Play.LEFT_SOFT);
        play.until(() -> Play.scene().prevState == 50 && GameCanvas.timer == 0);
        play.press(Play.UP);                                 // 系统菜单
        play.press(Play.FIRE);
        for (int i = 0; i < row; i++) {
            play.press(Play.DOWN);
        }
        play.press(Play.FIRE);
        assertEquals(-11, GameCanvas.currentState);
        play.press(Play.FIRE);                               // the first slot
        play.press(Play.FIRE);                               // 保存 / 读取
        play.press(Play.FIRE);                               // 是
    }

    @Test
    public void loadingASavedSlotRestoresStageGoldItemsAndAllFourEquipmentSlots() throws Exception {
        play.toMenu();
        play.newGame();
        for (int q = 1; q <= 6; q++) {
            UnitSlots.slots[q].slotState = 4;                // past the village cut-scenes
        }
        play.enter(3, 0);
        play.walkTo(60, 120);
        Army.timer = 4321;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                Army.equipment[i][j] = (short) (30 + 4 * i + j);
            }
        }
        slotList(1);
        assertEquals(-11, GameCanvas.currentState);
        play.press(Play.RIGHT_SOFT);                         // back to the system page
        play.press(Play.RIGHT_SOFT);                         // the main page
        play.press(Play.RIGHT_SOFT);                         // and the map
        play.until(() -> Play.scene().prevState == 41 && GameCanvas.timer == 0);

        play.enter(4, 0);
        Army.timer = 0;
        Army.addTroop(new Card((short) 0, (byte) 5));        // 草药 10 -> 15
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                Army.equipment[i][j] = -1;
            }
        }
        slotList(2);
        play.until(() -> GameScene.stageId == 3 && Play.scene().prevState == 41);

        assertEquals(4321, Army.timer);
        assertEquals(10, Play.count(0));
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals(30 + 4 * i + j, Army.equipment[i][j]);
            }
        }
        assertEquals(60, Play.player().x);
        assertEquals(120, Play.player().y);
    }
}
