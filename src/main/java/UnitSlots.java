public class UnitSlots {
    public static final int STATE_EMPTY = 0;
    public static final int FIRST_SLOT_OFFSET = 19;
    public static final int SLOT_LIMIT = 10;
    public static final int SLOT_TOTAL = 90;

    // Slot states
    public static final byte STATE_NONE = 0;
    public static final byte STATE_READY = 1;
    public static final byte STATE_BUSY = 2;
    public static final byte STATE_DONE = 3;
    public static final byte STATE_BLOCKED = 4;

    // Slot kinds
    public static final byte KIND_MELEE = 0;
    public static final byte KIND_RANGED = 1;
    public static final byte KIND_SIEGE = 2;
    public static final byte KIND_SUPPORT = 3;

    // Flag values
    public static final byte FLAG_NONE = 0;
    public static final byte FLAG_ACTIVE = 1;

    // The slot array, 29 entries
    public static Slot[] slots = new Slot[29];

    // Flag array, 90 entries
    public static byte[] slotFlags = new byte[90];

    public static void initUnitSlots() {
        for (int idx = 0; idx < slots.length; idx++) {
            slots[idx] = new Slot();
        }

        for (int idx = 0; idx < SLOT_TOTAL; idx++) {
            slotFlags[idx] = FLAG_NONE;
        }

        initSlotLinks();
        initFirstSlot();
    }

    public static void resetUnitSlots() {
    }

    public static boolean canAdvance(int slotIdx) {
        if (slots[slotIdx].slotState != STATE_READY || slots[slotIdx].slotState == STATE_NONE) {
            return false;
        }

        // If there is a next slot and it is not blocked, this slot cannot attack yet
        if (slots[slotIdx].nextSlot != -1
                && slots[slots[slotIdx].nextSlot].slotState != STATE_BLOCKED) {
            return false;
        }

        return true;
    }

    public static boolean canAttack(int slotIdx) {
        // Cannot attack if blocked or empty
        if (slots[slotIdx].slotState == STATE_BLOCKED || slots[slotIdx].slotState == STATE_NONE) {
            return false;
        }

        // If there is a next slot that is not blocked, cannot attack yet
        if (slots[slotIdx].nextSlot != -1
                && slots[slots[slotIdx].nextSlot].slotState != STATE_BLOCKED) {
            return false;
        }

        // Check neighbor requirements
        if (slots[slotIdx].rightNeighbors != null) {
            if (Army.items == null) {
                return false;
            }

            // Melee units need ANY matching neighbor; others need ALL
            if (slots[slotIdx].slotKind != KIND_MELEE) {
                // All neighbors must be present
                for (int ni = slots[slotIdx].rightNeighbors.length - 1; ni >= 0; ni--) {
                    boolean found = false;

                    for (int ti = Army.items.length - 1; ti >= 0; ti--) {
                        if (Card.compare(Army.items[ti], slots[slotIdx].rightNeighbors[ni]) == 0) {
                            if (Army.items[ti].level < slots[slotIdx].rightNeighbors[ni].level) {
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
                // Melee: ANY single matching neighbor is enough
                for (int ni = slots[slotIdx].rightNeighbors.length - 1; ni >= 0; ni--) {
                    for (int ti = Army.items.length - 1; ti >= 0; ti--) {
                        if (Card.compare(Army.items[ti], slots[slotIdx].rightNeighbors[ni]) == 0
                                && Army.items[ti].level >= slots[slotIdx].rightNeighbors[ni].level) {
                            return true;
                        }
                    }
                }
            }
        }

        // Otherwise it can attack only in DONE state
        if (slots[slotIdx].slotState == STATE_DONE) {
            return true;
        }

        return false;
    }

    // Marks slot 0 as blocked
    private static void initFirstSlot() {
        slots[0].slotState = STATE_BLOCKED;
    }

    // Sets the count of slots 19..28 to -1
    private static void initSlotLinks() {
        for (int idx = SLOT_LIMIT - 1; idx >= 0; idx--) {
            slots[FIRST_SLOT_OFFSET + idx + 0].slotCount = -1;
        }
    }

    public static boolean canAttackFrom(int slotIdx, Card[] candidates) {
        // Cannot attack if blocked
        if (slots[slotIdx].slotState == STATE_BLOCKED) {
            return false;
        }

        // If there is a next slot that is not blocked, cannot attack yet
        if (slots[slotIdx].nextSlot != -1
                && slots[slots[slotIdx].nextSlot].slotState != STATE_BLOCKED) {
            return false;
        }

        // Check neighbor requirements against the provided candidate card set
        if (slots[slotIdx].rightNeighbors != null) {
            if (candidates == null) {
                return false;
            }

            // Melee units need ANY matching neighbor; others need ALL
            if (slots[slotIdx].slotKind != KIND_MELEE) {
                for (int ni = slots[slotIdx].rightNeighbors.length - 1; ni >= 0; ni--) {
                    boolean found = false;

                    for (int ti = candidates.length - 1; ti >= 0; ti--) {
                        if (Card.compare(candidates[ti], slots[slotIdx].rightNeighbors[ni]) == 0) {
                            if (candidates[ti].level < slots[slotIdx].rightNeighbors[ni].level) {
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
                // Melee: ANY single matching neighbor is enough
                for (int ni = slots[slotIdx].rightNeighbors.length - 1; ni >= 0; ni--) {
                    for (int ti = candidates.length - 1; ti >= 0; ti--) {
                        if (Card.compare(candidates[ti], slots[slotIdx].rightNeighbors[ni]) == 0
                                && candidates[ti].level >= slots[slotIdx].rightNeighbors[ni].level) {
                            return true;
                        }
                    }
                }
            }
        }

        if (slots[slotIdx].slotState == STATE_DONE) {
            return true;
        }

        return false;
    }

    public static class Slot {
        public short nextSlot;
        public short slotLevel;
        public byte slotCount;
        public byte slotState;
        public Card[] leftNeighbors;
        public Card[] rightNeighbors;
        public byte slotFlag;
        public int slotCost;
        public int slotTimer;
        public Card[] slotTargets;
        public byte slotKind;

        public Slot() {
            nextSlot = -1;
            slotLevel = 1;
            slotCount = 1;
            slotState = 1;
            slotFlag = FLAG_NONE;
            slotCost = 0;
            slotTimer = 0;
            slotKind = KIND_RANGED;
        }
    }
}
