/**
 * Static game tables. animationIds, animationPaletteIds and animationFiles are parallel, 45
 * entries each. Index i of every array describes the same animation, so adding or removing an id
 * means doing the same at that index in the other two.
 */
public class Config
{

    // Every animation id the game loads: map sprites, heroes 10-13, enemies, battle effects.
    public static short[] animationIds = {
        0, 1, 2, 3, 145, 150, 151, 158, 159, 160, 161,
        10, 11, 12, 13,
        20, 21, 26, 27, 28, 31, 36, 39, 41, 42, 43, 46, 51, 54, 88, 89,
        270, 276, 277, 279, 280, 284, 286, 288, 291, 292, 293, 295, 296, 350
    };
    // Palette id per animation (-1 = none), parallel to animationIds.
    public static int[] animationPaletteIds = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };
    // .anj base name per animation, parallel to animationIds.
    public static String[] animationFiles = {
        "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank",
        "blank", "blank", "blank", "blank",
        "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank",
        "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank", "blank"
    };

    // Battle UI images; 1 gauge marks, 3 command ring, 4 HP/MP labels, 6/8 digits, 11 window, 13 faces, 17/18 arrows.
    public static String[] battleImageNames = {
        "bt_0", "bt_icons", "bt_2", "bt_ring", "bt_hpmp", "bt_5", "bt_digits11", "bt_7",
        "bt_digits10", "bt_9", "bt_10", "bt_window", "bt_12", "bt_faces", "bt_14", "bt_15", "bt_16",
        "bt_arrow", "bt_arrow_lit"
    };

    // Home x,y of the party slots 0-2; [3] is the lone hero.
    public static int[][] rolePositions = {{136, 72}, {150, 110}, {136, 148}, {140, 110}};
    // Home x,y of the enemy slots 0-2; [3] is the lone enemy.
    public static int[][] enemyPositions = {{40, 72}, {26, 110}, {40, 148}, {36, 110}};

    // Exp per enemy when the formula gives none.
    public static int minExp = 10;

    // Battle backdrop colour, set per map by GameData.backdropName().
    public static int backdropColor = 0x0E3E5F;

    // Menu icon image names.
    public static String[] iconNames = {};

    // Bitmap font metrics per font type 0/1.
    public static int[] charWidth = {0, 0};
    /**
     * Glyph height per font type, indexed like charWidth.
     */
    public static int[] charHeight = {0, 0};
    /**
     * Like the two tables above, these hold one entry per font type 0/1, so a new font type needs
     * an entry in all five.
     */
    public static int[] letterIndex = {0, 0};
    public static int[] digitIndex = {0, 0};
    public static int[] symbolIndex = {0, 0};
}
