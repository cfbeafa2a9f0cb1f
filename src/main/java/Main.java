/*
 * Launches the game by creating the canvas with its device settings, running it on a thread
 * started in the constructor, and making it the current screen when the platform calls startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

    private Display display;
    private GameCanvas canvas;
    private Thread thread;

    public Main() {
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this, display);
        canvas.deviceInfo = new GameCanvas2(this, display, 176, 208, -6, -7, 0);
        canvas.deviceInfo.setRankBoards(GameText.RANKING_LIST_ITEMS, 0, 10000);
        canvas.deviceInfo.setOrientationCheck(false);
        // The canvas runs as a Runnable from construction, before startApp shows it.
        thread = new Thread(canvas);
        thread.start();
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    public void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
