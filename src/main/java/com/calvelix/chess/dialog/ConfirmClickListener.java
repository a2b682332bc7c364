/*
 * Turns the new-tournament-engine dialog's fields into a submission. It reads the name and
 * difficulty level, looks up the chosen opening book by name, passes everything with the dialog's
 * selected engine to the optional callback, and then closes the dialog.
 */
package com.calvelix.chess.dialog;

import android.view.View;

import com.calvelix.chess.adapter.LevelItem;
import com.calvelix.chess.openingbook.OpeningBook;
import com.calvelix.chess.openingbook.OpeningBooks;

class ConfirmClickListener implements View.OnClickListener {
    final NewTournamentEngineDialog dialog;

    ConfirmClickListener(NewTournamentEngineDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String nameText = dialog.nameField.getText().toString();
        int diff = ((LevelItem) dialog.difficultySpinner.getSelectedItem()).getLevel();

        OpeningBook book = null;
        // Position 0 of the book spinner means no book, so book stays null. If no loaded book has
        // a matching name, it also stays null. When several books share a name, the first one
        // wins.
        if(dialog.openingBookSpinner.getSelectedItemPosition() > 0) {
            String bookName = (String) dialog.openingBookSpinner.getSelectedItem();
            for(OpeningBook potentialBook : OpeningBooks.getBooks(dialog.getContext())) {
                if(potentialBook.getName().equals(bookName)) {
                    book = potentialBook;
                    break;
                }
            }
        }
        // The dialog is dismissed whether or not a callback is set, so a missing callback silently
        // drops the input.
        if(dialog.callback != null) dialog.callback.onSubmit(nameText, dialog.selectedEngine, book, diff);

        dialog.dismiss();
    }
}
