import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Battles on the map, played with keys through GameCanvas: a monster met, the fight, its end and a later one. */
public class BattleTest {
    private Play play;

    @Before
    public void setUp() throws Exception {
        play = new Play();
        play.toMenu();
        play.newGame();
        Play.pastTheVillageCutScenes();
    }

    private static BattleScene battle() {
        return Play.scene().battleView;
    }

    /** Enters the level and walks into its monster until the battle's command ring shows. */
    private void meetMonster(int level) throws Exception {
        play.enter(level, 0);
        final Effect m = Play.monster();
        final int[] held = {0};
        // The held array lets the lambda change which key is held. The vertical gap is closed
        // first once it exceeds 8, and the old key is released before the new one is pressed.
        play.until(() -> {                                  // hold the key toward it, changing as it wanders
            Effect p = Play.player();
            int key = p.y - m.y > 8 ? Play.UP : p.y - m.y < -8 ? Play.DOWN : p.x < m.x ? Play.RIGHT : Play.LEFT;
            if (key != held[0]) {
                play.canvas.keyReleased(held[0]);
                play.canvas.keyPressed(held[0] = key);
            }
            // The battle has begun once the scene leaves the map state 41.
            return Play.scene().prevState != 41;
        });
        // Released so the key is not still held when the battle opens.
        play.canvas.keyReleased(held[0]);
        play.until(() -> Play.scene().prevState == 42 && battle().state == 2);
    }

    @Test
    public void aMonsterMetOnTheMapIsWonByAutoFightAndALaterOneIsFoughtAgain() throws Exception {
        // Both the maximum and the current hp are raised, so the hero starts the fight at 999.
        Army.maxHp[0] = Army.hp[0] = 999;           // the hero outlasts the enemies
        int gold = Army.money;
        meetMonster(15);
        play.press('3');                                    // 按3进入自动攻击模式
        play.until(() -> battle().state == 13);             // 获得经验 / 获得金钱
        assertTrue(Army.money > gold);
        // FIRE is pressed only once the countdown has run out.
        play.until(() -> GameCanvas.countdown == 0);
        play.press(Play.FIRE);
        play.until(() -> Play.scene().prevState == 41);
        assertEquals(15, GameScene.stageId);

        meetMonster(14);                                    // the next level's monster starts the next battle
        // Auto-fight is not carried over from the battle before.
        assertFalse(battle().autoFight);
    }

    @Test
    public void aCutScenesBattleIsFoughtAndTheSceneGoesOnAfterTheVictory() throws Exception {
        UnitSlots.quests[5].state = UnitSlots.STATE_OPEN;    // 7's quest open: its cut-scene starts east of x 120
        Army.maxHp[0] = Army.hp[0] = 999;
        play.enter(7, 0);
        play.walk(Play.RIGHT, () -> Play.scene().prevState != 41);
        boolean fought = false;
        // FIRE goes on every sixth frame to page through the talk. The frames in between let the
        // scene run on.
        for (int f = 0; f < 3000 && UnitSlots.quests[5].state != UnitSlots.STATE_FINISHED; f++) {
            if (Play.scene().prevState == 42 && battle().state == 2) {
                fought = true;
                assertEquals(88, Play.scene().enemyKinds[0]);    // the scene's enemy
                play.press('3');                             // auto-fight
            } else if (f % 6 == 0) {
                play.press(Play.FIRE);                       // talk, asides and the result
            } else {
                play.frame();
            }
        }
        assertTrue(fought);
        assertEquals(UnitSlots.STATE_FINISHED, UnitSlots.quests[5].state);    // the scene ran on to its end
    }

    @Test
    public void aLostBattleOffersTheReviveUnpaidThenTheTitleAndANewGameFightsAgain() throws Exception {
        meetMonster(15);
        // The battle keeps its own copy of the hero's hp, so both are set to 1.
        Army.hp[0] = 1;
        battle().roles[0].hp = 1;
        play.until(() -> {                                  // defend each turn until the enemies win
            if (battle().state == 2) {
                play.press(Play.LEFT);                      // 防御
                play.press(Play.FIRE);
            }
            return battle().state == 16;                    // 原地复活 / 退出游戏
        });
        play.press(Play.LEFT_SOFT);                         // 复活: the SMS dialog
        GameCanvas2 dialog = play.canvas.deviceInfo;
        play.until(() -> play.display.getCurrent() == dialog);
        // Cancelling the dialog leaves the revive unpaid, and the hero stays at 0 hp.
        dialog.keyPressed(Play.RIGHT_SOFT);                 // 取消
        play.until(() -> play.display.getCurrent() == play.canvas && GameCanvas.currentState == -10);
        play.press(Play.LEFT_SOFT);                         // 按左软键返回
        assertEquals(16, battle().state);
        assertEquals(0, battle().roles[0].hp);              // not revived

        play.press(Play.DOWN);                              // 退出游戏
        play.press(Play.LEFT_SOFT);
        assertEquals(13, battle().state);
        play.until(() -> GameCanvas.countdown == 0);
        play.press(Play.FIRE);
        play.until(() -> GameCanvas.currentState == -5);    // the title

        play.press(Play.FIRE);
        play.until(() -> GameCanvas.currentState == -6 && GameCanvas.countdownDone == 1);
        play.newGame();
        Play.pastTheVillageCutScenes();
        meetMonster(15);
        // A new game starts the hero's next battle at full hp.
        assertEquals(Army.maxHp[0], battle().roles[0].hp);
    }
}
