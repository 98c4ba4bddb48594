package cn.valnevel.app;

/**
 * Writes debug lines to standard output.
 */
public final class Logger {
    /**
     * Each call prints one line. Nothing is kept or filtered.
     */
    public static void log(String text) {
        System.out.println(text);
    }
}
