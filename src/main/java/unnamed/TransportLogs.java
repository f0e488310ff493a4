/*
 * Builds log tags by putting "TransportRuntime." in front of the given tag, so "Foo" becomes
 * "TransportRuntime.Foo".
 */
package unnamed;

public abstract class TransportLogs {
    public static String prefixTag(String tag) {
        String prefix = "TransportRuntime.";
        return prefix.concat(tag);
    }
}
