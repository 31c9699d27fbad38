// Stand-in for the compiler's helper that builds "<first label><a><second label><b>".
package messages;

public final class TwoIntMessage {
    public static String format(int a, int b, String firstLabel, String secondLabel) {
        return firstLabel + a + secondLabel + b;
    }
}
