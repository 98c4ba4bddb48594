package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The game's data: strings and tables in charData (a string is a length char then its chars),
 * more strings in textPool reached through textOffsets, the party's numbers in stats (stride 7 per
 * character) and the globals in values ([5] money, [65] the base of the state block in charData).
 * The starting data (/start.dat) and a saved game (record store "save") share one form: values,
 * charData, textPool, textOffsets and stats, each an int length followed by its elements.
 */
public final class GameState {
	/**
	 * Static, so every GameState built here replaces values for all of them.
	 */
	public static int[] values;
	public char[] charData;
	public char[] textPool;
	public int[] textOffsets;
	public int[] stats;

	private static final String STORE = "save";

	/**
	 * Fields are read in the order save() writes them. The two must change together.
	 */
	private GameState(DataInputStream in) throws IOException {
		values = readInts(in);
		charData = readChars(in);
		textPool = readChars(in);
		textOffsets = readInts(in);
		stats = readInts(in);
		in.close();
	}

	/** A new party from the starting data. */
	public static GameState newGame() throws IOException {
		return new GameState(new DataInputStream(GameState.class.getResourceAsStream("/start.dat")));
	}

	/** The saved game, or null when there is none. */
	public static GameState load() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, false);
			// The first record added to a new store gets id 1, so the saved game is always record
			// 1.
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return new GameState(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			return null;
		}
	}

	public void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			writeInts(out, values);
			writeChars(out, charData);
			writeChars(out, textPool);
			writeInts(out, textOffsets);
			writeInts(out, stats);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			// The first save adds record 1. Later saves overwrite it.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		// The element count comes from the stream. A negative count makes the allocation throw.
		int[] a = new int[in.readInt()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readInt();
		}
		return a;
	}

	private static char[] readChars(DataInputStream in) throws IOException {
		char[] a = new char[in.readInt()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readChar();
		}
		return a;
	}

	private static void writeInts(DataOutputStream out, int[] a) throws IOException {
		out.writeInt(a.length);
		for (int i = 0; i < a.length; i++) {
			out.writeInt(a[i]);
		}
	}

	private static void writeChars(DataOutputStream out, char[] a) throws IOException {
		out.writeInt(a.length);
		for (int i = 0; i < a.length; i++) {
			out.writeChar(a[i]);
		}
	}
}
