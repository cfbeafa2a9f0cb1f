/*
 * Wraps one QQForum_2 object and a list of item strings indexed by board number, and acts as the
 * InfoListener handed to the forum calls. open builds the forum object once and registers the
 * parsed game and cp ids, so it has to run before showForum, requestPage or requestNext.
 * uploadScore and requestNext reset the finished, loading and response fields. pollResponse
 * refills those fields from the forum's polled result, and splitResponse then cuts the stored
 * response into string pairs.
 */
import QQForum.InfoListener;
import QQForum.QQForum_2;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class ForumInfoLoader
        implements InfoListener {
    private MIDlet midlet;
    private Display display;
    private Displayable displayable;
    private RecordStore recordStore;
    private String name;
    private byte[] data;
    private String[] items;
    private String[][] itemFields;
    private int[][] itemStats;
    private QQForum_2 forum;
    private int gameId;
    private int cpId;
    private String channel;
    private int leftKey;
    private int rightKey;
    private int screenWidth;
    private int screenHeight;
    private boolean loading;
    private boolean finished;
    private String response;
    private final byte pageSize = 10;

    public ForumInfoLoader(MIDlet midlet, Display display, int leftKey, int rightKey, int screenWidth, int screenHeight) {
        this.midlet = midlet;
        this.display = display;
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.loading = false;
        this.finished = false;
    }

    public void setItems(String[] items) {
        this.items = items;
        // Each board gets a one-slot counter that starts at zero, and isOutdated compares against
        // it; a null list clears the counters as well.
        this.itemStats = (items == null) ? null : new int[items.length][1];
    }

    public void open(Displayable displayable, String gameId, String cpId, String channel) {
        // Only the first call takes effect; later calls keep the existing forum and ids even when
        // the arguments differ.
        if (this.forum == null) {
            this.displayable = displayable;
            this.forum = new QQForum_2(this.midlet, this.display, this.displayable, this.leftKey, this.rightKey, this.screenWidth, this.screenHeight);
            // The forum is already built when parsing starts. A non-numeric id stops the parsing
            // at that point, skips the static registration call and is swallowed, so unparsed ids
            // keep their earlier values (0 on first use).
            try
            {
                this.gameId = Integer.parseInt(gameId);
                this.cpId = Integer.parseInt(cpId);
                this.channel = channel;
                QQForum_2.a(this.gameId, this.cpId, this.channel);

            } catch (Exception e) {
            }
        }
    }

    public void showForum() {
        // Any exception is swallowed, including the NullPointerException raised when open has not
        // run.
        try {
            this.forum.byte_();
        } catch (Exception e) {
        }
    }

    public void requestPage() {
        // Unlike showForum, this call has no guard, so open must have run first.
        this.forum.a(this.gameId, this.cpId);
    }

    public void uploadScore(int board, int score) {
        this.finished = false;
        this.response = null;
       // Score, board number and item count are sent as decimal strings, together with
       // items[board]. For example, board 2 of 5 with score 300 sends "300", "2" and "5"; loading
       // takes the boolean the call returns.
       this.loading = QQForum_2.a(new StringBuffer().append(score).append("").toString(), new StringBuffer().append(board).append("").toString(), this.items[board], new StringBuffer().append(this.items.length).append("").toString(), this.gameId, this.cpId, this);
    }

    public void requestNext() {
        this.finished = false;
        // loading is set before the call; in the code shown, pollResponse is what clears it again.
        this.loading = true;
        this.response = null;
        this.forum.a(this.gameId, this.cpId, this);
    }

    public String getItem(int board) {
        if ((this.items == null) || (board < 0) || (board >= this.items.length)) {
            return null;
        }
        return this.items[board];
    }

    /**
     * Parses a response made of repeated name|value|#| records into a flat array of two slots per
     * record, in reverse order of appearance. For example, "A|1|#|B|2|#|" yields
     * {"B","2","A","1"}. It returns null when there are no items, when board is negative, or when
     * the response is missing or is the text "null".
     */
    public String[] splitResponse(int board) {
        String[] records = null;
        int recordCount = 0;
        int index = 0;
        int n = 0;
        if ((this.items == null) || (board < 0) || (board > this.items.length) || (this.response == null) || (this.response.equals("null"))) {
            return null;
        }

        // The first pass counts "|#|" markers, and it stops early once a marker ends the string.
        for (index = this.response.indexOf("|#|", 0); index >= 0; index = this.response.indexOf("|#|", index + 3)) {
            recordCount++;
            if (index + 3 >= this.response.length()) {
                break;
            }
        }
        records = new String[recordCount << 1];
        index = 0;
        // The second pass fills the array from the end backward, so the first record lands in the
        // last pair.
        for (int i = recordCount - 1; i >= 0; i--) {
            n = this.response.indexOf("|", index);
            records[(i << 1)] = this.response.substring(index, n);
            n++;
            index = this.response.indexOf("|#|", n);
            records[((i << 1) + 1)] = this.response.substring(n, index);
            index += 3;
        }
        return records;
    }

    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.length;
    }

    public boolean isOutdated(int board, int sequence) {
        if ((this.items == null) || (board >= this.items.length)) {
            return false;
        }
        // Counters start at zero in setItems, so with untouched counters any positive sequence
        // reports true; board must not be negative.
        if (this.itemStats[board][0] < sequence) {
            return true;
        }
        return false;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public String getResponse() {
        return this.response;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Does nothing when blocking is false. Otherwise it polls until the first element is not "-1".
     * A "0" marks the request finished and any other code ends it unfinished; both cases clear
     * loading and keep the second element as the response.
     */
    public void pollResponse(boolean blocking) {
        String[] result;
        if (blocking) {
            do {
                result = this.forum.a();
                if (result[0].equals("0")) {
                   this.finished = true;
                   this.loading = false;
                   this.response = result[1];
                    return;
                }
            }
            while (result[0].equals("-1"));
            this.finished = false;
            this.loading = false;
            this.response = result[1];
        }
    }
}
