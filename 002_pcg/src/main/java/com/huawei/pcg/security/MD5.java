/*
 * Computes MD5 hex digests of strings for HttpDigest: md5Encrypt encodes the text as UTF-8, and
 * md5Str digests the given byte range and hex-encodes the result through StringUtil.
 */
package com.huawei.pcg.security;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public final class MD5 {

    /**
     * 日志对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private MD5() {
    }

    /**
     * Hashes only data[offset, offset+len) and returns null if the runtime has no MD5
     * MessageDigest.
     */
    private static String md5Str(byte[] data, int offset, int len) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data, offset, len);

            byte[] mdByte = md5.digest();

            return StringUtil.byteArrayToHexString(mdByte);

        } catch (NoSuchAlgorithmException ex) {
            LOGGER.error("md5", "117010", "no such algorithm: MD5", ex);
            return null;
        }

    }

    /**
     * Package-private, for HttpDigest. Returns "" if the UTF8 encoding is unsupported and null if
     * MD5 is missing; a null str throws NullPointerException from getBytes.
     */
    static String md5Encrypt(String str) {
        String strEnc = "";

        try {
            byte[] bytes = str.getBytes("UTF8");

            strEnc = md5Str(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("md5", "117010", "not supported this encoding: UTF8", e);
        }
        return strEnc;

    }
}
