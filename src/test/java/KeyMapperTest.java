/*
 * Checks that KeyMapper.map turns the direction, fire and soft-key codes and the keypad characters
 * into the game's keypad indices, and returns any other code unchanged.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMapperTest {
    @Test
    public void keysMapToTheGamesKeypadIndicesAndOthersPassThrough() {
        assertEquals(2, KeyMapper.map(KeyMapper.KEY_UP));
        // The character '2' maps to the same index as KEY_UP.
        assertEquals(2, KeyMapper.map('2'));
        assertEquals(8, KeyMapper.map(KeyMapper.KEY_DOWN));
        assertEquals(4, KeyMapper.map(KeyMapper.KEY_LEFT));
        assertEquals(6, KeyMapper.map(KeyMapper.KEY_RIGHT));
        assertEquals(5, KeyMapper.map(KeyMapper.KEY_FIRE));
        assertEquals(10, KeyMapper.map(KeyMapper.KEY_SOFT_LEFT));
        assertEquals(11, KeyMapper.map(KeyMapper.KEY_SOFT_RIGHT));
        assertEquals(12, KeyMapper.map('*'));
        // 99 matches none of the mapped keys, so it comes back as given.
        assertEquals(99, KeyMapper.map(99));
    }
}
