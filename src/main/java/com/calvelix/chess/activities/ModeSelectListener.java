/*
 * Passes the library at the selected spinner position in the activity's libraryAdapter to
 * GameLibraries.setCurrentLibrary; clearing the selection does nothing.
 */
package com.calvelix.chess.activities;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.library.GameLibraries;
import com.calvelix.chess.library.GameLibraryDefinition;

class ModeSelectListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    ModeSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The position is used as an index into libraryAdapter without a bounds check.
        GameLibraries.setCurrentLibrary(activity.libraryAdapter.getItem(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
