/*
 * Signs content by taking its MD5 digest through DigestUtils.
 */
package com.baidu.sw.library.utils;

/**
 * 请求签名：对已拼好密钥的内容取摘要
 */
public class SignUtils {

    public static String sign(String content) {
        return DigestUtils.digest(content);
    }
}
