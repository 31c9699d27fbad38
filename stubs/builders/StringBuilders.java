// Stand-in for the compiler's helper that starts a StringBuilder with several parts.
package builders;

public final class StringBuilders {
    public static StringBuilder start(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
