/**
 * Keeps the party, each hero's level, experience, stats, skills and equipment, and the item
 * inventory in static arrays that other code reads and writes directly. init must run first
 * because it allocates the arrays, then startGame fills in the starting party, money, items and
 * hero stats. Levelling goes through gainLevels, which spends experience, then calls growHero to
 * raise base stats, recalcStats to derive final stats from them, and unlockSkills. addItem and
 * removeItem keep items ordered by Card.compare and keep itemCount equal to its length, and
 * addHero and removeHero keep partySize in step with the occupied slots of party.
 */
public class Army {
    public static final byte MAX_TROOPS = 4;
    public static final byte MAX_HEROES = 4;

    public static final byte CARD_SPECIAL = 3;

    public static final byte HERO_0 = 0;
    public static final byte HERO_1 = 1;
    public static final byte HERO_2 = 2;
    public static final byte HERO_3 = 3;

    /**
     * Ten entries, each set to -1 by startGame; nothing shown here reads them.
     */
    public static int[] slotIndex;
    public static short[] heroKinds;
    public static byte partySize;
    /**
     * Holds hero ids (HERO_0..HERO_3) in slot order; -1 marks an empty slot.
     */
    public static byte[] party;
    public static byte[] heroLevels;
    /**
     * Experience left over toward the next level; gainLevels subtracts each level's cost from it.
     */
    public static int[] exp;
    public static short[] hp;
    public static short[] maxHp;
    public static short[] mp;
    public static short[] maxMp;
    public static short[] attack;
    public static short[] defense;
    public static short[] magicAttack;
    public static short[] magicDefense;
    public static short[] speed;
    public static short[] baseAttack;
    public static short[] baseDefense;
    public static short[] baseMagicAttack;
    public static short[] baseMagicDefense;
    public static short[] baseSpeed;
    public static short[] bonusSpeed;
    /**
     * Entry i holds i once that skill is unlocked and -1 while it is locked.
     */
    public static byte[][] skills;
    /**
     * Set back to -1 by every recalcStats call.
     */
    public static byte activeCard;
    /**
     * Four equipment slots per hero; startGame sets every slot to -1.
     */
    public static short[][] equipment;
    public static int money;
    public static boolean[] leveledUp;
    public static short itemCount;
    /**
     * Sorted by Card.compare and null when empty; its length is mirrored in itemCount.
     */
    public static Card[] items;
    public static int selectedIndex;
    public static short[] rank = new short[MAX_HEROES];
    public static short[] skillPoints = new short[MAX_HEROES];
    public static short[][] skillLevels = new short[MAX_HEROES][4];
    public static int[] records;
    public static int recordCount;
    // Unlock levels per hero -- the hero level at which each skills entry unlocks
    private static final byte[][] skillUnlockLevels = {
        {1, 8, 17},
        {1, 15, 24},
        {1, 8, 15},
        {1, 1, 1}
    };

    /**
     * Each derived stat in recalcStats is capped with Math.min at these limits, so gear and base
     * stats can't push a stat above 999.
     */
    private static final short MAX_ATTACK = 999;
    private static final short MAX_DEFENSE = 999;

    private static final short MAX_MAGIC_ATTACK = 999;

    private static final short MAX_MAGIC_DEFENSE = 999;

    private static final short MAX_SPEED = 999;

    /**
     * Only allocates storage and sets hero kinds 10..13 and the first party slot; starting values
     * come later from startGame.
     */
    public static void init() {
        items = null;
        slotIndex = new int[10];
        heroKinds = new short[MAX_HEROES];

        for (int i = 0; i < MAX_HEROES; i++) {
            if (i < 4) {
                heroKinds[i] = (short) (10 + i);
            } else {
                heroKinds[i] = -1;
            }
        }

        party = new byte[MAX_HEROES];

        // Only slot 0 starts occupied (by HERO_0); the other slots are -1 until addHero fills
        // them.
        for (byte ci = 0; ci < party.length; ci++) {
            if (ci == 0) {
                party[ci] = HERO_0;
            } else {
                party[ci] = -1;
            }
        }

        heroLevels = new byte[MAX_HEROES];
        exp = new int[MAX_HEROES];
        hp = new short[MAX_HEROES];
        maxHp = new short[MAX_HEROES];
        mp = new short[MAX_HEROES];
        maxMp = new short[MAX_HEROES];
        attack = new short[MAX_HEROES];
        defense = new short[MAX_HEROES];
        magicAttack = new short[MAX_HEROES];
        magicDefense = new short[MAX_HEROES];
        speed = new short[MAX_HEROES];
        baseAttack = new short[MAX_HEROES];
        baseDefense = new short[MAX_HEROES];
        baseMagicAttack = new short[MAX_HEROES];
        baseMagicDefense = new short[MAX_HEROES];
        baseSpeed = new short[MAX_HEROES];
        bonusSpeed = new short[MAX_HEROES];
        skills = new byte[MAX_HEROES][3];
        equipment = new short[MAX_HEROES][MAX_HEROES];

        for (int i = 3; i >= 0; i--) {
            equipment[i] = new short[MAX_HEROES];
        }

        leveledUp = new boolean[MAX_HEROES];
    }

    /**
     * After this only the cleared arrays are null; init must run again before startGame or any
     * stat method.
     */
    public static void release() {
        items = null;
        slotIndex = null;
        heroLevels = null;
        exp = null;
        hp = null;
        maxHp = null;
        equipment = null;
        leveledUp = null;
    }

    /**
     * Relies on init having allocated every array; it resets inventory, party size and money, then
     * loops over heroes 3 down to 0 to set their starting stats.
     */
    public static void startGame() {
        partySize = 1;
        money = 1500;
        itemCount = 0;
        addItem(new Card((short) 28, (byte) 1));
        addItem(new Card((short) 0, (byte) 10));
        addItem(new Card((short) 3, (byte) 5));
        addItem(new Card((short) 14, (byte) 3));
        selectedIndex = 0;

        for (int i = slotIndex.length - 1; i >= 0; i--) {
            slotIndex[i] = -1;
        }

        for (byte ci = 3; ci >= 0; ci--) {
            exp[ci] = 0;

            // Heroes 2 and 3 start with all three skills unlocked; heroes 0 and 1 start with only
            // skill 0, and unlockSkills opens the others as they level.
            for (int card_row = 0; card_row < 3; card_row++) {
                if (ci != 2) {
                    if (ci == 3) {
                        if (card_row < 3) {
                            skills[ci][card_row] = (byte) card_row;
                        } else {
                            skills[ci][card_row] = -1;
                        }
                    } else if (card_row == 0) {
                        skills[ci][card_row] = (byte) card_row;
                    } else {
                        skills[ci][card_row] = -1;
                    }
                } else {
                    skills[ci][card_row] = (byte) card_row;
                }
            }

            for (int j = 3; j >= 0; j--) {
                equipment[ci][j] = -1;
            }

            // HERO_0 starts at level 54 and HERO_3 at level 45, while heroes 1 and 2 start at
            // level 1.
            if (ci == 0) {
                heroLevels[ci] = 54;
                maxHp[ci] = 615;
                maxMp[ci] = 392;
                baseAttack[ci] = 60;
                baseDefense[ci] = 57;
                baseMagicAttack[ci] = 32;
                baseMagicDefense[ci] = 50;
                baseSpeed[ci] = 22;
            } else if (ci == 1) {
                heroLevels[ci] = 1;
                maxHp[ci] = 45;
                maxMp[ci] = 40;
                baseAttack[ci] = 14;
                baseDefense[ci] = 15;
                baseMagicAttack[ci] = 20;
                baseMagicDefense[ci] = 20;
                baseSpeed[ci] = 12;
            } else if (ci == 2) {
                heroLevels[ci] = 1;
                maxHp[ci] = 48;
                maxMp[ci] = 45;
                baseAttack[ci] = 16;
                baseDefense[ci] = 15;
                baseMagicAttack[ci] = 22;
                baseMagicDefense[ci] = 18;
                baseSpeed[ci] = 10;
            } else if (ci == 3) {
                heroLevels[ci] = 45;
                maxHp[ci] = 500;
                maxMp[ci] = 360;
                baseAttack[ci] = 50;
                baseDefense[ci] = 46;
                baseMagicAttack[ci] = 35;
                baseMagicDefense[ci] = 48;
                baseSpeed[ci] = 25;
            }

            // Must come after the base stats above are set, since the final stats are derived from
            // them; hp and mp are then filled from the new maxima.
            recalcStats(ci);
            leveledUp[ci] = false;
            hp[ci] = maxHp[ci];
            mp[ci] = maxMp[ci];
        }
    }

    /**
     * Reads fresh values from GameData on each call, so it must be called again whenever base
     * stats or anything GameData sums for the hero change.
     */
    public static void recalcStats(byte hero) {
        // attack = baseAttack + hero power + summed stat 0
        attack[hero] = (short) Math.min(baseAttack[hero] + GameData.powerOfHero(hero) + GameData.sumStatsOfHero(hero)[0], MAX_ATTACK);
        // defense = baseDefense + base stat 0 + summed stat 2
        defense[hero] = (short) Math.min(baseDefense[hero] + GameData.statsOfHero(hero)[0] + GameData.sumStatsOfHero(hero)[2], MAX_DEFENSE);
        // magicAttack = baseMagicAttack + summed stat 1
        magicAttack[hero] = (short) Math.min(baseMagicAttack[hero] + GameData.sumStatsOfHero(hero)[1], MAX_MAGIC_ATTACK);
        // magicDefense = baseMagicDefense + base stat 1 + summed stat 3
        magicDefense[hero] = (short) Math.min(baseMagicDefense[hero] + GameData.statsOfHero(hero)[1] + GameData.sumStatsOfHero(hero)[3], MAX_MAGIC_DEFENSE);
        // speed = baseSpeed + summed extra value
        speed[hero] = (short) Math.min(baseSpeed[hero] + GameData.sumExtra(hero), MAX_SPEED);
        // Each recalculation also clears the temporary speed bonus and the globally active card.
        bonusSpeed[hero] = 0;
        activeCard = -1;
    }

    /**
     * Does nothing at level 99; otherwise it spends exp on as many levels as it covers, e.g. exp
     * 250 with a cost of 100 per level gives two levels and leaves 50.
     */
    public static void gainLevels(byte hero) {
        int maxLevel = 99;

        if (heroLevels[hero] >= maxLevel) {
            return;
        }

        // The cost is fetched again after each level because it is asked for with the hero's level
        // already raised.
        int levelCost = GameData.expForLevel(hero);
        boolean levelGained = false;

        // Use accumulated exp to level up as many times as possible
        while (exp[hero] >= levelCost && heroLevels[hero] < maxLevel) {
            exp[hero] -= levelCost;
            heroLevels[hero]++;

            // On reaching level 99 the leftover exp is thrown away, so exp stays 0 at the cap.
            if (heroLevels[hero] == maxLevel) {
                exp[hero] = 0;
                levelGained = true;
                break;
            }

            levelCost = GameData.expForLevel(hero);
            levelGained = true;
        }

        // growHero runs once however many levels were gained in this call, so a multi-level jump
        // still grants only one round of stat growth.
        if (levelGained) {
            // First step: grow the unit's base stats
            growHero(hero);
            // Second step: recalculate final stats
            recalcStats(hero);
            leveledUp[hero] = true;
            // Third: check if any skills should now unlock
            unlockSkills(hero);
        }
    }

    /**
     * Each hero has its own max HP and MP gain ranges and its own chances of raising each base
     * stat by one; hp and mp are refilled to the new maxima. Speed grows every 5th level (every
     * 3rd for HERO_3), judged by the level after gainLevels finishes.
     */
    private static void growHero(byte hero) {
        switch (hero) {
            case HERO_0:
                // Increase max HP by a fixed amount plus a random bonus
                maxHp[hero] += 12 + Util.randomBelow(7);
                // Increase max MP
                maxMp[hero] += 5 + Util.randomBelow(4);
                hp[hero] = maxHp[hero];
                mp[hero] = maxMp[hero];

                // 95% chance of increasing base attack
                if (Util.randomBelow(100) < 95) {
                    baseAttack[hero]++;
                }

                // 95% chance of increasing base defense
                if (Util.randomBelow(100) < 95) {
                    baseDefense[hero]++;
                }

                // 30% chance of increasing base magic attack
                if (Util.randomBelow(100) < 30) {
                    baseMagicAttack[hero]++;
                }

                // 45% chance of increasing base magic defense
                if (Util.randomBelow(100) < 45) {
                    baseMagicDefense[hero]++;
                }

                // Every 5th level also increases base speed
                if (heroLevels[hero] % 5 == 0) {
                    baseSpeed[hero]++;
                }

                break;

            case HERO_1:
                maxHp[hero] += 8 + Util.randomBelow(6);
                maxMp[hero] += 9 + Util.randomBelow(14);
                hp[hero] = maxHp[hero];
                mp[hero] = maxMp[hero];

                // 50% chance of base attack increase
                if (Util.randomBelow(100) < 50) {
                    baseAttack[hero]++;
                }

                // 80% chance of base defense increase
                if (Util.randomBelow(100) < 80) {
                    baseDefense[hero]++;
                }

                // 70% chance of base magic attack increase
                if (Util.randomBelow(100) < 70) {
                    baseMagicAttack[hero]++;
                }

                // 95% chance of base magic defense increase
                if (Util.randomBelow(100) < 95) {
                    baseMagicDefense[hero]++;
                }

                if (heroLevels[hero] % 5 == 0) {
                    baseSpeed[hero]++;
                }

                break;

            case HERO_2:
                maxHp[hero] += 9 + Util.randomBelow(4);
                maxMp[hero] += 10 + Util.randomBelow(6);
                hp[hero] = maxHp[hero];
                mp[hero] = maxMp[hero];

                // 40% chance of base attack increase
                if (Util.randomBelow(100) < 40) {
                    baseAttack[hero]++;
                }

                // 80% chance of base defense increase
                if (Util.randomBelow(100) < 80) {
                    baseDefense[hero]++;
                }

                // 80% chance of base magic attack increase
                if (Util.randomBelow(100) < 80) {
                    baseMagicAttack[hero]++;
                }

                // 90% chance of base magic defense increase
                if (Util.randomBelow(100) < 90) {
                    baseMagicDefense[hero]++;
                }

                if (heroLevels[hero] % 5 == 0) {
                    baseSpeed[hero]++;
                }

                break;

            case HERO_3:
                maxHp[hero] += 10 + Util.randomBelow(8);
                maxMp[hero] += 7 + Util.randomBelow(4);
                hp[hero] = maxHp[hero];
                mp[hero] = maxMp[hero];

                // 80% chance of base attack increase
                if (Util.randomBelow(100) < 80) {
                    baseAttack[hero]++;
                }

                // 90% chance of base defense increase
                if (Util.randomBelow(100) < 90) {
                    baseDefense[hero]++;
                }

                // 50% chance of base magic attack increase
                if (Util.randomBelow(100) < 50) {
                    baseMagicAttack[hero]++;
                }

                if (Util.randomBelow(100) < 65) {
                    baseMagicDefense[hero]++;
                }

                // HERO_3 gains base speed on levels divisible by 3 instead of 5.
                if (heroLevels[hero] % 3 == 0) {
                    baseSpeed[hero]++;
                }

            default:
                break;
        }
    }

    /**
     * Opens every skill whose unlock level the hero has reached and leaves skills that are already
     * open untouched.
     */
    private static void unlockSkills(byte hero) {
        boolean found = false;

        // Check each unlock level for this hero and unlock matching skill entries
        for (int i = 0; i < skillUnlockLevels[hero].length; i++) {
            // Only process valid threshold entries (not -1 placeholder)
            if (skillUnlockLevels[hero][i] != -1) {
                // Same as level >= unlock level; e.g. HERO_1 reaching level 15 sets skills[1][1]
                // to 1, and at level 24 skills[1][2] to 2.
                if (heroLevels[hero] > skillUnlockLevels[hero][i] - 1) {
                    if (skills[hero][i] == -1) {
                        skills[hero][i] = (byte) i;
                    }
                }
            }
        }
    }

    /**
     * Stores copies rather than the caller's card; a card already held just adds to the stored
     * count, capped at 99, e.g. 95 + 10 gives 99.
     */
    public static void addItem(Card card) {
        int index;

        if (items == null) {
            // No items yet -- initialize array with only this card
            items = new Card[1];
            items[0] = new Card(card.id, card.count);
        } else {
            // Look for an existing matching entry
            int found = Util.binarySearch(items, card);

            // A negative result means no matching entry, so a new slot is made one longer than the
            // current array.
            if (found < 0) {
                // Not found -- insert a new sorted entry
                Card[] newItems = new Card[items.length + 1];
                index = 0;

                // Find insertion position maintaining sort order
                for (; index < items.length; index++) {
                    // The copy goes in front of the first existing entry that compares below it,
                    // which keeps the order that binarySearch depends on.
                    if (Card.compare(items[index], card) < 0) {
                        newItems[index] = new Card(card.id, card.count);
                        break;
                    }

                    // Copy existing element
                    newItems[index] = items[index];
                }

                // Remember insertion position
                int tpos = index;

                // Place it
                if (index < items.length) {
                    // Already inserted above; just shift the remaining elements
                    for (; index < items.length; index++) {
                        // Everything from the insertion point on moves one place right to make
                        // room for the new entry.
                        newItems[index + 1] = items[index];
                    }
                } else {
                    // Append at end
                    newItems[index] = new Card(card.id, card.count);
                }

                items = newItems;
                newItems = null;
            } else {
                // Found existing entry -- add count (capped at 99)
                items[found].count = (byte) Math.min(items[found].count + card.count, 99);
            }
        }

        // Kept equal to items.length so that removeItem can rely on it.
        itemCount = (short) items.length;
    }

    /**
     * Finds the card with a linear backward search. Returns true only when the whole entry is
     * removed, that is when amount is at least the held count. A smaller amount lowers the count,
     * never below 0, and returns false.
     */
    public static boolean removeItem(Card card, int amount) {
        if (items != null) {
            // Scan backward to find the card by type
            int found;

            for (found = items.length - 1; found >= 0; found--) {
                if (Card.compare(card, items[found]) == 0) {
                    break;
                }
            }

            if (found < 0) {
                return false;
            }

            // Removing the last remaining entry sets items back to null rather than leaving an
            // empty array.
            if (amount >= items[found].count) {
                // Remove entirely
                if (itemCount <= 1) {
                    // Was the only item -- set to empty
                    itemCount = 0;
                    items = null;
                } else {
                    // Remove this entry and shift left
                    itemCount--;
                    // The new array is one shorter, and entries after the removed one each move
                    // left by one.
                    Card[] newItems = new Card[itemCount];
                    int i;

                    // Copy elements before the hole
                    for (i = 0; i < found; i++) {
                        newItems[i] = items[i];
                    }

                    // Shift elements after the hole left by one
                    for (; i < itemCount; i++) {
                        newItems[i] = items[i + 1];
                    }

                    items = newItems;
                    newItems = null;
                }

                return true;
            }

            // Only reduce count, do not remove the card
            items[found].count = (byte) Math.max(0, items[found].count - amount);
        }

        return false;
    }

    /**
     * An id already in the party is ignored; otherwise it takes the first -1 slot and partySize
     * goes up by one.
     */
    public static void addHero(byte card) {
        boolean found = false;

        // Scan from high to low to see if card is already owned
        for (int i = party.length - 1; i >= 0; i--) {
            if (party[i] == card) {
                found = true;
                break;
            }
        }

        if (!found) {
            // Insert into first empty slot
            for (int i = 0; i < party.length; i++) {
                if (party[i] == -1) {
                    party[i] = card;
                    break;
                }
            }

            partySize++;
        }
    }

    /**
     * Closes the gap by shifting later slots left, e.g. party {0, 1, 2, -1} without hero 1 becomes
     * {0, 2, -1, -1}, and lowers partySize by one.
     */
    public static void removeHero(byte card) {
        boolean found = false;
        int index;

        // Scan backward to find the card
        for (index = party.length - 1; index >= 0; index--) {
            if (party[index] == card) {
                found = true;
                break;
            }
        }

        if (found) {
            // Shift elements left to fill the hole
            for (; index < party.length - 1; index++) {
                party[index] = party[index + 1];
            }

            // Place -1 (empty) into the last slot
            party[party.length - 1] = -1;

            // Move any entry above 3 to the last position
            for (int i = 0; i < party.length - 1; i++) {
                // Ids above HERO_3 are pushed into the last slot, leaving -1 where they were.
                if (party[i] > HERO_3) {
                    party[party.length - 1] = party[i];
                    party[i] = -1;
                }
            }

            partySize--;
        }
    }

    /**
     * Recalculates heroes 3 down to 0, so activeCard and every bonusSpeed are reset as well.
     */
    public static void recalcAllStats() {
        for (byte ci = 3; ci >= 0; ci--) {
            recalcStats(ci);
        }
    }

}
