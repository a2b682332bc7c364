/*
 * Shows the engines of a running game in a single-choice list with their role, name and, where
 * editable, level, and offers two buttons that act on the selected engine. The list adapter wraps
 * the engines field, which onCreate fills from the game's engine types after the adapter is
 * created. Selection state lives in selectedEngine. selectEngine and clearSelection set it and
 * refresh the buttons, so difficulty is enabled only for an editable engine and change only for
 * one the game can use. Clicks go to separate listener classes that receive this dialog.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.ChessLabels;
import com.calvelix.chess.GameController;
import com.calvelix.chess.engine.PlayerType;
import com.calvelix.chess.game2.AbstractChessGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BoardEnginesDialog extends BaseChessDialog {

    /*
     * The game whose engines are listed
     */
    AbstractChessGame registry;

    /*
     * UI Components
     */
    private GameEnginesAdapter engineAdapter;
    private ListView engineList;
    private Button difficultyButton;
    private Button changeButton;

    private View.OnClickListener difficultyClickListener = new ChangeDifficultyClickListener(this);
    private View.OnClickListener changeClickListener = new ChangeEngineClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);

    /**
     * The adapter holds this same list, so items added to it appear after notifyDataSetChanged.
     */
    List<PlayerType> engines = new ArrayList<PlayerType>();

    /**
     * null means no row is selected; both buttons are then disabled.
     */
    PlayerType selectedEngine = null;

    public BoardEnginesDialog(Context context, GameController controller, AbstractChessGame rgame) {
        super(context, controller);
        registry = rgame;
    }

    /**
     * Both selection methods need onCreate to have run, since updateButtons uses the buttons.
     */
    void selectEngine(PlayerType engine) {
        selectedEngine = engine;
        updateButtons();
    }

    final void clearSelection() {
        selectedEngine = null;
        updateButtons();
    }

    private void updateButtons() {
        difficultyButton.setEnabled(selectedEngine != null && registry.isEngineEditable(selectedEngine));
        changeButton.setEnabled(selectedEngine != null && registry.canUseEngine(selectedEngine));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.board_engines_dialog);
        setTitle(R.string.dialog_board_engines_header);

        engineAdapter = new GameEnginesAdapter(getContext(), engines);

        difficultyButton = (Button) findViewById(R.id.dialog_board_engine_difficulty_button);
        changeButton = (Button) findViewById(R.id.dialog_board_engine_change_button);
        difficultyButton.setOnClickListener(difficultyClickListener);
        changeButton.setOnClickListener(changeClickListener);

        engineList = (ListView) findViewById(R.id.dialog_board_engines_list_view);
        engineList.setAdapter(engineAdapter);
        engineList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        engineList.setOnItemClickListener(itemClickListener);

        // Filled after setAdapter, so notifyDataSetChanged is needed for the rows to show;
        // updateButtons then disables both buttons because nothing is selected yet.
        for (PlayerType pt : registry.getEngineTypes()) {
            engines.add(pt);
        }
        engineAdapter.notifyDataSetChanged();
        updateButtons();
    }

    public class GameEnginesAdapter extends ArrayAdapter<PlayerType> {

        public GameEnginesAdapter(Context context, List<PlayerType> engines) {
            // The layout id is passed to the superclass, but getView inflates its own rows.
            super(context, R.layout.board_engines_row, engines);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            PlayerType engine = getItem(index);

            GameEngineHolder holder;
            View v = convertView;
            // Only a recycled view whose tag is a GameEngineHolder is reused; otherwise a fresh
            // row is inflated and its holder stored as the tag for later reuse.
            if (v != null && v.getTag() != null && (v.getTag() instanceof GameEngineHolder)) {
                holder = (GameEngineHolder) v.getTag();
            } else {
                holder = new GameEngineHolder(
                        (v = inflater.inflate(R.layout.board_engines_row, null, false)));
                v.setTag(holder);
            }

            holder.roleText.setText(ChessLabels.describePlayerRole(getContext(), engine));

            String engineName = registry.getEngineName(engine);
            holder.nameText.setText(engineName);

            if (registry.isEngineEditable(engine)) {
                holder.difficultyText.setVisibility(View.VISIBLE);
                // The text is the localized level label and the level in parentheses, e.g. level 5
                // gives "(<label> 5)".
                holder.difficultyText.setText(String.format(Locale.getDefault(),"(%s %d)",
                        getContext().getString(R.string.inline_level),
                        registry.getEngineLevel(engine)));
            } else {
                holder.difficultyText.setVisibility(View.GONE);
            }

            return (v);
        }

        /**
         * Caches the three text views of one row so recycled rows skip findViewById.
         */
        public class GameEngineHolder {
            public TextView roleText;
            public TextView nameText;
            public TextView difficultyText;

            public GameEngineHolder(View v) {
                roleText = (TextView) v.findViewById(
                        R.id.dialog_board_engine_role);
                nameText = (TextView) v.findViewById(
                        R.id.dialog_board_engine_name);
                difficultyText = (TextView) v.findViewById(
                        R.id.dialog_board_engine_difficulty);
            }
        }
    }
}
