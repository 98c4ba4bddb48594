/*
 * Holds one static switch that picks the native glyph renderer path.
 */
package app.text;

class FeatureFlags {

    public static boolean nativeEnabled = false;
}
