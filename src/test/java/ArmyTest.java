import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The party's items, members and level-ups (Army, as a new game sets it up). */
public class ArmyTest {
    @Before
    public void setUp() {
        GameCanvas.random = new Random(1);
        Army.init();
        Army.startGame();
    }

    private static Card item(int id) {
        for (int i = 0; i < Army.troopCount; i++) {
            if (Army.troops[i].rank == id) {
                return Army.troops[i];
            }
        }
        return null;
    }

    @Test
    public void itemsOfOneKindStackUpTo99() {
        short kinds = Army.troopCount;
        Army.addTroop(new Card((short) 0, (byte) 95));
        assertEquals(kinds, Army.troopCount);
        assertEquals(99, item(0).level);
    }

    @Test
    public void usingTheLastOfAnItemRemovesItsEntry() {
        short kinds = Army.troopCount;
        assertFalse(Army.removeTroop(new Card((short) 3, (byte) 1), 4));
        assertEquals(1, item(3).level);
        assertTrue(Army.removeTroop(new Card((short) 3, (byte) 1), 1));
        assertEquals(kinds - 1, Army.troopCount);
        assertEquals(null, item(3));
    }

    @Test
    public void aHeroJoinsOnceAndTheOthersCloseUpWhenOneLeaves() {
        Army.addCard((byte) 1);
        Army.addCard((byte) 2);
        Army.addCard((byte) 1);
        assertEquals(3, Army.cardCount);
        Army.removeCard((byte) 0);
        assertEquals(2, Army.cardCount);
        assertArrayEquals(new byte[] {1, 2, -1, -1}, Army.cardSlots);
    }

    @Test
    public void levellingUpGrowsTheHeroAndUnlocksSkills() {
        short hp = Army.baseHp[1];
        Army.progress[1] = 14 * 1000 + 5;
        Army.advanceTurn((byte) 1);
        assertEquals(15, Army.cardLevels[1]);
        assertEquals(5, Army.progress[1]);
        assertTrue(Army.unitReady[1]);
        assertTrue(Army.baseHp[1] > hp);
        assertEquals(Army.baseHp[1], Army.currentHp[1]);
        assertEquals(1, Army.cardTable[1][1]);
        assertEquals(-1, Army.cardTable[1][2]);

        Army.cardLevels[1] = 98;                 // the last level up grows the hero too
        Army.unitReady[1] = false;
        hp = Army.baseHp[1];
        Army.progress[1] = 1000;
        Army.advanceTurn((byte) 1);
        assertEquals(99, Army.cardLevels[1]);
        assertTrue(Army.unitReady[1]);
        assertTrue(Army.baseHp[1] > hp);
    }
}
