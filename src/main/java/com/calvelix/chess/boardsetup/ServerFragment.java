/*
 * Shows the login form for one chess server, chosen by the "serverName" argument, and runs
 * connect, login, logout, registration and username change for it. onCreate registers the fragment
 * as a state listener on the server manager and onDestroy removes it. Each event reloads the
 * server, and attach or detach events also refresh the form. Login and logout run on separate
 * threads, and view updates are posted through handler. updateFieldVisibility picks which inputs
 * show from the login modes the server supports, and updateConnectionState switches the form
 * between connected and not-connected. Menu actions come from a secondary toolbar in the layout or
 * from the activity options menu, and both are handled by onOptionsItemSelected.
 */
package com.calvelix.chess.boardsetup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvelix.chess.AnalyticsTracker;
import com.calvelix.chess.ChessException;
import com.calvelix.chess.R;
import com.calvelix.chess.activities.MainActivity;
import com.calvelix.chess.dialog.InvalidUserDialogs;
import com.calvelix.chess.dialog.RegisterServerDialog;
import com.calvelix.chess.dialog.UpdateUserNameDialog;
import com.calvelix.chess.game.library.ErrorCode;
import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.model.ChessServer;
import com.calvelix.chess.model.ChessServerManager;
import com.calvelix.chess.model.ServerAttachmentEvent;
import com.calvelix.chess.model.ServerException;
import com.calvelix.chess.model.ServerStateListener;
import com.calvelix.chess.servers.freechess.FreeChessServer;

public class ServerFragment extends BaseChessFragment implements ServerStateListener, Toolbar.OnMenuItemClickListener {
  private static final String TAG = "ServerFragment";
  /**
   * May be null when the lookup finds nothing, which is why most view code checks it before use.
   */
  private ChessServer server;
  private TextView statusView;
  private TextView usernameLabel;
  private TextView passwordLabel;
  private TextView accountLabel;
  EditText usernameField;
  private EditText passwordField;
  private CheckBox guestCheckBox;
  private CheckBox rememberPasswordCheckBox;
  private Spinner accountSpinner;
  private TextView messageView;
  private Toolbar toolbar;

  /**
   * Wraps an Account so the spinner, through ArrayAdapter's use of toString, shows the account
   * name while the Account object stays available.
   */
  private class AccountView {
    private Account account;

    public AccountView(Account account) {
      this.account = account;
    }

    public Account getAccount() {
      return account;
    }

    @Override
    public String toString() {
      return account.name;
    }
  }

  private ArrayAdapter<AccountView> accountAdapter;
  private MenuItem loginItem;
  private MenuItem logoutItem;
  private MenuItem registerItem;
  private MenuItem changeUsernameItem;
  /**
   * Set once onDestroy has run, so visibility updates still queued on handler do nothing.
   */
  private boolean destroyed = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    super.onCreate(savedInstanceState);
    // Registered before the server is loaded so no attach or detach event is missed. onDestroy
    // removes the listener.
    gameController.getServerManager().addStateListener(this);
    loadServer();
  }

  /**
   * Re-resolves the server by the "serverName" argument each time. onStateChanged relies on this
   * to pick up a server that was attached or detached.
   */
  private void loadServer() {
    Bundle arguments = getArguments();
    server = gameController.getServerManager().getServerByName(arguments.getString("serverName"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.server, container, false);
    accountAdapter = new ArrayAdapter<AccountView>(getActivity(), R.layout.spinner_item);
    accountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    statusView = fragmentView.findViewById(R.id.server_status);
    usernameLabel = fragmentView.findViewById(R.id.label_server_username);
    passwordLabel = fragmentView.findViewById(R.id.label_server_password);
    accountLabel = fragmentView.findViewById(R.id.label_server_account);
    usernameField = fragmentView.findViewById(R.id.server_username);
    passwordField = fragmentView.findViewById(R.id.server_password);
    guestCheckBox = fragmentView.findViewById(R.id.server_guest_login);
    rememberPasswordCheckBox = fragmentView.findViewById(R.id.server_remember_password);
    accountSpinner = fragmentView.findViewById(R.id.server_account);
    messageView = fragmentView.findViewById(R.id.dialog_server_message);
    toolbar = (Toolbar) fragmentView.findViewById(R.id.secondary_menu);
    if (toolbar != null) {
      toolbar.getMenu().clear();
      toolbar.inflateMenu(R.menu.server);
      toolbar.setOnMenuItemClickListener(this);
    }
    // The status view is display-only, so it is disabled.
    statusView.setEnabled(false);
    accountSpinner.setAdapter(accountAdapter);
    refreshFields();
    return fragmentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Recomputed on every resume because the server's supported modes or challenge state may have
    // changed.
    updateFieldVisibility();
  }

  @Override
  public void onDestroy() {
    gameController.getServerManager().removeStateListener(this);
    super.onDestroy();
    // Set after super returns. Runnables already posted check this flag before touching views.
    destroyed = true;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if (getActivity() instanceof MainActivity && !((MainActivity) getActivity()).isDrawerInitialized()) {
      if (toolbar != null) {
        findMenuItems(toolbar.getMenu());
      } else {
        inflater.inflate(R.menu.server, menu);
        findMenuItems(menu);
      }
    } else {
      // No menu here; updateConnectionState skips null items
      loginItem = null;
      logoutItem = null;
      registerItem = null;
      changeUsernameItem = null;
    }
    // Runs after the item fields are set, so menu visibility matches the current connection state.
    updateConnectionState();
  }

  private void findMenuItems(Menu menu) {
    loginItem = menu.findItem(R.id.menu_server_login);
    logoutItem = menu.findItem(R.id.menu_server_logout);
    registerItem = menu.findItem(R.id.menu_server_register);
    changeUsernameItem = menu.findItem(R.id.menu_server_change_username);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.menu_server_login) {
      login();
      return true;
    } else if (id == R.id.menu_server_logout) {
      logout();
      return true;
    } else if (id == R.id.menu_server_register) {
      showRegisterDialog();
      return true;
    } else if (id == R.id.menu_server_change_username) {
      showChangeUsernameDialog();
      return true;
    }
    return false;
  }

  /**
   * Posted so it can be called from the login and logout threads. A null server hides every input.
   */
  private void updateFieldVisibility() {
    handler.post(
      () -> {
        if (destroyed) {
          return;
        }
        // The username shows when challenges are allowed or the server has no account login.
        // Example: an account-login server without challenge allowed hides the username and shows
        // the account spinner.
        usernameLabel.setVisibility(server != null && ((server.isChallengeAllowed()) || !server.supportsAccountLogin()) ? View.VISIBLE : View.GONE);
        passwordLabel.setVisibility(server != null && server.supportsCredentialLogin() ? View.VISIBLE : View.GONE);
        accountLabel.setVisibility(server != null && server.supportsAccountLogin() ? View.VISIBLE : View.GONE);
        usernameField.setVisibility(server != null && ((server.isChallengeAllowed()) || !server.supportsAccountLogin()) ? View.VISIBLE : View.GONE);
        passwordField.setVisibility(server != null && server.supportsCredentialLogin() ? View.VISIBLE : View.GONE);
        guestCheckBox.setVisibility(server != null && server.supportsGuestLogin() ? View.VISIBLE : View.GONE);
        // Remember-password is offered only for credential login, and only while challenges aren't
        // yet allowed.
        rememberPasswordCheckBox.setVisibility(server != null && server.supportsCredentialLogin() && !server.isChallengeAllowed() ? View.VISIBLE : View.GONE);
        accountSpinner.setVisibility(server != null && server.supportsAccountLogin() ? View.VISIBLE : View.GONE);
      }
    );
  }

  private void updateConnectionState() {
    // Nothing to update before onCreateView or after the view is gone.
    if (getView() == null) {
      return;
    }
    handler.post(
      () -> {
        if (isAdded()) {
          // "Connected" needs both isConnected and isChallengeAllowed. A server that is connected
          // but not yet challenge-allowed shows the not-connected form.
          if (server != null && server.isConnected() && server.isChallengeAllowed()) {
            statusView.setText(R.string.dialog_server_connected);
            usernameField.setEnabled(false);
            passwordField.setEnabled(false);
            accountSpinner.setEnabled(false);
            guestCheckBox.setEnabled(false);
            // isGuest() selects the guest label and checks the guest box. Otherwise the user
            // name is shown.
            if (server.isGuest()) {
              guestCheckBox.setText(R.string.dialog_server_logged_in_as_guest);
            } else {
              guestCheckBox.setText(String.format(getString(R.string.dialog_server_logged_in_as_user), server.getUserName()));
            }
            if (loginItem != null) {
              loginItem.setVisible(false);
            }
            if (logoutItem != null) {
              logoutItem.setVisible(true);
            }
            if (registerItem != null) {
              registerItem.setVisible(false);
            }
            if (changeUsernameItem != null) {
              changeUsernameItem.setVisible(server.supportsChangeUsername());
            }
            usernameField.setText(server.getUserName());
            guestCheckBox.setChecked(server.isGuest());
          } else {
            statusView.setText(R.string.dialog_server_not_connected);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            accountSpinner.setEnabled(true);
            guestCheckBox.setEnabled(true);
            guestCheckBox.setText(R.string.dialog_server_login_guest);
            if (loginItem != null) {
              loginItem.setVisible(true);
            }
            if (logoutItem != null) {
              logoutItem.setVisible(false);
            }
            if (registerItem != null) {
              // Register is offered only when logged out and only if the server supports
              // registration. A null server hides it.
              registerItem.setVisible(server != null ? server.supportsRegistration() : false);
            }
            if (changeUsernameItem != null) {
              changeUsernameItem.setVisible(false);
            }
          }
        }
      }
    );
  }

  private void refreshFields() {
    // Only runs while a server is resolved and the fragment is added, since it writes to the form
    // views.
    if (server != null && isAdded()) {
      usernameField.setText(server.getLoginUsername());
      // The password is filled only for isRememberPassword(). The remember box mirrors the same flag.
      if (server.isRememberPassword()) {
        passwordField.setText(server.getLoginPassword());
      }
      rememberPasswordCheckBox.setChecked(server.isRememberPassword());
      // The help message is picked by server type. Other server types leave the message view as it
      // was.
      if (server instanceof BuiltInChessServer) {
        messageView.setText(Html.fromHtml(getString(R.string.dialog_server_message_hawk_chess)));
      } else if (server instanceof FreeChessServer) {
        messageView.setText(Html.fromHtml(getString(R.string.dialog_server_message_free_chess)));
      }
      updateFieldVisibility();
      updateConnectionState();
      // If listing accounts throws any exception, the list is cleared and the spinner disabled, so
      // no stale account can be chosen.
      if (server.supportsAccountLogin()) {
        try {
          Account[] accounts = server.listAccounts(AccountManager.get(getActivity()));
          accountAdapter.clear();
          for (Account account : accounts) {
            accountAdapter.add(new AccountView(account));
          }
          accountSpinner.setEnabled(true);
        } catch (Exception e) {
          accountAdapter.clear();
          accountSpinner.setEnabled(false);
        }
      }
    }
  }

  /**
   * Example: a FreeChessServer gives "server_event//FreeChessServer". This requires a non-null
   * server.
   */
  private String getEventTag() {
    return "server_event//" + server.getClass().getSimpleName();
  }

  /**
   * Reads every form value on the calling thread and passes them to the login thread as plain
   * arguments.
   */
  final void login() {
    analytics.trackEvent(getEventTag(), "login");
    String username = getUsername();
    String password = getPassword();
    Account account = getSelectedAccount();
    boolean guestLogin = isGuestSelected();
    boolean rememberPassword = isRememberPasswordChecked();
    // A username is required unless guest login is chosen or the server uses account login.
    // Example: empty username, guest unchecked, no account login shows the enter-username error.
    if (!guestLogin && !server.supportsAccountLogin() && (username == null || username.equals(""))) {
      showError(R.string.message_server_enter_username);
    } else {
      // isChallengeAllowed marks an already logged-in session, so a second login is refused with
      // an error.
      if (!server.isChallengeAllowed()) {
        startLoginThread(username, password, account, guestLogin, rememberPassword);
      } else {
        showError(R.string.message_server_already_connected_and_logged_in, server);
      }
    }
  }

  /**
   * Runs the full login again with whatever the form holds now.
   */
  public void resumeLogin() {
    Log.i(TAG, "Continuing with login...");
    login();
  }

  private void startLoginThread(String username, String password, Account account, boolean guestLogin, boolean rememberPassword) {
    // Connect and login block, so they run on a named background thread.
    new Thread(() -> connectAndLogin(username, password, account, guestLogin, rememberPassword), "server-login-thread").start();
  }

  private boolean isGuestSelected() {
    return guestCheckBox.isChecked();
  }

  private Account getSelectedAccount() {
    // Returns null when the spinner has no accounts.
    return accountSpinner.getSelectedItem() != null ? ((AccountView) accountSpinner.getSelectedItem()).getAccount() : null;
  }

  private boolean isRememberPasswordChecked() {
    return rememberPasswordCheckBox.isChecked();
  }

  private String getPassword() {
    return passwordField.getText().toString();
  }

  private String getUsername() {
    return usernameField.getText().toString();
  }

  private void logout() {
    analytics.trackEvent(getEventTag(), "logout");
    // Disconnecting runs on its own thread. disconnectServer hides the progress shown here.
    if (server.isConnected()) {
      showProgress(R.string.message_server_disconnecting, server);
      new Thread(
        () -> {
          disconnectServer();
          updateFieldVisibility();
        }
      )
      .start();
    } else {
      showError(R.string.message_server_not_connected, server);
    }
  }

  final void showRegisterDialog() {
    analytics.trackEvent(getEventTag(), "register");
    // AccountListener wraps this fragment and is handed to the dialog.
    new RegisterServerDialog(getActivity(), gameController, server, new AccountListener(this)).show();
  }

  private void showChangeUsernameDialog() {
    analytics.trackEvent(getEventTag(), "update_username");
    new UpdateUserNameDialog(getActivity(), gameController, server).show();
  }

  private boolean ensureConnected() {
    // Connects only if not already connected. The progress is hidden on both outcomes, and false
    // is returned only when connect() reports failure.
    if (!server.isConnected()) {
      showProgress(R.string.message_server_connecting, server);
      try {
        if (!server.connect()) {
          showError(R.string.message_server_unable_to_connect, server);
          return false;
        }
      } finally {
        hideProgress();
      }
    }
    return true;
  }

  private void connectAndLogin(String username, String password, Account account, boolean guestLogin, boolean rememberPassword) {
    if (ensureConnected()) {
      performLogin(username, password, account, guestLogin, rememberPassword);
    }
  }

  private void disconnectServer() {
    try {
      server.disconnect();
    } catch (ChessException e) {
      showError(R.string.message_server_unexpected_error_disconnecting, server, e.getMessage());
    } finally {
      hideProgress();
      updateConnectionState();
    }
  }

  /**
   * Guest login needs guest support and the box checked. Credential login needs credential support
   * and the box unchecked, so it wins over account login even when an account is selected.
   * Example: a server with guest and credential support and the box checked calls loginAsGuest.
   */
  private void performLogin(String username, String password, Account account, boolean guestLogin, boolean rememberPassword) {
    boolean loginSuccessful = false;
    // The modes are checked in the order guest, credential, account. If none applies,
    // loginSuccessful stays false and the failure branch runs.
    boolean useAccountLogin = server.supportsAccountLogin() && account != null;
    boolean useGuestLogin = server.supportsGuestLogin() && isGuestSelected();
    boolean useCredentialLogin = server.supportsCredentialLogin() && !isGuestSelected();
    showProgress(R.string.message_server_logging_in, server);
    try {
      if (useGuestLogin) {
        loginSuccessful = server.loginAsGuest();
      } else if (useCredentialLogin) {
        loginSuccessful = server.login(username, password);
      } else if (useAccountLogin) {
        loginSuccessful = server.loginWithAccount(getActivity(), account, true);
      }
    } catch (ServerException e) {
      // INVALID_USER gets its own dialog, and other server errors are shown directly.
      if (e.getError() == ErrorCode.INVALID_USER) {
        showInvalidUserDialog();
      } else {
        showError(e);
      }
    } catch (ChessException e) {
      showError(e);
    } catch (Exception e) {
      showError(R.string.message_server_unexpected_error_logging_in, server, e.getMessage());
      AnalyticsTracker.logError(TAG, "Unexpected error logging in to server", e);
    } finally {
      // Progress is hidden and the state refreshed before the result is examined, whether or not
      // an exception occurred.
      hideProgress();
      updateConnectionState();
    }
    if (loginSuccessful) {
      showToast(R.string.message_server_connected, server);
      server.setLoginUsername(username);
      server.setRememberPassword(rememberPassword);
      // The password is stored only when remember is checked. Otherwise it is cleared to an empty
      // string.
      server.setLoginPassword(rememberPassword ? password : "");
      server.unlinkAccount(account);
    } else {
      // On failure the saved password and remember flag are cleared and the connection is dropped.
      // The error shows from finally, so it appears even if disconnect throws.
      try {
        server.setRememberPassword(false);
        server.setLoginPassword("");
        server.disconnect();
      } finally {
        showError(R.string.message_server_unable_to_login, server);
      }
    }
    // Visibility depends on challenge state, which login may have changed.
    updateFieldVisibility();
  }

  private void showInvalidUserDialog() {
    handler.post(
      () -> {
        // Skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
          InvalidUserDialogs.createInvalidUserDialog(getActivity(), new DialogListener(this)).show();
        }
      }
    );
  }

  @Override
  public void onStateChanged(ChessServerManager manager, ServerAttachmentEvent event, Object message, Object object) {
    handler.post(
      () -> {
        // Every event reloads the server, but only attach and detach events refresh the form.
        loadServer();
        switch (event) {
          case SERVER_ATTACHED:
          case SERVER_DETACHED:
            refreshFields();
        }
      }
    );
  }

  @Override
  protected String getScreenName() {
    // Example: a server named X gives "SERVER//X". With no server it gives "SERVER//NONE".
    return "SERVER//" + (server != null ? server.getName() : "NONE");
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Toolbar clicks go through the same handler as options menu selections.
    return onOptionsItemSelected(item);
  }
}
