package app.text;

import java.util.Random;

public final class RandomUtil {
	
	private static Random rng;
	/**
	 * @param value
	 *            the random number seed
	 * */
	public static final void setSeed(long value) {
		if (rng == null) {
			rng = new Random(value);
		} else {
			rng.setSeed(value);
		}
	}

	public static int randomBelow(int start , int end) {
		/*
		 * An upper bound of zero returns zero.
		 */
		if (end == 0) {
			return end;
		}

		int x = rng.nextInt();

		// we need x to be positive
		if (x < 0) {
			x = -x;
		}

		// the result always starts at 0; start is not used
		x = (x % (end));
		return x;

	}
	
	public static final int roundShift8(int i) {
		// Divides by 256 rounding half up, e.g. 384 (1.5) gives 2 and 383 gives 1.
		return (i + (1 << (8 - 1))) >> 8;
	}

}
