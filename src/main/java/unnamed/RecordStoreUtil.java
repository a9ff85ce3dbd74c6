/*
 * Static helpers over MIDP RecordStore and bundled resources, always working on record 1 of a
 * named store. Reading uses shared static streams: an open method (resource, record or byte array)
 * closes any previous stream and sets input. Readers such as readByteArrays and readStrings then
 * consume it, and closeStreams clears it. Writing buffers bytes in memory after
 * openRecordForWrite, and commitWrite copies them into the existing record 1 at bufferOffset.
 * saveRecord and loadRecord handle whole records without the shared state. The constructor must
 * run before any resource read, because openResourceStream uses the stored canvas.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * RecordStore的工具类
 */
public final class RecordStoreUtil {
	/**
	 * Used only as the class whose getResourceAsStream loads bundled files.
	 */
	private static Canvas canvas;
	private static DataInputStream input = null;

	private static InputStream rawStream = null;
	private static DataOutputStream output = null;
	private static String recordName = null;
	private static ByteArrayOutputStream buffer = null;
	/**
	 * Position inside record 1 where commitWrite places the buffered bytes.
	 */
	private static int bufferOffset = 0;

	public RecordStoreUtil(final Canvas canvas) {
		RecordStoreUtil.canvas = canvas;
	}

	/**
	 * A missing resource gives a null stream, the read fails inside readAllBytes, and null is
	 * returned.
	 */
	static byte[] readResource(final String resource) {
		openResourceStream(resource);
		final byte[] data = readAllBytes();
		closeStreams();
		return data;
	}

	/**
	 * Null or empty data is ignored. Store recordName must already exist, since commitWrite opens
	 * it without creating it; otherwise the write is dropped.
	 */
	static void writeRecord(final String recordName, final int unused, final byte[] data) {
		if (data == null) return;
		if (data.length <= 0) return;
		openRecordForWrite(recordName, 0);
		writeBytes(data);
		commitWrite();
	}

	/**
	 * 读取存档
	 */
	static final byte[] readRecord(final String recordName, final int unused, final int unused2) {
		// Always returns 2400 bytes. If the record cannot be opened, input stays null, readFully
		// fails, and the array stays zero. A shorter record leaves the tail zero.
		final byte[] bytes = new byte[2400];
		openRecordForRead(recordName, 0);
		readFully(bytes);
		closeStreams();
		return bytes;
	}

	private static boolean openRecordForRead(final String recordName, final int offset) {
		RecordStore store = null;
		try {
			closeStreams();
			// The record bytes are copied out and the store is closed at once; the stream reads
			// from that copy.
			final byte[] bytes = (store = RecordStore.openRecordStore(recordName, false)).getRecord(1);
			store.closeRecordStore();
			store = null;
			RecordStoreUtil.rawStream = new ByteArrayInputStream(bytes);
			RecordStoreUtil.input = new DataInputStream(RecordStoreUtil.rawStream);
			// A negative offset skips nothing.
			if (offset >= 0) RecordStoreUtil.input.skipBytes(offset);
			return true;
		} catch (Exception e) {
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
		closeStreams();
		return false;
	}

	static boolean openResourceStream(final String resourceName) {
		try {
			closeStreams();
			RecordStoreUtil.rawStream = RecordStoreUtil.canvas.getClass().getResourceAsStream(resourceName);
			RecordStoreUtil.input = new DataInputStream(RecordStoreUtil.rawStream);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	static boolean openBytesStream(final byte[] data) {
		try {
			closeStreams();
			RecordStoreUtil.rawStream = new ByteArrayInputStream(data);
			RecordStoreUtil.input = new DataInputStream(RecordStoreUtil.rawStream);
			return true;
		} catch (Exception ex) {
		}
		closeStreams();
		return false;
	}

	/**
	 * The finally block clears both fields even when closing fails; false then signals the
	 * failure.
	 */
	static boolean closeStreams() {
		try {
			if (RecordStoreUtil.rawStream != null) RecordStoreUtil.rawStream.close();
			if (RecordStoreUtil.input != null) RecordStoreUtil.input.close();
		} catch (Exception ex) {
			return false;
		} finally {
			RecordStoreUtil.input = null;
			RecordStoreUtil.rawStream = null;
			System.gc();
		}
		return true;
	}

	/**
	 * Opens without creating first. If that fails, it creates the store with one 2400-byte zero
	 * record, the same size readRecord expects.
	 */
	static boolean ensureRecordStore(final String recordName, final int offset) {
		RecordStore rs = null;
		try {
			(rs = RecordStore.openRecordStore(recordName, false)).closeRecordStore();
			return true;
		} catch (Exception ex) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex2) {
				}
			}
			try {
				rs = RecordStore.openRecordStore(recordName, true);
				final byte[] bytes = new byte[2400];
				rs.addRecord(bytes, 0, bytes.length);
				rs.closeRecordStore();
				return true;
			} catch (Exception ex3) {
				if (rs != null) {
					try {
						rs.closeRecordStore();
					} catch (Exception ex4) {
					}
				}
				return false;
			}
		}
	}

	private static boolean openRecordForWrite(final String recordName, final int offset) {
		try {
			// Any pending buffered write is committed before a new buffer starts.
			commitWrite();
			RecordStoreUtil.recordName = null;
			RecordStoreUtil.output = new DataOutputStream(RecordStoreUtil.buffer = new ByteArrayOutputStream());
			RecordStoreUtil.bufferOffset = offset;
			RecordStoreUtil.recordName = recordName;
			return true;
		} catch (Exception ex) {
			commitWrite();
			return false;
		}
	}

	private static boolean commitWrite() {
		RecordStore rs = null;
		try {
			// The record length never changes: buffered bytes overlay the existing record at
			// bufferOffset. For example, 100 bytes at offset 0 of a 2400-byte record replace bytes
			// 0..99 and keep the rest. Bytes that would run past the end make arraycopy throw, so
			// the write is dropped and false is returned.
			if (RecordStoreUtil.buffer != null && RecordStoreUtil.recordName != null) {
				byte[] array = null;
				if ((array = RecordStoreUtil.buffer.toByteArray()) != null) {
					final byte[] bytes = (rs = RecordStore.openRecordStore(RecordStoreUtil.recordName, false)).getRecord(1);
					System.arraycopy(array, 0, bytes, RecordStoreUtil.bufferOffset, array.length);
					rs.setRecord(1, bytes, 0, bytes.length);
					rs.closeRecordStore();
					rs = null;
				}
				RecordStoreUtil.recordName = null;
			}
			if (RecordStoreUtil.output != null) {
				RecordStoreUtil.output.close();
				RecordStoreUtil.output = null;
			}
			if (RecordStoreUtil.buffer != null) {
				RecordStoreUtil.buffer.close();
				RecordStoreUtil.buffer = null;
			}
		} catch (Exception ex) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex2) {
				}
			}
			if (RecordStoreUtil.output != null) {
				try {
					RecordStoreUtil.output.close();
				} catch (Exception ex3) {
				}
			}
			if (RecordStoreUtil.buffer != null) {
				try {
					RecordStoreUtil.buffer.close();
				} catch (Exception ex4) {
				}
			}
			return false;
		} finally {
			// Runs on every path, so the next openRecordForWrite starts from empty state.
			RecordStoreUtil.recordName = null;
			RecordStoreUtil.buffer = null;
			RecordStoreUtil.output = null;
		}
		return true;
	}

	private static boolean readFully(final byte[] bytes) {
		try {
			// Issues one read call into the array; false is returned only on an exception.
			RecordStoreUtil.input.read(bytes);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	private static byte[] readAllBytes() {
		byte[] result = null;
		final ByteArrayOutputStream collector = new ByteArrayOutputStream();
		try {
			int readBytes;
			final byte[] block = new byte[10240];
			// Reads in 10240-byte blocks until the stream reports -1.
			while ((readBytes = RecordStoreUtil.input.read(block)) != -1) {
				collector.write(block, 0, readBytes);
			}
			result = collector.toByteArray();
			collector.close();
			return result;
		} catch (Exception ex) {
			try {
				collector.close();
			} catch (Exception ex2) {
			}
		}
		return result;
	}

	private static boolean writeBytes(final byte[] array) {
		try {
			RecordStoreUtil.output.write(array);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private static int readByte() {
		try {
			// These readers return 0 on any exception, including end of data or no open stream.
			return RecordStoreUtil.input.readUnsignedByte();
		} catch (Exception ex) {
			return 0;
		}
	}

	private static int readShort() {
		try {
			return RecordStoreUtil.input.readShort();
		} catch (Exception ex) {
			return 0;
		}
	}

	private static int readInt() {
		try {
			return RecordStoreUtil.input.readInt();
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Expects a short count, then count int lengths, then each array's bytes in order. For
	 * example, count 2 with lengths 3 and 5 yields arrays of 3 and 5 bytes.
	 */
	static byte[][] readByteArrays() {
		final int count = readShort();
		final int[] lengths = new int[count];
		for (int i = 0; i < count; ++i) {
			lengths[i] = readInt();
		}
		final byte[][] arrays = new byte[lengths.length][0];
		for (int i = 0; i < lengths.length; ++i) {
			readFully(arrays[i] = new byte[lengths[i]]);
		}
		return arrays;
	}

	static String[] readStrings() {
		// The first short and the byte after the count are read and discarded. A negative count
		// gives an empty array.
		readShort();
		final int n;
		if ((n = readShort()) < 0) return new String[0];
		final String[] array = new String[n];
		readByte();
		for (int i = 0; i < array.length; ++i) {
			array[i] = readUtf();
		}
		return array;
	}

	private static String readUtf() {
		final int size;
		// Each string is a short length followed by UTF-8 bytes. Length 0 gives "", and a decoding
		// failure gives null.
		if ((size = readShort()) == 0) return "";
		final byte[] bytes = new byte[size];
		readFully(bytes);
		try {
			return new String(bytes, "UTF-8");
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * First overwrites record 1 of an existing store. If the store exists but setRecord fails, it
	 * returns false without adding a record. A failure to close still returns true.
	 */
	static boolean saveRecord(final String name, final byte[] data) {
		try {
			final RecordStore store = RecordStore.openRecordStore(name, false);

			try {
				store.setRecord(1, data, 0, data.length);
			} catch (Exception ie) {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
				}
				return false;
			}

			try {
				store.closeRecordStore();
				return true;
			} catch (Exception ie) {
				return true;
			}

		} catch (Exception ie) {
		}

		// Reached only when opening the existing store threw; the store is created and data is
		// added as its first record.
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);

			try {
				store.addRecord(data, 0, data.length);

			} catch (RecordStoreNotOpenException ie) {
				return false;
			} catch (RecordStoreException ie) {
				store.closeRecordStore();
				return false;
			}

			try {
				store.closeRecordStore();
				return true;
			} catch (Exception ie) {
				return true;
			}

		} catch (Exception ie) {
		}

		return false;
	}

	/**
	 * Returns a copy of record 1, or null on any failure, including a missing store.
	 */
	static byte[] loadRecord(final String name) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			final byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
				}
			}
			return null;
		}

	}

}
