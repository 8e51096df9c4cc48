/*
 * Plain stand-in for an internal packet class of the unserved JPush core SDK (JCore), only so
 * that the decompiled cn/jiguang/b/a/a_2 and c_2 compile: the result code they set.
 */
package cn.jiguang.b;

public class h {

    public int code;

    @Override
    public String toString() {
        return "packet code " + code;
    }
}
