import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** Runs the game headless as Main and GameCanvas.run join it: a frame is GameCanvas2.tick, else GameCanvas.paint. */
public class Play {
    /**
     * These key codes are the emulator's MIDP game-key codes. The soft keys -6 and -7 match those
     * given to GameCanvas2.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static class App extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    final Display display;
    final GameCanvas canvas;
    private final Graphics g;

    /** As Main(): the canvas with the JAD of the game and its service screen, made current. */
    Play() throws Exception {
        Emu.init();
        Emu.jad(new String(Files.readAllBytes(Paths.get("game.jad")), "UTF-8"));
        g = Image.createImage(176, 208).getGraphics();
        GameCanvas.timer = 0;
        SmsBilling.lastError = null;                         // static: a JAD error of another test would stay
        App app = new App();
        display = Display.getDisplay(app);
        canvas = new GameCanvas(null, display);
        // The service screen uses the same 176x208 size and soft-key codes as the canvas.
        canvas.deviceInfo = new GameCanvas2(app, display, 176, 208, -6, -7, 0);
        display.setCurrent(canvas);
    }

    void frame() {
        // When GameCanvas2 reports that its tick handled the frame, the game canvas is not painted
        // that frame.
        if (!canvas.deviceInfo.tick() && !canvas.paused) {
            canvas.paint(g);
        }
    }

    /** Runs frames until done holds (display changes arrive on MicroEmulator's event thread). */
    void until(BooleanSupplier done) throws InterruptedException {
        // The limit is 1000 frames, so a condition that never holds fails the assertion and the
        // test does not hang.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            frame();
            Thread.sleep(1);
        }
        assertTrue(done.getAsBoolean());
    }

    void press(int keyCode) {
        canvas.keyPressed(keyCode);
        // Pressed and released before the frame runs, so the game sees a single tap and not a held
        // key.
        canvas.keyReleased(keyCode);
        frame();
    }

    /** Logo, sound prompt (是), title, main menu. */
    void toMenu() throws InterruptedException {
        until(() -> GameCanvas.currentState == -3);
        press(FIRE);
        press(FIRE);
        // The main menu is state -6, and its options only take keys once countdownDone is 1.
        until(() -> GameCanvas.currentState == -6 && GameCanvas.countdownDone == 1);
    }

    /** Moves the menu cursor to the option and selects it. */
    void choose(int option) {
        // Loops forever if the option is not on the menu.
        while (canvas.menuOptions[canvas.menuCursor] != option) {
            press(RIGHT);
        }
        press(FIRE);
    }

    void newGame() throws InterruptedException {
        choose(1);
        // prevState leaves 40 once the first level has finished loading.
        until(() -> GameScene.stageId == 16 && scene().prevState != 40);
    }

    /** Quests 1..6 finished, as after the village cut-scenes. */
    static void pastTheVillageCutScenes() {
        for (int q = 1; q <= 6; q++) {
            UnitSlots.quests[q].state = UnitSlots.STATE_FINISHED;
        }
    }

    static GameScene scene() {
        return GameCanvas.gameWorld;
    }

    static Effect player() {
        return GameScene.level.actors[GameScene.level.playerIndex];
    }

    /** The level's encounter monster (sprite 145). */
    static Effect monster() {
        Effect monster = null;
        for (int i = 0; i < GameScene.level.actorCount; i++) {
            if (GameScene.level.actors[i].kind == 145) {
                // If several match, the last one is kept. Returns null if there is none.
                monster = GameScene.level.actors[i];
            }
        }
        return monster;
    }

    /** How many of the item the bag holds. */
    static int count(int rank) {
        // Bounded by itemCount, so slots past the bag's filled part are never read.
        for (int i = 0; i < Army.itemCount; i++) {
            if (Army.items[i].id == rank) {
                return Army.items[i].count;
            }
        }
        return 0;
    }

    /** Goes to a level as a -3 script does (level, entry id, state 40) and waits for the map. */
    void enter(int level, int entry) throws InterruptedException {
        GameScene.levelId = (byte) level;
        GameScene.entryPoint = entry;
        scene().state = 40;
        frame();
        until(() -> scene().prevState == 41 && GameCanvas.timer == 0);
    }

    /** Holds a direction key until done, then lets it go. */
    void walk(int keyCode, BooleanSupplier done) throws InterruptedException {
        canvas.keyPressed(keyCode);
        until(done);
        canvas.keyReleased(keyCode);
        frame();
    }

    /** Walks across to x, then down or up to y. */
    void walkTo(int x, int y) throws InterruptedException {
        if (player().x != x) {
            // Stops only on exactly x or y. A step that skips past the target runs on until the
            // 1000-frame limit fails the test.
            walk(player().x < x ? RIGHT : LEFT, () -> player().x == x);
        }
        if (player().y != y) {
            walk(player().y < y ? DOWN : UP, () -> player().y == y);
        }
    }
}
