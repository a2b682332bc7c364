/*
 * Describes one downloadable tablebase file: its name, byte size, piece count, system download id,
 * status and a selection flag. Only name, size, pieces and downloadId go to and come from JSON, so
 * status and selection exist only in memory. Equality and hashing use the name alone.
 */
package com.calvelix.chess.tablebase.download;

import org.json.JSONException;
import org.json.JSONObject;

public class TablebaseDownload {

	private String name;
	private long size;
	private int pieces;
	private DownloadStatus status;
	private long downloadId;
	private boolean selected;

	public TablebaseDownload(String name, long size, int pieces) {
		this.name = name;
		this.size = size;
		this.pieces = pieces;
		// New entries start as NOT_AVAILABLE, but the JSON constructor sets no status and leaves
		// it null, which TablebaseManager checks before copying a status.
		this.status = DownloadStatus.NOT_AVAILABLE;
	}

	public TablebaseDownload(final JSONObject json) throws JSONException {
		this.name = json.getString("name");
		this.size = json.getLong("size");
		this.pieces = json.getInt("pieces");
		// getLong throws if the key is absent, so every stored entry must carry a download id.
		this.downloadId = json.getLong("downloadId");
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public int getPieces() {
		return pieces;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * status and selected are not written, so after a reload an entry has a null status until the
	 * system download state is refreshed.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", this.name);
		json.put("size", this.size);
		json.put("pieces", this.pieces);
		json.put("downloadId", this.downloadId);
		return json;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		TablebaseDownload other = (TablebaseDownload) obj;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		return true;
	}

}
