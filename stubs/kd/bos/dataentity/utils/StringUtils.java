// Stand-in for the host platform's string utilities.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {
    public static boolean isNotBlank(String text) {
        return text != null && !text.isBlank();
    }

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }
}
