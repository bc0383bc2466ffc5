/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as 32 uppercase hex characters,
 * through AesUtil.
 */
package com.example.bletohud.bleDevice.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要。
 */
public class Md5Util {

    private Md5Util() {
    }

    /**
     * MD5 摘要的 32 位十六进制字符串
     */
    public static String getMD5String(byte[] bytes) {
        try {
            return AesUtil.parseByte2HexStr(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is treated as impossible and rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
