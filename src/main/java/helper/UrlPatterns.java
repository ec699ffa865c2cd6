/*
 * Builds the literal "links.example/<name>/" patterns that mark the app's deep-link prefixes.
 */
package helper;

import java.util.regex.Pattern;

/** The prefixes of the app's deep links: split(url)[1] is what follows the prefix. */
public final class UrlPatterns {
    public static final Pattern referral = prefix("referralurl");
    public static final Pattern share = prefix("share");
    public static final Pattern category = prefix("category");
    public static final Pattern article = prefix("article");
    public static final Pattern openUrl = prefix("openurl");
    public static final Pattern openUrl2 = prefix("openurl2");
    public static final Pattern openUrlExternal = prefix("openurlexternally");

    private static Pattern prefix(String path) {
        return Pattern.compile("links.example/" + path + "/", Pattern.LITERAL);
    }
}
