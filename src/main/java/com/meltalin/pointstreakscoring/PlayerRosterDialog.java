/*
 * Shows a team's roster in a dialog where each row can be ticked into the game, opened in a player
 * editor, or have a stat cell edited with a number pad. Tapping a stat cell stores the player, a
 * stat index and the cell's view in shared fields. The single number-pad listener reads those
 * fields to compute and write the new value. The header and player lists share one row layout, and
 * columns for stats the home division does not record are hidden. Players created or edited in
 * PlayerDialog come back through playerDialogDone and replace their team entry. Each change marks
 * the game dirty and refreshes the shots-remaining counter, and Done reports the team to the
 * target fragment only when the game is dirty.
 */
package com.meltalin.pointstreakscoring;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be shown with a target fragment that implements PlayerRosterDialogCallback. It is also the
 * target of the PlayerDialog it opens, so the editor's result arrives in playerDialogDone.
 */
public class PlayerRosterDialog extends DialogFragment implements PlayerDialogCallback {

    /**
     * Taken from the target fragment in onCreate. It receives the team from the Done button, but
     * only when the game is dirty.
     */
    private PlayerRosterDialogCallback playerRosterDialogCallback;

    private Game        	    	m_game;
    private Team        	    	m_team;
    private ListView                m_playerListView;
    private ListView                m_playerHeaderView;

    /**
     * Created once per inflated view. Its one listener applies each key press to whichever stat
     * cell was tapped last.
     */
    private NumberPadPopup          m_numberPadPopup;
    /**
     * A stat cell's click handler sets this, along with m_editValue and m_editPlayer, before the
     * pad is shown. The pad listener then writes the new number here.
     */
    private TextView                m_editTextView;
    /**
     * Index of the stat being edited: 0 shots on, 1 shots off, 2 faceoffs, 3 faceoffs won, 4 loose
     * balls, 5 blocked shots, 6 draw controls, 7 caused turnovers, 8 turnovers, 9 minutes played.
     */
    private int                     m_editValue;
    /**
     * The player whose stat is being edited, or the player whose details showPlayerDialog(false)
     * opens.
     */
    private Player                  m_editPlayer;

    private Player                  m_playerHeader;
    /**
     * Single-element backing list for the header adapter, holding m_playerHeader.
     */
    private List<Player>	        m_playerHeaderListOfOne;
    private TextView                m_txtPlayerShotsRemaining;
    /**
     * Most recent alert from putPlayerInGame, kept so onDestroyView can dismiss it.
     */
    private AlertDialog m_alertDialog;

    /**
     * Game and team go into fields rather than fragment arguments. setRetainInstance in onCreate
     * keeps them across configuration changes.
     */
    static PlayerRosterDialog newInstance(Game _game, Team _team) {
        PlayerRosterDialog f = new PlayerRosterDialog();
        f.setGame(_game);
        f.setTeam(_team);
        return f;
    }

    public void setGame(Game _game) {
        m_game = _game;
    }

    public void setTeam(Team _team) {
        m_team = _team;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance the view is destroyed on rotation while the fragment lives on.
        // Clearing the dismiss message stops the dialog from being dismissed along with the view.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        // The alert and the pad popup belong to the old view's window, so they are closed with it.
        if (m_alertDialog != null) {
            m_alertDialog.dismiss();
        }
        if (m_numberPadPopup != null) {
            m_numberPadPopup.dismiss();
        }
        super.onDestroyView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        try {
            // A null target casts without error, so this only rejects a target of the wrong type.
            playerRosterDialogCallback = (PlayerRosterDialogCallback) getTargetFragment();
        } catch (ClassCastException ex) {
            throw new ClassCastException("Calling fragment must implement PlayerRosterDialogCallback inteface");
        }
        setStyle(STYLE_NO_TITLE, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_player_roster_dialog, container, false);

        m_numberPadPopup = new NumberPadPopup(v.getContext());
        m_numberPadPopup.setOnActionItemClickListener(new NumberPadPopup.OnNumberPadItemClickListener() {

            @Override
            public void onNumberClick(int value) {

                // Current stat as text. It stays "0" if m_editValue is outside 0 to 9.
                String editVar = "0";
                switch (m_editValue) {
                    case 0: {
                        editVar = Integer.toString(m_editPlayer.shotsOn);
                        break;
                    }
                    case 1: {
                        editVar = Integer.toString(m_editPlayer.shotsOff);
                        break;
                    }
                    case 2: {
                        editVar = Integer.toString(m_editPlayer.faceoffs);
                        break;
                    }
                    case 3: {
                        editVar = Integer.toString(m_editPlayer.faceoffsWon);
                        break;
                    }
                    case 4: {
                        editVar = Integer.toString(m_editPlayer.looseBalls);
                        break;
                    }
                    case 5: {
                        editVar = Integer.toString(m_editPlayer.blockedShots);
                        break;
                    }
                    case 6: {
                        editVar = Integer.toString(m_editPlayer.drawControls);
                        break;
                    }
                    case 7: {
                        editVar = Integer.toString(m_editPlayer.causedTurnovers);
                        break;
                    }
                    case 8: {
                        editVar = Integer.toString(m_editPlayer.turnovers);
                        break;
                    }
                    case 9: {
                        editVar = Integer.toString(m_editPlayer.minutesPlayed);
                        break;
                    }
                }
                String newText;
                // A value of -1 acts as backspace and drops the last digit, falling back to 0 when
                // one digit is left. For example 12 becomes 1 and 7 becomes 0.
                if (value ==  -1) {
                    if (editVar.length() < 2)
                        newText = "0";
                    else
                        newText = editVar.substring(0,editVar.length()-1);
                }
                else {
                    // A zero is replaced rather than extended, so pressing 5 on 0 gives 5, not 05.
                    if ((editVar.contentEquals("0")) || (editVar.contentEquals("00")))
                        newText = Integer.toString(value);
                    else {
                        // At most three digits are kept, and a fourth shifts the oldest one out.
                        // For example 123 followed by 4 gives 234.
                        if (editVar.length() < 3) {
                            newText = editVar + Integer.toString(value);
                        }
                        else
                            newText = editVar.substring(1,editVar.length()) + Integer.toString(value);
                    }
                }

                // Parsing and reprinting strips leading zeros. For example 101 followed by 2
                // shifts to "012", which is stored and shown as 12.
                int newValue = Integer.parseInt(newText);
                newText = Integer.toString(newValue);
                //  Fix up values
                switch (m_editValue) {
                    case 0: {
                        m_editPlayer.shotsOn = newValue;
                        break;
                    }
                    case 1: {
                        m_editPlayer.shotsOff = newValue;
                        break;
                    }
                    case 2: {
                        m_editPlayer.faceoffs = newValue;
                        break;
                    }
                    case 3: {
                        m_editPlayer.faceoffsWon = newValue;
                        break;
                    }
                    case 4: {
                        m_editPlayer.looseBalls = newValue;
                        break;
                    }
                    case 5: {
                        m_editPlayer.blockedShots = newValue;
                        break;
                    }
                    case 6: {
                        m_editPlayer.drawControls = newValue;
                        break;
                    }
                    case 7: {
                        m_editPlayer.causedTurnovers = newValue;
                        break;
                    }
                    case 8: {
                        m_editPlayer.turnovers = newValue;
                        break;
                    }
                    case 9: {
                        m_editPlayer.minutesPlayed = newValue;
                        break;
                    }
                }

                // Only the tapped cell is updated, without redrawing the list. The dirty flag lets
                // Done notify the target, and the counter picks up any change to shots.
                m_editTextView.setText(newText);
                m_game.dirty = true;
                updateShotsRemaining();
            }
        });

        // Configure title bar
        TextView titleText = (TextView) v.findViewById(R.id.lblPlayerRosterTitle);
        titleText.setText(m_team.name + " Roster");

        final Button btnCancel = (Button) v.findViewById(R.id.btnPlayerRosterCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses the dialog. Stat and in-game changes were already written to the
                // Player objects and remain in place.
                dismiss();
            }
        });

        final Button btnDone = (Button) v.findViewById(R.id.btnPlayerRosterDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The callback runs after dismissal and only if something marked the game dirty.
                // The flag is not cleared here.
                if (m_game.dirty)
                    playerRosterDialogCallback.playerRosterDone(m_team);
            }
        });

        final Button btnNewPlayer = (Button) v.findViewById(R.id.btnPlayerRosterNewPlayer);
        btnNewPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Passing true opens PlayerDialog with no player, so a new one is created.
                showPlayerDialog(true);
            }
        });

        // Setup listview
        m_playerListView = (ListView) v.findViewById(R.id.listViewPlayerRoster);
        m_playerHeaderView = (ListView) v.findViewById(R.id.listHeaderViewPlayerRoster);
        // Both adapters use the list views looked up just above, so these calls must come after
        // the lookups.
        populatePlayers();
        populateHeader();

        m_playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View c, int position, long l) {
                // Row position indexes m_team.players, the same list the row adapter is built on.
                // The redraw refreshes the checkbox whether or not the player was added.
                putPlayerInGame(m_team.players.get(position));
                m_playerListView.invalidateViews();
            }
        });

        m_playerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores the row's player so showPlayerDialog(false) can hand it to the editor.
                m_editPlayer = m_team.players.get(position);
                showPlayerDialog(false);
                return true;
            }
        });

        m_txtPlayerShotsRemaining = (TextView) v.findViewById(R.id.txtPlayerRosterShotsRemaining);
        // Must come after the text view lookup, since it writes into that view.
        updateShotsRemaining();

        return v;
    }

    private void populatePlayers() {
        // Backed by m_team.players, the same list that getView and the click handlers index by
        // position.
        ArrayAdapter<Player> adapter = new RosterPlayerListAdapter();
        m_playerListView.setAdapter(adapter);
    }

    //  Hide all columns that do not have stats
    private void displayDivisionStats(View view) {

        // Visibility is read from homeDivision whichever team is shown. Shots on goal are hidden
        // only when playerShots is exactly 0, while the other columns show only for counts above
        // 0.
        TextView textView = (TextView) view.findViewById(R.id.listRosterPlayerSOG);
        if (m_game.homeDivision.playerShots == 0)
            textView.setVisibility(View.GONE);
        else
            textView.setVisibility(View.VISIBLE);

        textView = (TextView) view.findViewById(R.id.listRosterPlayerSOF);
        if (m_game.homeDivision.shotsOff > 0)
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.GONE);

        textView = (TextView) view.findViewById(R.id.listRosterPlayerFO);
        // Faceoffs and faceoffs won are shown or hidden together.
        TextView textViewFOW = (TextView) view.findViewById(R.id.listRosterPlayerFOW);
        if (m_game.homeDivision.faceoffs > 0) {
            textView.setVisibility(View.VISIBLE);
            textViewFOW.setVisibility(View.VISIBLE);
        }
        else {
            textView.setVisibility(View.GONE);
            textViewFOW.setVisibility(View.GONE);
        }

        textView = (TextView) view.findViewById(R.id.listRosterPlayerLB);
        if (m_game.homeDivision.looseBalls > 0)
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.GONE);

        textView = (TextView) view.findViewById(R.id.listRosterPlayerBS);
        if (m_game.homeDivision.blockedShots > 0)
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.GONE);

        textView = (TextView) view.findViewById(R.id.listRosterPlayerCTO);
        if (m_game.homeDivision.causedTurnovers > 0)
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.GONE);

        textView = (TextView) view.findViewById(R.id.listRosterPlayerTO);
        if (m_game.homeDivision.turnovers > 0)
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the player was marked in game. A missing jersey or a duplicate jersey
     * each shows an alert and leaves inGame unchanged.
     */
    private boolean putPlayerInGame(Player player) {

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
            //  Suspended
            if (player.status == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Warning player " + player.name + " is suspended");
                builder.setTitle("Suspended Player");
                builder.setPositiveButton("OK", null);
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }

            //  Injured
            if (player.status == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Warning player " + player.name + " is injured");
                builder.setTitle("Injured Player");
                builder.setPositiveButton("OK", null);
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }
            player.inGame = true;
            result = true;
        }

        return result;
    }

    private void populateHeader() {
        // Placeholder player whose jersey, name and position hold column titles for the header
        // list.
        m_playerHeader = new Player();
        m_playerHeader.activeJersey = "#";
        m_playerHeader.name = "First Last";
        m_playerHeader.pos = "Pos";
        m_playerHeaderListOfOne = new ArrayList<Player>();
        m_playerHeaderListOfOne.add(m_playerHeader);

        ArrayAdapter<Player> adapter = new RosterPlayerListHeaderAdapter();
        m_playerHeaderView.setAdapter(adapter);
    }

    /**
     * Uses the same row layout as the player list, so header columns line up with player columns.
     */
    private class RosterPlayerListHeaderAdapter extends ArrayAdapter<Player> {

        public RosterPlayerListHeaderAdapter() {
            super(getActivity(), R.layout.listview_roster_player, m_playerHeaderListOfOne);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Make sure we have a view to work with (may have been given null)
            View itemView = view;
            if (itemView == null) {
                itemView = getActivity().getLayoutInflater().inflate(R.layout.listview_roster_player, parent, false);
                // Column visibility is set only when a row is first inflated. Recycled rows keep
                // what was set at creation.
                displayDivisionStats(itemView);
            }

            itemView.setBackgroundColor(Color.LTGRAY);

            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.listRosterPlayerCheck);
            // INVISIBLE rather than GONE keeps the checkbox's space, so the header stays aligned
            // with the player rows.
            checkBox.setVisibility(View.INVISIBLE);
            return itemView;
        }
    }

    private class RosterPlayerListAdapter extends ArrayAdapter<Player> {

        public RosterPlayerListAdapter() {
            super(getActivity(), R.layout.listview_roster_player, m_team.players);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Make sure we have a view to work with (may have been given null)
            View itemView = view;
            if (itemView == null) {
                itemView = getActivity().getLayoutInflater().inflate(R.layout.listview_roster_player, parent, false);
                // As in the header, visibility is decided once for each inflated row.
                displayDivisionStats(itemView);
            }

            // Find the player to work with.
            final Player currentPlayer = m_team.players.get(position);

            // Fill the views.

            //  Jersey number
            TextView jersey = (TextView) itemView.findViewById(R.id.listRosterPlayerJersey);
            jersey.setText(currentPlayer.activeJersey);
            // Tapping the jersey opens the editor for this row's player, the same as a long press
            // on the row.
            jersey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    m_editPlayer = currentPlayer;
                    showPlayerDialog(false);
                }
            });

            TextView lastName = (TextView) itemView.findViewById(R.id.listRosterPlayerLastName);
            lastName.setText(currentPlayer.getLastName());
            TextView firstName = (TextView) itemView.findViewById(R.id.listRosterPlayerFirstName);
            firstName.setText(currentPlayer.getFirstName());
            TextView pos = (TextView) itemView.findViewById(R.id.listRosterPlayerPos);
            pos.setText(currentPlayer.pos);

            //  Status
            TextView status = (TextView) itemView.findViewById(R.id.listRosterPlayerStatus);
            status.setText(currentPlayer.getTextStatus(getActivity()));

            //  Shots on
            final TextView textViewSOG = (TextView) itemView.findViewById(R.id.listRosterPlayerSOG);
            textViewSOG.setText(Integer.toString(currentPlayer.shotsOn));
            // Each stat cell stores itself, this row's player and its stat index in shared fields
            // before showing the pad. Those fields are how the pad listener knows what to change.
            textViewSOG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    m_editTextView = textViewSOG;
                    m_editPlayer = currentPlayer;
                    m_editValue = 0;
                    // The pad is anchored at the tapped cell.
                    m_numberPadPopup.show(view);
                }
            });

            //  Shots off
            final TextView textViewSOF = (TextView) itemView.findViewById(R.id.listRosterPlayerSOF);
            textViewSOF.setText(Integer.toString(currentPlayer.shotsOff));
            textViewSOF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    m_editTextView = textViewSOF;
                    m_editPlayer = currentPlayer;
                    m_editValue = 1;
                    m_numberPadPopup.show(view);
                }
            });

            //  Faceoffs
            final TextView textViewFO = (TextView) itemView.findViewById(R.id.listRosterPlayerFO);
            textViewFO.setText(Integer.toString(currentPlayer.faceoffs));
            textViewFO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    m_editTextView = textViewFO;
                    m_editPlayer = currentPlayer;
                    m_editValue = 2;
                    m_numberPadPopup.show(view);
                }
            });

            //  Faceoffs won
            final TextView textViewFOW = (TextView) itemView.findViewById(R.id.listRosterPlayerFOW);
            textViewFOW.setText(Integer.toString(currentPlayer.faceoffsWon));
            textViewFOW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    m_editTextView = textViewFOW;
                    m_editPlayer = currentPlayer;
                    m_editValue = 3;
                    m_numberPadPopup.show(view);
                }
            });

            //  Loose Balls
            final TextView textViewLB = (TextView) itemView.findViewById(R.id.listRosterPlayerLB);
            textViewLB.setText(Integer.toString(currentPlayer.looseBalls));
            textViewLB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    m_editTextView = textViewLB;
                    m_editPlayer = currentPlayer;
                    m_editValue = 4;
                    m_numberPadPopup.show(view);
                }
            });

            //  Blocked Shots
            final TextView textViewBS = (TextView) itemView.findViewById(R.id.listRosterPlayerBS);
            textViewBS.setText(Integer.toString(currentPlayer.blockedShots));
            textViewBS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    m_editTextView = textViewBS;
                    m_editPlayer = currentPlayer;
                    m_editValue = 5;
                    m_numberPadPopup.show(view);
                }
            });

            //  Draw Controls
            final TextView textViewDC = (TextView) itemView.findViewById(R.id.listRosterPlayerDC);
            // Draw controls and minutes played have no rule in displayDivisionStats, so their
            // visibility always comes from the layout.
            textViewDC.setText(Integer.toString(currentPlayer.drawControls));
            textViewDC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    m_editTextView = textViewDC;
                    m_editPlayer = currentPlayer;
                    m_editValue = 6;
                    m_numberPadPopup.show(view);
                }
            });

            //  Caused Turnovers
            final TextView textViewCTO = (TextView) itemView.findViewById(R.id.listRosterPlayerCTO);
            textViewCTO.setText(Integer.toString(currentPlayer.causedTurnovers));
            textViewCTO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    m_editTextView = textViewCTO;
                    m_editPlayer = currentPlayer;
                    m_editValue = 7;
                    m_numberPadPopup.show(view);
                }
            });

            //  Turnovers
            final TextView textViewTO = (TextView) itemView.findViewById(R.id.listRosterPlayerTO);
            textViewTO.setText(Integer.toString(currentPlayer.turnovers));
            textViewTO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    m_editTextView = textViewTO;
                    m_editPlayer = currentPlayer;
                    m_editValue = 8;
                    m_numberPadPopup.show(view);
                }
            });

            //  Minutes played
            final TextView textViewMP = (TextView) itemView.findViewById(R.id.listRosterPlayerMP);
            textViewMP.setText(Integer.toString(currentPlayer.minutesPlayed));
            textViewMP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    m_editTextView = textViewMP;
                    m_editPlayer = currentPlayer;
                    m_editValue = 9;
                    m_numberPadPopup.show(view);
                }
            });

            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.listRosterPlayerCheck);
            // Non-focusable so the row itself still receives item clicks.
            checkBox.setFocusable(false);
            // The recycled view's old listener is removed before setChecked. Otherwise restoring
            // the state would run the previous row's handler or add a player again.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(currentPlayer.inGame);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {

                    //  If checkbox set, we need to make sure they have a jersey, they aren't duplicated, and warn if suspended/injured
                    if (value) {
                        // If putPlayerInGame refuses, inGame stays false and the redraw below
                        // unticks the box again.
                        putPlayerInGame(currentPlayer);
                    }
                    else {
                        //  We can only remove a player if they have no stats recorded for this game
                        if (!m_game.doesPlayerHaveStats(currentPlayer)) {
                            // When removal is refused, the redraw below ticks the box again from
                            // inGame.
                            currentPlayer.inGame = false;
                        }
                        else {
                            Toast.makeText(getContext(), "This player has stats and cannot be removed from the game.", Toast.LENGTH_LONG).show();
                        }
                    }

                    // The game is marked dirty even when the change was refused.
                    m_game.dirty = true;
                    m_playerListView.invalidateViews();
                }
            });

            return itemView;
        }
    }

    private void showPlayerDialog(boolean bNew) {
        // Any existing "Player Dialog" is removed in the same transaction, so only one editor is
        // shown. The back stack entry lets the back button close it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Player Dialog");

        Player player = null;
        if (!bNew) {
            player = m_editPlayer;
        }

        // A null player means a new entry. Otherwise the caller must already have set
        // m_editPlayer.
        DialogFragment newFragment = PlayerDialog.newInstance(player, m_game, m_team, false);
        // Targeting this fragment routes the editor's result into playerDialogDone.
        newFragment.setTargetFragment(this, 0);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        newFragment.show(ft, "Player Dialog");
    }

    @Override
    public void playerDialogDone(Player _player, boolean bEdit) {

        // A null result means the editor returned no player, and nothing changes.
        if (_player != null) {

            //  If this is a new player, automatically add them, if this is an edit we need to find them.
            if (_player.pos.contentEquals("G")) {

                Goalie newGoalie = new Goalie(_player);
                if (bEdit) {
                    m_team.removeGoalie(newGoalie);
                }
                m_team.addGoalie(newGoalie);
                m_playerListView.invalidateViews();
            }
            else {
                // Field players use the same remove-then-add replacement.
                if (bEdit) {
                    m_team.removePlayer(_player);
                }
                //  Add the new or updated player
                m_team.addPlayer(_player);
                m_playerListView.invalidateViews();
            }
            m_game.dirty = true;
            updateShotsRemaining();
        }
    }

    private void updateShotsRemaining() {

        // Home or away is decided by matching the team's ID against the game's home team.
        boolean bHome = m_team.ID.contentEquals(m_game.homeTeam.ID);
        // Total shots for that side minus shots already assigned to its players. For example 14
        // shots with 11 assigned shows 3, and the result goes negative if more are assigned than
        // recorded.
        m_txtPlayerShotsRemaining.setText(Integer.toString(m_game.countOfShotsForTeam(bHome) - m_game.countOfShotsAssignedForTeam(bHome)));
    }


    private void updateLeagueStats() {
    }
    
}
