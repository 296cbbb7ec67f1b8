/*
 * Mutable base request holding the header map, HTTP method, raw body bytes, URL and the result
 * type to parse into. Subclasses set the base URL and fixed headers in their constructors and
 * supply their own body encoding, and callers then append the endpoint path and set the method.
 * Every field is plain state with no validation, so the caller's order of calls decides the final
 * request.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyRequest {

    private Map<String, String> messageHeader;
    private NXToyRequestMethod method;
    private byte[] messageBody;
    private String httpURL;
    /**
     * Stays null until setResultClass is called.
     */
    private Class<? extends NXToyResult> resultClass;

    public NXToyRequest() {
        this.messageHeader = new HashMap<>();
        // The defaults are GET, a zero-length body and an empty URL, so a bare instance has no
        // target until setHttpURLWithoutPath runs.
        this.method = NXToyRequestMethod.GET;
        this.messageBody = "".getBytes();
        this.httpURL = "";
    }

    public NXToyRequestMethod getMethod() {
        return method;
    }

    public void setMethod(NXToyRequestMethod method) {
        this.method = method;
    }

    public String getHttpURL() {
        return httpURL;
    }

    public void setHttpURLWithoutPath(String httpURL) {
        this.httpURL = httpURL;
    }

    public void addPathToHttpURL(String requestPath) {
        this.httpURL += requestPath;
    }


    public byte[] getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(byte[] messageBody) {
        this.messageBody = messageBody;
    }

    /**
     * Returns the live map, so changes made through it alter this request's headers.
     */
    public Map<String, String> getMessageHeader() {
        return messageHeader;
    }

    public void putMessageHeader(Map<String, String> messageHeader) {
        // A null or empty map is ignored and leaves the existing headers unchanged.
        if (messageHeader == null || messageHeader.size() == 0) {
            return;
        }

        for (String key : messageHeader.keySet()) {
            // A key that is already present is overwritten, so the value from the later call wins.
            this.messageHeader.put(key, messageHeader.get(key));
        }
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        this.resultClass = resultClass;
    }

}
