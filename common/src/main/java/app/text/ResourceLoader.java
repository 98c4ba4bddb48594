package app.text;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import data.DataStream;

/**
 * Loads sprite descriptions with their image pages from the jar, shared by path while in use.
 */
public final class ResourceLoader {
	/**
	 * Keyed by the description path and its page paths, so one description with different pages
	 * gets separate entries.
	 */
	private static Hashtable cache = new Hashtable();

	public static Sprite loadImage(String desc, String[] pages) {
		// Key example: "/a.bmp" with page "/a0.png" gives "/a.bmp|/a0.png".
		StringBuffer key = new StringBuffer(desc);
		for (int i = 0; i < pages.length; i++) {
			key.append('|').append(pages[i]);
		}
		Sprite s = (Sprite) cache.get(key.toString());
		if (s == null) {
			try {
				Image[] images = new Image[pages.length];
				for (int i = 0; i < pages.length; i++) {
					images[i] = Image.createImage(pages[i]);
				}
				s = new Sprite(new DataStream(ResourceLoader.class.getResourceAsStream(desc)).toByteArray(), images);
			} catch (Exception e) {
				Log.error("ResourceLoader: cannot load " + key + ": " + e);
				// Nothing is cached on failure, so a later call tries again.
				return null;
			}
			s.key = key.toString();
			cache.put(s.key, s);
		}
		// Each successful call needs one matching release.
		s.refs++;
		return s;
	}

	/**
	 * Drops one use of the sprite; once unused it leaves the cache when asked to free its images or
	 * to be removed.
	 */
	public static void release(Sprite s, boolean freeImages, boolean remove) {
		if (s == null || --s.refs > 0) {
			return;
		}
		if (freeImages || remove) {
			cache.remove(s.key);
		}
		if (freeImages) {
			// Same length but all null, so page indices stay valid.
			s.pages = new Image[s.pages.length];
		}
	}
}
