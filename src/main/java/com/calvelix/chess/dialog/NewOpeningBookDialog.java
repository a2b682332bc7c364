/*
 * Lets the user fill in the name, author and description of an opening book. The book object
 * passed in is the one that gets changed. onCreate builds the views and copies the book's current
 * values into the fields. Add writes the fields back into that same object and closes the dialog,
 * but only when the name is non-empty. Cancel sets a flag first and then cancels.
 */
package com.calvelix.chess.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.openingbook.OpeningBook;

/**
 * Edits the name, author and description of the given opening book in place. Afterwards the
 * caller can check isCancelled.
 */
public class NewOpeningBookDialog extends BaseChessDialog {

    /*
     * Internal State
     */
    private boolean cancelled = false;

    /*
     * UI Components
     */
    private OpeningBook book;

    private TextView filenameLabel;
    private EditText nameField;
    private EditText authorField;
    private EditText descriptionField;
    private Button addButton;
    private Button cancelButton;

    /**
     * The book is kept by reference, so accepted edits land on the caller's own object rather than
     * on a copy.
     */
    public NewOpeningBookDialog(Activity activity, GameController controller, OpeningBook book) {
        super(activity, controller);
        setOwnerActivity(activity);
        this.book = book;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_opening_book_dialog);
        setTitle(R.string.dialog_new_opening_book_title);

        // capture the UI components
        filenameLabel = (TextView) findViewById(
                R.id.dialog_new_opening_book_filename);
        nameField = (EditText) findViewById(
                R.id.dialog_new_opening_book_name);
        authorField = (EditText) findViewById(
                R.id.dialog_new_opening_book_author);
        descriptionField = (EditText) findViewById(
                R.id.dialog_new_opening_book_description);

        addButton = (Button) findViewById(
                R.id.dialog_new_opening_book_add_button);
        cancelButton = (Button) findViewById(
                R.id.dialog_new_opening_book_cancel_button);

        // setup button listeners
        addButton.setOnClickListener(view -> onAddClicked());

        cancelButton.setOnClickListener(view -> onCancelClicked());

        // With a null book the fields keep whatever text the layout gives them.
        if (book != null) {
            filenameLabel.setText(book.getFileName());
            nameField.setText(book.getName());
            authorField.setText(book.getAuthor());
            descriptionField.setText(book.getDescription());
        }
    }

    /**
     * An empty name leaves the dialog open and the book untouched. Author and description may stay
     * empty and are still written.
     */
    private void onAddClicked() {
        if (nameField.getText().length() > 0) {
            book.setName(nameField.getText().toString());
            book.setAuthor(authorField.getText().toString());
            book.setDescription(descriptionField.getText().toString());
            // Closing with dismiss rather than cancel keeps the cancelled flag false, so the
            // caller reads this as accepted.
            dismiss();
        }
    }

    private void onCancelClicked() {
        // The flag is set before cancel, so it already reads true when the cancel and dismiss
        // listeners run.
        cancelled = true;
        cancel();
    }

    /**
     * Only the Cancel button makes this true.
     */
    public boolean isCancelled() { return (cancelled); }
}
