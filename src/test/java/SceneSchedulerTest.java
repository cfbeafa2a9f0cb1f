/*
 * Drives TaskScheduler directly. entry queues an Entity with a group, opcode, operand and next
 * group, and the tests check the effects on UnitSlots event flags and on the GameScene made in
 * setUp. The trigger field carries a quest number shifted left by three, so 3 << 3 = 24 refers to
 * quest 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

public class SceneSchedulerTest {
    private GameScene scene;

    @Before
    public void setUp() {
        Emu.init();
        GameCanvas.smallFont = javax.microedition.lcdui.Font.getFont(64, 0, 8);
        UnitSlots.initUnitSlots();
        scene = new GameScene(null);
    }

    private static Entity entry(int group, int op, int value, int next) {
        Entity e = new Entity();
        e.group = (short) group;
        e.opcode = (byte) op;
        e.operand = value;
        e.nextGroup = (short) next;
        // Queued in TaskScheduler's static list, not in this scene.
        TaskScheduler.addTask(e);
        return e;
    }

    @Test
    public void runsAGroupWaitsOnATalkAndBranchesOnAFinishedQuest() {
        entry(0, -17, 5, 1);                    // root: flag 5, then group 1
        entry(1, -8, 0, 2);                     // talk, then group 2
        entry(2, -6, 3, 4).trigger = 3 << 3;    // quest 3 finished ? group 3 : group 4
        entry(3, -17, 6, -1);
        entry(4, -17, 7, -1);
        UnitSlots.quests[3].state = UnitSlots.STATE_FINISHED;

        // Nothing here runs at load, so checkPending returns false.
        assertFalse(TaskScheduler.checkPending());
        TaskScheduler.tick();
        assertEquals(1, UnitSlots.eventFlags[5]);
        TaskScheduler.tick();
        // The talk opcode moved the scene to state 46 and the group stops there, so group 2 has
        // not run yet.
        assertEquals(46, scene.state);
        assertEquals(0, UnitSlots.eventFlags[6]);

        // Resumes from the index the talk left in the scene.
        TaskScheduler.advanceTo(scene.pendingIndex); // the talk ends (leaveTalk)
        TaskScheduler.tick();
        assertEquals(1, UnitSlots.eventFlags[6]);
        assertEquals(0, UnitSlots.eventFlags[7]);
    }

    @Test
    public void aSetUpFadeRunsAtLoadOnceAndOnlyWhenItsQuestIsFinished() {
        scene.screenMode = 1;
        entry(0, -19, 0, -1).trigger = 4 << 3;  // quest 4 is still open
        TaskScheduler.checkPending();
        assertEquals(1, scene.screenMode);

        // Clears the task queued above before the second case.
        TaskScheduler.remove();
        entry(0, -19, 0, -1);                   // quest 0 is always finished
        TaskScheduler.checkPending();
        // A second toggle would have brought screenMode back to 1.
        assertEquals(2, scene.screenMode);      // toggled once, not twice
    }
}
