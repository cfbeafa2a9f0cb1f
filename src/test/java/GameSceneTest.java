import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The map: walking, exits, talk, the inn and chests, played with keys through GameCanvas on the game's own levels. */
public class GameSceneTest {
    private Play play;

    @Before
    public void setUp() throws Exception {
        play = new Play();
        play.toMenu();
        play.newGame();
        Play.pastTheVillageCutScenes();
    }

    /**
     * The tests read prevState as the scene's current state: 41 map, 46 talk, 49 services, 51 inn,
     * 55 reward.
     */
    private static int state() {
        return Play.scene().prevState;
    }

    @Test
    public void aDirectionKeyMovesThePlayerAndAnExitLoadsTheLevelItNames() throws Exception {
        play.enter(3, 0);                                    // 梁山, beside the west exit
        int x = Play.player().x;
        int y = Play.player().y;
        play.walk(Play.RIGHT, () -> Play.player().x >= x + 10);
        assertEquals(y, Play.player().y);
        assertEquals(1, Play.player().direction);
        assertEquals(0, GameScene.level.camera.x);
        play.walk(Play.RIGHT, () -> Play.player().x >= 120);   // past the screen's middle the camera follows
        // Half of the 176-pixel screen width is 88. A player at x 120 puts the camera at 32.
        assertEquals(Play.player().x - 88, GameScene.level.camera.x);

        Effect monster = Play.monster();
        int mx = monster.x, my = monster.y;
        for (int i = 0; i < 100; i++) {
            play.frame();
        }
        assertTrue(monster.x != mx || monster.y != my);      // the monster wanders meanwhile

        play.canvas.keyPressed(Play.DOWN);                   // the map's bottom edge stops the player
        for (int i = 0; i < 100; i++) {
            play.frame();
        }
        play.canvas.keyReleased(Play.DOWN);
        int[] box = Play.player().getBox(51);
        // The bottom edge of the player's box rests exactly on the map's last row, at mapH tiles
        // shifted by tileShiftY.
        assertEquals(GameScene.level.mapH << GameScene.level.tileShiftY, box[1] + box[3]);
        // Back to the starting row, so walking left reaches the west exit.
        play.walkTo(Play.player().x, y);

        play.walk(Play.LEFT, () -> GameScene.stageId != 3); // into the west exit: level 2, entry 3
        play.until(() -> state() == 41);
        assertEquals(2, GameScene.stageId);
        assertEquals(3, GameScene.entryPoint);
        assertEquals(200, Play.player().x);                  // entry 3, beside level 2's east exit
    }

    @Test
    public void key5FacingAVillagerOpensTheTalkThatEndsBackOnTheMap() throws Exception {
        play.enter(4, 0);                                    // 希望之村, the villager 45 stands at (136, 40)
        play.walkTo(136, 62);
        assertEquals(0, Play.player().direction);
        play.press(Play.FIRE);
        play.frame();
        assertEquals(46, state());
        assertEquals(45, Play.scene().npcId);
        // The first press finishes the typing but does not leave page 0.
        play.press(Play.FIRE);                               // the page still typing: shown whole
        assertEquals(0, play.canvas.textPage);
        play.press(Play.FIRE);                               // and then the next
        assertEquals(1, play.canvas.textPage);

        // Up to 20 presses, in case the talk has more pages. The assertion below fails if it takes
        // more.
        for (int i = 0; i < 20 && state() == 46; i++) {
            play.press(Play.FIRE);
        }
        assertEquals(41, state());
        play.walk(Play.DOWN, () -> Play.player().y == 80);   // and the map plays on
    }

    /** Talks to the innkeeper (41 at (104, 40)) and picks 住宿. */
    private void visitInn() throws Exception {
        play.enter(4, 0);
        play.walkTo(104, 62);
        play.press(Play.FIRE);
        play.frame();
        assertEquals(49, state());
        play.press(Play.DOWN);                               // 对话 -> 住宿
        play.press(Play.FIRE);
        assertEquals(51, state());
    }

    @Test
    public void aCounterZoneListsItsKeepersServicesAndWrapsWithinThem() throws Exception {
        play.enter(4, 0);
        int zone = 0;
        // Throws once past the last actor if the level has no kind-101 zone.
        while (GameScene.level.actors[zone].kind != 101) {
            zone++;
        }
        Entity counter = new Entity();
        counter.opcode = -18;                              // the item shop keeper 39's services, on a zone
        counter.target = 39;
        Play.scene().runAffair(counter, GameScene.level.playerIndex, zone);
        play.frame();
        assertEquals(49, state());
        play.press(Play.UP);                                 // 买 -> up to the last row, 返回
        // Pressing up from the first row wraps to the last of the three rows, index 2.
        assertEquals(2, Play.scene().optionIndex);
        assertEquals(22, Play.scene().selectedOption);
    }

    @Test
    public void theInnTakesItsPriceAndRestoresTheParty() throws Exception {
        Army.hp[0] = 1;
        Army.mp[0] = 0;
        visitInn();
        play.press(Play.FIRE);                               // 300金,住宿吗？
        // The inn fades out and back in; only once the timer returns to 0 does the next key act.
        play.until(() -> GameCanvas.timer == 0);             // the fade to the night
        play.frame();
        play.press(Play.FIRE);                               // 睡的很好。

        // The inn costs 300. At 299 gold, as in the next test, the stay is refused.
        assertEquals(1500 - 300, Army.money);
        assertEquals(Army.maxHp[0], Army.hp[0]);
        assertEquals(Army.maxMp[0], Army.mp[0]);
        play.until(() -> state() == 41);
    }

    @Test
    public void withTooLittleGoldTheInnOffersTheGoldPackAndRestoresNothing() throws Exception {
        Army.money = 299;
        Army.hp[0] = 1;
        visitInn();
        play.press(Play.FIRE);                               // 没有足够的金钱
        // The gold pack is GameCanvas2's screen, so the canvas stops being current until it is
        // cancelled.
        play.until(() -> play.display.getCurrent() == play.canvas.deviceInfo);
        play.canvas.deviceInfo.keyPressed(Play.RIGHT_SOFT);  // 取消
        play.until(() -> play.display.getCurrent() == play.canvas);

        assertEquals(299, Army.money);
        assertEquals(1, Army.hp[0]);
    }

    @Test
    public void theShopkeeperSellsForTheListPriceAndBuysBackAtHalf() throws Exception {
        play.enter(4, 0);
        play.walkTo(40, 62);                                 // the item shop's keeper 39 stands at (40, 40)
        play.press(Play.FIRE);
        play.frame();
        assertEquals(49, state());
        play.press(Play.DOWN);                               // 购买
        play.press(Play.FIRE);
        play.until(() -> state() == 50 && GameCanvas.timer == 0);
        assertEquals(9, Play.scene().menuPanel.page);
        play.press(Play.FIRE);                               // 草药, 300
        play.press(Play.RIGHT);                              // 2 of them
        play.press(Play.FIRE);
        assertEquals(1500 - 600, Army.money);
        assertEquals(12, Play.count(0));
        play.press(Play.RIGHT_SOFT);
        play.until(() -> state() == 49 && GameCanvas.timer == 0);   // back to the keeper's services

        play.press(Play.DOWN);                               // 出售
        play.press(Play.FIRE);
        play.until(() -> state() == 50 && GameCanvas.timer == 0);
        assertEquals(10, Play.scene().menuPanel.page);
        play.press(Play.FIRE);                               // the first in the bag: 草药
        play.press(Play.FIRE);                               // one
        // Buying back pays half the 300 price: 900 + 150.
        assertEquals(900 + 150, Army.money);
        assertEquals(11, Play.count(0));
    }

    @Test
    public void aChestGivesItsItemOnceAndStandsOpenWhenTheLevelIsLoadedAgain() throws Exception {
        play.enter(3, 0);                                    // chest 200 (group 30, flag 31) in the south-west corner
        Card reward = GameData.itemFor(3, 200);
        int had = Play.count(reward.id);
        Effect chest = null;
        for (int i = 0; i < GameScene.level.actorCount; i++) {
            Effect e = GameScene.level.actors[i];
            // If several objects match, the last one found is kept.
            if (e.state.opcode == -6 && e.state.operand == 30) {
                chest = e;                                   // the object whose script opens group 30
            }
        }
        // chestAt returns null when nothing stands at the spot, and this line would then throw.
        assertEquals(1, chestAt(chest.x, chest.y + 16).action);   // closed, its sparkle above it
        play.walkTo(chest.x, chest.y);
        play.press(Play.FIRE);
        play.until(() -> state() == 55);                     // 得到了…
        assertEquals(had + reward.count, Play.count(reward.id));
        // Flag 31 is what keeps the chest open on later visits.
        assertEquals(1, UnitSlots.eventFlags[31]);
        play.press(Play.FIRE);
        assertEquals(41, state());

        // Stepping 16 pixels aside and back makes the second FIRE a new attempt on the same chest.
        play.walkTo(chest.x + 16, chest.y);                  // step off and back, and try again
        play.walkTo(chest.x, chest.y);
        play.press(Play.FIRE);
        for (int i = 0; i < 5; i++) {
            play.frame();
        }
        assertEquals(41, state());
        assertEquals(had + reward.count, Play.count(reward.id));

        int x = chest.x, y = chest.y;
        play.enter(3, 0);                                    // the level loaded again: the chest stands open
        assertEquals(2, chestAt(x, y + 16).action);
        assertEquals(0, chestAt(x, y).action);               // and its sparkle is gone
    }

    private static Effect chestAt(int x, int y) {
        for (int i = 0; i < GameScene.level.actorCount; i++) {
            Effect e = GameScene.level.actors[i];
            if (e.x == x && e.y == y) {
                return e;
            }
        }
        return null;
    }
}
