/*
 * Shows an editable goalie roster for one team in one game: a list of goalies with goals against,
 * per-period save counts and in-game flags, and a list of the team's goalie time-on entries. Rows
 * read from and write straight into the shared Game and Team objects, and edits set m_game.dirty.
 * Save counts are edited through a number pad popup, new players through PlayerDialog, and
 * time-ons through GameEventDialog. The period time picked in GameEventDialog comes back in
 * periodClockEvent, which records it for the goalie stored in m_editGoalie before the dialog
 * opened. On Done, validateRoster makes sure some time-on starts the game, and the target fragment
 * is told only if anything changed.
 */
package com.meltalin.pointstreakscoring;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the target fragment of the PlayerDialog and GameEventDialog it opens, so their results
 * come back through the callback methods below; of the event callbacks, only periodClockEvent does
 * anything.
 */
public class GoalieRosterDialog extends DialogFragment implements PlayerDialogCallback, GameEventDialogCallback  {

    /**
     * Game being scored; its homeDivision settings decide which save columns show, and its dirty
     * flag records unsaved changes.
     */
    private Game m_game;
    /**
     * Team whose goalies and goalie time-ons are listed; the adapters are built on its lists, so
     * changes to those lists show after invalidateViews.
     */
    private Team m_team;
    private ListView m_goalieListView;
    /**
     * Holds one placeholder Goalie so the header ListView can draw a single row with the same
     * layout as the goalie rows, which keeps the columns lined up.
     */
    private List<Goalie> m_goalieHeaderListOfOne;
    private ListView m_goalieHeaderView;
    private ListView m_timeOnListView;
    private ListView m_timeOnHeaderView;
    /**
     * Holds one placeholder TimeOnEvent for the time-on header row, for the same column alignment.
     */
    private List<TimeOnEvent> m_timeOnHeaderListOfOne;
    /**
     * Most recent alert shown by this fragment; each new alert replaces the reference, so only the
     * last one is dismissed in onDestroyView.
     */
    private AlertDialog m_alertDialog;

    /**
     * Goalie the next edit applies to: the number pad writes its saves, and periodClockEvent
     * records a time-on for it. It must be set before the pad or the event dialog is opened.
     */
    private Goalie m_editGoalie;
    /**
     * Cell that shows the save count being edited, so the pad can redraw it without reloading the
     * whole list.
     */
    private TextView m_editTextView;
    /**
     * Period number whose saves are being edited. Regular periods are 1..N, and overtime column k
     * maps to N + k.
     */
    private int m_editValue;
    private NumberPadPopup m_numberPadPopup;

    /**
     * Game and team are handed over through setters and not through an arguments Bundle; onCreate
     * retains the instance, so the fields stay in place across configuration changes.
     */
    static GoalieRosterDialog newInstance(Game _game, Team _team) {
        GoalieRosterDialog fragment = new GoalieRosterDialog();
        fragment.setGame(_game);
        fragment.setTeam(_team);
        return fragment;
    }

    //////////////////////////////////////////////////////////////
    public void setGame(Game _game) {
        m_game = _game;
    }

    public void setTeam(Team _team) {
        m_team = _team;
    }

    @Override
    public void onDestroyView(){
        // Clearing the dismiss message keeps the retained dialog from dismissing itself when its
        // view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        // Closes any open alert together with the view it was shown over.
        if (m_alertDialog != null) {
            m_alertDialog.dismiss();
        }
        super.onDestroyView();
    }
    //////////////////////////////////////////////////////////////

    private GoalieRosterDialogCallback goalieRosterDialogCallback;

    ///////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance is what keeps m_game, m_team and the callback in place, since
        // none of them is saved in the Bundle.
        setRetainInstance(true);
        try {
            // The dialog reports back to the fragment set with setTargetFragment; a target of the
            // wrong type is turned into a ClassCastException with a clearer message.
            goalieRosterDialogCallback = (GoalieRosterDialogCallback) getTargetFragment();
        } catch (ClassCastException castException) {
            throw new ClassCastException("Calling fragment must implement GoalieRosterDialogCallback interface");
        }
        setStyle(STYLE_NO_TITLE, 1);
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goalie_roster_dialog, container, false);

        m_numberPadPopup = new NumberPadPopup(v.getContext());
        // Each key press rebuilds the save count from the value stored on the goalie, not from the
        // cell text, then writes it back to the goalie and the cell.
        m_numberPadPopup.setOnActionItemClickListener(new NumberPadPopup.OnNumberPadItemClickListener() {
            @Override public void onNumberClick(int value) {
                String newText;
                // Current saves as digits, for example "12", for the period chosen when the cell
                // was tapped.
                String editVar = Integer.toString(m_editGoalie.countOfSavesForPeriod(m_editValue));
                // A value of -1 is backspace. One digit becomes "0" and longer numbers drop their
                // last digit: "7" becomes "0", "12" becomes "1".
                if (value == -1) { //bs backspace - need at least 2 characters
                    if (editVar.length() < 2) {
                        newText = "0";
                    } else {
                        newText = editVar.substring(0, editVar.length() - 1);
                    }
                } else {
                    // A count of zero is replaced by the key pressed rather than appended, so 0
                    // followed by 5 gives "5", not "05".
                    if (editVar.contentEquals("0") || editVar.contentEquals("00")) {
                        newText = Integer.toString(value);
                    } else {
                        // Up to three digits are appended: 12 then 3 gives "123". With three
                        // digits already, the leading digit is dropped: 123 then 4 gives "234".
                        if (editVar.length() < 3) { //keep at most three digits
                            newText = editVar + Integer.toString(value);
                        } else {
                            newText = editVar.substring(1, editVar.length()) + Integer.toString(value);
                        }
                    }
                }
                // Parsing and printing again strips leading zeros left by dropping a digit: 105
                // then 7 gives "057", which is stored and shown as 57.
                int newValue = Integer.parseInt(newText);
                newText = Integer.toString(newValue);
                m_editGoalie.setSavesForPeriod(m_editValue, newValue);
                m_game.dirty = true;
                m_editTextView.setText(newText);
            }
        });

        TextView titleText = (TextView) v.findViewById(R.id.lblGoalieRosterTitle);
        // Title is the team name followed by the word Roster.
        titleText.setText(m_team.name + " Roster");

        Button buttonCancel = (Button) v.findViewById(R.id.btnGoalieRosterCancel);
        // Cancel only closes the dialog; edits made so far were written straight into the goalie,
        // team and game objects and are not undone here.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button buttonDone = (Button) v.findViewById(R.id.btnGoalieRosterDone);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the dirty check, so an empty-net time-on added by
                // validateRoster also counts as a change and triggers the callback.
                if (validateRoster()) {
                    GoalieRosterDialog.this.dismiss();
                    // The target fragment is told only when something changed; dismissing first
                    // removes this dialog before the caller reacts.
                    if (m_game.dirty) {
                        goalieRosterDialogCallback.goalieRosterDone(m_team);
                    }
                }
            }
        });

        Button buttonNewPlayer = (Button) v.findViewById(R.id.btnGoalieRosterNewPlayer);
        buttonNewPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PlayerDialog with no player; the new player comes back through
                // playerDialogDone.
                showPlayerDialog(true);
            }
        });

        Button buttonEmptyNet = (Button) v.findViewById(R.id.btnGoalieRosterAddEmptyNet);
        buttonEmptyNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The team's empty-net goalie becomes the edit target, so the time chosen in the
                // event dialog is recorded as the net being empty from that moment.
                m_editGoalie = m_team.getEmptyNetGoalie();
                showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_PERIOD_TIME);
            }
        });

        m_goalieListView = (ListView) v.findViewById(R.id.listViewGoalieRoster);
        m_goalieListView.setClickable(true);

        m_goalieHeaderView = (ListView)v.findViewById(R.id.listHeaderViewGoalieRoster);

        m_timeOnListView = (ListView)v.findViewById(R.id.listViewGoalieTimeOns);
        m_timeOnHeaderView = (ListView)v.findViewById(R.id.listHeaderViewGoalieTimeOns);

        // Both header lists use the normal row layouts with one placeholder item, so their columns
        // line up with the data rows below them.
        populateGoalies();
        populateGoalieHeader();
        populateTimeOnHeader();
        populateTimeOns();

        return v;
    }
    ///////////////////////////////////////////////////////////////
    private void populateGoalies()
    {
        // The adapter is built on m_team.goalies, so later changes to that list show when the
        // ListView is invalidated.
        ArrayAdapter<Goalie> adapter = new GoalieListAdapter();
        m_goalieListView.setAdapter(adapter);
    }
    ///////////////////////////////////////////////////////////////
    private class GoalieListAdapter extends ArrayAdapter<Goalie> {

        public GoalieListAdapter() {
            // m_team.goalies is both the adapter's backing list and the list getView indexes, so
            // both read the same goalie at each position.
            super (getActivity(), R.layout.listview_roster_goalie, m_team.goalies);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows keep the state of an earlier goalie, so every field and listener below
            // is set again on each call.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listview_roster_goalie, parent, false);
            }

            final Goalie currentPlayer = m_team.goalies.get(position);

            TextView jersey = (TextView) view.findViewById(R.id.listRosterGoalieJersey);
            // The empty-net entry is listed like a goalie but shows no jersey number.
            if (currentPlayer.ID.contentEquals(Constants.EMPTY_NET_ID)) {
                jersey.setText("");
            }
            else {
                jersey.setText(currentPlayer.activeJersey);
            }

            TextView lastName = (TextView) view.findViewById(R.id.listRosterGoalieLastName);
            lastName.setText(currentPlayer.getLastName());

            TextView firstName = (TextView) view.findViewById(R.id.listRosterGoalieFirstName);
            firstName.setText(currentPlayer.getFirstName());

            TextView textStat = (TextView) view.findViewById(R.id.listRosterGoalieGA);
            // Goals against are counted by the game for this goalie and team, not stored on the
            // goalie.
            textStat.setText(Integer.toString(m_game.countOfGoalsAgainstGoalieForTeam(currentPlayer, m_team)));

            final TextView textViewSV1 = (TextView) view.findViewById(R.id.listRosterGoalieS1);
            // When the division keeps saves per period, the first cell is period 1; otherwise it
            // shows the goalie's total saves in a single column.
            if (m_game.homeDivision.goalieSavesPerPeriod > 0) {
                textViewSV1.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(1)));
            }
            else { //no period stats
                textViewSV1.setText(Integer.toString(currentPlayer.countOfSaves()));
            }
            textViewSV1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping records which goalie, period and cell to edit, then opens the pad at
                    // this cell; the pad listener uses all three.
                    m_editTextView = textViewSV1;
                    m_editGoalie = currentPlayer;
                    m_editValue = 1;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewSV2 = (TextView) view.findViewById(R.id.listRosterGoalieS2);
            // Column 2 is used only when saves are kept per period and there are at least two
            // regular periods.
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.regPeriodLengths.size() > 1) {
                textViewSV2.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(2)));
            }
            else { //hide
                textViewSV2.setVisibility(View.INVISIBLE);
                // Width 0 with weight 0 collapses the hidden column so it takes no space in the
                // row.
                textViewSV2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewSV2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewSV2;
                    m_editGoalie = currentPlayer;
                    m_editValue = 2;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewSV3 = (TextView) view.findViewById(R.id.listRosterGoalieS3);
            // Column 3 needs at least three regular periods.
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.regPeriodLengths.size() > 2) {
                textViewSV3.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(3)));
            }
            else { //hide
                textViewSV3.setVisibility(View.INVISIBLE);
                textViewSV3.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewSV3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewSV3;
                    m_editGoalie = currentPlayer;
                    m_editValue = 3;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewSV4 = (TextView) view.findViewById(R.id.listRosterGoalieS4);
            // Column 4 needs four or more regular periods; because it can be shown or hidden, both
            // branches set visibility and weight, and weight 2 gives it its normal share of the
            // row.
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.regPeriodLengths.size() > 3) {
                textViewSV4.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(4)));
                textViewSV4.setVisibility(View.VISIBLE);
                textViewSV4.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else { //hide
                textViewSV4.setVisibility(View.INVISIBLE);
                textViewSV4.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewSV4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewSV4;
                    m_editGoalie = currentPlayer;
                    m_editValue = 4;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewOT1 = (TextView) view.findViewById(R.id.listRosterGoalieO1);
            // First overtime column appears once the division defines any overtime period. Its
            // period number follows the last regular one: with three regular periods it is period
            // 4.
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 0) {
                textViewOT1.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(m_game.homeDivision.regPeriodLengths.size() + 1)));
            }
            else { //hide
                textViewOT1.setVisibility(View.INVISIBLE);
                textViewOT1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewOT1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewOT1;
                    m_editGoalie = currentPlayer;
                    // Period is worked out again at tap time from the division, so it matches the
                    // number the cell was drawn from.
                    m_editValue = m_game.homeDivision.regPeriodLengths.size() + 1;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewOT2 = (TextView) view.findViewById(R.id.listRosterGoalieO2);
            // Overtime columns 2 to 7 follow one rule: column k shows when there are at least k
            // overtime periods, and it edits period N + k, where N is the count of regular
            // periods. With three regular periods, OT2 is period 5.
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 1) {
                textViewOT2.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(m_game.homeDivision.regPeriodLengths.size() + 2)));
                textViewOT2.setVisibility(View.VISIBLE);
                textViewOT2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else { //hide
                textViewOT2.setVisibility(View.INVISIBLE);
                textViewOT2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewOT2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewOT2;
                    m_editGoalie = currentPlayer;
                    // With three regular periods this edits period 5.
                    m_editValue = m_game.homeDivision.regPeriodLengths.size() + 2;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewOT3 = (TextView) view.findViewById(R.id.listRosterGoalieO3);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 2) {
                textViewOT3.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(m_game.homeDivision.regPeriodLengths.size() + 3)));
                textViewOT3.setVisibility(View.VISIBLE);
                textViewOT3.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else { //hide
                textViewOT3.setVisibility(View.INVISIBLE);
                textViewOT3.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewOT3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewOT3;
                    m_editGoalie = currentPlayer;
                    // With three regular periods this edits period 6.
                    m_editValue = m_game.homeDivision.regPeriodLengths.size() + 3;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewOT4 = (TextView) view.findViewById(R.id.listRosterGoalieO4);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 3) {
                textViewOT4.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(m_game.homeDivision.regPeriodLengths.size() + 4)));
                textViewOT4.setVisibility(View.VISIBLE);
                textViewOT4.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else { //hide
                textViewOT4.setVisibility(View.INVISIBLE);
                textViewOT4.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewOT4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewOT4;
                    m_editGoalie = currentPlayer;
                    // With three regular periods this edits period 7.
                    m_editValue = m_game.homeDivision.regPeriodLengths.size() + 4;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewOT5 = (TextView) view.findViewById(R.id.listRosterGoalieO5);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 4) {
                textViewOT5.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(m_game.homeDivision.regPeriodLengths.size() + 5)));
                textViewOT5.setVisibility(View.VISIBLE);
                textViewOT5.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else { //hide
                textViewOT5.setVisibility(View.INVISIBLE);
                textViewOT5.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewOT5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewOT5;
                    m_editGoalie = currentPlayer;
                    // With three regular periods this edits period 8.
                    m_editValue = m_game.homeDivision.regPeriodLengths.size() + 5;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewOT6 = (TextView) view.findViewById(R.id.listRosterGoalieO6);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 5) {
                textViewOT6.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(m_game.homeDivision.regPeriodLengths.size() + 6)));
                textViewOT6.setVisibility(View.VISIBLE);
                textViewOT6.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else { //hide
                textViewOT6.setVisibility(View.INVISIBLE);
                textViewOT6.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewOT6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewOT6;
                    m_editGoalie = currentPlayer;
                    // With three regular periods this edits period 9.
                    m_editValue = m_game.homeDivision.regPeriodLengths.size() + 6;
                    m_numberPadPopup.show(view);
                }
            });

            final TextView textViewOT7 = (TextView) view.findViewById(R.id.listRosterGoalieO7);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 6) {
                textViewOT7.setText(Integer.toString(currentPlayer.countOfSavesForPeriod(m_game.homeDivision.regPeriodLengths.size() + 7)));
                textViewOT7.setVisibility(View.VISIBLE);
                textViewOT7.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else { //hide
                textViewOT7.setVisibility(View.INVISIBLE);
                textViewOT7.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            textViewOT7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editTextView = textViewOT7;
                    m_editGoalie = currentPlayer;
                    // With three regular periods this edits period 10.
                    m_editValue = m_game.homeDivision.regPeriodLengths.size() + 7;
                    m_numberPadPopup.show(view);
                }
            });

            TextView status = (TextView) view.findViewById(R.id.listRosterGoalieStatus);
            // Status text is resolved by the goalie itself, with the activity passed in for
            // resources.
            status.setText(currentPlayer.getTextStatus(getActivity()));

            Button buttonPutInNet = (Button)view.findViewById(R.id.btnListGoalieRosterAddTimeOn);
            // The goalie named by the team's last time-on is marked as the one in net, so the
            // label follows the latest entry in m_team.goalieTimeOns.
            TimeOnEvent lastGoalieOn = m_team.getLastGoalieTimeOn();
            if (lastGoalieOn != null && lastGoalieOn.playerID.contentEquals(currentPlayer.ID)) {
                buttonPutInNet.setText(" * In Net *");
            }
            else {
                buttonPutInNet.setText("Put In Net");
            }
            buttonPutInNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A goalie already in the game skips the jersey checks; otherwise
                    // putPlayerInGame must accept it before the time dialog opens.
                    if (currentPlayer.inGame || putPlayerInGame(currentPlayer)) {
                        // Set before the dialog opens because periodClockEvent reads m_editGoalie
                        // when the period time comes back.
                        m_editGoalie = currentPlayer;
                        showEventDialog(GameEventDialog.EVENT_TYPE.EVENT_PERIOD_TIME);
                    }
                }
            });

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.listRosterGoalieCheck);
            checkBox.setFocusable(false);
            // The old listener is removed before setChecked, so setting a recycled checkbox to
            // this goalie's state does not fire a listener tied to another goalie.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(currentPlayer.inGame);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // When putPlayerInGame is checked first, a goalie refused for a missing or
                        // duplicate jersey is never made the starter. The first goalie put in
                        // while no starter exists becomes the starter.
                        if (putPlayerInGame(currentPlayer) && m_team.getStartingGoalie() == null) {
                            //no starting goalie yet so make this one the starter
                            currentPlayer.bStarting = true;
                        }
                    }
                    else {
                        // A goalie with recorded stats stays in the game, and the redraw below
                        // checks the box again.
                        if (m_game.doesGoalieHaveStats(currentPlayer, m_team)) {
                            Toast.makeText(GoalieListAdapter.this.getContext(), "This goalie has stats and cannot be removed from the game.", Toast.LENGTH_LONG).show();
                        } else {
                            currentPlayer.inGame = false;
                        }
                    }
                    // Dirty is set and the list redrawn on every change, so a refused change shows
                    // the goalie's real inGame state again.
                    m_game.dirty = true;
                    m_goalieListView.invalidateViews();
                }
            }); //checkbox onCheckedChanged

            return view;
        }
    }
    ///////////////////////////////////////////////////////////////
    private boolean putPlayerInGame(Player player)
    {
        // Returns true only when the player was put in the game. A missing jersey or a jersey
        // already used on the team stops it with an alert.
        boolean result = false;
        if (player.activeJersey.length() < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Touch and hold player to assign a jersey number.");
            builder.setTitle("No Jersey");
            builder.setPositiveButton("OK", null);
            m_alertDialog = builder.create();
            m_alertDialog.show();
        }
        else if (m_team.doesJerseyExist(player)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("A player already has this jersey.  Each player must have a unique jersey.");
            builder.setTitle("Duplicate Jersey");
            builder.setPositiveButton("OK", null);
            m_alertDialog = builder.create();
            m_alertDialog.show();
        }
        else {
            // Status 1 and status 3 only show a warning alert. The player is still put in the game
            // and the method still returns true.
            if (player.status == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Warning player " + player.name + " is suspended");
                builder.setTitle("Suspended Player");
                builder.setPositiveButton("OK", null);
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }
            if (player.status == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Warning player " + player.name + " is injured");
                builder.setTitle("Injured Player");
                builder.setPositiveButton("OK", null);
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }
            // Reached only after both jersey checks pass; this flag is the checkbox state and lets
            // later Put In Net taps skip these checks.
            player.inGame = true;
            result = true;
        }
        return result;
    }
    ///////////////////////////////////////////////////////////////
    private void showPlayerDialog(boolean bNew) {
        // Any dialog still shown under the same tag is removed in this transaction, so at most one
        // player dialog is open.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Player Dialog");
        Player player = null;

        // Create and show the dialog.
        DialogFragment newFragment = PlayerDialog.newInstance(player, m_game, m_team, true);
        newFragment.setTargetFragment(this, 0);
        if (prev != null) {
            ft.remove(prev);
        }
        // With the back stack entry, Back closes the player dialog and returns to this one.
        ft.addToBackStack(null);
        newFragment.show(ft, "Player Dialog");
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void playerDialogDone(Player _player, boolean bEdit)
    {
        // A null player means nothing was entered, and the roster and dirty flag stay as they are.
        if (_player != null) {
            // Players at position "G" are wrapped as Goalie and stored with the goalies. Any other
            // position goes to the skaters, which this dialog does not list, so only the goalie
            // list is redrawn.
            if (_player.pos.contentEquals("G")) {
                Goalie newGoalie = new Goalie(_player);
                // When editing, the old entry is removed before the new one is added, so the
                // player is not listed twice.
                if (bEdit) {
                    m_team.removeGoalie(newGoalie);
                }
                m_team.addGoalie(newGoalie);
                m_goalieListView.invalidateViews();
            } else {
                if (bEdit) {
                    m_team.removePlayer(_player);
                }
                m_team.addPlayer(_player);
            }
            m_game.dirty = true;
        }
    }
    ///////////////////////////////////////////////////////////////
    private void populateTimeOns() {
        ArrayAdapter<TimeOnEvent> adapter = new TimeOnListAdapter();
        m_timeOnListView.setAdapter(adapter);
    }
    ///////////////////////////////////////////////////////////////
    private void populateGoalieHeader()
    {
        // Placeholder item only; the header adapter never reads its fields, and it exists so the
        // list has one row to draw.
        Goalie fakeGoalie = new Goalie();
        m_goalieHeaderListOfOne = new ArrayList<Goalie>();
        m_goalieHeaderListOfOne.add(fakeGoalie);

        ArrayAdapter<Goalie> adapter = new RosterGoalieListHeaderAdapter();
        m_goalieHeaderView.setAdapter(adapter);
    }
    ///////////////////////////////////////////////////////////////
    private void populateTimeOnHeader()
    {
        TimeOnEvent fakeTimeOn = new TimeOnEvent();
        m_timeOnHeaderListOfOne = new ArrayList<TimeOnEvent>();
        m_timeOnHeaderListOfOne.add(fakeTimeOn);

        ArrayAdapter<TimeOnEvent> adapter = new RosterTimeOnListHeaderAdapter();
        m_timeOnHeaderView.setAdapter(adapter);
    }
    ///////////////////////////////////////////////////////////////
    private class RosterGoalieListHeaderAdapter extends ArrayAdapter<Goalie> {
        public RosterGoalieListHeaderAdapter() {
            super (getActivity(), R.layout.listview_roster_goalie, m_goalieHeaderListOfOne);
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listview_roster_goalie, parent, false);
            }
            view.setBackgroundColor(Color.LTGRAY);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.listRosterGoalieCheck);
            // Invisible rather than gone, so the controls still take their space and the header
            // columns stay aligned with the data rows.
            checkBox.setVisibility(View.INVISIBLE);
            Button button = (Button)view.findViewById(R.id.btnListGoalieRosterAddTimeOn);
            button.setVisibility(View.INVISIBLE);

            // Without per-period saves the first column holds total saves, so its heading becomes
            // "Saves".
            if (m_game.homeDivision.goalieSavesPerPeriod == 0) {
                TextView textStat = (TextView) view.findViewById(R.id.listRosterGoalieS1);
                textStat.setText("Saves");
            }

            TextView textStat = (TextView) view.findViewById(R.id.listRosterGoalieS2);
            // Each header column is hidden by the same division test as the matching cell in
            // GoalieListAdapter, so headings stay over their values.
            if (m_game.homeDivision.goalieSavesPerPeriod == 0 || m_game.homeDivision.regPeriodLengths.size() < 2) {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            textStat = (TextView) view.findViewById(R.id.listRosterGoalieS3);
            if (m_game.homeDivision.goalieSavesPerPeriod == 0 || m_game.homeDivision.regPeriodLengths.size() < 3) {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            textStat = (TextView) view.findViewById(R.id.listRosterGoalieS4);
            // Column 4 and overtime columns 2 to 7 can be shown or hidden, so both branches set
            // visibility and weight, matching the row cells.
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.regPeriodLengths.size() > 3) {
                textStat.setVisibility(View.VISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            textStat = (TextView) view.findViewById(R.id.listRosterGoalieO1);
            if (m_game.homeDivision.goalieSavesPerPeriod == 0 || m_game.homeDivision.otPeriodLengths.size() < 1) {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            textStat = (TextView) view.findViewById(R.id.listRosterGoalieO2);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 1) {
                textStat.setVisibility(View.VISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            textStat = (TextView) view.findViewById(R.id.listRosterGoalieO3);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 2) {
                textStat.setVisibility(View.VISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            textStat = (TextView) view.findViewById(R.id.listRosterGoalieO4);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 3) {
                textStat.setVisibility(View.VISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            textStat = (TextView) view.findViewById(R.id.listRosterGoalieO5);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 4) {
                textStat.setVisibility(View.VISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            textStat = (TextView) view.findViewById(R.id.listRosterGoalieO6);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 5) {
                textStat.setVisibility(View.VISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            textStat = (TextView) view.findViewById(R.id.listRosterGoalieO7);
            if (m_game.homeDivision.goalieSavesPerPeriod > 0 && m_game.homeDivision.otPeriodLengths.size() > 6) {
                textStat.setVisibility(View.VISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            }
            else {
                textStat.setVisibility(View.INVISIBLE);
                textStat.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            return view;
        }
    }
    ///////////////////////////////////////////////////////////////
    private class RosterTimeOnListHeaderAdapter extends ArrayAdapter<TimeOnEvent> {
        public RosterTimeOnListHeaderAdapter() {
            super (getActivity(), R.layout.listview_roster_time_on, m_timeOnHeaderListOfOne);
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listview_roster_time_on, parent, false);
            }
            view.setBackgroundColor(Color.LTGRAY);
            Button btnDelete = (Button)view.findViewById(R.id.btnListItemTimeOnDelete);
            btnDelete.setVisibility(View.INVISIBLE);
            return view;
        }
    }
    ///////////////////////////////////////////////////////////////
    private void showEventDialog(GameEventDialog.EVENT_TYPE type) {
        // Same single-instance pattern as showPlayerDialog, under its own tag.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Time On Event");

        // Create and show the dialog.
        DialogFragment newFragment = GameEventDialog.newInstance(type, m_game, m_team);
        newFragment.setTargetFragment(this, 0);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        newFragment.show(ft, "Time On Event");
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void eventEditDone() {
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void goalAdded(GoalEvent _goal, Boolean bEdit) {
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void penaltyAdded(PenaltyEvent _penalty) {
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void shotAdded(GameEvent _shot) {
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void penaltyShotAdded(PenaltyShotEvent _penaltyShot) {
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void penaltyShotEdited(PenaltyShotEvent _penaltyShot) {
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void timeOutAdded(GameEvent _timeout) {
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void periodClockEvent(GameEvent _clockEvent) {
        // Turns the period and seconds from the event dialog into a goalie time-on for
        // m_editGoalie on this team.
        TimeOnEvent timeOnEvent = new TimeOnEvent();
        timeOnEvent.period = _clockEvent.period;
        timeOnEvent.seconds = _clockEvent.seconds;
        timeOnEvent.teamID = m_team.ID;
        timeOnEvent.playerID = m_editGoalie.ID;
        timeOnEvent.name = "TimeOn";

        // Recording a time-on also puts the goalie in the game, for Put In Net and for the
        // empty-net goalie alike.
        m_editGoalie.inGame = true;
        // validateRoster treats element 0 as the first time-on of the game, so entries are
        // inserted through addTimeOnSorted rather than appended.
        timeOnEvent.addTimeOnSorted(m_team.goalieTimeOns);
        m_game.dirty = true;

        m_timeOnListView.invalidateViews();
        // The goalie list is redrawn too, since its in-net label and checkboxes depend on the
        // time-ons.
        m_goalieListView.invalidateViews();
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void faceoffAdded(FaceoffEvent _faceoff) {
    }
    ///////////////////////////////////////////////////////////////
    @Override
    public void substitutionAdded(SubstitutionEvent _unused) {
    }
    ///////////////////////////////////////////////////////////////
    private class TimeOnListAdapter extends ArrayAdapter<TimeOnEvent> {

        public TimeOnListAdapter() {
            // Built on m_team.goalieTimeOns, the same list periodClockEvent, startWithEmptyNet and
            // removeTimeOn change.
            super (getActivity(), R.layout.listview_roster_time_on, m_team.goalieTimeOns);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listview_roster_time_on, parent, false);
            }

            final TimeOnEvent currentTimeOn = m_team.goalieTimeOns.get(position);
            // The goalie is looked up by the time-on's player ID, including the empty-net entry.
            final Goalie currentPlayer = m_team.getGoalieByID(currentTimeOn.playerID);

            TextView jersey = (TextView) view.findViewById(R.id.listRosterGoalieJersey);
            if (currentPlayer.ID.contentEquals(Constants.EMPTY_NET_ID)) {
                jersey.setText("");
            }
            else {
                jersey.setText(currentPlayer.activeJersey);
            }

            TextView lastName = (TextView) view.findViewById(R.id.listRosterGoalieLastName);
            lastName.setText(currentPlayer.getLastName());

            TextView firstName = (TextView) view.findViewById(R.id.listRosterGoalieFirstName);
            firstName.setText(currentPlayer.getFirstName());

            TextView periodOnView = (TextView) view.findViewById(R.id.listRosterGoaliePeriodOn);
            periodOnView.setText(Integer.toString(currentTimeOn.period));

            TextView timeOnView = (TextView) view.findViewById(R.id.listRosterGoalieTimeOn);
            // Seconds are turned into a clock string by the game, which is given the period as
            // well.
            timeOnView.setText(m_game.getClockFromSeconds(currentTimeOn.seconds, currentTimeOn.period));

            Button btnDelete = (Button)view.findViewById(R.id.btnListItemTimeOnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Are you sure you want to remove this time on?");
                    builder.setTitle("Delete Time On?");
                    builder.setNegativeButton("Cancel", null);
                    // Deletion happens only after the Yes button is pressed.
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both lists are redrawn because removing a time-on can change which
                            // goalie the goalie list marks as in net.
                            m_team.removeTimeOn(currentTimeOn);
                            m_game.dirty = true;
                            m_timeOnListView.invalidateViews();
                            m_goalieListView.invalidateViews();
                        }
                    });
                    m_alertDialog = builder.create();
                    m_alertDialog.show();
                }
            });

            return view;
        }
    }
    ///////////////////////////////////////////////////////////////
    private boolean validateRoster() {
        // bResult starts true and no branch changes it; problems found are corrected in place and
        // reported with a short toast.
        boolean bResult = true;

        // With no time-ons, an empty net is recorded from the start of the game, period 1 at 0
        // seconds.
        if (m_team.goalieTimeOns.size() < 1) {
            startWithEmptyNet();
            Toast.makeText(getActivity(), "Warning - Team has no goalie in net.", Toast.LENGTH_SHORT).show();
        }
        else {
            // Element 0 is the earliest time-on. If it starts later than period 1 at 0 seconds,
            // the net is empty until then: a first entry at period 1, 300 seconds gets an
            // empty-net entry before it.
            if (m_team.goalieTimeOns.get(0).period != 1 || m_team.goalieTimeOns.get(0).seconds != 0) {
                startWithEmptyNet();
                Toast.makeText(getActivity(), "Warning - Team has no starting goalie.", Toast.LENGTH_SHORT).show();
            }
            // Redundant entries are cleared only in this branch, after any empty-net entry has
            // been added.
            if (m_team.removeRedundantTimeOns()) {
                Toast.makeText(getActivity(), "Warning - Redundant time on values removed.", Toast.LENGTH_SHORT).show();
            }
        }

        return bResult;
    }
    ///////////////////////////////////////////////////////////////
    private void startWithEmptyNet() {
        // The result is discarded. The call comes before the empty-net time-on is added, and
        // TimeOnListAdapter resolves every time-on's player through getGoalieByID.
        m_team.getEmptyNetGoalie();
        // The entry starts the game, period 1 at 0 seconds, so it becomes element 0 for
        // validateRoster.
        TimeOnEvent timeOn = new TimeOnEvent();
        timeOn.teamID = m_team.ID;
        timeOn.period = 1;
        timeOn.seconds = 0;
        // Both adapters check this ID and show no jersey for it.
        timeOn.playerID = Constants.EMPTY_NET_ID;
        // Inserted in order, so it comes ahead of any later time-ons.
        timeOn.addTimeOnSorted(m_team.goalieTimeOns);

        // Both lists are redrawn so the new entry and the in-net label show at once.
        m_timeOnListView.invalidateViews();
        m_goalieListView.invalidateViews();
        // Setting dirty here is what makes the Done handler notify the caller even when nothing
        // else changed.
        m_game.dirty = true;
    }
}
