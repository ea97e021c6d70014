/*
 * Exercises the scoring page of a game started through the main menu. It covers the clock, goals
 * with assists, penalties, shots, faceoffs, timeouts, the shootout, penalty shots, corners, cards,
 * substitutions, editing and deleting events, and the roster menu. Before each test a fresh AppRun
 * starts a new game and waits for its long ID, so every test begins in period 1 with the clock at
 * 15:00 and can look for posted files named after that ID. eventDialog and done wrap opening an
 * event dialog from a scoring button and confirming it. savedGame reads Games/Game.ini so that a
 * test can check what reached disk as well as m_game.
 */
package com.meltalin.pointstreakscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.ini4j.Wini;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13: the scoring page of a game made through the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ScoringJobsTest {
    /**
     * Both fields are set again by newGame before every test.
     */
    private AppRun app;
    private Game game;

    @Before
    public void newGame() {
        app = new AppRun();
        app.newGame();
        game = app.activity.m_game;
        // The ID must be in place before any test looks for files named after it.
        AppRun.waitFor(() -> game.ID != null && game.ID.length() > 4);
    }

    private GameEventDialog eventDialog(int button) {
        app.click(button);
        // The dialog opened by the button is looked up by its fragment tag, game_event_dialog.
        return app.fragment("game_event_dialog");
    }

    private void done(GameEventDialog dialog) {
        app.click(dialog.getDialog().findViewById(R.id.btnGameEventDone));
    }

    private Wini savedGame() throws Exception {
        return new Wini(new File(app.activity.getFilesDir(), "Games/Game.ini"));
    }

    @Test
    public void clockRunsStopsAndIsSetWithTheNumberPad() {
        assertEquals("15:00", app.buttonText(R.id.btnScoreViewClock));
        // Tapping the score background starts the clock, and after 3.1 seconds it reads 14:57; a
        // second tap stops it, and three more seconds leave it unchanged.
        app.click(R.id.layoutScoreViewScoreBG);
        AppRun.idleFor(3100);
        assertEquals("14:57", app.buttonText(R.id.btnScoreViewClock));
        app.click(R.id.layoutScoreViewScoreBG);
        AppRun.idleFor(3000);
        assertEquals("14:57", app.buttonText(R.id.btnScoreViewClock));

        GameEventDialog dialog = eventDialog(R.id.btnScoreViewPeriod);
        app.click(dialog.getDialog().findViewById(R.id.btnGameEventPeriod));
        AppRun.pick(dialog, "Period 2");
        app.click(dialog.getDialog().findViewById(R.id.txtGameEventTime));
        // The number pad popup is reached through the dialog's private field m_numberPadPopup.
        NumberPadPopup pad = (NumberPadPopup) AppRun.field(dialog, "m_numberPadPopup");
        // Each digit indexes the array of key IDs (0 is the zero key, 1 the one key, 3 the three
        // key), so typing 1, 0, 3, 0 sets the clock to 10:30; slot 2 is never reached by these
        // digits.
        for (int digit : new int[] {1, 0, 3, 0})
            app.click(pad.mRootView.findViewById(new int[] {R.id.btnNumberPadZero, R.id.btnNumberPadOne, 0, R.id.btnNumberPadThree}[digit]));
        done(dialog);
        assertEquals(2, game.period);
        // The new period and clock show on the scoring page once Done is pressed.
        assertEquals("10:30", app.buttonText(R.id.btnScoreViewClock));
        assertEquals("Period 2", app.buttonText(R.id.btnScoreViewPeriod));

        // Logging out while the clock runs and its live post is on the way ends the game quietly.
        app.click(R.id.layoutScoreViewScoreBG);
        app.activity.getActionBar().setSelectedNavigationItem(0);
        app.click(R.id.btnLogout);
        AppRun.settle();
        // After logout the game is gone.
        assertNull(app.activity.m_game);
    }

    @Test
    public void goalWithAssistsIsScoredSavedAndPostedLive() throws Exception {
        GameEventDialog dialog = eventDialog(R.id.btnHomeGoal);
        // The picks are taken in order as scorer, first assist and second assist; the saved IDs
        // are roster IDs, not jersey numbers.
        AppRun.pick(dialog, "9 Ben Cole");
        AppRun.pick(dialog, "12 Carl Dunn");
        AppRun.pick(dialog, "17 Dave Eady");
        done(dialog);
        assertEquals("1", app.text(R.id.txtScoreViewHomeScore));
        GoalEvent goal = game.goals.get(0);
        assertEquals("7012", goal.playerID);
        assertEquals("7013", goal.assist1);
        assertEquals("7014", goal.assist2);

        // A plus-minus dialog follows the goal; once a home row is ticked and confirmed, the Goals
        // section of the saved game holds the scorer's ID.
        PlusMinusDialog plusMinus = app.fragment("plusminus");
        ListView onIce = (ListView) plusMinus.getDialog().findViewById(R.id.listViewPlusMinusHome);
        app.click(onIce.getAdapter().getView(0, null, onIce).findViewById(R.id.listPlusMinusPlayerCheck));
        app.click(plusMinus.getDialog().findViewById(R.id.btnPlusMinusDone));
        assertTrue(savedGame().get("Goals").values().iterator().next().contains("7012"));

        // The live play-by-play post arrives as pbp_<ID>.xml under stubs/received; the test waits
        // for it to include the scorer, checks that it carries PSILive, and then waits for the
        // clock post.
        File pbp = new File("stubs/received/pbp_" + game.ID + ".xml");
        AppRun.waitFor(() -> pbp.exists() && read(pbp).contains("7012"));
        assertTrue(read(pbp).contains("PSILive"));
        AppRun.waitFor(() -> new File("stubs/received/clock_" + game.ID + ".txt").exists());
    }

    /**
     * Returns an empty string when the file cannot be read, so a wait on it keeps polling instead
     * of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void penaltyTakesTypeSeverityAndInfraction() throws Exception {
        GameEventDialog dialog = eventDialog(R.id.btnAwayPenalty);
        AppRun.pick(dialog, "8 Jack Kerr");
        // Minor is the default severity, so its infraction list opens first.
        AppRun.pick(dialog, "Hooking");
        // Option 1 opens the severity list.
        app.click(dialog.getDialog().findViewById(R.id.btnGameEventOption1));
        // A Double Minor has one infraction, which is then taken without a list.
        AppRun.pick(dialog, "Double Minor (4 minutes)");
        done(dialog);
        // The Double Minor replaces Hooking with its only infraction, stored as ID 10, and sets
        // the penalty to four minutes.
        PenaltyEvent penalty = game.penalties.get(0);
        assertEquals("7022", penalty.playerID);
        assertEquals("10", penalty.infractionID);
        assertEquals(4f, penalty.minutes, 0);
        assertEquals(2, ((ListView) app.activity.findViewById(R.id.listGameEventsView)).getAdapter().getCount());
        assertTrue(savedGame().get("Penalties").values().iterator().next().contains("7022"));
    }

    @Test
    public void shotFaceoffTimeoutAndShotOffAreCounted() throws Exception {
        GameEventDialog shot = eventDialog(R.id.btnHomeShot);
        AppRun.pick(shot, "9 Ben Cole");
        done(shot);
        assertEquals("1", app.text(R.id.txtScoreViewHomeShots));
        // The shot is also added to the player's shotsOn count.
        assertEquals(1, game.homeTeam.getAnyPlayerByID("7012").shotsOn);

        GameEventDialog shotOff = eventDialog(R.id.btnHomeShotOff);
        AppRun.pick(shotOff, "9 Ben Cole");
        done(shotOff);
        assertEquals(1, game.homeTeam.getAnyPlayerByID("7012").shotsOff);

        GameEventDialog faceoff = eventDialog(R.id.btnScoreViewFaceoff);
        AppRun.pick(faceoff, "12 Carl Dunn");
        AppRun.pick(faceoff, "11 Karl Lowe");
        // The away-won button ends the faceoff without Done and credits the away team.
        app.click(faceoff.getDialog().findViewById(R.id.btnGameEventAwayWon));
        assertEquals(game.awayTeam.ID, game.faceoffs.get(0).teamID);

        GameEventDialog timeout = eventDialog(R.id.btnAwayTimeout);
        // A timeout needs no picks, and it is credited to the team whose button opened it.
        done(timeout);
        assertEquals(1, game.timeOuts.size());
        assertEquals(game.awayTeam.ID, game.timeOuts.get(0).teamID);

        // A first save in period 2 counts for period 2; without player shots the team shot alone
        // marks the game for saving.
        GameEventDialog period = eventDialog(R.id.btnScoreViewPeriod);
        app.click(period.getDialog().findViewById(R.id.btnGameEventPeriod));
        AppRun.pick(period, "Period 2");
        done(period);
        // playerShots is set to 0 and dirty is cleared, so that only the away shot itself can set
        // dirty again.
        game.homeDivision.playerShots = 0;
        game.dirty = false;
        // An away shot counts as a save for the home goalie in net, in the period the game is now
        // in.
        app.click(R.id.btnAwayShot);
        Goalie homeGoalie = game.getGoalieInNetForTeam(game.homeTeam);
        assertEquals(0, homeGoalie.countOfSavesForPeriod(1));
        assertEquals(1, homeGoalie.countOfSavesForPeriod(2));
        assertTrue(game.dirty);
    }

    @Test
    public void shootoutAttemptsDecideTheWinner() {
        app.click(R.id.btnScoreViewShootout);
        ShootoutDialog shootout = app.fragment("shootout_dialog");
        app.click(shootout.getDialog().findViewById(R.id.btnShootoutAddHomeAttempt));
        ShootoutAttemptDialog attempt = app.fragment("shootout_attempt");
        AppRun.pick(attempt, "9 Ben Cole");
        app.click(attempt.getDialog().findViewById(R.id.toggleButtonScored));
        app.click(attempt.getDialog().findViewById(R.id.btnShootoutAttemptDone));
        // An attempt toggled as scored raises the shootout's home goals to 1.
        assertEquals("1", ((android.widget.TextView) shootout.getDialog().findViewById(R.id.txtShootoutHomeGoals)).getText().toString());

        // Another shooter picked while editing the attempt, then Cancel, leaves the attempt as it was.
        ListView attempts = (ListView) shootout.getDialog().findViewById(R.id.listShootoutHome);
        // Clicking the first row opens that attempt for editing.
        attempts.performItemClick(attempts.getAdapter().getView(0, null, attempts), 0, 0);
        ShootoutAttemptDialog edit = app.fragment("shootout_attempt");
        app.click(edit.getDialog().findViewById(R.id.btnShootoutAttemptPlayer));
        AppRun.pick(edit, "12 Carl Dunn");
        app.click(edit.getDialog().findViewById(R.id.btnShootoutAttemptCancel));
        assertEquals("7012", game.homeShootoutAttempts.get(0).playerID);

        app.click(shootout.getDialog().findViewById(R.id.btnShootoutDone));
        // Confirming the alert after Done turns the shootout into one home goal that is marked as
        // a shootout goal.
        AppRun.clickDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", app.text(R.id.txtScoreViewHomeScore));
        assertTrue(game.goals.get(0).isShootout());
    }

    @Test
    public void penaltyShotCardCornersAndSubstitution() {
        GameEventDialog penaltyShot = eventDialog(R.id.btnAwayPenaltyShot);
        AppRun.pick(penaltyShot, "11 Karl Lowe");
        app.click(penaltyShot.getDialog().findViewById(R.id.checkGameEventExtraAttacker));
        done(penaltyShot);
        // A penalty shot marked as scored counts as an away goal marked as a penalty shot.
        assertEquals("1", app.text(R.id.txtScoreViewAwayScore));
        assertTrue(game.goals.get(0).isPenaltyShot());

        app.click(R.id.btnHomeCornerKick);
        app.click(R.id.btnHomeCornerKick);
        app.click(R.id.txtScoreViewHomeCorners);
        assertEquals("CK 1", app.text(R.id.txtScoreViewHomeCorners));

        app.click(R.id.btnHomeCard);
        // The card dialog is found under the tag Game Event, not game_event_dialog.
        GameEventDialog card = app.fragment("Game Event");
        AppRun.pick(card, "4 Adam Birch");
        // This division has no card severities, so the severity list follows.
        AppRun.pick(card, "Double Minor (4 minutes)");
        done(card);
        assertEquals("7011", game.penalties.get(0).playerID);

        GameEventDialog substitution = eventDialog(R.id.btnScoreViewHomeSubstitution);
        AppRun.pick(substitution, "9 Ben Cole");
        AppRun.pick(substitution, "12 Carl Dunn");
        done(substitution);
        // The first pick is the player coming on and the second the one leaving, so
        // exitingPlayerID is the ID of the second pick.
        assertEquals("7013", game.substitutions.get(0).exitingPlayerID);
    }

    @Test
    public void eventIsEditedAndDeletedFromTheList() {
        GameEventDialog timeout = eventDialog(R.id.btnHomeTimeout);
        done(timeout);
        ListView events = (ListView) app.activity.findViewById(R.id.listGameEventsView);
        // Row 1 of the event list holds the timeout, and clicking it opens the event for editing.
        android.view.View row = events.getAdapter().getView(1, null, events);
        app.click(row);
        GameEventDialog edit = app.fragment("Game Event");
        app.click(edit.getDialog().findViewById(R.id.btnGameEventPeriod));
        AppRun.pick(edit, "Period 3");
        done(edit);
        assertEquals(3, game.timeOuts.get(0).period);

        // The delete button on the last row, confirmed in the alert, removes the timeout.
        app.click(events.getAdapter().getView(events.getAdapter().getCount() - 1, null, events).findViewById(R.id.listEventButtonDelete));
        AppRun.clickDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, game.timeOuts.size());
    }

    @Test
    public void rosterMenuAddsAPlayerAndPullsTheGoalie() throws Exception {
        app.click(R.id.btnScoreViewHomeRosterWide);
        RosterMenuDialog menu = app.fragment("Roster Menu");
        app.click(menu.getDialog().findViewById(R.id.btnRosterMenuPlayers));
        PlayerRosterDialog roster = app.fragment("Player Roster");
        app.click(roster.getDialog().findViewById(R.id.btnPlayerRosterNewPlayer));
        PlayerDialog player = app.fragment("Player Dialog");
        ((android.widget.EditText) player.getDialog().findViewById(R.id.editPlayerDialogName)).setText("Pat Quinn");
        ((android.widget.EditText) player.getDialog().findViewById(R.id.editPlayerDialogJersey)).setText("9");
        app.click(player.getDialog().findViewById(R.id.btnPlayerDialogDone));
        // A jersey already used on the team is refused with a toast, and the dialog stays open for
        // another number.
        assertEquals("The jersey is already being used by a player on this team.  Please use a unique jersey.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) player.getDialog().findViewById(R.id.editPlayerDialogJersey)).setText("44");
        app.click(player.getDialog().findViewById(R.id.btnPlayerDialogDone));
        ListView players = (ListView) roster.getDialog().findViewById(R.id.listViewPlayerRoster);
        Player added = game.homeTeam.players.stream().filter(p -> p.name.equals("Pat Quinn")).findFirst().get();
        // The new player's check box is found by the player's index in the players list.
        app.click(players.getAdapter().getView(game.homeTeam.players.indexOf(added), null, players).findViewById(R.id.listRosterPlayerCheck));
        // A skater made a goalie shows the new position in the list at once.
        android.view.View row = players.getChildAt(game.homeTeam.players.indexOf(game.homeTeam.getAnyPlayerByID("7013")));
        app.click(row.findViewById(R.id.listRosterPlayerJersey));
        app.click(((PlayerDialog) app.fragment("Player Dialog")).getDialog().findViewById(R.id.radioPlayerDialogGoalie));
        app.click(((PlayerDialog) app.fragment("Player Dialog")).getDialog().findViewById(R.id.btnPlayerDialogDone));
        assertEquals("G", ((android.widget.TextView) row.findViewById(R.id.listRosterPlayerPos)).getText().toString());
        app.click(roster.getDialog().findViewById(R.id.btnPlayerRosterDone));
        // Closing the roster gives the new player jersey 44 and writes the player to HomePlayers
        // in the saved game.
        assertEquals("44", added.activeJersey);
        assertTrue(savedGame().get("HomePlayers").values().stream().anyMatch(line -> line.contains("Pat Quinn")));

        app.click(R.id.btnScoreViewAwayRosterWide);
        app.click(((RosterMenuDialog) app.fragment("Roster Menu")).getDialog().findViewById(R.id.btnRosterMenuPullGoalie));
        // Pulling the goalie empties the away net and shows the empty-net icon; returning the
        // goalie fills the net again.
        assertTrue(game.isNetEmptyForTeam(game.awayTeam));
        assertTrue(app.visible(R.id.imgScoreGameAwayEmptyNet));
        app.click(R.id.btnScoreViewAwayRosterWide);
        app.click(((RosterMenuDialog) app.fragment("Roster Menu")).getDialog().findViewById(R.id.btnRosterMenuReturnGoalie));
        assertTrue(!game.isNetEmptyForTeam(game.awayTeam));

        app.click(R.id.btnScoreViewHomeRosterWide);
        app.click(((RosterMenuDialog) app.fragment("Roster Menu")).getDialog().findViewById(R.id.btnRosterMenuGoalies));
        GoalieRosterDialog goalies = app.fragment("Goalie Roster");
        app.click(goalies.getDialog().findViewById(R.id.btnGoalieRosterDone));
        // Done in the goalie roster leaves one goalie time-on for the home team.
        assertEquals(1, game.homeTeam.goalieTimeOns.size());
    }
}
