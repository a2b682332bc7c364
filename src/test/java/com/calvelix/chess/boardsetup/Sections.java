/*
 * Lets section tests run the main screen without a device. launch stores a local server URL, makes
 * both server services reachable by bindService, and builds PaidMainActivity through its launcher
 * intent. show, menu and answer then open a section, tap its toolbar and complete an activity it
 * started for result. Each step ends by idling the main looper, so posted work has run before the
 * caller inspects views.
 */
package com.calvelix.chess.boardsetup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;

import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.options.NavigationItem;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.paid.activities.PaidMainActivity;
import com.calvelix.chess.servers.freechess.FreeChessServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens main-screen sections the way the drawer does, and drives their menus and pickers. */
class Sections {
    /**
     * Extra-name prefix of the file picker; callers append RETURN_FILE or EXTENSION to it.
     */
    static final String FILES = "com.calvelix.chess.activities.FileSelectActivity.";

    /** Lets bindService reach the manifest's server service, as Android would create it. */
    static <T extends Service> void provide(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Each call creates a new service instance, and its onBind binder is registered for an
        // intent that names only the class.
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    static PaidMainActivity start() {
        return launch().get();
    }

    static ActivityController<PaidMainActivity> launch() {
        // Stored before the services and the activity are created, so the app starts with this
        // loopback URL in its preferences.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), R.string.pref_kchess_server_url, "http://127.0.0.1:9/");
        provide(FreeChessServer.class);
        provide(BuiltInChessServer.class);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PaidMainActivity.class);
        // setup() takes the activity through create, start and resume, and the idle that follows
        // runs whatever those steps posted.
        ActivityController<PaidMainActivity> activity = Robolectric.buildActivity(PaidMainActivity.class, launch).setup();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment show(PaidMainActivity activity, NavigationItem section) {
        return show(activity, section, 0);
    }

    /** Shows the section; where it has a category spinner, the entry at position is chosen. */
    static Fragment show(PaidMainActivity activity, NavigationItem section, int position) {
        activity.showSection(section);
        idle();
        Spinner spinner = activity.findViewById(R.id.action_bar_navigation_list);
        // A section with no spinner, or with a spinner that has no listener, is returned as shown.
        // Otherwise the listener is called directly, with a null view and the position also used
        // as the id.
        if (spinner != null && spinner.getOnItemSelectedListener() != null) {
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
            idle();
        }
        return content(activity);
    }

    static Fragment content(PaidMainActivity activity) {
        // The content frame holds the section shown now, which can be replaced after a result, so
        // callers read it again instead of keeping an older fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A tap on the section's toolbar item. */
    static void menu(Fragment fragment, int id) {
        Toolbar toolbar = fragment.getView().findViewById(R.id.secondary_menu);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Answers the activity the section started for a result. */
    static Intent answer(Activity activity, String extra, String value) {
        // Takes the next start-for-result that the activity recorded and answers it with RESULT_OK
        // and a single extra. It returns the started intent so callers can check what was asked
        // for.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(extra, value));
        idle();
        return started;
    }
}
