/*
 * Shows a dialog for viewing and editing the comment attached to a move. The constructor stores
 * the starting text and a listener, and onCreate puts the text into the editor and wires the three
 * buttons. Only submit reports text back. Clear just empties the editor, and cancel closes without
 * reporting.
 */
package com.calvelix.chess.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;

/**
 * User interface dialog for displaying (and editing) a comment attached to a move.
 *
 */
public class CommentaryDialog extends BaseChessDialog {

    private TextView editor;

    private Button submitButton;
    private Button cancelButton;
    private Button clearButton;

    /**
     * Starting text copied into the editor in onCreate; later edits live only in the editor, not
     * in this field.
     */
    private String commentText;

    private CommentChangedListener listener;

    public CommentaryDialog(Activity context, GameController controller, String comment, CommentChangedListener callback) {
        super(context, controller);
        // Records the given activity as the dialog's owner activity.
        setOwnerActivity(context);
        commentText = comment;
        listener = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commentary_dialog);
        setTitle(R.string.dialog_commentary_title);

        editor = (TextView)findViewById(R.id.dialog_commentary_editor);

        submitButton = (Button)findViewById(R.id.dialog_commentary_submit_button);
        cancelButton = (Button)findViewById(R.id.dialog_commentary_cancel_button);
        clearButton  = (Button)findViewById(R.id.dialog_commentary_clear_button);

        submitButton.setOnClickListener((view) -> saveComment());
        cancelButton.setOnClickListener((view) -> cancelEditing());
        clearButton.setOnClickListener((view) -> clearText());

        editor.setText(commentText);
    }

    /**
     * Reports the editor's current text, which is empty if it was cleared, then closes. With a
     * null listener the text is dropped.
     */
    private void saveComment() {
        if(listener != null) {
            listener.onCommentChanged(editor.getText().toString());
        }
        dismiss();
    }

    /**
     * Uses cancel() rather than dismiss(), so any cancel listener set on the dialog runs, and
     * nothing reaches CommentChangedListener.
     */
    private void cancelEditing() {
        cancel();
    }

    /**
     * Only empties the editor; the empty text reaches the listener only if submit is pressed
     * afterwards.
     */
    private void clearText() {
        editor.setText("");
    }

    public interface CommentChangedListener {
        void onCommentChanged(String text);
    }
}
