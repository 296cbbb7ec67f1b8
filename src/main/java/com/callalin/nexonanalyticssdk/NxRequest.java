/*
 * Describes one HTTP GET or POST and performs it when called, so it can be handed to an executor
 * as a Callable. The Builder collects the URL, the method, the timeouts, an optional body and one
 * extra header, and build copies them into the request's private fields. call opens the
 * connection, applies these settings, and passes the connection to requestGet or requestPost.
 * Those methods read the status code and at most the first line of the body into an NxResponse.
 * Any IOException makes call return null instead of a response.
 */
package com.callalin.nexonanalyticssdk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Callable;

class NxRequest implements Callable<NxResponse> {

    public static class Builder {
        private URL url;
        private String method;
        private int readTimeout;
        private int connectionTimeout;
        private String postData;
        private String headerKey;
        private String headerValue;

        /**
         * Defaults are GET with 30000 ms timeouts, so url() is the only setting that call cannot
         * do without.
         */
        public Builder() {
            this.method = Type.GET;
            this.readTimeout = NxNetwork.TIME_OUT;
            this.connectionTimeout = NxNetwork.TIME_OUT;
        }

        public NxRequest build() {
            return new NxRequest(this);
        }

        public Builder connectionTimeout(int timeout) {
            this.connectionTimeout = timeout;
            return this;
        }

        /**
         * Only one extra header is kept; a second call replaces the first pair.
         */
        public Builder extraHeader(String key, String value) {
            this.headerKey = key;
            this.headerValue = value;
            return this;
        }

        /**
         * Giving a body is the only way to switch the method to POST; there is no separate method
         * setter.
         */
        public Builder post(String postData) {
            this.postData = postData;
            this.method = Type.POST;

            return this;
        }

        public Builder readTimeout(int timeout) {
            this.readTimeout = timeout;
            return this;
        }

        /**
         * The URL is parsed here, so a bad address fails with MalformedURLException while the
         * request is being built, before call() runs.
         */
        public Builder url(String schema) throws MalformedURLException {
            this.url = new URL(schema);
            return this;
        }
    }

    /**
     * call compares method against these constants with ==. That works because the Builder only
     * ever assigns these same String instances.
     */
    public interface Type {
        String GET = "GET";
        String POST = "POST";

    }

    private URL url;
    private String method;
    private int readTimeout;
    private int connectionTimeout;
    private String postData;
    private String headerKey;
    private String headerValue;

    private NxRequest(Builder builder) {
        this.url = builder.url;
        this.postData = builder.postData;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectionTimeout = builder.connectionTimeout;
        this.headerKey = builder.headerKey;
        this.headerValue = builder.headerValue;
    }

    /**
     * On 200 the body comes from the input stream, otherwise from the error stream. Only
     * readLine's first line is kept, so a multi-line body is cut to its first line.
     */
    private NxResponse requestGet(HttpURLConnection connection) throws IOException {
        NxResponse nexonResponse;

        int code = connection.getResponseCode();
        NxLogcat.i("Status code : "+ code);
        InputStream inputStream;
        if (code == HttpURLConnection.HTTP_OK) {
            inputStream = connection.getInputStream();
        } else {
            inputStream = connection.getErrorStream();
        }
        BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream));
        String temp = responseReader.readLine();

        NxUtils.close(inputStream);
        NxUtils.close(responseReader);

        nexonResponse = new NxResponse(code, temp);

        return nexonResponse;
    }

    /**
     * Writes postData and then reads the status. The body is read only for non-200 replies, so a
     * successful POST yields a response with a null body.
     */
    private NxResponse requestPost(HttpURLConnection connection) throws IOException {
        BufferedReader responseReader = null;
        InputStream inputStream = null;

        // The body must be written before getResponseCode, because reading the status completes
        // the request and output can no longer be sent.
        OutputStream outputStream = connection.getOutputStream();
        // No charset is given, so the writer encodes the body with the platform default encoding.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
        writer.write(postData);
        writer.flush();

        String temp = null;

        int code = connection.getResponseCode();
        NxLogcat.i("Status code : "+ code);

        if (code != HttpURLConnection.HTTP_OK) {
            inputStream = connection.getErrorStream();
            responseReader = new BufferedReader(new InputStreamReader(inputStream));
            temp = responseReader.readLine();
        }

        NxUtils.close(inputStream);
        NxUtils.close(responseReader);
        NxUtils.close(writer);

        return new NxResponse(code, temp);
    }

    @Override
    public NxResponse call() {
        NxResponse temp = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Set on every request, GET included.
            connection.setRequestProperty("Content-type", "application/json; charset=utf-8");

            connection.setRequestMethod(method);
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectionTimeout);

            if (method == Type.POST) {
                connection.setDoOutput(true);
                // A value of 0 selects the default chunk size; with chunked streaming the body
                // length does not need to be known before writing.
                connection.setChunkedStreamingMode(0);
            }

            if(headerKey != null) {
                connection.setRequestProperty(headerKey, headerValue);
            }

            connection.connect();

            if (method == Type.POST) {
                temp = requestPost(connection);
            } else if (method == Type.GET) {
                temp = requestGet(connection);
            }
            connection.disconnect();

        } catch (ProtocolException e) {
            NxLogcat.e("Protocol error : " +e.getMessage());
        } catch (IOException e) {
            NxLogcat.e("IOException : " + e.getMessage());
        }

        return temp;
    }
}
