/*
 * Wraps an HttpURLConnection so callers can close it and turn a failed request into a readable
 * message. getErrorMessage checks the status code. For a failure it builds the message from the
 * URL, the code and the error body that readErrorStream reads.
 */
package app.net;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import util.LogHelper;

public final class HttpResponse implements Closeable {
    public final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }


    /**
     * Reads the error body line by line and ends each line with a newline. Failures on close are
     * ignored, so they cannot replace the text already read.
     */
    public static String readErrorStream(HttpURLConnection connection) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
        StringBuilder errorStream = new StringBuilder();
        try {
            for (String errLine; (errLine = br.readLine()) != null; ) {
                errorStream.append(errLine).append('\n');
            }
        } finally {
            try {
                br.close();
            } catch (Exception ex) {
                // NOP
            }
        }
        return errorStream.toString();
    }


    public final String getErrorMessage() {
        try {
            boolean successful = false;
            try {
                // Only 2xx counts as success: 204 / 100 is 2, while 404 / 100 is 4. If the code
                // cannot be read, the request is treated as failed.
                successful = connection.getResponseCode() / 100 == 2;
            } catch (IOException e) {
                successful = false;
            }
            if (!successful) {
                try {
                    // getErrorStream returns null when the server sent no error body. The reader
                    // constructor then throws NullPointerException, and the outer catch returns
                    // that exception's message.
                    return "Unable to fetch " + connection.getURL() + ". Failed with "
                            + connection.getResponseCode() + "\n"
                            + readErrorStream(connection);
                } catch (IOException e) {
                    LogHelper.error("get error failed ", e);
                    return e.getMessage();
                }
            }
            // Null means the request succeeded.
            return null;
        } catch (NullPointerException e) {
            LogHelper.error("get error failed ", e);
            return e.getMessage();
        }
    }

    @Override
    public final void close() {
        connection.disconnect();
    }


}
