// Stand-in for the signing platform's server: one request it received (method, path, headers,
// body, the JSON or the form/multipart parts read from it) and the answer it gave.
package com.fenmevo.paperlesssign.stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Received {

    /** A form field or multipart part: its name, file name (null for a plain field) and bytes. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    public final String path;
    public final String query;
    /** Header names as sent, lower-cased. */
    public final Map<String, List<String>> headers;
    public final byte[] rawBody;
    /** The body read as a JSON object, or null when it is not one. */
    public final JsonObject json;
    /** Form fields and multipart parts by name. */
    public final Map<String, Part> parts;
    String answer;

    Received(String method, String path, String query, Map<String, List<String>> headers, byte[] rawBody,
             JsonObject json, Map<String, Part> parts) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        this.rawBody = rawBody;
        this.json = json;
        this.parts = Collections.unmodifiableMap(parts);
    }

    /** The first value of a header (any case), or "" when absent. */
    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase());
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    public String body() {
        return new String(rawBody, StandardCharsets.UTF_8);
    }

    /** The JSON text the server answered with. */
    public String answer() {
        return answer;
    }

    @Override
    public String toString() {
        StringBuilder what = new StringBuilder();
        for (Part p : parts.values()) {
            what.append(p.name).append('=').append(p.fileName != null ? p.fileName + " (" + p.data.length + " bytes)" : p.text()).append(' ');
        }
        return method + " " + path + " " + (parts.isEmpty() ? body() : what.toString().trim()) + " -> " + answer;
    }
}
