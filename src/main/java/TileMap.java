/*
 * Loads a scene resource named <name>.sce of little-endian binary data into tile layers, a
 * per-cell flag grid, and sprite placements with typed properties, then draws layers for a camera
 * position. loadScene reads the whole file into a byte array, and parseScene walks it with readPos
 * in an order set by the header flag bits. Image names become ImageCache ids, which getCell and
 * drawLayer use to find source images. A layer either draws every visible tile each frame or, once
 * setLayerCached enables it, keeps an off-screen ring-buffer image that is repainted only along
 * the row or column the camera enters. releaseImageCache and restoreImageCache give up and
 * reacquire images while keeping the parsed layout.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private InputStream stream;

    /**
     * The whole scene file is held here only while it is being parsed; readPos is the index of the
     * next byte to read.
     */
    private int dataLength;
    private byte[] data;

    private int readPos;
    private byte lastByte;

    private short lastShort;

    private int lastInt;
    private String lastString;
    private short flags;
    /**
     * Per-layer size in tiles as read from the file; getCell wraps coordinates against these
     * sizes.
     */
    private int[] layerWidths;
    private int[] layerHeights;
    private int viewWidth;
    private int viewHeight;
    /**
     * One byte per map cell, indexed [column][row]; it is null when the scene has no 0x20 section.
     */
    private byte[][] mapFlags;
    /**
     * The number of tiles that cover the view plus one, because a scrolled view shows partial
     * tiles at both edges; it is also the size of a cached layer image in tiles.
     */
    private int visibleCols;
    private int visibleRows;
    private int imageCount;
    private String[] imageNames;
    private int[] imageIds;
    /**
     * Image names of the previous scene, kept until readImageNames releases them.
     */
    private String[] savedNames;
    private boolean[] layerWrapX;

    private boolean[] layerWrapY;

    /**
     * The last result of getCell, which is the same array as cellBuffer.
     */
    private int[] cellInfo;

    /**
     * Scratch drawing positions reused by drawLayer.
     */
    private int pixelX;

    private int pixelY;

    /**
     * Marks each layer that uses an off-screen ring buffer; the flag survives releaseImageCache so
     * restoreImageCache knows which buffers to rebuild.
     */
    private boolean[] layerCached;

    private Graphics[] layerGraphics;
    private Image[] layerImages;
    /**
     * Camera tile position at the previous drawLayer call for each layer; it decides between a
     * full repaint, a one-tile update, or no repaint.
     */
    private int[] cachedTileX;
    private int[] cachedTileY;
    /**
     * Ring-buffer origin per cached layer. View column x sits in buffer column (offsetX + x) mod
     * visibleCols, and rows work the same way.
     */
    private int[] offsetX;
    private int[] offsetY;
    /**
     * The map column or row being painted into the ring buffer during a one-tile scroll.
     */
    private int wrapTile;
    /**
     * The row origin used while painting a new column, matching the vertical step applied later in
     * the same frame.
     */
    private int shift;
    private int tileX; // block index
    private int tileY;
    /**
     * Shared three-slot result of getCell: the image id or -1, then the source column and the
     * source row in tile units.
     */
    private int[] cellBuffer;
    /**
     * Per layer, indexed [x][y]: an image-list index from 0 to 15, or -1 for an empty cell;
     * cellOffsetX and cellOffsetY hold the tile's place inside that image.
     */
    private short[][][] tileIndices;

    private byte[][][] cellOffsetX;
    private byte[][][] cellOffsetY;
    private byte version = 2;
    private int pendingCount;

    private int scrollX;

    private int scrollY;

    private int spareFlag;

    private int spareCount;

    private int spareValue;

    private int tempCount;

    private int tempIndex;

    private int nullCount;

    private int backgroundColor;

    private int loadStatus;

    public static final int FLAG_BIT8 = 8;
    public static final int FLAG_BIT16 = 16;
    public static final int FLAG_BIT4 = 4;
    public int spriteCount;

    /**
     * Parallel arrays indexed by sprite number, each sized spriteCount by readSprites.
     */
    public short[] spriteIds;

    public int[] spriteX;

    public int[] spriteY;

    public int[] propertyCounts;

    /**
     * For each sprite and property, the type decides which of byteArgs, shortArgs, intArgs or
     * stringArgs holds the value; the other arrays keep default values at that slot.
     */
    public short[][] propertyTypes;

    public short[][] propertyCodes;

    public byte[][] byteArgs;

    public short[][] shortArgs;

    public int[][] intArgs;

    public String[][] stringArgs;
    public int layerCount;

    /**
     * Read as a 32-bit value and divided by 16 in readHeader; it sizes mapFlags and bounds
     * getMapFlag.
     */
    public int mapColumns;

    public int mapRows;

    public byte tileWidth;

    public byte tileHeight;
    public int imageTotal;

    /**
     * The view size in pixels decides how many tiles a cached layer image holds once a scene
     * header has been read.
     */
    public TileMap(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.cellBuffer = new int[3];
        this.backgroundColor = 0;
    }

    public void loadScene(String resourceName) {
        // The previous names are stashed first so readImageNames can release them. If the resource
        // is missing, imageNames and imageIds stay cleared.
        backupNames();
        this.loadStatus = 0;
        try {
            this.stream = getClass().getResourceAsStream(new StringBuffer().append(resourceName).append(".sce").toString());
            if (this.stream == null) {
                throw new IOException();
            }
            this.dataLength = 0;

            // The resource is read byte by byte once only to learn its length, then reopened and
            // read in full into an array of exactly that size.
            while (this.stream.read() != -1) {
                this.dataLength += 1;
            }
            this.stream.close();
            this.stream = getClass().getResourceAsStream(new StringBuffer().append(resourceName).append(".sce").toString());
            this.data = new byte[this.dataLength];

            new DataInputStream(this.stream).readFully(this.data);
            this.stream.close();
            this.stream = null;
        } catch (IOException e) {
            System.out.println(new StringBuffer().append(resourceName).append(".sce not exist!").toString());
            return;
        }
        this.readPos = 0;
        // Parsing starts at byte 0. The byte array is dropped afterwards, so the parsed scene
        // lives only in the fields.
        parseScene();
        this.imageTotal = this.imageCount;
        this.data = null;
    }

    public void releaseData() {
        // Returns each image id to ImageCache and marks it -1 before unloading queued images, then
        // drops the parsed layout and sprite arrays; layer cache flags and buffers are left as
        // they are.
        for (int i = this.imageCount - 1; i >= 0; i--) {
            ImageCache.releaseIndex(this.imageIds[i]);
            this.imageIds[i] = -1;
        }
        ImageCache.unloadQueued();

        this.layerWidths = null;
        this.layerHeights = null;
        this.mapFlags = null;
        this.imageNames = null;
        this.savedNames = null;
        this.cellBuffer = null;
        this.cellInfo = null;
        this.tileIndices = null;
        this.cellOffsetX = null;
        this.cellOffsetY = null;
        this.layerWrapX = null;
        this.layerWrapY = null;
        this.spriteIds = null;
        this.spriteX = null;
        this.spriteY = null;
        this.propertyCounts = null;
        this.propertyTypes = null;
        this.propertyCodes = null;
        this.byteArgs = null;
        this.shortArgs = null;
        this.intArgs = null;
        this.stringArgs = null;
    }

    public void restoreImageCache() {
        for (int i = this.imageCount - 1; i >= 0; i--) {
            // Ids are acquired again by name. Each layer flagged as cached then gets a fresh blank
            // buffer from setLayerCached, and its null Graphics makes the next drawLayer repaint
            // it fully.
            this.imageIds[i] = ImageCache.acquire(this.imageNames[i]);
        }
        for (int i = this.layerCount - 1; i >= 0; i--) {
            if (this.layerCached[i]) {
                setLayerCached(i, true);
            }
        }
    }

    public void releaseImageCache() {
        for (int i = this.imageCount - 1; i >= 0; i--) {
            ImageCache.releaseIndex(this.imageIds[i]);
            this.imageIds[i] = -1;
        }
        // Cached buffers are dropped but their flags are kept, so restoreImageCache can rebuild
        // them.
        for (int i = this.layerCount - 1; i >= 0; i--) {
            if (this.layerCached[i]) {
                this.layerImages[i] = null;
                this.layerGraphics[i] = null;
            }
        }

        System.gc();
    }

    private byte readByte() {
        this.lastByte = this.data[this.readPos++];
        return this.lastByte;
    }

    private short readShort() {
        // Reads two bytes little-endian. (b + 256) & 0xFF turns a signed byte into 0..255, because
        // + binds tighter than &. Java evaluates the left operand first, so the first byte read is
        // the low one: 0x34 then 0x12 gives 0x1234.
        this.lastShort =(short)((this.data[this.readPos++] + 256 & 0xFF) + ((this.data[this.readPos++] + 256 & 0xFF) << 8));
        return this.lastShort;
    }

    private int readInt() {
        // Reads four bytes little-endian in the same way, so 0x10, 0x00, 0x00, 0x00 gives 16.
        this.lastInt = (this.data[this.readPos++] + 256 & 0xFF) + ((this.data[this.readPos++] + 256 & 0xFF) << 8) + ((this.data[this.readPos++] + 256 & 0xFF) << 16) + ((this.data[this.readPos++] + 256 & 0xFF) << 24);

        return this.lastInt;
    }

    /**
     * Reads a fixed-width field of maxLen bytes that ends at the first zero byte, skipping the
     * rest so readPos moves exactly maxLen. With maxLen 32 and "abc" plus a zero, four bytes are
     * read and 28 skipped. Without a zero, all maxLen bytes form the string, decoded with the
     * platform default encoding.
     */
    private String readString(int maxLen) {
        byte[] buffer = new byte[maxLen];

        int len = 0;
        for (len = 0; len < maxLen; len++) {
            buffer[len] = readByte();
            if (buffer[len] == 0) {
                this.readPos += maxLen - 1 - len;
                break;
            }
        }
        this.lastString = new String(buffer, 0, len);

        return this.lastString;
    }

    private void backupNames() {
        this.savedNames = this.imageNames;
        this.imageNames = null;
        this.imageIds = null;
    }

    private void parseScene() {
        // These steps follow the section order of the file; each optional section is present only
        // when its header flag bit is set.
        readHeader();
        readImageNames();

        if ((this.flags & 0xF) != 0) {
            readLayers();
        }

        // Cleared first, so a scene without the 0x20 section does not keep the previous scene's
        // flags.
        this.mapFlags = null;
        if ((this.flags & 0x20) == 32) {
            readMapFlags();
        }

        this.spriteCount = 0;
        if ((this.flags & 0x10) == 16) {
            readSprites();
        }
    }

    private void readHeader() {
        this.mapColumns = readInt();
        this.mapRows = readInt();

       this.tileWidth = readByte();
       this.tileHeight = readByte();

        // Tiles needed to cover the view, rounded up, plus one. A 176-pixel view with 16-pixel
        // tiles gives (176 + 15) / 16 + 1 = 12.
        this.visibleCols = ((this.viewWidth + this.tileWidth - 1) / this.tileWidth + 1);

        this.visibleRows = ((this.viewHeight + this.tileHeight - 1) / this.tileHeight + 1);

        // The stored map size is divided by 16 after the read, so 640 becomes 40.
        this.mapColumns >>= 4;
        this.mapRows >>= 4;

        this.flags = readShort();

        // One layer is counted per set bit among the low four flag bits, so flags 0x5 give two
        // layers.
        this.layerCount = 0;
        if ((this.flags & 0x1) == 1) {
            this.layerCount += 1;
        }
        if ((this.flags & 0x2) == 2) {
            this.layerCount += 1;
        }
        if ((this.flags & 0x4) == 4) {
            this.layerCount += 1;
        }
        if ((this.flags & 0x8) == 8)
            this.layerCount += 1;
    }

    private void readImageNames() {
        this.imageCount = readInt();
        this.imageNames = new String[this.imageCount];
        this.imageIds = new int[this.imageCount];

        if (this.savedNames != null) {
            // The previous scene's images are released before the new names are acquired.
            for (int i = this.savedNames.length - 1; i >= 0; i--) {
                ImageCache.releaseImage(this.savedNames[i]);
            }
        }
        for (int i = 0; i < this.imageCount; i++) {
            // Each name fills a 32-byte field; the two bytes after the list are skipped.
            this.imageNames[i] = readString(32);
            this.imageIds[i] = ImageCache.acquire(this.imageNames[i]);
        }
        this.readPos += 2;
    }

    private void readLayers() {
        this.layerWrapX = new boolean[this.layerCount];
        this.layerWrapY = new boolean[this.layerCount];
        this.tileIndices = new short[this.layerCount][][];
        this.cellOffsetX = new byte[this.layerCount][][];
        this.cellOffsetY = new byte[this.layerCount][][];
        this.layerWidths = new int[this.layerCount];
        this.layerHeights = new int[this.layerCount];
        for (int i = 0; i < this.layerCount; i++) {
            this.layerWrapX[i] = false;
            this.layerWrapY[i] = false;
            this.layerWidths[i] = readInt();
            this.layerHeights[i] = readInt();

            this.tileIndices[i] = new short[this.layerWidths[i]][this.layerHeights[i]];
            this.cellOffsetX[i] = new byte[this.layerWidths[i]][this.layerHeights[i]];
            this.cellOffsetY[i] = new byte[this.layerWidths[i]][this.layerHeights[i]];
            // Cells are stored row by row in the file but kept indexed [x][y].
            for (int y = 0; y < this.layerHeights[i]; y++) {
                for (int x = 0; x < this.layerWidths[i]; x++) {
                    short cell = readShort();
                    // A cell whose bits are all set apart from bits 10 and 11 (mask 0xF3FF) is
                    // empty.
                    if ((cell & 0xF3FF) == 62463)
                    {
                        this.tileIndices[i][x][y] = -1;
                    } else {
                        // Bits 10 and 11 are forced on and the cast keeps 16 bits. The top four
                        // bits pick the image: the arithmetic shift gives -8..7, and adding 16
                        // modulo 16 maps that to 0..15. With 16-pixel tiles, cell 0x1025 gives
                        // image 1, column 5 (37 & 15) and row 2 (37 × 16 >> 8).
                        short cellIndex = (short)(cell | 0xFFFF0C00);

                        this.tileIndices[i][x][y] = (short)(((cellIndex >> 12) + 16) % 16);

                        this.cellOffsetX[i][x][y] = (byte)(((256 / this.tileWidth -1) & cellIndex));

                        this.cellOffsetY[i][x][y] = (byte)(((0x3FF & cellIndex) * this.tileWidth) >> 8);

                    }
                }
            }
        }

        // Caching starts off for every layer; setLayerCached turns it on.
        this.layerCached = new boolean[this.layerCount];
        for (int i = this.layerCount - 1; i >= 0; i--) {
            this.layerCached[i] = false;
        }
        this.layerGraphics = new Graphics[this.layerCount];
        this.layerImages = new Image[this.layerCount];
        this.cachedTileX = new int[this.layerCount];
        this.cachedTileY = new int[this.layerCount];
        this.offsetX = new int[this.layerCount];
        this.offsetY = new int[this.layerCount];
    }

    private void readMapFlags() {
        // One byte per map cell, read row by row into [x][y].
        this.mapFlags = new byte[this.mapColumns][this.mapRows];
        for (int y = 0; y < this.mapRows; y++) {
            for (int x = 0; x < this.mapColumns; x++)
                this.mapFlags[x][y] = readByte();
        }
    }

    private void readSprites() {
        // A count of zero returns before allocating, leaving the sprite arrays as they were.
        this.spriteCount = readInt();
        if (this.spriteCount == 0) {
            return;
        }
        this.spriteIds = new short[this.spriteCount];
        this.spriteX = new int[this.spriteCount];
        this.spriteY = new int[this.spriteCount];
        this.propertyCounts = new int[this.spriteCount];
        this.propertyTypes = new short[this.spriteCount][];
        this.propertyCodes = new short[this.spriteCount][];
        this.byteArgs = new byte[this.spriteCount][];
        this.shortArgs = new short[this.spriteCount][];
        this.intArgs = new int[this.spriteCount][];
        this.stringArgs = new String[this.spriteCount][];
        for (int i = 0; i < this.spriteCount; i++) {
            this.spriteIds[i] = readShort();
            this.spriteX[i] = readInt();
            this.spriteY[i] = readInt();
            // The 36 bytes after the position are skipped.
            this.readPos += 36;
            this.propertyCounts[i] = readInt();
            this.propertyTypes[i] = new short[this.propertyCounts[i]];
            this.propertyCodes[i] = new short[this.propertyCounts[i]];
            this.byteArgs[i] = new byte[this.propertyCounts[i]];
            this.shortArgs[i] = new short[this.propertyCounts[i]];
            this.intArgs[i] = new int[this.propertyCounts[i]];
            this.stringArgs[i] = new String[this.propertyCounts[i]];
            for (int j = 0; j < this.propertyCounts[i]; j++) {
                this.propertyTypes[i][j] = readShort();
                this.propertyCodes[i][j] = readShort();

                // Only the array matching the type receives the value for this slot.
                switch (this.propertyTypes[i][j]) {
                    case 0:
                        this.byteArgs[i][j] = readByte();
                        break;
                    case 1:
                        this.shortArgs[i][j] = readShort();
                        break;
                    case 2:
                        this.intArgs[i][j] = readInt();
                        break;
                    default:    // 3 and up: a string in a field of (type - 3) bytes
                        this.stringArgs[i][j] = readString(this.propertyTypes[i][j] - 3);
                }
            }
        }
    }



    /**
     * Wraps coordinates outside the layer with modulo, negatives included: x = -1 on a 10-wide
     * layer becomes (-1 % 10 + 10) % 10 = 9. It returns the shared cellBuffer, so a caller must
     * read it before the next call.
     */
    private int[] getCell(int layer, int tileX, int tileY) {
        if (tileX >= this.layerWidths[layer])
            tileX %= this.layerWidths[layer];
        else if (tileX < 0) {
            tileX = (tileX % this.layerWidths[layer] + this.layerWidths[layer]) % this.layerWidths[layer];
        }
        if (tileY >= this.layerHeights[layer])
            tileY %= this.layerHeights[layer];
        else if (tileY < 0) {
            tileY = (tileY % this.layerHeights[layer] + this.layerHeights[layer]) % this.layerHeights[layer];
        }
        if (this.tileIndices[layer][tileX][tileY] == -1)
        {
            this.cellBuffer[0] = -1;
        }
        else {
            // The stored index selects an entry of imageIds, which gives the ImageCache slot.
            this.cellBuffer[0] = this.imageIds[this.tileIndices[layer][tileX][tileY]];
        }

        this.cellBuffer[1] = this.cellOffsetX[layer][tileX][tileY];
        this.cellBuffer[2] = this.cellOffsetY[layer][tileX][tileY];

        return this.cellBuffer;
    }

    public void releaseSprites() {
        this.spriteIds = null;
        this.spriteX = null;
        this.spriteY = null;
        this.propertyCounts = null;
        this.propertyTypes = null;
        this.propertyCodes = null;
        this.byteArgs = null;
        this.shortArgs = null;
        this.intArgs = null;
        this.stringArgs = null;
    }

    public void setMapFlag(int tileX, int tileY, int flag) {
        this.mapFlags[tileX][tileY] = (byte)flag;
    }

    public void setLayerWrap(int layer, boolean allowX, boolean allowY) {
        this.layerWrapX[layer] = allowX;
        this.layerWrapY[layer] = allowY;
    }

    public boolean isLayerWrappedX(int layer) {
        if (this.layerWrapX[layer]) {
            return true;
        }
        return false;
    }

    public byte getMapFlag(int tileX, int tileY) {
        // Returns 0 when the scene had no flag section, 1 for any coordinate outside the map, and
        // the stored byte otherwise.
        if (this.mapFlags == null)
            return 0;
        if ((tileX < this.mapColumns) && (tileY < this.mapRows) && (tileX >= 0) && (tileY >= 0)) {
            return this.mapFlags[tileX][tileY];
        }
        return 1;
    }

    /**
     * Builds a tile-sized mutable image and draws the source image shifted so only the cell falls
     * inside it; anchor 20 is TOP | LEFT.
     */
    public Image createCellImage(int layer, int cellX, int cellY) {
        Image sprite = Image.createImage(this.tileWidth, this.tileHeight);
        Graphics g = sprite.getGraphics();

        this.cellInfo = getCell(layer, cellX, cellY);
        g.drawImage(ImageCache.images[this.cellInfo[0]], -this.cellInfo[1] * this.tileWidth, -this.cellInfo[2] * this.tileHeight, 20);
        return sprite;
    }

    public String getBGImageName(int index) {
        // An index past the end prints a message and returns a single space.
        if (index >= this.imageNames.length) {
            System.out.println("index overflow when call sceneLibrary.getBGImageName");
            return " ";
        }
        return this.imageNames[index];
    }

    public void setLayerCached(int layer, boolean enabled) {
        this.layerCached[layer] = enabled;
        // The old buffer references are dropped and the collector is run before the new off-screen
        // image is allocated. The ring origin starts at the middle, so 12 columns give offsetX 6.
        // layerGraphics stays null, which makes the next drawLayer repaint the buffer fully.
        if (enabled) {
            this.layerImages[layer] = null;
            this.layerGraphics[layer] = null;
            System.gc();
            this.layerImages[layer] = Image.createImage(this.visibleCols * this.tileWidth, this.visibleRows * this.tileHeight);
            this.offsetX[layer] = (this.visibleCols >> 1);
            this.offsetY[layer] = (this.visibleRows >> 1);
        } else {
            this.layerImages[layer] = null;
            this.layerGraphics[layer] = null;
        }
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void drawLayer(Graphics g, int layer, int cameraX, int cameraY) {
        g.setClip(0, 0, this.viewWidth, this.viewHeight);

        // The camera position in pixels becomes the top-left tile. For example, cameraX 37 with
        // 16-pixel tiles gives tileX 2, and the first column is drawn at pixelX -5.
        this.tileX = (cameraX / this.tileWidth);
        this.tileY = (cameraY / this.tileHeight);

        // The uncached path draws each visible tile straight to g, clipped to its own rectangle.
        // Tiles outside a non-wrapping layer are skipped but still advance the pixel position.
        if (this.layerImages[layer] == null) {
            this.pixelX = (-(cameraX % this.tileWidth));
            for (int x = this.tileX; x < this.visibleCols + this.tileX; x++) {
                if ((this.layerWrapX[layer]) || ((x >= 0) && (x < this.layerWidths[layer]))) {
                    this.pixelY = (-(cameraY % this.tileHeight));
                    for (int y = this.tileY; y < this.visibleRows + this.tileY; y++) {
                        if ((this.layerWrapY[layer]) || ((y >= 0) && (y < this.layerHeights[layer]))) {
                            this.cellInfo = getCell(layer, x, y);
                            if (this.cellInfo[0] > -1) {
                                g.setClip(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                g.drawImage(ImageCache.images[this.cellInfo[0]], this.pixelX - this.cellInfo[1] * this.tileWidth, this.pixelY - this.cellInfo[2] * this.tileHeight, 20);
                            }
                        }

                        this.pixelY += this.tileHeight;
                    }
                }

                this.pixelX += this.tileWidth;
            }
        } else {
            // On the cached path, the buffer is repainted completely when it has no Graphics yet,
            // or when the camera moved more than one tile on either axis since this layer's last
            // draw.
            if ((this.layerGraphics[layer] == null) || (Math.abs(this.tileX - this.cachedTileX[layer]) > 1) || (Math.abs(this.tileY - this.cachedTileY[layer]) > 1)) {
                this.layerGraphics[layer] = this.layerImages[layer].getGraphics();
                this.layerGraphics[layer].setColor(this.backgroundColor);
                this.layerGraphics[layer].fillRect(0, 0, this.visibleCols * this.tileWidth, this.visibleRows * this.tileHeight);

                for (int x = 0; x < this.visibleCols; x++) {
                    if ((this.layerWrapX[layer]) || ((x + this.tileX >= 0) && (x + this.tileX < this.layerWidths[layer]))) {
                        for (int y = 0; y < this.visibleRows; y++) {
                            if ((this.layerWrapY[layer]) || ((y + this.tileY >= 0) && (y + this.tileY < this.layerHeights[layer]))) {
                                this.cellInfo = getCell(layer, (x + this.tileX) % this.layerWidths[layer], (y + this.tileY) % this.layerHeights[layer]);
                                if (this.cellInfo[0] > -1) {
                                    // View column x goes to buffer column (offsetX + x) mod
                                    // visibleCols. With 12 columns and offsetX 6, columns 0..5
                                    // land in 6..11 and columns 6..11 land in 0..5.
                                    if (x < this.visibleCols - this.offsetX[layer])
                                        this.pixelX = ((this.offsetX[layer] + x) * this.tileWidth);
                                    else {
                                        this.pixelX = ((x - (this.visibleCols - this.offsetX[layer])) * this.tileWidth);
                                    }
                                    if (y < this.visibleRows - this.offsetY[layer])
                                        this.pixelY = ((this.offsetY[layer] + y) * this.tileHeight);
                                    else {
                                        this.pixelY = ((y - (this.visibleRows - this.offsetY[layer])) * this.tileHeight);
                                    }

                                    // Each cell is clipped to its rectangle and filled with the
                                    // background colour set above before the tile is drawn over
                                    // it.
                                    this.layerGraphics[layer].setClip(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                    this.layerGraphics[layer].clipRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                    this.layerGraphics[layer].fillRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                    this.layerGraphics[layer].drawImage(ImageCache.images[this.cellInfo[0]], this.pixelX - this.cellInfo[1] * this.tileWidth, this.pixelY - this.cellInfo[2] * this.tileHeight, 20);
                                }
                            }
                        }
                    }
                }
            } else {
                // The camera is on the same tile as last time, so the buffer is reused unchanged.
                if ((this.tileX == this.cachedTileX[layer]) && (this.tileY == this.cachedTileY[layer])) {
                }
                else {
                    this.layerGraphics[layer].setColor(this.backgroundColor);

                    if (this.tileX != this.cachedTileX[layer]) {
                        // Moving left steps the origin back and paints the new leftmost map column
                        // into that slot. Moving right paints the new rightmost column into the
                        // slot of the column that just left the view, and the origin advances only
                        // after painting.
                        if (this.tileX < this.cachedTileX[layer]) {
                            this.offsetX[layer] = ((this.offsetX[layer] + this.visibleCols - 1) % this.visibleCols);

                            this.wrapTile = this.tileX;
                        } else {
                            this.wrapTile = (this.tileX + this.visibleCols - 1);
                        }
                        // The strip for that slot is cleared to the background before its cells
                        // are drawn.
                        this.layerGraphics[layer].setClip(this.offsetX[layer] * this.tileWidth, 0, this.tileWidth, this.visibleRows * this.tileHeight);
                        this.layerGraphics[layer].fillRect(this.offsetX[layer] * this.tileWidth, 0, this.tileWidth, this.visibleRows * this.tileHeight);
                        // Rows in the new column are placed with the row origin that the vertical
                        // step below will produce, so both steps agree within one frame.
                        if (this.tileY < this.cachedTileY[layer]) {
                            this.shift = ((this.offsetY[layer] + this.visibleRows - 1) % this.visibleRows);
                        } else if (this.tileY > this.cachedTileY[layer]) {
                            this.shift = ((this.offsetY[layer] + 1) % this.visibleRows);
                        } else {
                            this.shift = this.offsetY[layer];
                        }
                        if ((this.layerWrapX[layer]) || ((this.wrapTile >= 0) && (this.wrapTile < this.layerWidths[layer]))) {
                            for (int y = 0; y < this.visibleRows; y++) {
                                if ((this.layerWrapY[layer]) || ((y + this.tileY >= 0) && (y + this.tileY < this.layerHeights[layer]))) {
                                    this.cellInfo = getCell(layer, this.wrapTile % this.layerWidths[layer], (y + this.tileY) % this.layerHeights[layer]);
                                    this.pixelX = (this.offsetX[layer] * this.tileWidth);
                                    if (y < this.visibleRows - this.shift)
                                        this.pixelY = ((y + this.shift) * this.tileHeight);
                                    else {
                                        this.pixelY = ((y - (this.visibleRows - this.shift)) * this.tileHeight);
                                    }
                                    if (this.cellInfo[0] > -1) {
                                        this.layerGraphics[layer].setClip(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].clipRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].fillRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].drawImage(ImageCache.images[this.cellInfo[0]], this.pixelX - this.cellInfo[1] * this.tileWidth, this.pixelY - this.cellInfo[2] * this.tileHeight, 20);
                                    }
                                    else
                                    {
                                        // Empty cells are still cleared, so stale content from the
                                        // departed column does not remain.
                                        this.layerGraphics[layer].setClip(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].clipRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].fillRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                    }
                                }
                            }
                        }
                        if (this.tileX >= this.cachedTileX[layer]) {
                            this.offsetX[layer] = ((this.offsetX[layer] + 1) % this.visibleCols);
                        }
                    }
                    // The vertical step mirrors the horizontal one on rows, using offsetX as
                    // already updated.
                    if (this.tileY != this.cachedTileY[layer]) {
                        if (this.tileY < this.cachedTileY[layer]) {
                            this.offsetY[layer] = ((this.offsetY[layer] + this.visibleRows - 1) % this.visibleRows);

                            this.wrapTile = this.tileY;
                        } else {
                            this.wrapTile = (this.tileY + this.visibleRows - 1);
                        }
                        this.layerGraphics[layer].setClip(0, this.offsetY[layer] * this.tileHeight, this.visibleCols * this.tileWidth, this.tileHeight);
                        this.layerGraphics[layer].fillRect(0, this.offsetY[layer] * this.tileHeight, this.visibleCols * this.tileWidth, this.tileHeight);
                        if ((this.layerWrapY[layer]) || ((this.wrapTile >= 0) && (this.wrapTile < this.layerHeights[layer]))) {
                            for (int x = 0; x < this.visibleCols; x++) {
                                if ((this.layerWrapX[layer]) || ((x + this.tileX >= 0) && (x + this.tileX < this.layerWidths[layer]))) {
                                    this.cellInfo = getCell(layer, (x + this.tileX) % this.layerWidths[layer], this.wrapTile % this.layerHeights[layer]);
                                    this.pixelY = (this.offsetY[layer] * this.tileHeight);
                                    if (x < this.visibleCols - this.offsetX[layer])
                                        this.pixelX = ((x + this.offsetX[layer]) * this.tileWidth);
                                    else {
                                        this.pixelX = ((x - (this.visibleCols - this.offsetX[layer])) * this.tileWidth);
                                    }
                                    if (this.cellInfo[0] > -1) {
                                        this.layerGraphics[layer].setClip(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].clipRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].fillRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].drawImage(ImageCache.images[this.cellInfo[0]], this.pixelX - this.cellInfo[1] * this.tileWidth, this.pixelY - this.cellInfo[2] * this.tileHeight, 20);
                                    }
                                    else
                                    {
                                        this.layerGraphics[layer].setClip(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].clipRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                        this.layerGraphics[layer].fillRect(this.pixelX, this.pixelY, this.tileWidth, this.tileHeight);
                                    }
                                }
                            }
                        }
                        if (this.tileY >= this.cachedTileY[layer]) {
                            this.offsetY[layer] = ((this.offsetY[layer] + 1) % this.visibleRows);
                        }
                    }
                }
            }
            // The buffer is drawn four times, shifted by its origin. The part after the origin
            // appears first, and the part before it continues to the right and below. Subtracting
            // the pixel remainder scrolls the view smoothly within a tile.
            g.drawImage(this.layerImages[layer], -(cameraX % this.tileWidth) - this.offsetX[layer] * this.tileWidth, -(cameraY % this.tileHeight) - this.offsetY[layer] * this.tileHeight, 20);

            g.drawImage(this.layerImages[layer], -(cameraX % this.tileWidth) + (this.visibleCols - this.offsetX[layer]) * this.tileWidth, -(cameraY % this.tileHeight) - this.offsetY[layer] * this.tileHeight, 20);

            g.drawImage(this.layerImages[layer], -(cameraX % this.tileWidth) - this.offsetX[layer] * this.tileWidth, -(cameraY % this.tileHeight) + (this.visibleRows - this.offsetY[layer]) * this.tileHeight, 20);

            g.drawImage(this.layerImages[layer], -(cameraX % this.tileWidth) + (this.visibleCols - this.offsetX[layer]) * this.tileWidth, -(cameraY % this.tileHeight) + (this.visibleRows - this.offsetY[layer]) * this.tileHeight, 20);
        }

        // The full clip is restored for later drawing on g.
        g.setClip(0, 0, this.viewWidth, this.viewHeight);

        // Both paths record this frame's tile position, which the next call compares against.
        this.cachedTileX[layer] = this.tileX;
        this.cachedTileY[layer] = this.tileY;
    }
}
