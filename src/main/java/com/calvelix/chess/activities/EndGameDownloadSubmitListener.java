package com.calvelix.chess.activities;

import android.app.Activity;
import android.content.Intent;

import com.calvelix.chess.R;
import com.calvelix.chess.dialog.EndgameDownloadConfirmDialogs;

/**
 * A listener for the endgame file download confirmation dialog.
 */
class EndGameDownloadSubmitListener implements EndgameDownloadConfirmDialogs.OnSubmitListener {

    final EndGameFileDownloadActivity activity;
    final String downloadUrl;

    EndGameDownloadSubmitListener(EndGameFileDownloadActivity activity, String downloadUrl) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Notify the calling activity that the user wants to download an endgame file
     */
    @Override
    public void onSubmit() {
        Intent intent = new Intent();
        // The caller must read the URL back under this exact extra key.
        intent.putExtra("com.calvelix.chess.activities.EndGameFileDownloadActivity.DOWNLOAD_URL_PARAMETER", downloadUrl);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onError(String errNumMsg) {
        // errNumMsg fills the placeholder in the localised message. The activity stays open.
        activity.showErrorDialog(String.format(activity.getString(R.string.endgame_file_download_unable_to_download), errNumMsg));
    }
}
