/*
 * Adds a new player to a game's team, or edits an existing one. newInstance supplies the player
 * (null for a new one), the game, the team and the goalie flag before the view is built.
 * onCreateView then creates a player if none was given and fills the views through displayPlayer
 * and displayEdit. On Done, validatePlayer checks the name and checks the jersey against the team,
 * then copies the input onto the player object; saveShots stores shots for edits; the target
 * fragment's playerDialogDone receives the result. The instance is retained across configuration
 * changes, so its fields outlive view recreation.
 */
package com.meltalin.pointstreakscoring;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class PlayerDialog extends DialogFragment {
    /**
     * Taken from the target fragment in onCreate, so the caller must set itself as target before
     * showing the dialog.
     */
    private PlayerDialogCallback playerDialogCallback;  // interface object implemented by the caller

    /**
     * Null means a new player. validatePlayer and saveShots write straight into this object, so
     * the callback receives the same instance the caller passed in.
     */
    public Player player;
    private Game m_game;
    private Team m_team;
    /**
     * True when a player was passed in. Set in onCreateView and read by displayPlayer and the Done
     * handler.
     */
    boolean m_isEdit;
    /**
     * Only affects new players, whose position is preset to "G" instead of "F".
     */
    boolean m_bGoalie;

    //Edit views
    private EditText m_editName;
    private EditText m_editJersey;
    private EditText m_editShots;
    private RadioGroup m_radioPosition;
    private Switch m_switchTempJersey;

    //Label views
    private TextView m_lblPlayerName;
    private TextView m_lblPlayerShots;

    /**
     * State is passed through setters rather than an arguments bundle; it persists across rotation
     * only because the fragment is retained.
     */
    static PlayerDialog newInstance(Player _player, Game _game, Team _team, boolean _bGoalie) {
        PlayerDialog f = new PlayerDialog();
        f.setPlayer(_player);
        f.setGame(_game);
        f.setTeam(_team);
        f.setIsGoalie(_bGoalie);
        return f;
    }

    public void setPlayer(Player _player)
    {
        player = _player;
    }

    public void setGame(Game _game)
    {
        m_game = _game;
    }

    public void setTeam(Team _team) {m_team = _team;}

    public void setIsGoalie(boolean _bGoalie)
    {
        m_bGoalie = _bGoalie;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog open while its view is torn down on
        // a configuration change; otherwise that message would close it.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment across configuration changes
        setRetainInstance(true);

        try {
            // The cast is wrapped so a wrong target type fails with a message naming the required
            // interface.
            playerDialogCallback = (PlayerDialogCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement PlayerDialogCallback inteface");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);  // don't display Title
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_dialog, container, false);

        if (player == null) {
            player = new Player();
            // The game counter is pre-incremented, so a counter of 2 gives the ID "N3" and leaves
            // the counter at 3.
            player.ID = "N" + Integer.toString(++m_game.newPlayerCounter);
            if (m_bGoalie)
                player.pos = "G";
            else
                player.pos = "F"; //default position for new skaters
            m_isEdit = false;
        } else {
            //change title
            TextView title = (TextView)v.findViewById(R.id.txtPlayerDialogTitle);
            title.setText("Edit Player");
            m_isEdit = true;
        }

        //cancel button
        Button btnCancel = (Button)v.findViewById(R.id.btnPlayerDialogCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        //done button
        Button btnDone = (Button)v.findViewById(R.id.btnPlayerDialogDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validatePlayer()) {
                    // Shots are saved only for edits, and only after validation has already copied
                    // name, jersey and position.
                    if (m_isEdit)
                        saveShots();
                    playerDialogCallback.playerDialogDone(player, m_isEdit);
                    dismiss();
                }
            }
        });

        //Edit views
        m_editName = (EditText)v.findViewById(R.id.editPlayerDialogName);
        m_editJersey = (EditText)v.findViewById(R.id.editPlayerDialogJersey);
        m_editShots = (EditText)v.findViewById(R.id.editPlayerDialogShots);
        m_radioPosition = (RadioGroup)v.findViewById(R.id.radioPlayerDialogPosition);
        m_switchTempJersey = (Switch)v.findViewById(R.id.switchPlayerDialogTempJersey);

        //Label views
        m_lblPlayerShots = (TextView)v.findViewById(R.id.lblPlayerDialogShots);

        //Hidden by default; shown for edits in displayEdit
        m_editShots.setVisibility(View.INVISIBLE);
        m_switchTempJersey.setVisibility(View.INVISIBLE);

        m_lblPlayerName = (TextView)v.findViewById(R.id.lblPlayerDialogName);
        m_lblPlayerShots.setVisibility(View.INVISIBLE);

        //Display the player
        displayPlayer();

        return v;
    }

    //Used to initialize the display
    private void displayPlayer()
    {
        //Display views common to New or Edit
        m_editName.setText(player.name);
        m_editJersey.setText(player.activeJersey);

        // A position other than F, D or G leaves no radio button checked.
        if (player.pos.contentEquals("F"))
            m_radioPosition.check(R.id.radioPlayerDialogForward);
        else if (player.pos.contentEquals("D"))
            m_radioPosition.check(R.id.radioPlayerDialogDefense);
        else if (player.pos.contentEquals("G")) {
            m_radioPosition.check(R.id.radioPlayerDialogGoalie);
            if (m_isEdit) {
                m_radioPosition.setEnabled(false);
                // Each child button is disabled as well, because disabling the group alone leaves
                // its buttons clickable.
                for (int i = 0; i < m_radioPosition.getChildCount(); i++)
                    m_radioPosition.getChildAt(i).setEnabled(false);
            }
        }

        if (m_isEdit)
            displayEdit();
    }

    private void displayEdit()
    {
        //Permanent players can't have their name changed
        if (!player.isNewPlayer()) {
            m_editName.setEnabled(false);
            m_switchTempJersey.setVisibility(View.VISIBLE);
        }

        //Display shots if the division tracks player shots
        if (m_game.homeDivision.playerShots > 0) {
            m_lblPlayerShots.setVisibility(View.VISIBLE);
            m_editShots.setVisibility(View.VISIBLE);
            m_editShots.setText(Integer.toString(player.shotsOn));
        }
    }

    private boolean validatePlayer()
    {
        //Validate name and jersey
        boolean bValid = false;
        if (m_editName.getText().toString().length() < 1)
            Toast.makeText(getActivity(), "Please enter a Name", Toast.LENGTH_SHORT).show();
        else if (m_editJersey.getText().toString().length() < 1)
            Toast.makeText(getActivity(), "Please enter a Jersey", Toast.LENGTH_SHORT).show();
        else
        {
            //Make sure this jersey isn't already taken
            //Temporarily set the player jersey for testing
            String oldJersey = player.activeJersey;
            player.activeJersey = m_editJersey.getText().toString();
            if (m_team.doesJerseyExist(player)) {
                Toast.makeText(getActivity(), "The jersey is already being used by a player on this team.  Please use a unique jersey.", Toast.LENGTH_SHORT).show();
                player.activeJersey = oldJersey;
            }
            else {
                //Determine if we should set infoChanged
                //  only for edits where jersey is still same and they did not use a temp jersey
                if (oldJersey != null) {
                    if (oldJersey.contentEquals(m_editJersey.getText().toString())) {
                        if (!m_switchTempJersey.isChecked())
                            player.infoChanged = 1;
                    }
                }
                player.name = m_editName.getText().toString();
                // If no button is checked, no case matches and pos keeps its previous value.
                switch (m_radioPosition.getCheckedRadioButtonId()) {
                    case R.id.radioPlayerDialogForward:
                        player.pos = "F";
                        break;
                    case R.id.radioPlayerDialogDefense:
                        player.pos = "D";
                        break;
                    case R.id.radioPlayerDialogGoalie:
                        player.pos = "G";
                        break;
                }
                bValid = true;
            }
        }
        return bValid;
    }

    private void saveShots()
    {
        //Save our shots
        try {
            // Empty or non-numeric input leaves shotsOn unchanged; the error is only printed and
            // the dialog still completes.
            player.shotsOn = Integer.parseInt(m_editShots.getText().toString());
        }
        catch(NumberFormatException nfe)
        {
            System.out.println("Could not parse " + nfe);
        }
    }
}
