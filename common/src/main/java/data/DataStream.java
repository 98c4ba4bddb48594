package data;

import java.io.IOException;
import java.io.InputStream;

import app.text.AnimPlayer;
import app.text.ResourceLoader;
import app.text.Sprite;

/**
 * A byte buffer read or written in order: built from a stream it holds the whole stream (which may
 * then be closed), built over an array it writes into that array. Ints are 4 bytes big-endian,
 * strings a length byte then the bytes. Also makes and frees animation players over sprites.
 */
public final class DataStream {
	/**
	 * buf may be longer than the data; only the first count bytes hold data.
	 */
	private byte[] buf;
	private int pos;
	private int count;

	public DataStream(InputStream in) throws IOException {
		buf = new byte[1024];
		int n;
		// Reads until the stream returns 0 or -1.
		while ((n = in.read(buf, count, buf.length - count)) > 0) {
			count += n;
			// The buffer doubles as soon as it is full, for example 1024 to 2048, so the next read
			// never asks for 0 bytes.
			if (count == buf.length) {
				byte[] b = new byte[buf.length << 1];
				System.arraycopy(buf, 0, b, 0, count);
				buf = b;
			}
		}
	}

	public DataStream(byte[] target) {
		buf = target;
		// count is the whole target, so toByteArray returns all of it however much was written.
		count = target.length;
	}

	public final byte[] toByteArray() {
		byte[] b = new byte[count];
		System.arraycopy(buf, 0, b, 0, count);
		return b;
	}

	public final int readInt() throws IOException {
		if (pos + 4 > count) {
			throw new IOException("end of data");
		}
		// Big-endian: bytes 00 00 01 02 give 258.
		int v = ((buf[pos] & 0xFF) << 24) | ((buf[pos + 1] & 0xFF) << 16) | ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
		pos += 4;
		return v;
	}

	public final String readString() throws IOException {
		if (pos >= count) {
			throw new IOException("end of data");
		}
		// The length byte is unsigned, so a string holds 0 to 255 bytes, decoded with the
		// platform's default charset.
		int len = buf[pos++] & 0xFF;
		if (pos + len > count) {
			throw new IOException("end of data");
		}
		String s = new String(buf, pos, len);
		pos += len;
		return s;
	}

	public final void writeInt(int v) {
		// High byte first, the order readInt expects.
		writeByte(v >> 24);
		writeByte(v >> 16);
		writeByte(v >> 8);
		writeByte(v);
	}

	public final void writeByte(int v) {
		// No check here; writing past the array's end throws ArrayIndexOutOfBoundsException.
		buf[pos++] = (byte) v;
	}

	public final void write(byte[] b, int off, int len) {
		System.arraycopy(b, off, buf, pos, len);
		pos += len;
	}

	public static AnimPlayer loadAnim(Sprite sprite) {
		AnimPlayer anim = AnimPlayer.create();
		anim.setSprite(sprite);
		return anim;
	}

	public static AnimPlayer loadAnim(String desc, String[] pages) {
		return loadAnim(ResourceLoader.loadImage(desc, pages));
	}

	public static AnimPlayer loadAnim(String desc, String page) {
		return loadAnim(desc, new String[] { page });
	}

	public static AnimPlayer createAnim(Sprite sprite) {
		return loadAnim(sprite);
	}

	public static AnimPlayer createAnim(String desc, String[] pages) {
		return loadAnim(desc, pages);
	}

	public static void release(AnimPlayer anim) {
		release(anim, false, false);
	}

	public static void release(AnimPlayer anim, boolean freeImages, boolean remove) {
		if (anim != null) {
			ResourceLoader.release(anim.getSprite(), freeImages, remove);
		}
	}

	/** Frees the sprite's images and detaches it from the player. */
	public static void free(AnimPlayer anim) {
		if (anim != null) {
			ResourceLoader.release(anim.getSprite(), true, true);
			anim.setSprite(null);
		}
	}
}
