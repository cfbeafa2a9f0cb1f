import javax.microedition.lcdui.Graphics;

public final class LevelView
{

    public LevelView() {
        tileShiftX = 4;
        tileShiftY = 4;
        tileMap = new TileMap(176, 208);
        spriteLayer = new LoadedAnimations();
        if(callbackHandler == null)
            callbackHandler = new PositionTween(this);
    }

    public void reset() {
        selected = -1;
        itemCount = 0;
        if(items != null)
        {
            for(int i = items.length - 1; i >= 0; i--)
                items[i] = null;

        }
        items = null;
        itemDepthTable = null;
        groupCount = 0;
        groups = null;
    }

    private void addOrder(short spriteId) {
        int i = 0;
        if(orderCount != 0)
        {
            while(spriteId != orderIds[i])
            {
                i++;
                if(i == orderCount)
                    break;
            }

            if(i == orderCount)
            {
                orderIds[orderCount] = spriteId;
                orderCount++;
            }
            return;
        } else
        {
            orderIds[orderCount] = spriteId;
            orderCount++;
            return;
        }
    }

    public void dispose() {
        items = null;
        if(tileMap != null)
        {
            tileMap.releaseData();
            tileMap = null;
        }
        if(spriteLayer != null)
        {
            spriteLayer.releaseImages();
            spriteLayer = null;
        }
    }

    public void load(String levelFile) {
        selected = -1;
        tileMap.loadScene(levelFile);
        scrollX = tileMap.mapColumns;
        scrollY = tileMap.mapRows;
        tileCountX = tileMap.tileWidth;
        tileCountY = tileMap.tileHeight;
        slotCount = tileMap.layerCount;
        orderCount = 0;
        orderIds = new short[SpriteCatalog.entries.length];
        buildItems();
        loadEnd = ImageCache.loadCount + 1;
    }

    public void start() {
        tileMap.restoreImageCache();
        spriteLayer.reacquire();
        GameCanvas.imageBank.loadQueued();
    }

    public void stop() {
        tileMap.releaseImageCache();
        spriteLayer.unloadImages();
        ImageCache.unloadQueued();
    }

    // Runs one step of level loading: image passes first, then sprite setup.
    public void activate(int pass) {
        if(pass < 0)
            return;
        if(pass <= ImageCache.loadCount)
        {
            GameCanvas.imageBank.loadQueuedIndex(pass);
        } else
        {
            if(pass != loadEnd)
                return;
            int i = itemCount - 1;
            do
            {
                if(i < 0)
                    break;
                if(items[i].typeCode != 10)
                    items[i].attach(spriteLayer);
                else
                    items[i].syncState();
                i--;
            } while(true);
            for(int j = itemCount; j < itemCount + 10; j++)
            {
                items[j] = new Effect((short)-1);
                items[j].priority = 0;
                items[j].attach(spriteLayer);
                items[j].stepSize = 1;
                items[j].layer = 0;
                items[j].row = 1;
            }

        }
    }

    public void drawTile(Graphics g, int x, int y, int layer) {
        tileMap.drawLayer(g, x, y, layer);
    }

    public void paintBorders(Graphics g) {
        g.setClip(0, 0, 176, 208);
        if(scrollX << 4 < 176)
        {
            int x = 176 - (scrollX << 4) >> 1;
            g.setColor(0);
            g.fillRect(0, 0, x, 208);
            g.fillRect(176 - x, 0, x, 208);
        }
        if(scrollY << 4 < 208)
        {
            int y = 208 - (scrollY << 4) >> 1;
            g.setColor(0);
            g.fillRect(0, 0, 176, y);
            g.fillRect(0, 208 - y, 176, y);
        }
    }

    public void setFlag(int layer, boolean visible) {
        tileMap.setLayerCached(layer, visible);
    }

    public int cellAt(int x, int y) {
        return tileMap.getMapFlag(x >> tileShiftX, y >> tileShiftY);
    }

    // Shortens a requested move in direction dir so that rect stops at the first blocked cell.
    public int computeDistance(int unused, int rect[], int dir, int requested, int unused2) {
        if(rect == null)
            return requested;
        minDistance = requested;
        switch(dir)
        {
        case 0:
            clipLeft = rect[0];
            clipRight = rect[0] + rect[2];
            clipTop = rect[1] - requested;
            clipBottom = rect[1];
            break;

        case 1:
            clipLeft = rect[0] + rect[2];
            clipRight = (rect[0] + rect[2]) + requested;
            clipTop = rect[1];
            clipBottom = rect[1] + rect[3];
            break;

        case 2:
            clipLeft = rect[0];
            clipRight = rect[0] + rect[2];
            clipTop = rect[1] + rect[3];
            clipBottom = (rect[1] + rect[3]) + requested;
            break;

        case 3:
            clipLeft = rect[0] - requested;
            clipRight = rect[0];
            clipTop = rect[1];
            clipBottom = rect[1] + rect[3];
            break;

        default:
            return requested;
        }
        for(int cellx = clipLeft >> tileShiftX; cellx <= clipRight - 1 >> tileShiftX; cellx++)
        {
            for(int celly = clipTop >> tileShiftY; celly <= clipBottom - 1 >> tileShiftY; celly++)
            {
                cellValue = tileMap.getMapFlag(cellx, celly);
                if(cellValue == 1)
                    switch(dir)
                    {
                    case 0:
                        minDistance = Math.min(minDistance, requested - ((celly + 1 << tileShiftY) - clipTop));
                        break;

                    case 1:
                        minDistance = Math.min(minDistance, requested - (clipRight - (cellx << tileShiftX)));
                        break;

                    case 2:
                        minDistance = Math.min(minDistance, requested - (clipBottom - (celly << tileShiftY)));
                        break;

                    case 3:
                        minDistance = Math.min(minDistance, requested - ((cellx + 1 << tileShiftX) - clipLeft));
                        break;
                    }
            }

        }

        return minDistance;
    }

    private void buildItems() {
        itemCount = 0;
        items = new Effect[tileMap.objectCount + 10];
        groupCount = 0;
        groups = new ListCell[tileMap.objectCount];
        itemDepthTable = new int[slotCount];
        if(GameCanvas.newGame)
        {
            items[itemCount] = new Effect((short)0);
            items[itemCount].typeCode = 0;
            GameData.applyUnitStats(items[itemCount]);
            items[itemCount].sortX = GameScene.spawnX;
            items[itemCount].sortY = GameScene.spawnY;
            if(items[itemCount].row >= itemDepthTable[items[itemCount].layer])
                itemDepthTable[items[itemCount].layer] = items[itemCount].row + 1;
            addOrder((short)0);
            itemCount++;
        }
        int i = 0x00000000;
        do
        {
            if(i >= tileMap.objectCount)
                break;
            if(tileMap.spriteIds[i] == 100)
            {
                groups[groupCount] = new ListCell();
                groups[groupCount].row = tileMap.spriteOffsetA[i];
                groups[groupCount].column = tileMap.spriteOffsetB[i];
                for(int j = 0; j < tileMap.actionCounts[i]; j++)
                    applyProperty(i, j);

                groupCount++;
            } else
            if(tileMap.spriteIds[i] == 102)
            {
                if(tileMap.shortArgs[i][0] == GameScene.entryId)
                {
                    items[itemCount] = new Effect((short)0);
                    items[itemCount].typeCode = 0;
                    GameData.applyUnitStats(items[itemCount]);
                    if(GameCanvas.newGame)
                    {
                        items[itemCount].sortX = GameScene.spawnX;
                        items[itemCount].sortY = GameScene.spawnY;
                    } else
                    {
                        items[itemCount].sortX = tileMap.spriteOffsetA[i];
                        items[itemCount].sortY = tileMap.spriteOffsetB[i];
                    }
                    if(items[itemCount].row >= itemDepthTable[items[itemCount].layer])
                        itemDepthTable[items[itemCount].layer] = items[itemCount].row + 1;
                    addOrder((short)0);
                    itemCount++;
                }
            } else
            if(tileMap.spriteIds[i] == 103)
            {
                currentGroup = new Entity();
                for(int k = 0; k < tileMap.actionCounts[i]; k++)
                    applyProperty(i, k);

                TaskScheduler.addTask(currentGroup);
                currentGroup = null;
            } else
            if(typeOf(tileMap.spriteIds[i]) == 10)
            {
                items[itemCount] = new Effect(tileMap.spriteIds[i]);
                items[itemCount].typeCode = 10;
                items[itemCount].sortX = tileMap.spriteOffsetA[i];
                items[itemCount].sortY = tileMap.spriteOffsetB[i];
                items[itemCount].waitFrames = 0;
                for(int j = 0; j < tileMap.actionCounts[i]; j++)
                    applyProperty(i, j);

                itemCount++;
            } else
            {
                items[itemCount] = new Effect(tileMap.spriteIds[i]);
                items[itemCount].typeCode = typeOf(tileMap.spriteIds[i]);
                items[itemCount].sortX = tileMap.spriteOffsetA[i];
                items[itemCount].sortY = tileMap.spriteOffsetB[i];
                addOrder(tileMap.spriteIds[i]);
                GameData.applyUnitStats(items[itemCount]);
                for(int j = 0; j < tileMap.actionCounts[i]; j++)
                    applyProperty(i, j);

                if(items[itemCount].row >= itemDepthTable[items[itemCount].layer])
                    itemDepthTable[items[itemCount].layer] = items[itemCount].row + 1;
                itemCount++;
            }
            i++;
        } while(true);
        ScriptBuilder.applyState();
        tileMap.releaseSprites();
        spriteLayer.load(orderCount, orderIds);
        sortItems();
        pickFocus();
    }

    public void pickFocus() {
        for(int i = itemCount - 1; i >= 0; i--)
        {
            if(items[i].ownerId == 0)
            {
                selected = i;
                items[i].typeCode = 0;
            }
        }

        items[selected].delay = 0;
    }

    private void sortItems() {
        Effect temp;
        if(scrollX >= scrollY)
        {
            for(int cur = 0; cur < itemCount - 1; cur++)
            {
                for(int cmp = cur + 1; cmp < itemCount; cmp++)
                    if(items[cur].sortX > items[cmp].sortX)
                    {
                        temp = items[cur];
                        items[cur] = items[cmp];
                        items[cmp] = temp;
                    }

            }

        } else
        {
            for(int cur = 0; cur < itemCount - 1; cur++)
            {
                for(int cmp = cur + 1; cmp < itemCount; cmp++)
                    if(items[cur].sortY > items[cmp].sortY)
                    {
                        temp = items[cur];
                        items[cur] = items[cmp];
                        items[cmp] = temp;
                    }

            }

        }
    }

    public byte typeOf(short spriteId) {
        if(spriteId == 101)
            return 10;
        return 1;
    }

    private void applyProperty(int cell, int prop) {
        switch(tileMap.actionArgs[cell][prop])
        {
        case -22203: 
            if(tileMap.spriteIds[cell] == 100)
                groups[groupCount].kind = tileMap.byteArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentGroup.kind = tileMap.byteArgs[cell][prop];
            else
                items[itemCount].state.kind = tileMap.byteArgs[cell][prop];
            break;

        case -24039: 
            items[itemCount].extra = tileMap.byteArgs[cell][prop];
            break;

        case 7898: 
            items[itemCount].priority = tileMap.byteArgs[cell][prop];
            break;

        case -15897: 
            items[itemCount].bounds[2] = tileMap.intArgs[cell][prop];
            break;

        case 14335: 
            items[itemCount].bounds[3] = tileMap.intArgs[cell][prop];
            break;

        case -21064: 
            if(tileMap.spriteIds[cell] == 100)
                groups[groupCount].argF = tileMap.shortArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentGroup.argF = tileMap.shortArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] != 101)
                items[itemCount].argF = tileMap.shortArgs[cell][prop];
            break;

        case -2006: 
            if(tileMap.spriteIds[cell] == 100)
                groups[groupCount].argB = tileMap.shortArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentGroup.argB = tileMap.shortArgs[cell][prop];
            else
                items[itemCount].state.argB = tileMap.shortArgs[cell][prop];
            break;

        case 9121: 
            if(tileMap.spriteIds[cell] == 100)
                groups[groupCount].argE = tileMap.intArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentGroup.argE = tileMap.intArgs[cell][prop];
            else
                items[itemCount].state.argE = tileMap.intArgs[cell][prop];
            break;

        case 30893: 
            if(tileMap.spriteIds[cell] == 100)
                groups[groupCount].argC = tileMap.intArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentGroup.argC = tileMap.intArgs[cell][prop];
            else
                items[itemCount].state.argC = tileMap.intArgs[cell][prop];
            break;

        case 9781: 
            if(tileMap.spriteIds[cell] == 100)
                groups[groupCount].argD = tileMap.shortArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentGroup.argD = tileMap.shortArgs[cell][prop];
            else
                items[itemCount].delay = tileMap.shortArgs[cell][prop];
            break;
        }
    }

    public int loadEnd;
    private TileMap tileMap;
    public LoadedAnimations spriteLayer;
    public int scrollX;
    public int scrollY;
    public int tileCountX;
    public int tileCountY;
    public int tileShiftX;
    public int tileShiftY;
    public int slotCount;
    private int orderCount;
    private short orderIds[];
    private int clipLeft;
    private int clipRight;
    private int clipTop;
    private int clipBottom;
    private int minDistance;
    private int cellValue;
    private Entity currentGroup;
    public Effect items[];
    public int itemCount;
    public int itemDepthTable[];
    public int selected;
    public ListCell groups[];
    public int groupCount;
    public PositionTween callbackHandler;
}
