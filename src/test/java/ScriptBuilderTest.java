/*
 * Loads level 1 through GameScene's own update loop, then checks that the cut-scene set-up queued
 * for the level has already placed and posed the player when the level opens.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class ScriptBuilderTest {
    private GameScene scene;

    @Before
    public void setUp() {
        Emu.init();
        // Cleared so initLevel runs without the new-game set-up.
        GameCanvas.newGame = false;
        scene = new GameScene(new GameCanvas(null, null));
        scene.initLevel();
    }

    @Test
    public void levelOnesCutSceneIsQueuedAndItsSetUpRunsAtLoad() {
        GameScene.levelId = 1;                  // quest 1 is open: the root group holds -4
        scene.updateState();
        // Stops once the scene leaves state 40, and gives up after 200 frames so a stuck load
        // fails the assert below instead of hanging.
        for (int frame = 0; frame < 200 && scene.state == 40; frame++) {
            scene.update();                     // level load: ScriptBuilder.buildLevelScripts, then TaskScheduler.checkPending
        }

        assertEquals(47, scene.state);          // the level opens in script mode
        LevelView level = GameScene.level;
        Effect player = level.actors[level.playerIndex];
        assertEquals(2, player.direction);      // -16
        assertEquals(level.pathPoints[0].x, player.x);    // -22 to point 0
        assertEquals(level.pathPoints[0].y, player.y);
        assertEquals(2, player.action);         // -15
    }
}
