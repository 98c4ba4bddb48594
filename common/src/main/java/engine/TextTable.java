/*
 * Maps numeric ids to texts, parsed on the first lookup from the UTF-8 resource /text.txt, one
 * id=text pair per line.
 */
package engine;

import java.util.Hashtable;

import data.DataStream;

/**
 * The game's texts by id, read once from /text.txt: UTF-8 lines "id=text".
 */
public final class TextTable {
	private static Hashtable texts;

	public static String getText(int id) {
		if (texts == null) {
			texts = new Hashtable();
			try {
				String all = new String(new DataStream(TextTable.class.getResourceAsStream("/text.txt")).toByteArray(), "UTF-8");
				int start = 0;
				while (start < all.length()) {
					int end = all.indexOf('\n', start);
					if (end < 0) {
						end = all.length();
					}
					String line = all.substring(start, end).trim();
					int eq = line.indexOf('=');
					// Lines with no '=' or starting with it are skipped; an id that is not a
					// number throws, ending the parse with the pairs read so far.
					if (eq > 0) {
						texts.put(Integer.valueOf(line.substring(0, eq)), line.substring(eq + 1));
					}
					start = end + 1;
				}
			} catch (Exception e) {
				app.text.Log.error("TextTable: " + e);
			}
		}
		// Unknown ids give an empty string, never null.
		String s = (String) texts.get(new Integer(id));
		return s == null ? "" : s;
	}
}
