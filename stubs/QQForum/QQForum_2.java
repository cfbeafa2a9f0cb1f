// Stand-in for the QQ forum SDK's QQForum.QQForum_2, which cannot be had. There is no network here:
// nothing is ever fetched, every request answers "not loading", and every reply is a failure with no data.
package QQForum;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class QQForum_2 {
    private static int gameId;
    private static int cpId;
    private static String channel;

    public QQForum_2(MIDlet midlet, Display display, Displayable back, int leftKey, int rightKey, int screenWidth, int screenHeight) {
    }

    /** Sets the game id, CP id and channel that later requests name. */
    public static void a(int gameId, int cpId, String channel) {
        QQForum_2.gameId = gameId;
        QQForum_2.cpId = cpId;
        QQForum_2.channel = channel;
    }

    /** Uploads a score to a board; answers whether a request is now under way: never, with no network. */
    public static boolean a(String score, String board, String boardName, String boardCount, int gameId, int cpId, InfoListener listener) {
        return false;
    }

    public void a(int gameId, int cpId) {
    }

    public void a(int gameId, int cpId, InfoListener listener) {
    }

    /** {status, data}: "0" done, "-1" pending, anything else failed. */
    public String[] a() {
        return new String[]{"1", "null"};
    }

    public void byte_() {
    }
}
