/*
 * Checks Army's inventory, party and level-up rules against the state of a new game. Before each
 * test, setUp seeds GameCanvas.random and calls Army.init and then Army.startGame, so every test
 * starts from the same items, party and stats. The tests read and write Army's static arrays
 * directly and check the results through the item lookup helper.
 */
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
        // The fixed seed makes any random roll during setup repeat from run to run.
        GameCanvas.random = new Random(1);
        Army.init();
        Army.startGame();
    }

    /**
     * Searches only the first itemCount entries and returns null when no entry has the id, which
     * is how the removal test shows that an entry is gone.
     */
    private static Card item(int id) {
        for (int i = 0; i < Army.itemCount; i++) {
            if (Army.items[i].id == id) {
                return Army.items[i];
            }
        }
        return null;
    }

    @Test
    public void itemsOfOneKindStackUpTo99() {
        short kinds = Army.itemCount;
        // The id-0 stack already exists, so adding 95 more keeps the number of kinds the same and
        // caps the count at 99.
        Army.addItem(new Card((short) 0, (byte) 95));
        assertEquals(kinds, Army.itemCount);
        assertEquals(99, item(0).count);
    }

    @Test
    public void usingTheLastOfAnItemRemovesItsEntry() {
        short kinds = Army.itemCount;
        // Asking for 4 returns false and leaves one of item 3; removing that last one returns true
        // and drops the whole entry.
        assertFalse(Army.removeItem(new Card((short) 3, (byte) 1), 4));
        assertEquals(1, item(3).count);
        assertTrue(Army.removeItem(new Card((short) 3, (byte) 1), 1));
        assertEquals(kinds - 1, Army.itemCount);
        assertEquals(null, item(3));
    }

    @Test
    public void aHeroJoinsOnceAndTheOthersCloseUpWhenOneLeaves() {
        Army.addHero((byte) 1);
        Army.addHero((byte) 2);
        // Hero 1 is already in the party, so this call adds no one: the size is 3 with hero 0 from
        // startGame.
        Army.addHero((byte) 1);
        assertEquals(3, Army.partySize);
        Army.removeHero((byte) 0);
        assertEquals(2, Army.partySize);
        // Removing hero 0 shifts the others down and pads the freed places with -1.
        assertArrayEquals(new byte[] {1, 2, -1, -1}, Army.party);
    }

    @Test
    public void levellingUpGrowsTheHeroAndUnlocksSkills() {
        short hp = Army.maxHp[1];
        // At 1000 exp per level, 14005 exp lifts the hero from level 1 to level 15 and leaves 5
        // over.
        Army.exp[1] = 14 * 1000 + 5;
        Army.gainLevels((byte) 1);
        assertEquals(15, Army.heroLevels[1]);
        assertEquals(5, Army.exp[1]);
        assertTrue(Army.leveledUp[1]);
        assertTrue(Army.maxHp[1] > hp);
        assertEquals(Army.maxHp[1], Army.hp[1]);
        // Level 15 unlocks skill 1, while skill 2 is still locked at -1.
        assertEquals(1, Army.skills[1][1]);
        assertEquals(-1, Army.skills[1][2]);

        Army.heroLevels[1] = 98;                 // the last level up grows the hero too
        Army.leveledUp[1] = false;
        hp = Army.maxHp[1];
        // Exactly one level's worth of exp, taking the hero from 98 to 99.
        Army.exp[1] = 1000;
        Army.gainLevels((byte) 1);
        assertEquals(99, Army.heroLevels[1]);
        assertTrue(Army.leveledUp[1]);
        assertTrue(Army.maxHp[1] > hp);
    }
}
