// Stand-in for the compiler's helper that builds "<label><value>".
package labels;

public final class IntLabel {
    public static String format(int value, String label) {
        return label + value;
    }
}
