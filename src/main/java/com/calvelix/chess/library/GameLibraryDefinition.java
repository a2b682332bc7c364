package com.calvelix.chess.library;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game library, a PGN file: where it came from, the path of its file and what the user calls it.
 * Two libraries are equal when they name the same file, so a library read back from JSON equals
 * the registered one.
 */
public class GameLibraryDefinition {

    private LibrarySource source;
    private String fileName;
    private String name;
    private int version = 1;
    private String author;
    private String description;

    /**
     * Named after the file: the text after the last "/" of the path.
     */
    public GameLibraryDefinition(LibrarySource source, String fileName) {
        this(source, fileName, fileName.substring(fileName.lastIndexOf('/') + 1));
    }

    public GameLibraryDefinition(LibrarySource source, String fileName, String name) {
        this.source = source;
        this.fileName = fileName;
        this.name = name;
    }

    /**
     * Reads the keys written by toJson; author and description are optional.
     */
    public GameLibraryDefinition(JSONObject json) throws JSONException {
        this(LibrarySource.valueOf(json.getString("source")), json.getString("fileName"),
                json.getString("name"));
        this.version = json.getInt("version");
        this.author = json.optString("author", null);
        this.description = json.optString("description", null);
    }

    public LibrarySource getSource() {
        return source;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("source", source.name());
        json.put("fileName", fileName);
        json.put("name", name);
        json.put("version", version);
        json.put("author", author);
        json.put("description", description);
        return json;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GameLibraryDefinition && fileName.equals(((GameLibraryDefinition) other).fileName);
    }

    @Override
    public int hashCode() {
        return fileName.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
