/*
 * Edits the name, author and description of a game library definition. onCreate copies the
 * definition's file name and fields into the views when one was given. The add button writes the
 * edited text back into that same object and dismisses, while the cancel button marks the dialog
 * cancelled. Callers read isCancelled after the dialog closes to tell the two outcomes apart.
 */
package com.calvelix.chess.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.library.GameLibraryDefinition;

public class NewLibraryDialog extends BaseChessDialog {

    /*
     * Internal State
     */
    private boolean cancelled = false;

    /*
     * UI Components
     */
    private GameLibraryDefinition library;

    private TextView filenameLabel;
    private EditText nameField;
    private EditText authorField;
    private EditText descriptionField;
    private Button addButton;
    private Button cancelButton;

    public NewLibraryDialog(Activity activity, GameController controller, GameLibraryDefinition library) {
        super(activity, controller);
        setOwnerActivity(activity);
        this.library = library;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_game_library_dialog);
        setTitle(R.string.dialog_new_game_library_title);

        // capture the UI components
        filenameLabel = (TextView) findViewById(
                R.id.dialog_new_game_library_filename);
        nameField = (EditText) findViewById(
                R.id.dialog_new_game_library_name);
        authorField = (EditText) findViewById(
                R.id.dialog_new_game_library_author);
        descriptionField = (EditText) findViewById(
                R.id.dialog_new_game_library_description);

        addButton = (Button) findViewById(
                R.id.dialog_new_game_library_add_button);
        cancelButton = (Button) findViewById(
                R.id.dialog_new_game_library_cancel_button);

        // setup button listeners
        addButton.setOnClickListener(view -> onAddClicked());

        cancelButton.setOnClickListener(view -> onCancelClicked());

        // With a null library the fields start empty.
        if (library != null) {
            filenameLabel.setText(library.getFileName());
            nameField.setText(library.getName());
            authorField.setText(library.getAuthor());
            descriptionField.setText(library.getDescription());
        }
    }

    private void onAddClicked() {
        // An empty name leaves the dialog open and the library unchanged; author and description
        // may be empty.
        if (nameField.getText().length() > 0) {
            library.setName(nameField.getText().toString());
            library.setAuthor(authorField.getText().toString());
            library.setDescription(descriptionField.getText().toString());
            dismiss();
        }
    }

    private void onCancelClicked() {
        // The flag is set before cancel() so it already reads true when cancel and dismiss
        // listeners run.
        cancelled = true;
        cancel();
    }

    /**
     * True only after the cancel button; closing the dialog any other way, such as with back,
     * leaves it false.
     */
    public boolean isCancelled() { return (cancelled); }
}
