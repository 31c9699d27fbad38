// Stand-in for the compiler's string concatenation helper.
package strings;

public final class StringConcat {
    public static String concat(String... parts) {
        return String.join("", parts);
    }
}
