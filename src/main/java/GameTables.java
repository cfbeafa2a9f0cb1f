/**
 * Data tables of the map scenes: talk portraits and the heroes' reset stats.
 */
public final class GameTables {
    // portrait image of each speaker, by GameData.portraitIndex
    public static final String[] portraitNames = {
        "face0", "face1", "face2", "face3", "face4", "face5", "face6", "face7", "face8", "face9", "face10"
    };

    // level, maxHp, maxMp, attack, defense, magic, magic defense, speed (script step -42)
    public static final short[][] heroStats = {
        {1, 50, 30, 16, 15, 20, 20, 12}
    };
}
