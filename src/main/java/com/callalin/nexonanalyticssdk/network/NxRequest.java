/*
 * Performs one blocking HTTP exchange over HttpURLConnection, configured through the nested
 * Builder and run by call, usually as a Callable submitted to an executor. call opens the
 * connection with initConnection, then passes it to requestPost or requestGet according to the
 * method the Builder chose. The status code and the first line of the body are wrapped in an
 * NxResponse. Builder defaults to GET with TIME_OUT for both timeouts, and calling post switches
 * to POST and supplies the body. IO and protocol failures are logged and come back as a null
 * response rather than an exception.
 */
package com.callalin.nexonanalyticssdk.network;

import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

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

public class NxRequest implements Callable<NxResponse>  {
    /**
     * Parsed from the domain string by Builder.url, so a malformed address fails while the request
     * is being built.
     */
    private URL url;
    private String postData;
    /**
     * Holds one of the Type constants, assigned by Builder.
     */
    private String method;
    private int readTimeout;
    private int connectionTimeout;
    /**
     * Optional header name; when it is null, neither the header nor apiValue is sent.
     */
    private String apiKey;
    private String apiValue;
    private String extraKey;
    private String extraValue;

    /**
     * Request method names passed to setRequestMethod.
     */
    public interface Type {
        public static final String POST = "POST";
        public static final String GET = "GET";
    }

    @Override
    public NxResponse call() {
        HttpURLConnection conn = null;
        NxResponse result = null;

        try {
            conn = initConnection();

            conn.connect();

            // method only ever holds the Type constants themselves, so reference comparison
            // matches them.
            if (method == Type.POST) {
                result = requestPost(conn);
            } else if (method == Type.GET) {
                result = requestGet(conn);
            }

            conn.disconnect();

        }catch( ProtocolException e ){
            NxLogcat.e("NxRequest.call(), Protocol error : " + e.getMessage());
        }catch(IOException e){
            NxLogcat.e("NxRequest.call(), IOException : " + e.getMessage());
        }

        return result;
    }

    /**
     * Applies the JSON content type, the method and the timeouts, then the optional headers. It
     * has to run before connect, because request properties cannot be changed once the connection
     * is made.
     */
    public HttpURLConnection initConnection(){
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection)url.openConnection();

            conn.setRequestProperty("Content-type", "application/json; charset=utf-8");
            conn.setRequestMethod(method);
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectionTimeout);
        } catch (IOException e) {
            NxLogcat.e("initConnection, IOException : " + e.getMessage());
        }

        if (method == Type.POST) {
            // Output mode is needed to get the output stream for the body. A chunk length of 0
            // lets the connection use its default chunk size, so the body length does not have to
            // be known in advance.
            conn.setDoOutput(true);
            conn.setChunkedStreamingMode(0);
        }

        if( apiKey != null ) {
            conn.setRequestProperty(apiKey, apiValue);
        }

        if( extraKey != null ) {
            conn.setRequestProperty(extraKey, extraValue);
        }

        return conn;
    }

    /**
     * Writes postData as the body, then reads the status. The body is read only for a non-200
     * reply, from the error stream and only its first line, so a 200 response always carries a
     * null body.
     */
    public NxResponse requestPost(HttpURLConnection conn) throws IOException{
        BufferedWriter bw;
        BufferedReader br = null;
        InputStream is = null;
        OutputStream os = conn.getOutputStream();
        String responseString = null;

        bw = new BufferedWriter(new OutputStreamWriter(os));
        bw.write(postData);
        // Pushes the buffered text into the connection before getResponseCode completes the
        // request.
        bw.flush();

        // Sends any remaining body and waits for the status line.
        int stateCode = conn.getResponseCode();
        if (stateCode != HttpURLConnection.HTTP_OK) {
            is = conn.getErrorStream();
            br = new BufferedReader(new InputStreamReader(is));
            responseString = br.readLine(); // 응답 메세지 읽기
        }

        // close ignores nulls, which is why is and br may stay null on the 200 path.
        NxUtils.close(is);
        NxUtils.close(br);
        NxUtils.close(bw);

        return new NxResponse(stateCode, responseString);
    }

    /**
     * Reads the first line of the body from the input stream on 200 and from the error stream
     * otherwise, so a multi-line reply is cut to its first line.
     */
    public NxResponse requestGet(HttpURLConnection conn) throws IOException{
        BufferedReader br;
        String responseString;
        InputStream is;

        int stateCode = conn.getResponseCode();

        // 결과 응답 읽기
        if (stateCode == HttpURLConnection.HTTP_OK) {
            is = conn.getInputStream();
        } else {
            is = conn.getErrorStream();
        }

        br = new BufferedReader(new InputStreamReader(is));
        responseString = br.readLine(); // 응답 메세지 읽기

        NxUtils.close(is);
        NxUtils.close(br);

        return new NxResponse(stateCode, responseString);
    }

    /**
     * Private so instances come only from Builder.build, which copies every field.
     */
    private NxRequest(Builder builder) {
        this.url = builder.url;
        this.postData = builder.postData;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectionTimeout = builder.connectionTimeout;
        this.apiKey = builder.apiKey;
        this.apiValue = builder.apiValue;
        this.extraKey = builder.extraKey;
        this.extraValue = builder.extraValue;
    }

    /**
     * Each setter returns this so calls chain; call needs url to have been set.
     */
    public static class Builder {
        private URL url;
        private String postData;
        private String method = Type.GET;
        private int readTimeout = NxNetwork.TIME_OUT;
        private int connectionTimeout = NxNetwork.TIME_OUT;
        private String apiKey;
        private String apiValue;
        private String extraKey;
        private String extraValue;

        /**
         * Throws MalformedURLException when the string is not a valid URL, for example when it has
         * no protocol.
         */
        public Builder url(String domain) throws MalformedURLException{
            this.url = new URL(domain);
            return this;
        }

        public Builder connectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Also switches the method to POST; without this call the request stays a GET with no
         * body.
         */
        public Builder post(String postData) {
            this.postData = postData;
            this.method = Type.POST;
            return this;
        }

        /**
         * A null key leaves the header out, whatever the value.
         */
        public Builder apiKey(String key, String value) {
            this.apiKey = key;
            this.apiValue = value;
            return this;
        }

        public Builder extraHeader(String extraKey, String extraValue){
            this.extraKey = extraKey;
            this.extraValue = extraValue;
            return this;
        }

        public NxRequest build() {
            return new NxRequest(this);
        }
    }
}
