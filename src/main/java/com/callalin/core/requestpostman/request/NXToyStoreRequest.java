/*
 * Request to the Store server with a form-urlencoded body. The constructor sets the base URL and
 * the Content-Type and timeZone headers, and logs them. setMessageBody skips GET requests and null
 * maps; otherwise it URL-encodes each key and value as UTF-8 and joins them as key=value pairs
 * separated by &. Because the method is checked when setMessageBody is called, setMethod has to be
 * called first.
 */
package com.callalin.core.requestpostman.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NXToyStoreRequest extends NXToyRequest {
    /**
     * Public header name for use by callers; this class never sets it.
     */
    public static final String X_TOY_TICKET_HEADER_FIELD_NAME = "X-Toy-Ticket";
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/x-www-form-urlencoded";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String CHARSET_HEADER_FIELD_VALUE = "UTF-8";

    public NXToyStoreRequest() {
        super();
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Store));

        Map<String, String> requestHeaderInfo = new ArrayMap<>();
        requestHeaderInfo.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        requestHeaderInfo.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        // The header map, including the time-zone offset, is written to the debug log.
        ToyLog.d("Set message header : " + requestHeaderInfo.toString());

        super.putMessageHeader(requestHeaderInfo);
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // For GET, or when the map is null, the existing body is kept, which on a new request is
        // the parent's zero-length body.
        if (this.getMethod() == NXToyRequestMethod.GET || bodyArguments == null) {
            return;
        }

        StringBuilder messageBody = null;
        byte[] messageBodyBytes = null;

        // The full set of arguments, values included, is written to the debug log.
        ToyLog.d("BodyArguments : " + bodyArguments.toString());

        try {
            messageBody = new StringBuilder();
            // The flag puts an & before every entry except the first. Example: {a="1", b="x y"}
            // gives "a=1&b=x+y", because URLEncoder turns a space into +. The pair order follows
            // the map's iteration order.
            boolean firstParam = false;

            for (Map.Entry<String, Object> entry : bodyArguments.entrySet()) {
                if (firstParam) {
                    messageBody.append('&');
                }

                messageBody.append(URLEncoder.encode(entry.getKey(), CHARSET_HEADER_FIELD_VALUE))
                        .append('=')
                        .append(URLEncoder.encode((String) entry.getValue(), CHARSET_HEADER_FIELD_VALUE));

                if (firstParam == false) {
                    firstParam = true;
                }
            }

            // The encoded text is plain ASCII, so the platform default charset gives the same
            // bytes as UTF-8.
            messageBodyBytes = messageBody.toString().getBytes();
        } catch (UnsupportedEncodingException e) {
        }

        // If the catch above runs, messageBodyBytes is still null and the body is set to null. The
        // JVM always supports UTF-8, so that catch is never reached in practice.
        super.setMessageBody(messageBodyBytes);
    }
}
