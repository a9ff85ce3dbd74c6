/*
 * Static helpers that read and write record 1 of named RMS record stores, and that read bundled
 * resources. For reading, one shared stream pair (fileStream and dis) is opened from a record, a
 * resource or a byte array, consumed through the fileRead helpers, and closed by fileClose. Every
 * open first closes the previous stream, so only one read runs at a time. For writing,
 * fileWriteOpen starts an in-memory buffer, fileWriteWrite appends to it, and fileWriteClose
 * copies the buffer into record 1 at the stored offset. The read helpers return 0, false or null
 * on failure instead of throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStore2 {
	/**
	 * Set by the constructor; its class is used to locate resources, so a RecordStore2 must be
	 * constructed before fileOpenForRead is called.
	 */
	static Canvas theCanvas = null;
	static int[] csBits = null, originalBits = null;
	static int ipos = 0, posLimit = 0;
	static boolean showCredits = false;
	static String[] storeNames = null;
	static byte storeChoice = 0;
	static byte encKey = 0;
	static boolean loaded = false;

	static byte[] recordData = null;
	static String filePath = null;
	static int storeCount = 0;
	static int step = 1;
	static int[] directionBits = null, slopeBits = null;
	static float slopePBits = 0;
	static int slopeXBits = 0, slopeYBits = 0;
	static int slopeQBits = 0;
	static int[] sounds = null;
	static byte[][] sheetsData = null;
	static String[] dataBits = null;
	static DataInputStream dis = null;
	static InputStream fileStream = null;
	static DataOutputStream dos = null;
	static OutputStream fileWriteStream = null;
	static String recordName = null;
	static ByteArrayOutputStream byteArrayOutputStream = null;
	static int writeOffset = 0;

	/**
	 * Sizes of the stores named in storeNames, in the order define was called.
	 */
	static int[] fileSizes = null;
	/**
	 * True while a store operation owns the frame: the screen is then neither updated nor
	 * painted. Nothing in the game sets it while all store work runs at once.
	 */
	static boolean blocking = false;

	public RecordStore2(Canvas canvas) {
		theCanvas = canvas;
	}

	/**
	 * Adds a record store of len bytes to the ones loadAll creates and clear deletes.
	 */
	static void define(String rmsFilePath, int len) {
		String[] names = new String[storeCount + 1];
		int[] sizes = new int[storeCount + 1];
		for(int i=0; i<storeCount; i++) {
			names[i] = storeNames[i];
			sizes[i] = fileSizes[i];
		}
		names[storeCount] = rmsFilePath;
		sizes[storeCount] = len;
		storeNames = names;
		fileSizes = sizes;
		storeCount++;
	}

	/**
	 * Makes sure every defined store exists with a record 1 of its full size, which
	 * fileWriteToRms writes into.
	 */
	static void loadAll() {
		for(int i=0; i<storeCount; i++) {
			fileCreateSpace(storeNames[i], fileSizes[i]);
		}
		loaded = true;
	}

	/**
	 * Deletes every defined store; loadAll creates them blank again.
	 */
	static void clear() {
		for(int i=0; i<storeCount; i++) {
			try {
				RecordStore.deleteRecordStore(storeNames[i]);
			}
			catch(Exception e) {
			}
		}
		loaded = false;
	}

	/**
	 * Returns true when store work took this frame, so the game's own update is skipped.
	 */
	static boolean update() {
		return blocking;
	}

	/**
	 * Returns true when store work replaces the screen for this frame.
	 */
	static boolean paint(Graphics g) {
		return blocking;
	}

	static void initLSBits() {
		csBits = new int[400];
		originalBits = new int[400];
		for(int i=0; i<400; i++) {
			csBits[i] = 0;
			originalBits[i] = 0;
		}
	}

	static boolean isLoaded() {
		return loaded;
	}

	static boolean canDraw(Graphics g) {
		return loaded;
	}

	static void freeSheet() {
		sheetsData = null;
		dataBits = null;
	}

	/**
	 * Reads the whole resource and closes the stream before returning.
	 */
	static byte[] readResource(String resourceName) {
		fileOpenForRead(resourceName);
		byte[] buf = fileReadAll();
		fileClose();
		return buf;
	}

	static byte[] readFileFromRms(String rmsFilePath) {
		RecordStore recordStore = null;
		byte[] buf = null;
		try {
			// The store is opened with create set to false, so a missing store throws and the
			// method returns null.
			recordStore = RecordStore.openRecordStore(rmsFilePath, false);
			buf = recordStore.getRecord(1);
			recordStore.closeRecordStore();
			recordStore = null;

			return buf;
		}
		catch(Exception e) {
			if(recordStore != null) {
				try {
					recordStore.closeRecordStore();
				}
				catch(Exception ex) {
				}
			}
		}
		return null;
	}

	/**
	 * First tries to overwrite record 1 of an existing store. If the store cannot be opened, the
	 * outer catch creates it and adds buf as its first record, which in a new store gets id 1.
	 */
	static boolean writeFileToRms(String rmsFilePath, byte[] buf) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(rmsFilePath, false);
			try {
				recordStore.setRecord(1, buf, 0, buf.length);
			}
			catch(Exception e) {
				try {
					recordStore.closeRecordStore();
				}
				catch(Exception ex) {
				}
				return false;
			}
			try {
				recordStore.closeRecordStore();
			}
			catch(Exception e) {
			}
			buf = null;
			return true;
		}
		catch(Exception e) {
			// the record store does not exist yet: create it with a first record
			try {
				recordStore = RecordStore.openRecordStore(rmsFilePath, true);
				try {
					recordStore.addRecord(buf, 0, buf.length);
				}
				catch(RecordStoreNotOpenException ex) {
					return false;
				}
				catch(RecordStoreException ex) {
					recordStore.closeRecordStore();
					return false;
				}

			}
			catch(Exception ex) {
				return false;
			}
			try {
				recordStore.closeRecordStore();
			}
			catch(Exception exception) {
			}
			buf = null;
			return true;
		}
	}

	/**
	 * Skips null or empty data; otherwise the bytes are buffered and then written into the
	 * existing record 1 at offset by fileWriteClose.
	 */
	static void fileWriteToRms(String rmsFilePath, int offset, byte[] byteData) {
		if(byteData == null) {
			return;
		}
		if(byteData.length <= 0) {
			return;
		}
		fileWriteOpen(rmsFilePath, offset);
		fileWriteWrite(byteData);
		fileWriteClose();
	}

	/**
	 * Assembles byteCount bytes little-endian, with the first byte lowest. Example: bytes 0x34
	 * then 0x12 with byteCount 2 give 0x34 | 0x12 << 8 = 0x1234.
	 */
	static int fileRead4Bytes(String filePath, int offset, int byteCount) {
		int ret = 0;
		fileOpen(filePath, offset);
		ret |= (fileRead() & 0xFF);
		for(int i=1; i<byteCount; i++) {
			ret |= ((fileRead() & 0xFF) << 8 * i);
		}
		fileClose();
		return ret;
	}

	/**
	 * The buffer always has byteCount bytes; any bytes that read does not fill stay zero.
	 */
	static final byte[] fileReadBytes(String resourcePath, int offset, int byteCount) {
		byte[] buf = new byte[byteCount];
		fileOpen(resourcePath, offset);
		fileRead(buf);
		fileClose();
		return buf;
	}

	/**
	 * Loads all of record 1 into memory, wraps it in a stream, and skips offset bytes when offset
	 * is zero or positive; a negative offset starts at byte 0. On any failure the streams are left
	 * null and false is returned.
	 */
	static boolean fileOpen(String rmsFilePath, int offset) {
		RecordStore recordStore = null;
		byte[] buf = null;
		try {
			fileClose();
			recordStore = RecordStore.openRecordStore(rmsFilePath, false);
			buf = recordStore.getRecord(1);
			recordStore.closeRecordStore();
			recordStore = null;
			fileStream = new ByteArrayInputStream(buf);
			buf = null;
			dis = new DataInputStream(fileStream);
			if(offset >= 0) {
				dis.skipBytes(offset);
			}
			return true;
		}
		catch(Exception e) {
			if(recordStore != null) {
				try {
					recordStore.closeRecordStore();
				}
				catch(Exception ex) {
				}
			}
			fileClose();
		}
		return false;
	}

	static boolean fileOpenForRead(String resourcePath) {
		try {
			fileClose();
			fileStream = theCanvas.getClass().getResourceAsStream(resourcePath);
			if(fileStream == null) {
				return false;
			}
			dis = new DataInputStream(fileStream);
			return true;
		}
		catch(Exception e) {
		}
		return false;
	}

	static boolean fileOpenBuffer(byte[] buf) {
		try {
			fileClose();
			fileStream = new ByteArrayInputStream(buf);
			dis = new DataInputStream(fileStream);
			return true;
		}
		catch(Exception e) {
			fileClose();
		}
		return false;
	}

	/**
	 * The finally block clears both stream fields and requests garbage collection even when close
	 * throws, so the next open always starts fresh; false means a close call threw.
	 */
	static boolean fileClose() {
		try {
			if(fileStream != null) {
				fileStream.close();
			}
			if(dis != null) {
				dis.close();
			}
		}
		catch(Exception e) {
			return false;
		}
		finally {
			dis = null;
			fileStream = null;
			System.gc();
		}

		return true;
	}

	/**
	 * Returns true without changes if the store already exists. Otherwise it creates the store
	 * with one zero-filled record of len bytes. A len of 0 returns false at once.
	 */
	static boolean fileCreateSpace(String rmsFilePath, int len) {
		if(len == 0) {
			return false;
		}
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(rmsFilePath, false);
			recordStore.closeRecordStore();
			recordStore = null;
			return true;
		}
		catch(Exception e) {
			if(recordStore != null) {
				try {
					recordStore.closeRecordStore();
				}
				catch(Exception ex) {
				}
			}
			try {
				recordStore = RecordStore.openRecordStore(rmsFilePath, true);
				byte[] blankData = new byte[len];
				recordStore.addRecord(blankData, 0, blankData.length);
				recordStore.closeRecordStore();
				return true;
			}
			catch(Exception ex) {
				if(recordStore != null) {
					try {
						recordStore.closeRecordStore();
					}
					catch(Exception exception) {
					}
				}
				return false;
			}
		}
	}

	/**
	 * Any pending buffered write is flushed to its record before the new buffer, name and offset
	 * are set up.
	 */
	static boolean fileWriteOpen(String rmsFilePath, int offset) {
		try {
			fileWriteClose();
			recordName = null;
			byteArrayOutputStream = new ByteArrayOutputStream();
			dos = new DataOutputStream(byteArrayOutputStream);
			writeOffset = offset;
			recordName = rmsFilePath;
			return true;
		}
		catch(Exception e) {
			fileWriteClose();
		}
		return false;
	}

	/**
	 * Record 1 must already exist and be at least writeOffset plus the buffered length; otherwise
	 * arraycopy throws, nothing is saved, and false is returned. Example: for a 100-byte record at
	 * offset 96, 4 bytes fit and 5 bytes fail. With no pending write, it just returns true.
	 */
	static boolean fileWriteClose() {
		RecordStore recordStore = null;
		try {
			if(byteArrayOutputStream != null && recordName != null) {
				byte[] buffered = byteArrayOutputStream.toByteArray();
				if(buffered != null) {
					// patch the written bytes into the existing record at the stored offset
					recordStore = RecordStore.openRecordStore(recordName, false);
					byte[] recordData = recordStore.getRecord(1);
					System.arraycopy(buffered, 0, recordData, writeOffset, buffered.length);
					buffered = null;
					recordStore.setRecord(1, recordData, 0, recordData.length);
					recordData = null;
					recordStore.closeRecordStore();
					recordStore = null;
				}
				recordName = null;
			}
			if(dos != null) {
				dos.close();
				dos = null;
			}
			if(byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
				byteArrayOutputStream = null;
			}
		}
		catch(Exception e) {
			if(recordStore != null) {
				try {
					recordStore.closeRecordStore();
				}
				catch(Exception ex) {
				}
			}
			if(dos != null) {
				try {
					dos.close();
				}
				catch(Exception ex) {
				}
			}
			if(byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				}
				catch(Exception ex) {
				}
			}
			return false;
		}
		finally {
			recordName = null;
			byteArrayOutputStream = null;
			dos = null;
		}
		return true;
	}

	static boolean fileRead(byte[] buf) {
		try {
			dis.read(buf);
			return true;
		}
		catch(Exception e) {
		}
		return false;
	}

	/**
	 * Reads to the end of the stream. With no open stream the call throws inside the try, and null
	 * is returned.
	 */
	static byte[] fileReadAll() {
		byte[] buf = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			for(int n = dis.read(chunk); n != -1; n = dis.read(chunk)) {
				out.write(chunk, 0, n);
			}
			buf = out.toByteArray();
		}
		catch(Exception e) {
		}
		return buf;
	}

	static boolean fileWriteWrite(byte[] buf) {
		try {
			dos.write(buf);
			return true;
		}
		catch(Exception e) {
		}
		return false;
	}

	/**
	 * Returns a signed byte from -128 to 127, which is why callers mask with 0xFF; failure and end
	 * of data also return 0, indistinguishable from a real zero byte.
	 */
	static int fileRead() {
		try {
			return dis.readByte();
		}
		catch(Exception e) {
		}
		return 0;
	}

	static int fileReadShort() {
		try {
			return dis.readShort();
		}
		catch(Exception e) {
		}
		return 0;
	}

	static int fileReadInt() {
		try {
			return dis.readInt();
		}
		catch(Exception e) {
		}
		return 0;
	}

	/**
	 * Expected layout: a short count, then count int lengths, then each array's bytes in order.
	 * Example: count 2 with lengths 3 and 1 reads 2 + 8 header bytes, then 3 bytes, then 1 byte.
	 */
	static byte[][] fileReadByte2DArray() {
		byte[][] byteArray2d = null;
		int[] lengths = fileReadInt1DArray();
		byteArray2d = new byte[lengths.length][0];
		byte[] curArray = null;
		for(int i=0; i<lengths.length; i++) {
			curArray = new byte[lengths[i]];
			fileRead(curArray);
			byteArray2d[i] = curArray;
			curArray = null;
		}
		return byteArray2d;
	}

	/**
	 * The short and the ints are read big-endian, as DataInputStream defines them.
	 */
	static int[] fileReadInt1DArray() {
		int[] intArray = null;
		int cnt = fileReadShort();
		intArray = new int[cnt];
		for(int i=0; i<intArray.length; i++) {
			intArray[i] = fileReadInt();
		}
		return intArray;
	}

}
