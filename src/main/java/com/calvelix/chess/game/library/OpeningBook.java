/*
 * Holds one server catalogue entry for an opening book as a plain bean: its identity and version,
 * the book's format, who made it and what it holds, and the file it comes from.
 */
package com.calvelix.chess.game.library;

import com.calvelix.chess.game.OpeningBookFormat;

/**
 * An opening book in the server's catalogue.
 */
public class OpeningBook {
    /**
     * Zero until set, as is every numeric field here.
     */
    private long id;
    private int version;
    /**
     * The book's format; null until set, so a reader must handle an entry without one.
     */
    private OpeningBookFormat bookType;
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
    public OpeningBook() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    public OpeningBookFormat getBookType() { return bookType; }
    public void setBookType(OpeningBookFormat bookType) { this.bookType = bookType; }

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
