/*
 * Holds one opening book's registry record and turns it into a JSONObject and back for storage.
 * The JSON constructor reads the keys that toJson writes, so a round trip keeps every field.
 * equals and hashCode look only at fileName, so lists and sets treat two records for the same path
 * as one book even when their names, types or versions differ.
 */
package com.calvelix.chess.openingbook;

import com.calvelix.chess.game.OpeningBookFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An installed opening book: where it came from, the path of its file and what the user calls it.
 * Two books are equal when they name the same file, so a book read back from JSON equals the
 * registered one.
 */
public class OpeningBook {

    private BookSource source;
    private String fileName;
    private String name;
    /**
     * A book built with the three-argument constructor is Polyglot format and version 1 until a
     * setter changes it.
     */
    private OpeningBookFormat type = OpeningBookFormat.POLYGLOT;
    private int version = 1;
    private String author;
    private String description;

    public OpeningBook(BookSource source, String fileName, String name) {
        this.source = source;
        this.fileName = fileName;
        this.name = name;
    }

    /**
     * Reads the keys written by toJson; author and description are optional.
     */
    public OpeningBook(JSONObject json) throws JSONException {
        this(BookSource.valueOf(json.getString("source")), json.getString("fileName"),
                json.getString("name"));
        // type and version are read with getString and getInt, so an entry missing either key
        // throws JSONException, and valueOf throws IllegalArgumentException for an unknown format
        // name.
        this.type = OpeningBookFormat.valueOf(json.getString("type"));
        this.version = json.getInt("version");
        // A null author or description put by toJson leaves no key, and the null fallback of
        // optString brings the null back.
        this.author = json.optString("author", null);
        this.description = json.optString("description", null);
    }

    public BookSource getSource() {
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

    public OpeningBookFormat getType() {
        return type;
    }

    public void setType(OpeningBookFormat type) {
        this.type = type;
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
        json.put("type", type.name());
        json.put("version", version);
        json.put("author", author);
        json.put("description", description);
        return json;
    }

    @Override
    public boolean equals(Object other) {
        // A null fileName would make equals and hashCode throw NullPointerException.
        return other instanceof OpeningBook && fileName.equals(((OpeningBook) other).fileName);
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
