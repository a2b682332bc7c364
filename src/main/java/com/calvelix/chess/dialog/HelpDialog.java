/*
 * Shows a full-screen help page for one navigation topic. The constructor records the topic.
 * onCreate maps the topic to a string resource, wraps that HTML in a body with light text and
 * loads it into a WebView on a dark background. A close button dismisses the dialog.
 */
package com.calvelix.chess.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.calvelix.chess.R;
import com.calvelix.chess.GameController;
import com.calvelix.chess.activities.options.NavigationItem;

public class HelpDialog extends BaseChessDialog {

    /*
     * Internal state
     */
    private NavigationItem topic;

    /*
     * UI Components
     */
    private WebView webView;
    private Button closeButton;

    public HelpDialog(Activity activity, GameController controller, NavigationItem selector) {
        super(activity, controller);
        setOwnerActivity(activity);
        topic = selector;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_dialog);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        webView = (WebView) findViewById(R.id.help_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(Color.rgb(40, 40, 40));

    	// Using the assets folder as base URL lets relative links and images in the help text
    	// resolve to files bundled in the app's assets.
    	webView.loadDataWithBaseURL(
                "file:///android_asset/",
                buildHelpHtml(),
    			"text/html",
    			"utf-8",
    			null);
    	
        closeButton = (Button) findViewById(R.id.help_close_button);
        closeButton.setOnClickListener(new DismissClickListener(this));

        setTitle(getContext().getString(R.string.help_title));
    }

    protected String buildHelpHtml() {
        String html = getContext().getString(getHelpTextId());
        // The light grey text stays readable on the dark grey background set in onCreate.
        return(String.format("<body style='color:#DDDDDD'>%s</body>", html));
    }

    protected int getHelpTextId() {
        // A null topic makes this switch throw NullPointerException; topics without a case fall
        // through to the board help.
        switch(topic) {
            case BOARDS:
                return(R.string.help_board);
            case CHALLENGES:
                return(R.string.help_challenges);
            case ENGINES:
                return(R.string.help_engines);
            case FREE_CHESS_SERVER:
                return(R.string.help_freechess_server);
            case FACEBOOK:
                return(R.string.help_facebook);
            case GAMES:
                return(R.string.help_games);
            case HAWK_CHESS_SERVER:
                return(R.string.help_hawk_chess_server);
            case LIBRARIES:
                return(R.string.help_libraries);
            case BOARD_SETUP:
                return(R.string.help_board_setup);
            case PLAYERS:
                return(R.string.help_players);
            case SEEKS:
                return(R.string.help_seeks);
        }

        return(R.string.help_board);
    }
}
