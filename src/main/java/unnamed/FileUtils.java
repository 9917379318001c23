/*
 * Stream and file-name helpers. copyStream moves bytes in 8 KB chunks, and saveToFile builds on it
 * to write a stream to disk. sanitizeName keeps letters, digits and a small punctuation set. It
 * swaps other characters for a chosen replacement, or drops them when the replacement is '*'.
 * getExtension returns the text after the last dot.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static int copyStream(OutputStream out, InputStream in) throws IOException {
        byte[] tmp = new byte[8192];
        int total = 0;

        // Loops until read returns -1 and accumulates the byte count into total.
        for(int bytesReadThisRound = 0; (bytesReadThisRound = in.read(tmp)) != -1; total += bytesReadThisRound) {
            out.write(tmp, 0, bytesReadThisRound);
        }

        return total;
    }

    public static String sanitizeName(String name, char replChar) {
        String sanitized;
        // Names that are already fully safe are returned as the same String without being rebuilt.
        // A null name throws inside isSafe.
        if (isSafe(name)) {
            sanitized = name;
        } else {
            StringBuilder sb = new StringBuilder();
            char[] test = name.toCharArray();
            char[] chars = test;
            int length = test.length;

            for(int index = 0; index < length; ++index) {
                char c = chars[index];
                if (!isSafeChar(c)) {
                    // For example, "a/b" with '_' gives "a_b".
                    c = replChar;
                }

                // '*' as replacement means: drop the character
                if (c != '*') {
                    sb.append(c);
                }
            }

            sanitized = sb.toString();
        }

        return sanitized;
    }

    public static void saveToFile(InputStream inputStream, File outputFile) throws IOException {
        if (!(inputStream instanceof ByteArrayInputStream)) {
            // Non-array streams are buffered. ByteArrayInputStream is left as is because it is
            // already in memory.
            inputStream = new BufferedInputStream(inputStream);
        }

        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            copyStream(fos, inputStream);
        } finally {
            // Only the output file is closed here. The input stream stays open and the caller must
            // close it.
            fos.close();
        }
    }

    private static boolean isSafeChar(char c) {
        boolean safe = true;
        // Character.isLetterOrDigit accepts Unicode letters and digits, not just ASCII.
        if (!Character.isLetterOrDigit(c)) {
            switch(c) {
                case ' ':
                case '\'':
                case '+':
                case '-':
                case '.':
                case '_':
                case '~':
                    break;
                default:
                    safe = false;
            }
        }

        return safe;
    }

    public static String getExtension(String name) {
        String ext = "";
        if (name != null) {
            // 46 is '.'. The last dot is used, so "archive.tar.gz" gives "gz".
            int index = name.lastIndexOf(46);
            // A leading dot (".config") or a trailing dot ("a.") gives an empty extension.
            if (index > 0 && index < name.length() - 1) {
                ext = name.substring(index + 1);
            }
        }

        return ext;
    }

    public static String sanitizeDefault(String name) {
        return sanitizeName(name, '*');
    }

    public static boolean isSafe(String name) {
        int i = 0;

        for(int sz = name.length(); i < sz; ++i) {
            if (!isSafeChar(name.charAt(i))) {
                return false;
            }
        }

        return true;
    }
}
