package com.meltalin.pointstreakscoring;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link ShootoutAttemptDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShootoutAttemptDialog extends DialogFragment implements ComboListCallback {

    private ShootoutAttemptDialogCallback shootoutAttemptDialogCallback;
    private ShootoutAttempt m_shootoutAttempt;
    private String m_oldPlayerID;     // the edited attempt's shooter and goalie, put back by Cancel
    private String m_oldGoalieID;
    private Game m_game;
    private Team m_team;

    public boolean m_bEdit;

    private Button m_btnPlayer;
    private Button m_btnGoalie;

    private Button m_comboButton;     // the button that generated the combo call
    private ComboListPopup m_comboListPopup;   // popup box for combo

    private ToggleButton m_toggleButtonScored;

    /**
     * Posted by autoDropPlayer; clicking the button runs the same listener as a user tap, so the
     * shooter list opens as if the user had tapped it.
     */
    private Runnable clickPlayerButton = new Runnable() {
        @Override
        public void run() {
            m_btnPlayer.performClick();
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ShootoutAttemptDialog.
     */
    static ShootoutAttemptDialog newInstance(Game _game, Team _team) {
        // Add mode: no attempt is passed, so onCreateView builds a new one from the team and the
        // game.
        ShootoutAttemptDialog fragment = new ShootoutAttemptDialog();
        fragment.setGame(_game);
        fragment.setTeam(_team);
        fragment.m_bEdit = false;
        return fragment;
    }

    /**
     * Edit mode: the given attempt is changed in place, and the same object is passed back through
     * shootoutAttemptEdited.
     */
    static ShootoutAttemptDialog newInstance(Game _game, Team _team, ShootoutAttempt attempt) {
        ShootoutAttemptDialog fragment = new ShootoutAttemptDialog();
        fragment.setGame(_game);
        fragment.setTeam(_team);
        fragment.setAttempt(attempt);
        fragment.m_bEdit = true;
        return fragment;
    }

    public ShootoutAttemptDialog() {
        // Required empty public constructor
    }

    public void setGame(Game theGame) { m_game = theGame; }

    public void setTeam(Team _team) {m_team = _team; }

    public void setAttempt(ShootoutAttempt attempt) {
        m_shootoutAttempt = attempt;
        m_oldPlayerID = attempt.playerID;
        m_oldGoalieID = attempt.goalieID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Game, team and attempt are set through setters rather than arguments, so the instance is
        // retained to keep them across configuration changes.
        setRetainInstance(true);

        try {
            // The target fragment must implement the callback. A null target casts without error
            // and leaves the callback null.
            shootoutAttemptDialogCallback = (ShootoutAttemptDialogCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement ShootoutAttemptDialogCallback interface");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupTheme);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        // See if we need to dismiss the combo list pop up
        if (m_comboListPopup != null) {
            // The popup belongs to the old view, so it is closed along with it.
            m_comboListPopup.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_shootout_attempt_dialog, container, false);

        // A null attempt means add mode. The new attempt gets the team ID and the home division's
        // shootout period right away.
        if (m_shootoutAttempt == null) {
            m_shootoutAttempt = new ShootoutAttempt();
            m_shootoutAttempt.teamID = m_team.ID;
            m_shootoutAttempt.period = m_game.homeDivision.getShootoutPeriod();
        }

        // First the shooter
        m_btnPlayer = (Button) v.findViewById(R.id.btnShootoutAttemptPlayer);
        // Only a non-empty ID is looked up. Otherwise the button keeps its layout text.
        if (m_shootoutAttempt.playerID != null && !m_shootoutAttempt.playerID.isEmpty())
            m_btnPlayer.setText(m_team.getAnyPlayerByID(m_shootoutAttempt.playerID).name);
        m_btnPlayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { showPlayersDropList(m_btnPlayer); }
        });

        // Then the goalie
        m_btnGoalie = (Button) v.findViewById(R.id.btnShootoutAttemptGoalie);

        // Get the opposing team
        Team opposingTeam;
        // The goalie always comes from the team that is not m_team, with IDs compared by content.
        if (m_team.ID.contentEquals(m_game.homeTeam.ID))
            opposingTeam = m_game.awayTeam;
        else
            opposingTeam = m_game.homeTeam;

        if (m_shootoutAttempt.goalieID != null && !m_shootoutAttempt.goalieID.isEmpty())
            m_btnGoalie.setText(opposingTeam.getAnyPlayerByID(m_shootoutAttempt.goalieID).name);
        else {
            // Try to set the active goalie of the opposing team
            TimeOnEvent opposingGoalieTO = opposingTeam.getLastPlayerGoalieTimeOn();
            // A new attempt defaults to the goalie from the opposing team's last goalie time-on
            // event, but only if that ID is in its goalie list. Otherwise goalieID stays unset,
            // and validation asks for one.
            if (opposingGoalieTO != null) {
                Goalie opposingGoalie = opposingTeam.getGoalieByID(opposingGoalieTO.playerID);
                if (opposingGoalie != null) {
                    m_btnGoalie.setText(opposingGoalie.name);
                    m_shootoutAttempt.goalieID = opposingGoalie.ID;
                }
            }
        }
        m_btnGoalie.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { showGoaliesDropList(m_btnGoalie); }
        });

        // Toggle button for whether the attempt scored
        m_toggleButtonScored = (ToggleButton) v.findViewById(R.id.toggleButtonScored);
        // Only scored == 1 checks the toggle. The toggle is written back only when Done passes
        // validation.
        m_toggleButtonScored.setChecked(m_shootoutAttempt.scored == 1);

        // Done button
        Button btnDone = (Button) v.findViewById(R.id.btnShootoutAttemptDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDone();
            }
        });

        // Done button 2
        Button btnDone2 = (Button) v.findViewById(R.id.btnShootoutAttemptDone2);
        btnDone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDone();
            }
        });

        // Cancel
        Button btnCancel = (Button) v.findViewById(R.id.btnShootoutAttemptCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Cancel 2
        Button btnCancel2 = (Button) v.findViewById(R.id.btnShootoutAttemptCancel2);
        btnCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // See if we should drop the player box now because this is a new shootout attempt
        if (!m_bEdit)
            autoDropPlayer();

        return v;
    }

    /**
     * The dialog dismisses before the callback fires, so the parent refreshes its lists once this
     * dialog is gone.
     */
    private void handleDone() {
        if (validateAttempt()) {
            dismiss();  // Close the fragment
            if (m_bEdit)
                shootoutAttemptDialogCallback.shootoutAttemptEdited(m_shootoutAttempt, m_team);
            else
                shootoutAttemptDialogCallback.shootoutAttemptAdded(m_shootoutAttempt, m_team);
        }
    }

    private void showPlayersDropList(Button comboButton) {
        // Generate item list
        List<ComboItem> items = new ArrayList<>();
        // Only players marked inGame are offered. The item data is the player ID, which is stored
        // on selection.
        for (Player player : m_team.players) {
            if (player.inGame) {
                ComboItem item = new ComboItem(player.formatJerseyNameCombo(), player.ID);
                items.add(item);
            }
        }
        showDropList(items, comboButton);
    }

    private void showGoaliesDropList(Button comboButton) {
        // Generate item list
        List<ComboItem> items = new ArrayList<>();

        // Get the opposing team
        Team opposingTeam;
        if (m_team.ID.contentEquals(m_game.homeTeam.ID))
            opposingTeam = m_game.awayTeam;
        else
            opposingTeam = m_game.homeTeam;

        // Lists in-game goalies of the opposing team, the same team the default goalie is taken
        // from.
        for (Goalie player : opposingTeam.goalies) {
            if (player.inGame) {
                ComboItem item = new ComboItem(player.formatJerseyNameCombo(), player.ID);
                items.add(item);
            }
        }
        showDropList(items, comboButton);
    }

    private void showDropList(List<ComboItem> list, Button comboButton) {
        // Without an activity the popup cannot be built, so the tap is ignored.
        if (getActivity() == null)
            return;

        // Remembered so that comboItemSelected knows which field the choice belongs to.
        m_comboButton = comboButton;

        // Instantiate the combo list popup
        m_comboListPopup = new ComboListPopup(getActivity());

        // Don't show the title in dialog
        m_comboListPopup.m_txtTitle.setVisibility(View.INVISIBLE);

        // Setup the combo callback
        m_comboListPopup.setOnActionItemClickListener(new ComboListPopup.OnComboListClickListener() {
            @Override
            public void popupComboItemSelected(String text, String data) {
                comboItemSelected(text, data);
            }
        });

        // Set title and items for combo list
        m_comboListPopup.setTitleText("");
        m_comboListPopup.setItems(list);

        // Display the combo list
        m_comboListPopup.show(m_comboButton);
    }

    // ComboListCallback implementation
    @Override
    public void comboItemSelected(String name, String id) {
        // Player and goalie IDs are written to the attempt as soon as they are picked; only scored
        // waits for Done. Picking a shooter opens the goalie list next if no goalie is set.
        m_comboButton.setText(name);
        if (m_comboButton == m_btnPlayer) {
            m_shootoutAttempt.playerID = id;

            autoDropGoalie();
        }
        else if (m_comboButton == m_btnGoalie) {
            m_shootoutAttempt.goalieID = id;
        }
    }

    private void cancel() {
        // Picks are written to the attempt at once, so Cancel puts the edited attempt's IDs back.
        if (m_bEdit) {
            m_shootoutAttempt.playerID = m_oldPlayerID;
            m_shootoutAttempt.goalieID = m_oldGoalieID;
        }
        dismiss();
    }

    private boolean validateAttempt() {
        boolean bValid = true;

        // Checks stop at the first failure, so only one toast is shown.
        if (m_shootoutAttempt.playerID == null || m_shootoutAttempt.playerID.length() < 1) {
            Toast.makeText(getActivity(), "Please select a shooter.", Toast.LENGTH_SHORT).show();
            bValid = false;
        }

        if (bValid) {
            if (m_shootoutAttempt.goalieID == null || m_shootoutAttempt.goalieID.length() < 1) {
                Toast.makeText(getActivity(), "Please select a goalie.", Toast.LENGTH_SHORT).show();
                bValid = false;
            }
        }

        if (bValid) {
            // scored is stored as 1 or 0, and only once both IDs are present.
            m_shootoutAttempt.scored = m_toggleButtonScored.isChecked() ? 1 : 0;
        }

        return bValid;
    }

    private void autoDropPlayer() {
        // Posting rather than clicking now runs the click after onCreateView has returned and the
        // view is attached.
        Handler myHandler = new Handler();
        myHandler.postDelayed(clickPlayerButton, 200);   // 200ms delay
    }

    /**
     * Runs after a shooter is picked. A goalie already set by default or by editing is left as is.
     */
    private void autoDropGoalie() {
        // See if we should drop the goalie box next because the goalie is not set
        if ((m_shootoutAttempt.goalieID == null || m_shootoutAttempt.goalieID.isEmpty()))
            m_btnGoalie.performClick();
    }
}
