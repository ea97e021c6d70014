/*
 * Drives the game setup jobs end to end under Robolectric on a landscape tablet-sized screen:
 * starting a new game, picking a scheduled game, editing details, the demo game, restoring a saved
 * game and sending queued games. Each test builds its own AppRun and moves through the main menu
 * and its dialogs by clicking views and picking list entries by their text. It then checks the
 * activity's m_game, the labels on the scoring page and the files written under the app's files
 * directory. Values that arrive later, such as the game ID, the logo and the posted files, are
 * waited on rather than asserted at once.
 */
package com.meltalin.pointstreakscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 5 to 9: new game, edit details, demo game, restore game, queued games. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GameSetupJobsTest {

    @Test
    public void newGameFromTheServersFiles() {
        AppRun app = new AppRun();
        app.newGame();
        // After newGame the pager is on page 1, the scoring page, and its labels show the division
        // and team names of the new game.
        assertEquals(1, app.activity.mViewPager.getCurrentItem());
        Game game = app.activity.m_game;
        assertEquals("Senior A", app.text(R.id.lblScoreGameDivisionName));
        assertEquals("Rivertown Otters", app.text(R.id.lblScoreGameHomeName));
        assertEquals("Hillcrest Hawks", app.text(R.id.lblScoreGameAwayName));
        // The home roster is expected to hold five players.
        assertEquals(6 - 1, game.homeTeam.players.size());
        assertEquals("901", game.referee1ID);
        // The realtime division gets the game its GameID from firstrealtimepost2.php.
        AppRun.waitFor(() -> game.ID != null && game.ID.length() > 4);
        // The saved game file is checked only once the longer ID is in place.
        assertTrue(GameFile.gameExists(app.activity));
        // The home logo is fetched in the background, so the check ends only when the file at
        // logoPath holds some bytes.
        AppRun.waitFor(() -> new File(game.homeTeam.logoPath).length() > 0);
    }

    @Test
    public void scheduledGamePickedBeforeItsDivisionIsRead() {
        AppRun app = new AppRun();
        // A terminal with no default rink; a user name with a space and a hash goes into the
        // download URLs encoded.
        app.registered("1003");
        app.login("keeper #2", "keeper2");
        app.click(R.id.btnNewGame);
        NewGameDialog dialog = app.fragment("New Game Screen");
        // Game 9001 is on the schedule for this day and none for the day after, as RulesTest
        // shows, so the pick below finds it.
        dialog.datePickerOk(2026, java.util.Calendar.DECEMBER, 15);
        AppRun.pick(dialog, "Valley Hockey League");
        // The wait compares by identity: it ends only when m_comboButton is the same object as
        // m_btnScheduledGames, and picking a game before that point would fail.
        AppRun.waitFor(() -> AppRun.field(dialog, "m_comboButton") == AppRun.field(dialog, "m_btnScheduledGames"));
        // The entry text joins the start time, the home and away team names and the division name.
        AppRun.pick(dialog, "19:00 Rivertown Otters vs Hillcrest Hawks Senior A");
        android.widget.Button referee = (android.widget.Button) dialog.getDialog().findViewById(R.id.btnNewGameReferee1);
        // The referee button is filled in from the scheduled game after the division is read, so
        // its text is waited for.
        AppRun.waitFor(() -> referee.getText().toString().equals("Ref, Rita"));
        // Rotating the tablet keeps what was picked, the schedule's rink too.
        app.recreate();
        assertEquals("South Arena", ((android.widget.Button) dialog.getDialog().findViewById(R.id.btnNewGameRink)).getText().toString());
        app.startGame(dialog);
        // The started game carries the scheduled game's ID, referee 901 and the 19:00 start hour
        // from the entry picked.
        assertEquals("9001", app.activity.m_game.ID);
        assertEquals("901", app.activity.m_game.referee1ID);
        assertEquals(19, app.activity.m_game.startDate.get(java.util.Calendar.HOUR_OF_DAY));
    }

    @Test
    public void editDetailsKeepsTheChangesInTheSavedGame() throws Exception {
        AppRun app = new AppRun();
        app.newGame();
        // The details button on the main menu depends on the saved game, so the file must exist
        // before the menu page is shown.
        AppRun.waitFor(() -> GameFile.gameExists(app.activity));
        // The main menu's buttons follow the saved game when its page is shown again.
        app.activity.getActionBar().setSelectedNavigationItem(0);
        AppRun.idle();
        assertTrue(app.visible(R.id.btnMainMenuGameDetails));
        app.click(R.id.btnMainMenuGameDetails);
        NewGameDialog dialog = app.fragment("New Game Screen");
        app.click(dialog.getDialog().findViewById(R.id.btnNewGameRink));
        AppRun.pick(dialog, "South Arena");
        app.click(dialog.getDialog().findViewById(R.id.btnNewGameTime));
        // The time picker is a separate fragment tagged timePicker; its dialog is set directly and
        // confirmed with the positive button.
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ((TimePickerFragment) app.fragment("timePicker")).getDialog();
        picker.updateTime(20, 15);
        AppRun.clickDialogButton(picker, android.content.DialogInterface.BUTTON_POSITIVE);
        // Next closes the dialog and applies the edits to both m_game and Games/Game.ini.
        app.click(dialog.getDialog().findViewById(R.id.btnNewGameNext));

        // 802 is the ID of the rink picked by name above, and the time is written in 24-hour HH:mm
        // form.
        assertEquals("802", app.activity.m_game.rinkID);
        org.ini4j.Wini saved = new org.ini4j.Wini(new File(app.activity.getFilesDir(), "Games/Game.ini"));
        assertEquals("802", saved.get("General", "Rink"));
        assertEquals("20:15", saved.get("General", "Time"));
    }

    @Test
    public void demoGameShowsTheDemoTeamsAndPostsNothing() {
        AppRun app = new AppRun();
        // The login dialog shown at start is dismissed so that the main menu's demo button can be
        // clicked.
        app.dismissDialog("Login Screen");
        app.click(R.id.btnMainMenuDemoGame);
        assertEquals(1, app.activity.mViewPager.getCurrentItem());
        assertEquals("Amarillo", app.text(R.id.lblScoreGameHomeName));
        assertEquals("Colorado", app.text(R.id.lblScoreGameAwayName));
        assertEquals("Demo Division", app.text(R.id.lblScoreGameDivisionName));
        // Idles for a second so that any background save or post would have run before the checks
        // that none happened.
        AppRun.idleFor(1000);
        assertEquals("DEMO", app.activity.m_game.ID);
        // The demo game keeps the ID DEMO and writes no game file.
        assertFalse(GameFile.gameExists(app.activity));
    }

    /**
     * Starts a fresh AppRun as terminal 1002 with a scorekeeper logged in, and requires the
     * restore button to show, which the callers need because a game was saved by an earlier run.
     */
    private AppRun restartLoggedIn() {
        AppRun app = new AppRun();
        app.registered("1002");
        app.login("keeper", "keeper1");
        assertTrue(app.visible(R.id.btnMainMenuRestoreGame));
        return app;
    }

    @Test
    public void restoreReadsTheSavedGameBackOnlineAndOffline() {
        // This run only creates and saves a game; the two runs after it restore that game.
        new AppRun().newGame();
        AppRun online = restartLoggedIn();
        online.click(R.id.btnMainMenuRestoreGame);
        AppRun.waitFor(() -> online.activity.m_game != null);
        assertEquals("Hillcrest Hawks", online.text(R.id.lblScoreGameAwayName));
        // The away roster read back still has five players.
        assertEquals(5, online.activity.m_game.awayTeam.players.size());

        AppRun offline = restartLoggedIn();
        offline.click(R.id.btnMainMenuRestoreGame);
        // The offline run's progress dialog is taken as the latest dialog, and its neutral button
        // lets the restore go on from the saved file alone.
        android.app.ProgressDialog wait = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppRun.clickDialogButton(wait, android.content.DialogInterface.BUTTON_NEUTRAL);
        AppRun.waitFor(() -> offline.activity.m_game != null);
        assertEquals("Rivertown Otters", offline.text(R.id.lblScoreGameHomeName));
    }

    @Test
    public void queuedGamesArePostedAndAFailedOneStaysQueued() throws Exception {
        AppRun app = new AppRun();
        app.newGame();
        Game game = app.activity.m_game;
        AppRun.waitFor(() -> game.ID != null && game.ID.length() > 4);
        // queueGame leaves exactly one file in the queue folder for this game.
        new GameFile(game, app.mainMenu().getTerminal(), app.activity, null).queueGame(app.activity);
        File queue = new File(app.activity.getFilesDir(), GameFile.QUEUED_GAMES_FOLDER);
        assertEquals(1, queue.listFiles().length);

        app.activity.getActionBar().setSelectedNavigationItem(0);
        AppRun.idle();
        // Sending the queue empties the folder, and the receiving side stores the game as
        // game_<ID>.ini under stubs/received.
        app.click(R.id.btnQueuedGames);
        AppRun.waitFor(() -> queue.listFiles().length == 0);
        AppRun.waitFor(() -> new File("stubs/received/game_" + game.ID + ".ini").exists());

        // A queued file holding only a General section with GameID 7 cannot be sent, so the second
        // send fails with the toast below.
        java.nio.file.Files.write(new File(queue, "Game_broken.bak").toPath(), "[General]\nGameID=7\n".getBytes());
        // The main menu is given the game again before the second send.
        app.mainMenu().setGame(game);
        app.click(R.id.btnQueuedGames);
        AppRun.waitFor(() -> "Could not Send Queue - Check your Internet".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The file that failed stays in the folder, and the queue button stays visible for a later
        // try.
        assertEquals(1, queue.listFiles().length);
        assertTrue(app.visible(R.id.btnQueuedGames));
    }
}
