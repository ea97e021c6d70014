/*
 * Drives the app's main menu through staged setup: device registration, then scorekeeper login,
 * then new, restored or demo games, queued-game uploads and app updates. Button visibility is
 * recomputed from shared state (m_psi, m_terminal, m_game and the saved game files) in
 * updateGameButtons and initializeViewOnce. Login, game and file dialogs report back through the
 * callback interfaces this class implements, and finished games are handed to the hosting activity
 * through MainMenuCallback. Queued games go one file at a time: sendQueueGames starts one upload,
 * gameFileSent schedules the next pass 200 ms later, and the chain stops when the folder is empty
 * or a send fails. An update check builds a Terminal whose callback leads to performUpdate, which
 * compares versions and can pass a downloaded package to the system installer.
 */
package com.meltalin.pointstreakscoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Main menu: device registration, scorekeeper login, game creation/restore, queued games and updates.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener, DialogClickListener, LoginDialogCallback, NewGameCallback, GameFileCallback, TerminalCallback, UpdateFileCallback {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Button fields stay null until onCreateView runs, so code that can run earlier checks them
     * for null before touching them.
     */
    Button m_btnNewGame;
    Button m_btnLogout;
    Button m_btnGameDetails;
    Button m_btnRestoreGame;
    Button m_btnQueuedGames;
    Button m_btnUpdate;
    Button m_btnAdminMenu;

    /**
     * Holds only the most recently built alert; onPause dismisses it so it does not stay up over a
     * paused fragment.
     */
    AlertDialog m_alertDialog;
    /**
     * Set in onAttach; receives login, logout, game-created and game-restored events.
     */
    MainMenuCallback mainMenuCallback;

    /**
     * Registration state; isAppSetup decides whether the first button acts as Register or Login.
     */
    private MeltalinPSI m_psi;
    /**
     * Built once the device is registered, or as a demo terminal; carries the logged-in
     * scorekeeper and is passed to every dialog and GameFile.
     */
    private Terminal m_terminal;
    private Game m_game;
    /**
     * Shown during a restore; gameLoaded dismisses it and gameLoadingStatus rewrites its message.
     */
    private ProgressDialog waitDialog;
    /**
     * Becomes true after the first initializeViewOnce pass that reaches its end, so the login
     * dialog opens on its own at most once.
     */
    private boolean m_bOnce;
    /**
     * True while a queued-game upload chain is running; updateGameButtons keeps the Queued Games
     * button hidden while it is set.
     */
    private boolean m_bQueueInProgress;

    /**
     * One reusable toast, so each new message replaces the last instead of queueing behind it.
     */
    Toast m_toast;
    /**
     * Terminal whose updateToVersion performUpdate reads; either the login terminal or a fresh one
     * from checkForUpdate.
     */
    Terminal m_updateTerminal;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing here, on attach, surfaces a host activity without MainMenuCallback before any
        // callback is attempted.
        try {
            mainMenuCallback = (MainMenuCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement MainMenuCallback");
        }
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MainMenuFragment newInstance(int sectionNumber, MeltalinPSI psi) {
        // The section number goes into the arguments bundle, while the psi is held only in a field
        // set on this instance.
        MainMenuFragment fragment = new MainMenuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        fragment.setPsi(psi);
        return fragment;
    }

    public MainMenuFragment() {

    }
    @Override
    public void onPause()
    {
        super.onPause();
        if(m_alertDialog != null)
            m_alertDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps m_psi, m_terminal, m_game and m_bOnce across configuration
        // changes; none of them is saved to a bundle.
        setRetainInstance(true);
        // Created with empty text; callers change it with setText before each show.
        m_toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
    }

    public void setPsi(MeltalinPSI psi) {
        m_psi = psi;
    }
    public MeltalinPSI getPsi() {
        return m_psi;
    }
    public Terminal getTerminal() { return m_terminal;}
    public void setGame(Game game) {
        m_game = game;
        // The game affects which buttons are shown, so they are refreshed on every change.
        updateGameButtons();
    }
    private void updateGameButtons() {
        if(m_btnGameDetails !=null) {
            // Game Details is shown only for a non-demo game whose save file still exists.
            if (m_game == null || m_game.demo || !GameFile.gameExists(getActivity()))
                m_btnGameDetails.setVisibility(View.INVISIBLE);
            else
                m_btnGameDetails.setVisibility(View.VISIBLE);
        }

        if (m_btnRestoreGame != null) {
            // Restore is offered only to a logged-in scorekeeper with a saved game on disk, and
            // only while no real game is loaded; a demo game still allows it.
            if (!isScorekeeperLoggedIn() || !GameFile.gameExists(getActivity()) || (m_game != null && !m_game.demo))
                m_btnRestoreGame.setVisibility(View.INVISIBLE);
            else
                m_btnRestoreGame.setVisibility(View.VISIBLE);
        }

        if (m_btnQueuedGames != null) {
            // Queued Games stays hidden while an upload chain runs, even if queued files remain.
            if (!isScorekeeperLoggedIn() || m_bQueueInProgress || !GameFile.queuedGameExists(getActivity()))
                m_btnQueuedGames.setVisibility(View.INVISIBLE);
            else
            {
                // Re-enabled here because sendQueueGames disables it to block double taps.
                m_btnQueuedGames.setEnabled(true);
                m_btnQueuedGames.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isFragmentVisible() {
        // Looks this fragment up by its own tag; false if it has been removed or is hidden.
        Fragment fragment = getFragmentManager().findFragmentByTag(getTag());
        return fragment != null && fragment.isVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // A new view starts with no upload chain, so a flag left on the retained instance cannot
        // keep the Queued button hidden.
        m_bQueueInProgress = false;
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
              TextView lbl = (TextView) rootView.findViewById(R.id.lblVersion);
            lbl.setText("Version " + pi.versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version label keeps its layout text.
            e.printStackTrace();
        }
        m_btnNewGame = (Button) rootView.findViewById(R.id.btnNewGame);
        m_btnNewGame.setOnClickListener(this);

        Button btnDemoGame = (Button) rootView.findViewById(R.id.btnMainMenuDemoGame);
        btnDemoGame.setOnClickListener(this);

        m_btnRestoreGame = (Button) rootView.findViewById(R.id.btnMainMenuRestoreGame);
        m_btnRestoreGame.setOnClickListener(this);

        m_btnGameDetails = (Button) rootView.findViewById(R.id.btnMainMenuGameDetails);
        m_btnGameDetails.setOnClickListener(this);

        m_btnLogout = (Button) rootView.findViewById(R.id.btnLogout);
        m_btnLogout.setOnClickListener(this);

        m_btnUpdate = (Button) rootView.findViewById(R.id.btnUpdate);
        m_btnUpdate.setOnClickListener(this);

        m_btnQueuedGames = (Button) rootView.findViewById(R.id.btnQueuedGames);
        m_btnQueuedGames.setOnClickListener(this);

        m_btnAdminMenu = (Button) rootView.findViewById(R.id.btnAdminMenu);
        m_btnAdminMenu.setOnClickListener(this);

        TextView lblDeviceInfo = (TextView) rootView.findViewById(R.id.lblDeviceInfo);
        lblDeviceInfo.setText(Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL + "  SDK: " + Build.VERSION.SDK_INT );

        // Sets visibility from login and file state first; initializeViewOnce then overrides it
        // for an unregistered or logged-out device.
        updateGameButtons();

        initializeViewOnce(rootView);

        return rootView;
    }

    private void initializeViewOnce(final View rootView) {

        // Without a psi there is no setup state to judge, so the layout defaults stay and m_bOnce
        // stays false.
        if (m_psi == null) {
            return;
        }

        if (!m_psi.isAppSetup()) {

            //Buttons are only available once the view has been created.
            if (m_btnLogout == null) {
                // Reached when called before onCreateView; m_bOnce stays false so the dialog can
                // still open on a later pass.
                return;
            } else {
                m_btnLogout.setVisibility(View.INVISIBLE);
                m_btnGameDetails.setVisibility(View.INVISIBLE);
                m_btnUpdate.setVisibility(View.INVISIBLE);
                m_btnQueuedGames.setVisibility(View.INVISIBLE);
                m_btnAdminMenu.setVisibility(View.INVISIBLE);
                // Until registration the New Game button serves as Register; onClick routes it by
                // the same isAppSetup check.
                m_btnNewGame.setText("Register");
                m_btnRestoreGame.setVisibility(View.INVISIBLE);
            }

            // Mode 0 is registration; later rebuilds of the view leave reopening it to the button.
            if(!m_bOnce) {
                showLoginDialog(0); //Device registration.
            }
        }

        else {
            TextView lbl = (TextView) rootView.findViewById(R.id.lblLicense);
            lbl.setText("License # " + m_psi.terminalID);

            // An existing terminal is kept, so a scorekeeper login survives view rebuilds.
            if (m_terminal == null) m_terminal = new Terminal(m_psi, rootView.getContext(), null);
            if (!m_terminal.isScorekeeperLoggedIn()) {
                m_btnLogout.setVisibility(View.INVISIBLE);
                m_btnUpdate.setVisibility(View.INVISIBLE);
                m_btnAdminMenu.setVisibility(View.INVISIBLE);
                m_btnNewGame.setText("Login");
                m_btnRestoreGame.setVisibility(View.INVISIBLE);
                m_btnGameDetails.setVisibility(View.INVISIBLE);
                m_btnQueuedGames.setVisibility(View.INVISIBLE);

                if(!m_bOnce) {
                    // Mode 1 skips registration and asks only for the scorekeeper.
                    showLoginDialog(1); //Only login scorekeeper.
                }
            }
        }
        // Because it stays true, the call from logout refreshes the buttons without opening the
        // login dialog again.
        m_bOnce = true; //once all system checks out stop bothering the user.
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btnNewGame: {

                //Be a new device?
                if (!m_psi.isAppSetup()){
                    showLoginDialog(0);
                }
                else{  //Do we have a scorekeeper?
                    if (!m_terminal.isScorekeeperLoggedIn()) {
                        showLoginDialog(1); //Need to login scorekeeper
                    }
                    else{ //Check for active game.
                        // With a saved game present, Yes opens the new-game dialog and Cancel does
                        // nothing.
                        if (GameFile.gameExists(getActivity())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Creating a new game will erase your existing game.  Are you sure you want to start a new game?");
                            builder.setTitle("Overwrite Game?");
                            builder.setNegativeButton("Cancel", null);
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showNewGameDialog(false);
                                }
                            });
                            m_alertDialog = builder.create();
                            m_alertDialog.show();
                        }
                        else {
                            showNewGameDialog(false);
                        }
                    }
                }
                break;
            }
            case R.id.btnMainMenuRestoreGame: {

                //Load the game from disk?
                if (m_terminal == null || !m_terminal.isScorekeeperLoggedIn()) {
                    break;
                }
                // An empty Game is filled by GameFile.loadGame; the result returns through
                // gameLoaded and progress text through gameLoadingStatus.
                Game game = new Game();
                final GameFile gameFile = new GameFile(game, m_terminal, getActivity(), this);
                waitDialog = new ProgressDialog(getActivity());
                waitDialog.setMessage("Contacting ScoreHub...");
                waitDialog.setTitle("Restoring Game");
                // Back and outside taps cannot close it, so the user must choose Cancel or
                // Offline, and both cancel the pending load.
                waitDialog.setCancelable(false);
                waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        gameFile.cancel(true);
                        waitDialog.dismiss();
                    }
                });

                // Offline cancels the request in progress and loads the local copy instead; the
                // result still comes back through gameLoaded.
                waitDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Offline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        gameFile.cancel(true);
                        restoreGameOffline();
                    }
                });

                waitDialog.show();
                // Started after the dialog is shown, so status updates have a dialog to write
                // into.
                gameFile.loadGame(getActivity());
                break;
            }
            case R.id.btnMainMenuGameDetails: {
                //Edit the details of the current game.
                if (m_terminal != null && m_terminal.isScorekeeperLoggedIn()) {
                    // Edit mode passes the current game into the dialog.
                    showNewGameDialog(true);
                }
                break;
            }
            case R.id.btnMainMenuDemoGame: {
                //Create a test/demo game.
                Game game = new Game();
                // Marking the game as demo keeps Game Details hidden and leaves Restore available.
                game.demo = true;
                new DemoGame(game, getActivity());
                // A terminal that already exists, including a logged-in one, is reused; a demo
                // terminal is made only when there is none.
                if(m_terminal == null) {
                    m_terminal = new Terminal();
                    m_terminal.demo = true;
                }
                mainMenuCallback.mainMenuGameCreated(game, m_terminal); //goes to scoring activity
                updateGameButtons();
                break;
            }
            case R.id.btnQueuedGames:{
                Handler myHandler = new Handler();
                // Runs sendQueueGames after 200 ms; the same runnable is used after login and
                // between uploads.
                myHandler.postDelayed(runQueuedGames, 200);
                break;
            }
            case R.id.btnAdminMenu:{
                showAdminMenu();
                break;
            }
            case R.id.btnUpdate: {
                checkForUpdate();
                break;
            }
            case R.id.btnLogout: {
                // Logout drops every session object and rebuilds psi and terminal from scratch
                // before the view is re-evaluated.
                m_terminal = null;
                m_psi = null;
                m_game = null;
                m_psi = new MeltalinPSI(getActivity()); //Brand new always.
                m_terminal = new Terminal(m_psi, getActivity(), null);
                m_btnLogout.setVisibility(View.INVISIBLE);
                m_btnUpdate.setVisibility(View.INVISIBLE);
                m_btnAdminMenu.setVisibility(View.INVISIBLE);
                // m_bOnce is already true, so this only resets the buttons and opens no dialog.
                initializeViewOnce(getView());
                mainMenuCallback.mainMenuLogout();
                break;
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK produces the toast; other results go no further than
        // the superclass.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                Toast.makeText(getActivity().getApplicationContext(), "New Game", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Required by DialogClickListener; neither answer has any effect here.
     */
    @Override
    public void onYesClick() {

    }

    @Override
    public void onNoClick() {

    }

    @Override
    public void loginAuthenticateSuccess(MeltalinPSI psi) {
        m_psi = psi;
        m_terminal = new Terminal(m_psi, getActivity(), null);
        // Views are looked up through the activity rather than through the fragment's button
        // fields.
        TextView lbl = (TextView) getActivity().findViewById(R.id.lblLicense);
        lbl.setText("License # " + m_psi.terminalID);
        Button btnLogin = (Button) getActivity().findViewById(R.id.btnNewGame);
        btnLogin.setText("Login Scorekeeper");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("You have registered this device with ScoreHub.  Next you will need your scorekeeper login info.");
        builder.setTitle("Initialization Success");
        builder.setPositiveButton("OK", null);
        m_alertDialog = builder.create();
        m_alertDialog.show();
    }

    @Override
    public void loginScorekeeperSuccess(User loginUser) {

        // After scorekeeper login the first button goes back to New Game, and Logout and Update
        // become available.
        Button btnLogin = (Button) getActivity().findViewById(R.id.btnNewGame);
        btnLogin.setText("New Game");
        m_btnLogout.setVisibility(View.VISIBLE);
        m_btnUpdate.setVisibility(View.VISIBLE);

        // Restore is offered only if a saved game file exists.
        if (GameFile.gameExists(getActivity())) {
            m_btnRestoreGame.setVisibility(View.VISIBLE);
        }

        //Admin rights?
        if (m_terminal.loginUser.privilege > 0){
            m_btnAdminMenu.setVisibility(View.VISIBLE);
            m_btnLogout.setText("Logout Admin");
        }
        else{
            m_btnAdminMenu.setVisibility(View.INVISIBLE);
            m_btnLogout.setText("Logout Scorekeeper");
        }

        m_toast = Toast.makeText(getActivity(), "Welcome, " + loginUser.title, Toast.LENGTH_SHORT);
        m_toast.setGravity(Gravity.CENTER, 0, 0);
        m_toast.show();

        //Reusing terminal objects here.
        m_updateTerminal = m_terminal;
        mainMenuCallback.mainMenuLogin(m_terminal);
        performUpdate(false);

        //Check for queued games to send
        if (isNetworkAvailable()){
            Handler myHandler = new Handler();
            myHandler.postDelayed(runQueuedGames, 200);
        }
    }

    private void showLoginDialog(int initialization) {

        // Any earlier Login Screen dialog is removed in the same transaction, so only one stays
        // attached.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Remove any previous dialog of same tag.
        Fragment prev = fm.findFragmentByTag("Login Screen");
        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment newFragment = LoginDialog.newInstance(initialization, m_terminal, m_psi);
        // The target fragment lets the dialog report back through loginAuthenticateSuccess or
        // loginScorekeeperSuccess.
        newFragment.setTargetFragment(this, 0);

        ft.add(newFragment, "Login Screen");
        ft.commit();
    }

    private void showAdminMenu() {

        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("admin_menu_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment dialogFrag = AdminMenuDialog.newInstance(m_terminal);
        // Request code 1 routes admin results to this fragment.
        dialogFrag.setTargetFragment(this, 1);
        dialogFrag.show(getFragmentManager().beginTransaction(), "admin_menu_dialog");
    }


    /**
     * bEdit true opens the dialog on the current game; false passes null for a blank one. The
     * result comes back through newGameCreated.
     */
    private void showNewGameDialog(boolean bEdit) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Remove any previous dialog of same tag.
        Fragment prev = fm.findFragmentByTag("New Game Screen");
        if (prev != null) {
            ft.remove(prev);
        }

        NewGameDialog newFragment;
        if(bEdit)
            newFragment = NewGameDialog.newInstance(m_terminal, m_game, true);
        else
            newFragment = NewGameDialog.newInstance(m_terminal, null, false);

        newFragment.setTargetFragment(this, 0);

        ft.add(newFragment, "New Game Screen");
        // On the back stack, so Back closes the dialog.
        ft.addToBackStack(null);
        ft.commit();
    }

    private void restoreGameOffline(){

        Game game = new Game(); //Restoring from disk, so a fresh game object is filled in.
        final GameFile gameFile = new GameFile(game, m_terminal, getActivity(), this);
        // The offline flag is set before loadGame, so this load reads only the local copy.
        gameFile.m_bOffline = true;
        gameFile.loadGame(getActivity());
    }

    @Override
    public void newGameCreated(Game game){
        // The activity is told first, then the game is recorded here and the buttons are
        // refreshed.
        mainMenuCallback.mainMenuGameCreated(game, m_terminal); //goes to scoring activity
        setGame(game);
    }

    @Override
    public void gameLoaded(Game game) {
        // Both the online and offline restore paths end here, and each dismisses the same
        // waitDialog.
        waitDialog.dismiss();
        setGame(game);
        mainMenuCallback.mainMenuGameRestored(game, m_terminal); //goes to scoring activity
    }
    @Override
    public void gameLoadingStatus(String status)
    {
        // Skipped when no wait dialog has been created.
        if(waitDialog != null) {
            waitDialog.setMessage(status);
        }
    }

    private boolean isScorekeeperLoggedIn() {
        // A null terminal counts as logged out.
        return m_terminal == null ? false : m_terminal.isScorekeeperLoggedIn();
    }

    private void checkForUpdate(){
        // Building a Terminal with this as its callback starts the check; terminalFileReady later
        // runs performUpdate(true) on this new terminal.
        m_updateTerminal = new Terminal(m_psi, getActivity(), this);
    }

    @Override
    public void terminalFileReady() {
        performUpdate(true); //Here we are always showing if one is not available.
    }

    /**
     * Returns silently when there is no terminal or updateToVersion is null or lacks the
     * protection letter from resources. An exact string match with the running version means
     * nothing to do, and the toast appears only when bShowToast is true (the Update button path,
     * not login). Any other string, older or newer, prompts the user.
     */
    private void performUpdate(boolean bShowToast) {

        if (m_updateTerminal == null) {
            return;
        } else if (m_updateTerminal.updateToVersion == null || !m_updateTerminal.updateToVersion.contains(getString(R.string.update_version_protection_letter))) {
            return;
        } else {
            String currentVersion = StaticUtil.getAppVersion(getActivity());

            if (m_updateTerminal.updateToVersion.contentEquals(currentVersion)){

                if (bShowToast) {
                    m_toast.setText("No update available at this time.");
                    m_toast.show();
                }
            }
            else {

                //Dismiss any earlier toast.
                if (m_toast != null) {
                    // The pending toast is cancelled so it does not sit over the prompt.
                    m_toast.cancel();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String message = "Update v" + m_updateTerminal.updateToVersion + " is available.  You are currently running v " + currentVersion;
                builder.setMessage(message);
                builder.setTitle("Update Now?");
                builder.setNegativeButton("No", null);
                builder.setPositiveButton("Yes (update)", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateApp();
                    }
                });
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }
        }
    }

    private void updateApp(){
        // UpdateFile reports back through updateFileReady with the local file path.
        UpdateFile updateFile = new UpdateFile(this);
        updateFile.initWithVersion(m_updateTerminal.updateToVersion, getActivity());
    }

    /**
     * Restores kiosk mode after the installer has had its chance to open.
     */
    private Runnable startKioskRunnable = new Runnable() {
        @Override
        public void run() {
            PrefUtils.setPreventExit(true, getActivity()); //turn back on
            getActivity().startService(new Intent(getActivity(), KioskService.class)); //Go back to kiosk mode.
        }
    };

    @Override
    public void updateFileReady(String localPathUpdate) {

        //if blocking home switching off let them install and then turn back on.
        if(PrefUtils.isPreventExit(getActivity())) {

            //Turn off kiosk mode cause otherwise we can't install update.
            PrefUtils.setPreventExit(false, getActivity());
            getActivity().stopService(new Intent(getActivity(), KioskService.class));

            //Restart kiosk mode after a delay.
            Handler myHandler = new Handler();
            myHandler.postDelayed(startKioskRunnable, 5700);
        }

        //Good to go.  Update app.
        File install = new File(localPathUpdate);
        // Readable by everyone (ownerOnly false), so the installer, running as another app, can
        // open a file in this app's storage.
        install.setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
        intent.setDataAndType(Uri.fromFile(install), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private boolean isNetworkAvailable() {
        return true;
    }

    /**
     * One runnable shared by the button, login and the upload chain, so each pass runs the same
     * step.
     */
    private Runnable runQueuedGames = new Runnable() {
        @Override
        public void run() {
            sendQueueGames();
        }
    };

    /**
     * One step of the upload chain: it reads the Queued Games folder under the app's files
     * directory and sends at most one file per call.
     */
    private void sendQueueGames(){

        if (m_terminal != null) {
            File queuedFile = new File(getActivity().getFilesDir(), "Queued Games");
            if (queuedFile.exists()) {

                File[] files = queuedFile.listFiles();
                // Counts every entry, directories included; three files show 3 remaining.
                int qCount = files.length;

                if(qCount < 1) { //no games to send, reset everything
                    // The completion toast appears only when a chain was running, not on a check
                    // that finds nothing.
                    if(m_bQueueInProgress) {
                        m_bQueueInProgress = false; //done.
                        m_toast.setText("Send Queue Completed");
                        m_toast.setGravity(Gravity.CENTER, 0, 0);
                        m_toast.show();
                    }
                    m_btnQueuedGames.setVisibility(View.INVISIBLE);
                }
                else{ //There are games to send

                    m_toast.setText("Sending Queued Games - " + Integer.toString(qCount) + " remaining");
                    m_toast.setGravity(Gravity.CENTER, 0, 0);
                    m_toast.show();

                    for (File file : files) {
                        if(!file.isDirectory()) {
                            // Set before sending so updateGameButtons keeps the button hidden
                            // until gameFileSent ends the chain.
                            m_bQueueInProgress = true; //Special flag cause button is disabled.
                            m_btnQueuedGames.setEnabled(false);  //to prevent accidental double tap
                            GameFile queueFile = new GameFile(null, m_terminal, getActivity(), this);
                            // The loop stops after the first regular file; its result comes back
                            // through gameFileSent.
                            queueFile.sendQueuedGame(getActivity(), file);

                            //If we reached here we found a valid queued game to post, we'll get the post completed callback when done
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void gameFileSent(String filePath, boolean bSent, boolean bUnused) {

        if(!bSent) {
            m_toast.setText("Could not Send Queue - Check your Internet");
            m_toast.setGravity(Gravity.CENTER, 0, 0);
            m_toast.show();
            m_btnQueuedGames.setVisibility(View.VISIBLE);
            m_btnQueuedGames.setEnabled(true);
            m_bQueueInProgress = false; //Done
        }
        else {
            GameFile.storeQueuedGame(getActivity(), filePath);
            //short delay then run again
            Handler myHandler = new Handler();
            myHandler.postDelayed(runQueuedGames, 200);
        }
    }
}
