/*
 * Drives MainActivity end to end under Robolectric, where posted main-looper work runs only when
 * idle or idleFor advances it. Background work runs for real on the AsyncTask thread pool, so
 * waitFor polls a condition while advancing the looper, and settle waits until that pool is quiet.
 * Higher-level steps click the real views and dialogs found by fragment tag, and field reads
 * private dialog state by reflection where no view shows it.
 */
package com.meltalin.pointstreakscoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Runs the app as a person would: MainActivity under Robolectric against the stand-in server of
 * stubs/, with the looper idled while downloads and posts run in the background.
 */
class AppRun {
    /**
     * Kept so recreate can rebuild the activity; the activity field must be read again afterwards.
     */
    private final org.robolectric.android.controller.ActivityController<MainActivity> controller;
    MainActivity activity;

    AppRun() {
        // setup takes the activity through create, start and resume, and the idle lets the first
        // pager update and tab selection run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** A configuration change: the activity is made again, retained fragments stay. */
    void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 20 seconds. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each pass moves the looper clock by 20 ms; the
        // sleep gives the background threads time between checks.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idleFor(20);
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no download or post is running and their results have been handed on. */
    static void settle() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Five quiet checks in a row are needed because a finished task's result, posted to the
        // looper, can start another task, and a single empty check could fall between the two.
        for (int quiet = 0; quiet < 5; ) {
            waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
            quiet = tasks.getActiveCount() == 0 ? quiet + 1 : 0;
        }
    }

    Fragment page(int index) {
        return activity.getFragmentManager().findFragmentByTag(MainActivity.makeFragmentName(activity.mViewPager.getId(), index));
    }

    MainMenuFragment mainMenu() {
        return (MainMenuFragment) page(0);
    }

    <T extends Fragment> T fragment(String tag) {
        // Idles first so a dialog fragment that was just committed can be found; if the tag names
        // another type, the unchecked cast fails at the call site.
        idle();
        @SuppressWarnings("unchecked")
        T found = (T) activity.getFragmentManager().findFragmentByTag(tag);
        return found;
    }

    View dialogView(String tag, int id) {
        DialogFragment dialog = fragment(tag);
        // The dialog must be showing; a tag with no fragment gives a NullPointerException here.
        return dialog.getDialog().findViewById(id);
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts behind the licence check: a terminal that the run itself registers. */
    void registered(String terminalID) {
        // Skips the real login dialog: sets the terminal credentials directly, closes the login
        // screen, reports success to the main menu and waits for the user list to load.
        MeltalinPSI psi = new MeltalinPSI(activity);
        psi.terminalID = terminalID;
        psi.terminalPassword = "terminal-password";
        dismissDialog("Login Screen");
        mainMenu().loginAuthenticateSuccess(psi);
        waitFor(() -> mainMenu().getTerminal().m_users != null);
    }

    void dismissDialog(String tag) {
        DialogFragment dialog = fragment(tag);
        if (dialog != null)
            dialog.dismiss();
        idle();
    }

    /** Logs in through the Login button and LoginDialog(1). */
    void login(String username, String password) {
        // With no user logged in, this button opens the login screen; after login it opens the
        // new-game dialog, which newGame relies on.
        click(R.id.btnNewGame);
        ((EditText) dialogView("Login Screen", R.id.edtLoginUsername)).setText(username);
        ((EditText) dialogView("Login Screen", R.id.edtLoginPassword)).setText(password);
        click(dialogView("Login Screen", R.id.btnLoginDone));
    }

    static void clickDialogButton(Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    static Object field(Object owner, String name) {
        try {
            // Sees only fields declared by the object's own class, not inherited ones.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row named name in the combo popup that the dialog has open. */
    static void pick(Object dialog, String name) {
        // Gives the popup time to open and fill its list before its rows are searched.
        idleFor(300);
        ComboListPopup popup = (ComboListPopup) field(dialog, "m_comboListPopup");
        android.widget.ListAdapter adapter = popup.m_listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ComboItem) adapter.getItem(i)).name.equals(name)) {
                View row = adapter.getView(i, null, popup.m_listView);
                // The clickable view in a row depends on whether the popup shows buttons.
                View item = row.findViewById(popup.m_bButtons ? R.id.listComboButtonName : R.id.listComboName);
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + name + " in the list");
    }

    /** Logged in as the stand-in's scorekeeper, a new game made through NewGameDialog. */
    NewGameDialog newGame() {
        // Each pick chooses a row in the popup the previous step opened; the waits hold until the
        // dialog has pointed m_comboButton at the next button, so the next pick reads that
        // button's list.
        registered("1002");
        login("keeper", "keeper1");
        click(R.id.btnNewGame);
        NewGameDialog dialog = fragment("New Game Screen");
        dialog.datePickerOk(2026, java.util.Calendar.JANUARY, 5);
        pick(dialog, "Valley Hockey League");
        waitFor(() -> field(dialog, "m_comboButton") == field(dialog, "m_btnHomeDivision"));
        pick(dialog, "Senior A");
        waitFor(() -> field(dialog, "m_comboButton") == field(dialog, "m_btnHomeTeam"));
        pick(dialog, "Rivertown Otters");
        pick(dialog, "Hillcrest Hawks");
        pick(dialog, "Ref, Rita");
        startGame(dialog);
        return dialog;
    }

    /** Next, once both teams' rosters are read, and every player with the first goalie starting. */
    void startGame(NewGameDialog dialog) {
        Game game = (Game) field(dialog, "m_game");
        // Next is pressed only once both rosters have at least one goalie, because the roster
        // dialogs list goalies from the game.
        waitFor(() -> game.homeTeam.goalies.size() > 0 && game.awayTeam.goalies.size() > 0);
        click(dialog.getDialog().findViewById(R.id.btnNewGameNext));
        startingGoalie("Home Starting Roster");
        startingGoalie("Away Starting Roster");
    }

    private void startingGoalie(String tag) {
        StartingRosterDialog roster = fragment(tag);
        // Selects every player, taps the first goalie row as the starter and moves on; the row
        // view comes from the adapter, not from the list on screen.
        click(roster.getDialog().findViewById(R.id.btnStartingRosterSelectAll));
        android.widget.ListView goalies = (android.widget.ListView) roster.getDialog().findViewById(R.id.listViewStartingGoalies);
        click(goalies.getAdapter().getView(0, null, goalies).findViewById(R.id.listStartingGoalieButton));
        click(roster.getDialog().findViewById(R.id.btnStartingRosterNext));
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String buttonText(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }
}
