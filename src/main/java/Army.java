public class Army {
    public static final byte MAX_TROOPS = 4;
    public static final byte MAX_CARDS = 4;

    public static final byte CARD_SPECIAL = 3;

    public static final byte CARD_NONE = 0;
    public static final byte CARD_ONE = 1;
    public static final byte CARD_TWO = 2;
    public static final byte CARD_THREE = 3;

    public static int[] slotIndex;
    public static short[] startValues;
    public static byte cardCount;
    public static byte[] cardSlots;
    public static byte[] cardLevels;
    public static int[] progress;
    public static short[] currentHp;
    public static short[] baseHp;
    public static short[] currentAtk;
    public static short[] baseAtk;
    public static short[] maxHp;
    public static short[] maxAtk;
    public static short[] speed;
    public static short[] range;
    public static short[] cost;
    public static short[] cooldown;
    public static short[] currentCooldown;
    public static short[] bonusAtk;
    public static short[] bonusDef;
    public static short[] bonusHp;
    public static short[] bonusSpeed;
    public static byte[][] cardTable;
    public static byte activeCard;
    public static short[][] equipment;
    public static int timer;
    public static boolean[] unitReady;
    public static short troopCount;
    public static Card[] troops;
    public static int selectedIndex;
    public static short[] rank = new short[MAX_CARDS];
    public static short[] skillPoints = new short[MAX_CARDS];
    public static short[][] skillLevels = new short[MAX_CARDS][4];
    public static int[] records;
    public static int recordCount;
    // Unlock thresholds per slot -- the card level at which each cardTable entry unlocks
    private static final byte[][] unlockThresholds = {
        {1, 8, 17},
        {1, 15, 24},
        {1, 8, 15},
        {1, 1, 1}
    };

    private static final short MAX_TIME_A = 999;
    private static final short MAX_TIME_B = 999;

    private static final short MAX_TIME_C = 999;

    private static final short MAX_TIME_D = 999;

    private static final short MAX_TIME_E = 999;

    public static void init() {
        troops = null;
        slotIndex = new int[10];
        startValues = new short[MAX_CARDS];

        for (int i = 0; i < MAX_CARDS; i++) {
            if (i < 4) {
                startValues[i] = (short) (10 + i);
            } else {
                startValues[i] = -1;
            }
        }

        cardSlots = new byte[MAX_CARDS];

        for (byte ci = 0; ci < cardSlots.length; ci++) {
            if (ci == 0) {
                cardSlots[ci] = CARD_NONE;
            } else {
                cardSlots[ci] = -1;
            }
        }

        cardLevels = new byte[MAX_CARDS];
        progress = new int[MAX_CARDS];
        currentHp = new short[MAX_CARDS];
        baseHp = new short[MAX_CARDS];
        currentAtk = new short[MAX_CARDS];
        baseAtk = new short[MAX_CARDS];
        maxHp = new short[MAX_CARDS];
        maxAtk = new short[MAX_CARDS];
        speed = new short[MAX_CARDS];
        range = new short[MAX_CARDS];
        cost = new short[MAX_CARDS];
        cooldown = new short[MAX_CARDS];
        currentCooldown = new short[MAX_CARDS];
        bonusAtk = new short[MAX_CARDS];
        bonusDef = new short[MAX_CARDS];
        bonusHp = new short[MAX_CARDS];
        bonusSpeed = new short[MAX_CARDS];
        cardTable = new byte[MAX_CARDS][3];
        equipment = new short[MAX_CARDS][MAX_CARDS];

        for (int i = 3; i >= 0; i--) {
            equipment[i] = new short[MAX_CARDS];
        }

        unitReady = new boolean[MAX_CARDS];
    }

    public static void release() {
        troops = null;
        slotIndex = null;
        cardLevels = null;
        progress = null;
        currentHp = null;
        baseHp = null;
        equipment = null;
        unitReady = null;
    }

    public static void startGame() {
        cardCount = CARD_ONE;
        timer = 1500;
        troopCount = 0;
        addTroop(new Card((short) 28, (byte) 1));
        addTroop(new Card((short) 0, (byte) 10));
        addTroop(new Card((short) 3, (byte) 5));
        addTroop(new Card((short) 14, (byte) 3));
        selectedIndex = 0;

        for (int i = slotIndex.length - 1; i >= 0; i--) {
            slotIndex[i] = -1;
        }

        for (byte ci = 3; ci >= 0; ci--) {
            progress[ci] = 0;

            for (int card_row = 0; card_row < 3; card_row++) {
                if (ci != 2) {
                    if (ci == 3) {
                        if (card_row < 3) {
                            cardTable[ci][card_row] = (byte) card_row;
                        } else {
                            cardTable[ci][card_row] = -1;
                        }
                    } else if (card_row == 0) {
                        cardTable[ci][card_row] = (byte) card_row;
                    } else {
                        cardTable[ci][card_row] = -1;
                    }
                } else {
                    cardTable[ci][card_row] = (byte) card_row;
                }
            }

            for (int j = 3; j >= 0; j--) {
                equipment[ci][j] = -1;
            }

            if (ci == 0) {
                cardLevels[ci] = 54;
                baseHp[ci] = 615;
                baseAtk[ci] = 392;
                cooldown[ci] = 60;
                currentCooldown[ci] = 57;
                bonusAtk[ci] = 32;
                bonusDef[ci] = 50;
                bonusHp[ci] = 22;
            } else if (ci == 1) {
                cardLevels[ci] = 1;
                baseHp[ci] = 45;
                baseAtk[ci] = 40;
                cooldown[ci] = 14;
                currentCooldown[ci] = 15;
                bonusAtk[ci] = 20;
                bonusDef[ci] = 20;
                bonusHp[ci] = 12;
            } else if (ci == 2) {
                cardLevels[ci] = 1;
                baseHp[ci] = 48;
                baseAtk[ci] = 45;
                cooldown[ci] = 16;
                currentCooldown[ci] = 15;
                bonusAtk[ci] = 22;
                bonusDef[ci] = 18;
                bonusHp[ci] = 10;
            } else if (ci == 3) {
                cardLevels[ci] = 45;
                baseHp[ci] = 500;
                baseAtk[ci] = 360;
                cooldown[ci] = 50;
                currentCooldown[ci] = 46;
                bonusAtk[ci] = 35;
                bonusDef[ci] = 48;
                bonusHp[ci] = 25;
            }

            recalcStats(ci);
            unitReady[ci] = false;
            currentHp[ci] = baseHp[ci];
            currentAtk[ci] = baseAtk[ci];
        }
    }

    public static void recalcStats(byte slot) {
        // maxHp = cooldown + type power + summed stat 0
        maxHp[slot] = (short) Math.min(cooldown[slot] + GameData.powerOfHero(slot) + GameData.sumStatsOfHero(slot)[0], MAX_TIME_A);
        // maxAtk = current cooldown + base stat 0 + summed stat 2
        maxAtk[slot] = (short) Math.min(currentCooldown[slot] + GameData.statsOfHero(slot)[0] + GameData.sumStatsOfHero(slot)[2], MAX_TIME_B);
        // speed = atk bonus + summed stat 1
        speed[slot] = (short) Math.min(bonusAtk[slot] + GameData.sumStatsOfHero(slot)[1], MAX_TIME_C);
        // range = def bonus + base stat 1 + summed stat 3
        range[slot] = (short) Math.min(bonusDef[slot] + GameData.statsOfHero(slot)[1] + GameData.sumStatsOfHero(slot)[3], MAX_TIME_D);
        // cost = hp bonus + summed extra value
        cost[slot] = (short) Math.min(bonusHp[slot] + GameData.sumExtra(slot), MAX_TIME_E);
        bonusSpeed[slot] = 0;
        activeCard = -1;
    }

    public static void advanceTurn(byte slot) {
        int maxLevel = 99;

        if (cardLevels[slot] >= maxLevel) {
            return;
        }

        int levelCost = GameData.expForLevel(slot);
        boolean leveledUp = false;

        // Use accumulated progress to level up as many times as possible
        while (progress[slot] >= levelCost && cardLevels[slot] < maxLevel) {
            progress[slot] -= levelCost;
            cardLevels[slot]++;

            if (cardLevels[slot] == maxLevel) {
                progress[slot] = 0;
                leveledUp = true;
                break;
            }

            levelCost = GameData.expForLevel(slot);
            leveledUp = true;
        }

        if (leveledUp) {
            // First step: grow the unit's base stats
            growUnit(slot);
            // Second step: recalculate final stats
            recalcStats(slot);
            unitReady[slot] = true;
            // Third: check if any card bonuses should now unlock
            unlockCards(slot);
        }
    }

    private static void growUnit(byte slot) {
        switch (slot) {
            case CARD_NONE:
                // Increase base HP by a fixed amount plus a random bonus
                baseHp[slot] += 12 + Util.randomBelow(7);
                // Increase base attack
                baseAtk[slot] += 5 + Util.randomBelow(4);
                currentHp[slot] = baseHp[slot];
                currentAtk[slot] = baseAtk[slot];

                // 95% chance of increasing cooldown stat
                if (Util.randomBelow(100) < 95) {
                    cooldown[slot]++;
                }

                // 95% chance of increasing current cooldown
                if (Util.randomBelow(100) < 95) {
                    currentCooldown[slot]++;
                }

                // 30% chance of increasing attack bonus
                if (Util.randomBelow(100) < 30) {
                    bonusAtk[slot]++;
                }

                // 45% chance of increasing defense bonus
                if (Util.randomBelow(100) < 45) {
                    bonusDef[slot]++;
                }

                // Every 5th level also increases HP bonus
                if (cardLevels[slot] % 5 == 0) {
                    bonusHp[slot]++;
                }

                break;

            case CARD_ONE:
                baseHp[slot] += 8 + Util.randomBelow(6);
                baseAtk[slot] += 9 + Util.randomBelow(14);
                currentHp[slot] = baseHp[slot];
                currentAtk[slot] = baseAtk[slot];

                // 50% chance of cooldown increase
                if (Util.randomBelow(100) < 50) {
                    cooldown[slot]++;
                }

                // 80% chance of current cooldown increase
                if (Util.randomBelow(100) < 80) {
                    currentCooldown[slot]++;
                }

                // 70% chance of attack bonus increase
                if (Util.randomBelow(100) < 70) {
                    bonusAtk[slot]++;
                }

                // 95% chance of defense bonus increase
                if (Util.randomBelow(100) < 95) {
                    bonusDef[slot]++;
                }

                if (cardLevels[slot] % 5 == 0) {
                    bonusHp[slot]++;
                }

                break;

            case CARD_TWO:
                baseHp[slot] += 9 + Util.randomBelow(4);
                baseAtk[slot] += 10 + Util.randomBelow(6);
                currentHp[slot] = baseHp[slot];
                currentAtk[slot] = baseAtk[slot];

                // 40% chance of cooldown increase
                if (Util.randomBelow(100) < 40) {
                    cooldown[slot]++;
                }

                // 80% chance of current cooldown increase
                if (Util.randomBelow(100) < 80) {
                    currentCooldown[slot]++;
                }

                // 80% chance of attack bonus
                if (Util.randomBelow(100) < 80) {
                    bonusAtk[slot]++;
                }

                // 90% chance of defense bonus
                if (Util.randomBelow(100) < 90) {
                    bonusDef[slot]++;
                }

                if (cardLevels[slot] % 5 == 0) {
                    bonusHp[slot]++;
                }

                break;

            case CARD_THREE:
                baseHp[slot] += 10 + Util.randomBelow(8);
                baseAtk[slot] += 7 + Util.randomBelow(4);
                currentHp[slot] = baseHp[slot];
                currentAtk[slot] = baseAtk[slot];

                // 80% chance of cooldown increase
                if (Util.randomBelow(100) < 80) {
                    cooldown[slot]++;
                }

                // 90% chance of current cooldown increase
                if (Util.randomBelow(100) < 90) {
                    currentCooldown[slot]++;
                }

                // 50% chance of attack bonus
                if (Util.randomBelow(100) < 50) {
                    bonusAtk[slot]++;
                }

                if (Util.randomBelow(100) < 65) {
                    bonusDef[slot]++;
                }

                if (cardLevels[slot] % 3 == 0) {
                    bonusHp[slot]++;
                }

            default:
                break;
        }
    }

    private static void unlockCards(byte slot) {
        boolean found = false;

        // Check each unlock threshold for this slot and unlock matching card entries
        for (int i = 0; i < unlockThresholds[slot].length; i++) {
            // Only process valid threshold entries (not -1 placeholder)
            if (unlockThresholds[slot][i] != -1) {
                if (cardLevels[slot] > unlockThresholds[slot][i] - 1) {
                    if (cardTable[slot][i] == -1) {
                        cardTable[slot][i] = (byte) i;
                    }
                }
            }
        }
    }

    public static void addTroop(Card card) {
        int index;

        if (troops == null) {
            // No troops yet -- initialize array with only this card
            troops = new Card[1];
            troops[0] = new Card(card.rank, card.level);
        } else {
            // Look for an existing matching entry
            int found = Util.binarySearch(troops, card);

            if (found < 0) {
                // Not found -- insert a new sorted entry
                Card[] newTroops = new Card[troops.length + 1];
                index = 0;

                // Find insertion position maintaining sort order
                for (; index < troops.length; index++) {
                    if (Card.compare(troops[index], card) < 0) {
                        newTroops[index] = new Card(card.rank, card.level);
                        break;
                    }

                    // Copy existing element
                    newTroops[index] = troops[index];
                }

                // Remember insertion position
                int tpos = index;

                // Place it
                if (index < troops.length) {
                    // Already inserted above; just shift the remaining elements
                    for (; index < troops.length; index++) {
                        newTroops[index + 1] = troops[index];
                    }
                } else {
                    // Append at end
                    newTroops[index] = new Card(card.rank, card.level);
                }

                troops = newTroops;
                newTroops = null;
            } else {
                // Found existing entry -- add level (capped at 99)
                troops[found].level = (byte) Math.min(troops[found].level + card.level, 99);
            }
        }

        troopCount = (short) troops.length;
    }

    public static boolean removeTroop(Card card, int levels) {
        if (troops != null) {
            // Scan backward to find the card by type
            int found;

            for (found = troops.length - 1; found >= 0; found--) {
                if (Card.compare(card, troops[found]) == 0) {
                    break;
                }
            }

            if (found < 0) {
                return false;
            }

            if (levels >= troops[found].level) {
                // Remove entirely
                if (troopCount <= 1) {
                    // Was the only troop -- set to empty
                    troopCount = 0;
                    troops = null;
                } else {
                    // Remove this entry and shift left
                    troopCount--;
                    Card[] newTroops = new Card[troopCount];
                    int i;

                    // Copy elements before the hole
                    for (i = 0; i < found; i++) {
                        newTroops[i] = troops[i];
                    }

                    // Shift elements after the hole left by one
                    for (; i < troopCount; i++) {
                        newTroops[i] = troops[i + 1];
                    }

                    troops = newTroops;
                    newTroops = null;
                }

                return true;
            }

            // Only reduce level, do not remove the card
            troops[found].level = (byte) Math.max(0, troops[found].level - levels);
        }

        return false;
    }

    public static void addCard(byte card) {
        boolean found = false;

        // Scan from high to low to see if card is already owned
        for (int i = cardSlots.length - 1; i >= 0; i--) {
            if (cardSlots[i] == card) {
                found = true;
                break;
            }
        }

        if (!found) {
            // Insert into first empty slot
            for (int i = 0; i < cardSlots.length; i++) {
                if (cardSlots[i] == -1) {
                    cardSlots[i] = card;
                    break;
                }
            }

            cardCount++;
        }
    }

    public static void removeCard(byte card) {
        boolean found = false;
        int index;

        // Scan backward to find the card
        for (index = cardSlots.length - 1; index >= 0; index--) {
            if (cardSlots[index] == card) {
                found = true;
                break;
            }
        }

        if (found) {
            // Shift elements left to fill the hole
            for (; index < cardSlots.length - 1; index++) {
                cardSlots[index] = cardSlots[index + 1];
            }

            // Place -1 (empty) into the last slot
            cardSlots[cardSlots.length - 1] = -1;

            // Move any entry above 3 to the last position
            for (int i = 0; i < cardSlots.length - 1; i++) {
                if (cardSlots[i] > CARD_THREE) {
                    cardSlots[cardSlots.length - 1] = cardSlots[i];
                    cardSlots[i] = -1;
                }
            }

            cardCount--;
        }
    }

    public static void recalcAllStats() {
        for (byte ci = 3; ci >= 0; ci--) {
            recalcStats(ci);
        }
    }

}
