package data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * One record per named record store.
 */
public final class RecordStorage {

	/** The record of the store, or null when the store or its record does not exist. */
	public static InputStream openRead(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			if (rs.getNumRecords() > 0) {
				// Record ids start at 1, so the single record that write adds is id 1.
				return new ByteArrayInputStream(rs.getRecord(1));
			}
		} catch (Exception e) {
			// no store yet
		} finally {
			// Runs on the return above too, so the store is always closed.
			close(rs);
		}
		return null;
	}

	public static void write(String name, byte[] data) throws Exception {
		// Creates the store if it is missing; any failure goes to the caller.
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			if (rs.getNumRecords() > 0) {
				// Overwrites the one record instead of adding a second.
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				// already closed
			}
		}
	}
}
