/*
 * Builds and holds one level: load reads the scene through TileMap and turns its sprite records
 * into actors, path points and scheduled entries, then sorts the actors and finds the player.
 * Image loading is spread over frames through buildStep, which first walks ImageCache's load queue
 * and on its final step attaches actors to the sprite layer and adds ten spare effects. The
 * remaining methods paint tile layers, draw black borders around small maps, and clip moves
 * against blocked 16-pixel cells.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelView
{

    /**
     * Shifts of 4 give 16-pixel cells for tileAt and moveDistance; 176 by 208 is the screen size
     * paintBorders also uses.
     */
    public LevelView() {
        tileShiftX = 4;
        tileShiftY = 4;
        tileMap = new TileMap(176, 208);
        spriteLayer = new LoadedAnimations();
        if(camera == null)
            camera = new PositionTween(this);
    }

    /**
     * Empties the actor slots before dropping the array and marks the player as not found.
     */
    public void init() {
        playerIndex = -1;
        actorCount = 0;
        if(actors != null)
        {
            for(int i = actors.length - 1; i >= 0; i--)
                actors[i] = null;

        }
        actors = null;
        itemDepthTable = null;
        pathPointCount = 0;
        pathPoints = null;
    }

    /**
     * Appends spriteId only if not already listed, so spriteLayer.load gets no duplicates; adding
     * 5, 0, 5 yields 5, 0.
     */
    private void addAnimation(short spriteId) {
        int i = 0;
        if(animationCount != 0)
        {
            while(spriteId != animationIds[i])
            {
                i++;
                if(i == animationCount)
                    break;
            }

            if(i == animationCount)
            {
                animationIds[animationCount] = spriteId;
                animationCount++;
            }
            return;
        } else
        {
            animationIds[animationCount] = spriteId;
            animationCount++;
            return;
        }
    }

    public void dispose() {
        actors = null;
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

    /**
     * The scene must load before its sizes are copied. stepTotal is read after buildItems and is
     * the step number that builds sprites, after image steps 0 to loadCount; with 4 queued images,
     * steps 0 to 4 load images and step 5 finishes.
     */
    public void load(String levelFile) {
        playerIndex = -1;
        tileMap.loadScene(levelFile);
        mapW = tileMap.mapColumns;
        mapH = tileMap.mapRows;
        tileW = tileMap.tileWidth;
        tileH = tileMap.tileHeight;
        layerCount = tileMap.layerCount;
        animationCount = 0;
        animationIds = new short[Config.animationIds.length];
        buildItems();
        stepTotal = ImageCache.loadCount + 1;
    }

    /**
     * Re-acquires map and sprite images and loads them all at once instead of step by step.
     */
    public void reload() {
        tileMap.restoreImageCache();
        spriteLayer.reacquire();
        GameCanvas.imageBank.loadQueued();
    }

    /**
     * Unloads right away instead of waiting for the next loadQueued.
     */
    public void releaseMap() {
        tileMap.releaseImageCache();
        spriteLayer.releaseImages();
        ImageCache.unloadQueued();
    }

    // Runs one step of level loading: image passes first, then sprite setup.
    public void buildStep(int pass) {
        if(pass < 0)
            return;
        // ImageCache.loadCount stays fixed during the image steps and drops to 0 on the last one,
        // so later passes fall through to the sprite step.
        if(pass <= ImageCache.loadCount)
        {
            GameCanvas.imageBank.loadQueuedIndex(pass);
        } else
        {
            // Only the step equal to stepTotal builds sprites; other values past the image steps
            // do nothing.
            if(pass != stepTotal)
                return;
            int i = actorCount - 1;
            do
            {
                if(i < 0)
                    break;
                // Type 10 actors, made from sprite id 101, are not attached and only sync their
                // state.
                if(actors[i].typeId != 10)
                    actors[i].attach(spriteLayer);
                else
                    actors[i].syncState();
                i--;
            } while(true);
            // Ten spare effects fill slots actorCount to actorCount+9, which buildItems reserved;
            // actorCount is not raised, so they stay outside the counted actors.
            for(int j = actorCount; j < actorCount + 10; j++)
            {
                actors[j] = new Effect((short)-1);
                actors[j].startAction = 0;
                actors[j].attach(spriteLayer);
                actors[j].speed = 1;
                actors[j].layer = 0;
                actors[j].row = 1;
            }

        }
    }

    public void paint(Graphics g, int layer, int cameraX, int cameraY) {
        tileMap.drawLayer(g, layer, cameraX, cameraY);
    }

    /**
     * mapW << 4 is the map width in pixels; a narrower map gets equal black bars on both sides,
     * e.g. 9 columns give 144 pixels and 16-pixel bars at 0 and 160. Heights work the same way.
     */
    public void paintBorders(Graphics g) {
        g.setClip(0, 0, 176, 208);
        if(mapW << 4 < 176)
        {
            int x = 176 - (mapW << 4) >> 1;
            g.setColor(0);
            g.fillRect(0, 0, x, 208);
            g.fillRect(176 - x, 0, x, 208);
        }
        if(mapH << 4 < 208)
        {
            int y = 208 - (mapH << 4) >> 1;
            g.setColor(0);
            g.fillRect(0, 0, 176, y);
            g.fillRect(0, 208 - y, 176, y);
        }
    }

    public void setLayerCached(int layer, boolean cached) {
        tileMap.setLayerCached(layer, cached);
    }

    /**
     * Converts pixel coordinates to a cell and returns that cell's map flag.
     */
    public int tileAt(int x, int y) {
        return tileMap.getMapFlag(x >> tileShiftX, y >> tileShiftY);
    }

    // Shortens a requested move in direction dir so that rect stops at the first blocked cell.
    public int moveDistance(int unused, int rect[], int dir, int requested, int unused2) {
        // rect is x, y, width, height; each direction builds the strip the move would sweep: 0
        // above, 1 right, 2 below, 3 left. Each cell in the strip with flag 1 shortens the move so
        // it stops at that cell's near edge, and the smallest result wins.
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
        // clipRight - 1 and clipBottom - 1 are the last pixels inside the strip, so a strip ending
        // exactly on a cell edge does not test the next cell.
        for(int cellx = clipLeft >> tileShiftX; cellx <= clipRight - 1 >> tileShiftX; cellx++)
        {
            for(int celly = clipTop >> tileShiftY; celly <= clipBottom - 1 >> tileShiftY; celly++)
            {
                cellValue = tileMap.getMapFlag(cellx, celly);
                if(cellValue == 1)
                    switch(dir)
                    {
                    case 0:
                        // E.g. top 40, request 10: the strip spans y 30 to 40, and blocked row 1
                        // ends at 32, giving 10 - 2 = 8.
                        minDistance = Math.min(minDistance, requested - ((celly + 1 << tileShiftY) - clipTop));
                        break;

                    case 1:
                        // E.g. x 10, width 6, request 20: the strip runs from 16 to 36, and a
                        // blocked cell at x 32 gives 20 - (36 - 32) = 16, so the right edge stops
                        // at 32.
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

    /**
     * actors gets one slot per sprite record, one for a new-game player and ten spares for
     * buildStep. Sprite id 100 becomes a path point, 102 a player spawn, 103 a scheduled entry,
     * 101 a bare effect, and any other id a full actor. Counts rise only after applyProperty,
     * which writes to the record at the current count.
     */
    private void buildItems() {
        actorCount = 0;
        actors = new Effect[tileMap.spriteCount + 11];
        pathPointCount = 0;
        pathPoints = new ListCell[tileMap.spriteCount];
        itemDepthTable = new int[layerCount];
        if(GameCanvas.newGame)
        {
            actors[actorCount] = new Effect((short)0);
            actors[actorCount].typeId = 0;
            GameData.applyUnitStats(actors[actorCount]);
            actors[actorCount].homeX = GameScene.savedX;
            actors[actorCount].homeY = GameScene.savedY;
            // E.g. row 2 on layer 1 with a table value of 0 raises it to 3.
            if(actors[actorCount].row >= itemDepthTable[actors[actorCount].layer])
                itemDepthTable[actors[actorCount].layer] = actors[actorCount].row + 1;
            addAnimation((short)0);
            actorCount++;
        }
        int i = 0;
        do
        {
            if(i >= tileMap.spriteCount)
                break;
            if(tileMap.spriteIds[i] == 100)
            {
                pathPoints[pathPointCount] = new ListCell();
                pathPoints[pathPointCount].x = tileMap.spriteX[i];
                pathPoints[pathPointCount].y = tileMap.spriteY[i];
                for(int j = 0; j < tileMap.propertyCounts[i]; j++)
                    applyProperty(i, j);

                pathPointCount++;
            } else
            if(tileMap.spriteIds[i] == 102)
            {
                // Only the spawn point whose first short argument equals GameScene.entryPoint
                // creates a player; a new game uses the saved position instead.
                if(tileMap.shortArgs[i][0] == GameScene.entryPoint)
                {
                    actors[actorCount] = new Effect((short)0);
                    actors[actorCount].typeId = 0;
                    GameData.applyUnitStats(actors[actorCount]);
                    if(GameCanvas.newGame)
                    {
                        actors[actorCount].homeX = GameScene.savedX;
                        actors[actorCount].homeY = GameScene.savedY;
                    } else
                    {
                        actors[actorCount].homeX = tileMap.spriteX[i];
                        actors[actorCount].homeY = tileMap.spriteY[i];
                    }
                    if(actors[actorCount].row >= itemDepthTable[actors[actorCount].layer])
                        itemDepthTable[actors[actorCount].layer] = actors[actorCount].row + 1;
                    addAnimation((short)0);
                    actorCount++;
                }
            } else
            if(tileMap.spriteIds[i] == 103)
            {
                // currentEntry is set only while its properties are applied, then handed to the
                // scheduler.
                currentEntry = new Entity();
                for(int k = 0; k < tileMap.propertyCounts[i]; k++)
                    applyProperty(i, k);

                TaskScheduler.addTask(currentEntry);
                currentEntry = null;
            } else
            if(typeOf(tileMap.spriteIds[i]) == 10)
            {
                actors[actorCount] = new Effect(tileMap.spriteIds[i]);
                actors[actorCount].typeId = 10;
                actors[actorCount].homeX = tileMap.spriteX[i];
                actors[actorCount].homeY = tileMap.spriteY[i];
                actors[actorCount].waitFrames = 0;
                for(int j = 0; j < tileMap.propertyCounts[i]; j++)
                    applyProperty(i, j);

                actorCount++;
            } else
            {
                actors[actorCount] = new Effect(tileMap.spriteIds[i]);
                actors[actorCount].typeId = typeOf(tileMap.spriteIds[i]);
                actors[actorCount].homeX = tileMap.spriteX[i];
                actors[actorCount].homeY = tileMap.spriteY[i];
                addAnimation(tileMap.spriteIds[i]);
                GameData.applyUnitStats(actors[actorCount]);
                for(int j = 0; j < tileMap.propertyCounts[i]; j++)
                    applyProperty(i, j);

                if(actors[actorCount].row >= itemDepthTable[actors[actorCount].layer])
                    itemDepthTable[actors[actorCount].layer] = actors[actorCount].row + 1;
                actorCount++;
            }
            i++;
        } while(true);
        // The tile map's sprite records are released only after every record is read; sortItems
        // runs before findPlayer because swapping changes indexes.
        ScriptBuilder.buildLevelScripts();
        tileMap.releaseSprites();
        spriteLayer.load(animationCount, animationIds);
        sortItems();
        findPlayer();
    }

    /**
     * Scans downward, so the lowest index with id 0 wins; at least one such actor is needed, since
     * playerIndex stays -1 otherwise and the last line uses it.
     */
    public void findPlayer() {
        for(int i = actorCount - 1; i >= 0; i--)
        {
            if(actors[i].id == 0)
            {
                playerIndex = i;
                actors[i].typeId = 0;
            }
        }

        actors[playerIndex].startIndex = 0;
    }

    /**
     * Exchange sort by homeX on maps at least as wide as tall, else by homeY; equal keys may swap
     * order, e.g. A and B sharing a key, followed by a smaller C, end up as C, B, A.
     */
    private void sortItems() {
        Effect temp;
        if(mapW >= mapH)
        {
            for(int cur = 0; cur < actorCount - 1; cur++)
            {
                for(int cmp = cur + 1; cmp < actorCount; cmp++)
                    if(actors[cur].homeX > actors[cmp].homeX)
                    {
                        temp = actors[cur];
                        actors[cur] = actors[cmp];
                        actors[cmp] = temp;
                    }

            }

        } else
        {
            for(int cur = 0; cur < actorCount - 1; cur++)
            {
                for(int cmp = cur + 1; cmp < actorCount; cmp++)
                    if(actors[cur].homeY > actors[cmp].homeY)
                    {
                        temp = actors[cur];
                        actors[cur] = actors[cmp];
                        actors[cmp] = temp;
                    }

            }

        }
    }

    /**
     * Only sprite id 101 maps to type 10; every other id is type 1.
     */
    public byte typeOf(short spriteId) {
        if(spriteId == 101)
            return 10;
        return 1;
    }

    /**
     * Dispatches on the property code; shared codes write to the path point, scheduled entry or
     * actor being built, chosen by the record's sprite id, while the direction, action and bounds
     * codes always target the actor at actorCount.
     */
    private void applyProperty(int cell, int prop) {
        switch(tileMap.propertyCodes[cell][prop])
        {
        case -22203: 
            if(tileMap.spriteIds[cell] == 100)
                pathPoints[pathPointCount].opcode = tileMap.byteArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentEntry.opcode = tileMap.byteArgs[cell][prop];
            else
                actors[actorCount].state.opcode = tileMap.byteArgs[cell][prop];
            break;

        case -24039: 
            actors[actorCount].startDirection = tileMap.byteArgs[cell][prop];
            break;

        case 7898: 
            actors[actorCount].startAction = tileMap.byteArgs[cell][prop];
            break;

        case -15897: 
            actors[actorCount].bounds[2] = tileMap.intArgs[cell][prop];
            break;

        case 14335: 
            actors[actorCount].bounds[3] = tileMap.intArgs[cell][prop];
            break;

        // Sets the group on path points and entries and the id on other actors; sprite 101 records
        // skip it.
        case -21064: 
            if(tileMap.spriteIds[cell] == 100)
                pathPoints[pathPointCount].group = tileMap.shortArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentEntry.group = tileMap.shortArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] != 101)
                actors[actorCount].id = tileMap.shortArgs[cell][prop];
            break;

        case -2006: 
            if(tileMap.spriteIds[cell] == 100)
                pathPoints[pathPointCount].target = tileMap.shortArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentEntry.target = tileMap.shortArgs[cell][prop];
            else
                actors[actorCount].state.target = tileMap.shortArgs[cell][prop];
            break;

        case 9121: 
            if(tileMap.spriteIds[cell] == 100)
                pathPoints[pathPointCount].trigger = tileMap.intArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentEntry.trigger = tileMap.intArgs[cell][prop];
            else
                actors[actorCount].state.trigger = tileMap.intArgs[cell][prop];
            break;

        case 30893: 
            if(tileMap.spriteIds[cell] == 100)
                pathPoints[pathPointCount].operand = tileMap.intArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentEntry.operand = tileMap.intArgs[cell][prop];
            else
                actors[actorCount].state.operand = tileMap.intArgs[cell][prop];
            break;

        case 9781: 
            if(tileMap.spriteIds[cell] == 100)
                pathPoints[pathPointCount].nextGroup = tileMap.shortArgs[cell][prop];
            else
            if(tileMap.spriteIds[cell] == 103)
                currentEntry.nextGroup = tileMap.shortArgs[cell][prop];
            else
                actors[actorCount].startIndex = tileMap.shortArgs[cell][prop];
            break;
        }
    }

    /**
     * Step number of the sprite step in buildStep, one past the last image step.
     */
    public int stepTotal;
    private TileMap tileMap;
    public LoadedAnimations spriteLayer;
    public int mapW;
    public int mapH;
    public int tileW;
    public int tileH;
    public int tileShiftX;
    public int tileShiftY;
    public int layerCount;
    private int animationCount;
    private short animationIds[];
    private int clipLeft;
    private int clipRight;
    private int clipTop;
    private int clipBottom;
    private int minDistance;
    private int cellValue;
    private Entity currentEntry;
    public Effect actors[];
    public int actorCount;
    /**
     * Per layer, one past the highest row of any actor on it, filled by buildItems.
     */
    public int itemDepthTable[];
    /**
     * -1 until findPlayer finds an actor with id 0.
     */
    public int playerIndex;
    public ListCell pathPoints[];
    public int pathPointCount;
    public PositionTween camera;
}
