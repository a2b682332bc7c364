/*
 * Is the base for the chained welcome pages. Subclasses supply the title, body, layout and button
 * texts, and the hooks for next and close. onCreate shows the body as HTML in a WebView, sets the
 * show-again checkbox, and wires the buttons. Each button saves the checkbox, dismisses the page
 * and then runs its hook, which is where subclasses open the next page. The paid flag and the
 * owner activity are passed to each later page.
 */
package com.calvelix.chess.dialog.welcome;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.dialog.BaseChessDialog;

public abstract class WelcomeDialog extends BaseChessDialog
{
   protected WebView webView;
   protected CheckBox autoShowCheckBox;
   protected Button nextButton;
   protected Button closeButton;
   protected boolean paid;

   public WelcomeDialog(final Activity activity, final GameController listener, boolean premium) {
      super(activity, listener);
      // The owner activity is set so that subclasses can pass getOwnerActivity() on when they
      // build the next dialog.
      setOwnerActivity(activity);
      paid = premium;
   }

   @Override
   protected void onCreate(Bundle bundle)
   {
      super.onCreate(bundle);

      setTitle(getTitleText());
      setContentView(getLayoutId());

      webView = (WebView) findViewById(R.id.welcome_content);
      autoShowCheckBox = (CheckBox) findViewById(R.id.welcome_show_again);
      nextButton = (Button) findViewById(R.id.welcome_next_button);
      closeButton = (Button) findViewById(R.id.welcome_close_button);

      webView.setBackgroundColor(Color.rgb(40, 40, 40));
      // buildHtml puts the body text inside a light-coloured div so that it reads on the dark
      // background set just above.
      webView.loadData(buildHtml(), "text/html", "utf-8");
      // The checkbox starts from shouldShowWelcome. Some subclasses override it to start unticked
      // whatever is stored.
      autoShowCheckBox.setChecked(shouldShowWelcome());
      // Layouts without a next button are allowed, and only the close button is required.
      if(nextButton != null) {
         nextButton.setText(getNextText());
         // The preference is saved and this page dismissed before the hook runs, so any page the
         // hook opens appears after this one closes.
         nextButton.setOnClickListener(view -> {
            saveShowWelcome();
            dismiss();
            onNextClicked();
         });
      }
      closeButton.setText(getCloseText());
      closeButton.setOnClickListener(view -> {
         saveShowWelcome();
         dismiss();
         onCloseClicked();
      });
      // Stretches the dialog to fill the window in both directions.
      getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
   }

   protected String buildHtml() {
      return String.format("<div style='color:#DDDDDD'>%s</div>", getBodyText());
   }


   protected boolean shouldShowWelcome() {
      // The stored preference is read with false passed as the default.
      return PrefsHelper.getBoolean2(getContext(), R.string.pref_game_show_welcome, false);
   }

   protected void saveShowWelcome() {
      // Whatever the checkbox shows when a button is pressed is stored, including a value forced
      // by a subclass's shouldShowWelcome.
      PrefsHelper.putBoolean(getContext(), R.string.pref_game_show_welcome, autoShowCheckBox.isChecked());
   }

   protected int getLayoutId() {
      return R.layout.welcome_dialog;
   }

   protected String getNextText() {
      return getContext().getString(R.string.welcome_next);
   }

   protected String getCloseText() {
      return getContext().getString(R.string.welcome_close);
   }

   protected abstract String getTitleText();

   protected abstract String getBodyText();

   protected void onNextClicked() { }

   protected abstract void onCloseClicked();
}
