/*
 * String helpers built around substring1Based, a 1-based substring that clamps its length to the
 * end of the string. The padding methods use it to cut long input down to its leading characters
 * before padding on the left.
 */
package app.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class StringUtils {

    public static String padLeftWith(String toProcess, char caracter, int tamanho) {
        // Longer input keeps its leading characters: ("123456", '0', 3) gives "123", while ("12",
        // '0', 5) gives "00012".
        if (toProcess.length() > tamanho) {
            toProcess = StringUtils.substring1Based(toProcess, 1, tamanho);
        }
        // char is unsigned, so only '\0' is replaced by a space.
        if (caracter <= 0) {
            caracter =  ' ';
        }
        while (toProcess.length() < tamanho) {
            toProcess = caracter + toProcess;
        }
        return toProcess;
    }

    public static String padLeft(String toProcess, int tamanho) {
        if (toProcess.length() > tamanho) {
            toProcess = StringUtils.substring1Based(toProcess, 1, tamanho);
        }
        while (toProcess.length() < tamanho) {
            toProcess = " " + toProcess;
        }
        return toProcess;
    }

    public static String replaceWhitespaceWithUnderscore(String value) {
        // Each whitespace character becomes its own underscore, so "a  b" gives "a__b".
        return value.replaceAll("[\\s]", "_");
    }

    public static String readFileContents(String fileName) {
        String result = "";
        File file = new File(AppSettings.storageDir, fileName);
        if (file.exists()) {
            StringBuilder builder = new StringBuilder();
            String line;
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                // Every line gets a '\n', the last one included. A missing file gives "", and
                // after an IOException the lines read so far are returned.
                while ((line = in.readLine()) != null) {
                    builder.append(line).append('\n');
                }
            } catch (IOException err) {

            }
            result = builder.toString();
        }
        return result;
    }

    public static String substring1Based(String string, int start, int len) {
        int seventyFirst = len;

        // Clamps len to what remains: ("abcdef", 3, 10) uses len 4 and returns "cdef", while
        // ("abcdef", 2, 3) returns "bcd".
        if (start + len > string.length()) {
            seventyFirst = string.length() - start + 1;
        }

        return string.substring((start) - 1, (start) + seventyFirst - 1);
    }
}
