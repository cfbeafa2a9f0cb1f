/**
 * Holds up to 256 script entities and a 60-slot schedule of active ones, all in static fields, so
 * every instance shares one state. activateChildren queues each entity of a given group as
 * PENDING. tick promotes those to READY, counts down delays, and runs ready entities through
 * GameScene.runAffair once their condition holds. On completion it frees the slot and queues the
 * entity's nextGroup. runAffair may call setDelay, which writes the slot at cursor, so cursor must
 * point at the slot being run.
 */
public class TaskScheduler {
    /**
     * Row 1 states: a positive value is a delay in ticks, and 0 means finished.
     */
    private static final int FREE_SLOT = -3;
    private static final int PENDING = -2;
    private static final int READY = -1;
    private static final int ROOT = 0;

    private static GameScene gameScene;
    // Row 0 holds the entry index of each slot, row 1 its delay or state.
    private static int[][] actStack;
    /**
     * Slot most recently filled by activateChildren; advanceTo reads it.
     */
    private static int stackPtr;
    private static short nextGroup;
    /**
     * Slot being processed; setDelay writes through it.
     */
    private static int cursor;
    private static int entryCount;
    private static Entity[] entries;

    /**
     * Reassigns the shared static state, so a second scheduler discards the first one's entities
     * and schedule.
     */
    public TaskScheduler(GameScene parent) {
        gameScene = parent;
        entries = new Entity[256];
        entryCount = 0;
        actStack = new int[2][60];
        remove();
    }

    public static void remove() {
        schedClear();
        clear();
        GameText.CACHED_TEXT = null;
        GameData.talkScripts = null;
    }

    public static void clear() {
        for (int i = 0; i < 256; i++) {
            entries[i] = null;
        }

        entryCount = 0;
    }

    public static void addTask(Entity entity) {
        // No bounds check: a 257th call before clear throws ArrayIndexOutOfBoundsException.
        entries[entryCount++] = entity;
    }

    public static void schedClear() {
        for (int i = 0; i < 60; i++) {
            actStack[0][i] = FREE_SLOT;
            actStack[1][i] = FREE_SLOT;
        }
    }

    public static void tick() {
        // Promoting first keeps slots queued during the walk below PENDING until the next tick, so
        // a finished entity's next group does not run in the same tick.
        for (int i = 59; i >= 0; i--) {
            if (actStack[1][i] == PENDING) {
                actStack[1][i] = READY;
            }
        }

        cursor = 59;
        while (cursor >= 0) {
            if (actStack[1][cursor] != FREE_SLOT && actStack[1][cursor] != PENDING) {
                // A delay of 2 set during one tick reaches 0 and finishes on the second tick
                // after.
                if (actStack[1][cursor] > 0) {
                    actStack[1][cursor]--;
                } else if (actStack[1][cursor] == READY) {
                    // Trigger -1 means no quest condition: the entity runs only while controlMode
                    // is 1, otherwise it stays READY and is retried next tick.
                    if (entries[actStack[0][cursor]].trigger == -1) {
                        if (GameScene.controlMode == 1) {
                            gameScene.runAffair(
                                entries[actStack[0][cursor]],
                                gameScene.resolveTarget(entries[actStack[0][cursor]], -1, -1),
                                -1
                            );
                            // runAffair may have set a delay here, so only a slot still READY is
                            // marked finished; opcode -8 stays READY and runs again each tick.
                            if (entries[actStack[0][cursor]].opcode != -8 && actStack[1][cursor] == READY) {
                                actStack[1][cursor] = 0;
                            }
                        }
                    } else if (UnitSlots.quests[entries[actStack[0][cursor]].trigger >>> 3].state == 4) {
                        // Runs when quest trigger >>> 3 has state 4, e.g. trigger 17 checks quest
                        // 2.
                        gameScene.runAffair(
                            entries[actStack[0][cursor]],
                            gameScene.resolveTarget(entries[actStack[0][cursor]], -1, -1),
                            -1
                        );
                        if (entries[actStack[0][cursor]].opcode != -8 && actStack[1][cursor] == READY) {
                            actStack[1][cursor] = 0;
                        }
                    }
                }

                // The slot is freed before the next group is queued, so that group can reuse it.
                if (actStack[1][cursor] == 0) {
                    nextGroup = entries[actStack[0][cursor]].nextGroup;
                    schedClear(cursor);
                    if (nextGroup > -1) {
                        activateChildren(nextGroup);
                    }
                }
            }

            cursor--;
        }
    }

    public static boolean checkPending() {
        boolean z = false;
        // Queues the root group, then runs these opcodes at once when their quest is in state 4,
        // chaining to the next group without waiting for tick.
        activateChildren(ROOT);
        for (cursor = 0; cursor < 60; cursor++) {
            if (actStack[0][cursor] >= 0) {
                if (entries[actStack[0][cursor]].opcode == -15 || entries[actStack[0][cursor]].opcode == -13 ||
                    entries[actStack[0][cursor]].opcode == -11 || entries[actStack[0][cursor]].opcode == -16 ||
                    entries[actStack[0][cursor]].opcode == -22 || entries[actStack[0][cursor]].opcode == -19) {
                    if (UnitSlots.quests[
                       entries[actStack[0][cursor]].trigger >>> 3].state == 4) {
                        gameScene.runAffair(entries[actStack[0][cursor]],
                                              gameScene.resolveTarget(entries[actStack[0][cursor]],
                                                                  -1, -1),
                                              -1);
                        nextGroup = entries[actStack[0][cursor]].nextGroup;
                        schedClear(cursor);
                        if (nextGroup > -1) {
                            activateChildren(nextGroup);
                        }
                    }
                } else if (entries[actStack[0][cursor]].opcode == -4) {
                    // The result reports whether any occupied slot holds an opcode -4 entity.
                    z = true;
                }
            }
        }

        return z;
    }

    public static boolean wakeAll() {
        // Queues entities whose group equals -2.
        return activateChildren(PENDING);
    }

    public static boolean allIdle() {
        for (int idx = 0; idx < 60; idx++) {
            // True only when no occupied slot has a trigger that isTriggerReady accepts, including
            // an empty schedule.
            if (actStack[0][idx] != FREE_SLOT &&
                gameScene.isTriggerReady(entries[actStack[0][idx]].trigger, ROOT)) {
                return false;
            }
        }

        return true;
    }

    public static void setDelay(int delay) {
        // Meant to be called during runAffair from tick, where a positive value is counted down
        // before the slot finishes.
        actStack[1][cursor] = delay;
    }

    public static void runScript(int idx) {
        if (idx > -1) {
            activateChildren(idx);
        }
    }

    public static Entity advanceTo(int idx) {
        // Moves cursor to the slot filled last and returns its entity; returns null, cursor
        // unchanged, when there is no next group.
        nextGroup = entries[actStack[0][idx]].nextGroup;
        schedClear(idx);
        if (nextGroup > -1) {
            activateChildren(nextGroup);
            cursor = stackPtr;
            return entries[actStack[0][cursor]];
        }

        return null;
    }

    public static int getCursor() {
        return cursor;
    }

    private static void schedClear(int idx) {
        actStack[0][idx] = FREE_SLOT;
        actStack[1][idx] = FREE_SLOT;
    }

    private static boolean activateChildren(int parentId) {
        boolean hasNext = false;

        for (int idx = 0; idx < entryCount; idx++) {
            if (entries[idx].group == parentId &&
                entries[idx].opcode != -1) {
                // Opcode -6 takes no slot: it queues group operand when its quest is in state 4,
                // else group nextGroup.
                if (entries[idx].opcode == -6) {
                    if (UnitSlots.quests[entries[idx].trigger >>> 3].state == 4) {
                        if (entries[idx].operand != -1) {
                            hasNext = activateChildren(entries[idx].operand);
                        }
                    } else if (entries[idx].nextGroup != -1) {
                        hasNext = activateChildren(entries[idx].nextGroup);
                    }
                } else {
                    // Takes the lowest free slot; the scan stops only at one, so at most 60
                    // entities can be queued at once.
                    stackPtr = 0;
                    while (actStack[1][stackPtr] != FREE_SLOT)
                        stackPtr++;
                    actStack[0][stackPtr] = idx;
                    actStack[1][stackPtr] = PENDING;
                    // The return reflects the last matching entry: true here, or the recursive
                    // result for a branch.
                    hasNext = true;
                }
            }
        }

        return hasNext;
    }
}
