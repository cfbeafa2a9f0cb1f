/*
 * Gathers the "more games" entry and the recommended-game entries from localized text and
 * application properties at construction, then serves them by index and opens their URLs through
 * the platform. The constructor clears the state and loads both sets once. A call to reset
 * afterwards leaves everything empty, because nothing reloads it. Recommendation i pairs the text
 * keys ending in i with the property Tj(i+1)Url and the image /rec<i>.png.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameRecommendList {
    private GameCanvas2 canvas;
    private MIDlet midlet;
    private int recCount;
    private String moreGamesDesc;
    private String gameCenterUrl;
    private String[] recNames;
    private String[] recDescriptions;
    private String[] recUrls;
    private final String moreGamesDescKey = "更多游戏_描述";
    private final String gameCenterUrlKey = "GameCenterUrl";
    private final String recNameKeyPrefix = "精彩推荐_游戏名_";
    private final String recDescKeyPrefix = "精彩推荐_游戏简介_";
    private final String recImagePrefix = "/rec";

    public static String instance = null;

    public GameRecommendList(GameCanvas2 canvas, MIDlet midlet) {
        this.canvas = canvas;
        this.midlet = midlet;
        reset();
        loadMoreGamesInfo();
        loadRecommendations();
    }

    public void reset() {
        this.recCount = 0;
        this.moreGamesDesc = null;
        this.gameCenterUrl = null;
        this.recNames = null;
        this.recDescriptions = null;
        this.recUrls = null;
    }

    private void loadMoreGamesInfo() {
        this.moreGamesDesc = GameCanvas2.lookupText("更多游戏_描述");
        this.gameCenterUrl = this.midlet.getAppProperty("GameCenterUrl");
    }

    /**
     * A game center link needs both a non-empty description text and a non-empty GameCenterUrl
     * property.
     */
    public boolean hasGameCenter() {
        if (this.moreGamesDesc.length() == 0) {
            return false;
        }
        if (this.gameCenterUrl == null || this.gameCenterUrl.length() == 0) {
            return false;
        }
        return true;
    }

    public String getMoreGamesDesc() {
        return this.moreGamesDesc;
    }

    public void openGameCenter() {
        // Failures from platformRequest, such as ConnectionNotFoundException, are swallowed, so
        // the caller sees no error.
        try {
            this.midlet.platformRequest(this.gameCenterUrl);
        } catch (Exception e) {
        }
    }

    private void loadRecommendations() {
        // Reads entries 0, 1, 2 and on until one is incomplete. A blank name, a blank description,
        // or an absent or empty URL property ends the list, and that entry is not added. For
        // example, with texts for 0 and 1 and the properties Tj1Url and Tj2Url, two entries load
        // and the lookup for 2 stops the loop.
        while (true) {
            String recName = GameCanvas2.lookupText(new StringBuffer().append("精彩推荐_游戏名_").append(this.recCount).toString());
            if (recName.length() == 0) {
                break;
            }

            String recDesc = GameCanvas2.lookupText(new StringBuffer().append("精彩推荐_游戏简介_").append(this.recCount).toString());
            if (recDesc.length() == 0) {
                break;
            }

            // Text keys count from 0 but the property name counts from 1, so entry 0 uses Tj1Url.
            String recUrl = this.midlet.getAppProperty(new StringBuffer().append("Tj").append(this.recCount + 1).append("Url").toString());
            if (recUrl == null || recUrl.length() == 0) {
                break;
            }

            this.recCount += 1;
            // The arrays are null before the first entry, so the first entry allocates them
            // directly.
            if (this.recCount == 1) {
                this.recNames = new String[this.recCount];
                this.recDescriptions = new String[this.recCount];
                this.recUrls = new String[this.recCount];
                this.recNames[0] = recName;
                this.recDescriptions[0] = recDesc;
                this.recUrls[0] = recUrl;
            } else {
                // Each later entry grows all three arrays by one and copies the old contents, so
                // every array stays exactly recCount long.
                String[] names = new String[this.recCount];
                System.arraycopy(this.recNames, 0, names, 0, this.recCount - 1);
                names[(this.recCount - 1)] = recName;
                this.recNames = names;
                names = null;

                String[] descs = new String[this.recCount];
                System.arraycopy(this.recDescriptions, 0, descs, 0, this.recCount - 1);
                descs[(this.recCount - 1)] = recDesc;
                this.recDescriptions = descs;
                descs = null;

                String[] urls = new String[this.recCount];
                System.arraycopy(this.recUrls, 0, urls, 0, this.recCount - 1);
                urls[(this.recCount - 1)] = recUrl;
                this.recUrls = urls;
                urls = null;
            }
        }
    }

    public int getRecCount() {
        return this.recCount;
    }

    public String getRecName(int index) {
        // There is no range check, so index must be below getRecCount().
        return this.recNames[index];
    }

    public String getRecDesc(int index) {
        return this.recDescriptions[index];
    }

    public Image getRecImage(int index) {
        Image recImg = null;
        try {
            // Images use the zero-based index, so entry 0 loads /rec0.png; a missing or unreadable
            // resource yields null.
            recImg = Image.createImage(new StringBuffer().append("/rec").append(index).append(".png").toString());
        } catch (Exception e) {
        }
        return recImg;
    }

    public void openRecommendation(int index) {
        try {
            this.midlet.platformRequest(this.recUrls[index]);
        } catch (Exception e) {
        }
    }
}
