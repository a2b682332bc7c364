/*
 * Lists the states a tablebase file can be in.
 */
package com.calvelix.chess.tablebase.download;

public enum DownloadStatus {
    NOT_AVAILABLE, DOWNLOAD_PENDING, DOWNLOAD_PAUSED, DOWNLOAD_RUNNING, DOWNLOAD_FAILED, AVAILABLE;
}
