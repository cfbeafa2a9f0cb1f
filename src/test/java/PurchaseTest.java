import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** SMS purchases end unpaid on a phone that cannot send, and the full version stays locked without the purchase. */
public class PurchaseTest {
    private Play play;
    private GameCanvas2 dialog;

    @Before
    public void setUp() throws Exception {
        play = new Play();
        dialog = play.canvas.deviceInfo;
        play.toMenu();
        play.newGame();
        Play.pastTheVillageCutScenes();
        play.enter(3, 0);                                    // 梁山: its east exit leads to level 4
    }

    /** GameCanvas2's screen: 5 [发送/取消], 3 sending, 4 [返回]. */
    private int dialogState() {
        try {
            // The state field is private to GameCanvas2 and holds a byte.
            Field f = GameCanvas2.class.getDeclaredField("state");
            f.setAccessible(true);
            return f.getByte(dialog);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theFullVersionBoughtInTheSmsShopFailsToSendAndGrantsNothing() throws Exception {
        play.press(Play.RIGHT_SOFT);                         // the SMS shop
        assertEquals(58, Play.scene().prevState);
        play.press(Play.LEFT_SOFT);                          // 正版故事
        play.until(() -> play.display.getCurrent() == dialog);
        assertEquals(5, dialogState());                      // [发送/取消]
        // 发送 only appears once the text has been scrolled to its end.
        dialog.keyPressed(Play.DOWN);                        // read the text to its end, where 发送 shows
        // Sends LEFT_SOFT every frame until the screen leaves state 5, because 发送 may take some
        // frames to show.
        play.until(() -> {
            dialog.keyPressed(Play.LEFT_SOFT);               // 发送
            return dialogState() != 5;
        });
        play.until(() -> dialogState() == 4);                // 发送失败: [返回] only
        dialog.keyPressed(Play.RIGHT_SOFT);
        play.until(() -> play.display.getCurrent() == play.canvas);

        assertFalse(dialog.checkSendAccepted(0));
        // settingsData[1] is the full-version flag, and it stays 0 when nothing was sent.
        assertEquals(0, GameCanvas.settingsData[1]);
        assertEquals(1500, Army.money);
    }

    @Test
    public void level4IsLockedUntilThePurchaseFlagIsSet() throws Exception {
        // Walking right ends once the scene leaves the map state: the east exit shows the 60
        // prompt instead of loading level 4.
        play.walk(Play.RIGHT, () -> Play.scene().prevState != 41);
        assertEquals(60, Play.scene().prevState);            // 开启完整版？
        assertEquals(3, GameScene.levelId);
        play.press(Play.FIRE);                               // 开启: the purchase, not sent
        play.until(() -> play.display.getCurrent() == dialog);
        dialog.keyPressed(Play.RIGHT_SOFT);                  // 取消
        play.until(() -> play.display.getCurrent() == play.canvas && GameCanvas.currentState == -10);
        play.press(Play.LEFT_SOFT);
        assertEquals(60, Play.scene().prevState);            // the prompt again, and still level 3
        assertEquals(0, GameCanvas.settingsData[1]);
        play.press(Play.DOWN);                               // 返回游戏
        play.press(Play.FIRE);
        assertEquals(41, Play.scene().prevState);
        assertEquals(3, GameScene.stageId);

        GameCanvas.settingsData[1] = 1;                      // what a sent 正版故事 would set
        // Stepping 20 pixels left takes the player off the exit, so walking right enters it again.
        play.walkTo(Play.player().x - 20, Play.player().y);  // out of the exit and back in
        play.walk(Play.RIGHT, () -> GameScene.stageId == 4);
        assertEquals(4, GameScene.stageId);
    }
}
