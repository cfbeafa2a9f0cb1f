/**
 * Table of 29 quest slots plus 90 event flags. A quest's prerequisite is the index of another slot
 * in quests.
 */
public class UnitSlots {
    public static final int STATE_EMPTY = 0;
    public static final int FIRST_SLOT_OFFSET = 19;
    public static final int SLOT_LIMIT = 10;
    public static final int EVENT_FLAG_COUNT = 90;

    // Quest states
    public static final byte STATE_NONE = 0;
    public static final byte STATE_OPEN = 1;
    public static final byte STATE_TAKEN = 2;
    public static final byte STATE_DONE = 3;
    public static final byte STATE_FINISHED = 4;

    // Requirement kinds
    public static final byte KIND_ANY = 0;
    public static final byte KIND_ALL = 1;
    public static final byte KIND_SIEGE = 2;
    public static final byte KIND_SUPPORT = 3;

    // Event flag values
    public static final byte FLAG_NONE = 0;
    public static final byte FLAG_ACTIVE = 1;

    // The quest array, 29 entries
    public static Slot[] quests = new Slot[29];

    // Event flag array, 90 entries
    public static byte[] eventFlags = new byte[EVENT_FLAG_COUNT];

    /**
     * The slots must exist before initSlotLinks and initFirstSlot write into them.
     */
    public static void initUnitSlots() {
        for (int idx = 0; idx < quests.length; idx++) {
            quests[idx] = new Slot();
        }

        for (int idx = 0; idx < EVENT_FLAG_COUNT; idx++) {
            eventFlags[idx] = FLAG_NONE;
        }

        initSlotLinks();
        initFirstSlot();
    }

    public static void resetUnitSlots() {
    }

    /**
     * Only an OPEN quest can be taken, and only if its prerequisite, when set, is FINISHED.
     */
    public static boolean canTake(int slotIdx) {
        if (quests[slotIdx].state != STATE_OPEN || quests[slotIdx].state == STATE_NONE) {
            return false;
        }

        // If there is a prerequisite quest and it is not finished, this quest cannot be taken yet
        if (quests[slotIdx].prerequisite != -1
                && quests[quests[slotIdx].prerequisite].state != STATE_FINISHED) {
            return false;
        }

        return true;
    }

    /**
     * With required items, KIND_ANY succeeds on the first held item with enough count, and
     * otherwise falls back to the DONE check. Other kinds need every required item in sufficient
     * count, and then return true without checking for DONE. For each requirement, the first
     * matching inventory entry decides. Without required items, only DONE completes.
     */
    public static boolean canComplete(int slotIdx) {
        // Cannot complete if finished or empty
        if (quests[slotIdx].state == STATE_FINISHED || quests[slotIdx].state == STATE_NONE) {
            return false;
        }

        // If there is a prerequisite quest that is not finished, cannot complete yet
        if (quests[slotIdx].prerequisite != -1
                && quests[quests[slotIdx].prerequisite].state != STATE_FINISHED) {
            return false;
        }

        // Check the required items
        if (quests[slotIdx].requiredItems != null) {
            if (Army.items == null) {
                return false;
            }

            // KIND_ANY quests need ANY one required item; others need ALL
            if (quests[slotIdx].requirementKind != KIND_ANY) {
                // All required items must be held
                for (int ni = quests[slotIdx].requiredItems.length - 1; ni >= 0; ni--) {
                    boolean found = false;

                    for (int ti = Army.items.length - 1; ti >= 0; ti--) {
                        if (Card.compare(Army.items[ti], quests[slotIdx].requiredItems[ni]) == 0) {
                            if (Army.items[ti].count < quests[slotIdx].requiredItems[ni].count) {
                                return false;
                            }
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        return false;
                    }
                }
                return true;
            } else {
                // KIND_ANY: ANY single required item is enough
                for (int ni = quests[slotIdx].requiredItems.length - 1; ni >= 0; ni--) {
                    for (int ti = Army.items.length - 1; ti >= 0; ti--) {
                        if (Card.compare(Army.items[ti], quests[slotIdx].requiredItems[ni]) == 0
                                && Army.items[ti].count >= quests[slotIdx].requiredItems[ni].count) {
                            return true;
                        }
                    }
                }
            }
        }

        // Otherwise it can be completed only in DONE state
        if (quests[slotIdx].state == STATE_DONE) {
            return true;
        }

        return false;
    }

    // Marks quest 0 as finished
    private static void initFirstSlot() {
        // Quests whose prerequisite is 0 are therefore available from the start.
        quests[0].state = STATE_FINISHED;
    }

    // Sets the count of quests 19..28 to -1
    private static void initSlotLinks() {
        // 19 + 10 = 29 = quests.length, so this reaches exactly the last slot. Changing either
        // constant without resizing quests goes out of bounds.
        for (int idx = SLOT_LIMIT - 1; idx >= 0; idx--) {
            quests[FIRST_SLOT_OFFSET + idx + 0].slotCount = -1;
        }
    }

    /**
     * Same item rules as canComplete, checked against the given item set instead of the army
     * inventory.
     */
    public static boolean canCompleteWith(int slotIdx, Card[] candidates) {
        // Cannot complete if finished
        if (quests[slotIdx].state == STATE_FINISHED) {
            return false;
        }

        // If there is a prerequisite quest that is not finished, cannot complete yet
        if (quests[slotIdx].prerequisite != -1
                && quests[quests[slotIdx].prerequisite].state != STATE_FINISHED) {
            return false;
        }

        // Check the required items against the provided candidate item set
        if (quests[slotIdx].requiredItems != null) {
            if (candidates == null) {
                return false;
            }

            // KIND_ANY quests need ANY one required item; others need ALL
            if (quests[slotIdx].requirementKind != KIND_ANY) {
                for (int ni = quests[slotIdx].requiredItems.length - 1; ni >= 0; ni--) {
                    boolean found = false;

                    for (int ti = candidates.length - 1; ti >= 0; ti--) {
                        if (Card.compare(candidates[ti], quests[slotIdx].requiredItems[ni]) == 0) {
                            if (candidates[ti].count < quests[slotIdx].requiredItems[ni].count) {
                                return false;
                            }
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        return false;
                    }
                }
                return true;
            } else {
                // KIND_ANY: ANY single required item is enough
                for (int ni = quests[slotIdx].requiredItems.length - 1; ni >= 0; ni--) {
                    for (int ti = candidates.length - 1; ti >= 0; ti--) {
                        if (Card.compare(candidates[ti], quests[slotIdx].requiredItems[ni]) == 0
                                && candidates[ti].count >= quests[slotIdx].requiredItems[ni].count) {
                            return true;
                        }
                    }
                }
            }
        }

        if (quests[slotIdx].state == STATE_DONE) {
            return true;
        }

        return false;
    }

    public static class Slot {
        public short prerequisite;
        public short slotLevel;
        public byte slotCount;
        public byte state;
        public Card[] rewardItems;
        public Card[] requiredItems;
        public byte slotFlag;
        public int slotCost;
        public int slotTimer;
        public Card[] rewardChoices;
        public byte requirementKind;

        /**
         * Defaults: no prerequisite (-1), OPEN state and KIND_ALL requirements.
         */
        public Slot() {
            prerequisite = -1;
            slotLevel = 1;
            slotCount = 1;
            state = STATE_OPEN;
            slotFlag = FLAG_NONE;
            slotCost = 0;
            slotTimer = 0;
            requirementKind = KIND_ALL;
        }
    }
}
