import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

/** The free story played with keys from a new game: cut-scenes, exits and scripts up to the full-version lock. */
public class StoryTest {
    /** The levels of the free story; 4 lies behind the lock. */
    private static final int[] STORY = {16, 15, 14, 10, 1, 2, 3, 4};
    /** The key for each walking direction (0 up, 1 right, 2 down, 3 left, as GameScene.keyHistory). */
    private static final int[] KEYS = {Play.UP, Play.RIGHT, Play.DOWN, Play.LEFT};

    @After
    public void tearDown() {
        // The game reads this static, so a stubbed one would leak into other tests.
        GameCanvas.random = new Random();
    }

    /** The exit zone (a -3 script) of the map that leads to the level, or null where a cut-scene moves the story on. */
    private static Effect exitTo(int level) {
        for (int i = 0; i < GameScene.level.actorCount; i++) {
            Effect e = GameScene.level.actors[i];
            if (e.state.opcode == -3 && e.state.operand == level) {
                return e;
            }
        }
        return null;
    }

    /** The direction to walk to the exit: across first, then down or up. */
    private static int toward(Effect exit) {
        Effect p = Play.player();
        // Moves along x until it matches the exit, then along y.
        return p.x != exit.x ? (p.x < exit.x ? 1 : 3) : (p.y < exit.y ? 2 : 0);
    }

    @Test
    public void aNewGamePlaysThroughTheFreeStoryToTheFullVersionLock() throws Exception {
        GameCanvas.random = new Random() {                  // the map's monsters stand still: no fights on the way
            public int nextInt() {
                return 1;
            }
        };
        Play play = new Play();
        play.toMenu();
        play.newGame();
        GameCanvas.settingsData[1] = 0;                      // 正版故事 not bought

        List<Integer> visited = new ArrayList<>();
        visited.add((int) GameScene.stageId);
        // Stops at the lock (60), at stage 4, or after 3000 frames.
        for (int f = 0; f < 3000 && Play.scene().prevState != 60 && GameScene.stageId != 4; f++) {
            GameScene scene = Play.scene();
            if (scene.prevState == 41 && scene.state == 41) { // the map: walk to the exit to the next level, if any
                // STORY[0] is the starting level, so with n levels visited the next one is
                // STORY[n].
                int next = STORY[visited.size()];
                Effect exit = exitTo(next);
                // Presses only when the direction changes. keyHistory[0] holds the direction being
                // walked.
                if (exit != null && scene.keyHistory[0] != toward(exit)) {
                    play.canvas.keyPressed(KEYS[toward(exit)]);
                }
                play.frame();
            } else if (f % 6 == 0) {                         // cut-scenes, talk and messages: 5 through them
                play.press(Play.FIRE);
            } else {
                play.frame();
            }
            // Records a level only when the stage changes, so a level is not listed twice.
            if (GameScene.stageId != visited.get(visited.size() - 1)) {
                visited.add((int) GameScene.stageId);
            }
        }

        assertEquals(Arrays.asList(16, 15, 14, 10, 1, 2, 3), visited);
        assertEquals(60, Play.scene().prevState);            // 开启完整版？
        assertEquals(3, GameScene.stageId);
        assertEquals(3, GameScene.levelId);                  // the exit's level 4 taken back
        for (int quest : new int[] {17, 18, 1, 2}) {         // the intro, 10's and 1's and 2's cut-scenes ran to their ends
            assertEquals("quest " + quest, 4, UnitSlots.quests[quest].state);
        }

        // Moves to the second choice before confirming.
        play.press(Play.DOWN);                               // 返回游戏
        play.press(Play.FIRE);
        assertEquals(41, Play.scene().prevState);
        assertEquals(3, GameScene.stageId);
    }
}
