/*
 * Tests the quest state machine kept in UnitSlots' static arrays. canTake and canComplete are
 * checked as a quest moves from open to taken to done to finished. A prerequisite must be finished
 * before a quest can be taken. initUnitSlots resets quests and event flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class UnitSlotsTest {
    @Before
    public void setUp() {
        // The quest and flag arrays are static and shared by every test, so resetting here keeps
        // each test independent of the others' writes.
        UnitSlots.initUnitSlots();
    }

    @Test
    public void aQuestGoesFromOpenToAcceptedToDoneToFinished() {
        assertEquals(UnitSlots.STATE_FINISHED, UnitSlots.quests[0].state); // quest 0 gates unconditioned scripts
        assertTrue(UnitSlots.canTake(5));
        assertFalse(UnitSlots.canComplete(5));
        UnitSlots.quests[5].state = UnitSlots.STATE_TAKEN;
        // A taken quest can't be taken again, and it can't be completed until it reaches the done
        // state.
        assertFalse(UnitSlots.canTake(5));
        assertFalse(UnitSlots.canComplete(5));
        UnitSlots.quests[5].state = UnitSlots.STATE_DONE;
        assertTrue(UnitSlots.canComplete(5));                                    // shown as "(完成)"
        UnitSlots.quests[5].state = UnitSlots.STATE_FINISHED;
        assertFalse(UnitSlots.canComplete(5));
    }

    @Test
    public void aQuestWithAPrerequisiteIsReadyOnlyOnceThatOneIsFinished() {
        UnitSlots.quests[6].prerequisite = 5;
        // After init, quest 5 is still open, so quest 6 is blocked.
        assertFalse(UnitSlots.canTake(6));
        UnitSlots.quests[5].state = UnitSlots.STATE_FINISHED;
        assertTrue(UnitSlots.canTake(6));
    }

    @Test
    public void aNewGameClearsQuestsAndFlags() {
        // These values differ from the initial ones, so the reset below is observable.
        UnitSlots.quests[3].state = UnitSlots.STATE_FINISHED;
        UnitSlots.eventFlags[36] = 1;
        UnitSlots.initUnitSlots();
        assertEquals(UnitSlots.STATE_OPEN, UnitSlots.quests[3].state);
        assertEquals(0, UnitSlots.eventFlags[36]);
    }
}
