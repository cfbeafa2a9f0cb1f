/*
 * Caches images in a fixed table of slots keyed by resource name and palette id, with a reference
 * count per slot. Acquire and release never load or free an image directly: they push slot indexes
 * onto a load queue and an unload queue, and a pending entry in one queue is cancelled by the
 * opposite request for the same slot. loadQueued, or loadQueuedIndex called step by step, then
 * empties the unload queue and builds each queued image from a .rsp resource. All tables are
 * static, so the constructor resets them for every user.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache
{



	private static final int MAGIC = 808594993;
	private static final int SLOT_COUNT = 10;
	
	private static InputStream rspStream;
	private static InputStream palStream;
	private static int dataSize;
	private static byte[] buffer;
	
	private static int readPos = 0;
	
	private static byte[] PNG_HEADER = new byte[]{
		-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82
	};

	
	/**
	 * Reads four bytes at readPos as a little-endian int and advances by four; bytes 1, 2, 0, 0
	 * give 513.
	 */
	private int readInt() {
		return (buffer[readPos++] + 256 & 0xFF) + ((buffer[readPos++] + 256 & 0xFF) << 8) + ((buffer[readPos++] + 256 & 0xFF) << 16) + ((buffer[readPos++] + 256 & 0xFF) << 24);
	}

	
	/**
	 * Only drops the arrays; count and both queues stay, so the constructor must run again before
	 * any slot is used.
	 */
	public void releaseBuffers() {
		readPos = 0;
		dataSize = 0;
		buffer = null;
		images = null;
		names = null;
		paletteIds = null;
		refCounts = null;
	}

	
	/**
	 * A slot waiting for unloading still has its image, so its unload entry is removed and nothing
	 * is queued; otherwise the index is appended once, and the queue grows by 10 when full.
	 */
	private static void queueForLoad(int index) {
		int j;
		boolean found;
		if (unloadCount > 0) {
			found = false;
			for (j = unloadCount - 1; j >= 0; j--) {
				if (unloadQueue[j] == index) {
					found = true;
					break;
				}
			}

			if (found) {
				for (; j < unloadCount - 1; j++) {
					unloadQueue[j] = unloadQueue[j + 1];
				}

				unloadCount--;
				return;
			}
		}
		for (j = loadCount - 1; j >= 0; j--) {
			if (loadQueue[j] == index) {
				return;
			}
		}

		if (loadCount == loadQueue.length) {
			int newArr[] = new int[loadCount + 10];
			System.arraycopy(loadQueue, 0, newArr, 0, loadCount);
			loadQueue = newArr;
			newArr = null;
		}
		loadQueue[loadCount++] = index;
	}

	
	public static int acquire(String name) {
		return acquireKeyed(name, -1);
	}

	
	/**
	 * k counts occupied slots passed; the scan stops at a name and palette match, after count
	 * occupied slots, or at capacity. On a miss the first empty slot seen is reused, else slot k:
	 * with slots 0 to 2 filled and count 3, a new name lands in slot 3.
	 */
	public static int acquireKeyed(String name, int paletteId) {
		int k = 0;
		int index = 0;
		int freeIndex = -1;
		while (k < count) {
			if (names[index] != null && name.equals(names[index]) && paletteId == paletteIds[index]) {
				break;
			}
			if (names[index] == null) {
				if (freeIndex == -1) {
					freeIndex = index;
				}
			} else {
				k++;
			}
			index++;
			if (index == capacity) {
				break;
			}
		}

		if (index == capacity) {
			if (freeIndex != -1) {
				names[freeIndex] = name;
				paletteIds[freeIndex] = paletteId;
				refCounts[freeIndex] = 1;
				count++;
				queueForLoad(freeIndex);
				return freeIndex;
			} else {
				System.out.println("Error: Image buffer overflow.");
				return -1;
			}
		}
		if (k == count) {
			if (freeIndex != -1) {
				names[freeIndex] = name;
				paletteIds[freeIndex] = paletteId;
				refCounts[freeIndex] = 1;
				queueForLoad(freeIndex);
				count++;
				return freeIndex;
			}
			names[k] = name;
			paletteIds[k] = paletteId;
			refCounts[k] = 1;
			queueForLoad(k);
			count++;
			return k;
		}
		// A match with a count of 0 is still in the unload queue; queueForLoad takes it out, so
		// the loaded image is kept.
		if (refCounts[index] == 0)
			queueForLoad(index);
		refCounts[index]++;
		return index;
	}

	
	private static void queueForUnload(int index) {
		boolean found;
		int j;
		if (loadCount > 0) {
			found = false;
			for (j = loadCount - 1; j >= 0; j--) {
				if (loadQueue[j] == index) {
					found = true;
					break;
				}
			}

			if (found) {
				for (; j < loadCount - 1; j++) {
					loadQueue[j] = loadQueue[j + 1];
				}

				loadCount--;
				return;
			}
		}
		for (j = unloadCount - 1; j >= 0; j--) {
			if (unloadQueue[j] == index) {
				return;
			}
		}

		if (unloadCount == unloadQueue.length) {
			int newArr[] = new int[unloadCount + 10];
			System.arraycopy(unloadQueue, 0, newArr, 0, unloadCount);
			unloadQueue = newArr;
			newArr = null;
		}
		unloadQueue[unloadCount++] = index;
	}

	
	public static void releaseImage(String name) {
		releaseKeyed(name, -1);
	}

	
	/**
	 * Same scan as acquireKeyed; passing count occupied slots without a match means the name is
	 * not cached.
	 */
	public static void releaseKeyed(String name, int paletteId) {
		int i = 0;
		int index = 0;
		while (i < count) {
			if (names[index] != null && name.equals(names[index]) && paletteId == paletteIds[index]) {
				break;
			}
			if (names[index] != null) {
				i++;
			}
			index++;
			if (index == capacity) {
				break;
			}
		}

		if (i == count) {
			System.out.println((new StringBuffer()).append("Error: ").append(name).append(
					".rsp not exist when deleteImage.").toString());
		} else {
			refCounts[index]--;
			if (refCounts[index] <= 0)
				queueForUnload(index);
		}
	}

	
	/**
	 * Takes a slot number as returned by acquire; out-of-range values such as the -1 from a full
	 * table are ignored.
	 */
	public static void releaseIndex(int index) {
		if (index < 0 || index >= refCounts.length) {
			return;
		}
		refCounts[index]--;
		if (refCounts[index] <= 0) {
			queueForUnload(index);
		}
	}

	
	public void loadQueued() {
		unloadQueued();
		for (int i = loadCount - 1; i >= 0; i--)
			images[loadQueue[i]] = loadImage(names[loadQueue[i]], paletteIds[loadQueue[i]]);

		loadCount = 0;
	}

	
	/**
	 * Step 0 empties the unload queue and step n loads loadQueue[n-1]; only the last step clears
	 * the queue, so callers go from 0 to loadCount, e.g. steps 0 to 3 for three queued images.
	 */
	public void loadQueuedIndex(int index) {
		if (index > loadCount || index < 0) {
			return;
		}
		if (index == 0) {
			unloadQueued();
			return;
		}
		index--;
		images[loadQueue[index]] = loadImage(names[loadQueue[index]], paletteIds[loadQueue[index]]);
		if (index == loadCount - 1) {
			loadCount = 0;
		}
	}

	
	/**
	 * Loads one slot out of order and removes it from the load queue by shifting later entries
	 * left.
	 */
	public void loadQueuedEntry(int index) {
		if (loadCount == 0) {
			System.out.println((new StringBuffer()).append("Error: image ").append(names[index])
					.append(" not found in load list.").toString());
			return;
		}
		int i;
		for (i = loadCount - 1; i >= 0 && loadQueue[i] != index; i--)
			if (i == 0) {
				System.out.println((new StringBuffer()).append("Error: image ").append(
						names[index]).append(" not found in load list.").toString());
				return;
			}

		images[index] = loadImage(names[index], paletteIds[index]);
		for (; i < loadCount - 1; i++)
			loadQueue[i] = loadQueue[i + 1];

		loadCount--;
	}

	
	/**
	 * Clearing the name frees the slot for acquireKeyed; count drops once per entry.
	 */
	public static void unloadQueued() {
		for (int i = unloadCount - 1; i >= 0; i--) {
			count--;
			images[unloadQueue[i]] = null;
			names[unloadQueue[i]] = null;
			refCounts[unloadQueue[i]] = 0;
		}

		unloadCount = 0;
		System.gc();
	}


	public ImageCache() {
		readPos = 0;
		capacity = 200;
		count = 0;
		images = new Image[capacity];
		names = new String[capacity];
		paletteIds = new int[capacity];
		refCounts = new byte[capacity];
		for (int i = capacity - 1; i >= 0; i--) {
			refCounts[i] = 0;
		}
		loadCount = 0;
		loadQueue = new int[SLOT_COUNT];
		unloadCount = 0;
		unloadQueue = new int[SLOT_COUNT];
	}

	
	public static int capacity;
	
	public static int count;
	
	public static Image images[];
	
	public static String names[];
	
	public static int paletteIds[];
	
	public static byte refCounts[];
	
	public static int loadCount;
	
	public static int loadQueue[];
	public static int unloadCount;
	public static int unloadQueue[];

	
	/**
	 * Strips any extension and opens name.rsp beside this class; the 8-byte header holds MAGIC and
	 * the body length. The body goes to buffer from offset 16, so a 1000-byte body gives dataSize
	 * 1016. A missing file, wrong magic or read error returns null.
	 */
	private Image loadImage(String name, int paletteId) {
	int l = name.indexOf(".");
	if (l > -1) {
		name = name.substring(0, l);
	}
	try
	{
		rspStream = getClass().getResourceAsStream(name.concat(".rsp"));
		if(rspStream == null)
			return null;
		buffer = new byte[8];
		new DataInputStream(rspStream).readFully(buffer, 0, 8);
		readPos = 0;
		if(readInt() != MAGIC)
		{
			rspStream.close();
			return null;
		}
		dataSize = 16 + readInt();
		buffer = null;
		buffer = new byte[dataSize];
		new DataInputStream(rspStream).readFully(buffer, 16, dataSize - 16);
		readPos = 0;
		rspStream.close();
		rspStream = null;
	}
	catch(IOException ex)
	{
		System.out.println((new StringBuffer("Resource() error:")).append(ex).toString());
		return null;
	}
	// every 8th byte of the image data is scrambled
	for(int k = 16; k < dataSize; k += 8)
		buffer[k] = (byte)(255 - (buffer[k] - 170));

	// the file stores no PNG signature and IHDR header; put them back
	for(int k = 0; k < 16; k++)
		buffer[k] = PNG_HEADER[k];

	// Palette id 2 for name x reads /pal/x_2.pal; the -1 used by acquire skips patching.
	if(paletteId >= 0)
		applyPalette((new StringBuffer()).append(name).append("_").append(paletteId).toString());
	Image image = Image.createImage(buffer, 0, dataSize);
	buffer = null;
	return image;
	}
	

	// Replaces the PLTE chunk data (and its CRC) with the bytes of an external palette file.
	private void applyPalette(String name) {
	int begin = 0;
	for(int k = 0; k < dataSize; k++)
		if(buffer[k] == 80 && buffer[k + 1] == 76 && buffer[k + 2] == 84 && buffer[k + 3] == 69)
		{
			begin = k;
			break;
		}

	if(begin == 0)
		return;
	// Chunk length is the big-endian int just before the tag; 4 is added so the CRC after the data
	// is replaced too, e.g. a 48-byte palette copies 52 bytes. A shorter .pal file makes readFully
	// throw and leaves the image as stored.
	int palLength = ((buffer[begin - 4] & 0xFF) << 24 | (buffer[begin - 3] & 0xFF) << 16 | (buffer[begin - 2] & 0xFF) << 8 | (buffer[begin - 1] & 0xFF)) + 4;
	byte[] palBytes = null;
	try
	{
		palStream = getClass().getResourceAsStream((new StringBuffer("/pal/")).append(name).append(".pal").toString());
		if(palStream == null)
			return;
		palBytes = new byte[palLength];
		new DataInputStream(palStream).readFully(palBytes, 0, palLength);
		palStream.close();
	}
	catch(IOException ex)
	{
		System.out.println((new StringBuffer("Resource() error:")).append(ex).toString());
		return;
	}
	for(int k = 0; k < palLength; k++)
		buffer[begin + 4 + k] = palBytes[k];

	}
}
