package kr.co.callalin.npaccount;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The host's part in the Facebook SDK's Graph API calls: the SDK opens each connection in chunked streaming mode,
 * which Android's HttpURLConnection (OkHttp) takes for a GET too, while the JVM's that Robolectric runs on turns a
 * streamed GET into an error before it connects. This shadow opens the connection as the SDK does, without the
 * streaming mode; the SDK's requests are otherwise its own (robolectric.properties names the shadow).
 */
@Implements(GraphRequest.class)
public class GraphConnections {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
