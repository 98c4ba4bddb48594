package app.text;

/**
 * Set by the game once its screen is ready: until then BaseCanvas runs no frames.
 */
public final class GraphicsState {
	/**
	 * Read on every paint, so clearing it again stops frames.
	 */
	public static boolean enabled = false;
}
