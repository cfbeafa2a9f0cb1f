/*
 * Makes sure that every enemy kind GameData.enemyKindsFor can return has an entry in
 * Config.animationIds. For each level from 1 to 23 it forces each roll from 0 to 11 and requires
 * every non-zero kind to be in the list.
 */
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** Config's animation catalogue: LoadedAnimations looks every id up in it with no bounds check. */
public class ConfigTest {
    private static boolean catalogued(short id) {
        for (int i = 0; i < Config.animationIds.length; i++) {
            if (Config.animationIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyEnemyARandomEncounterCanBringHasAnAnimation() {
        for (byte level = 1; level <= 23; level++) {
            for (int roll = 0; roll < 12; roll++) {
                final int value = roll;
                // Only nextInt() is fixed, and the normal Random is put back before the asserts,
                // so a failure cannot leave the fixed roll in place.
                GameCanvas.random = new Random() {
                    public int nextInt() {
                        return value;
                    }
                };
                short[] kinds = GameData.enemyKindsFor(level);
                GameCanvas.random = new Random();
                for (int i = 0; i < kinds.length; i++) {
                    // Kind 0 is exempt and needs no animation.
                    assertTrue("level " + level + " enemy " + kinds[i], kinds[i] == 0 || catalogued(kinds[i]));
                }
            }
        }
    }
}
