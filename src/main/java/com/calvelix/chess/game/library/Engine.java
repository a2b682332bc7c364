/*
 * Holds one server catalogue entry for an engine built for one architecture, as a plain bean
 * filled through its setters. An entry always reports the server as its source. Each call for the
 * initialization list returns a new empty list, so a caller can add options to it without touching
 * another caller's list.
 */
package com.calvelix.chess.game.library;

import com.calvelix.chess.engine.config.EngineSource;
import com.calvelix.chess.engine.config.Option;
import com.calvelix.chess.game.Architecture;

import java.util.ArrayList;
import java.util.List;

/**
 * An engine in the server's catalogue, built for one architecture.
 */
public class Engine {
    /**
     * Zero until set, like the other numeric fields; the object fields start null.
     */
    private long id;
    private int version;
    private Architecture architecture;
    private String name;
    private String author;
    private String fileName;
    private long fileSize;
    private String blobKey;
    private String uploadUrl;

    /**
     * Leaves every field at its default, so only the setters fill an entry.
     */
    public Engine() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    public void setArchitecture(Architecture architecture) { this.architecture = architecture; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }

    public void setBlobKey(String blobKey) { this.blobKey = blobKey; }

    public void setUploadUrl(String uploadUrl) { this.uploadUrl = uploadUrl; }

    /** An engine from the catalogue comes from the server. */
    public EngineSource getSource() { return EngineSource.SERVER; }

    /** The catalogue carries no engine options: an engine starts with none. */
    public List<Option> getInitializationList() { return new ArrayList<Option>(); }
}
