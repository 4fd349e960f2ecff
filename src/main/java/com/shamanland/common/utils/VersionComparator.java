package com.shamanland.common.utils;

public abstract class VersionComparator {

    /**
     * Compares dotted numeric versions part by part, a missing part counting as 0: "1.10" is above
     * "1.9", and "1.2" equals "1.2.0". Returns a negative number, zero or a positive number.
     */
    public static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");

        for (int i = 0, length = Math.max(left.length, right.length); i < length; i++) {
            int result = Integer.compare(partAt(left, i), partAt(right, i));
            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    private static int partAt(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }

        // Only the leading digits count, so "3-beta" reads as 3.
        String part = parts[index].trim();
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }

        return end > 0 ? Integer.parseInt(part.substring(0, end)) : 0;
    }
}
