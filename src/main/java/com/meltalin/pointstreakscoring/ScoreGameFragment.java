/*
 * Runs the live scoring screen for one game: it draws the scoreboard, period clock and a sorted
 * list of game events, and turns button taps into event dialogs. The dialogs report back through
 * the callback interfaces this class implements, and each callback updates m_game, adjusts the
 * shared allGameEvents list, redraws the affected views and usually calls executeRealtime.
 * executeRealtime either saves the game locally or starts a send chain of game file, GameLive file
 * and clock string, with each step started by the previous step's callback. Two Handlers drive
 * time: one ticks the game clock every second, the other schedules the next realtime send while
 * the clock runs.
 */
package com.meltalin.pointstreakscoring;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalin.pointstreakscoring.Penalty.PenaltyInfraction;
import com.meltalin.pointstreakscoring.Penalty.PenaltySeverity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host must call setGame before the view can show anything, because displayGame and most
 * handlers read m_game and m_terminal without null checks. The instance is retained across
 * configuration changes, so these fields outlive any single inflated view.
 */
public class ScoreGameFragment extends Fragment implements View.OnClickListener,
        GameEventDialogCallback,RosterMenuDialogCallback,
        GoalieRosterDialogCallback, PlayerRosterDialogCallback,
        ShootoutDialogCallback, GameFileCallback,
        GameLiveFileCallback, PlusMinusDialogCallback {
    private static final String ARG_SECTION_NUMBER = "section_number";

    ImageView m_logoHome;
    ImageView m_logoAway;
    ImageView m_imgEmptyNetHome;
    ImageView m_imgEmptyNetAway;

    LinearLayout m_scoreBGLayout;
    /**
     * Set by setGame and cleared by stopGame; the Handler runnables and the send callbacks check
     * it for null so they do nothing once the game has been stopped.
     */
    Game m_game;
    Terminal m_terminal;

    ListView gameEventsListView;

    AutoResizeTextView m_txtLicense;
    AutoResizeTextView m_txtVersion;
    AutoResizeTextView m_txtDivisionName;
    AutoResizeTextView m_txtHomeName;
    AutoResizeTextView m_txtAwayName;
    AutoResizeTextView m_txtHomeScore;
    AutoResizeTextView m_txtAwayScore;
    AutoResizeTextView m_txtHomeShots;
    AutoResizeTextView m_txtAwayShots;
    AutoResizeTextView m_txtHomeCorners;
    AutoResizeTextView m_txtAwayCorners;

    /**
     * Holds the event whose row was last tapped; penaltyShotEdited deletes this event when the
     * edit dialog reports back.
     */
    GameEvent m_editEvent;

    /**
     * Non-null from the moment a clock tick is posted until that tick finds the clock stopped or
     * the period over, so it marks a queued tick rather than a running clock; clockTouched reads
     * it to choose between start and stop.
     */
    private Handler clockHandler;
    /**
     * Non-null while a realtime refresh is pending; the send callbacks arm a new timer only when
     * it is null, which keeps at most one refresh scheduled.
     */
    private Handler realtimeHandler;
    /**
     * True while the clock runs; it decides the clock colours, whether a tick advances the clock
     * and whether a failed or finished send arms the next realtime timer.
     */
    private boolean clockToggle;

    private Button m_btnClock;
    private Button m_btnPeriod;

    /**
     * The list shown by the event ListView: period header entries plus goals, penalties, penalty
     * shots, time-outs and substitutions, inserted in order through addSorted. The adapter and
     * getView read this same list object, so it is cleared and refilled rather than replaced.
     */
    List<GameEvent> allGameEvents;

    /**
     * The section number is not stored; every call returns a plain new fragment.
     */
    public static ScoreGameFragment newInstance(int sectionNumber) {
        ScoreGameFragment fragment = new ScoreGameFragment();
        return fragment;
    }

    /**
     * Installs a game and resets the clock state to stopped. For a division with realtime on, it
     * starts the send cycle once: a delay of zero runs realtimeRunnable on the next pass of the
     * main loop, after this method has rebuilt the list and drawn the game.
     */
    public void setGame(Game theGame, Terminal _terminal) {
        m_game = theGame;
        m_terminal = _terminal;
        clockHandler = null;
        clockToggle = false;
        // The null check stops a second setGame from stacking another pending refresh on top of
        // one already scheduled.
        if(realtimeHandler == null && m_game.homeDivision.realTime > 0){
            realtimeHandler = new Handler();
            realtimeHandler.postDelayed(realtimeRunnable, 0);
        }

        refreshAllGameEvents();
        displayGame();
    }

    public void setTerminal(Terminal _terminal){
        m_terminal = _terminal;
    }

    /**
     * Clears the handler references without removing their posted runnables; a runnable that still
     * fires sees m_game as null and does nothing, so no further ticks or sends follow.
     */
    public void stopGame() {
        clockHandler = null;
        realtimeHandler = null;
        clockToggle = false;
        m_game = null;
    }

    /**
     * Rebuilds allGameEvents from the collections held by m_game. After the clear,
     * updatePeriodSections finds no headers and adds them again, then each event type is inserted
     * by addSorted. Faceoff events are kept in the game but never placed in this list. Does
     * nothing when no game is set.
     */
    private void refreshAllGameEvents(){
        if(m_game != null) {
            // The list is created once and cleared afterwards, so an adapter already holding this
            // object keeps pointing at the live data.
            if (allGameEvents == null) {
                allGameEvents = new ArrayList<GameEvent>();
            } else {
                allGameEvents.clear();
            }

            // Headers go in first so that the events added next can be sorted in among them.
            updatePeriodSections();

            // Goals, penalties, penalty shots, time-outs and substitutions are each inserted one
            // by one; each addSorted call places the event in the list instead of appending it.
            for (GoalEvent theGoal : m_game.goals) {
                theGoal.addSorted(allGameEvents);
            }
            for (PenaltyEvent thePenalty : m_game.penalties) {
                thePenalty.addSorted(allGameEvents);
            }
            for (PenaltyShotEvent theShot : m_game.penaltyShots) {
                theShot.addSorted(allGameEvents);
            }
            for (GameEvent theTimeOut : m_game.timeOuts) {
                theTimeOut.addSorted(allGameEvents);
            }

            for (GameEvent theSubstitution : m_game.substitutions) {
                theSubstitution.addSorted(allGameEvents);
            }
        }
    }

    /**
     * Counts the header entries by scanning the whole list for the name "PeriodSection"; O(n) per
     * call.
     */
    private int countOfPeriodSections(){
        int out = 0;
        for(GameEvent event: allGameEvents) {
            if (event.name.contentEquals("PeriodSection")){
                out++;
            }
        }
        return out;
    }

    /**
     * Makes sure the list has one header per started period. With no headers, period 1 is put at
     * index 0 so it heads the list. Then periods from count+1 up to countOfPeriodsStarted are
     * added. Example: one header present and 3 periods started gives headers for periods 2 and 3;
     * with 3 headers already present the loop adds none. Each header gets seconds of -1 for
     * addSorted to order it by.
     */
    private void updatePeriodSections(){

        int count = countOfPeriodSections();
        // An empty or header-less list always receives the period 1 header, even before any period
        // has started.
        if(count == 0){
            GameEvent periodEvent = new GameEvent();
            periodEvent.name = "PeriodSection";
            periodEvent.period = 1;
            periodEvent.seconds = -1;
            allGameEvents.add(0,periodEvent);
            count = 1;
        }
        // The loop assumes existing headers cover periods 1 to count in order; it adds only the
        // missing higher periods, never a gap below count.
        for(int i=count;i<m_game.countOfPeriodsStarted();i++){
            GameEvent periodEvent = new GameEvent();
            periodEvent.name = "PeriodSection";
            periodEvent.period = i+1;
            periodEvent.seconds = -1;
            periodEvent.addSorted(allGameEvents);
        }
    }

    /**
     * Strips every header entry so that the list can be rebuilt or re-sorted without duplicates.
     */
    private void removePeriodSections(){
        for(int i=0;i<allGameEvents.size();i++) {
            GameEvent event = allGameEvents.get(i);
            if (event.name.contentEquals("PeriodSection")){
                allGameEvents.remove(i);
                // Stepping the index back after a removal makes the next pass check the element
                // that has just shifted into this slot; without it, two adjacent headers would
                // leave the second one in place.
                i--;
            }
        }
    }

    public Game getGame() {
        return m_game;
    }

    public Terminal getTerminal() {
        return m_terminal;
    }

    /**
     * Writes the game to storage on teardown only when it carries unsaved changes.
     */
    @Override public void onDestroy(){
        if(m_game != null && m_game.dirty){
            saveGame();
        }
        super.onDestroy();
    }

    /**
     * Saves unsaved changes whenever the screen leaves the foreground, so a process kill after
     * this point loses nothing already marked dirty.
     */
    @Override public void onPause(){
        super.onPause();
        if(m_game != null && m_game.dirty){
            saveGame();
        }

        // Closes an open delete confirmation so it does not stay attached to a screen that is
        // going away.
        if(m_alertDialog != null){m_alertDialog.dismiss();}
    }

    public void refreshGameEvents(){
        populateGameEventList();
    }

    private void addGameEvent(String event, String teamID, String name, int period, int minutes){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with m_game, the handlers and allGameEvents, alive across rotation;
        // only the view is rebuilt, and onCreateView redraws from the kept game.
        setRetainInstance(true);
    }

    /**
     * Any orientation other than portrait, including an undefined one, counts as landscape.
     */
    private boolean isLandscape(){
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Inflates the scoreboard, routes most button taps to onClick, and wires the shootout button
     * and the corner counts to their own listeners. Views are bound before displayGame runs
     * because displayGame writes straight into them; it only runs when a game was already set, as
     * after a rotation of the retained fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_score_game, container, false);

        ImageButton btnHomeGoal = (ImageButton) rootView.findViewById(R.id.btnHomeGoal);
        btnHomeGoal.setOnClickListener(this);
        ImageButton btnAwayGoal = (ImageButton) rootView.findViewById(R.id.btnAwayGoal);
        btnAwayGoal.setOnClickListener(this);
        ImageButton btnHomePenalty = (ImageButton) rootView.findViewById(R.id.btnHomePenalty);
        btnHomePenalty.setOnClickListener(this);
        ImageButton btnAwayPenalty = (ImageButton) rootView.findViewById(R.id.btnAwayPenalty);
        btnAwayPenalty.setOnClickListener(this);
        ImageButton btnHomeShot = (ImageButton) rootView.findViewById(R.id.btnHomeShot);
        btnHomeShot.setOnClickListener(this);
        ImageButton btnAwayShot = (ImageButton) rootView.findViewById(R.id.btnAwayShot);
        btnAwayShot.setOnClickListener(this);
        ImageButton btnHomePenaltyShot = (ImageButton) rootView.findViewById(R.id.btnHomePenaltyShot);
        btnHomePenaltyShot.setOnClickListener(this);
        ImageButton btnAwayPenaltyShot = (ImageButton) rootView.findViewById(R.id.btnAwayPenaltyShot);
        btnAwayPenaltyShot.setOnClickListener(this);
        ImageButton btnHomeTimeout = (ImageButton) rootView.findViewById(R.id.btnHomeTimeout);
        btnHomeTimeout.setOnClickListener(this);
        ImageButton btnAwayTimeout = (ImageButton) rootView.findViewById(R.id.btnAwayTimeout);
        btnAwayTimeout.setOnClickListener(this);
        ImageButton btnFaceoff = (ImageButton) rootView.findViewById(R.id.btnScoreViewFaceoff);
        btnFaceoff.setOnClickListener(this);

        //Soccer
        ImageButton btnHomeShotOff = (ImageButton) rootView.findViewById(R.id.btnHomeShotOff);
        btnHomeShotOff.setOnClickListener(this);
        ImageButton btnAwayShotOff = (ImageButton) rootView.findViewById(R.id.btnAwayShotOff);
        btnAwayShotOff.setOnClickListener(this);

        ImageButton btnHomeCard = (ImageButton) rootView.findViewById(R.id.btnHomeCard);
        btnHomeCard.setOnClickListener(this);
        ImageButton btnAwayCard = (ImageButton) rootView.findViewById(R.id.btnAwayCard);
        btnAwayCard.setOnClickListener(this);
        ImageButton btnHomeCornerKick = (ImageButton) rootView.findViewById(R.id.btnHomeCornerKick);
        btnHomeCornerKick.setOnClickListener(this);
        ImageButton btnAwayCornerKick = (ImageButton) rootView.findViewById(R.id.btnAwayCornerKick);
        btnAwayCornerKick.setOnClickListener(this);

        //Everything
        ImageButton btnHomeSubstitution = (ImageButton) rootView.findViewById(R.id.btnScoreViewHomeSubstitution);
        btnHomeSubstitution.setOnClickListener(this);
        ImageButton btnAwaySubstitution = (ImageButton) rootView.findViewById(R.id.btnScoreViewAwaySubstitution);
        btnAwaySubstitution.setOnClickListener(this);

        ImageButton btnHomeRosterWide = (ImageButton) rootView.findViewById(R.id.btnScoreViewHomeRosterWide);
        btnHomeRosterWide.setOnClickListener(this);
        ImageButton btnHomeRosterPortrait = (ImageButton) rootView.findViewById(R.id.btnScoreViewHomeRosterPortrait);
        btnHomeRosterPortrait.setOnClickListener(this);
        ImageButton btnAwayRosterWide = (ImageButton) rootView.findViewById(R.id.btnScoreViewAwayRosterWide);
        btnAwayRosterWide.setOnClickListener(this);
        ImageButton btnAwayRosterPortrait = (ImageButton) rootView.findViewById(R.id.btnScoreViewAwayRosterPortrait);
        btnAwayRosterPortrait.setOnClickListener(this);

        // Both roster button variants exist in the layout; only the pair for the current
        // orientation is shown, while the other pair is invisible but still takes up its space.
        if(isLandscape()){
            btnHomeRosterWide.setVisibility(View.VISIBLE);
            btnHomeRosterPortrait.setVisibility(View.INVISIBLE);
            btnAwayRosterWide.setVisibility(View.VISIBLE);
            btnAwayRosterPortrait.setVisibility(View.INVISIBLE);
        }
        else{
            btnHomeRosterPortrait.setVisibility(View.VISIBLE);
            btnHomeRosterWide.setVisibility(View.INVISIBLE);
            btnAwayRosterPortrait.setVisibility(View.VISIBLE);
            btnAwayRosterWide.setVisibility(View.INVISIBLE);
        }

        if(isLandscape()){
            ImageButton btnAwayRosterWide2 = (ImageButton) rootView.findViewById(R.id.btnScoreViewAwayRosterWide);
            btnAwayRosterWide2.setVisibility(View.VISIBLE);
            btnAwayRosterWide2.setOnClickListener(this);
        }
        else{
            ImageButton btnAwayRosterPortrait2 = (ImageButton) rootView.findViewById(R.id.btnScoreViewAwayRosterPortrait);
            btnAwayRosterPortrait2.setVisibility(View.VISIBLE);
            btnAwayRosterPortrait2.setOnClickListener(this);
        }

        // The shootout button goes straight to its dialog instead of passing through onClick.
        View btnShootout = rootView.findViewById(R.id.btnScoreViewShootout);
        btnShootout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){showShootoutDialog();}
        });

        LinearLayout periodClockLayout = (LinearLayout)rootView.findViewById(R.id.layoutScoreViewPeriodClock);

        if(isLandscape()){
            periodClockLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        else{
            periodClockLayout.setOrientation(LinearLayout.VERTICAL);
        }

        m_txtLicense = (AutoResizeTextView)rootView.findViewById(R.id.lblScoreGameAppLicense);
        m_txtVersion = (AutoResizeTextView)rootView.findViewById(R.id.lblScoreGameAppVersion);
        m_txtDivisionName = (AutoResizeTextView)rootView.findViewById(R.id.lblScoreGameDivisionName);
        m_txtHomeName = (AutoResizeTextView)rootView.findViewById(R.id.lblScoreGameHomeName);
        m_txtAwayName = (AutoResizeTextView)rootView.findViewById(R.id.lblScoreGameAwayName);
        m_txtHomeScore = (AutoResizeTextView)rootView.findViewById(R.id.txtScoreViewHomeScore);
        m_txtAwayScore = (AutoResizeTextView)rootView.findViewById(R.id.txtScoreViewAwayScore);
        m_txtHomeShots = (AutoResizeTextView)rootView.findViewById(R.id.txtScoreViewHomeShots);
        m_txtAwayShots = (AutoResizeTextView)rootView.findViewById(R.id.txtScoreViewAwayShots);

        // Tapping a corner count takes one corner away from that team, with zero as the floor;
        // adding corners uses the separate corner kick buttons.
        m_txtHomeCorners = (AutoResizeTextView)rootView.findViewById(R.id.txtScoreViewHomeCorners);
        m_txtHomeCorners.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){handleCornerKickMinus(true);}
        });

        m_txtAwayCorners = (AutoResizeTextView)rootView.findViewById(R.id.txtScoreViewAwayCorners);
        m_txtAwayCorners.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){handleCornerKickMinus(false);}
        });

        m_logoHome = (ImageView)rootView.findViewById(R.id.imgScoreGameHomeTeam);
        m_logoAway = (ImageView)rootView.findViewById(R.id.imgScoreGameAwayTeam);

        m_imgEmptyNetHome = (ImageView)rootView.findViewById(R.id.imgScoreGameHomeEmptyNet);
        m_imgEmptyNetAway = (ImageView)rootView.findViewById(R.id.imgScoreGameAwayEmptyNet);

        gameEventsListView = (ListView)rootView.findViewById(R.id.listGameEventsView);
        m_btnPeriod = (Button)rootView.findViewById(R.id.btnScoreViewPeriod);
        m_btnPeriod.setOnClickListener(this);
        m_btnClock = (Button)rootView.findViewById(R.id.btnScoreViewClock);
        m_btnClock.setOnClickListener(this);

        m_scoreBGLayout = (LinearLayout)rootView.findViewById(R.id.layoutScoreViewScoreBG);

        // After a rotation the retained game is redrawn at once, and clocktoggled restores the
        // running or stopped colours from clockToggle.
        if(m_game != null){
            displayGame();
            clocktoggled();
        }

        // Weights are adjusted after every view is bound; in portrait nothing changes.
        handleLandscapeAdjustments(rootView);

        LinearLayout scoreBG = (LinearLayout)rootView.findViewById(R.id.layoutScoreViewScoreBG);
        scoreBG.setOnClickListener(this);

        return rootView;
    }

    /**
     * Redraws every scoreboard element and the event list from m_game. Needs m_game and m_terminal
     * set and onCreateView to have bound the views.
     */
    public void displayGame(){
        m_txtDivisionName.setText(m_game.homeDivision.name);
        m_txtHomeName.setText(m_game.homeTeam.name);
        m_txtAwayName.setText(m_game.awayTeam.name);

        updateVersion();
        updateLicense();
        updateLogos();
        updateClock();
        updatePeriod();
        updateScores();
        updateShots();
        updateEmptyNet();
        updateCornerKicks();

        populateGameEventList();

        // The tip depends on clockHandler, so it is skipped while a clock tick is queued.
        showUserClockTip();
    }

    /**
     * Dispatches by view id. Home and away variants call the same helper with true or false for
     * the home team. Period and clock taps stop the clock first so that the time the dialog shows
     * and edits does not keep moving.
     */
    @Override
    public void onClick(View sender){
        switch(sender.getId()){
            // Tapping the score background is the start and stop switch for the clock.
            case R.id.layoutScoreViewScoreBG:
                clockTouched();
                break;
            // The period button and the clock button open the same period and time dialog.
            case R.id.btnScoreViewPeriod:
                stopClock();
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_PERIOD_TIME, false);
                break;
            case R.id.btnScoreViewClock:
                stopClock();
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_PERIOD_TIME, false);
                break;
            case R.id.btnHomeGoal:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_GOAL, true);
                break;
            case R.id.btnHomePenalty:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_PENALTY, true);
                break;
            case R.id.btnHomeShot:
                handleShotPress(true);
                break;
            case R.id.btnHomePenaltyShot:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_PENALTY_SHOT, true);
                break;
            case R.id.btnHomeTimeout:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_TIME_OUT, true);
                break;
            case R.id.btnScoreViewHomeRosterPortrait:
                showRosterMenuDialog(true);
                break;
            case R.id.btnScoreViewHomeRosterWide:
                showRosterMenuDialog(true);
                break;
            case R.id.btnScoreViewFaceoff:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_FACE_OFF, true);
                break;
            case R.id.btnScoreViewAwayRosterWide:
                showRosterMenuDialog(false);
                break;
            case R.id.btnScoreViewAwayRosterPortrait:
                showRosterMenuDialog(false);
                break;
            case R.id.btnAwayGoal:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_GOAL, false);
                break;
            case R.id.btnAwayPenalty:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_PENALTY, false);
                break;
            case R.id.btnAwayShot:
                handleShotPress(false);
                break;
            case R.id.btnAwayPenaltyShot:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_PENALTY_SHOT, false);
                break;
            case R.id.btnAwayTimeout:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_TIME_OUT, false);
                break;
            case R.id.btnHomeShotOff:
                handleShotOffPress(true);
                break;
            case R.id.btnAwayShotOff:
                handleShotOffPress(false);
                break;
            case R.id.btnHomeCornerKick:
                handleCornerKickPress(true);
                break;
            case R.id.btnAwayCornerKick:
                handleCornerKickPress(false);
                break;
            case R.id.btnHomeCard:
                handlePenaltyCard(true);
                break;
            case R.id.btnAwayCard:
                handlePenaltyCard(false);
                break;
            case R.id.btnScoreViewHomeSubstitution:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_SUBSTITUTION, true);
                break;
            case R.id.btnScoreViewAwaySubstitution:
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_SUBSTITUTION, false);
                break;

        }
    }

    /**
     * Adds any headers for newly started periods and attaches a fresh adapter, so the list is
     * redrawn in full after each change.
     */
    private void populateGameEventList(){

        //Divide game into period sections
        updatePeriodSections();

        // The adapter wraps allGameEvents itself, so getView sees any later change to that list.
        ArrayAdapter<GameEvent> adapter = new GameEventListAdapter();
        gameEventsListView.setAdapter(adapter);
    }

    /**
     * Opens the event dialog for a type and team. When a dialog tagged game_event_dialog is still
     * attached, the tap only removes it and commits, and no new dialog opens. Otherwise the new
     * dialog is shown with this fragment as its target, so its result arrives through
     * GameEventDialogCallback.
     */
    private void showEventDialog(GameEventDialog.EVENT_TYPE eventType, boolean bHomeTeam){
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        // The lookup goes through the activity's fragment manager, while the dialog is shown
        // through this fragment's manager.
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("game_event_dialog");
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
        else {
            ft.addToBackStack(null);

            // Defaults to the home team, then picks the side the tapped button belongs to.
            Team selectedTeam = m_game.homeTeam;
            if(bHomeTeam){
                selectedTeam = m_game.homeTeam;
            } else {selectedTeam= m_game.awayTeam;}
            // Create and show the dialog.
            DialogFragment newFragment = GameEventDialog.newInstance(eventType, m_game, selectedTeam);
            // The target link is how the dialog finds this fragment to report the new event.
            newFragment.setTargetFragment(this, 1);
            newFragment.show(getFragmentManager().beginTransaction(),"game_event_dialog");
        }
    }

    /**
     * Writes m_game and m_terminal to storage; no callback is passed, so nothing reports back when
     * the save finishes.
     */
    public void saveGame(){
        GameFile gf = new GameFile(m_game, m_terminal,getActivity().getApplicationContext(),null);
        gf.saveGame(getActivity());
    }

    /**
     * Called by the goal dialog. A new goal goes into the game and is sorted into the visible
     * list; an edited goal may have moved in time, so the whole list is rebuilt from the game
     * instead. Scores, shots and the list are redrawn before executeRealtime saves or sends, and
     * the plus-minus dialog opens last when the division uses plus-minus.
     */
    public void goalAdded(GoalEvent goalEvent, Boolean bEdit) {

        // bEdit is a Boolean, so a null value here would throw on unboxing.
        if(!bEdit){
            m_game.addGoalEvent(goalEvent);
            goalEvent.addSorted(allGameEvents);
        }
        else{
            refreshAllGameEvents();
        }

        m_game.dirty = true;

        updateScores();
        updateShots();
        populateGameEventList();
        executeRealtime();
        // The plus-minus dialog comes after the save or send, so its later changes are saved
        // through plusMinusDone.
        if(m_game.homeDivision.plusMinus > 0){
            showPlusMinusDialog(goalEvent);
        }
    }

    /**
     * Adds the penalty to the game and inserts it in order into the visible list, then redraws and
     * saves or sends.
     */
    public void penaltyAdded(PenaltyEvent penaltyEvent){
        m_game.addPenaltyEvent(penaltyEvent);
        penaltyEvent.addSorted(allGameEvents);
        populateGameEventList();
        executeRealtime();
    }

    /**
     * Applies a period and time chosen in the period and clock dialog, writing them as both the
     * current clock and the last stop point.
     */
    public void periodClockEvent(GameEvent periodClockEvent){
        // stopClock runs before the fields are written, so whatever clockStopped records is
        // overwritten by the dialog's values and a queued tick does not advance the new time.
        stopClock();
        m_game.period = periodClockEvent.period;
        m_game.lastStopPeriod = periodClockEvent.period;
        m_game.seconds = periodClockEvent.seconds;
        m_game.lastStopSeconds = periodClockEvent.seconds;
        updatePeriod();
        updateClock();
    }

    /**
     * Credits a player shot from the shot dialog and saves directly instead of going through
     * executeRealtime, so no realtime send follows.
     */
    public void shotAdded(GameEvent shotEvent) {
        savePlayerShot(shotEvent);
        saveGame();
    }

    /**
     * A scored penalty shot becomes a goal and is counted in the score; a missed one is stored as
     * a penalty shot. Both paths insert into the sorted list, then redraw, save or send, and
     * update score and shot counts.
     */
    public void penaltyShotAdded(PenaltyShotEvent penaltyShotEvent){
        // On a score the PenaltyShotEvent itself is not kept; a new GoalEvent copies its team,
        // player, period and seconds and is marked as a penalty shot.
        if(penaltyShotEvent.scored){
            GoalEvent goalEvent = new GoalEvent();
            goalEvent.teamID = penaltyShotEvent.teamID;
            goalEvent.playerID = penaltyShotEvent.playerID;
            goalEvent.setPenaltyShot(true);
            goalEvent.period = penaltyShotEvent.period;
            goalEvent.seconds = penaltyShotEvent.seconds;
            // The goal is new, so it gets its own unique ID instead of reusing the penalty shot's.
            goalEvent.generateUniqueID();
            m_game.addGoalEvent(goalEvent);
            goalEvent.addSorted(allGameEvents);
        }
        else{
            // Only missed shots are kept in the game's penalty shot collection.
            m_game.addPenaltyShotEvent(penaltyShotEvent);
            penaltyShotEvent.addSorted(allGameEvents);
        }
        populateGameEventList();
        executeRealtime();
        updateScores();
        updateShots();
    }

    /**
     * Removes the event that was tapped for editing from both the game and the visible list, then
     * rebuilds the list from the game. Does nothing if no row was tapped first.
     */
    public void penaltyShotEdited(PenaltyShotEvent penaltyShotEvent){
        //just delete the edited event
        if(m_editEvent != null) {
            m_game.deleteEvent(m_editEvent);
            allGameEvents.remove(m_editEvent);
            refreshAllGameEvents();
        }
    }

    /**
     * Stores the time-out and inserts it in order into the visible list before redrawing and
     * saving or sending.
     */
    public void timeOutAdded(GameEvent timeoutEvent){
        m_game.addTimeOutEvent(timeoutEvent);
        timeoutEvent.addSorted(allGameEvents);
        populateGameEventList();
        executeRealtime();
    }

    /**
     * Faceoffs go into the game only; they are never shown in the event list, so the list is not
     * redrawn.
     */
    public void faceoffAdded(FaceoffEvent faceoffEvent){
        m_game.addFaceoffEvent(faceoffEvent);
        executeRealtime();
    }

    /**
     * Stores the substitution and inserts it in order into the visible list before redrawing and
     * saving or sending.
     */
    public void substitutionAdded(SubstitutionEvent substitutionEvent){
        m_game.addSubstitutionEvent(substitutionEvent);
        substitutionEvent.addSorted(allGameEvents);
        populateGameEventList();
        executeRealtime();
    }

    /**
     * Called after an existing event has been edited: rebuilds the list from the game, redraws the
     * list, score and shots, and saves or sends.
     */
    public void eventEditDone(){
        removePeriodSections();
        refreshAllGameEvents();
        populateGameEventList();
        updateScores();
        updateShots();
        executeRealtime();
    }

    /**
     * Shows "v" followed by the installed package's version name; if the package lookup fails the
     * stack trace is printed and the text is left as it was.
     */
    private void updateVersion(){
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            m_txtVersion.setText("v"+pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
    }

    /**
     * Shows "# " followed by the terminal ID; needs m_terminal set.
     */
    private void updateLicense(){
        m_txtLicense.setText("# "+m_terminal.ID);
    }

    /**
     * Scores are counted from the game's goals each time, not kept as separate totals.
     */
    private void updateScores(){
        m_txtHomeScore.setText(Integer.toString(m_game.countOfGoalsForTeam(true)));
        m_txtAwayScore.setText(Integer.toString(m_game.countOfGoalsForTeam(false)));
    }

    private void updateShots(){
        m_txtHomeShots.setText(Integer.toString(m_game.countOfShotsForTeam(true)));
        m_txtAwayShots.setText(Integer.toString(m_game.countOfShotsForTeam(false)));
    }

    /**
     * Each label is the corner kick acronym string, a space, then the team's corner count.
     */
    private void updateCornerKicks(){
        m_txtHomeCorners.setText(getString(R.string.corner_kick_acroynym_text) + " " + Integer.toString(m_game.homeCorners));
        m_txtAwayCorners.setText(getString(R.string.corner_kick_acroynym_text) + " " + Integer.toString(m_game.awayCorners));
    }

    /**
     * Loads each team's logo from its file path. A null path leaves the image as it is; a path
     * whose file is missing or at most one byte long shows the built-in no-logo image instead.
     */
    private void updateLogos(){
        if(m_game.homeTeam.logoPath != null){
            File imgFile = new File(m_game.homeTeam.logoPath);
            // Requiring more than one byte skips files that exist but hold no usable image data.
            if(imgFile.exists() && imgFile.length() > 1){
                Drawable d = Drawable.createFromPath(m_game.homeTeam.logoPath);
                m_logoHome.setImageDrawable(d);
            }
            else{
                m_logoHome.setImageResource(R.drawable.nologo_home);
            }
        }
        if(m_game.awayTeam.logoPath != null){
            File imgFile = new File(m_game.awayTeam.logoPath);
            if(imgFile.exists() && imgFile.length() > 1) {
                Drawable d = Drawable.createFromPath(m_game.awayTeam.logoPath);
                m_logoAway.setImageDrawable(d);
            }
            else{
                m_logoAway.setImageResource(R.drawable.nologo_away);
            }
        }
    }

    /**
     * Shows the empty net marker for each team whose net the game reports as empty; the marker is
     * hidden with INVISIBLE, so its space in the layout stays.
     */
    private void updateEmptyNet(){
        if(m_game.isNetEmptyForTeam(m_game.homeTeam)){
            m_imgEmptyNetHome.setVisibility(View.VISIBLE);
        }
        else{
            m_imgEmptyNetHome.setVisibility(View.INVISIBLE);
        }
        if(m_game.isNetEmptyForTeam(m_game.awayTeam)){
            m_imgEmptyNetAway.setVisibility(View.VISIBLE);
        }
        else{
            m_imgEmptyNetAway.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A queued tick means the clock counts as running, so the tap stops it; otherwise the tap
     * starts it.
     */
    private void clockTouched(){
        if(clockHandler == null){
            startClock();
        }
        else{
            stopClock();
        }
    }

    /**
     * Marks a game that has not started as in progress, then starts the clock. A tick is posted
     * one second out only when none is already queued, so stopping and restarting within a second
     * does not double the tick rate. executeRealtime runs at the end so the send chain can arm its
     * timer now that clockToggle is true.
     */
    private void startClock(){
        if(m_game.status == Game.STATUS_NOT_STARTED){
            m_game.status = Game.STATUS_IN_PROGRESS;
        }

        //Start next period if we are at the end of the period
        if(m_game.league == null || m_game.league.sportType != League.SPORT_TYPE.SPORT_SOCCER) {
            // Outside soccer, starting the clock at the end of a period moves the game into the
            // next period first and redraws the period and clock.
            if (m_game.isEndofPeriod()) {
                m_game.autoStartNextPeriod();
                updateClock();
                updatePeriod();
            }
        }

        // clockToggle must be set before the tick runs, since a tick that finds it false clears
        // the handler and stops ticking.
        clockToggle = true;
        clocktoggled();

        if(clockHandler == null) {
            clockHandler = new Handler();
            clockHandler.postDelayed(clockRunnable, 1000);
        }
        executeRealtime();
    }

    /**
     * Only clears the flag and redraws; the queued tick sees the flag off on its next run, redraws
     * the clock and releases clockHandler.
     */
    private void stopClock(){
        clockToggle = false;
        m_game.clockStopped();
        clocktoggled();
    }

    /**
     * Passing -1 and -1 asks the game to format its own current clock instead of an event's time.
     */
    private void updateClock() {
        m_btnClock.setText(m_game.getClockFromSeconds(-1,-1));
    }

    /**
     * Shows the game's current period as text.
     */
    protected void updatePeriod() {
        m_btnPeriod.setText(m_game.getPeriodString(getActivity()));
    }

    /**
     * Changes the clock text colour, the period button background and the score background to
     * match clockToggle.
     */
    private void clocktoggled(){
        if(clockToggle){
            m_btnClock.setTextColor(getResources().getColor(R.color.clock_on_text_color));
            m_btnPeriod.setBackgroundResource(R.drawable.period_button_on);
            m_scoreBGLayout.setBackgroundResource(R.drawable.scorebg_clockon);
        }
        else{
            m_btnClock.setTextColor(getResources().getColor(R.color.clock_off_text_color));
            m_btnPeriod.setBackgroundResource(R.drawable.period_button_off);
            m_scoreBGLayout.setBackgroundResource(R.drawable.scorebg_clockoff);
        }
    }

    /**
     * Runs once per second while the clock is on. incrementClock advances the game time; a true
     * result re-posts the tick, a false result stops the clock, redraws the period and time, and
     * releases the handler so the next tap starts a fresh tick.
     */
    private Runnable clockRunnable = new Runnable() {
        public void run() {
            if(m_game != null){
                if(clockToggle) {
                    // The next tick is posted only after this one has run, so the clock never has
                    // two ticks queued at once.
                    if (m_game.incrementClock()) {
                        updateClock();
                        clockHandler.postDelayed(this, 1000);
                    } else {
                        // stopClock is called before clockHandler is cleared, so the stopped
                        // colours are shown and the next tap counts as a start.
                        stopClock();
                        updatePeriod();
                        updateClock();
                        clockHandler = null;
                    }
                }
                else{
                    // The clock was stopped since the last tick; one last redraw shows the stopped
                    // time before the handler is released.
                    updateClock();
                    clockHandler = null;
                }
            }
        }
    };

    /**
     * Fires when the realtime timer runs out and starts the next save or send.
     */
    private Runnable realtimeRunnable = new Runnable() {
        public void run() {
            if(m_game != null){
                // The handler is cleared before executeRealtime so that the send callbacks see no
                // pending timer and may arm the next one.
                realtimeHandler = null;
                executeRealtime();
            }
        }
    };

    /**
     * Opens the roster menu for the chosen team with this fragment as its target, so the player
     * and goalie choices arrive through RosterMenuDialogCallback.
     */
    private void showRosterMenuDialog(boolean bHomeTeam) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Roster Menu");

        Team selectedTeam= m_game.homeTeam;
        if(bHomeTeam){selectedTeam = m_game.homeTeam;} else {selectedTeam = m_game.awayTeam;}
        // Create and show the dialog.
        DialogFragment newFragment = RosterMenuDialog.newInstance(m_game, selectedTeam);
        newFragment.setTargetFragment(this, 0);

        // An earlier roster menu is removed in the same transaction that shows the new one, so two
        // menus never stay attached together.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        newFragment.show(ft, "Roster Menu");
    }

    /**
     * Opens the player roster for the team picked in the roster menu.
     */
    @Override
    public void playersClicked(Team rosterTeam){
        showPlayerRosterDialog(rosterTeam);
    }

    @Override
    public void goaliesClicked(Team rosterTeam){
        showGoalieRosterDialog(rosterTeam);
    }

    /**
     * Empties the team's net, shows the empty net marker and saves or sends the change.
     */
    @Override
    public void goaliePulled(Team rosterTeam) {
        m_game.pullGoalieForTeam(rosterTeam);
        updateEmptyNet();
        executeRealtime();
    }

    @Override
    public void goalieReturned(Team rosterTeam) {
        m_game.returnGoalieForTeam(rosterTeam, getActivity());
        updateEmptyNet();
        executeRealtime();
    }

    /**
     * After the goalie roster closes, the game is saved and the empty net markers and shot totals
     * redrawn, since both depend on which goalies are in net.
     */
    @Override
    public void goalieRosterDone(Team rosterTeam) {
        saveGame();
        updateEmptyNet();
        updateShots();
    }

    @Override
    public void playerRosterDone(Team rosterTeam) {
        saveGame();
    }

    /**
     * Shows the player roster with this fragment as the target, so closing it reaches
     * playerRosterDone, which saves the game.
     */
    private void showPlayerRosterDialog(Team rosterTeam) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Player Roster");
        // Create and show the dialog.
        DialogFragment newFragment = PlayerRosterDialog.newInstance(m_game, rosterTeam);
        newFragment.setTargetFragment(this, 0);

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        newFragment.show(ft, "Player Roster");
    }

    /**
     * Shows the goalie roster with this fragment as the target, so closing it reaches
     * goalieRosterDone.
     */
    private void showGoalieRosterDialog(Team rosterTeam) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Goalie Roster");
        // Create and show the dialog.
        DialogFragment newFragment = GoalieRosterDialog.newInstance(m_game, rosterTeam);
        newFragment.setTargetFragment(this, 0);

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        newFragment.show(ft, "Goalie Roster");
    }

    /**
     * Adapter for allGameEvents that draws period headers and event rows with separate layouts and
     * attaches edit and delete actions to event rows.
     */
    private class GameEventListAdapter extends ArrayAdapter<GameEvent> {
        /**
         * Passes allGameEvents itself to the base adapter, so the row count tracks that list.
         */
        public GameEventListAdapter() {
            super(ScoreGameFragment.this.getActivity(), R.layout.listview_game_event, allGameEvents);
        }

        /**
         * Inflates a new row on every call instead of reusing the recycled view. Headers show the
         * period text and nothing else; event rows get colours, team alignment, a type-specific
         * text, a time and the edit and delete actions.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent){
            // The row is read from allGameEvents by position, so that list and the adapter must
            // stay in step.
            final GameEvent currentEvent = allGameEvents.get(position);

            if(m_game != null) {
                // Header rows use the section layout and get no click handlers.
                if(currentEvent.name.contentEquals("PeriodSection")){
                    view = getActivity().getLayoutInflater().inflate(R.layout.listview_period_section, parent, false);
                    TextView txtPeriod = (TextView) view.findViewById(R.id.listPeriodSectionTitle);
                    if(txtPeriod != null){
                        txtPeriod.setText(m_game.getPeriodString(currentEvent.period,getActivity()));
                    }
                }
                else {
                    // Event rows are only filled in when they have a team ID and the layout holds
                    // the weight view; otherwise the inflated row is returned blank.
                    view = getActivity().getLayoutInflater().inflate(R.layout.listview_game_event, parent, false);

                    LinearLayout rowLayout = (LinearLayout) view.findViewById(R.id.layoutGameEventRow);
                    // Subtracting the period cancels the headers before the row, provided each
                    // earlier period has one header. Example: period 1 header at 0, events at 1
                    // and 2 give 0 and 1; period 2 header at 3, its first event at 4 gives 2, so
                    // the colours keep alternating across sections.
                    if (((position - currentEvent.period) % 2) == 0) {
                        rowLayout.setBackgroundColor(getResources().getColor(R.color.game_event_listview_row1));
                    } else {
                        rowLayout.setBackgroundColor(getResources().getColor(R.color.game_event_listview_row2));
                    }

                    View viewGameEventWeight = view.findViewById(R.id.viewGameEventWeight);
                    // One shared LayoutParams with zero width and height sets both spacer views,
                    // so their weight alone decides how much room each takes.
                    if (currentEvent != null && currentEvent.teamID != null && viewGameEventWeight != null) {
                        View viewGameEventDetailsWeight = view.findViewById(R.id.viewGameEventDetailsWeight);
                        TableRow.LayoutParams params = new TableRow.LayoutParams();
                        params.width = 0;
                        params.height = 0;

                        // Home events give the spacers weight 0 and other events weight 2, which
                        // shifts the row's content for away events.
                        if (m_game.homeTeam.ID.contentEquals(currentEvent.teamID)) {
                            params.weight = 0;
                        } else {
                            params.weight = 2;
                        }

                        viewGameEventWeight.setLayoutParams(params);
                        viewGameEventDetailsWeight.setLayoutParams(params);

                        // The event name picks the drawing routine; soccer penalties have their
                        // own layout of card colours and names.
                        if (currentEvent.name.contentEquals("Goal")) {
                            displayGoalEvent((GoalEvent) currentEvent, view);
                        } else if (currentEvent.name.contentEquals("Penalty")) {

                            if (m_game.league != null && m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
                                displaySoccerPenaltyEvent((PenaltyEvent) currentEvent, view);
                            } else {
                                displayPenaltyEvent((PenaltyEvent) currentEvent, view);
                            }

                        } else if (currentEvent.name.contentEquals("Substitution")) {
                            displaySubstitutionEvent((SubstitutionEvent) currentEvent, view);
                        } else {
                            displayBasicEvent(currentEvent, view);
                        }

                        //START TIME DISPLAY FORMATTING
                        TextView txtTime = (TextView) view.findViewById(R.id.listEventTime);

                        // Soccer times are converted from period seconds to seconds of the whole
                        // game before display; a user preference chooses between a full clock and
                        // whole minutes.
                        if(m_game.league != null && m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
                            if(PrefUtils.isShowSecondsEventClock(ScoreGameFragment.this.getActivity())){
                                int soccerDisplaySeconds = m_game.convertPeriodSecondsToSoccerGameSeconds(currentEvent.seconds, currentEvent.period);
                                txtTime.setText(m_game.getClockFromSeconds(soccerDisplaySeconds, currentEvent.period));
                            }
                            else{
                                int soccerDisplaySeconds = m_game.convertPeriodSecondsToSoccerGameSeconds(currentEvent.seconds, currentEvent.period);
                                // The minute figure is rounded up by the dialog's helper and
                                // followed by the minute acronym.
                                int soccerDisplayMinutes = GameEventDialog.roundUpToMinute(soccerDisplaySeconds);
                                txtTime.setText(Integer.toString(soccerDisplayMinutes) + " " + getString(R.string.minute_acronym_text));
                            }
                        }
                        else{
                            txtTime.setText(m_game.getClockFromSeconds(currentEvent.seconds, currentEvent.period));
                        }
                        //END TIME DISPLAY FORMATTING

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The tapped event is remembered before the edit dialog opens, so
                                // penaltyShotEdited knows which event to delete.
                                m_editEvent = currentEvent;
                                showEditEventDialog(currentEvent, true);
                            }
                        });

                        // Every event row gets its own delete action that asks for confirmation
                        // first.
                        Button btnDelete = (Button) view.findViewById(R.id.listEventButtonDelete);
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                handleDeleteEvent(currentEvent);
                            }
                        });
                    }
                }
            }
            return view;
        }

        /**
         * Draws a goal row: a title with at most one suffix, the scorer with jersey and the
         * assists. Shootout, penalty shot, power play, short-handed and own goal are checked in
         * that order, so only the first match affects the title.
         */
        private void displayGoalEvent(GoalEvent currentEvent, View view){
            Team eventTeam;
            if (m_game.homeTeam.ID.contentEquals(currentEvent.teamID)) {
                eventTeam = m_game.homeTeam;
            } else {
                eventTeam = m_game.awayTeam;
            }
            if(eventTeam != null){
                TextView txtGoal = (TextView) view.findViewById(R.id.listEventName);
                String description = currentEvent.getDisplayName(ScoreGameFragment.this.getActivity()).toUpperCase();
                // A shootout goal replaces the whole title instead of adding a suffix.
                if(currentEvent.isShootout()){
                    description = getString(R.string.shootout_uppercase_text) + " " + getString(R.string.game_winner_text);
                }
                else if(currentEvent.isPenaltyShot()){
                    description += " " + getString(R.string.penalty_shot_bracket_text);
                }
                else if(currentEvent.isPowerPlay()){
                    description += " " + getString(R.string.power_play_acronmym_bracket_text);
                }
                else if(currentEvent.isShortHanded()){
                    description += " " + getString(R.string.short_handed_acronym_bracket_text);
                }
                else if(currentEvent.isOwnGoal()){
                    // An own goal names the other player, found through the whole game instead of
                    // the scoring team, shows no assists and returns early.
                    txtGoal.setText(getString(R.string.own_goal_text).toUpperCase());

                    //Load other player
                    TextView txtScorer = (TextView) view.findViewById(R.id.listEventPlayer);
                    // A player that is not found leaves the text from the layout in place.
                    Player thePlayer = m_game.getAnyPlayerByID(currentEvent.otherPlayer);
                    if(thePlayer != null){txtScorer.setText(thePlayer.name + " " + getString(R.string.bracket_open_text) + thePlayer.activeJersey + getString(R.string.bracket_close_text));}

                    TextView txtDetails = (TextView) view.findViewById(R.id.listEventDetails);
                    txtDetails.setText("");
                    return;
                }
                txtGoal.setText(description);

                //Load scorer
                TextView txtScorer = (TextView) view.findViewById(R.id.listEventPlayer);
                Player thePlayer = eventTeam.getAnyPlayerByID(currentEvent.playerID);
                if(thePlayer != null){txtScorer.setText(thePlayer.name + " " + getString(R.string.bracket_open_text) + thePlayer.activeJersey + getString(R.string.bracket_close_text));}

                Player assistPlayer1 = null;
                Player assistPlayer2 = null;

                // An assist ID is only looked up when it is non-null and non-empty.
                if(currentEvent.assist1 != null && currentEvent.assist1.length() > 0){assistPlayer1 = eventTeam.getAnyPlayerByID(currentEvent.assist1);}
                if(currentEvent.assist2 != null && currentEvent.assist2.length() > 0){assistPlayer2 = eventTeam.getAnyPlayerByID(currentEvent.assist2);}

                //Load assists
                String assistString = "";
                // The label is singular with one assist and plural once the second is present.
                // Example: two assists give the plural label, then "A (12) & B (7)". With only the
                // second assist set, the plural label is followed directly by the ampersand and
                // that name.
                if(assistPlayer1 != null){assistString = getString(R.string.assist_label_text) + " ";}
                if(assistPlayer2 != null){assistString = getString(R.string.assists_label_text) + " ";}
                if(assistPlayer1 != null){assistString +=  assistPlayer1.name + " " + getString(R.string.bracket_open_text) + assistPlayer1.activeJersey + getString(R.string.bracket_close_text);}
                if(assistPlayer2 != null){assistString +=  " " + getString(R.string.ampersand_text) + " " + assistPlayer2.name + " " + getString(R.string.bracket_open_text) + assistPlayer2.activeJersey + getString(R.string.bracket_close_text);}

                TextView txtDetails = (TextView) view.findViewById(R.id.listEventDetails);
                txtDetails.setText(assistString);
            }
        }

        /**
         * Draws a non-soccer penalty row: title, player name, then the infraction name followed by
         * the severity name and its minutes.
         */
        private void displayPenaltyEvent(PenaltyEvent currentEvent, View view){
            Team eventTeam;
            if(m_game.homeTeam.ID.contentEquals(currentEvent.teamID)){
                eventTeam = m_game.homeTeam;
            }
            else{
                eventTeam = m_game.awayTeam;
            }
            if(eventTeam != null){
                TextView txtName = (TextView)view.findViewById(R.id.listEventName);
                txtName.setText(currentEvent.getDisplayName(ScoreGameFragment.this.getActivity()).toUpperCase());

                TextView txtPlayer = (TextView)view.findViewById(R.id.listEventPlayer);
                Player thePlayer = eventTeam.getAnyPlayerByID(currentEvent.playerID);
                if(thePlayer != null){txtPlayer.setText(thePlayer.name);}

                String details = "";

                // An empty infraction ID leaves the details starting with the severity text.
                if(currentEvent.infractionID != null && currentEvent.infractionID.length() > 0){
                    details = m_game.homeDivision.getInfractionNameByIDandSeverity(currentEvent.infractionID, currentEvent.severityIndex);
                }

                // severityIndex is read as a position in the home division's severities; the
                // severity text is added only when the entry there is non-null.
                PenaltySeverity severity = m_game.homeDivision.severities.get(currentEvent.severityIndex);
                if(severity != null){
                    details += " " + severity.name + " (" +StaticUtil.formatFloatToString(severity.minutes)+" " + "minutes)";
                }

                TextView txtDetails = (TextView)view.findViewById(R.id.listEventDetails);
                txtDetails.setText(details);
            }
        }

        /**
         * Draws a substitution row: the entering player and, when the leaving player is found, the
         * replacing text and that player's name.
         */
        private void displaySubstitutionEvent(SubstitutionEvent currentEvent, View view){
            Team eventTeam;
            if(m_game.homeTeam.ID.contentEquals(currentEvent.teamID)){
                eventTeam = m_game.homeTeam;
            }
            else{
                eventTeam = m_game.awayTeam;
            }
            if(eventTeam != null){
                TextView txtName = (TextView)view.findViewById(R.id.listEventName);
                txtName.setText(currentEvent.getDisplayName(ScoreGameFragment.this.getActivity()).toUpperCase());

                TextView txtPlayer = (TextView)view.findViewById(R.id.listEventPlayer);
                Player thePlayer = eventTeam.getAnyPlayerByID(currentEvent.playerID);
                if(thePlayer != null){txtPlayer.setText(thePlayer.name);}

                String details = "";

                Player exitingPlayer = null;
                // A missing or empty leaving player ID leaves the details empty.
                if(currentEvent.exitingPlayerID != null && currentEvent.exitingPlayerID.length() > 0){
                    exitingPlayer = eventTeam.getAnyPlayerByID(currentEvent.exitingPlayerID);
                    if(exitingPlayer != null){details = getString(R.string.replacing_text) + " " + exitingPlayer.name;}
                }

                TextView txtDetails = (TextView)view.findViewById(R.id.listEventDetails);
                txtDetails.setText(details);
            }
        }

        /**
         * Draws every other event type, such as time-outs, penalty shots and shots. The separator
         * is always hidden. Time-outs hide the player and details; other types show the player and
         * the missed text in lower case.
         */
        private void displayBasicEvent(GameEvent currentEvent, View view){
            TextView txtDetails = (TextView)view.findViewById(R.id.listEventDetails);
            TextView txtSeparator = (TextView)view.findViewById(R.id.listEventSeparator);
            txtSeparator.setVisibility(View.INVISIBLE);
            Team eventTeam;
            if(m_game.homeTeam.ID.contentEquals(currentEvent.teamID)){
                eventTeam = m_game.homeTeam;
            }
            else{
                eventTeam = m_game.awayTeam;
            }
            if(eventTeam != null){
                TextView txtName = (TextView)view.findViewById(R.id.listEventName);
                txtName.setText(currentEvent.getDisplayName(ScoreGameFragment.this.getActivity()).toUpperCase());

                TextView txtPlayer = (TextView)view.findViewById(R.id.listEventPlayer);
                // Only a time-out hides the player and details fields; every other basic event
                // gets the missed text.
                if(currentEvent.name.contentEquals("TimeOut")) {
                    txtPlayer.setVisibility(View.INVISIBLE);
                    txtDetails.setVisibility(View.INVISIBLE);
                }
                else{
                    Player thePlayer = eventTeam.getAnyPlayerByID(currentEvent.playerID);
                    if(thePlayer != null){txtPlayer.setText(thePlayer.name);}
                    txtDetails.setText(getString(R.string.missed_text).toLowerCase());
                }
            }
        }

        /**
         * Draws a soccer penalty row. Nothing beyond the player name is set unless the event has
         * an infraction ID. The severity name is matched against the localized yellow card, red
         * card and foul strings in that order, and the first match chooses the title and its
         * colour.
         */
        private void displaySoccerPenaltyEvent(PenaltyEvent currentEvent, View view) {
            Team eventTeam;
            if (m_game.homeTeam.ID.contentEquals(currentEvent.teamID)) {
                eventTeam = m_game.homeTeam;
            } else {
                eventTeam = m_game.awayTeam;
            }
            if (eventTeam != null) {
                TextView txtName = (TextView) view.findViewById(R.id.listEventName);

                TextView txtPlayer = (TextView) view.findViewById(R.id.listEventPlayer);
                Player thePlayer = eventTeam.getAnyPlayerByID(currentEvent.playerID);
                if (thePlayer != null) {
                    txtPlayer.setText(thePlayer.name);
                }

                // Rows without an infraction ID keep the layout's own title and details text.
                if(currentEvent.infractionID != null && currentEvent.infractionID.length() > 0) {

                    PenaltyInfraction infraction = m_game.homeDivision.getInfractionByID(currentEvent.infractionID);
                    String details = "";

                    PenaltySeverity severity = m_game.homeDivision.severities.get(currentEvent.severityIndex);
                    if (severity != null) {
                        // Matching is a case-insensitive substring test, so a severity name that
                        // contains the yellow card text anywhere counts as a yellow card.
                        if(severity.name.toLowerCase().contains(getString(R.string.yellow_card_text).toLowerCase())){
                            txtName.setText(severity.name);
                            txtName.setTextColor(getResources().getColor(R.color.game_event_listview_yellow_card_text_color));
                            if(infraction != null) {details = infraction.name;}
                        }
                        else if(severity.name.toLowerCase().contains(getString(R.string.red_card_text).toLowerCase())){
                            txtName.setText(severity.name);
                            txtName.setTextColor(getResources().getColor(R.color.game_event_listview_red_card_text_color));
                            if(infraction != null) {details = infraction.name;}
                        }
                        else if(severity.name.toLowerCase().contains(getString(R.string.foul_text).toLowerCase())){
                            txtName.setText(severity.name);
                            txtName.setTextColor(getResources().getColor(R.color.game_event_listview_foul_text_color));
                        }
                        else if(infraction != null){
                            details = infraction.name;
                            txtName.setText(currentEvent.getDisplayName(ScoreGameFragment.this.getActivity()).toUpperCase());
                            txtName.setTextColor(getResources().getColor(R.color.game_event_listview_penalty_text_color));
                            details += " " + severity.name + " (" +StaticUtil.formatFloatToString(severity.minutes)+" " + "minutes)";
                        }
                    }

                    TextView txtDetails = (TextView) view.findViewById(R.id.listEventDetails);
                    txtDetails.setText(details);
                }
            }
        }

        //Not used
        private void displaySoccerCardPenalty(PenaltyEvent currentEvent, View view) {
        }

        /**
         * Asks for confirmation before deleting. A yes removes the event from the game and the
         * visible list, marks the game dirty, redraws the list and saves or sends; a no does
         * nothing.
         */
        private void handleDeleteEvent(final GameEvent deleteEvent){

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(deleteEvent.getDisplayName(ScoreGameFragment.this.getActivity())+" " + getString(R.string.eventnamehere_will_be_removed_info_text));
            alertDialogBuilder.setTitle(
                    getString(R.string.delete_text) + " " + deleteEvent.getDisplayName(ScoreGameFragment.this.getActivity()) + getString(R.string.questionmark_text));
            alertDialogBuilder.setNegativeButton(getString(R.string.no_text), null);
            // The event comes in as a final parameter so this listener can still reach it after
            // getView has returned.
            alertDialogBuilder.setPositiveButton(getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                        // The game is changed first and the visible list afterwards, so the redraw
                        // that follows reflects the deletion in both.
                        m_game.deleteEvent(deleteEvent);
                        m_game.dirty = true;
                        //remove from main list
                        allGameEvents.remove((deleteEvent));
                        // refreshGameEvents only adds missing headers and attaches a new adapter;
                        // the remaining events keep their order.
                        refreshGameEvents();
                        executeRealtime();
                }
            });

            // The dialog is stored so onPause can dismiss it.
            m_alertDialog = alertDialogBuilder.create();
            m_alertDialog.show();
        }
    }

    /**
     * Opens the shootout dialog for the game and terminal with this fragment as the target,
     * replacing any earlier one.
     */
    private void showShootoutDialog(){
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("shootout_dialog");
        // Create and show the dialog.
        ShootoutDialog newFragment = ShootoutDialog.newInstance(m_game, m_terminal);
        newFragment.setTargetFragment(this, 0);

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        newFragment.show(ft, "shootout_dialog");
    }

    /**
     * A finished shootout can add a winning goal, so the list is rebuilt from the game and the
     * score redrawn before saving or sending.
     */
    @Override
    public void shootoutDone(){
        refreshAllGameEvents();
        populateGameEventList();
        updateScores();
        executeRealtime();
    }

    /**
     * Each shootout attempt is saved or sent at once, without redrawing this screen.
     */
    @Override
    public void shootoutAttemptAdded(){
        executeRealtime();
    }

    /**
     * The last delete confirmation created; onPause dismisses it.
     */
    private AlertDialog m_alertDialog;

    /**
     * Opens the event dialog on an existing or freshly built event; bEdit tells the dialog whether
     * it is editing an event or creating one.
     */
    private void showEditEventDialog(GameEvent theEvent, boolean bEdit) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Game Event");
        // Create and show the dialog.
        GameEventDialog newFragment = GameEventDialog.newInstance(m_game, theEvent, bEdit);
        newFragment.setTargetFragment(this,0);

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        newFragment.show(ft, "Game Event");
    }

    /**
     * Cancels any pending realtime timer first, so only the chain started here can arm the next
     * one. A division without realtime only saves locally; otherwise the game and live files are
     * sent in sequence.
     */
    private void executeRealtime(){
        if(m_game != null ) {
            // The pending timer is cancelled and dropped so that the callbacks of this send can
            // post the next round.
            if(realtimeHandler != null) realtimeHandler.removeCallbacks(realtimeRunnable);
            realtimeHandler = null;
            // realTime of zero or less means no live sending for this division.
            if(m_game.homeDivision.realTime < 1) {
                saveGame();
            }
            else{
                //Send Game and then GameLive
                executeGameLiveUpdate();
            }
        }
    }

    /**
     * Saves the game file and sends it, with this fragment as its callback. Each call raises
     * postSequence by one before saving, so every save carries a higher number than the last.
     */
    private void executeGameLiveUpdate(){
        if(m_game != null){
            // The counter goes up before the file is built, so the saved and sent copies carry the
            // new value.
            m_game.postSequence++;
            GameFile gf = new GameFile(m_game,m_terminal,getActivity().getApplicationContext(),this);
            gf.saveGame(getActivity());
            // A game with a real server ID is sent in realtime mode; an empty ID or "0" is sent
            // with the flag that gameFileSent reads as a first update.
            if(m_game.ID != null && m_game.ID.length() >= 1 && !m_game.ID.contentEquals("0")) {
                gf.m_bRealtime = true;
                gf.sendGame(getActivity(),false);
            }
            else{
                //Game not realtime created
                gf.sendGame(getActivity(),true);
            }
        }
    }

    /**
     * Next step of the send chain after the game file. A successful first update runs
     * executeGameLiveUpdate again, which takes the realtime path only if m_game.ID is set by then.
     * A successful realtime send goes on to the GameLive file. A failure only arms the next timer,
     * and only while the clock runs.
     */
    @Override
    public void gameFileSent(String name, boolean bSent, boolean bGameFirstUpdate){
        // This check comes first, so a successful first update never goes straight to the GameLive
        // send.
        if(bGameFirstUpdate && bSent){
            executeGameLiveUpdate();
        }
        else if(bSent && m_game != null){
            //Send GameLive after successful Game send
            GameLiveFile galf = new GameLiveFile(m_game,m_terminal,this);
            // The GameLive file is saved locally before it is sent.
            galf.saveGame(getActivity());
            galf.sendGameLive(getActivity());
        }
        else if(realtimeHandler == null && clockToggle){
            // Sending failed, so just start next timer
            realtimeHandler = new Handler();
            // realTimeRefreshSeconds is in seconds; for example, 15 gives a delay of 15000
            // milliseconds before the next send.
            realtimeHandler.postDelayed(realtimeRunnable, m_game.homeDivision.realTimeRefreshSeconds*1000);
        }
    }

    @Override
    public void gameLoaded(Game game){
        //Not Used
    }

    /**
     * Next step after the GameLive file: success sends the clock string with the current running
     * state; failure arms the next timer while the clock runs.
     */
    @Override
    public void gameLiveFileSent(boolean bSent){
        if(bSent && m_game != null){
            //Send Clock File after successful GameLive send
            GameLiveFile galf = new GameLiveFile(m_game,m_terminal,this);
            // clockToggle is passed so the sent clock shows whether it is running.
            galf.sendClockString(getActivity(), clockToggle);
        }
        else if(realtimeHandler == null && clockToggle){
            // Sending GameLive failed, so just start next timer
            realtimeHandler = new Handler();
            realtimeHandler.postDelayed(realtimeRunnable, m_game.homeDivision.realTimeRefreshSeconds*1000);
        }
    }

    /**
     * Last step of the chain; whether or not the clock string went out, the next round is
     * scheduled while the clock runs. With the clock stopped no timer is armed, and the next send
     * waits for a scoring action or a clock start.
     */
    @Override
    public void gameLiveClockSent(boolean bSent){
        // The null check keeps a timer armed meanwhile from being replaced by a second one.
        if(realtimeHandler == null && clockToggle){
            // Execute all GameLive Sequence, Start Timer for next one
            realtimeHandler = new Handler();
            realtimeHandler.postDelayed(realtimeRunnable, m_game.homeDivision.realTimeRefreshSeconds*1000);
        }
    }

    @Override
    public void gameLoadingStatus(String status){
        //do nothing
    }

    /**
     * Credits the shot to the goalie in the other team's net, then opens the shot dialog for the
     * shooter when the division records player shots.
     */
    private void handleShotPress(boolean bHome){
        saveTeamShot(bHome);
        if(m_game.homeDivision.playerShots > 0){showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_SHOT, bHome);}
    }

    /**
     * Adds a shot against the goalie the defending team has in net at the current period and time.
     * A Toast reports when there is no goalie or the net is empty, and no shot is counted then.
     */
    private void saveTeamShot(boolean bHome){
        Team goalteam;
        // A home shot is charged to the away team's goalie and an away shot to the home team's
        // goalie.
        if(bHome){
            goalteam = m_game.awayTeam;
        }
        else{
            goalteam = m_game.homeTeam;        }

        //add shot
        TimeOnEvent goalie = goalteam.getGoalieInNetForPeriod(m_game.period, m_game.seconds);
        // The goalie record is looked up by the player ID from the time-on entry for the current
        // moment.
        if(goalie != null) {
            Goalie thisGoalie = goalteam.getGoalieByID(goalie.playerID);
            // No shot is credited when there is no goalie or the net is empty. Each case shows its
            // own message.
            if(thisGoalie  != null && !thisGoalie.ID.contentEquals(Constants.EMPTY_NET_ID)){
                thisGoalie.addShotForPeriod(m_game.period);
                m_game.dirty = true;
                updateShots();
            }
            else{Toast.makeText(getActivity(), getString(R.string.shot_not_saved_empty_net_info_text), Toast.LENGTH_LONG).show();}
        }
        else{Toast.makeText(getActivity(), getString(R.string.shot_not_saved_no_goalie_info_text), Toast.LENGTH_LONG).show();}
    }

    /**
     * Credits a shot to the shooter when the division tracks player shots. The team is chosen by
     * comparing the event's team ID with the home team, anything else counting as away. Shots off
     * target raise shotsOff and all others raise shotsOn.
     */
    private void savePlayerShot(GameEvent shotEvent){
        if(m_game.homeDivision.playerShots > 0){
            if(shotEvent.playerID != null && shotEvent.playerID != ""){
                Team shooterteam;
                if(shotEvent.teamID.contentEquals(m_game.homeTeam.ID)){
                    shooterteam = m_game.homeTeam;
                }
                else{
                    shooterteam = m_game.awayTeam;
                }
                Player shooter = shooterteam.getAnyPlayerByID(shotEvent.playerID);
                if(shooter != null){
                    // Only the shot-off event name counts as off target; every other name counts
                    // as a shot on.
                    if(shotEvent.name.contentEquals(Constants.EVENT_NAME_SHOT_OFF)){
                        shooter.shotsOff++;
                    }
                    else{
                        shooter.shotsOn++;
                    }
                }
            }
        }
    }

    /**
     * Opens the plus-minus dialog for a goal, replacing any earlier one; plusMinusDone saves the
     * result.
     */
    private void showPlusMinusDialog(GoalEvent _goalEvent) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("plusminus");
        // Create and show the dialog.
        PlusMinusDialog newFragment = PlusMinusDialog.newInstance(m_game, _goalEvent);
        newFragment.setTargetFragment(this, 0);

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        newFragment.show(ft, "plusminus");
    }

    /**
     * Saves the plus-minus changes directly, without a realtime send.
     */
    @Override
    public void plusMinusDone(){
        saveGame();
    }

    /**
     * Shows a centred start-the-clock hint when the game is still at its very start and nobody has
     * started the clock.
     */
    private void showUserClockTip(){
        // The hint needs a demo game or a logged-in scorekeeper, no queued tick, and period at
        // most 1 with seconds at most 0.
        if(m_game != null && (m_game.demo || (m_terminal != null && m_terminal.isScorekeeperLoggedIn())) && clockHandler == null && (m_game.period <= 1 && m_game.seconds <= 0)) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.start_clock_info_text), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * In landscape, raises three layout weights from the values the layout already has; each call
     * adds again, so it must run once per inflated view.
     */
    protected void handleLandscapeAdjustments(View rootView){
        if(isLandscape()){

            LinearLayout scoreBG = (LinearLayout)rootView.findViewById(R.id.layoutScoreViewScoreBG);
            LinearLayout.LayoutParams scoreBGparams = (LinearLayout.LayoutParams)scoreBG.getLayoutParams();
            // The score area gains 0.4, the event list 6.5 and the bottom buttons 1.1 above their
            // layout weights, which gives the event list most of the extra room.
            scoreBGparams.weight = scoreBGparams.weight + 0.4f;
            scoreBG.setLayoutParams(scoreBGparams);

            LinearLayout eventList = (LinearLayout)rootView.findViewById(R.id.layoutScoreViewEvents);
            LinearLayout.LayoutParams eventListparams = (LinearLayout.LayoutParams)eventList.getLayoutParams();
            eventListparams.weight = (float) (eventListparams.weight + 6.5);
            eventList.setLayoutParams(eventListparams);

            LinearLayout bottomButtonRow = (LinearLayout)rootView.findViewById(R.id.layoutScoreViewBottomButtonRow);
            LinearLayout.LayoutParams bottomButtonRowparams = (LinearLayout.LayoutParams)bottomButtonRow.getLayoutParams();
            bottomButtonRowparams.weight = bottomButtonRowparams.weight + 1.1f;
            bottomButtonRow.setLayoutParams(bottomButtonRowparams);
        }
    }

    //SOCCER STUFF
    private void handleShotOffPress(boolean bHome){
        // Shots off target have no goalie to credit, so the shot-off button goes straight to its
        // dialog.
        showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_SHOT_OFF, bHome);
    }

    /**
     * Corner counts are stored on the game and redrawn at once.
     */
    private void handleCornerKickPress(boolean bHome){
        if(bHome){m_game.homeCorners++;}
        else{m_game.awayCorners++;}
        updateCornerKicks();
    }

    /**
     * Subtracts one corner from the team and clamps the count at zero, so repeated taps never make
     * it negative.
     */
    private void handleCornerKickMinus(boolean bHome){
        if(bHome){
            m_game.homeCorners--;
            if(m_game.homeCorners < 0){m_game.homeCorners = 0;}
        }
        else{
            m_game.awayCorners--;
            if(m_game.awayCorners < 0){m_game.awayCorners = 0;}
        }
        updateCornerKicks();
    }

    private void saveTeamShotOff(boolean bHome){

    }

    /**
     * Builds a penalty for the team with a yellow card severity and opens it in the event dialog
     * as a new event, not an edit.
     */
    private void handlePenaltyCard(boolean bHome){
        Team team;
        if(bHome){team = m_game.homeTeam;} else{team = m_game.awayTeam;}

        PenaltyEvent penalty = new PenaltyEvent();
        penalty.name = "Penalty";
        penalty.teamID = team.ID;

        // Soccer stamps the penalty with the current period and the game's event time; other
        // sports use the period and time at which the clock was last stopped.
        if(m_game.league != null && m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER){
            penalty.period = m_game.period;
            penalty.seconds = m_game.getPeriodSecondsForEvent();
        }
        else{
            penalty.period = m_game.lastStopPeriod;
            penalty.seconds = m_game.lastStopSeconds;
        }

        // The loop does not stop at a match, so the last severity containing the yellow card text
        // wins. Example: severities Foul, Yellow Card and Second Yellow Card give index 2. With no
        // match, severityID and severityIndex are not set here.
        int severityIndex = 0;
        for(PenaltySeverity severity: m_game.homeDivision.severities){
            if(severity.name.toLowerCase().contains(getString(R.string.yellow_card_text).toLowerCase())){
                penalty.severityID = severity.id;
                penalty.severityIndex = severityIndex;
                penalty.minutes = severity.minutes;
            }
            severityIndex++;
        }

        // bEdit is false, so the dialog treats this penalty as a new event.
        showEditEventDialog(penalty, false);
    }
}
