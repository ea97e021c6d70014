/*
 * Presents a popup for adding or editing one scoring event (goal, penalty, shot, penalty shot,
 * face-off, substitution, time-out or period clock) and reports the result to the fragment that
 * opened it. A factory method stores the game, team, event type and any existing event.
 * onCreateView then wires the widgets and calls the display method for the type, which creates or
 * loads the event object. Player, period and option drop lists and the number-pad clock write
 * straight into that shared event object. Done validates the clock first and then the type's own
 * fields, and only then calls back through GameEventDialogCallback and dismisses.
 */
package com.meltalin.pointstreakscoring;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalin.pointstreakscoring.Penalty.PenaltyInfraction;
import com.meltalin.pointstreakscoring.Penalty.PenaltySeverity;

import java.util.ArrayList;
import java.util.List;

/**
 * comboItemSelected is the handler every drop list routes its choice to. Build instances only
 * through newInstance, and set a target fragment that implements GameEventDialogCallback before
 * showing the dialog.
 */
public class GameEventDialog extends DialogFragment implements ComboListCallback {

    /**
     * The kinds of event the dialog can build; onCreateView's switch picks a display method for
     * each, and EVENT_TIME_ON has no branch there.
     */
    public enum EVENT_TYPE {
        EVENT_GOAL, EVENT_PENALTY, EVENT_SHOT, EVENT_PERIOD_TIME, EVENT_TIME_ON,
        EVENT_FACE_OFF, EVENT_PENALTY_SHOT, EVENT_TIME_OUT, EVENT_POSTPONE,
        EVENT_SHOT_OFF, EVENT_CORNER_KICK, EVENT_SUBSTITUTION
    }

    /**
     * True when an existing event is being changed: the Cancel buttons are hidden, the automatic
     * player drop list is skipped, and handleDoneButton reports through the edit callbacks instead
     * of the add callbacks.
     */
    public boolean m_bEdit;

    private Game m_game;
    private Team m_team;

    private ComboListPopup m_comboListPopup;
    private NumberPadPopup m_numberPadPopup;

    public EVENT_TYPE type;
    public GoalEvent goal;
    public PenaltyEvent penalty;
    public PenaltyShotEvent penaltyShot;
    public SubstitutionEvent substitutionEvent;
    public FaceoffEvent faceoffEvent;
    /**
     * The event that the shared controls (player, period and clock) write into; each display
     * method points it at the typed field it uses, so both names refer to one object.
     */
    private GameEvent baseEvent;

    int mNum;

    private TextView m_titleText;
    private TextView m_txtMINLabel;
    private TextView m_txtClock;
    private CheckBox m_checkShowClockSeconds;
    private Button m_btnDone1;
    private Button m_btnDone2;
    private Button m_btnPlayer;
    private Button m_btnOtherPlayer;
    private Button m_btnOption1;
    private Button m_btnOption2;
    private Button m_btnPeriod;
    private Button m_btnType;
    private CheckBox m_checkExtraAttacker;
    private CheckBox m_checkEmptyNet;
    private CheckBox m_checkOwnGoal;
    private LinearLayout m_layoutOwnGoal;
    private LinearLayout m_layoutGoalTypes;
    /**
     * The button whose drop list is open; comboItemSelected compares it by identity to decide
     * which event field the chosen item sets.
     */
    private Button m_comboButton;

    /**
     * Posted once from onCreateView to open the player list shortly after the view appears, and
     * removed in onDestroyView so the queued click never runs on a torn-down view.
     */
    private Runnable m_runnableClickPlayerButton;
    private Handler m_handlerClickPlayerButton;

    private GameEventDialogCallback gameEventDialogCallback;
    /**
     * Becomes true once the number pad is used; it decides whether toggling the seconds checkbox
     * converts the typed text or redraws the clock from the stored event.
     */
    private boolean m_bTimeEdited;

    /**
     * Starts a new event: no event object is stored, so the display method for eventType creates
     * one later from the game's current clock and period.
     */
    static GameEventDialog newInstance(EVENT_TYPE eventType, Game _game, Team _team) {
        GameEventDialog f = new GameEventDialog();

        f.setGame(_game);
        f.setTeam(_team);
        f.setType(eventType);
        f.m_bEdit = false;
        f.m_bTimeEdited = false;

        return f;
    }

    /**
     * Opens an existing event; the event's name string chooses the type and typed field, and these
     * names are the same ones the display methods assign when they create events.
     */
    static GameEventDialog newInstance(Game _game, GameEvent _event, boolean bEdit) {

        GameEventDialog f = new GameEventDialog();
        f.setGame(_game);
        // An event whose team ID does not match the home team is treated as the away team's.
        f.setTeam(_event.teamID.contentEquals(_game.homeTeam.ID) ? _game.homeTeam : _game.awayTeam);
        // The cast assumes an event named "Goal" really is a GoalEvent; the other branches rely on
        // the same pairing.
        if (_event.name.contentEquals("Goal")) {
            f.setType(EVENT_TYPE.EVENT_GOAL);
            f.setGoalEvent((GoalEvent)_event);
        }
        else if (_event.name.contentEquals("Penalty")) {
            f.setType(EVENT_TYPE.EVENT_PENALTY);
            f.setPenaltyEvent((PenaltyEvent) _event);
        }
        else if (_event.name.contentEquals("TimeOut")) {
            f.setType(EVENT_TYPE.EVENT_TIME_OUT);
        }
        else if (_event.name.contentEquals("PenaltyShot")) {
            f.setType(EVENT_TYPE.EVENT_PENALTY_SHOT);
            f.setPenaltyShotEvent((PenaltyShotEvent) _event);
        }
        else if (_event.name.contentEquals("Substitution")) {
            f.setType(EVENT_TYPE.EVENT_SUBSTITUTION);
            f.setSubstitutionEvent((SubstitutionEvent) _event);
        }
        // The object passed in is stored by reference, so everything the dialog sets on it changes
        // the caller's event directly.
        f.setEvent(_event);

        f.m_bEdit = bEdit;
        f.m_bTimeEdited = false;
        return f;
    }

    /**
     * Fetches the callback from the target fragment, so the caller must set that target before the
     * dialog is created; a target of another type raises ClassCastException here.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data reaches this fragment only through setter calls, not an arguments bundle, so
        // retaining the instance keeps the game, team and event across configuration changes.
        setRetainInstance(true);

        try {
            gameEventDialogCallback = (GameEventDialogCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement GameEventDialogCallback interface");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupTheme);
    }

    public void setGame(Game theGame) {
        m_game = theGame;
    }

    public void setTeam(Team _team) {
        m_team = _team;
    }

    public void setType(EVENT_TYPE _eventType) {
        type = _eventType;
    }

    public void setEvent(GameEvent _event) {
        baseEvent = _event;
    }

    public void setGoalEvent(GoalEvent _event) {
        goal = _event;
    }

    public void setPenaltyEvent(PenaltyEvent _event) {
        penalty = _event;
    }

    public void setPenaltyShotEvent(PenaltyShotEvent _event) {
        penaltyShot = _event;
    }

    public void setSubstitutionEvent(SubstitutionEvent _event) {
        substitutionEvent = _event;
    }

    /**
     * Closes any open popups and cancels the pending auto-click before the view goes away.
     */
    @Override
    public void onDestroyView() {
        // With the instance retained, clearing the dismiss message keeps the teardown of the old
        // dialog from dismissing the retained fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        if (m_comboListPopup != null)
            m_comboListPopup.dismiss();

        if (m_numberPadPopup != null)
            m_numberPadPopup.dismiss();

        // The handler exists only when onCreateView posted the auto-click, hence the null check.
        if(m_handlerClickPlayerButton != null){
            m_handlerClickPlayerButton.removeCallbacks(m_runnableClickPlayerButton);
        }

        super.onDestroyView();
    }



    /**
     * Order matters here: widgets are looked up first, the Done buttons must exist before the type
     * switch runs (displayFaceOff hides them), and the auto-click is posted last.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_game_event_dialog, container, false);

        // A touch outside cancels the dialog without any callback, even when editing.
        this.getDialog().setCanceledOnTouchOutside(true);

        m_titleText = (TextView) v.findViewById(R.id.lblGameEventTitle);
        m_btnPlayer = (Button) v.findViewById(R.id.btnGameEventPlayer);
        m_btnOption1 = (Button) v.findViewById(R.id.btnGameEventOption1);
        m_btnOption2 = (Button) v.findViewById(R.id.btnGameEventOption2);
        m_btnPeriod = (Button) v.findViewById(R.id.btnGameEventPeriod);
        m_layoutGoalTypes = (LinearLayout) v.findViewById(R.id.layoutGameEventGoalType);
        m_layoutOwnGoal = (LinearLayout) v.findViewById(R.id.layoutGameEventOwnGoal);
        m_btnOtherPlayer = (Button) v.findViewById(R.id.btnGameEventOtherPlayer);
        m_btnType = (Button) v.findViewById(R.id.btnGameEventType);
        m_btnType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { showDropGoalType(); }
        });
        m_checkEmptyNet = (CheckBox) v.findViewById(R.id.checkGameEventEmptyNet);
        m_checkEmptyNet.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only reached for goals; the checkbox stays invisible for every other type.
                goal.setEmptyNetFlag(b);
            }
        });
        m_checkExtraAttacker = (CheckBox) v.findViewById(R.id.checkGameEventExtraAttacker);
        // The same checkbox serves as "extra attacker" for goals and as "scored" for penalty shots
        // (displayPenaltyShot relabels it), so the handler writes to whichever event the type
        // uses.
        m_checkExtraAttacker.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                switch (type) {
                    case EVENT_GOAL:
                        goal.setExtraAttacker(b);
                        break;
                    case EVENT_PENALTY_SHOT:
                        penaltyShot.scored = b;
                        break;
                }
            }
        });
        m_checkOwnGoal = (CheckBox) v.findViewById(R.id.checkGameEventOwnGoal);
        // Checking own goal turns on the opposing-team player picker and turns off the scorer and
        // both assist buttons, matching validateGoal, which then needs only the opposing player.
        m_checkOwnGoal.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                goal.setOwnGoal(isChecked);
                m_btnOtherPlayer.setEnabled(isChecked);

                // disable home team scorer & assists
                m_btnPlayer.setEnabled(!isChecked);
                m_btnOption1.setEnabled(!isChecked);
                m_btnOption2.setEnabled(!isChecked);
            }
        });


        m_txtClock = (TextView) v.findViewById(R.id.txtGameEventTime);
        m_checkShowClockSeconds = (CheckBox) v.findViewById(R.id.checkGameEventShowSeconds);
        m_txtMINLabel = (TextView) v.findViewById(R.id.txtGameEventMINLabel);
        // Only soccer events other than period-time offer the minutes-or-seconds choice;
        // period-time entry always uses a minutes:seconds clock.
        if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER && type != EVENT_TYPE.EVENT_PERIOD_TIME) {
            m_checkShowClockSeconds.setVisibility(View.VISIBLE);
            // init checkbox and m_txtMinLabel
            handleShowClockSecondsSetting(v.getContext());
        } else {
            m_checkShowClockSeconds.setVisibility(View.GONE);
        }

        // The listener is attached after handleShowClockSecondsSetting has set the initial checked
        // state, so that first setChecked does not rewrite the preference or the clock.
        m_checkShowClockSeconds.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefUtils.setPrefShowSecondsEventClock(isChecked, getActivity());
                handleShowClockSecondsSetting(getActivity());
                // After typing, the text is converted in place (for example 46 becomes 46:00);
                // otherwise the clock is rebuilt from the stored event seconds in the new format.
                if(m_bTimeEdited) {
                    toggleClockSeconds();
                } else {
                    displayClockForEvent(baseEvent);
                }
            }
        });

        // Optional controls start hidden; each display method shows only those its event type
        // uses.
        m_layoutOwnGoal.setVisibility(View.INVISIBLE);
        m_btnOption1.setVisibility(View.INVISIBLE);
        m_btnOption2.setVisibility(View.INVISIBLE);
        m_btnType.setVisibility(View.INVISIBLE);
        m_checkEmptyNet.setVisibility(View.INVISIBLE);
        m_checkExtraAttacker.setVisibility(View.INVISIBLE);
        // Created before the type switch and before its listener is attached further down.
        m_numberPadPopup = new NumberPadPopup(v.getContext());

        m_btnDone1 = (Button) v.findViewById(R.id.btnGameEventDone);
        m_btnDone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDoneButton();
            }
        });

        m_btnDone2 = (Button) v.findViewById(R.id.btnGameEventDone2);
        m_btnDone2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleDoneButton();
            }
        });

        Button cancelButton = (Button) v.findViewById(R.id.btnGameEventCancel);
        // With Cancel hidden, an edit ends through a Done button or by cancelling the dialog
        // itself.
        if (m_bEdit) {
            cancelButton.setVisibility(View.INVISIBLE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        Button cancelButton2 = (Button) v.findViewById(R.id.btnGameEventCancel2);
        if (m_bEdit) {
            cancelButton2.setVisibility(View.INVISIBLE);
        }
        cancelButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });


        // Looks up the same view again as above and attaches the click handler that opens the
        // current team's player list.
        m_btnPlayer = (Button) v.findViewById(R.id.btnGameEventPlayer);
        m_btnPlayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPlayersDropList(m_btnPlayer, false);
            }
        });

        m_btnOption1 = (Button) v.findViewById(R.id.btnGameEventOption1);
        // Option 1 means the first assist for a goal, the exiting player for a substitution, the
        // severity for a penalty and the away player for a face-off.
        m_btnOption1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                switch (type) {
                    case EVENT_GOAL:
                    case EVENT_SUBSTITUTION:
                        showPlayersDropList(m_btnOption1, true);
                        break;
                    case EVENT_PENALTY:
                        showSeverityDropList(m_btnOption1);
                        break;
                    case EVENT_FACE_OFF:
                        showAwayPlayersDropList(m_btnOption1);
                        break;
                }

            }
        });

        m_btnOption2 = (Button) v.findViewById(R.id.btnGameEventOption2);
        // Option 2 means the second assist for a goal and the infraction for a penalty; other
        // types give it no action.
        m_btnOption2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                switch (type) {
                    case EVENT_GOAL:
                        showPlayersDropList(m_btnOption2, true);
                        break;
                    case EVENT_PENALTY:
                        showInfractionsDropList(m_btnOption2);
                        break;
                }
            }
        });

        m_btnPeriod = (Button) v.findViewById(R.id.btnGameEventPeriod);
        m_btnPeriod.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPeriodsDropList(m_btnPeriod);
            }
        });

        // Tapping the clock opens the number pad anchored to the clock text, and its digits are
        // handled by the listener set below.
        m_txtClock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                m_numberPadPopup.show(view);
            }
        });

        m_btnOtherPlayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showOtherTeamPlayersDropList(m_btnOtherPlayer);
            }
        });

        // initialize based on event type
        switch (type) {
            case EVENT_GOAL:
                displayGoal();
                break;
            case EVENT_PENALTY_SHOT:
                displayPenaltyShot();
                break;
            case EVENT_SUBSTITUTION:
                displaySubstitution(v);
                break;
            case EVENT_PENALTY:
                displayPenalty();
                break;

            case EVENT_FACE_OFF:
                displayFaceOff(v);
                break;

            case EVENT_PERIOD_TIME:
            case EVENT_POSTPONE:
                displayPeriod();
                break;

            case EVENT_SHOT:
                displayShot();
                break;
            case EVENT_SHOT_OFF:
                displayShotOff();
                break;
            case EVENT_CORNER_KICK:
                displayCornerKick();
                break;
            case EVENT_TIME_OUT:
                displayTimeOut();
                break;
        }

        // initialize number pad
        m_numberPadPopup.setOnActionItemClickListener(new NumberPadPopup.OnNumberPadItemClickListener() {
            @Override
            public void onNumberClick(int value) {
                m_bTimeEdited = true;
                if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER)
                    handleSoccerClock(value);
                else
                    handleHockeyClock(value);
            }
        });


        // Simulates a tap on the player button, which opens the first drop list of the chain that
        // autoDropOption1 and autoDropOption2 continue.
        m_runnableClickPlayerButton = new Runnable() {
            @Override public void run() {
                autoDropPlayer();
            }
        };
        // run in 250ms
        if(!m_bEdit
                && type != EVENT_TYPE.EVENT_PERIOD_TIME
                && type != EVENT_TYPE.EVENT_POSTPONE
                && type != EVENT_TYPE.EVENT_TIME_ON
                && type != EVENT_TYPE.EVENT_TIME_OUT) {
            // Only new events that have a player to pick get the automatic list; after 250 ms it
            // runs on the main thread that created the handler.
            m_handlerClickPlayerButton = new Handler();
            m_handlerClickPlayerButton.postDelayed(m_runnableClickPlayerButton,250);
        }
        return v;
    }

    /**
     * Edits a four-digit MM:SS clock by shifting digits: a new digit drops the leftmost and is
     * appended on the right, and -1 shifts everything right.
     */
    private void handleHockeyClock(int value) {
        String strClock = this.m_txtClock.getText().toString();
        String s = strClock.replace(":", "");
        // Removing a digit puts a zero in front of all but the last digit: 12:34 becomes 01:23.
        if (value == -1) {
            if (s.length() < 2) // 02
                s = "0000";
            else
                s = "0" + s.substring(0, s.length() - 1);
        } else {
            // A blank or one-character clock is restarted as 00:0d for digit d.
            if (s.length() < 2) { // 02
                s = "000" + Integer.toString(value);
            } else { // 00:02
                // With 01:23 and digit 5, the digits 0123 become 1235, shown as 12:35.
                s = s.substring(1, s.length()) + Integer.toString(value);
            }
        }

        // Pads short results so the two substring calls below always find four characters.
        while (s.length() < 4)
            s = "0" + s;

        this.m_txtClock.setText(s.substring(0, 2) + ":" + s.substring(2, 4));
    }

    private void handleSoccerClock(int value) {
        // clock with seconds unless only minutes are shown
        if( PrefUtils.isShowSecondsEventClock(getActivity())
                || type == EVENT_TYPE.EVENT_PERIOD_TIME) {
            // In seconds mode the soccer clock grows to a three-digit minute field: entered digits
            // fill it until there are five digits, shown as MMM:SS.
            String s = this.m_txtClock.getText().toString().replace(":", "");
            if (value == -1) {
                if (s.length() < 2) // 02
                    s = "00000";
                else
                    s = "0" + s.substring(0, s.length() - 1);
            } else {
                // A near-empty clock becomes 0000 plus the digit, five characters, shown as
                // 000:0d.
                if (s.length() < 2) { // 02
                    s = "0000" + Integer.toString(value);
                } else if (s.length() < 5) { // 00:02
                    s = s + Integer.toString(value);
                } else if (s.length() > 5) {
                    s = s.substring(s.length() - 4, s.length()) + Integer.toString(value);
                } else { // 000:14
                    // Exactly five digits: the leftmost is dropped and the new one appended, so
                    // 012:34 plus 5 becomes 123:45.
                    s = s.substring(1, s.length()) + Integer.toString(value);
                }
            }

            while (s.length() < 4)
                s = "0" + s;

            // Four digits are shown as MM:SS and anything longer as MMM:SS from the first five
            // characters, so 01234 after removing a digit from 123:45 shows as 012:34.
            if (s.length() == 4)
                this.m_txtClock.setText(s.substring(0, 2) + ":" + s.substring(2, 4));
            else
                this.m_txtClock.setText(s.substring(0, 3) + ":" + s.substring(3, 5));
        } else {
            handleSoccerMinuteClock(value);
        }
    }

    /**
     * Edits the minutes-only soccer clock, kept as three digits: 045 with digit 7 becomes 457, and
     * removing a digit from 045 gives 004.
     */
    private void handleSoccerMinuteClock(int value) {
        String strClock = this.m_txtClock.getText().toString();
        if (value == -1) {
            if (strClock.length() < 2) // 02
                strClock = "000";
            else
                strClock = "0" + strClock.substring(0, strClock.length() - 1);
        } else {
            // A near-empty clock becomes 00 plus the digit, for example 007.
            if (strClock.length() < 2) { // 02
                strClock = "00" + Integer.toString(value);
            } else if (strClock.length() > 3) {
                // For text longer than three characters the last two digits are kept and the new
                // digit appended, giving three digits again.
                strClock = strClock.substring(strClock.length() - 2, strClock.length()) + Integer.toString(value);
            } else { // 001
                strClock = strClock.substring(1, strClock.length()) + Integer.toString(value);
            }
        }
        // Text shown from displayClockForEvent may have one or two digits, so a digit typed onto
        // 45 gives 57, padded here to 057.
        while (strClock.length() < 3)
            strClock = "0" + strClock;

        this.m_txtClock.setText(strClock);
    }

    //////////////////
    //    DISPLAY   //
    //////////////////
    private void displayGoal() {
        // Sets up a goal: new goals take their period and seconds from the game, edited goals fill
        // the scorer, assist, type and own-goal controls from the stored IDs.
        this.m_titleText.setText(m_team.name + " " + getString(R.string.goal_text));
        this.m_btnOption1.setVisibility(View.VISIBLE);
        this.m_btnOption2.setVisibility(View.VISIBLE);
        this.m_btnType.setVisibility(View.VISIBLE);
        this.m_checkExtraAttacker.setVisibility(View.VISIBLE);
        this.m_checkEmptyNet.setVisibility(View.VISIBLE);

        // is this a edit of prevous goal or initial create
        if (goal == null) {
            // A new goal starts with no scorer or assists, so the auto-drop chain opens the
            // scorer, then assist lists in turn.
            goal = new GoalEvent();
            goal.name = "Goal";
            goal.teamID = m_team.ID;
            // Soccer goals use the running period and current in-period time; other sports use the
            // period and time of the last clock stop.
            if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
                goal.period = m_game.period;
                goal.seconds = m_game.getPeriodSecondsForEvent();
            } else {
                goal.period = m_game.lastStopPeriod;
                goal.seconds = m_game.lastStopSeconds;
            }
            // Clears every goal flag, which also leaves the type button showing its layout default
            // until a type is chosen.
            goal.bits = 0;
        } else {
            // Player lookups run only for non-empty IDs, since the blank drop-list entry stores an
            // empty string.
            if (goal.playerID != null && goal.playerID.length() > 0) {
                Player scorer = m_team.getAnyPlayerByID(goal.playerID);
                m_btnPlayer.setText(scorer.name);
            }
            if (goal.assist1 != null && goal.assist1.length() > 0) {
                Player assist1 = m_team.getAnyPlayerByID(goal.assist1);
                m_btnOption1.setText(assist1.name);
            }
            if (goal.assist2 != null && goal.assist2.length() > 0) {
                Player assist2 = m_team.getAnyPlayerByID(goal.assist2);
                m_btnOption2.setText(assist2.name);
            }
        }
        // These setChecked calls fire the listeners above, which write the same values back into
        // the goal.
        m_checkExtraAttacker.setChecked(goal.isExtraAttacker());
        m_checkEmptyNet.setChecked(goal.isEmptyNet());

        // The flags are checked in this order and the first set one names the type.
        if (goal.isEvenStrength()) {
            m_btnType.setText(getString(R.string.even_strength_text));
        } else if (goal.isPowerPlay()) {
            m_btnType.setText(getString(R.string.power_play_text));
        } else if (goal.isShortHanded()) {
            m_btnType.setText(getString(R.string.short_handed_text));
        } else if (goal.isPenaltyShot()) {
            m_btnType.setText(getString(R.string.penalty_shot_text));
        }

        // display period and clock
        displayPeriodForEvent(goal);
        displayClockForEvent(goal);
        // From here on the player button writes the scorer into this goal.
        baseEvent = goal;

        // The opposing team is whichever of home and away is not this goal's team, found with
        // equals.
        Team otherTeam = m_game.homeTeam;
        if (m_team.equals(m_game.homeTeam))
            otherTeam = m_game.awayTeam;

        // Setting the checkbox runs its listener, which enables or disables the scorer and assist
        // buttons; the next line then sets the opposing-player button the same way.
        m_checkOwnGoal.setChecked(goal.isOwnGoal());
        m_btnOtherPlayer.setEnabled(m_checkOwnGoal.isChecked());
        if (goal.otherPlayer != null && !goal.otherPlayer.isEmpty()) {
            Player otherPlayer = otherTeam.getAnyPlayerByID(goal.otherPlayer);
            m_btnOtherPlayer.setText(otherPlayer.name);
        } else {
            m_btnOtherPlayer.setText(getString(R.string.select_text) + " " + otherTeam.name + " " + getString(R.string.player_text));
        }

        // Soccer has no goal-type row; its height is replaced by zero with weight 1, and the
        // own-goal row is shown instead.
        if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
            m_layoutGoalTypes.setVisibility(View.INVISIBLE);
            m_layoutGoalTypes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
            m_layoutOwnGoal.setVisibility(View.VISIBLE);
        }
    }

    public void displayPenalty() {
        // Sets up a penalty: new penalties get the first severity of the home division as a
        // default; edited ones show their player and infraction.
        this.m_titleText.setText(m_team.name + " " + getString(R.string.penalty_text));
        this.m_btnOption1.setVisibility(View.VISIBLE);
        this.m_btnOption1.setText(getString(R.string.select_text) + " " + getString(R.string.severity_text));
        this.m_btnOption2.setVisibility(View.VISIBLE);
        this.m_btnOption2.setText(getString(R.string.select_text) + " " + getString(R.string.infraction_text));

        // check for edit or init
        if (penalty == null) {
            penalty = new PenaltyEvent();
            penalty.name = "Penalty";
            penalty.teamID = m_team.ID;
            if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
                penalty.period = m_game.period;
                penalty.seconds = m_game.getPeriodSecondsForEvent();
            } else {
                penalty.period = m_game.lastStopPeriod;
                penalty.seconds = m_game.lastStopSeconds;
            }

            // set default severity (first in list)
            if (m_game.homeDivision.severities.size() > 0) {
                // The default severity fills its ID, index and minutes together, and
                // autoDropOption1 later sees the ID set and goes straight to the infraction list.
                PenaltySeverity severity = m_game.homeDivision.severities.get(0);
                penalty.severityID = severity.id;
                penalty.severityIndex = 0;
                penalty.minutes = severity.minutes;
            }
        } else {
            // edit mode, populate fields
            if (penalty.playerID != null && penalty.playerID.length() > 0) {
                Player player = m_team.getAnyPlayerByID(penalty.playerID);
                m_btnPlayer.setText(player.name);
            }
            if (penalty.infractionID != null && penalty.infractionID.length() > 0) {
                // The infraction name is looked up using both its ID and the stored severity
                // index.
                m_btnOption2.setText(m_game.homeDivision.getInfractionNameByIDandSeverity(penalty.infractionID, penalty.severityIndex));
            }
        }

        // set severity name
        PenaltySeverity severity = m_game.homeDivision.severities.get(penalty.severityIndex);
        // The severity label is built from severityIndex, so that index must match the severity's
        // position in the home division's list.
        m_btnOption1.setText(severity.name + " (" + StaticUtil.formatFloatToString(severity.minutes) + " minutes)");

        // display period and clock
        displayPeriodForEvent(penalty);
        displayClockForEvent(penalty);

        // The player button writes the penalized player into this penalty.
        baseEvent = penalty;
    }

    private void displayPeriod() {
        // title and hide player button
        this.m_titleText.setText(getString(R.string.set_text) + " " + m_game.league.getPeriodText(getActivity()) + " " + getString(R.string.and_text) + " " + getString(R.string.time_text));
        // Used for period-time and postpone entries and by displayTimeOut; no player is chosen, so
        // the player button is hidden.
        this.m_btnPlayer.setVisibility(View.INVISIBLE);

        // check for edit or init
        if (baseEvent == null) {
            // New soccer period entries take the game's overall seconds rather than the in-period
            // seconds; other sports use the last clock stop.
            baseEvent = new GameEvent();
            baseEvent.name = "Period";
            if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
                baseEvent.period = m_game.period;
                baseEvent.seconds = m_game.getSeconds();
            } else {
                baseEvent.period = m_game.lastStopPeriod;
                baseEvent.seconds = m_game.lastStopSeconds;
            }
        }

        // display period and clock
        displayPeriodForEvent(baseEvent);
        displayClockForEvent(baseEvent);
    }

    private void displayShot() {
        // title
        this.m_titleText.setText(m_team.name + " " + getString(R.string.shot_text));

        // check for edit or init
        if (baseEvent == null) {
            // A new shot always uses the game's current period; soccer takes the in-period seconds
            // and other sports the game's seconds.
            baseEvent = new GameEvent();
            baseEvent.name = "Shot";
            baseEvent.teamID = m_team.ID;
            baseEvent.period = m_game.period;
            if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
                baseEvent.seconds = m_game.getPeriodSecondsForEvent();
            } else {
                baseEvent.seconds = m_game.getSeconds();
            }
        }

        // display period and clock
        displayPeriodForEvent(baseEvent);
        displayClockForEvent(baseEvent);
    }

    private void displayPenaltyShot() {

        // Sets up a penalty shot, using the extra-attacker checkbox as its scored flag.
        this.m_titleText.setText(m_team.name + " " + getString(R.string.penalty_shot_text));

        // enable and set scored text
        this.m_checkExtraAttacker.setVisibility(View.VISIBLE);
        // The checkbox is relabelled, and its listener writes penaltyShot.scored for this type.
        this.m_checkExtraAttacker.setText(getString(R.string.scored_text));

        // check for init
        if (penaltyShot == null) {
            penaltyShot = new PenaltyShotEvent();
            penaltyShot.name = "PenaltyShot";
            penaltyShot.teamID = m_team.ID;
            if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
                penaltyShot.period = m_game.period;
                penaltyShot.seconds = m_game.getPeriodSecondsForEvent();
            } else {
                penaltyShot.period = m_game.lastStopPeriod;
                penaltyShot.seconds = m_game.lastStopSeconds;
            }
            penaltyShot.scored = false;
        } else {
            if (penaltyShot.playerID != null && penaltyShot.playerID.length() > 0) {
                Player player = m_team.getAnyPlayerByID(penaltyShot.playerID);
                m_btnPlayer.setText(player.name);
            }
        }

        baseEvent = penaltyShot;
        m_checkExtraAttacker.setChecked(penaltyShot.scored);
        // display period and clock
        displayPeriodForEvent(baseEvent);
        displayClockForEvent(baseEvent);
    }

    private void displayTimeOut() {

        // Reuses displayPeriod to hide the player button and create the event when none was given,
        // then turns it into a team time-out.
        displayPeriod();

        // The stored seconds are replaced with the game's in-period seconds after displayPeriod
        // has drawn the clock.
        baseEvent.seconds = m_game.getPeriodSecondsForEvent();

        this.m_titleText.setText(m_team.name + " " + getString(R.string.timeout_text));

        // Renames the entry displayPeriod created, so it matches the "TimeOut" name the edit
        // factory looks for.
        baseEvent.name = "TimeOut";
        baseEvent.teamID = m_team.ID;
    }

    @SuppressWarnings("deprecation")
    private void displayFaceOff(View rootView) {
        // title and hide done buttons
        this.m_titleText.setText(getString(R.string.faceoff_text));
        // Face-offs finish through Home Won and Away Won instead of Done; the player button picks
        // the home player and option 1 the away player.
        this.m_btnDone1.setVisibility(View.INVISIBLE);
        this.m_btnDone2.setVisibility(View.INVISIBLE);

        this.m_btnOption1.setVisibility(View.VISIBLE);
        this.m_btnOption1.setText(getString(R.string.select_text) + " " + getString(R.string.away_uppercase_text) + " " + getString(R.string.player_text));
        this.m_btnPlayer.setText(getString(R.string.select_text) + " " + getString(R.string.home_uppercase_text) + " " + getString(R.string.player_text));


        // check for init
        if (faceoffEvent == null) {
            // A new face-off takes the last clock stop for both period and time, in every sport.
            faceoffEvent = new FaceoffEvent();
            faceoffEvent.name = "Faceoff";
            faceoffEvent.period = m_game.lastStopPeriod;
            faceoffEvent.seconds = m_game.lastStopSeconds;
        }
        baseEvent = faceoffEvent;

        // make home/away won buttons visible and clickable
        Button b = (Button) rootView.findViewById(R.id.btnGameEventHomeWon);
        // Each Won button sets the winning team, validates players and clock, then dismisses
        // before calling back; a failed check leaves the dialog open.
        b.setVisibility(View.VISIBLE);
        b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // validateFaceoff also writes the typed clock into the event through validateTime.
                if (validateFaceoff()) {
                    faceoffEvent.teamID = m_game.homeTeam.ID;
                    dismiss();
                    gameEventDialogCallback.faceoffAdded(faceoffEvent);
                }
            }
        });
        b = (Button) rootView.findViewById(R.id.btnGameEventAwayWon);
        b.setVisibility(View.VISIBLE);
        b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validateFaceoff()) {
                    faceoffEvent.teamID = m_game.awayTeam.ID;
                    dismiss();
                    gameEventDialogCallback.faceoffAdded(faceoffEvent);
                }
            }
        });

        // display period and clock
        displayPeriodForEvent(baseEvent);
        displayClockForEvent(baseEvent);
    }

    private void displaySubstitution(View rootView) {
        // title
        this.m_titleText.setText(getString(R.string.substitution_text));

        // Sets up a substitution: the player button picks the entering player and option 1 the
        // exiting player.
        this.m_btnOption1.setVisibility(View.VISIBLE);
        this.m_btnPlayer.setText(getString(R.string.select_text) + " " + getString(R.string.entering_text).toUpperCase() + " " + getString(R.string.player_text));
        this.m_btnOption1.setText(getString(R.string.select_text) + " " + getString(R.string.exiting_text) + " " + getString(R.string.player_text));

        // check for init
        if (substitutionEvent == null) {
            // A new substitution uses the current period and the in-period seconds.
            substitutionEvent = new SubstitutionEvent();
            substitutionEvent.name = "Substitution";
            substitutionEvent.teamID = m_team.ID;
            substitutionEvent.period = m_game.period;
            substitutionEvent.seconds = m_game.getPeriodSecondsForEvent();
        }
        baseEvent = substitutionEvent;

        // display period and clock
        displayPeriodForEvent(baseEvent);
        displayClockForEvent(baseEvent);
    }

    private void displayPeriodForEvent(GameEvent gameEvent) {
        // Shows the event's period number as the game's period label.
        this.m_btnPeriod.setText(m_game.getPeriodString(gameEvent.period, getActivity()));
    }

    private void displayClockForEvent(GameEvent gameEvent) {
        // Soccer clocks show whole match time, so in-period seconds are converted to match seconds
        // first; period-time entries and other sports show the event's own clock.
        String clock;
        if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
            // display time based on period and time within the period
            // if period time, don't display time in period
            if (type == EVENT_TYPE.EVENT_PERIOD_TIME) {
                // Period-time entries show their stored seconds unchanged, matching how
                // validateSoccerTime skips the conversion for them.
                clock = m_game.getClockFromSeconds(gameEvent.seconds, gameEvent.period);
            } else {
                // When seconds are hidden, match seconds are rounded up to whole minutes: 2710
                // seconds is 45 minutes 10 seconds and shows as 46.
                int gameSeconds = m_game.convertPeriodSecondsToSoccerGameSeconds(gameEvent.seconds, gameEvent.period);
                if (m_checkShowClockSeconds.isChecked()) {
                    clock = m_game.getClockFromSeconds(gameSeconds, gameEvent.period);
                } else {
                    gameSeconds = roundUpToMinute(gameSeconds);
                    clock = Integer.toString(gameSeconds);
                }
            }
        } else {
            // Non-soccer clocks are formatted from the event's seconds and period without
            // conversion.
            clock = m_game.getClockFromSeconds(gameEvent.seconds, gameEvent.period);
        }

        this.m_txtClock.setText(clock);
    }

    // display drop lists
    private void showDropList(List<ComboItem> list, Button comboButton) {
        // The target button is stored first so comboItemSelected knows which field the choice
        // belongs to.
        m_comboButton = comboButton;

        // Without an attached activity no popup is shown, though the target button is already
        // recorded.
        if (getActivity() != null) {
            // setup the ActionItem will be displayed in ListView
            m_comboListPopup = new ComboListPopup(getActivity());
            // A fresh popup is built for every list and kept in the field so onDestroyView can
            // close it.
            m_comboListPopup.m_txtTitle.setVisibility(View.INVISIBLE);

            m_comboListPopup.setOnActionItemClickListener(new ComboListPopup.OnComboListClickListener() {
                @Override
                public void popupComboItemSelected(String text, String data) {
                    comboItemSelected(text, data);
                }
            });

            m_comboListPopup.setTitleText("");
            m_comboListPopup.setItems(list);
            m_comboListPopup.show(m_comboButton);
        }
    }

    private void showPlayersDropList(Button comboButton, boolean allowNone) {
        // create list of players
        List<ComboItem> items = new ArrayList<ComboItem>();

        // allow for no player selection
        if (allowNone) {
            // The blank entry stores an empty string, which every check here treats as "no
            // player".
            ComboItem nullItem = new ComboItem(" ", "");
            items.add(nullItem);
        }

        // add players first
        for (Player p : m_team.players) {
            // Only players marked as in the game are offered, skaters first and then goalies.
            if (p.inGame) {
                ComboItem item = new ComboItem(p.formatJerseyNameCombo(), p.ID);
                items.add(item);
            }
        }
        // add goalies second
        for (Goalie g : m_team.goalies) {
            // The empty-net goalie is left out of the list.
            if (g.inGame && !g.ID.contentEquals(Constants.EMPTY_NET_ID)) {
                // Goalies get their own label format in the same list.
                ComboItem item = new ComboItem(g.formatJerseyNameGoalieCombo(), g.ID);
                items.add(item);
            }
        }


        // if there are no players, give an error and return
        if (items.size() < 1) {
            // This can only happen when allowNone is false, because the blank entry otherwise
            // keeps the list non-empty.
            Toast.makeText(getActivity(), getString(R.string.must_add_players_info_text), Toast.LENGTH_LONG).show();
            return;
        }

        // display combo
        showDropList(items, comboButton);
    }

    private void showPeriodsDropList(Button comboButton) {
        // create list of periods
        List<ComboItem> items = new ArrayList<ComboItem>();

        // Only the number of entries in each list matters: three regular and one overtime period
        // give choices 1 to 4, and the item data is that number as text.
        int numPeriod = 0;
        for (Integer regPeriod : m_game.homeDivision.regPeriodLengths) {
            numPeriod++;
            ComboItem item = new ComboItem(m_game.getPeriodString(numPeriod, getActivity()), Integer.toString(numPeriod));
            items.add(item);
        }

        // Overtime periods continue the numbering after the regular ones.
        for (Integer otPeriod : m_game.homeDivision.otPeriodLengths) {
            numPeriod++;
            ComboItem item = new ComboItem(m_game.getPeriodString(numPeriod, getActivity()), Integer.toString(numPeriod));
            items.add(item);
        }

        // display combo
        showDropList(items, comboButton);
    }

    private void showSeverityDropList(Button comboButton) {
        // create list of penalty severity
        List<ComboItem> items = new ArrayList<ComboItem>();

        // Item data is the severity's list position, which comboItemSelected parses back into
        // severityIndex.
        int numSeverity = 0;
        for (PenaltySeverity severity : m_game.homeDivision.severities) {
            ComboItem item = new ComboItem(severity.name + " (" + StaticUtil.formatFloatToString(severity.minutes) + " " + getString(R.string.minutes_text) + ")", Integer.toString(numSeverity));
            items.add(item);
            numSeverity++;
        }

        // display combo
        showDropList(items, comboButton);
    }

    private void showInfractionsDropList(Button comboButton) {
        // create list of penalty infractions by severity
        List<ComboItem> items = new ArrayList<ComboItem>();

        // The list depends on the penalty's current severity index, so changing severity changes
        // the infractions offered.
        List<PenaltyInfraction> infractions = m_game.homeDivision.getInfractionsBySeverityIndex(penalty.severityIndex);
        for (PenaltyInfraction i : infractions) {
            ComboItem item = new ComboItem(m_game.homeDivision.getInfractionNameByIDandSeverity(i.id, penalty.severityIndex), i.id);
            items.add(item);
        }

        // display combo
        showDropList(items, comboButton);
    }

    private void showAwayPlayersDropList(Button comboButton) {
        // create list of players
        List<ComboItem> items = new ArrayList<ComboItem>();
        // Used for the face-off away player: only in-game away players, with no goalies and no
        // blank entry.
        for (Player p : m_game.awayTeam.players) {
            if (p.inGame) {
                ComboItem item = new ComboItem(p.formatJerseyNameCombo(), p.ID);
                items.add(item);
            }
        }
        // display combo
        showDropList(items, comboButton);
    }

    private void showOtherTeamPlayersDropList(Button comboButton) {
        // create list of players
        List<ComboItem> items = new ArrayList<ComboItem>();

        // Lists in-game skaters of the team opposing this event's team, for the own-goal scorer.
        Team otherTeam = m_game.homeTeam;
        if (m_team.equals(m_game.homeTeam))
            otherTeam = m_game.awayTeam;

        for (Player p : otherTeam.players) {
            if (p.inGame) {
                ComboItem item = new ComboItem(p.formatJerseyNameCombo(), p.ID);
                items.add(item);
            }
        }
        // display combo
        showDropList(items, comboButton);
    }

    private void showDropGoalType() {
        // create list of goal types
        List<ComboItem> items = new ArrayList<ComboItem>();

        // Codes 0 to 3 are the values comboItemSelected maps to even strength, power play,
        // short-handed and penalty shot.
        ComboItem item = new ComboItem(getString(R.string.even_strength_text), "0");
        items.add(item);
        item = new ComboItem(getString(R.string.power_play_text), "1");
        items.add(item);
        item = new ComboItem(getString(R.string.short_handed_text), "2");
        items.add(item);
        item = new ComboItem(getString(R.string.penalty_shot_text), "3");
        items.add(item);

        // display combo
        showDropList(items, m_btnType);
    }

    // select combo item methods
    @SuppressWarnings("ResourceType")
    public void comboItemSelected(final String name, final String id) {
        // The button text changes before any field is set, so an unmatched type still shows the
        // choice but stores nothing.
        m_comboButton.setText(name);
        // special logic for primary button press
        if (m_comboButton == m_btnPlayer) {
            // The player button writes to the shared event, then continues the auto-drop chain to
            // option 1.
            baseEvent.playerID = id;
            autoDropOption1();
        }
        else if (m_comboButton == m_btnOption1) {
            switch (type) {
                case EVENT_GOAL:
                    // Choosing the blank first assist stores an empty ID, and autoDropOption2 then
                    // stops because it needs a first assist.
                    goal.assist1 = id;
                    autoDropOption2();
                    break;

                case EVENT_SUBSTITUTION:
                    // No further list opens after the exiting player is chosen.
                    substitutionEvent.exitingPlayerID = id;
                    break;

                case EVENT_PENALTY:
                    // Item data is the severity's list index; picking the current severity changes
                    // nothing.
                    int tempIndex = Integer.parseInt(id);
                    if(penalty.severityIndex != tempIndex) {
                        penalty.severityIndex = tempIndex;
                        PenaltySeverity severity = m_game.homeDivision.severities.get(penalty.severityIndex);
                        penalty.severityID = severity.id;
                        penalty.minutes = severity.minutes;
                        // A new severity clears the infraction, since infractions are listed per
                        // severity, then offers or auto-fills a matching one.
                        penalty.infractionID = "";
                        m_btnOption2.setText("");
                        autoDropOption2();
                    }
                    break;
                case EVENT_FACE_OFF:
                    // The away face-off player is kept on the face-off event; the home player is
                    // its playerID.
                    faceoffEvent.awayPlayerID = id;
                    break;
            }
        }
        else if (m_comboButton == m_btnOption2) {
            switch (type) {
                case EVENT_GOAL:
                    // A blank second assist stores an empty ID, which validateGoalScorers ignores.
                    goal.assist2 = id;
                    break;
                case EVENT_PENALTY:
                    // The infraction ID is checked against the severity only when Done is pressed.
                    penalty.infractionID = id;
                    break;
            }
        }
        else if (m_comboButton == m_btnPeriod) {
            //check if period selected is the same as prev period;
            // if not, then reset time in next period
            boolean periodChange = false;
            // The change is detected before the new period overwrites the old one.
            if(baseEvent.period != Integer.parseInt(id)) {
                periodChange = true;
            }

            baseEvent.period = Integer.parseInt(id);

            if(periodChange) {
                // Only period-time entries moved to a period other than the game's current one get
                // a suggested clock.
                if(type == EVENT_TYPE.EVENT_PERIOD_TIME
                        && baseEvent.period != m_game.period) {
                    if(m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
                        if(baseEvent.period > 1) {
                            // Suggests the start of the chosen period: the value
                            // lengthInAllPeriods returns for the prior period, times 60; a return
                            // of 45 gives 2700 seconds.
                            int clockSuggestedSeconds = m_game.homeDivision.lengthInAllPeriods(baseEvent.period-1) * 60;
                            if(baseEvent.seconds < clockSuggestedSeconds) {
                                // Only the text changes; baseEvent.seconds is updated from it when
                                // Done runs validateTime, and a time already past the suggestion
                                // is kept.
                                m_txtClock.setText(m_game.getClockFromSecondsNoCheck(clockSuggestedSeconds));
                            }
                        }
                    } else { // hockey
                        // Other sports reset the clock text to zero seconds for the chosen period.
                        m_txtClock.setText(m_game.getClockFromSeconds(0, baseEvent.period));
                    }
                }
            }
        }
        else if (m_comboButton == m_btnType) {
            // set goal type
            if ( id.contentEquals("0"))
                goal.setEvenStrength(true);
            else if (id.contentEquals("1"))
                goal.setPowerPlay(true);
            else if (id.contains("2"))
                goal.setShortHanded(true);
            else if (id.contains("3"))
                goal.setPenaltyShot(true);
        }
        else if (m_comboButton == m_btnOtherPlayer) {
            // Only goals use the opposing-player button; the choice becomes the own-goal scorer.
            switch (type) {
                case EVENT_GOAL:
                    goal.otherPlayer = id;
                    break;
            }

        }
    }

    //////////////////
    //   VALIDATE   //
    //////////////////
    private boolean validateTime() {
        // validate event time
        boolean bRet = false;

        // Reads the clock text and stores it in baseEvent.seconds only when it is in range;
        // otherwise a toast is shown and the event keeps its old seconds.
        if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
            bRet = validateSoccerTime();
        }
        else {
            // validate
            int hockeySeconds = m_game.getSecondsFromClock(m_txtClock.getText().toString(), baseEvent.period);
            // Accepts zero up to the value lengthInAllPeriods gives for the event's period times
            // 60; a negative result from getSecondsFromClock is rejected here too.
            if (hockeySeconds >= 0 && hockeySeconds <= m_game.homeDivision.lengthInAllPeriods(baseEvent.period) * 60) {
                baseEvent.seconds = hockeySeconds;
                bRet = true;
            }
            else {
                // The message shows the limit from secondsInPeriod as a clock string.
                Toast.makeText(getActivity(), getString(R.string.enter_time_between_info_text) + " " + m_game.getClockFromSecondsNoCheck(m_game.homeDivision.secondsInPeriod(baseEvent.period)), Toast.LENGTH_SHORT).show();
            }
        }
        return bRet;
    }

    private boolean validateSoccerTime() {
        // Soccer text may be MM:SS, MMM:SS or whole minutes, depending on the checkbox and entry
        // type.
        boolean bRet = false;
        int soccerSeconds;
        // Entries shown with seconds, and every period-time entry, are parsed as a clock for the
        // event's period.
        if(m_checkShowClockSeconds.isChecked() || type == EVENT_TYPE.EVENT_PERIOD_TIME) {
            soccerSeconds = m_game.getSecondsFromClock(m_txtClock.getText().toString(), baseEvent.period);
        } else {
            // Minutes-only text is turned into seconds: 046 is 46 minutes, or 2760 seconds.
            soccerSeconds = getClockMinutesOnly(m_txtClock.getText().toString())*60;
        }

        if (type != EVENT_TYPE.EVENT_PERIOD_TIME) {
            // Match time is converted back into seconds within the event's period, the reverse of
            // displayClockForEvent.
            soccerSeconds = m_game.convertSoccerGameSecondsToPeriodSeconds(soccerSeconds, baseEvent.period);
        }

        // seconds need to be between 0 and 60039
        if (soccerSeconds >= 0 && soccerSeconds <= 60039) {
            // Only a value in range is stored, and the toast text follows the clock format in use.
            baseEvent.seconds = soccerSeconds;
            bRet = true;
        } else {
            if(m_checkShowClockSeconds.isChecked() ||  type == EVENT_TYPE.EVENT_PERIOD_TIME) {
                Toast.makeText(getActivity(), getString(R.string.enter_time_between_99_info_text), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.enter_time_between_99_minutes_info_text), Toast.LENGTH_SHORT).show();
            }
        }
        return bRet;
    }

    private boolean validateGoal() {
        // validate goal dialogbox
        boolean bRet = false;

        // A soccer own goal needs only the opposing-team scorer; every other goal needs a scorer
        // plus distinct assists.
        if (m_game.league != null && m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER && m_checkOwnGoal.isChecked()) {
            bRet = validateOwnGoal();
        }
        else {
            if (goal.playerID == null || goal.playerID.length() < 1) {
                Toast.makeText(getActivity(), getString(R.string.select_scorer_info_text), Toast.LENGTH_SHORT).show();
            }
            else {
                bRet = validateGoalScorers();
            }
        }
        return bRet;
    }

    private boolean validateOwnGoal() {
        // validate own goal scorer
        boolean bRet = true;

        // An empty string from the blank item counts as missing, like null.
        if (goal.otherPlayer == null || goal.otherPlayer.length() < 1) {
            Toast.makeText(getActivity(), getString(R.string.select_own_goal_scorer_info_text), Toast.LENGTH_SHORT).show();
            bRet = false;
        }
        return bRet;
    }

    private boolean validateGoalScorers() {
        // validate first and second assists
        boolean bRet = false;

        // Empty assists skip every comparison, so a goal with no assists passes.
        if (goal.assist1 != null && goal.assist1.length() > 0) {
            if (goal.assist1.contentEquals(goal.playerID)) {
                Toast.makeText(getActivity(), getString(R.string.scorer_and_first_assist_info_text), Toast.LENGTH_SHORT).show();
                return bRet;
            }
        }
        if (goal.assist2 != null && goal.assist2.length() > 0) {
            if (goal.assist2.contentEquals(goal.playerID)) {
                Toast.makeText(getActivity(), getString(R.string.scorer_and_second_assist_info_text), Toast.LENGTH_SHORT).show();
                return bRet;
            }
            else if (goal.assist2.contentEquals(goal.assist1)) {
                // Two identical non-empty assists are rejected, but the first assist alone is
                // never compared with an empty second one.
                Toast.makeText(getActivity(), getString(R.string.first_and_second_assist_info_text), Toast.LENGTH_SHORT).show();
                return bRet;
            }
        }

        // if we made it here, true (validated)
        bRet = true;
        return bRet;
    }

    private boolean validatePenalty() {
        // Needs a penalized player, then an infraction that belongs to the chosen severity.
        boolean bRet = false;

        // check for player
        if (penalty.playerID == null || penalty.playerID.length() < 1) {
            Toast.makeText(getActivity(), getString(R.string.select_player_info_text), Toast.LENGTH_SHORT).show();
        }
        else {
            bRet = validateInfraction();
        }
        return bRet;
    }

    private boolean validateInfraction() {
        // The division check uses the ID and severity index, so an empty infraction left after a
        // severity change fails here.
        boolean bRet = false;

        // ensure penalty infraction is part of the division penalty
        if (!m_game.homeDivision.verifyPenaltyInfraction(penalty.infractionID, penalty.severityIndex)) {
            Toast.makeText(getActivity(), getString(R.string.select_infraction_info_text), Toast.LENGTH_SHORT).show();
        }
        else {
            bRet = true;
        }
        return bRet;
    }

    private boolean validateShot() {
        // Shots have nothing to check beyond the clock, which handleDoneButton validates first.
        return true;
    }

    private boolean validatePenaltyShot() {
        // A penalty shot needs a shooter chosen through the player button.
        boolean bRet = true;

        if (baseEvent.playerID == null || baseEvent.playerID.length() < 1) {
            Toast.makeText(getActivity(), getString(R.string.select_player_info_text), Toast.LENGTH_SHORT).show();
            bRet = false;
        }

        return bRet;
    }

    private boolean validateFaceoff() {
        // Both face-off players must be chosen before the clock is checked.
        boolean bRet = false;

        // validate player selection
        if (faceoffEvent.playerID == null || faceoffEvent.playerID.length() < 1) {
            Toast.makeText(getActivity(), getString(R.string.select_home_player_info_text), Toast.LENGTH_SHORT).show();
        }
        else if (faceoffEvent.awayPlayerID == null || faceoffEvent.awayPlayerID.length() < 1) {
            Toast.makeText(getActivity(), getString(R.string.select_away_player_info_text), Toast.LENGTH_SHORT).show();
        }
        else {
            // Because validateTime runs here, the face-off's seconds come from the typed clock.
            bRet = validateTime();
        }
        return bRet;
    }

    private boolean validateSubstitution() {
        // Needs different entering and exiting players, then a valid clock.
        boolean bRet = false;

        // validate player selection
        if (substitutionEvent.playerID == null || substitutionEvent.playerID.length() < 1) {
            Toast.makeText(getActivity(), getString(R.string.select_entering_player_info_text), Toast.LENGTH_SHORT).show();
        }
        else if (substitutionEvent.exitingPlayerID == null || substitutionEvent.exitingPlayerID.length() < 1) {
            Toast.makeText(getActivity(), getString(R.string.select_exiting_player_info_text), Toast.LENGTH_SHORT).show();
        }
        else if (substitutionEvent.exitingPlayerID.contentEquals(substitutionEvent.playerID)) {
            // can't substitue for same 2 players
            Toast.makeText(getActivity(), getString(R.string.substitution_players_match_info), Toast.LENGTH_SHORT).show();
        }
        else {
            // handleDoneButton has already run validateTime, so here it runs a second time.
            bRet = validateTime();
        }
        return bRet;
    }

    private void handleDoneButton() {
        // if edit, callback on edit done; else callback on add
        // if valid dismiss and return
        if (!validateTime())
            return;

        // By this point validateTime has written the clock into baseEvent, even if the checks
        // below fail and the dialog stays open.
        if (type == EVENT_TYPE.EVENT_GOAL) {
            if (!validateGoal())
                return;

            // Goals dismiss and call goalAdded with the edit flag themselves, so they never reach
            // eventEditDone.
            dismiss();
            gameEventDialogCallback.goalAdded(goal, m_bEdit);
        }
        else {
            // validate rest of dialog
            if (type == EVENT_TYPE.EVENT_PENALTY) {
                if (!validatePenalty())
                    return;

                // Edits send no add callback; eventEditDone below covers them, since the event
                // object was changed directly.
                if (!m_bEdit)
                    gameEventDialogCallback.penaltyAdded(penalty);
            }
            else if (type == EVENT_TYPE.EVENT_SHOT || type == EVENT_TYPE.EVENT_SHOT_OFF) {
                if (!validateShot())
                    return;

                // Shots and shots off share one callback, with the event name telling them apart.
                if (!m_bEdit)
                    gameEventDialogCallback.shotAdded(baseEvent);
            }
            else if (type == EVENT_TYPE.EVENT_PERIOD_TIME) {
                // Period-time and postpone entries have no checks beyond the clock.
                if (!m_bEdit)
                    gameEventDialogCallback.periodClockEvent(baseEvent);
            }
            else if (type == EVENT_TYPE.EVENT_POSTPONE) {
                if (!m_bEdit)
                    gameEventDialogCallback.periodClockEvent(baseEvent);
            }
            else if (type == EVENT_TYPE.EVENT_PENALTY_SHOT) {
                if (!validatePenaltyShot())
                    return;

                // Penalty shots dismiss and return inside this branch, so eventEditDone below is
                // never called for them.
                if (m_bEdit)
                    gameEventDialogCallback.penaltyShotEdited(penaltyShot);

                gameEventDialogCallback.penaltyShotAdded(penaltyShot);

                dismiss();
                return;
            }
            else if (type == EVENT_TYPE.EVENT_TIME_OUT) {
                if (!m_bEdit)
                    gameEventDialogCallback.timeOutAdded(baseEvent);
            }
            else if (type == EVENT_TYPE.EVENT_SUBSTITUTION) {
                if (!validateSubstitution())
                    return;

                if (!m_bEdit)
                    gameEventDialogCallback.substitutionAdded(substitutionEvent);
            }

            // Every edited type other than goal and penalty shot ends here with the generic edit
            // callback.
            if (m_bEdit)
                gameEventDialogCallback.eventEditDone();

            // close dialog box
            dismiss();
        }
    }

    private void autoDropPlayer() {
        // Clicking the button runs its normal handler, so the player drop list opens as if tapped.
        m_btnPlayer.performClick();
    }

    private void autoDropOption1() {
        // special logic for autoDrop based on event type/state
        // can't auto drop if option is already set
        switch (type) {
            // Each branch opens option 1 only while its field is empty, so an edited event with
            // values already set is not interrupted.
            case EVENT_GOAL:
                if (goal.assist1 == null || goal.assist1.isEmpty())
                    m_btnOption1.performClick();
                break;
            case EVENT_SUBSTITUTION:
                if (substitutionEvent.exitingPlayerID == null || substitutionEvent.exitingPlayerID.isEmpty())
                    m_btnOption1.performClick();
                break;
            // A penalty with a default severity skips the severity list and moves to the
            // infraction step.
            case EVENT_PENALTY:
                if (penalty.severityID == null || penalty.severityID.isEmpty())
                    m_btnOption1.performClick();
                else {
                    // severity auto assigned, go to option2 auto drop
                    autoDropOption2();
                }
                break;
            case EVENT_FACE_OFF:
                if (faceoffEvent.awayPlayerID == null || faceoffEvent.awayPlayerID.isEmpty())
                    m_btnOption1.performClick();
                break;
        }
    }

    private void autoDropOption2() {
        // special logic for autoDrop based on event type/state
        // can't auto drop if option is already set
        switch (type) {
            // The second assist list opens only after a non-empty first assist and while the
            // second is still empty.
            case EVENT_GOAL:
                if (goal.assist1 != null && !goal.assist1.isEmpty() && (goal.assist2 == null || goal.assist2.isEmpty()))
                    m_btnOption2.performClick();
                break;
            case EVENT_PENALTY:
                // A single infraction for the severity is filled in without a list; several open
                // the list, and none also opens the list.
                if (penalty.infractionID == null || penalty.infractionID.isEmpty()) {
                    List<PenaltyInfraction> infractions = m_game.homeDivision.getInfractionsBySeverityIndex(penalty.severityIndex);
                    if (infractions.size() == 1) {
                        m_btnOption2.setText(infractions.get(0).name);
                        penalty.infractionID = infractions.get(0).id;
                    } else {
                        m_btnOption2.performClick();
                    }
                }
                break;
        }
    }

    private void displayShotOff() {
        // title
        this.m_titleText.setText(m_team.name + " " + getString(R.string.shot_off_text));

        // check for edit or init
        if (baseEvent == null) {
            // A new shot off uses the current period and the game's seconds, as corner kicks do.
            baseEvent = new GameEvent();
            baseEvent.name = "Shotoff";
            baseEvent.teamID = m_team.ID;
            baseEvent.period = m_game.period;
            baseEvent.seconds = m_game.getSeconds();
        }

        // display period and clock
        displayPeriodForEvent(baseEvent);
        displayClockForEvent(baseEvent);
    }

    private void displayCornerKick() {
        // title
        this.m_titleText.setText(m_team.name + " " + getString(R.string.corner_kick_text));

        // check for edit or init
        if (baseEvent == null) {
            // Corner kicks are set up the same way as shots off, with their own name and title.
            baseEvent = new GameEvent();
            baseEvent.name = "CornerKick";
            baseEvent.teamID = m_team.ID;
            baseEvent.period = m_game.period;
            baseEvent.seconds = m_game.getSeconds();
        }

        // display period and clock
        displayPeriodForEvent(baseEvent);
        displayClockForEvent(baseEvent);
    }

    private void handleShowClockSecondsSetting(Context context) {
        // update certain UI text elements based on user prefs
        if(PrefUtils.isShowSecondsEventClock(context)) {
            // Matches the checkbox and the MIN label to the stored preference: the label shows
            // only when minutes alone are entered.
            m_checkShowClockSeconds.setChecked(true);
            m_txtMINLabel.setVisibility(View.GONE);
        } else {
            m_checkShowClockSeconds.setChecked(false);
            m_txtMINLabel.setVisibility(View.VISIBLE);
        }
    }

    private void toggleClockSeconds() {
        // switch the edited clock between minutes and minutes:seconds
        if(m_checkShowClockSeconds.isChecked()) {
            // The checkbox state has already changed, so it names the format to convert to.
            changeClockToSeconds();
        } else {
            changeClockToMinutes();
        }
    }

    private void changeClockToSeconds() {
        // append zero seconds to the minutes clock
        String strClock = this.m_txtClock.getText().toString();
        // Minute text gains zero seconds: 46 becomes 46:00.
        this.m_txtClock.setText(strClock + ":00");
    }

    private void changeClockToMinutes() {
        // strips event clock of colon and seconds digits
        int seconds = getClockMinutesOnly(this.m_txtClock.getText().toString());
        // Clock text is turned into rounded-up minutes: 45:10 becomes 46, while 45:00 stays 45.
        this.m_txtClock.setText(Integer.toString(seconds));
    }

    public static int getClockMinutesOnly(String strClockString) {
        // takes string input clock, strips seconds and colon; a clock with seconds
        // is rounded up to the next minute (see roundUpToMinute)
        if (strClockString.contains(":")) {
            // The first token becomes minutes and the second seconds; any further tokens are
            // ignored.
            int minutes = -1, seconds = -1;
            for (String token : strClockString.split(":")) {
                // Once minutes are set, the next token is read as seconds and the loop ends.
                if (minutes != -1) {
                    seconds = Integer.parseInt(token);
                    break;
                }
                minutes = Integer.parseInt(token);
            }

            seconds = minutes * 60 + seconds;
            return roundUpToMinute(seconds);
        } else {
            // Plain minute text is parsed directly, so 046 returns 46; text that is not a number
            // throws NumberFormatException.
            return Integer.parseInt(strClockString);
        }
    }

    public static int roundToNearestMinute(int seconds) {
        // Rounds to the nearest minute, with exactly 30 seconds rounding down: 90 gives 1 and 91
        // gives 2.
        int remSeconds = seconds % 60;
        int minutes = (seconds - remSeconds) / 60;

        // Only a remainder above 30 seconds adds a minute.
        if (remSeconds > 30)
            minutes++;

        return minutes;
    }

    /**
     * Any remainder adds a minute: 120 gives 2, and 121 gives 3. Negative input never rounds up.
     */
    public static int roundUpToMinute(int seconds) {
        // Java's remainder keeps the sign of the dividend: -90 leaves -30, so minutes is -1 and
        // nothing is added.
        int remSeconds = seconds % 60;
        int minutes = (seconds - remSeconds) / 60;

        if (remSeconds > 0)
            minutes++;

        return minutes;
    }
}
