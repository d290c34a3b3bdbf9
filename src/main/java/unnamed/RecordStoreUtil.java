/*
 * Wraps the MIDP record store API in static helpers that each open a named store, do one read,
 * write or delete, and close it again. Failures are reported by printing the stack trace and
 * returning a neutral value (false, 0 or null) instead of throwing. Integers are kept as four
 * little-endian bytes, written by writeIntRecord and reassembled by readIntRecord. Apart from
 * recreateStore, every open passes false for creation, so the store must already exist, for
 * example through recreateStore.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
	/**
	 * Deletes the named store if it is listed, then opens it with creation enabled so that later
	 * opens without creation find it; the close releases the handle that was opened only for
	 * creation.
	 */
	public static void recreateStore(String storeName) {
		try {
			String[] stores = RecordStore.listRecordStores();
			// listRecordStores yields null when the suite owns no stores, hence the null guard.
			for(int i = 0; stores != null && i < stores.length; ++i) {
				if(stores[i].equals(storeName)) {
					deleteRecordStore(storeName);
				}
			}

			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean appendRecord(String storeName, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			// A null data array throws here and is reported as false.
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes four zeros to the end of specified record store */
	public static void addZeroIntRecord(String storeName, int counter) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			byte[] bytes = new byte[4];
			store.addRecord(bytes, 0, bytes.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds an int from the record in little-endian order: byte i is masked to 0..255 and
	 * shifted by 8*i, so bytes {0x2C, 0x01, 0, 0} give 44 + 256 = 300. The store is closed in
	 * finally before decoding, and a missing store or record id returns 0, the same as a stored
	 * zero.
	 */
	public static int readIntRecord(String storeName, int index) {
		int value = 0;

		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			byte[] record;
			try {
				record = store.getRecord(index);
			} finally {
				store.closeRecordStore();
			}
			if(record != null) {
				for(int i = 0; i < record.length; ++i) {
					// treat each byte as unsigned
					value += (record[i] & 0xFF) << i * 8;
				}
			}

			return value;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Splits value into four bytes, lowest first, the layout readIntRecord expects; 300 becomes
	 * 44, 1, 0, 0. setRecord replaces an existing record id and does not add one.
	 */
	public static void writeIntRecord(String storeName, int index, int value) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			byte[] bytes = new byte[4];

			for(int i = 0; i < bytes.length; ++i) {
				bytes[i] = (byte)(value >> i * 8);
			}

			try {
				store.setRecord(index, bytes, 0, bytes.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte readByteRecord(String store, int index) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] record;
			try {
				record = rs.getRecord(index);
			} finally {
				rs.closeRecordStore();
			}
			// An empty record throws on index 0 and is reported as 0.
			return record[0];
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static byte[] readBytesRecord(String store, int index) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] record;
			try {
				record = rs.getRecord(index);
			} finally {
				rs.closeRecordStore();
			}
			return record;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String readStringRecord(String store, int index) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] record;
			try {
				record = rs.getRecord(index);
			} finally {
				rs.closeRecordStore();
			}
			// A record stored with no data comes back null and becomes the empty string, while a
			// failure gives null, so callers can tell the two apart.
			return record == null ? "" : new String(record, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Existence is tested by opening without creation; the exception for an unknown name leaves
	 * the result false and is not printed.
	 */
	public static boolean storeExists(String storeName) {
		boolean exists = false;

		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			if(store != null) {
				exists = true;
			}

			store.closeRecordStore();
		} catch (Exception e) {
		}

		return exists;
	}

	public static void deleteRecordStore(String storeName) {
		try {
			String[] stores = RecordStore.listRecordStores();

			// Deleting only a listed name avoids the exception for an unknown store; the loop
			// stops at the first match.
			for(int i = 0; i < stores.length; ++i) {
				if(stores[i].equals(storeName)) {
					RecordStore.deleteRecordStore(storeName);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeBytesRecord(String storeName, int index, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			try {
				store.setRecord(index, data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeStringRecord(String storeName, int index, String content) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			// Encoding as UTF-8 matches the decoding in readStringRecord.
			byte[] buf = content.getBytes("UTF-8");
			try {
				store.setRecord(index, buf, 0, buf.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
