/* Stand-in for xUtils3 (org.xutils), written from this app's calls: request uri, headers and parameters. */
package org.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What x.http() sends: parameters and files in the order added (repeated names kept), headers by
 * name. A POST body is form-urlencoded, or multipart/form-data once setMultipart(true) or a File
 * is added.
 */
public class RequestParams {

    private final String uri;
    int connectTimeout = 15000;
    boolean multipart;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    final List<Map.Entry<String, Object>> params = new ArrayList<Map.Entry<String, Object>>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    /** The uri given to the constructor. */
    public String getUri() {
        return uri;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /** Sets (replaces) a header; headers left null or empty are not sent. */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Adds a parameter; a null value drops it, other values are sent through toString() (a File
     * is sent as a file part). The name is sent as it is, even when empty.
     */
    public void addParameter(String name, Object value) {
        if (value == null) {
            return;
        }
        params.add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, value));
    }

    /** Adds a file part (makes the body multipart). */
    public void addBodyParameter(String name, File file) {
        addParameter(name, file);
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }
}
