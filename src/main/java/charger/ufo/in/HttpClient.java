/*
 * Writes a multipart/form-data body straight into an HttpURLConnection's output stream as parts
 * are added, framing each part with the boundary chosen in the constructor, and reads the answer
 * after the closing boundary. The connection and stream are set only by connectForMultipart(), so
 * the add and finish calls need it first. getResponse() disconnects, so one instance serves one
 * upload.
 */
package charger.ufo.in;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Multipart POST of form fields and files to one URL (picture uploads), through HttpURLConnection.
 * Use: connectForMultipart(), addFormPart/addFilePart as needed, finishMultipart(), then getResponse().
 * Call it off the main thread.
 */
public class HttpClient {

    private static final String LINE_END = "\r\n";
    private static final int TIMEOUT = 30000;

    private final String url;
    private final String boundary;
    private HttpURLConnection con;
    private OutputStream os;

    public HttpClient(String url) {
        this.url = url;
        // The timestamp makes the boundary differ per instance; no part's content may contain this
        // text, or the body would be split there.
        this.boundary = "----UploadBoundary" + System.currentTimeMillis();
    }

    public void connectForMultipart() throws IOException {
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                + boundary);
        con.connect();
        os = con.getOutputStream();
    }

    public void addFormPart(String paramName, String value) throws IOException {
        // Each part is "--boundary", its headers, an empty line, then the content and CRLF; a null
        // value is sent as an empty field.
        writeString("--" + boundary + LINE_END);
        writeString("Content-Disposition: form-data; name=\"" + paramName + "\""
                + LINE_END);
        writeString("Content-Type: text/plain; charset=UTF-8" + LINE_END);
        writeString(LINE_END);
        writeString((value == null ? "" : value) + LINE_END);
    }

    public void addFilePart(String paramName, String fileName, byte[] data)
            throws IOException {
        writeString("--" + boundary + LINE_END);
        writeString("Content-Disposition: form-data; name=\"" + paramName
                + "\"; filename=\"" + fileName + "\"" + LINE_END);
        writeString("Content-Type: application/octet-stream" + LINE_END);
        writeString("Content-Transfer-Encoding: binary" + LINE_END);
        writeString(LINE_END);
        // The bytes are written unchanged after the blank line, and fileName goes into the header
        // as given.
        os.write(data);
        writeString(LINE_END);
    }

    public void finishMultipart() throws IOException {
        // The closing delimiter has two trailing hyphens, and closing the stream ends the request
        // body, so no part can be added afterwards.
        writeString("--" + boundary + "--" + LINE_END);
        os.flush();
        os.close();
    }

    /**
     * The response body for an HTTP 2xx answer, null for any other status. Network failures throw.
     */
    public String getResponse() throws IOException {
        try {
            int status = con.getResponseCode();
            // Any status outside 200..299, e.g. 404 or 500, gives null without reading a body.
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream is = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            is.close();
            return body.toString("UTF-8");
        } finally {
            // This runs on every path, including the null return and read failures.
            con.disconnect();
        }
    }

    private void writeString(String s) throws IOException {
        os.write(s.getBytes("UTF-8"));
    }
}
