/*
 * Drives BattleScene directly with the calls that GameScene makes, and checks the outcome of
 * damage, misses, fleeing, rewards, boss skills, spells and defeat. setUp builds a GameScene,
 * resets UnitSlots and Army, and fixes every roll at 0. Each test fills the enemy kinds, enters
 * the battle, feeds keys and steps frames until the scene reaches a numbered state. tearDown puts
 * back an ordinary Random so that the fixed rolls don't reach other tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The battle rules, played through BattleScene as GameScene drives it (enterNextState, stepBattle, onKey). */
public class BattleRulesTest {
    private GameScene scene;
    private BattleScene battle;

    @Before
    public void setUp() {
        Emu.init();
        scene = new GameScene(new GameCanvas(null, null));
        UnitSlots.initUnitSlots();
        Army.startGame();
        // Reset here so that the defeat test can check the flag stays false.
        GameScene.stageDone = false;
        random(0);
    }

    @After
    public void tearDown() {
        GameCanvas.random = new Random();
    }

    /** Every roll gives the same value; 0 makes every hit, chance and escape succeed. */
    private static void random(final int value) {
        // Only the no-argument nextInt() is overridden, so the fixed value reaches only code that
        // rolls with that method; Random's other methods still draw from the normal generator.
        GameCanvas.random = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    private void start(int... enemyKinds) {
        // The kinds must be in place before enter() is called on the battle view.
        scene.enemyCount = (byte) enemyKinds.length;
        for (int i = 0; i < enemyKinds.length; i++) {
            scene.enemyKinds[i] = (short) enemyKinds[i];
        }
        battle = scene.battleView;
        battle.enter();
    }

    /**
     * One frame, made of the same pair of calls GameScene uses: the pending state change first,
     * then the battle step.
     */
    private void step() {
        battle.enterNextState();
        battle.stepBattle();
    }

    private void runUntilState(int state) {
        // Capped at 3000 steps, so a battle that never reaches the state fails at the assertion
        // instead of hanging.
        for (int i = 0; i < 3000 && battle.state != state; i++) {
            step();
        }
        assertEquals(state, battle.state);
    }

    private Actor enemy(int i) throws Exception {
        // enemies is private, so it is read by reflection.
        Field f = BattleScene.class.getDeclaredField("enemies");
        f.setAccessible(true);
        return ((Actor[]) f.get(battle))[i];
    }

    private void key(int k) {
        // The key only asks for a change; enterNextState applies it at once.
        battle.onKey(k);
        battle.enterNextState();
    }

    /** From the command ring: attack (centre) the first enemy. */
    private void attack() {
        key(5);
        key(5);
    }

    @Test
    public void anAttackDealsHalfOfTenAttackLessFiveDefence() throws Exception {
        start(26);
        runUntilState(2);
        Actor target = enemy(0);
        // Worked example: with attack 16 and defence 10, d = (160 - 50) / 2 = 55, and the expected
        // loss is 55 + 55/16 + 1 = 59.
        int d = (battle.roles[0].attack * 10 - target.defense * 5) / 2;
        attack();
        runUntilState(13);
        assertEquals(target.maxHp - (d + d / 16 + 1), target.hp);
    }

    @Test
    public void aMissedAttackLeavesTheEnemyUnhurt() throws Exception {
        // A roll of 99 makes the attack miss: the battle passes through state 5 and back to state
        // 1 with the enemy at full hp.
        random(99);
        start(26);
        runUntilState(2);
        attack();
        runUntilState(5);
        runUntilState(1);
        assertEquals(enemy(0).maxHp, enemy(0).hp);
    }

    @Test
    public void fleeingFromAnOrdinaryEnemyEndsTheBattle() {
        start(26);
        runUntilState(2);
        // Keys 8 then 5 choose to flee; with rolls at 0 the escape succeeds, and the money stays
        // at the 1500 the new game starts with.
        key(8);
        key(5);
        runUntilState(13);
        assertTrue(battle.roles[0].isAlive());
        assertEquals(1500, Army.money);
    }

    @Test
    public void fleeingFromABossFails() {
        // Kind 20 cannot be fled from: the attempt reaches state 9, and one more step returns the
        // battle to state 1.
        start(20);
        runUntilState(2);
        key(8);
        key(5);
        runUntilState(9);
        step();
        assertEquals(1, battle.state);
        assertTrue(battle.roles[0].isAlive());
    }

    @Test
    public void victoryPaysGoldExperienceAndDropsAndLevelsUp() throws Exception {
        Army.addHero((byte) 1);
        // 900 exp leaves the hero just short of 1000, so the victory's exp is enough for a level
        // up.
        Army.exp[1] = 900;
        start(26);
        int level = enemy(0).level;
        runUntilState(2);
        attack();
        runUntilState(13);
        // Gold is level * 24 + 1; for example, an enemy of level 5 brings the total to 1621.
        assertEquals(1500 + level * 24 + 1, Army.money);
        assertEquals(2, Army.heroLevels[1]);
        assertTrue(Army.leveledUp[1]);
        // Exp gained is level * 40 + 16 * level / 5, and 1000 is used up by the level up; for
        // level 5 that gives 900 + 200 + 16 - 1000 = 116.
        assertEquals(900 + level * 40 + 16 * level / 5 - 1000, Army.exp[1]);
        assertEquals(10 + 1, Play.count(0));                 // 26's drop, rolled in: one more 草药
    }

    @Test
    public void aBossCastsItsSkillWithItsOwnEffect() throws Exception {
        start(21);
        // The hero defends on every turn so that turns keep passing until the boss is ready; both
        // loops are capped at 3000 frames.
        for (int i = 0; i < 3000 && !enemy(0).ready; i++) {
            step();
            if (battle.state == 2) {
                key(4); // defend, so the boss gets its turn
                key(5);
            }
        }
        assertEquals(56, enemy(0).skillId);
        assertEquals(5, enemy(0).actionType);
        short hp = battle.roles[0].hp;
        // Runs until the boss's skill has taken hp from the hero.
        for (int i = 0; i < 3000 && battle.roles[0].hp == hp; i++) {
            step();
            if (battle.state == 2) {
                key(4);
                key(5);
            }
        }
        assertTrue(battle.roles[0].hp < hp);
    }

    @Test
    public void iceRainFreezesTheEnemiesItHits() throws Exception {
        Army.addHero((byte) 2);
        // Hero 2 is left alone in the party, so roles[0] is hero 2.
        Army.removeHero((byte) 0);
        start(26);
        runUntilState(2);
        key(6);
        key(5);
        assertEquals(10, battle.state);
        // The skill menu (state 10) is opened with keys 6 and 5, and its selection is set directly
        // to the third entry, which is skill 18.
        scene.menuPanel.selection = 2;
        key(5);
        assertEquals(18, battle.roles[0].skillId);
        key(5);
        runUntilState(7);
        runUntilState(1);
        // The test reads status slot 2 holding 2 as the enemy being frozen.
        assertEquals(2, enemy(0).statusIds[2]);
        assertTrue(enemy(0).hp < enemy(0).maxHp);
    }

    @Test
    public void moneyRainNeedsThreeThousandGold() {
        Army.addHero((byte) 3);
        Army.removeHero((byte) 0);
        start(26);
        runUntilState(2);
        key(6);
        key(5);
        scene.menuPanel.selection = 2;
        key(5);
        // With 1500 gold the choice stays in the menu; after the money is raised to 3000 the same
        // key moves the battle on to state 3.
        assertEquals(10, battle.state);
        Army.money = 3000;
        key(5);
        assertEquals(3, battle.state);
    }

    @Test
    public void aLostBattleIsClosedBeforeTheTitle() {
        start(26);
        // With the hero at 0 hp before any step, the battle runs to the defeat menu, state 16.
        battle.roles[0].hp = 0;
        runUntilState(16);
        key(8);
        key(10);
        assertEquals(13, battle.state);
        for (int i = 0; i < 100 && GameCanvas.countdown > 0; i++) {
            step();
        }
        battle.onKey(5);
        // After the result is confirmed, the next state is the title (-5), the stage is not marked
        // done and the battle's roles are cleared to null.
        assertEquals(-5, GameCanvas.nextState);
        assertFalse(GameScene.stageDone);
        assertEquals(null, battle.roles);
    }
}
