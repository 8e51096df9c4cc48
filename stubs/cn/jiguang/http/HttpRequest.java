/*
 * Plain stand-in for an internal class of the unserved JPush core SDK (JCore), only so that the
 * decompiled cn/jiguang/http/HttpClient compiles: the getters it reads, with no request set up.
 */
package cn.jiguang.http;

import java.util.Map;

public class HttpRequest {

    private String url;
    private Map<String, String> headers;
    private int connectTimeout = -1;
    private int readTimeout = -1;
    private boolean readResponse = true;
    private byte[] body;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean shouldReadResponse() {
        return readResponse;
    }

    public byte[] getBody() {
        return body;
    }
}
