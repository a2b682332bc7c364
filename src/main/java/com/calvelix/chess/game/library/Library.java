/*
 * Holds one server catalogue entry for a PGN game collection as a plain bean: its identity and
 * version, who made it and what it holds, and the file it comes from.
 */
package com.calvelix.chess.game.library;

/**
 * A game library (a PGN collection) in the server's catalogue.
 */
public class Library {
    /**
     * Zero until set, as is every numeric field here; the strings start null.
     */
    private long id;
    private int version;
    private String name;
    private String author;
    private String description;
    private String fileName;
    /**
     * A long, so sizes past the int range fit.
     */
    private long fileSize;
    private String blobKey;
    private String uploadUrl;

    /**
     * Leaves every field at its default, so only the setters fill an entry.
     */
    public Library() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }

    public void setBlobKey(String blobKey) { this.blobKey = blobKey; }

    public void setUploadUrl(String uploadUrl) { this.uploadUrl = uploadUrl; }
}
