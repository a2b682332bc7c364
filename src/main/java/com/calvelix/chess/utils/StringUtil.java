/*
 * Null-tolerant string equality: two nulls are equal, one null is unequal, otherwise String.equals
 * decides.
 */
package com.calvelix.chess.utils;

public abstract class StringUtil {

    // handles nulls
    public static boolean equalsNullSafe(String a, String b) {
        if (a == b) {
            return true;
        }
        if (a == null && b != null) {
            return false;
        }
        if (a != null && b == null) {
            return false;
        }
        // Reached only when both are non-null.
        return a.equals(b);
    }
}
