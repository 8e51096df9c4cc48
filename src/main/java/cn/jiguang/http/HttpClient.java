/*
 * Sends HTTP GET and POST requests through HttpURLConnection and turns each outcome into an
 * HttpResponse. get and post share one path: openConnection picks a direct or HTTP-proxy
 * connection from the active network, HTTPS connections get a freshly built SSLContext,
 * applyRequestConfig copies headers and timeouts, readResponse records the status and two headers,
 * and readStream collects the body. Exceptions become numeric status codes rather than being
 * thrown. The static sslHandshakeFailed flag carries state across requests: once a handshake
 * fails, initSslContext builds later contexts with an explicit SecureRandom.
 */
package cn.jiguang.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jiguang.log.Logger;
import cn.jiguang.util.HttpHeaderUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class HttpClient
{
  /**
   * Set by get or post on an SSLHandshakeException and never cleared in this class, so it affects
   * every later HTTPS request in the process.
   */
  private static boolean sslHandshakeFailed;
  public static final String charset = decode("");
  public static final String proxyHost = decode("");
  /**
   * Read by index throughout the class, so changing the order of entries changes which text each
   * method uses.
   */
  private static final String[] strings = {
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode("")
  };
  /**
   * Replaced on each HTTPS request by initSslContext; if building a new one fails, the previous
   * context, or null, stays in use.
   */
  private static SSLContext sslContext = null;
  private static TrustManager trustManager = null;
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat(strings[22], Locale.ENGLISH);

  // Strings are stored XOR-obfuscated and decoded when the class is loaded
  private static String decode(String encoded)
  {
    // The key for each character comes from its position modulo 5, so position 7 uses the key
    // chosen by case 2. XOR with the same key restores the input, and intern makes equal results
    // share one instance.
    char[] chars = encoded.toCharArray();
    int i = 0;
    do
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 70;
          break;
        case 1:
          key = 113;
          break;
        case 2:
          key = 127;
          break;
        case 3:
          key = 104;
          break;
        default:
          key = 110;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    while (i < chars.length);
    return new String(chars).intern();
  }

  /**
   * Keys are appended unencoded and values are URL-encoded with charset. The literal between
   * entries is added only when another entry follows, so nothing trails the last pair. A null or
   * empty map gives an empty string, and an encoding failure returns the pairs built so far.
   */
  public static String encodeParams(Map<String, String> params)
  {
    StringBuilder builder = new StringBuilder("");
    if ((params != null) && (params.size() > 0))
    {
      Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
      try
      {
        while (iterator.hasNext())
        {
          Map.Entry<String, String> entry = iterator.next();
          builder.append(entry.getKey()).append("");
          builder.append(URLEncoder.encode(entry.getValue(), charset));
          if (iterator.hasNext())
            builder.append("");
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return builder.toString();
  }

  /**
   * new URL throws MalformedURLException, which get and post map to 3004. A URL whose connection
   * is not an HttpURLConnection fails the final cast with ClassCastException, which they map to
   * 3006.
   */
  public static HttpURLConnection openConnection(Context context, String address)
    throws IOException
  {
    URL url = new URL(address);
    NetworkInfo networkInfo;
    String extraInfo;
    URLConnection connection;
    // Non-WiFi networks whose extra info matches one of the known names go through the HTTP proxy
    if ((context != null)
        && (context.getPackageManager().checkPermission(strings[20], context.getPackageName()) == 0)
        && ((networkInfo = ((ConnectivityManager)context.getSystemService(strings[18])).getActiveNetworkInfo()) != null)
        && (networkInfo.getType() != 1)
        && ((extraInfo = networkInfo.getExtraInfo()) != null)
        && (extraInfo.equals(strings[17]) || extraInfo.equals(strings[19]) || extraInfo.equals(strings[21])))
    {
      Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80));
      connection = url.openConnection(proxy);
    }
    else
    {
      connection = url.openConnection();
    }
    return (HttpURLConnection)connection;
  }

  /**
   * Null key and trust managers make init use the installed defaults. Before any handshake failure
   * the random source is also left to the provider. Exceptions are only printed, so callers see
   * the old sslContext in that case.
   */
  public static void initSslContext()
  {
    try
    {
      if (sslHandshakeFailed)
      {
        sslContext = SSLContext.getInstance(strings[16]);
        sslContext.init(null, null, new SecureRandom());
        return;
      }
      sslContext = SSLContext.getInstance(strings[16]);
      sslContext.init(null, null, null);
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    catch (KeyManagementException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Must run before anything connects, because headers and timeouts cannot be changed once the
   * connection is open. Negative timeouts keep the connection defaults, while 0 is passed on and
   * means no timeout.
   */
  private static void applyRequestConfig(HttpRequest request, HttpURLConnection connection)
  {
    if ((request == null) || (connection == null))
      return;
    setHeaders(request.getHeaders(), connection);
    if (request.getConnectTimeout() >= 0)
      connection.setConnectTimeout(request.getConnectTimeout());
    if (request.getReadTimeout() >= 0)
      connection.setReadTimeout(request.getReadTimeout());
  }

  /**
   * getResponseCode opens the connection and sends the request if that has not happened yet, so in
   * post this has to come after the body is written. Each header is stored under a name taken from
   * the table, which may differ from the name it was read by.
   */
  private static void readResponse(HttpURLConnection connection, HttpResponse response)
    throws IOException
  {
    if (connection == null)
      return;
    response.setStatusCode(connection.getResponseCode());
    response.setHeader(strings[15], connection.getHeaderField(strings[14]));
    response.setHeader(strings[13], connection.getHeaderField(strings[12]));
  }

  /**
   * Entries whose key HttpHeaderUtil.isEmpty rejects are skipped. setRequestProperty replaces any
   * earlier value for the same key.
   */
  public static void setHeaders(Map<String, String> headers, HttpURLConnection connection)
  {
    if ((headers == null) || (headers.size() == 0) || (connection == null))
      return;
    Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry<String, String> entry = iterator.next();
      if (!HttpHeaderUtil.isEmpty(entry.getKey()))
        connection.setRequestProperty(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Reads 1024-byte chunks until read returns -1, so the whole body is held in memory. The input
   * is closed only after a normal end of stream.
   */
  public static byte[] readStream(InputStream input)
    throws IOException
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    while (true)
    {
      int read = input.read(buffer);
      if (read == -1)
        break;
      output.write(buffer, 0, read);
    }
    input.close();
    return output.toByteArray();
  }

  /**
   * No request method is set, so HttpURLConnection's default GET is sent. Returns null only for a
   * null request; otherwise each failure is reported through the response's status code and body.
   */
  public static HttpResponse get(Context context, HttpRequest request)
  {
    if (request == null)
      return null;
    HttpURLConnection connection = null;
    HttpResponse response = new HttpResponse(request.getUrl());
    try
    {
      connection = openConnection(context, request.getUrl());
      if ((connection instanceof HttpsURLConnection))
      {
        initSslContext();
        if (sslContext != null)
          ((HttpsURLConnection)connection).setSSLSocketFactory(sslContext.getSocketFactory());
        if (trustManager != null)
          ((HttpsURLConnection)connection).setHostnameVerifier((HostnameVerifier)trustManager);
      }
      applyRequestConfig(request, connection);
      readResponse(connection, response);
      if (request.shouldReadResponse())
      {
        // Status 400 and above is read from the error stream, which may be null; the body is then
        // left unset.
        InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] body = input == null ? null : readStream(input);
        if (body != null)
          response.setBody(new String(body, charset));
      }
    }
    catch (MalformedURLException e)
    {
      Logger.error(strings[5], strings[9] + e.getMessage());
      response.setStatusCode(3004);
      response.setBody(strings[6]);
    }
    catch (IOException e)
    {
      // 2998 is the default for any IOException; the checks below overwrite it for timeouts
      // (3001), unknown hosts (3003) and handshake failures (3005).
      response.setStatusCode(2998);
      response.setBody(strings[1]);
      if ((e instanceof SocketTimeoutException))
      {
        response.setStatusCode(3001);
        response.setBody(strings[3]);
      }
      else if ((e instanceof UnknownHostException))
      {
        response.setStatusCode(3003);
        response.setBody(strings[0]);
      }
      else if ((e instanceof SSLHandshakeException))
      {
        response.setStatusCode(3005);
        response.setBody(strings[8]);
        sslHandshakeFailed = true;
      }
      Logger.error(strings[5], strings[10] + e.getMessage());
    }
    catch (Exception e)
    {
      Logger.error(strings[5], strings[4] + e.getMessage());
      response.setStatusCode(3006);
      response.setBody(strings[7] + e.getMessage());
    }
    catch (StackOverflowError e)
    {
      Logger.error(strings[5], strings[11]);
      response.setStatusCode(3007);
      response.setBody(strings[11]);
    }
    finally
    {
      if (connection != null)
        connection.disconnect();
    }
    return response;
  }

  /**
   * Follows the same sequence and error mapping as get, adding the method and body before the
   * response is read.
   */
  public static HttpResponse post(Context context, HttpRequest request)
  {
    if (request == null)
      return null;
    HttpURLConnection connection = null;
    HttpResponse response = new HttpResponse(request.getUrl());
    try
    {
      connection = openConnection(context, request.getUrl());
      if ((connection instanceof HttpsURLConnection))
      {
        initSslContext();
        if (sslContext != null)
          ((HttpsURLConnection)connection).setSSLSocketFactory(sslContext.getSocketFactory());
        if (trustManager != null)
          ((HttpsURLConnection)connection).setHostnameVerifier((HostnameVerifier)trustManager);
      }
      applyRequestConfig(request, connection);
      // setRequestMethod and setDoOutput must come before getOutputStream, which connects and
      // fixes the request settings.
      connection.setRequestMethod(strings[2]);
      connection.setDoOutput(true);
      connection.setDoInput(true);
      byte[] requestBody = request.getBody();
      // A null body sends no output, yet the request still goes out with the method set above.
      if (requestBody != null)
        connection.getOutputStream().write(requestBody);
      readResponse(connection, response);
      if (request.shouldReadResponse())
      {
        InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] body = input == null ? null : readStream(input);
        if (body != null)
          response.setBody(new String(body, charset));
      }
    }
    catch (MalformedURLException e)
    {
      Logger.error(strings[5], strings[9] + e.getMessage());
      response.setStatusCode(3004);
      response.setBody(strings[6]);
    }
    catch (IOException e)
    {
      response.setStatusCode(2998);
      response.setBody(strings[1]);
      if ((e instanceof SocketTimeoutException))
      {
        response.setStatusCode(3001);
        response.setBody(strings[3]);
      }
      else if ((e instanceof UnknownHostException))
      {
        response.setStatusCode(3003);
        response.setBody(strings[0]);
      }
      else if ((e instanceof SSLHandshakeException))
      {
        response.setStatusCode(3005);
        response.setBody(strings[8]);
        sslHandshakeFailed = true;
      }
      Logger.error(strings[5], strings[10] + e.getMessage());
    }
    catch (Exception e)
    {
      Logger.error(strings[5], strings[4] + e.getMessage());
      response.setStatusCode(3006);
      response.setBody(strings[7] + e.getMessage());
    }
    catch (StackOverflowError e)
    {
      Logger.error(strings[5], strings[11]);
      response.setStatusCode(3007);
      response.setBody(strings[11]);
    }
    finally
    {
      if (connection != null)
        connection.disconnect();
    }
    return response;
  }
}
