/*
 * Parses numbers from strings and returns 0 instead of throwing when the text is not a number.
 */
package nl.sydabex.coastwatch.util;

public class Formatter {

    public static double stringToDouble(String value) {
        double d = 0;
        try {
            d = Double.valueOf(value);
        } catch (NumberFormatException e) {
        }
        return d;
    }

    /**
     * Example: "42" gives 42, while "4.2" or "abc" give 0.
     */
    public static int stringToInt(String value) {
        int i = 0;
        try {
            i = Integer.valueOf(value);
        } catch (NumberFormatException e) {
        }
        return i;
    }
}
