/*
 * Passes the opening book at the selected spinner position in the activity's openingBookAdapter to
 * OpeningBooks.setCurrentBook, always with true as the second argument; clearing the selection
 * does nothing.
 */
package com.calvelix.chess.activities;

import android.view.View;
import android.widget.AdapterView;

import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;

class OptionSelectListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    OptionSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        OpeningBooks.setCurrentBook(activity.openingBookAdapter.getItem(position), true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
