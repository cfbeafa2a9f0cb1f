public class TaskScheduler {
    private static final int FREE_SLOT = -3;
    private static final int PENDING = -2;
    private static final int READY = -1;
    private static final int ROOT = 0;

    private static GameScene gameScene;
    // Row 0 holds the entry index of each slot, row 1 its delay or state.
    private static int[][] actStack;
    private static int stackPtr;
    private static short block;
    private static int delMtl;
    private static int schedPtr;
    private static Entity[] entries;

    public TaskScheduler(GameScene parent) {
        gameScene = parent;
        entries = new Entity[256];
        schedPtr = 0;
        actStack = new int[2][60];
        remove();
    }

    public static void remove() {
        schedClear();
        clear();
        GameText.CACHED_TEXT = null;
        GameData.talkScripts = (short[][][]) null;
    }

    public static void clear() {
        for (int i = 0; i < 256; i++) {
            entries[i] = null;
        }

        schedPtr = 0;
    }

    public static void addTask(Entity entity) {
        entries[schedPtr++] = entity;
    }

    public static void schedClear() {
        for (int i = 0; i < 60; i++) {
            actStack[0][i] = FREE_SLOT;
            actStack[1][i] = FREE_SLOT;
        }
    }

    public static void tick() {
        for (int i = 59; i >= 0; i--) {
            if (actStack[1][i] == PENDING) {
                actStack[1][i] = READY;
            }
        }

        delMtl = 59;
        while (delMtl >= 0) {
            if (actStack[1][delMtl] != FREE_SLOT && actStack[1][delMtl] != PENDING) {
                if (actStack[1][delMtl] > 0) {
                    actStack[1][delMtl]--;
                } else if (actStack[1][delMtl] == READY) {
                    if (entries[actStack[0][delMtl]].trigger == -1) {
                        if (GameScene.controlMode == 1) {
                            gameScene.runAffair(
                                entries[actStack[0][delMtl]],
                                gameScene.resolveTarget(entries[actStack[0][delMtl]], -1, -1),
                                -1
                            );
                            if (entries[actStack[0][delMtl]].opcode != -8 && actStack[1][delMtl] == READY) {
                                actStack[1][delMtl] = 0;
                            }
                        }
                    } else if ((UnitSlots.slots[(entries[actStack[0][delMtl]].trigger >>> 3)]).slotState == 4) {
                        gameScene.runAffair(
                            entries[actStack[0][delMtl]],
                            gameScene.resolveTarget(entries[actStack[0][delMtl]], -1, -1),
                            -1
                        );
                        if (entries[actStack[0][delMtl]].opcode != -8 && actStack[1][delMtl] == READY) {
                            actStack[1][delMtl] = 0;
                        }
                    }
                }

                if (actStack[1][delMtl] == 0) {
                    block = (entries[actStack[0][delMtl]]).nextGroup;
                    schedClear(delMtl);
                    if (block > -1) {
                        activateChildren(block);
                    }
                }
            }

            delMtl--;
        }
    }

    public static boolean checkPending() {
        boolean z = false;
        activateChildren(ROOT);
        for (delMtl = 0; delMtl < 60; delMtl++) {
            if (actStack[0][delMtl] >= 0) {
                if (entries[actStack[0][delMtl]].opcode == -15 || entries[actStack[0][delMtl]].opcode == -13 ||
                    entries[actStack[0][delMtl]].opcode == -11 || entries[actStack[0][delMtl]].opcode == -16 ||
                    entries[actStack[0][delMtl]].opcode == -22 || entries[actStack[0][delMtl]].opcode == -19) {
                    if ((UnitSlots.slots[
                       (entries[actStack[0][delMtl]].trigger >>> 3)]).slotState == 4) {
                        gameScene.runAffair(entries[actStack[0][delMtl]],
                                              gameScene.resolveTarget(entries[actStack[0][delMtl]],
                                                                  -1, -1),
                                              -1);
                        block = (entries[actStack[0][delMtl]]).nextGroup;
                        schedClear(delMtl);
                        if (block > -1) {
                            activateChildren(block);
                        }
                    }
                } else if (entries[actStack[0][delMtl]].opcode == -4) {
                    z = true;
                }
            }
        }

        return z;
    }

    public static boolean wakeAll() {
        return activateChildren(PENDING);
    }

    public static boolean allIdle() {
        for (int idx = 0; idx < 60; idx++) {
            if (actStack[0][idx] != FREE_SLOT &&
                gameScene.isTriggerReady((entries[actStack[0][idx]]).trigger, ROOT)) {
                return false;
            }
        }

        return true;
    }

    public static void playEffect(int delay) {
        actStack[1][delMtl] = delay;
    }

    public static void runScript(int idx) {
        if (idx > -1) {
            activateChildren(idx);
        }
    }

    public static Entity advanceTo(int idx) {
        block = (entries[actStack[0][idx]]).nextGroup;
        schedClear(idx);
        if (block > -1) {
            activateChildren(block);
            delMtl = stackPtr;
            return entries[actStack[0][delMtl]];
        }

        return null;
    }

    public static int getCursor() {
        return delMtl;
    }

    private static void schedClear(int idx) {
        actStack[0][idx] = FREE_SLOT;
        actStack[1][idx] = FREE_SLOT;
    }

    private static boolean activateChildren(int parentId) {
        boolean hasNext = false;

        for (int idx = 0; idx < schedPtr; idx++) {
            if ((entries[idx]).group == parentId &&
                (entries[idx]).opcode != -1) {
                if ((entries[idx]).opcode == -6) {
                    if ((UnitSlots.slots[(entries[idx].trigger >>> 3)]).slotState == 4) {
                        if ((entries[idx]).operand != -1) {
                            hasNext = activateChildren((entries[idx]).operand);
                        }
                    } else if ((entries[idx]).nextGroup != -1) {
                        hasNext = activateChildren((entries[idx]).nextGroup);
                    }
                } else {
                    stackPtr = 0;
                    while (actStack[1][stackPtr] != FREE_SLOT)
                        stackPtr++;
                    actStack[0][stackPtr] = idx;
                    actStack[1][stackPtr] = PENDING;
                    hasNext = true;
                }
            }
        }

        return hasNext;
    }
}
