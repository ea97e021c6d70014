/*
 * Collects the final checks on a finished game before it is handed to the referee: start and end
 * times, attendance, three stars, the shootout, per-player shots and plus/minus for each goal.
 * Each editable field opens a child dialog whose target fragment is this one. The child reports
 * back through one of the implemented callbacks, which writes the choice into the shared Game,
 * then marks it dirty or saves it through GameFile, and refreshes the check or cross icons. Next
 * saves attendance, runs validateGame and then validateThreeStars, and only then opens referee
 * sign-off. Confirming sign-off dismisses this dialog and notifies the target fragment through
 * GameVerificationCallback.
 */
package com.meltalin.pointstreakscoring;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GameVerificationDialog extends DialogFragment 
						implements TimePickerCallback, ComboListCallback, RefereeSignoffCallback, PlayerRosterDialogCallback, ShootoutDialogCallback, PlusMinusDialogCallback
{
	/**
	 * Resolved from the target fragment in onCreate and used only when the referee sign-off is
	 * confirmed.
	 */
	private GameVerificationCallback	gameVerificationCallback;
	
	private Button		m_btnNext;
	private Button		m_btnStartTime;
	private Button		m_btnEndTime;
	private Button		m_btnFirstStar;
	private Button		m_btnSecondStar;
	private Button		m_btnThirdStar;
	private TextView	m_edtAttendance;
	private Button		m_btnShootout;
	private Button		m_btnHomeShots;
	private Button		m_btnAwayShots;
	private ListView	m_listHomeGoals;
	private ListView	m_listAwayGoals;
	
	private Game		m_game;									// game object passed in on construction
	private Terminal	m_terminal;								// terminal object passed in on construction
	/**
	 * Compared by reference in timePickerOk and comboItemSelected, so whichever picker or list
	 * opened most recently decides which game field the next callback writes.
	 */
	private Button		m_comboButton;							// holds reference to the last combobox button for callback

	/**
	 * Built in onCreateView only when the division uses plus/minus. Each one is the exact list
	 * backing its ListView's adapter, so a row position is also an index into it.
	 */
	private List<GoalEvent>	m_homeGoals;						// list of the home goals for the game	
	private List<GoalEvent>	m_awayGoals;						// list of the away goals for the game	
	
    /**
     * The game and terminal are stored in fields rather than an argument Bundle. They survive a
     * configuration change because onCreate sets retain-instance.
     */
    static GameVerificationDialog newInstance(Game _game, Terminal _terminal) 
    {
    	GameVerificationDialog f = new GameVerificationDialog();
        f.setGame(_game);
        f.setTerminal(_terminal);
        return f;
    }
    
    public void setGame(Game _game)
    {
    	m_game = _game;
    }
    
    public void setTerminal(Terminal _terminal)
    {
    	m_terminal = _terminal;
    }
    
    // clear the dismiss message so the retained dialog is not dismissed when its view is destroyed
    @Override
    public void onDestroyView() {
        // A retained dialog's dismiss message would otherwise fire when its view is torn down on
        // rotation and close the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }	    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

        // Keeps this instance, and with it m_game, m_terminal and m_comboButton, across
        // configuration changes, since none of them are saved to a Bundle.
        setRetainInstance(true);
        
        try 
        {
        	// If the target fragment does not implement GameVerificationCallback, the cast fails
        	// and is rethrown with a clearer message.
        	gameVerificationCallback = (GameVerificationCallback) getTargetFragment();
        } 
        catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement GameVerificationCallback inteface");
        }
        
    	// Shows the dialog without a title bar.
    	setStyle(DialogFragment.STYLE_NO_TITLE, 1);
    }    
    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_game_verification_dialog, container, false); 
		
		m_btnNext = (Button)v.findViewById(R.id.btnGameVerificationNext);
		m_btnNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Attendance is stored before validation so a typed value is kept even when
				// validation blocks. The star check runs only after the game check passes, and
				// sign-off opens only when both pass.
				saveAttendance();
				
				if( validateGame() == true )
				{
					if( validateThreeStars() == true )
						showRefereeSignoff();
				}
			}
		});
		
		Button btnBack = (Button)v.findViewById(R.id.btnGameVerificationBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Back also stores attendance, so the typed value is not lost on leaving.
				saveAttendance();
				dismiss();
			}
		});

		m_btnStartTime = (Button)v.findViewById(R.id.btnGameVerificationStartTime);
		// showTimePicker later parses this button text back with stringTimeToCalendar, so the
		// clock string format must round-trip through that method.
		m_btnStartTime.setText(Game.calendarToClockString(m_game.startDate));
		m_btnStartTime.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showTimePicker(m_btnStartTime);
			}
		});
		
		m_btnEndTime = (Button)v.findViewById(R.id.btnGameVerificationEndTime);
		m_btnEndTime.setText(Game.calendarToClockString(m_game.endDate));
		m_btnEndTime.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showTimePicker(m_btnEndTime);
			}
		});
		
		m_edtAttendance = (TextView)v.findViewById(R.id.edtGameVerificationAttendance);
		m_edtAttendance.setText(Integer.toString(m_game.attendance));
		m_edtAttendance.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		m_btnFirstStar = (Button)v.findViewById(R.id.btnGameVerificationFirstStar);
		// getStarFormatByPlayerID returns an empty string, not null, when neither team has the ID,
		// so a star ID that is not found leaves the button with a blank label.
		if( m_game.firstStarID != null && m_game.firstStarID.isEmpty() == false)
		{
			String strTemp = getStarFormatByPlayerID(m_game.firstStarID);
			
			if( strTemp != null )
				m_btnFirstStar.setText(strTemp);
		}
		m_btnFirstStar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showAllPlayersDropList(m_btnFirstStar);
			}
		});
		
		m_btnSecondStar = (Button)v.findViewById(R.id.btnGameVerificationSecondStar);
		if( m_game.secondStarID != null && m_game.secondStarID.isEmpty() == false)
		{
			String strTemp = getStarFormatByPlayerID(m_game.secondStarID);
			
			if( strTemp != null )
				m_btnSecondStar.setText(strTemp);
		}
		m_btnSecondStar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showAllPlayersDropList(m_btnSecondStar);
			}
		});
		
		m_btnThirdStar = (Button)v.findViewById(R.id.btnGameVerificationThirdStar);
		if( m_game.thirdStarID != null && m_game.thirdStarID.isEmpty() == false)
		{
			String strTemp = getStarFormatByPlayerID(m_game.thirdStarID);
			
			if( strTemp != null )
				m_btnThirdStar.setText(strTemp);
		}
		m_btnThirdStar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showAllPlayersDropList(m_btnThirdStar);
			}
		});
		
		LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.layoutGameVerificationShootout);
		
		// The shootout row is shown only when the division has shootouts enabled and the score is
		// tied. INVISIBLE still reserves the row's space in the layout.
		if( m_game.homeDivision.shootout > 0 )
		{
			if( m_game.isGameTied() == true )
				linearLayout.setVisibility(LinearLayout.VISIBLE);
			else
				linearLayout.setVisibility(LinearLayout.INVISIBLE);
		}
		else
			linearLayout.setVisibility(LinearLayout.INVISIBLE);
		
		m_btnShootout = (Button)v.findViewById(R.id.btnGameVerificationShootout);
		m_btnShootout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showShootoutDialog();
			}
		});
		// Sets the shootout icon from the current game state. Outside a tied shootout game the
		// button keeps its layout's default icon.
		updateShootout();
		
		m_btnHomeShots = (Button)v.findViewById(R.id.btnGameVerificationHomeShots);
		m_btnHomeShots.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showPlayerRosterDialog(m_game.homeTeam);
			}
		});
		m_btnAwayShots = (Button)v.findViewById(R.id.btnGameVerificationAwayShots);
		m_btnAwayShots.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showPlayerRosterDialog(m_game.awayTeam);
			}
		});
		// Both shots icons are set here even when the division does not track player shots.
		updatePlayerShots();
		
		m_listHomeGoals = (ListView)v.findViewById(R.id.listViewGameVerificationHomePlusMinus);
		m_listAwayGoals = (ListView)v.findViewById(R.id.listViewGameVerificationAwayPlusMinus);
		
		LinearLayout plusMinusLayout = (LinearLayout)v.findViewById(R.id.layoutGameVerificationPlusMinus);
		
		// Skips penalty shot, shootout and short-handed goals and splits the remaining goals by
		// team.
		if( m_game.homeDivision.plusMinus > 0 )
		{
			m_homeGoals = new ArrayList<GoalEvent>();
			m_awayGoals = new ArrayList<GoalEvent>();
			
			for( GoalEvent goalEvent : m_game.goals )
			{
				// penalty shot, shootout and short handed goals have no plus minus
				if( goalEvent.isPenaltyShot() == false && goalEvent.isShootout() == false && goalEvent.isShortHanded() == false )
				{
					// Any goal whose team ID is not the home team's is counted as away.
					if( goalEvent.teamID.contentEquals(m_game.homeTeam.ID) == true )
						m_homeGoals.add(goalEvent);
					else
						m_awayGoals.add(goalEvent);
				}
			}
			
			// When neither team has a qualifying goal the section is hidden and no adapters are
			// set.
			if( m_homeGoals.size() < 1 && m_awayGoals.size() < 1 )
				plusMinusLayout.setVisibility(LinearLayout.INVISIBLE);
			else
			{
				plusMinusLayout.setVisibility(LinearLayout.VISIBLE);				

				populatePlusMinus(true);
				populatePlusMinus(false);
			}				
		}
		else
			plusMinusLayout.setVisibility(LinearLayout.INVISIBLE);
		
		m_listHomeGoals.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// The position indexes directly into the list that backs the adapter, so the
				// tapped row and the goal always match.
				showPlusMinusForGoal(m_homeGoals.get(i));
			}
		});
		
		m_listAwayGoals.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				showPlusMinusForGoal(m_awayGoals.get(i));
			}
		});
		
		
		return v;
	}
	
	private void showTimePicker(Button _button)
	{
		// Remembered so timePickerOk knows whether the start or the end time was picked.
		m_comboButton = _button;
		
	    DialogFragment newFragment = new TimePickerFragment();
	    
	    Bundle args = new Bundle();
	    // The picker opens on the time currently shown on the button, passed as 24-hour hour and
	    // minute arguments.
	    Calendar cal = Game.stringTimeToCalendar(_button.getText().toString());
	    args.putInt("hour", cal.get(Calendar.HOUR_OF_DAY));
	    args.putInt("minute", cal.get(Calendar.MINUTE));
	    newFragment.setArguments(args);
	    
		newFragment.setTargetFragment(this, 0);
	    newFragment.show(getActivity().getFragmentManager(), "timePicker");
	}
	
	public void timePickerOk(int hourOfDay, int minute)
	{
		// Only hour and minute matter, because setStartTimePortion and setEndTimePortion take just
		// the time portion. Picking 19:05, for example, builds 2000-01-01 19:05, updates the
		// button text, and then sets the game's start or end time.
		Calendar cal = Calendar.getInstance();
		
		cal.set(2000, 0, 1, hourOfDay, minute);
		
		m_comboButton.setText(Game.calendarToClockString(cal));
		
		if( m_comboButton == m_btnStartTime )
			m_game.setStartTimePortion(cal);
		else if( m_comboButton == m_btnEndTime )
			m_game.setEndTimePortion(cal);
	}
	
	
	private void showDropList(List<ComboItem> list, Button comboButton)
	{
		m_comboButton = comboButton;
		
		// Any earlier "Combo List" dialog is removed in the same transaction that shows the new
		// one, and the back stack entry lets Back close it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment prev = getFragmentManager().findFragmentByTag("Combo List");

		DialogFragment newFragment = ComboListDialog.newInstance(list);
		newFragment.setTargetFragment(this, 0);
		
		if( prev != null )
			ft.remove(prev);

		ft.addToBackStack(null);

		newFragment.show(ft, "Combo List");
	}	
	
	private void showAllPlayersDropList(Button comboButton)
	{
        //Get a list of players for the combo box, must include numbers
        List<ComboItem> items = new ArrayList<ComboItem>();

        // The first entry has a blank name and an empty ID, which lets the user clear a star choice.
        ComboItem noneitem = new ComboItem(" ", "");
        // A blank-named item with an empty ID goes first. Choosing it clears the star, because
        // every star check treats an empty ID as no star.
        items.add(noneitem);
        
        //Add players from each team
        ComboItem   item;
        // The list order is home skaters, home goalies, away skaters, then away goalies, each
        // labelled with its team name. Only players marked as in the game are included.
        for(Player player: m_game.homeTeam.players)
        {
        	if (player.inGame)
	        	{
	        		item = new ComboItem(player.formatJerseyNameCombo() + " (" + m_game.homeTeam.name + ")", player.ID);
	            	items.add(item);
	        	}
        }
        for(Goalie player: m_game.homeTeam.goalies)
        {
        	// Only players marked in game are offered. The empty-net goalie is left out.
        	if (player.inGame && !player.ID.contentEquals(Constants.EMPTY_NET_ID))
	        	{
		            	item = new ComboItem(player.formatJerseyNameGoalieCombo() + " (" + m_game.homeTeam.name + ")", player.ID);
		            	items.add(item);
	        	}
        }

        for(Player player: m_game.awayTeam.players)
        {
        	if (player.inGame)
	        	{
	        		item = new ComboItem(player.formatJerseyNameCombo() + " (" + m_game.awayTeam.name + ")", player.ID);
	            	items.add(item);
	        	}
        }
        for(Goalie player: m_game.awayTeam.goalies)
        {
        	if (player.inGame && !player.ID.contentEquals(Constants.EMPTY_NET_ID))
	        	{
	        		item = new ComboItem(player.formatJerseyNameGoalieCombo() + " (" + m_game.awayTeam.name + ")", player.ID);
	            	items.add(item);
	        	}
        }

        showDropList(items, comboButton);
	}		

	public void comboItemSelected(String name, String id)
	{
		// The shown label is the chosen item's name, or a single space for the clearing item.
		m_comboButton.setText(name);
		
		// The ID is written only to the star whose button opened the list. The game is marked
		// dirty for any selection, even an unchanged one.
		if( m_comboButton == m_btnFirstStar )
		{
			m_game.firstStarID = id;
		}
		else if( m_comboButton == m_btnSecondStar )
		{
			m_game.secondStarID = id;
		}
		else if( m_comboButton == m_btnThirdStar )
		{
			m_game.thirdStarID = id;
		}
		
		m_game.dirty = true;
	}
	
	private void saveAttendance()
	{
		int	temp;
		
		try
		{
			// Parses the text, so "250" gives 250. An empty or non-numeric entry throws and
			// returns with the stored attendance unchanged.
			temp = Integer.parseInt(m_edtAttendance.getText().toString());
		}
		catch (NumberFormatException e)
		{
			// empty or invalid entry, keep the current attendance
			return;
		}
		
		// The game is marked dirty only when the value really changes.
		if( temp != m_game.attendance )
		{
			m_game.attendance = temp;
			m_game.dirty = true;
		}
	}

	// returns true if the game is valid
	private boolean validateGame()
	{
		boolean bRet = false;
		
		// The shootout block applies only when the division's shootout setting is exactly 1, the
		// game is tied and the shootout is unfinished.
		if( m_game.homeDivision.shootout == 1 && m_game.isGameTied() == true && m_game.isShootoutComplete() == false )
		{
			Toast.makeText(getActivity(), "The game is tied.  Please complete the shootout.", Toast.LENGTH_LONG).show();
			bRet = false;
		}
		else
		{
			// When player shots are tracked, each team's total shots must equal the shots assigned
			// to its players. Home is checked first, and the first mismatch shows its message and
			// stops.
			if( m_game.homeDivision.playerShots > 0 )
			{
				//check shots for the home team
				if( m_game.countOfShotsForTeam(true) != m_game.countOfShotsAssignedForTeam(true) )
				{
					Toast.makeText(getActivity(), "Please complete the Home team shots (or go back and adjust saves for the away team goalie roster).", Toast.LENGTH_LONG).show();
					return bRet;
				}
				
				if( m_game.countOfShotsForTeam(false) != m_game.countOfShotsAssignedForTeam(false) )
				{
					Toast.makeText(getActivity(), "Please complete the Away team shots (or go back and adjust saves for the home team goalie roster).", Toast.LENGTH_LONG).show();
					return bRet;
				}
			}
			
			// Plus/minus blocks only when the division forces it and at least one goal is
			// incomplete.
			if( m_game.homeDivision.isPlusMinusForced() && m_game.isPlusMinusComplete() == false )
			{
				Toast.makeText(getActivity(), "Please complete the plus minus for all goals.", Toast.LENGTH_LONG).show();
				bRet = false;
			}
			else
				bRet = true;
		}
		
		return bRet;
	}
	
	private boolean validateThreeStars()
	{
		// Stars must be pairwise distinct, but null or empty IDs are skipped, so any number of
		// stars may be left blank. For example, first A, second blank and third A fails on the
		// first-versus-third check.
		boolean bRet = false;
		
		if( m_game.firstStarID != null && m_game.firstStarID.isEmpty() == false )
		{
			if( m_game.secondStarID != null && m_game.secondStarID.isEmpty() == false && m_game.firstStarID.contentEquals(m_game.secondStarID) == true )
			{
				Toast.makeText(getActivity(), "1st star can not be the same as 2nd star", Toast.LENGTH_SHORT).show();
				return bRet;
			}
			
			if( m_game.thirdStarID != null && m_game.thirdStarID.isEmpty() == false && m_game.firstStarID.contentEquals(m_game.thirdStarID) == true )
			{
				Toast.makeText(getActivity(), "1st star can not be the same as 3rd star", Toast.LENGTH_SHORT).show();
				return bRet;
			}
		}
		
		if( m_game.secondStarID != null && m_game.secondStarID.isEmpty() == false && m_game.thirdStarID != null && m_game.thirdStarID.isEmpty() == false )
		{
			if( m_game.secondStarID.contentEquals(m_game.thirdStarID) == true )
			{
				Toast.makeText(getActivity(), "2nd star can not be the same as 3rd star", Toast.LENGTH_SHORT).show();
				return bRet;
			}
		}
		
		bRet = true;
		return bRet;
	}
	
    private void showRefereeSignoff() {
        // The same remove-then-show pattern as the other child dialogs, keyed by the
        // "refereesignoff" tag, and sign-off receives the game and terminal.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag(
                "refereesignoff");

        DialogFragment newFragment = RefereeSignoffDialog.newInstance(m_game, m_terminal);
        newFragment.setTargetFragment(this, 0);

        if (prev != null)
            ft.remove(prev);

        ft.addToBackStack(null);

        newFragment.show(ft, "refereesignoff");
    }	
    
    // callback for OK from the referee signoff screen
    public void refereeSignoffOK()
    {
    	// Closes this dialog before reporting completion to the target fragment.
    	dismiss();
    	// complete the game
        gameVerificationCallback.gameVerificationOK();
    }
	
	private void showShootoutDialog()
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment prev = getFragmentManager().findFragmentByTag("shootout_dialog");
				
		ShootoutDialog newFragment = ShootoutDialog.newInstance(m_game, m_terminal);
		newFragment.setTargetFragment(this, 0);
		
		if( prev != null )
			ft.remove(prev);

		ft.addToBackStack(null);

		newFragment.show(ft, "shootout_dialog");		
	}	
	
	// shootout has completed, update the button and save the game
	@Override
	public void shootoutDone()
	{
		// The game is saved before the icon is refreshed. Each added attempt is also saved at once
		// through shootoutAttemptAdded.
		saveGame();
		updateShootout();
	}

	@Override
	public void shootoutAttemptAdded()
	{
		saveGame();
	}
	
	private void updateShootout()
	{
		// The green check or red cross is set only for a tied game in a division with shootouts.
		// Otherwise the icon is left as it is.
		if( m_game.homeDivision.shootout != 0 && m_game.isGameTied() == true )
		{
			if( m_game.isShootoutComplete() == true )
			{
				m_btnShootout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_check, 0, 0, 0);
			}
			else
			{
				m_btnShootout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_x, 0, 0, 0);
			}
		}
	}
	
	private void updatePlayerShots()
	{
		// A team shows a green check when its total shots equal the shots assigned to its players,
		// and a red cross otherwise.
		if( m_game.countOfShotsForTeam(true) == m_game.countOfShotsAssignedForTeam(true)  )
			m_btnHomeShots.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_check, 0, 0, 0);
		else
			m_btnHomeShots.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_x, 0, 0, 0);
		 
		if( m_game.countOfShotsForTeam(false) == m_game.countOfShotsAssignedForTeam(false) )
			m_btnAwayShots.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_check, 0, 0, 0);
		else
			m_btnAwayShots.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_x, 0, 0, 0);
	}	
	
	private void showPlayerRosterDialog(Team _team)
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment prev = getFragmentManager().findFragmentByTag("Player Roster");

		// Opens the roster for the tapped team, and playerRosterDone fires when it closes.
		DialogFragment newFragment = PlayerRosterDialog.newInstance(m_game, _team);
		newFragment.setTargetFragment(this, 0);
		
		if( prev != null )
			ft.remove(prev);

		ft.addToBackStack(null);

		newFragment.show(ft, "Player Roster");
	}

	@Override
	public void playerRosterDone(Team _team)
	{
		// Saves the game and refreshes both teams' shot icons, whichever team was edited.
		saveGame();
		updatePlayerShots();
	}
	
	private void saveGame()
	{
		// Writes the current m_game to storage through GameFile, using the activity's context.
		GameFile gameFile = new GameFile(m_game, m_terminal, getActivity().getApplicationContext(), null);
		gameFile.saveGame(getActivity());
	}	
	
	/**
	 * Renders one team's plus/minus goals. The backing list is chosen once at construction by
	 * m_bHome, and getView reads from that same list by position.
	 */
	private class GoalListAdapter extends ArrayAdapter<GoalEvent>
	{
		public boolean		m_bHome;		// are we populating the list for home or for away

		public GoalListAdapter(boolean bHome)
		{
			super(getActivity(), R.layout.listview_plusminus_goal, bHome?m_homeGoals:m_awayGoals);
			m_bHome = bHome;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Reuses a recycled row when the ListView offers one and inflates a new row only
			// otherwise.
			if( view == null )
				view = getActivity().getLayoutInflater().inflate(R.layout.listview_plusminus_goal, parent, false);
			
			GoalEvent currentGoal = null;
			
			if( m_bHome == true )
				currentGoal = m_homeGoals.get(position);
			else
				currentGoal = m_awayGoals.get(position);
		
			TextView txtPeriod = (TextView)view.findViewById(R.id.listPlusMinusGoalPeriod);
			txtPeriod.setText(Integer.toString(currentGoal.period));
			
			TextView txtSeconds = (TextView)view.findViewById(R.id.listPlusMinusGoalSeconds);
			// The clock text is derived from the goal's stored seconds and its period.
			txtSeconds.setText(m_game.getClockFromSeconds(currentGoal.seconds, currentGoal.period));
			
			// Looks up the scorer across the whole game to label the row with jersey and name.
			Player player = m_game.getAnyPlayerByID(currentGoal.playerID);
			TextView txtName = (TextView)view.findViewById(R.id.listPlusMinusGoalName);
			txtName.setText(player.formatJerseyNameCombo());
			
			ImageView imgComplete = (ImageView)view.findViewById(R.id.imgPlusMinusGoalComplete);
			
			// The icon tracks whether this goal's plus/minus has been set, and plusMinusDone
			// redraws it.
			if( currentGoal.isPlusMinusSet() == true )
			{
				imgComplete.setImageResource(R.drawable.green_check);
			}
			else
			{
				imgComplete.setImageResource(R.drawable.red_x);
			}
			
			return view;
		}
	}
	
	private void populatePlusMinus(boolean bHome)
	{
		// Each call builds a fresh adapter for one side, so onCreateView calls this once for home
		// and once for away.
		GoalListAdapter adapter = new GoalListAdapter(bHome);
		
		if( bHome == true )
			m_listHomeGoals.setAdapter(adapter);
		else
			m_listAwayGoals.setAdapter(adapter);
	}	
	
	private void showPlusMinusForGoal(GoalEvent _goal)
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment prev = getFragmentManager().findFragmentByTag("plusminus");
				
		// The plus/minus dialog edits the given goal inside the shared game and calls
		// plusMinusDone when it closes.
		PlusMinusDialog newFragment = PlusMinusDialog.newInstance(m_game, _goal);
		newFragment.setTargetFragment(this, 0);
		
		if( prev != null )
			ft.remove(prev);

		ft.addToBackStack(null);

		newFragment.show(ft, "plusminus");		
	}	
	
	public void plusMinusDone()
	{
		// Redraws the visible rows so their icons reflect the updated goals. The goal lists
		// themselves are not rebuilt.
		m_listAwayGoals.invalidateViews();
		m_listHomeGoals.invalidateViews();
	}
	
	/**
	 * Looks up the home team first and the away team second, returning the player's label with the
	 * team name in brackets, or an empty string if neither team has the ID.
	 */
	private String getStarFormatByPlayerID(String playerID)
	{
		String	strRet = "";
		
		//get home player
		Player player = m_game.homeTeam.getAnyPlayerByID(playerID);
		
		if( player == null )
		{
			player = m_game.awayTeam.getAnyPlayerByID(playerID);
			
			if( player != null )
			{
				strRet = player.formatJerseyNameCombo() + " (" + m_game.awayTeam.name + ")";
			}
		}
		else
		{
			strRet = player.formatJerseyNameCombo() + " (" + m_game.homeTeam.name + ")";
		}
		
		return strRet;
	}


}
