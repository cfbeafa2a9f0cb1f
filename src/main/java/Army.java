public class Army {
    public static final byte MAX_TROOPS = 4;
    public static final byte MAX_CARDS = 4;

    public static final byte CARD_SPECIAL = 3;

    public static final byte CARD_NONE = 0;
    public static final byte CARD_ONE = 1;
    public static final byte CARD_TWO = 2;
    public static final byte CARD_THREE = 3;

    public static int[] slotIndex;
    public static short[] heroKinds;
    public static byte partySize;
    public static byte[] party;
    public static byte[] heroLevels;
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
    public static byte[][] skills;
    public static byte activeCard;
    public static short[][] equipment;
    public static int money;
    public static boolean[] leveledUp;
    public static short itemCount;
    public static Card[] items;
    public static int selectedIndex;
    public static short[] rank = new short[MAX_CARDS];
    public static short[] skillPoints = new short[MAX_CARDS];
    public static short[][] skillLevels = new short[MAX_CARDS][4];
    public static int[] records;
    public static int recordCount;
    // Unlock levels per hero -- the hero level at which each skills entry unlocks
    private static final byte[][] skillUnlockLevels = {
        {1, 8, 17},
        {1, 15, 24},
        {1, 8, 15},
        {1, 1, 1}
    };

    private static final short MAX_ATTACK = 999;
    private static final short MAX_DEFENSE = 999;

    private static final short MAX_MAGIC_ATTACK = 999;

    private static final short MAX_MAGIC_DEFENSE = 999;

    private static final short MAX_SPEED = 999;

    public static void init() {
        items = null;
        slotIndex = new int[10];
        heroKinds = new short[MAX_CARDS];

        for (int i = 0; i < MAX_CARDS; i++) {
            if (i < 4) {
                heroKinds[i] = (short) (10 + i);
            } else {
                heroKinds[i] = -1;
            }
        }

        party = new byte[MAX_CARDS];

        for (byte ci = 0; ci < party.length; ci++) {
            if (ci == 0) {
                party[ci] = CARD_NONE;
            } else {
                party[ci] = -1;
            }
        }

        heroLevels = new byte[MAX_CARDS];
        exp = new int[MAX_CARDS];
        hp = new short[MAX_CARDS];
        maxHp = new short[MAX_CARDS];
        mp = new short[MAX_CARDS];
        maxMp = new short[MAX_CARDS];
        attack = new short[MAX_CARDS];
        defense = new short[MAX_CARDS];
        magicAttack = new short[MAX_CARDS];
        magicDefense = new short[MAX_CARDS];
        speed = new short[MAX_CARDS];
        baseAttack = new short[MAX_CARDS];
        baseDefense = new short[MAX_CARDS];
        baseMagicAttack = new short[MAX_CARDS];
        baseMagicDefense = new short[MAX_CARDS];
        baseSpeed = new short[MAX_CARDS];
        bonusSpeed = new short[MAX_CARDS];
        skills = new byte[MAX_CARDS][3];
        equipment = new short[MAX_CARDS][MAX_CARDS];

        for (int i = 3; i >= 0; i--) {
            equipment[i] = new short[MAX_CARDS];
        }

        leveledUp = new boolean[MAX_CARDS];
    }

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

    public static void startGame() {
        partySize = CARD_ONE;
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

            recalcStats(ci);
            leveledUp[ci] = false;
            hp[ci] = maxHp[ci];
            mp[ci] = maxMp[ci];
        }
    }

    public static void recalcStats(byte slot) {
        // attack = baseAttack + hero power + summed stat 0
        attack[slot] = (short) Math.min(baseAttack[slot] + GameData.powerOfHero(slot) + GameData.sumStatsOfHero(slot)[0], MAX_ATTACK);
        // defense = baseDefense + base stat 0 + summed stat 2
        defense[slot] = (short) Math.min(baseDefense[slot] + GameData.statsOfHero(slot)[0] + GameData.sumStatsOfHero(slot)[2], MAX_DEFENSE);
        // magicAttack = baseMagicAttack + summed stat 1
        magicAttack[slot] = (short) Math.min(baseMagicAttack[slot] + GameData.sumStatsOfHero(slot)[1], MAX_MAGIC_ATTACK);
        // magicDefense = baseMagicDefense + base stat 1 + summed stat 3
        magicDefense[slot] = (short) Math.min(baseMagicDefense[slot] + GameData.statsOfHero(slot)[1] + GameData.sumStatsOfHero(slot)[3], MAX_MAGIC_DEFENSE);
        // speed = baseSpeed + summed extra value
        speed[slot] = (short) Math.min(baseSpeed[slot] + GameData.sumExtra(slot), MAX_SPEED);
        bonusSpeed[slot] = 0;
        activeCard = -1;
    }

    public static void gainLevels(byte slot) {
        int maxLevel = 99;

        if (heroLevels[slot] >= maxLevel) {
            return;
        }

        int levelCost = GameData.expForLevel(slot);
        boolean levelGained = false;

        // Use accumulated exp to level up as many times as possible
        while (exp[slot] >= levelCost && heroLevels[slot] < maxLevel) {
            exp[slot] -= levelCost;
            heroLevels[slot]++;

            if (heroLevels[slot] == maxLevel) {
                exp[slot] = 0;
                levelGained = true;
                break;
            }

            levelCost = GameData.expForLevel(slot);
            levelGained = true;
        }

        if (levelGained) {
            // First step: grow the unit's base stats
            growHero(slot);
            // Second step: recalculate final stats
            recalcStats(slot);
            leveledUp[slot] = true;
            // Third: check if any skills should now unlock
            unlockSkills(slot);
        }
    }

    private static void growHero(byte slot) {
        switch (slot) {
            case CARD_NONE:
                // Increase max HP by a fixed amount plus a random bonus
                maxHp[slot] += 12 + Util.randomBelow(7);
                // Increase max MP
                maxMp[slot] += 5 + Util.randomBelow(4);
                hp[slot] = maxHp[slot];
                mp[slot] = maxMp[slot];

                // 95% chance of increasing base attack
                if (Util.randomBelow(100) < 95) {
                    baseAttack[slot]++;
                }

                // 95% chance of increasing base defense
                if (Util.randomBelow(100) < 95) {
                    baseDefense[slot]++;
                }

                // 30% chance of increasing base magic attack
                if (Util.randomBelow(100) < 30) {
                    baseMagicAttack[slot]++;
                }

                // 45% chance of increasing base magic defense
                if (Util.randomBelow(100) < 45) {
                    baseMagicDefense[slot]++;
                }

                // Every 5th level also increases base speed
                if (heroLevels[slot] % 5 == 0) {
                    baseSpeed[slot]++;
                }

                break;

            case CARD_ONE:
                maxHp[slot] += 8 + Util.randomBelow(6);
                maxMp[slot] += 9 + Util.randomBelow(14);
                hp[slot] = maxHp[slot];
                mp[slot] = maxMp[slot];

                // 50% chance of base attack increase
                if (Util.randomBelow(100) < 50) {
                    baseAttack[slot]++;
                }

                // 80% chance of base defense increase
                if (Util.randomBelow(100) < 80) {
                    baseDefense[slot]++;
                }

                // 70% chance of base magic attack increase
                if (Util.randomBelow(100) < 70) {
                    baseMagicAttack[slot]++;
                }

                // 95% chance of base magic defense increase
                if (Util.randomBelow(100) < 95) {
                    baseMagicDefense[slot]++;
                }

                if (heroLevels[slot] % 5 == 0) {
                    baseSpeed[slot]++;
                }

                break;

            case CARD_TWO:
                maxHp[slot] += 9 + Util.randomBelow(4);
                maxMp[slot] += 10 + Util.randomBelow(6);
                hp[slot] = maxHp[slot];
                mp[slot] = maxMp[slot];

                // 40% chance of base attack increase
                if (Util.randomBelow(100) < 40) {
                    baseAttack[slot]++;
                }

                // 80% chance of base defense increase
                if (Util.randomBelow(100) < 80) {
                    baseDefense[slot]++;
                }

                // 80% chance of base magic attack increase
                if (Util.randomBelow(100) < 80) {
                    baseMagicAttack[slot]++;
                }

                // 90% chance of base magic defense increase
                if (Util.randomBelow(100) < 90) {
                    baseMagicDefense[slot]++;
                }

                if (heroLevels[slot] % 5 == 0) {
                    baseSpeed[slot]++;
                }

                break;

            case CARD_THREE:
                maxHp[slot] += 10 + Util.randomBelow(8);
                maxMp[slot] += 7 + Util.randomBelow(4);
                hp[slot] = maxHp[slot];
                mp[slot] = maxMp[slot];

                // 80% chance of base attack increase
                if (Util.randomBelow(100) < 80) {
                    baseAttack[slot]++;
                }

                // 90% chance of base defense increase
                if (Util.randomBelow(100) < 90) {
                    baseDefense[slot]++;
                }

                // 50% chance of base magic attack increase
                if (Util.randomBelow(100) < 50) {
                    baseMagicAttack[slot]++;
                }

                if (Util.randomBelow(100) < 65) {
                    baseMagicDefense[slot]++;
                }

                if (heroLevels[slot] % 3 == 0) {
                    baseSpeed[slot]++;
                }

            default:
                break;
        }
    }

    private static void unlockSkills(byte slot) {
        boolean found = false;

        // Check each unlock level for this hero and unlock matching skill entries
        for (int i = 0; i < skillUnlockLevels[slot].length; i++) {
            // Only process valid threshold entries (not -1 placeholder)
            if (skillUnlockLevels[slot][i] != -1) {
                if (heroLevels[slot] > skillUnlockLevels[slot][i] - 1) {
                    if (skills[slot][i] == -1) {
                        skills[slot][i] = (byte) i;
                    }
                }
            }
        }
    }

    public static void addItem(Card card) {
        int index;

        if (items == null) {
            // No items yet -- initialize array with only this card
            items = new Card[1];
            items[0] = new Card(card.id, card.count);
        } else {
            // Look for an existing matching entry
            int found = Util.binarySearch(items, card);

            if (found < 0) {
                // Not found -- insert a new sorted entry
                Card[] newItems = new Card[items.length + 1];
                index = 0;

                // Find insertion position maintaining sort order
                for (; index < items.length; index++) {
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

        itemCount = (short) items.length;
    }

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

            if (amount >= items[found].count) {
                // Remove entirely
                if (itemCount <= 1) {
                    // Was the only item -- set to empty
                    itemCount = 0;
                    items = null;
                } else {
                    // Remove this entry and shift left
                    itemCount--;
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
                if (party[i] > CARD_THREE) {
                    party[party.length - 1] = party[i];
                    party[i] = -1;
                }
            }

            partySize--;
        }
    }

    public static void recalcAllStats() {
        for (byte ci = 3; ci >= 0; ci--) {
            recalcStats(ci);
        }
    }

}
