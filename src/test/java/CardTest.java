/*
 * Checks the fields that Card derives from an item id: tier by id range, sub-tier within the
 * potion ids, and a slot only for equipment. It also checks that count is clamped to 0..99 and how
 * compare orders cards and nulls. Each test builds cards with a count of 1 unless the count itself
 * is what is being tested.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardTest {
    @Test
    public void tierFollowsTheItemRanges() {
        // Tier does not grow with the id: 127 gives tier 4 but 128 gives tier 1, so each case
        // marks the edge of a range.
        assertEquals(0, new Card((short) 14, (byte) 1).tier);
        assertEquals(2, new Card((short) 26, (byte) 1).tier);
        assertEquals(3, new Card((short) 77, (byte) 1).tier);
        assertEquals(4, new Card((short) 127, (byte) 1).tier);
        assertEquals(1, new Card((short) 128, (byte) 1).tier);
        assertEquals(5, new Card((short) 202, (byte) 1).tier);
    }

    @Test
    public void potionsSplitIntoThreeSubTiers() {
        assertEquals(0, new Card((short) 14, (byte) 1).subTier);
        assertEquals(1, new Card((short) 15, (byte) 1).subTier);
        assertEquals(2, new Card((short) 18, (byte) 1).subTier);
    }

    @Test
    public void onlyEquipmentHasASlot() {
        // An id that is not equipment gives -1, while ids next to each other, such as 39 and 40 or
        // 65 and 66, go to different slots.
        assertEquals(-1, new Card((short) 10, (byte) 1).slot);
        assertEquals(0, new Card((short) 39, (byte) 1).slot);
        assertEquals(1, new Card((short) 40, (byte) 1).slot);
        assertEquals(2, new Card((short) 65, (byte) 1).slot);
        assertEquals(3, new Card((short) 66, (byte) 1).slot);
    }

    @Test
    public void countStaysBetweenZeroAnd99() {
        Card card = new Card((short) 1, (byte) 98);
        // 98 + 5 stops at 99, and taking away 120 stops at 0 instead of going negative.
        card.adjust(5);
        assertEquals(99, card.count);
        card.adjust(-120);
        assertEquals(0, card.count);
    }

    @Test
    public void compareSortsHigherRanksAndNullsFirst() {
        Card low = new Card((short) 1, (byte) 1);
        Card high = new Card((short) 2, (byte) 1);
        // A result of -1 means the first argument sorts first: the higher id comes before the
        // lower, and null comes before any card.
        assertEquals(-1, Card.compare(high, low));
        assertEquals(1, Card.compare(low, high));
        assertEquals(-1, Card.compare(null, low));
        assertEquals(1, Card.compare(low, null));
    }
}
