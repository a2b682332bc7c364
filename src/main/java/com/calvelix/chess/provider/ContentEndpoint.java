/*
 * Describes one content-provider endpoint by its label, authority, path, MIME type and version,
 * and turns the authority and path into a content URI.
 */
package com.calvelix.chess.provider;

import android.net.Uri;

public class ContentEndpoint {
    private String label;
    private String path;
    private String authority;
    private String mimeType;
    private int version;
    
    public ContentEndpoint(String label, String path, String authority, String mimeType, int version) {
        this.label = label;
        this.path = path;
        this.authority = authority;
        this.mimeType = mimeType;
        this.version = version;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return Uri.parse("content://" + authority + "/" + path);
    }
    
    public String getMimeType() {
        return mimeType;
    }

    public int getVersion() {
        return version;
    }
}
