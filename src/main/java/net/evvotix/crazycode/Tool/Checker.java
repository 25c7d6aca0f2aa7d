/*
 * Null-or-empty checks; a string of spaces has a length above zero and is not empty.
 */
package net.evvotix.crazycode.Tool;

public class Checker {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Object[] values) {
        return values == null || values.length == 0;
    }
}
