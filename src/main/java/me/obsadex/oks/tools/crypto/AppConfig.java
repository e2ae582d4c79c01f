/*
 * Two public static strings that any code can read or reassign at run time.
 */
package me.obsadex.oks.tools.crypto;

public final class AppConfig {
    public static String prefix = "";
    public static String key    = "YOUR_SECRET_KEY";
}
