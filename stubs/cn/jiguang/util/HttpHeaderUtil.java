/*
 * Plain stand-in for an internal class of the unserved JPush core SDK (JCore), only so that the
 * decompiled cn/jiguang/http/HttpClient compiles.
 */
package cn.jiguang.util;

public class HttpHeaderUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
