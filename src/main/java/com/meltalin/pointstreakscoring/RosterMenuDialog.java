/*
 * Shows a small per-team menu during a game and forwards the chosen action to the target fragment
 * through RosterMenuDialogCallback. newInstance supplies the game and team, onCreate binds the
 * callback, and onCreateView wires each button to dismiss the dialog and then call the matching
 * callback method with the team. Only one of the pull-goalie and return-goalie buttons is shown,
 * depending on whether the team's net is currently empty.
 */
package com.meltalin.pointstreakscoring;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class RosterMenuDialog extends DialogFragment
{
    private Team m_team;
    private Game m_game;
    private RosterMenuDialogCallback rosterMenuDialogCallback;

    
    /**
     * Team and game are kept in fields rather than arguments; the retained instance keeps them
     * across configuration changes, and onCreateView uses both without null checks.
     */
    static RosterMenuDialog newInstance(Game _game, Team _team) {
    	RosterMenuDialog f = new RosterMenuDialog();
        f.setTeam(_team);
        f.setGame(_game);
        return f;
    }
    
    @Override
    public void onDestroyView() {
      // Clearing the dismiss message stops the retained dialog from being reported as dismissed
      // when its view is torn down on a configuration change.
      if (getDialog() != null && getRetainInstance()) {
        getDialog().setDismissMessage(null);
      }
      super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRetainInstance(true);
      try {
    	  // A target of the wrong type is rethrown with a clearer message; a null target casts
    	  // without error and leaves the callback null.
    	  rosterMenuDialogCallback = (RosterMenuDialogCallback) getTargetFragment();
      } catch (final ClassCastException e) {
      // The calling fragment does not implement the listener interface
        throw new ClassCastException("Calling fragment must implement RosterMenuDialogCallback interface");
      }
      // A theme of 0 lets the framework pick the default theme for the no-title style.
      setStyle(STYLE_NO_TITLE, 0);
    }

    public void setTeam(Team _team)
    {
    	m_team = _team;
    }
    
    public void setGame(Game _game)
    {
    	m_game = _game;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_roster_menu_dialog, container, false);
        
        TextView titleText = (TextView)v.findViewById(R.id.lblRosterMenuTitle);
        titleText.setText(m_team.name + " Roster Menu");
        
        // Done only closes the menu and makes no callback.
        Button button = (Button)v.findViewById(R.id.btnRosterMenuDone);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            }
        });
        
        // Each action dismisses first and then calls back with this dialog's team, so the handler
        // runs while this menu is closing.
        Button button1 = (Button)v.findViewById(R.id.btnRosterMenuPlayers);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            	rosterMenuDialogCallback.playersClicked(m_team);
            }
        });
        
        Button button2 = (Button)v.findViewById(R.id.btnRosterMenuGoalies);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            	rosterMenuDialogCallback.goaliesClicked(m_team);
            }
        });
        
        Button btnPullGoalie = (Button)v.findViewById(R.id.btnRosterMenuPullGoalie);
        btnPullGoalie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            	rosterMenuDialogCallback.goaliePulled(m_team);
            }
        });
        
        Button btnReturnGoalie = (Button)v.findViewById(R.id.btnRosterMenuReturnGoalie);
        btnReturnGoalie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            	rosterMenuDialogCallback.goalieReturned(m_team);
            }
        });
        
        // Pull and return are exclusive: an empty net offers return, otherwise pull is offered.
        // INVISIBLE keeps the hidden button's space so the layout does not shift, and the net
        // state is read only once, when the view is built.
        if (m_game.isNetEmptyForTeam(m_team))
        {
        	btnPullGoalie.setVisibility(View.INVISIBLE);
            btnReturnGoalie.setVisibility(View.VISIBLE);
        }
        else {
        	btnPullGoalie.setVisibility(View.VISIBLE);
            btnReturnGoalie.setVisibility(View.INVISIBLE);
        }
        
        return v;
    }
}
