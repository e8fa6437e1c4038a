/*
 * Converts between bytes and lowercase hex text, and between bytes and UTF-8 strings.
 */
package util;

import java.nio.charset.StandardCharsets;

public final class Codec {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Codec() {
    }

    public static byte[] hexToBytes(String hex) {
        // Digits are read in pairs, so the lone last digit of an odd-length string is not read; a
        // pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift drops the sign extension: byte -1 gives 15 and 15, written
            // as "ff".
            chars[2 * i] = HEX[(bytes[i] >> 4) & 15];
            chars[2 * i + 1] = HEX[bytes[i] & 15];
        }
        return new String(chars);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
