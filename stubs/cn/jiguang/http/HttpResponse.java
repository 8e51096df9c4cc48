/*
 * Plain stand-in for an internal class of the unserved JPush core SDK (JCore), only so that the
 * decompiled cn/jiguang/http/HttpClient compiles: it keeps what HttpClient sets.
 */
package cn.jiguang.http;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse {

    private final String url;
    private int statusCode;
    private String body;
    private final Map<String, String> headers = new HashMap<>();

    public HttpResponse(String url) {
        this.url = url;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
