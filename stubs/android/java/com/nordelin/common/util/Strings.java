// Stand-in for the NordeLin ad SDK (com.nordelin.common.util.Strings).
package com.nordelin.common.util;

public class Strings {
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
