import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives the in-game menu through GameScene.onKey with keypad indices: 5 selects, 8 moves down, 6
 * raises a quantity, 11 goes back.
 */
public class GameMenuScreenTest {
    private GameScene scene;
    private GameMenuScreen menu;

    @Before
    public void setUp() {
        Emu.init();
        GameCanvas.newGame = false;
        GameCanvas.settingsData = new byte[72];
        GameCanvas.menuFrameId = GameCanvas.menuBackId = GameCanvas.uiSheetId = GameCanvas.moneyIconId = -1;
        scene = new GameScene(new GameCanvas(null, null));
        scene.initLevel();                      // Army.startGame: hero 0, 1500 gold, 铁剑, 10 草药, 5 法力碎片, 3 回魂药
        menu = scene.menuPanel;
        // Only the battle-list test sets this true; every other test expects the menu as opened
        // from the map.
        GameScene.stageDone = false;
    }

    /** Opens the menu on a page as the map does (state 41 -> 50), past the fade. */
    private void open(int page) {
        scene.prevState = 41;
        scene.state = 50;
        menu.page = page;
        menu.open();
        scene.updateState();                    // enterMenu -> prepare
        // A zero timer counts as the fade being over, so the first key sent acts on the page.
        GameCanvas.timer = 0;
    }

    private void keys(int... ks) {
        for (int k : ks) {
            scene.onKey(k);
        }
    }

    private static int count(int rank) {
        for (int i = 0; Army.items != null && i < Army.items.length; i++) {
            if (Army.items[i].id == rank) {
                return Army.items[i].count;
            }
        }
        return 0;
    }

    /** Moves the list cursor (key 8) onto the bag item of that id. */
    private void selectItem(int id) {
        // Never ends if no bag item has that id, because the loop has no other exit.
        while (Army.items[menu.selection].id != id) {
            keys(8);
        }
    }

    @Test
    public void equippingAWeaponRaisesAttackAndTakesItFromTheBag() {
        open(0);
        short attack = Army.attack[0];
        keys(8, 5, 5, 5);                       // 武器装备, weapon slot, 铁剑

        // The weapon sits in slot 0 of hero 0's equipment, as item id 28.
        assertEquals(28, Army.equipment[0][0]);
        // The iron sword adds 5 to attack, so an attack of 40 becomes 45.
        assertEquals(attack + 5, Army.attack[0]);
        assertEquals(0, count(28));
    }

    @Test
    public void unequippingAsksFirstThenPutsTheWeaponBack() {
        open(0);
        short attack = Army.attack[0];
        keys(8, 5, 5, 5);                       // equip 铁剑
        keys(5, 5);                             // weapon slot, 卸下: the confirm popup opens
        assertEquals(28, Army.equipment[0][0]);
        keys(5);                                // 是

        // An empty slot holds -1.
        assertEquals(-1, Army.equipment[0][0]);
        assertEquals(attack, Army.attack[0]);
        assertEquals(1, count(28));
    }

    @Test
    public void buyingDeductsGoldAndAddsTheItems() {
        GameScene.dialogId = 0;                 // the item shop of level 4: 草药 first, 300 each
        open(9);
        keys(5, 6, 5);                          // 草药, quantity 2, buy

        // Two herbs at 300 each: 1500 - 600 = 900 gold, and 10 + 2 = 12 herbs.
        assertEquals(900, Army.money);
        assertEquals(12, count(0));
    }

    @Test
    public void buyingWithTooLittleGoldChangesNothing() {
        GameScene.dialogId = 0;
        Army.money = 100;
        open(9);
        keys(5, 5);

        assertEquals(100, Army.money);
        assertEquals(10, count(0));
    }

    @Test
    public void sellingPaysHalfThePriceAndRemovesTheItem() {
        open(10);
        selectItem(3);                          // 法力碎片 x5, bought for 300
        keys(5, 6, 6, 6, 6, 5);                 // all five

        // Half of the 300 price is 150, so five sold gives 1500 + 750 = 2250.
        assertEquals(1500 + 5 * 150, Army.money);
        assertEquals(0, count(3));
    }

    @Test
    public void usingAHerbHealsTheHeroAndUsesOneUp() {
        Army.hp[0] = 100;
        open(0);
        keys(8, 8, 5);                          // 道具物品
        selectItem(0);
        keys(5, 5);                             // 草药 on 姬云

        // A herb heals 30% of max HP, rounded down: with max HP 250 it heals 75, from 100 to 175.
        assertEquals(100 + Army.maxHp[0] * 30 / 100, Army.hp[0]);
        assertEquals(9, count(0));
    }

    @Test
    public void anItemThatWouldDoNothingIsNotUsedUp() {
        open(4);
        selectItem(0);
        keys(5, 5);                             // 草药 on a hero at full health

        assertEquals(Army.maxHp[0], Army.hp[0]);
        assertEquals(10, count(0));
    }

    @Test
    public void aHealingSkillOutsideBattleCostsItsMp() {
        Army.addHero((byte) 1);                 // 柳月 joins, 回复术 unlocked
        Army.hp[0] = 100;
        open(5);
        keys(8, 5, 5, 5);                       // caster 柳月, 回复术, on 姬云

        assertEquals(Army.maxMp[1] - GameData.mpCostOf((byte) 8), Army.mp[1]);
        // The heal is 60% of max HP plus the caster's magic attack, capped at max HP. For example,
        // 100 + 120 + 30 with max HP 200 stops at 200.
        assertEquals(Math.min(Army.maxHp[0], 100 + Army.maxHp[0] * 60 / 100 + Army.magicAttack[1]), Army.hp[0]);
    }

    @Test
    public void theBattleItemListHandsTheChosenItemBackToTheBattle() {
        BattleScene battle = scene.battleView;
        battle.roles = new Actor[] { new Actor((short) 10) };
        battle.activeRole = 0;
        battle.roles[0].actionType = 6;         // the command ring's item choice
        GameScene.stageDone = true;
        scene.prevState = 42;
        menu.reset();
        menu.page = 1;
        scene.state = 50;
        scene.updateState();
        // The index bound stops the search at the fourth item even if no herb was found.
        while (menu.selection < 3 && Army.items[menu.selection].id != 0) {
            keys(8);
        }
        keys(5);

        assertEquals(0, battle.roles[0].item.id);
        assertEquals(1, battle.roles[0].targetMode);   // a heal chooses a hero
        assertEquals(3, battle.nextState);
        assertEquals(42, scene.state);
        // Choosing an item in battle only picks it, so the bag count stays at 10.
        assertEquals(10, count(0));                    // the battle uses it up after the target is chosen
    }

    @Test
    public void closingAfterAVisitToTheSmsShopFadesBackToTheMap() {
        open(0);
        keys(8, 8, 8, 8, 5);                    // 短信商城
        assertEquals(58, scene.state);
        scene.updateState();
        keys(11);                               // back from the SMS shop to the menu
        scene.updateState();
        keys(11);                               // close the menu
        // Closing starts the fade-out at -7, and the loop then runs at most 10 frames for the
        // scene to leave state 50.
        assertEquals(-7, GameCanvas.timer);
        for (int i = 0; i < 10 && scene.state == 50; i++) {
            scene.update();
        }

        assertEquals(41, scene.state);
    }

    @Test
    public void everyPagePaintsItsListOverTheMenuFrame() {
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(176, 208);
        javax.microedition.lcdui.Graphics g = screen.getGraphics();
        GameScene.dialogId = 0;
        // Nothing is asserted here, so the test fails only if painting throws.
        int[] pages = { 0, 2, 3, 4, 5, 6, 9, 10, 12 };
        for (int i = 0; i < pages.length; i++) {
            open(pages[i]);
            scene.drawMenu(g);
            keys(5);                            // and the next step of the page, unless it closed the menu
            if (GameCanvas.timer == 0 && scene.state == 50) {
                scene.drawMenu(g);
            }
        }
        menu.choiceList = new byte[] { 4, 5, 1 };
        menu.layoutChoices();
        menu.paint(g, (byte) 0);
        menu.openPopup(130, GameCanvas.lineHeight * 3, (byte) 1);
        menu.paintPopup(g, false, true);
        menu.paintStatusBar(g);
    }
}
