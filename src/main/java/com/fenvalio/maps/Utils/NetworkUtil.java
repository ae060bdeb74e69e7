/*
 * Blocking HTTP helpers built on HttpURLConnection that return text or bytes through
 * caller-supplied StringBuffer and GwBytes holders, put error text in strErr and return a success
 * flag. The String-based POST overloads convert to and from UTF-8 and delegate to the
 * GwBytes-to-GwBytes POST, which does all POST network work, while the two GET overloads are
 * separate implementations. A shared HttpConfig supplies address, timeouts, chunk size, extra
 * headers and progress Handlers, and receives the resolved URL back, so a reused config keeps the
 * full URL. strSessionId carries the session cookie both ways: it is sent as the Cookie header and
 * replaced from Set-Cookie when isSeCookie is set. The _Thread variants run a request on a new
 * thread and join it, and createFileBytes builds a multipart body around a boundary from
 * generateMultipartBoundary.
 */
package com.fenvalio.maps.Utils;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class NetworkUtil {

    /**
     * Mutable holder that lets a method hand back a byte array through a parameter; buf starts
     * null and is replaced by a new array only when an operation succeeds.
     */
    public static class GwBytes {
        public byte[] buf = null;
    }

    /**
     * Per-request settings read by every request method; note that strUrl is overwritten with the
     * resolved absolute URL on first use.
     */
    public static class HttpConfig {
        public boolean      isFullUrl           = false;                            // 是否为全路径
        public String       strIp               = "";                               // IP地址
        public int          iPort               = 0;                                // 端口号
        public String       strUrl              = "";                               // 服务url
        public int          iConnTimeOut        = 10000;                            // 连接超时时间
        public int          iReadTimeOut        = 10000;                            // 读超时时间
        /**
         * Also sizes the read buffer allocated for each request and the POST write chunk, e.g. a
         * 614400-byte body with the default 262144 is written as 262144 + 262144 + 90112 bytes,
         * giving three write-progress messages.
         */
        public int          count               = 256 * 1024;                       // 每次数据读取大小
        public Map<String, String>  header      = new HashMap<String, String>();    // http header
        public Handler      handlerRead         = null;                             // 读数据进度回调
        public Handler      handlerWrite        = null;                             // 写数据进度回调
        /**
         * Read only by createFileBytes, which writes it after "--" to delimit each part, so it
         * must be set before that call.
         */
        public String       multipartBoundary   = "";                               // 文件上传所需要的multipartBoundary
        /**
         * When true, a Set-Cookie header in a successful response replaces the contents of the
         * caller's strSessionId buffer.
         */
        public boolean      isSeCookie          = true;
    }

    /**
     * Progress Message codes: arg1 is bytes done so far, arg2 the total, which is the request
     * length for writes and getContentLength() for reads (-1 when the server sends no length).
     */
    public static final int MSG_HTTP_WRITE = 1;
    public static final int MSG_HTTP_READ = 2;

    /**
     * Static and shared by all calls and threads; only the core POST sets it, and its error text
     * is prefixed with it, so a failure before a response arrives reports the code of an earlier
     * call (0 if none).
     */
    private static int lastResponseCode = 0;

    /**
     * String in, String out: encodes the request as UTF-8, runs the byte POST and decodes the
     * reply as UTF-8; strResponse is cleared first, so it stays empty on any failure.
     */
    public static boolean SendToServer_Post(HttpConfig httpConfig, String strRequest, StringBuffer strResponse, StringBuffer strSessionId, StringBuffer strErr) {
        boolean bResult = true;
        strErr.setLength(0);
        GwBytes requestBytes = new GwBytes();
        GwBytes responseBytes = new GwBytes();
        strResponse.setLength(0);
        try {
            requestBytes.buf = strRequest.getBytes("utf-8");
        } catch (Exception e) {
            strErr.append(e.getMessage());
            bResult = false;
        }
        // Skipped when encoding failed, so no request is sent and strErr holds the encoding error.
        if (bResult != false) {
            bResult = SendToServer_Post(httpConfig, requestBytes, responseBytes, strSessionId, strErr);
        }
        if (bResult != false) {
            try {
                strResponse.append(new String(responseBytes.buf, "utf-8"));
            } catch (Exception e) {
                strErr.append(e.getMessage());
                bResult = false;
            }
        }
        return bResult;
    }

    /**
     * Same encoding step as the String-to-String overload, but the raw reply bytes are left in
     * byteResponse without decoding.
     */
    public static boolean SendToServer_Post(HttpConfig httpConfig, String strRequest, GwBytes byteResponse, StringBuffer strSessionId, StringBuffer strErr) {
        boolean bResult = true;
        strErr.setLength(0);
        GwBytes requestBytes = new GwBytes();
        try {
            requestBytes.buf = strRequest.getBytes("utf-8");
        } catch (Exception e) {
            strErr.append(e.getMessage());
            bResult = false;
        }
        if (bResult != false) {
            bResult = SendToServer_Post(httpConfig, requestBytes, byteResponse, strSessionId, strErr);
        }
        return bResult;
    }

    /**
     * Byte request with text reply: the reply is collected into a local GwBytes and decoded as
     * UTF-8 only if the POST succeeded.
     */
    public static boolean SendToServer_Post(HttpConfig httpConfig, GwBytes byteRequest, StringBuffer strResponse, StringBuffer strSessionId, StringBuffer strErr) {
        boolean bResult = true;
        strErr.setLength(0);
        strResponse.setLength(0);
        GwBytes responseBytes = new GwBytes();
        bResult = SendToServer_Post(httpConfig, byteRequest, responseBytes, strSessionId, strErr);
        if (bResult != false) {
            try {
                strResponse.append(new String(responseBytes.buf, "utf-8"));
            } catch (Exception e) {
                strErr.append(e.getMessage());
                bResult = false;
            }
        }
        return bResult;
    }

    /**
     * Does the actual POST: resolves the URL, writes the body in chunks of count bytes, reads the
     * whole reply into memory and then updates the cookie; any exception along the way gives false
     * with a message in strErr.
     */
    public static boolean SendToServer_Post(HttpConfig httpConfig, GwBytes byteRequest, GwBytes byteResponse, StringBuffer strSessionId, StringBuffer strErr) {
        boolean bResult = true;
        strErr.setLength(0);

        try {
            boolean isFullUrl = httpConfig.isFullUrl;
            String strIp = httpConfig.strIp;
            int iPort = httpConfig.iPort;
            String strUrl = httpConfig.strUrl;
            int iConnTimeOut = httpConfig.iConnTimeOut;
            int iReadTimeOut = httpConfig.iReadTimeOut;
            int count = httpConfig.count;
            Map<String, String> header = httpConfig.header;
            Handler handlerRead = httpConfig.handlerRead;
            Handler handlerWrite = httpConfig.handlerWrite;

            if (strUrl.startsWith("http://")) {
                // already resolved by an earlier call on this config
            } else if (isFullUrl == false) {
                strUrl = String.format("http://%s:%d", strIp, iPort) + strUrl;
            } else {
                strUrl = "http://" + strUrl;
            }
            // the resolved url is written back into the config
            httpConfig.strUrl = strUrl;
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(iConnTimeOut);
            conn.setReadTimeout(iReadTimeOut);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            // Sent on every request, even when strSessionId is still empty.
            conn.setRequestProperty("Cookie", strSessionId.toString());
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            // Set before setHeader so that an entry with the same key in the header map replaces
            // this default content type.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            setHeader(conn, header);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            int writeCount = 0;
            // Chunk loop; with an empty body it never runs, so no write-progress message is sent.
            while (writeCount < byteRequest.buf.length) {
                int wCount = byteRequest.buf.length - writeCount;
                wCount = wCount > count ? count : wCount;
                out.write(byteRequest.buf, writeCount, wCount);
                writeCount += wCount;
                if (handlerWrite != null) {
                    Message msg = new Message();
                    msg.what = MSG_HTTP_WRITE;
                    msg.arg1 = writeCount;
                    msg.arg2 = byteRequest.buf.length;
                    handlerWrite.sendMessage(msg);
                }
            }
            out.flush();
            out.close();

            // The status code is read before getInputStream because for error statuses
            // getInputStream throws, and the catch block then reports this code together with the
            // exception message.
            byte[] byteBuf = new byte[count];
            lastResponseCode = conn.getResponseCode();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int temp = 0;
            int sum = 0;
            // read returns -1 at end of stream; sum is the running byte count passed as arg1 of
            // each progress message.
            while ((temp = bis.read(byteBuf)) >= 0) {
                baos.write(byteBuf, 0, temp);
                sum += temp;
                if (handlerRead != null) {
                    Message msg = new Message();
                    msg.what = MSG_HTTP_READ;
                    msg.arg1 = sum;
                    msg.arg2 = conn.getContentLength();
                    handlerRead.sendMessage(msg);
                }
            }
            bis.close();

            // Assigned only after the whole reply is read, so on failure byteResponse keeps
            // whatever it held before.
            byteResponse.buf = baos.toByteArray();
            baos.close();
            if (httpConfig.isSeCookie) {
                setCookie(conn, strSessionId);
            }
        } catch (Exception e) {
            bResult = false;

            // Any exception without a message is reported with the fixed connection-timeout text,
            // whatever its actual cause.
            if (e.getMessage() != null) {
                strErr.append(lastResponseCode + "  " + e.getMessage());
            } else {
                strErr.append("连接超时");
            }
        }
        return bResult;
    }

    /**
     * Http Get 请求
     *
     * @param httpConfig   请求配置参数
     * @param strResponse  响应内容
     * @param strSessionId 会话id
     * @param strErr       错误信息
     * @return boolean, 执行结果
     */
    public static boolean SendToServer_Get(HttpConfig httpConfig, StringBuffer strResponse, StringBuffer strSessionId, StringBuffer strErr) {
        // Text GET: unlike the byte GET it applies no header map and sends no progress messages;
        // the reply is read line by line, so line breaks are dropped, e.g. "a\nb" becomes "ab".
        boolean bResult = true;
        strErr.setLength(0);
        strResponse.setLength(0);

        try {
            boolean isFullUrl = httpConfig.isFullUrl;
            String strIp = httpConfig.strIp;
            int iPort = httpConfig.iPort;
            String strUrl = httpConfig.strUrl;
            int iConnTimeOut = httpConfig.iConnTimeOut;
            int iReadTimeOut = httpConfig.iReadTimeOut;
            String content = "";

            // With isFullUrl set, strUrl is used unchanged here, so it must already include the
            // scheme; only the ip:port form is resolved and written back.
            if (!isFullUrl && !strUrl.startsWith("http://")) {
                strUrl = String.format("http://%s:%d", strIp, iPort) + strUrl;
                httpConfig.strUrl = strUrl;
            }
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(iConnTimeOut);
            conn.setReadTimeout(iReadTimeOut);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cookie", strSessionId.toString());
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.connect();
            // The reader decodes the reply as UTF-8; an error status makes getInputStream throw,
            // which ends in the catch block.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String tempLine = "";
            while ((tempLine = reader.readLine()) != null) {
                strResponse.append(tempLine);
                content += tempLine;
            }
            reader.close();

            //当配置需要保存sessionID时，保存sessionID
            if (httpConfig.isSeCookie) {
                setCookie(conn, strSessionId);
            }
        } catch (Exception e) {
            bResult = false;
            // Unlike POST, the message carries no status-code prefix.
            if (e.getMessage() != null) {
                strErr.append(e.getMessage());
            } else {
                strErr.append("连接超时");
            }
        }
        return bResult;
    }

    /**
     * Byte GET: applies the header map and reports read progress like the core POST, but sends no
     * body and leaves lastResponseCode untouched.
     */
    public static boolean SendToServer_Get(HttpConfig httpConfig, GwBytes byteResponse, StringBuffer strSessionId, StringBuffer strErr) {
        boolean bResult = true;
        strErr.setLength(0);

        try {
            boolean isFullUrl = httpConfig.isFullUrl;
            String strIp = httpConfig.strIp;
            int iPort = httpConfig.iPort;
            String strUrl = httpConfig.strUrl;
            int iConnTimeOut = httpConfig.iConnTimeOut;
            int iReadTimeOut = httpConfig.iReadTimeOut;
            int count = httpConfig.count;
            Map<String, String> header = httpConfig.header;
            Handler handlerRead = httpConfig.handlerRead;

            // Same resolution rule as the text GET: only the non-full, unresolved form gets the
            // ip:port prefix and is written back into the config.
            if (isFullUrl == false && !strUrl.startsWith("http://")) {
                strUrl = String.format("http://%s:%d", strIp, iPort) + strUrl;
                httpConfig.strUrl = strUrl;
            }
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(iConnTimeOut);
            conn.setReadTimeout(iReadTimeOut);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cookie", strSessionId.toString());
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            setHeader(conn, header);
            conn.connect();
            byte[] byteBuf = new byte[count];
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int temp = 0;
            int sum = 0;
            while ((temp = bis.read(byteBuf)) >= 0) {
                baos.write(byteBuf, 0, temp);
                sum += temp;
                if (handlerRead != null) {
                    Message msg = new Message();
                    msg.what = MSG_HTTP_READ;
                    msg.arg1 = sum;
                    msg.arg2 = conn.getContentLength();
                    handlerRead.sendMessage(msg);
                }
            }
            bis.close();
            // Set only after the full read, so on failure the holder keeps its previous buffer.
            byteResponse.buf = baos.toByteArray();
            baos.close();
            if (httpConfig.isSeCookie) {
                setCookie(conn, strSessionId);
            }
        } catch (Exception e) {
            bResult = false;
            if (e.getMessage() != null) {
                strErr.append(e.getMessage());
            } else {
                // Falls back to the exception's class and message text instead of the timeout text
                // used by the other requests.
                strErr.append(e.toString());
            }
        }
        return bResult;
    }

    /**
     * Copies each map entry onto the connection, replacing any property already set under the same
     * key; a null map adds nothing.
     */
    private static void setHeader(HttpURLConnection conn, Map<String, String> header) {
        if (header != null) {
            Iterator<String> it = header.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = header.get(key);
                conn.setRequestProperty(key, value);
            }
        }
    }

    /**
     * Keeps only the name=value part of the Set-Cookie header, e.g. "sid=abc; Path=/" stores
     * "sid=abc"; with no such header the buffer is left unchanged.
     */
    private static void setCookie(HttpURLConnection conn, StringBuffer strSessionId) {
        String cookieVal = conn.getHeaderField("Set-Cookie");
        if (cookieVal != null) {
            // a cookie without attributes has no ';'
            int end = cookieVal.indexOf(";");
            String sessionID = end >= 0 ? cookieVal.substring(0, end) : cookieVal;
            strSessionId.setLength(0);
            strSessionId.append(sessionID);
        }
    }


    /**
     * CRLF separator that multipart/form-data uses between delimiter, headers, blank line and
     * content.
     */
    private static final String LINE_FEED = "\r\n";
    private static final String CHARSET_ENCODING = "UTF-8";

    /**
     * Builds the boundary as the fixed prefix plus 12 to 20 random characters, since nextInt(9)
     * gives 0 to 8; e.g. a draw of 5 adds 17 characters.
     */
    public static String generateMultipartBoundary() {
        Random boundary = new Random();
        final int len = 12 + boundary.nextInt(9);
        char[] playloadChars = new char[len];
        for (int i = 0; i < len; i++) {
            playloadChars[i] = MULTIPART_CHARS[boundary.nextInt(MULTIPART_CHARS.length)];
        }
        return HttpMultipartBoundary + new String(playloadChars);
    }

    /**
     * Alphabet of 64 characters from which each random boundary character is drawn.
     */
    public static char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final static String HttpMultipartBoundary = "===GwAndroidBoundary";

    /**
     * Builds a whole multipart/form-data body in memory: text fields first, then one part per
     * file, then the closing delimiter; returns false and leaves fileBytes untouched when
     * fileParams is null or empty, and on error appends to strErr without clearing it.
     */
    public static boolean createFileBytes(Map<String, String> params, HttpConfig httpConfig, Map<String, File> fileParams, GwBytes fileBytes, StringBuffer strErr) {
        boolean bResult = false;
        if (fileParams != null && fileParams.isEmpty() == false) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] byteBuf = new byte[256 * 1024];//256KB
            try {
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Each part starts with "--" plus the boundary and CRLF, then its headers,
                        // a blank line, the content and a closing CRLF.
                        bos.write(("--" + httpConfig.multipartBoundary).getBytes());
                        bos.write(LINE_FEED.getBytes());
                        bos.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_FEED + LINE_FEED).getBytes());
                        // Field values are URL-encoded before being written, and all header text
                        // here is converted with the platform default charset.
                        bos.write(URLEncoder.encode(param.getValue()).getBytes());
                        bos.write(LINE_FEED.getBytes());
                    }
                }
                for (Map.Entry<String, File> fileParam : fileParams.entrySet()) {
                    String fileName = fileParam.getValue().getName();
                    bos.write(("--" + httpConfig.multipartBoundary).getBytes());
                    bos.write(LINE_FEED.getBytes());
                    bos.write(("Content-Disposition: form-data; name=\"" + fileParam.getKey() + "\"; filename=\"" + fileName + "\"").getBytes());
                    bos.write(LINE_FEED.getBytes());
                    bos.write("Content-Type: application/octet-stream".getBytes());
                    bos.write(LINE_FEED.getBytes());
                    bos.write(LINE_FEED.getBytes());
                    // Each file is copied into the buffer in 256 KB reads, so the full contents of
                    // every file end up held in memory at once.
                    InputStream inputStream = new FileInputStream(fileParam.getValue());
                    int length = -1;
                    while ((length = inputStream.read(byteBuf)) != -1) {
                        bos.write(byteBuf, 0, length);
                    }
                    inputStream.close();
                    bos.write(LINE_FEED.getBytes());
                }
                // The closing delimiter ends with "--" and is not followed by a CRLF.
                bos.write(("--" + httpConfig.multipartBoundary + "--").getBytes());
                fileBytes.buf = bos.toByteArray();
                bResult = true;
                bos.close();
            } catch (Exception e) {
                strErr.append(e.getMessage());
            }
        }
        return bResult;
    }

    /**
     * Http Post 请求，(串型字符串请求
     */
    public static boolean SendToServer_Post_Thread(HttpConfig httpConfig, final String strRequest, final StringBuffer strResponse, final StringBuffer strSessionId, final StringBuffer strErr) {
        // Runs the String POST on a new thread and waits for it with join, so the socket work
        // leaves the calling thread, as Android requires for its main thread, yet the caller still
        // blocks until the request ends.
        strErr.setLength(0);
        strResponse.setLength(0);
        // Local class capturing the parameters; bResult is read only after join, which makes the
        // worker's write visible to this thread.
        class PostThread extends Thread {
            public boolean bResult = true;

            @Override
            public void run() {
                bResult = SendToServer_Post(httpConfig, strRequest, strResponse, strSessionId, strErr);
            }
        }
        PostThread postThread = new PostThread();
        postThread.start();
        try {
            postThread.join();
        } catch (Exception e) {
            strErr.append(e.getMessage());
            return false;
        }
        return postThread.bResult;
    }

    /**
     * Thread wrapper for the byte-request POST; strResponse is not cleared here because the inner
     * call clears it.
     */
    public static boolean SendToServer_Post_Thread(HttpConfig httpConfig, final GwBytes byteRequest, final StringBuffer strResponse, final StringBuffer strSessionId, final StringBuffer strErr) {
        strErr.setLength(0);
        class PostThread extends Thread {
            public boolean bResult = true;

            @Override
            public void run() {
                bResult = SendToServer_Post(httpConfig, byteRequest, strResponse, strSessionId, strErr);
            }
        }
        PostThread postThread = new PostThread();
        postThread.start();
        try {
            postThread.join();
        } catch (Exception e) {
            strErr.append(e.getMessage());
            return false;
        }
        return postThread.bResult;
    }

    /**
     * Thread wrapper for the text GET with the same start, join and interrupt handling.
     */
    public static boolean SendToServer_Get_Thread(HttpConfig httpConfig, final StringBuffer strResponse, final StringBuffer strSessionId, final StringBuffer strErr) {
        strErr.setLength(0);
        strResponse.setLength(0);
        class PostThread extends Thread {
            public boolean bResult = true;

            @Override
            public void run() {
                bResult = SendToServer_Get(httpConfig, strResponse, strSessionId, strErr);
            }
        }
        PostThread postThread = new PostThread();
        postThread.start();
        try {
            postThread.join();
        } catch (Exception e) {
            strErr.append(e.getMessage());
            return false;
        }
        return postThread.bResult;
    }

    /**
     * Thread wrapper for the byte GET; the holder receives the reply bytes only if the request
     * succeeds.
     */
    public static boolean SendToServer_Get_Thread(HttpConfig httpConfig, final GwBytes byteResponse, final StringBuffer strSessionId, final StringBuffer strErr) {
        strErr.setLength(0);
        class PostThread extends Thread {
            public boolean bResult = true;

            @Override
            public void run() {
                bResult = SendToServer_Get(httpConfig, byteResponse, strSessionId, strErr);
            }
        }
        PostThread postThread = new PostThread();
        postThread.start();
        try {
            postThread.join();
        } catch (Exception e) {
            strErr.append(e.getMessage());
            return false;
        }
        return postThread.bResult;
    }

    /**
     * Opens a connection with default method and timeouts, which getContentLength triggers
     * implicitly, and returns the reported length; -1 comes back both when the server gives no
     * length and when any exception occurs.
     */
    public static int getFileLength(String url)
    {
        int fileLength = -1;
        try {
            URL httpUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            fileLength = conn.getContentLength();
        }
        catch (Exception e)
        {
            fileLength = -1;
        }
        return fileLength;
    }
}
