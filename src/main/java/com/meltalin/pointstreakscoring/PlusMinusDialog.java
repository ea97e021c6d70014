/*
 * Dialog fragment where the scorer marks which players receive a plus or minus for one goal. It
 * lists the in-game skaters and goalies of both teams, leaving out the empty-net entry, and
 * pre-selects the scorer and assistants. Selections are stored directly in the goal's pluses and
 * minuses ID lists: players of the scoring team become pluses, players of the other team minuses.
 * Row taps and checkbox changes both go through checkPlayer or unCheckPlayer, mark the game dirty
 * and redraw the list. The target fragment must implement PlusMinusDialogCallback, and Done
 * dismisses the dialog before calling plusMinusDone.
 */
package com.meltalin.pointstreakscoring;

import android.app.DialogFragment;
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

public class PlusMinusDialog extends DialogFragment {
	/**
	 * Set only through newInstance and kept only in fields; setRetainInstance is what carries them
	 * across configuration changes.
	 */
	private Game m_game;
	private GoalEvent m_goal;
	/**
	 * Row data for each list; both the adapter and the click handlers index into these same lists.
	 */
	private List<Player> m_homePlayers;
	private List<Player> m_awayPlayers;
	private ListView m_homeListView;
	private ListView m_awayListView;
	private PlusMinusDialogCallback plusMinusDialogCallback;
	
	static PlusMinusDialog newInstance(Game _game, GoalEvent _goal) {
		PlusMinusDialog f = new PlusMinusDialog();
		f.setGame(_game);
		f.setGoal(_goal);
		return f;
	}
	
	public void setGame(Game _game) {
		m_game = _game;
	}
	
	public void setGoal(GoalEvent _goal) {
		m_goal = _goal;
	}

	@Override
	public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
				
		super.onDestroyView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRetainInstance(true);
		
		try {
			// The caller must set a target fragment; a target of the wrong type is rethrown with
			// an explanatory message.
			plusMinusDialogCallback = (PlusMinusDialogCallback)getTargetFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException("Calling fragment must implement PlusMinusDialogCallback interface");
		}
		
        int style = DialogFragment.STYLE_NO_TITLE, theme = 1;

	    setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_plusminus_dialog, container, false);
		
		Team team;
		// The title names the scoring team by comparing the goal's teamID with the home ID; any
		// other ID is treated as the away team.
		if (m_goal.teamID.contentEquals(m_game.homeTeam.ID))
			team = m_game.homeTeam;
		else
			team = m_game.awayTeam;
		
		TextView titleText = (TextView)v.findViewById(R.id.lblPlusMinusfTitle);
		titleText.setText("Plus Minus - " + team.name + " Goal");

		TextView homeTeamText = (TextView)v.findViewById(R.id.lblPlusMinusHomeTeam);
		homeTeamText.setText("Home - " + m_game.homeTeam.name);

		TextView awayTeamText = (TextView)v.findViewById(R.id.lblPlusMinusAwayTeam);
		awayTeamText.setText("Away - " + m_game.awayTeam.name);
		
		Button doneButton = (Button) v.findViewById(R.id.btnPlusMinusDone);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				plusMinusDialogCallback.plusMinusDone();
			}
		});
		
		m_homeListView = (ListView)v.findViewById(R.id.listViewPlusMinusHome);
		m_homeListView.setClickable(false);
		m_homeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {

				// Position maps straight into m_homePlayers, the same list the home adapter
				// displays.
				togglePlayer(m_homePlayers.get(position), true);
			}
		});

		m_awayListView = (ListView)v.findViewById(R.id.listViewPlusMinusAway);
		m_awayListView.setClickable(false);
		m_awayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {

				togglePlayer(m_awayPlayers.get(position), false);
			}
		});

		// These must run after the list views are looked up, because they install adapters on
		// them.
		populateHomeTeam();
		populateAwayTeam();
        
    	return v;
    }
	
	private void populateHomeTeam() {
		m_homePlayers = new ArrayList<Player>();
		// Skaters are added before goalies, so goalies always appear at the end of the list.
		for (Player player: m_game.homeTeam.players) {
			if (player.inGame) {
				m_homePlayers.add(player);
				// The isPlayerChecked guard keeps the scorer and assistants from being added twice
				// when the dialog reopens for a goal that was already edited.
				if (isPlayerPartOfGoal(player) && !isPlayerChecked(player))
					checkPlayer(player, true);
			}
		}
		for (Player player: m_game.homeTeam.goalies) {
			// The empty-net placeholder goalie is never listed.
			if (player.inGame && player.ID.contentEquals(Constants.EMPTY_NET_ID) == false) {
				m_homePlayers.add(player);
				if (isPlayerPartOfGoal(player) && !isPlayerChecked(player))
					checkPlayer(player, true);
			}
		}
		
		ArrayAdapter<Player> adapter = new TeamListAdaptor(true);
        m_homeListView.setAdapter(adapter);
	}
	
	private void populateAwayTeam() {
		m_awayPlayers = new ArrayList<Player>();
		for (Player player: m_game.awayTeam.players) {
			if (player.inGame) {
				m_awayPlayers.add(player);
				if (isPlayerPartOfGoal(player) && !isPlayerChecked(player))
					checkPlayer(player, false);
			}
		}
		for (Player player: m_game.awayTeam.goalies) {
			if (player.inGame && player.ID.contentEquals(Constants.EMPTY_NET_ID) == false) {
				m_awayPlayers.add(player);
				if (isPlayerPartOfGoal(player) && !isPlayerChecked(player))
					checkPlayer(player, false);
			}
		}
		
		ArrayAdapter<Player> adapter = new TeamListAdaptor(false);
        m_awayListView.setAdapter(adapter);
	}

	private boolean isPlayerChecked(Player player) {
		// A player counts as checked if their ID is in either list, whatever their team.
		for (String plusID : m_goal.pluses)
			if (plusID.contentEquals(player.ID))
				return true;
			
		for (String minusID : m_goal.minuses)
			if (minusID.contentEquals(player.ID))
				return true;
		
		return false;
	}
	
	private boolean isPlayerPartOfGoal(Player player) {
		return player.ID.contentEquals(m_goal.playerID) || 
				player.ID.contentEquals(m_goal.assist1) ||
				player.ID.contentEquals(m_goal.assist2);
	}
	
	/**
	 * Chooses the list by side: when the home team scored, home players go to pluses and away
	 * players to minuses, and the reverse when the away team scored. For example, a home player on
	 * an away goal goes to minuses. An ID is added only while the list has at most 5 entries, so a
	 * 7th player gets a toast and is not added.
	 */
	private void checkPlayer(Player player, boolean bHome) {
		if (m_goal.teamID.contentEquals(m_game.homeTeam.ID)) {
			if (bHome) {
				if (m_goal.pluses.size() > 5)
					Toast.makeText(getActivity(), "There can only be 6 players on the ice.", Toast.LENGTH_SHORT).show();
				else
					m_goal.pluses.add(player.ID);
			}
			else  {
				if (m_goal.minuses.size() > 5)
					Toast.makeText(getActivity(), "There can only be 6 players on the ice.", Toast.LENGTH_SHORT).show();
				else
					m_goal.minuses.add(player.ID);
			}
		}
		else {
			if (bHome == false) {
				if (m_goal.pluses.size() > 5)
					Toast.makeText(getActivity(), "There can only be 6 players on the ice.", Toast.LENGTH_SHORT).show();
				else
					m_goal.pluses.add(player.ID);
			}
			else  {
				if (m_goal.minuses.size() > 5)
					Toast.makeText(getActivity(), "There can only be 6 players on the ice.", Toast.LENGTH_SHORT).show();
				else
					m_goal.minuses.add(player.ID);
			}
		}
	}
	
	/**
	 * The scorer and assistants cannot be removed. For anyone else, the first matching ID is
	 * removed from pluses, or from minuses if it is not in pluses.
	 */
	private void unCheckPlayer(Player player) {
		if (player.ID.contentEquals(m_goal.playerID)) {
			Toast.makeText(getActivity(), "This player scored the goal and cannot be removed.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (player.ID.contentEquals(m_goal.assist1)) {
			Toast.makeText(getActivity(), "This player assisted the goal and cannot be removed.", Toast.LENGTH_SHORT).show();
			return;
		}
		else if (player.ID.contentEquals(m_goal.assist2)) {
			Toast.makeText(getActivity(), "This player assisted the goal and cannot be removed.", Toast.LENGTH_SHORT).show();
			return;
		}
		else {
			for (int k = 0; k < m_goal.pluses.size(); ++k) {
				if (m_goal.pluses.get(k).contentEquals(player.ID)) {
					m_goal.pluses.remove(k);
					return;
				}
			}
			for (int k = 0; k < m_goal.minuses.size(); ++k) {
				if (m_goal.minuses.get(k).contentEquals(player.ID)) {
					m_goal.minuses.remove(k);
					return;
				}
			}
		}
	}
	
	private void togglePlayer(Player player, boolean bHome) {
		if (isPlayerChecked(player))
			unCheckPlayer(player);
		else
			checkPlayer(player, bHome);
		
		// The game is marked dirty even when the toggle was refused with a toast.
		m_game.dirty = true;
		
		// invalidateViews reruns getView, so the checkboxes show the goal's real lists, including
		// refused changes.
		if (bHome)
			m_homeListView.invalidateViews();
		else
			m_awayListView.invalidateViews();
	}
	
	private class TeamListAdaptor extends ArrayAdapter<Player> {
		public boolean m_bHome;

		public TeamListAdaptor(boolean bHome) {
			// Choosing the same list the click handlers and getView use keeps positions
			// consistent.
			super(PlusMinusDialog.this.getActivity(), R.layout.listview_plusminus_player, bHome == true ? m_homePlayers : m_awayPlayers);
			
			m_bHome = bHome;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null)
				view = PlusMinusDialog.this.getActivity().getLayoutInflater().inflate(R.layout.listview_plusminus_player, parent, false);
			
			Player player = null;
			if (m_bHome)
				player = m_homePlayers.get(position);
			else
				player = m_awayPlayers.get(position);
			
			TextView jersey = (TextView)view.findViewById(R.id.listPlusMinusPlayerJersey);
			jersey.setText(player.activeJersey);

			TextView lastName = (TextView)view.findViewById(R.id.listPlusMinusPlayerLastName);
			lastName.setText(player.getLastName());
			
			TextView firstName = (TextView)view.findViewById(R.id.listPlusMinusPlayerFirstName);
			if (player instanceof Goalie)
				firstName.setText(player.getFirstName() + "(G)");
			else
				firstName.setText(player.getFirstName());
				
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.listPlusMinusPlayerCheck);
			checkBox.setFocusable(false);
			// The old listener is removed before setChecked, so a recycled row's handler cannot
			// fire and change the goal for the player it showed before.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(PlusMinusDialog.this.isPlayerChecked(player));
			
			// A final copy is required for the anonymous listener to capture the player.
			final Player player_final = player;
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			    {				
					if (isChecked)
						PlusMinusDialog.this.checkPlayer(player_final, m_bHome);
					else
						PlusMinusDialog.this.unCheckPlayer(player_final);

					m_game.dirty = true;
					
					if (m_bHome)
						m_homeListView.invalidateViews();
					else
						m_awayListView.invalidateViews();
			    }
			});
			
			return view;
		}
	}
}
