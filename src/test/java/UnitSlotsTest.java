import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class UnitSlotsTest {
    @Before
    public void setUp() {
        UnitSlots.initUnitSlots();
    }

    @Test
    public void aQuestGoesFromOpenToAcceptedToDoneToFinished() {
        assertEquals(UnitSlots.STATE_BLOCKED, UnitSlots.slots[0].slotState); // quest 0 gates unconditioned scripts
        assertTrue(UnitSlots.canAdvance(5));
        assertFalse(UnitSlots.canAttack(5));
        UnitSlots.slots[5].slotState = UnitSlots.STATE_BUSY;
        assertFalse(UnitSlots.canAdvance(5));
        assertFalse(UnitSlots.canAttack(5));
        UnitSlots.slots[5].slotState = UnitSlots.STATE_DONE;
        assertTrue(UnitSlots.canAttack(5));                                    // shown as "(完成)"
        UnitSlots.slots[5].slotState = UnitSlots.STATE_BLOCKED;
        assertFalse(UnitSlots.canAttack(5));
    }

    @Test
    public void aQuestWithAPrerequisiteIsReadyOnlyOnceThatOneIsFinished() {
        UnitSlots.slots[6].nextSlot = 5;
        assertFalse(UnitSlots.canAdvance(6));
        UnitSlots.slots[5].slotState = UnitSlots.STATE_BLOCKED;
        assertTrue(UnitSlots.canAdvance(6));
    }

    @Test
    public void aNewGameClearsQuestsAndFlags() {
        UnitSlots.slots[3].slotState = UnitSlots.STATE_BLOCKED;
        UnitSlots.slotFlags[36] = 1;
        UnitSlots.initUnitSlots();
        assertEquals(UnitSlots.STATE_READY, UnitSlots.slots[3].slotState);
        assertEquals(0, UnitSlots.slotFlags[36]);
    }
}
