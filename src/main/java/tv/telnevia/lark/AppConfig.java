/*
 * Holds a single mutable static flag, debug, which starts true.
 */
package tv.telnevia.lark;

public class AppConfig {
    public static boolean debug = true;
}
