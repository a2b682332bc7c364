/*
 * Builds the dialog for starting a game against a remote server. onCreate collects every server
 * that is connected and allows challenges, fills the server and colour spinners, loads default
 * time, rating and flag values, and wires the buttons. Submission goes to
 * NewRemoteGameSubmitListener and server changes go to RemoteOpponentSelectedListener; both get
 * this dialog and can read its package-visible views. fillFromServer overwrites the form with one
 * server's stored preferences and enables only the options that server supports. The time fields
 * are shown only while the timed box is checked.
 */
package com.calvelix.chess.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.game.Side;
import com.calvelix.chess.model.ChessServer;

import java.util.ArrayList;
import java.util.List;

public class NewRemoteGameDialog extends BaseChessDialog
{
   static final String TAG = "NewRemoteGameDialog";

   /**
    * The two lists are filled together, so index i in serverNames labels the server at index i in
    * servers. The server spinner's positions index into both lists.
    */
   List<String> serverNames = new ArrayList<>();
   List<ChessServer> servers = new ArrayList<>();

   private LinearLayout timeLayout;
   Spinner serverSpinner;
   Spinner colorSpinner;
   TextView initialTimeMinView;
   TextView incrementSecView;
   CheckBox timedCheckBox;
   TextView minRatingView;
   TextView maxRatingView;
   CheckBox ratedCheckBox;
   CheckBox privateCheckBox;

   private Button submitButton;
   private Button cancelButton;

   private View.OnClickListener submitListener = new NewRemoteGameSubmitListener(this);
   private AdapterView.OnItemSelectedListener serverSelectedListener = new RemoteOpponentSelectedListener(this);
   /**
    * Cancel only closes the dialog and reports nothing back.
    */
   private View.OnClickListener cancelListener = view -> dismiss();
   private CompoundButton.OnCheckedChangeListener timedChangedListener = (buttonView, isChecked) -> setTimedOptionsVisible(isChecked);

   public NewRemoteGameDialog(final Context context, final GameController listener)
   {
      super(context, listener);
   }

   @Override
   protected void onCreate(Bundle bundle)
   {
      super.onCreate(bundle);

      setContentView(R.layout.new_remote_game_dialog);
      setTitle(R.string.dialog_new_remote_game_title);

      serverSpinner = (Spinner) findViewById(R.id.dialog_new_remote_game_server);
      colorSpinner = (Spinner) findViewById(R.id.dialog_new_remote_game_color);

      timeLayout = (LinearLayout) findViewById(R.id.dialog_new_remote_game_time_layout);
      initialTimeMinView = (TextView) findViewById(R.id.dialog_new_remote_game_initial_time_min);
      incrementSecView = (TextView) findViewById(R.id.dialog_new_remote_game_increment_time_sec);

      minRatingView = (TextView) findViewById(R.id.dialog_new_remote_game_min_opponent_rating);
      maxRatingView = (TextView) findViewById(R.id.dialog_new_remote_game_max_opponent_rating);
      timedCheckBox = (CheckBox) findViewById(R.id.dialog_new_remote_game_is_timed_game);
      ratedCheckBox = (CheckBox) findViewById(R.id.dialog_new_remote_game_is_rated_game);
      privateCheckBox = (CheckBox) findViewById(R.id.dialog_new_remote_game_is_private_game);

      submitButton = (Button) findViewById(R.id.dialog_new_remote_game_submit_button);
      cancelButton = (Button) findViewById(R.id.dialog_new_remote_game_cancel_button);

      // Servers that are disconnected or refuse challenges are left out. If none qualify, the
      // spinner is empty.
      for (final ChessServer server : gameListener.getServerManager().getServers()) {
         if (server.isConnected() && server.isChallengeAllowed()) {
            servers.add(server);
            serverNames.add(server.getName());
         }
      }

      final ArrayAdapter<String> serversAdapter = new ArrayAdapter<String>(getContext(),
                                                                                R.layout.spinner_item,
                                                                                serverNames
      );
      serversAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
      serverSpinner.setAdapter(serversAdapter);
      serverSpinner.setOnItemSelectedListener(serverSelectedListener);
      serverSpinner.setSelection(0);

      // The order here must match colorToIndex: 0 is no preference, 1 is white and 2 is black.
      final ArrayAdapter<String> colorsAdapter = new ArrayAdapter<String>(getContext(),
                                                                          R.layout.spinner_item,
                                                                          new String[]{getContext().getString(R.string.dialog_new_remote_game_color_no_preference),
                                                                                       getContext().getString(R.string.dialog_new_remote_game_color_white),
                                                                                       getContext().getString(R.string.dialog_new_remote_game_color_black)});
      colorsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
      colorSpinner.setAdapter(colorsAdapter);

      // These are defaults until fillFromServer loads one server's values. That example gives a
      // 2-minute game with a 12-second increment and accepts ratings from 0 to 9999.
      initialTimeMinView.setText(Integer.valueOf(2).toString());
      incrementSecView.setText(Integer.valueOf(12).toString());
      minRatingView.setText(Integer.valueOf(0).toString());
      maxRatingView.setText(Integer.valueOf(9999).toString());
      timedCheckBox.setChecked(false);
      ratedCheckBox.setChecked(false);
      privateCheckBox.setChecked(false);

      submitButton.setOnClickListener(submitListener);
      cancelButton.setOnClickListener(cancelListener);
      // The listener is attached only after setChecked(false) has run, so that call did not fire
      // it. The explicit call on the next line therefore sets timeLayout's first visibility.
      timedCheckBox.setOnCheckedChangeListener(timedChangedListener);
      setTimedOptionsVisible(timedCheckBox.isChecked());
   }

   private void setTimedOptionsVisible(boolean value) {
      timeLayout.setVisibility(value ? View.VISIBLE : View.GONE);
   }

   // Position of the side in the color spinner (0 = no preference)
   private int colorToIndex(final Side color)
   {
      // Any side other than WHITE or BLACK maps to "no preference". A null color would throw,
      // because Java's switch on an enum dereferences it.
      switch (color) {
         case WHITE:
            return 1;
         case BLACK:
            return 2;
         default:
            return 0;
      }
   }

   /**
    * Copies the server's saved colour, time, rating and flag choices into the form. A checkbox for
    * an option the server lacks is disabled. When the timed box changes state, its listener shows
    * or hides the time fields.
    */
   void fillFromServer(final ChessServer server)
   {
      colorSpinner.setSelection(colorToIndex(server.getColorPreference()));
      initialTimeMinView.setText(Integer.toString(server.getInitialTimeMin()));
      incrementSecView.setText(Integer.toString(server.getIncrementTimeSec()));
      // The user can toggle timed play only if the server offers both kinds of game. Otherwise the
      // box is locked: checked for a timed-only server, unchecked for an untimed-only one.
      if (server.supportsTimedGames() && server.supportsUntimedGames()) {
         timedCheckBox.setEnabled(true);
         timedCheckBox.setChecked(server.isTimedGame());
      } else {
         timedCheckBox.setEnabled(false);
         timedCheckBox.setChecked(server.supportsTimedGames());
      }
      minRatingView.setText(Integer.toString(server.getMinRating()));
      maxRatingView.setText(Integer.toString(server.getMaxRating()));
      ratedCheckBox.setEnabled(server.supportsRatedGames());
      ratedCheckBox.setChecked(server.supportsTimedGames() && server.isRatedGame());
      privateCheckBox.setEnabled(server.supportsPrivateGames());
      // A private game can be preselected only on a server that supports private games.
      privateCheckBox.setChecked(server.supportsPrivateGames() && server.isPrivateGame());
   }
}
