/*
 * Every test starts from one shared setup: a game created through the dialogs, with its ID filled
 * in, one home goal recorded and all background posts finished, with the complete-game tab
 * showing. The tests then end the game in one of four ways and check the Status written to the
 * received ini file, or, for a failed send, that the game is queued on the device. sent treats the
 * activity dropping its game as the sign that sending is over.
 */
package com.meltalin.pointstreakscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

import org.ini4j.Wini;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: the complete-game page of a game made and scored through the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CompleteGameJobsTest {
    private AppRun app;
    private Game game;
    private CompleteGameFragment page;

    @Before
    public void scoredGame() {
        app = new AppRun();
        app.newGame();
        game = app.activity.m_game;
        // The game ID also names the received file that sent reads, so it must be filled in before
        // scoring.
        AppRun.waitFor(() -> game.ID != null && game.ID.length() > 4);
        app.click(R.id.btnHomeGoal);
        GameEventDialog goal = app.fragment("game_event_dialog");
        AppRun.pick(goal, "9 Ben Cole");
        app.click(goal.getDialog().findViewById(R.id.btnGameEventDone));
        // The goal is followed by a plus/minus dialog, closed here without choices.
        app.dismissDialog("plusminus");
        // The goal's live posts end before the game is completed.
        AppRun.settle();
        app.activity.getActionBar().setSelectedNavigationItem(2);
        AppRun.idle();
        page = (CompleteGameFragment) app.page(2);
    }

    /** The game as the stand-in server received it, once the page has sent it. */
    private Wini sent() throws Exception {
        // The path is relative to the test's working directory, where the received games are
        // written.
        File received = new File("stubs/received/game_" + game.ID + ".ini");
        AppRun.waitFor(() -> app.activity.m_game == null);
        return new Wini(received);
    }

    private void confirm() {
        // Uses the newest alert dialog, so it must be called right after the step that shows the
        // confirmation.
        AppRun.clickDialogButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void completedGameIsVerifiedSignedOffSentAndStored() throws Exception {
        ((EditText) app.activity.findViewById(R.id.editCompleteGameGameNotes)).setText("Ice was soft");
        app.click(R.id.btnCompleteGameCompleteGame);
        GameVerificationDialog verification = app.fragment("gameverification");
        ((EditText) verification.getDialog().findViewById(R.id.edtGameVerificationAttendance)).setText("250");
        // Two stars cleared with the list's blank first entry are no duplicate.
        for (int star : new int[] {R.id.btnGameVerificationFirstStar, R.id.btnGameVerificationSecondStar}) {
            app.click(verification.getDialog().findViewById(star));
            android.widget.ListView stars = (android.widget.ListView) ((ComboListDialog) app.fragment("Combo List")).getDialog().findViewById(R.id.listViewCombo);
            stars.performItemClick(null, 0, 0);
            AppRun.idle();
        }
        app.click(verification.getDialog().findViewById(R.id.btnGameVerificationNext));
        RefereeSignoffDialog signoff = app.fragment("refereesignoff");
        ((EditText) signoff.getDialog().findViewById(R.id.editRefereeSignoffScorekeeperPassword)).setText("keeper1");
        ((EditText) signoff.getDialog().findViewById(R.id.editRefereeSignoffReferee1Password)).setText("wrong");
        // A wrong referee password must stop the send and show a toast; the dialog stays open so
        // the corrected password can be sent.
        app.click(signoff.getDialog().findViewById(R.id.btnRefereeSignoffSend));
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("The referee password is incorrect."));
        ((EditText) signoff.getDialog().findViewById(R.id.editRefereeSignoffReferee1Password)).setText("ref1");
        app.click(signoff.getDialog().findViewById(R.id.btnRefereeSignoffSend));

        Wini sent = sent();
        // A completed game is sent with Status 5; the tests below expect 2 for postponed, 4 for
        // forfeited and 9 for quit.
        assertEquals("5", sent.get("General", "Status"));
        assertEquals("Ice was soft", sent.get("General", "Notes"));
        assertEquals("250", sent.get("General", "Attendance"));
        // After a successful send the app is back on the main menu, the current game file is gone
        // and one copy sits in the stored-games folder.
        assertEquals(0, app.activity.mViewPager.getCurrentItem());
        assertTrue(!GameFile.gameExists(app.activity));
        assertEquals(1, new File(app.activity.getFilesDir(), GameFile.STORED_GAMES_FOLDER).list().length);
        assertNull(((ScoreGameFragment) app.page(1)).m_game);
    }

    @Test
    public void failedSendIsQueued() {
        app.click(R.id.btnCompleteGameCompleteGame);
        app.dismissDialog("gameverification");
        // The answer GameFile gives when the post does not go through.
        page.gameFileSent(null, false, false);
        assertEquals("Send Failed", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Accepting the Send Failed prompt queues the game and clears it from the activity.
        confirm();
        assertTrue(GameFile.queuedGameExists(app.activity));
        assertTrue(!GameFile.gameExists(app.activity));
        assertNull(app.activity.m_game);
    }

    @Test
    public void postponedGameIsSentWithItsStopTime() throws Exception {
        app.click(R.id.btnCompleteGamePostponeGame);
        GameEventDialog postpone = app.fragment("Game Event");
        // The postpone dialog asks for the period the game stopped in, and PostponePeriod must
        // match the period chosen.
        app.click(postpone.getDialog().findViewById(R.id.btnGameEventPeriod));
        AppRun.pick(postpone, "Period 2");
        app.click(postpone.getDialog().findViewById(R.id.btnGameEventDone));
        confirm();
        Wini sent = sent();
        assertEquals("2", sent.get("General", "Status"));
        assertEquals("2", sent.get("General", "PostponePeriod"));
    }

    @Test
    public void forfeitedGameNamesTheTeam() throws Exception {
        app.click(R.id.btnCompleteGameForfeitGame);
        // The forfeit choice is a combo popup held by the page itself, so pick reads the page's
        // m_comboListPopup.
        AppRun.pick(page, "Away (Hillcrest Hawks)");
        confirm();
        assertEquals("4", sent().get("General", "Status"));
    }

    @Test
    public void quitGameIsSentAsDeleted() throws Exception {
        app.click(R.id.btnCompleteGameQuitGame);
        confirm();
        assertEquals("9", sent().get("General", "Status"));
    }
}
