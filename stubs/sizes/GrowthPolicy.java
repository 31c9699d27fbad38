// Stand-in for the inlined capacity growth of protobuf's lists: size * multiplier / divisor + extra.
package sizes;

public final class GrowthPolicy {
    public static int grow(int size, int multiplier, int divisor, int extra) {
        return size * multiplier / divisor + extra;
    }
}
