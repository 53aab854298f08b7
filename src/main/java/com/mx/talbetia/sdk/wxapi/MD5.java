/*
 * Helpers for pay requests: a random nonce, the current time in seconds, and an MD5 hex digest,
 * which genNonceStr reuses to turn 16 random bytes into a 32-character string.
 */
package com.mx.talbetia.sdk.wxapi;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class MD5 {
    private MD5() {
    }
 
    /**
     * 生成随机字串，用于APP标识支付流程,防重放攻击
     */
    public static final String genNonceStr() {
        // Hashing 16 secure random bytes yields a fixed 32-char lowercase hex nonce.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return MD5.getMessageDigest(bytes);
    }
 
    /**
     * 当前时间（秒），用于接口调用标识
     */
    public static final long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }
 
    /*** 计算MD5摘要，返回小写十六进制字符串 */
    public static final String getMessageDigest(byte[] buffer) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each digest byte becomes two hex chars, high nibble first; masking with 0xf
                // undoes sign extension, so byte 0xA3 gives 'a' then '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // Any digest failure returns null, which callers would then pass along or dereference.
            return null;
        }
    }
}
