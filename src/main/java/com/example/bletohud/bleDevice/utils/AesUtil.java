/*
 * Converts between byte arrays and uppercase hex text, two characters per byte with no separators;
 * a null array gives an empty string.
 */
package com.example.bletohud.bleDevice.utils;

/**
 * 字节数组与十六进制字符串互转。
 */
public class AesUtil {

    private AesUtil() {
    }

    /**
     * 整个数组转为大写十六进制字符串，null 时为空串
     */
    public static String parseByte2HexStr(byte[] buf) {
        if (buf == null) {
            return "";
        }
        return parseByte2HexnStr(buf, buf.length);
    }

    /**
     * 前 n 个字节转为大写十六进制字符串
     */
    public static String parseByte2HexnStr(byte[] buf, int n) {
        if (buf == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // n must not exceed buf.length, or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < n; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so 0xAB gives "ab". A
            // single digit such as 0x05 gives "5" and gets the leading zero below.
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转为字节数组
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        // An odd-length string loses its last character to integer division; a non-hex pair throws
        // NumberFormatException, and a null string throws NullPointerException.
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
