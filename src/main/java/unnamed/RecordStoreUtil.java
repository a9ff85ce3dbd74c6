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
	private static Canvas canvas;
	private static DataInputStream input = null;

	private static InputStream rawStream = null;
	private static DataOutputStream output = null;
	private static String recordName = null;
	private static ByteArrayOutputStream buffer = null;
	private static int bufferOffset = 0;

	public RecordStoreUtil(final Canvas pCanvas) {
		RecordStoreUtil.canvas = pCanvas;
	}

	static byte[] readResource(final String resource) {
		openResourceStream(resource);
		final byte[] cWriter = readAllBytes();
		closeStreams();
		return cWriter;
	}

	static void writeRecord(final String recordName, final int gameId, final byte[] data) {
		if (data == null) return;
		if (data.length <= 0) return;
		openRecordForWrite(recordName, 0);
		writeBytes(data);
		commitWrite();
	}

	/**
	 * 读取存档
	 */
	static final byte[] readRecord(final String recordName, final int blank_1, final int blank_2) {
		final byte[] bytes = new byte[2400];
		openRecordForRead(recordName, 0);
		readFully(bytes);
		closeStreams();
		return bytes;
	}

	private static boolean openRecordForRead(final String recordName, final int offset) {
		RecordStore cWriter = null;
		try {
			closeStreams();
			final byte[] bytes = (cWriter = RecordStore.openRecordStore(recordName, false)).getRecord(1);
			cWriter.closeRecordStore();
			cWriter = null;
			RecordStoreUtil.rawStream = new ByteArrayInputStream(bytes);
			RecordStoreUtil.input = new DataInputStream(RecordStoreUtil.rawStream);
			if (offset >= 0) RecordStoreUtil.input.skipBytes(offset);
			return true;
		} catch (Exception e) {
		} finally {
			if (cWriter != null) {
				try {
					cWriter.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
		closeStreams();
		return false;
	}

	static boolean openResourceStream(final String recordName) {
		try {
			closeStreams();
			RecordStoreUtil.rawStream = RecordStoreUtil.canvas.getClass().getResourceAsStream(recordName);
			RecordStoreUtil.input = new DataInputStream(RecordStoreUtil.rawStream);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	static boolean openBytesStream(final byte[] byte_0) {
		try {
			closeStreams();
			RecordStoreUtil.rawStream = new ByteArrayInputStream(byte_0);
			RecordStoreUtil.input = new DataInputStream(RecordStoreUtil.rawStream);
			return true;
		} catch (Exception ex) {
		}
		closeStreams();
		return false;
	}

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
			RecordStoreUtil.recordName = null;
			RecordStoreUtil.buffer = null;
			RecordStoreUtil.output = null;
		}
		return true;
	}

	private static boolean readFully(final byte[] bytes) {
		try {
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
			final int nByte;
			return nByte = RecordStoreUtil.input.readUnsignedByte();
		} catch (Exception ex) {
			return 0;
		}
	}

	private static int readShort() {
		try {
			int nShort;
			return nShort = RecordStoreUtil.input.readShort();
		} catch (Exception ex) {
			return 0;
		}
	}

	private static int readInt() {
		try {
			int nInt;
			return nInt = RecordStoreUtil.input.readInt();
		} catch (Exception ex) {
			return 0;
		}
	}

	static byte[][] readByteArrays() {
		final int nLength = readShort();
		final int[] nLengths = new int[nLength];
		for (int i = 0; i < nLength; ++i) {
			nLengths[i] = readInt();
		}
		final byte[][] nArrays = new byte[nLengths.length][0];
		for (int i = 0; i < nLengths.length; ++i) {
			readFully(nArrays[i] = new byte[nLengths[i]]);
		}
		return nArrays;
	}

	static String[] readStrings() {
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
		final int nSize;
		if ((nSize = readShort()) == 0) return "";
		final byte[] nBytes = new byte[nSize];
		readFully(nBytes);
		try {
			return new String(nBytes, "UTF-8");
		} catch (Exception ex) {
			return null;
		}
	}

	static boolean saveRecord(final String recName, final byte[] recValue) {
		try {
			final RecordStore iRS = RecordStore.openRecordStore(recName, false);

			try {
				iRS.setRecord(1, recValue, 0, recValue.length);
			} catch (Exception ie) {
				try {
					iRS.closeRecordStore();
				} catch (Exception e) {
				}
				return false;
			}

			try {
				iRS.closeRecordStore();
				return true;
			} catch (Exception ie) {
				return true;
			}

		} catch (Exception ie) {
		}

		RecordStore iRS = null;
		try {
			iRS = RecordStore.openRecordStore(recName, true);

			try {
				iRS.addRecord(recValue, 0, recValue.length);

			} catch (RecordStoreNotOpenException ie) {
				return false;
			} catch (RecordStoreException ie) {
				iRS.closeRecordStore();
				return false;
			}

			try {
				iRS.closeRecordStore();
				return true;
			} catch (Exception ie) {
				return true;
			}

		} catch (Exception ie) {
		}

		return false;
	}

	static byte[] loadRecord(final String recName) {
		RecordStore iRS = null;
		try {
			iRS = RecordStore.openRecordStore(recName, false);
			final byte[] iBytes = iRS.getRecord(1);
			iRS.closeRecordStore();
			return iBytes;
		} catch (Exception e) {
			if (iRS != null) {
				try {
					iRS.closeRecordStore();
				} catch (Exception ex) {
				}
			}
			return null;
		}

	}

}
