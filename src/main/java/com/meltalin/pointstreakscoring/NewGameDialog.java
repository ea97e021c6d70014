/*
 * Runs a dialog that collects a hockey game's setup: start time and date, league, home and away
 * divisions and teams, rink, officials, or a scheduled game that fills most of these at once. Each
 * choice opens a ComboListPopup, and comboItemSelected writes the picked ID into the shared m_game
 * and into the matching button. League, Division and Team objects load their data and call back
 * into this fragment, which unlocks the next controls. For a new game the dialog opens the next
 * popup itself: league, then scheduled game or home division, home team, away team and referee 1.
 * Next checks the entries, then either saves an edited game or shows the home and away starting
 * rosters before handing the game to the target fragment.
 */
package com.meltalin.pointstreakscoring;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the callback target for the pickers, popups, starting roster dialogs and the League,
 * Division and Team loaders it starts, so all their results come back into the same m_game.
 */
public class NewGameDialog extends DialogFragment 
		implements TimePickerCallback, DatePickerCallback, ComboListCallback, LeagueCallback, DivisionCallback, StartingRosterCallback, TeamCallback {
	private Button m_btnTime;
	private Button m_btnDate;
	private Button m_btnCancel;
	private Button m_btnNext;
	private Button m_btnLeague;
	private Button m_btnHomeDivision;
	private Button m_btnAwayDivision;
	private Button m_btnHomeTeam;
	private Button m_btnAwayTeam;
	private Button m_btnReferee1;
	private Button m_btnReferee2;
	private Button m_btnLinesman1;
	private Button m_btnLinesman2;
	private Button m_btnScorekeeper;
	private Button m_btnRink;
	private Button m_btnScheduledGames;
	/**
	 * The button whose popup is open; comboItemSelected uses its identity to decide which field of
	 * m_game the chosen item sets.
	 */
	private Button m_comboButton;
	ComboListPopup m_comboListPopup;
	private TextView m_lblTitle;
	private LinearLayout m_layoutScheduledGames;
	private LinearLayout m_layoutGameDetails;
	/**
	 * The game being built or edited; every handler reads and writes it, and it is what gets saved
	 * or passed to newGameCreated.
	 */
	private Game m_game;
	private Terminal m_terminal;
	NewGameCallback newGameCallback;
	private boolean m_bHomeDivBlock;
	private boolean m_bAwayDivBlock;
	private boolean m_bEditGame;
	/**
	 * Text colour captured from referee 1 before any highlighting, so validateOfficials can undo
	 * the red marking.
	 */
	int m_nDefaultButtonTextColor;
	private ScrollView m_scrollView;

	/**
	 * The game is stored only when editing; otherwise onCreateView creates a fresh Game.
	 */
	static NewGameDialog newInstance(Terminal terminal, Game _game, boolean bEdit) {
		NewGameDialog f = new NewGameDialog();
		f.setTerminal(terminal);
		f.setEditGame(bEdit);
		if (bEdit == true)
			f.setGame(_game);
        return f;
    }

	public void setTerminal(Terminal terminal) {
		m_terminal = terminal;
    }

	public void setEditGame(boolean bEdit) {
		m_bEditGame = bEdit;
    }

	public void setGame(Game _editGame) {
		m_game = _editGame;
    }
	
	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops the framework from dismissing a retained dialog when
		// its view is torn down on a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		// The popup is tied to the old view, so it is closed here rather than left open after the
		// view is gone.
		if (null != m_comboListPopup)
			m_comboListPopup.dismiss();
		super.onDestroyView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setRetainInstance(true);
	    
        try {
			// Precondition: the creator must set a target fragment that implements
			// NewGameCallback, since startingRosterDone reports the finished game through it.
			newGameCallback = (NewGameCallback) getTargetFragment();
		} catch (ClassCastException exception) {
			throw new ClassCastException("Calling fragment must implement NewGameCallback interface");
		}
        
	    setStyle(DialogFragment.STYLE_NO_TITLE, 1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_new_game_dialog, container, false);
		
		m_scrollView = (ScrollView)rootView.findViewById(R.id.scrollViewNewGame);
		
		// When not editing, a new Game is made and reset once; the retained instance keeps it when
		// the view is created again.
		if (!m_bEditGame && m_game == null) {
			m_game = new Game();
			m_game.resetGame();
		}

		m_btnCancel = (Button) rootView.findViewById(R.id.btnNewGameCancel);
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
		    	getActivity().getFragmentManager().popBackStack();
		    	dismiss();
			}
		});

		m_lblTitle = (TextView) rootView.findViewById(R.id.lblNewGameTitle);
		
		m_btnTime = (Button) rootView.findViewById(R.id.btnNewGameTime);
		m_btnTime.setText(Game.calendarToClockString(m_game.startDate));
		m_btnTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				showTimePicker();
			}
		});

		m_btnDate = (Button) rootView.findViewById(R.id.btnNewGameDate);
		m_btnDate.setText(Game.calendarToDateString(m_game.startDate));
		m_btnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				showDatePicker();
			}
		});
		
		m_btnLeague = (Button) rootView.findViewById(R.id.btnNewGameLeague);
		m_btnLeague.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropList(m_terminal.m_leagues, m_btnLeague);
			}
		});
		
		m_btnHomeDivision = (Button) rootView.findViewById(R.id.btnNewGameHomeDivision);
		m_btnHomeDivision.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_game.league != null)
					showDropList(m_game.league.divisions, m_btnHomeDivision);
			}
		});
		
		m_btnAwayDivision = (Button) rootView.findViewById(R.id.btnNewGameAwayDivision);
		m_btnAwayDivision.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_game.league != null)
					showDropList(m_game.league.divisions, m_btnAwayDivision);
			}
		});
		
		m_btnHomeTeam = (Button) rootView.findViewById(R.id.btnNewGameHomeTeam);
		m_btnHomeTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_game.homeDivision != null)
					showDropList(m_game.homeDivision.teams, m_btnHomeTeam);
			}
		});
		
		m_btnAwayTeam = (Button) rootView.findViewById(R.id.btnNewGameAwayTeam);
		// The away team list comes from the away division, so the button stays off until one is
		// chosen; divisionFileReady and blockAwayDivControls turn it back on.
		if (m_game.awayDivision == null)
			m_btnAwayTeam.setEnabled(false);
		m_btnAwayTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_game.awayDivision != null)
					showDropList(m_game.awayDivision.teams, m_btnAwayTeam);
			}
		});
		
		m_btnReferee1 = (Button) rootView.findViewById(R.id.btnNewGameReferee1);
		// Read before any official has been marked red, so this is the theme's normal colour.
		m_nDefaultButtonTextColor = m_btnReferee1.getCurrentTextColor();
		m_btnReferee1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Officials are listed from the home division, so every official button needs one
				// to be set.
				if (m_game.homeDivision != null)
					showOfficialDropList(m_btnReferee1, false, Official.OFFICIAL_TYPE.OFFICIAL_REFEREE);
			}
		});
		
		m_btnReferee2 = (Button) rootView.findViewById(R.id.btnNewGameReferee2);
		m_btnReferee2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_game.homeDivision != null)
					showOfficialDropList(m_btnReferee2, true, Official.OFFICIAL_TYPE.OFFICIAL_REFEREE);
			}
		});
		
		m_btnLinesman1 = (Button) rootView.findViewById(R.id.btnNewGameLinesman1);
		m_btnLinesman1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_game.homeDivision != null)
					showOfficialDropList(m_btnLinesman1, true, Official.OFFICIAL_TYPE.OFFICIAL_REFEREE);
			}
		});
		
		m_btnLinesman2 = (Button) rootView.findViewById(R.id.btnNewGameLinesman2);
		m_btnLinesman2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_game.homeDivision != null)
					showOfficialDropList(m_btnLinesman2, true, Official.OFFICIAL_TYPE.OFFICIAL_REFEREE);
			}
		});
		
		m_btnScorekeeper = (Button) rootView.findViewById(R.id.btnNewGameScorekeeper);
		m_btnScorekeeper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_game.homeDivision != null)
					showOfficialDropList(m_btnScorekeeper, true, Official.OFFICIAL_TYPE.OFFICIAL_SCOREKEEPER);
			}
		});

		m_btnRink = (Button) rootView.findViewById(R.id.btnNewGameRink);
		// With no rink on the game, the terminal's default rink, if any, is both shown and stored,
		// so a new game starts with it selected.
		if (m_game.rinkID == null || m_game.rinkID.isEmpty()) {
			if (m_terminal != null && m_terminal.defaultRinkID != null && m_terminal.defaultRinkID.length() > 0) {
				m_btnRink.setText(m_terminal.defaultRinkName);
				m_game.rinkID = m_terminal.defaultRinkID;
			}
		} else {
			// A rink that is not the default is named through the league's rink list, which needs
			// a league.
			if (m_game.rinkID.equals(m_terminal.defaultRinkID))
				m_btnRink.setText(m_terminal.defaultRinkName);
			else {
				if (m_game.league != null)
					m_btnRink.setText(m_game.league.getRinkNameByID(m_game.rinkID));
			}
		}
		m_btnRink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_game.league != null)
					showDropList(m_game.league.rinks, m_btnRink);
			}
		});

		
		m_btnScheduledGames = (Button) rootView.findViewById(R.id.btnNewGameSchedule);
		m_btnScheduledGames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_game.league != null && m_game.league.scheduledGames != null)
					showScheduleGamesDropList(m_btnScheduledGames);
			}
		});

		m_layoutScheduledGames = (LinearLayout) rootView.findViewById(R.id.layoutNewGameSchedule);
		m_layoutGameDetails = (LinearLayout) rootView.findViewById(R.id.layoutNewGameOnline);
		
		// Hidden by default; displayEditGame shows it only for an edited game that has an ID.
		m_layoutGameDetails.setVisibility(View.INVISIBLE);
		
		// Controls that need league data stay off until leagueFileReady enables them.
		if (m_game.league == null) {
			m_btnHomeDivision.setEnabled(false);
			m_btnAwayDivision.setEnabled(false);
			m_btnRink.setEnabled(false);
			m_btnScheduledGames.setEnabled(false);
		} else {
			m_btnLeague.setText(m_game.league.name);
			// This runs after the rink block above, so when a league is present its rink name
			// replaces whatever text that block set.
			if (m_game.rinkID != null && m_game.rinkID.length() > 0)
				m_btnRink.setText(m_game.league.getRinkNameByID(m_game.rinkID));
		}
		// Teams and officials come from the home division, so these controls start off until it is
		// known; blockHomeDivControls(false) turns them on.
		if (m_game.homeDivision == null) {
			m_btnHomeTeam.setEnabled(false);
			m_btnReferee1.setEnabled(false);
			m_btnReferee2.setEnabled(false);
			m_btnLinesman1.setEnabled(false);
			m_btnLinesman2.setEnabled(false);
			m_btnScorekeeper.setEnabled(false);
		} else {
			m_btnHomeDivision.setText(m_game.homeDivision.name);
			if (m_game.referee1ID != null && m_game.referee1ID.length() > 0)
				m_btnReferee1.setText(m_game.homeDivision.getOfficialByID(m_game.referee1ID).formatLastNameFirst());
			if (m_game.referee2ID != null && m_game.referee2ID.length() > 0)
				m_btnReferee2.setText(m_game.homeDivision.getOfficialByID(m_game.referee2ID).formatLastNameFirst());
			if (m_game.linesman1ID != null && m_game.linesman1ID.length() > 0)
				m_btnLinesman1.setText(m_game.homeDivision.getOfficialByID(m_game.linesman1ID).formatLastNameFirst());
			if (m_game.linesman2ID != null && m_game.linesman2ID.length() > 0)
				m_btnLinesman2.setText(m_game.homeDivision.getOfficialByID(m_game.linesman2ID).formatLastNameFirst());
			if (m_game.scorekeeperID != null && m_game.scorekeeperID.length() > 0)
				m_btnScorekeeper.setText(m_game.homeDivision.getOfficialByID(m_game.scorekeeperID).formatLastNameFirst());
		}
		if (m_game.awayDivision != null)
			m_btnAwayDivision.setText(m_game.awayDivision.name);
		if (m_game.homeTeam != null)
			m_btnHomeTeam.setText(m_game.homeTeam.name);
		if (m_game.awayTeam != null)
			m_btnAwayTeam.setText(m_game.awayTeam.name);

		m_btnNext = (Button) rootView.findViewById(R.id.btnNewGameNext);
		m_btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNextPress();
			}
		});
		
		Button onlineButton = (Button) rootView.findViewById(R.id.btnNewGameOnline);
		onlineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the game's box score page in a browser, but only when the terminal allows
				// leaving the app and the game has an ID, such as one taken from a scheduled game.
				if (m_terminal.m_bPreventExit == false && m_game.ID != null && m_game.ID.length() > 0) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.stats.example/prostats/boxscore.html?gameid=" + m_game.ID));
					startActivity(browserIntent);
				}
			}
		});
		
		// Editing shows the fixed layout, while a new game starts the chain of popups with the
		// league list.
		if (m_bEditGame) {
			displayEditGame();
		} else {
			autoDropLeague();
		}
		
		return rootView;
	}
	
	/**
	 * Switches the dialog into edit mode. League, divisions and teams are locked, so only time,
	 * date, rink and officials can change, and Next becomes Done.
	 */
	private void displayEditGame() {
		if (m_game != null) {
    		m_btnCancel.setVisibility(View.INVISIBLE);
    		m_btnNext.setText("Done");
    		m_layoutScheduledGames.setVisibility(View.INVISIBLE);
    		// Zero-size layout params collapse the schedule row; INVISIBLE alone would still keep
    		// its space.
    		m_layoutScheduledGames.setLayoutParams( new LinearLayout.LayoutParams( 0, 0, 0));
        	if (m_terminal.m_bPreventExit == false && m_game.ID != null && m_game.ID.length() > 0)
        		m_layoutGameDetails.setVisibility(View.VISIBLE);
        	else
        		m_layoutGameDetails.setVisibility(View.INVISIBLE);
            // Relies on an edited game having a home division; the title shows the game ID only
            // when that division's realTime is above zero.
            if (m_game.homeDivision.realTime > 0)
            	m_lblTitle.setText("Edit Game (" + m_game.ID + ")" );
            else
            	m_lblTitle.setText("Edit Game");
        	m_btnLeague.setEnabled(false);
        	m_btnHomeDivision.setEnabled(false);
        	m_btnAwayDivision.setEnabled(false);
        	m_btnHomeTeam.setEnabled(false);
            m_btnAwayTeam.setEnabled(false);
        }
	}
	
	/**
	 * Seeds the date picker from the date shown on the button, with m_game.startDate also passed
	 * to the parser; the month is Calendar's zero-based value.
	 */
	private void showDatePicker() {
	    DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // Calendar.MONTH is zero-based, so March is sent as 2, and datePickerOk receives the month
        // in that same form.
        Calendar cal = Game.stringDateToCalendar(m_btnDate.getText().toString(), m_game.startDate);
        args.putInt("month", cal.get(Calendar.MONTH));
        args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
        args.putInt("year", cal.get(Calendar.YEAR));
        newFragment.setArguments(args);
        // Setting this fragment as the target is how the picker finds datePickerOk.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getActivity().getFragmentManager(), "datePicker");
	}

	/**
	 * Seeds the time picker in 24-hour form from the time on the button, so 7:30 PM is sent as
	 * hour 19, minute 30.
	 */
	private void showTimePicker() {
	    DialogFragment newFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        Calendar cal = Game.stringTimeToCalendar(m_btnTime.getText().toString(), m_game.startDate);
        args.putInt("hour", cal.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", cal.get(Calendar.MINUTE));
        newFragment.setArguments(args);
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getActivity().getFragmentManager(), "timePicker");
	}	

	/**
	 * Shows one team's starting roster. The home roster is shown first, and startingRosterDone
	 * opens the away roster when the home one is done.
	 */
	private void showStartingRosterDialog(boolean bHome) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        String strTag = "Home Starting Roster";
        if (bHome == false)
        	strTag = "Away Starting Roster";
        Fragment prev = getFragmentManager().findFragmentByTag(strTag);
        Team theTeam = m_game.homeTeam;
        if (bHome == false)
        	theTeam = m_game.awayTeam;
        DialogFragment newFragment = StartingRosterDialog.newInstance(m_game, theTeam);
        newFragment.setTargetFragment(this, 0);
        // Any earlier roster dialog with the same tag is removed in the same transaction, so only
        // one home or away roster dialog exists at a time.
        if(prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        newFragment.show(ft,strTag);	
	}

	@Override
	public void timePickerOk(int hourOfDay, int minute) {
	    Calendar cal = Calendar.getInstance();
	    // Only the hour and minute matter here. For 14 and 30 the calendar becomes 2000-01-01
	    // 14:30, the button shows that clock time, and setStartTimePortion copies the time into
	    // startDate.
	    cal.set(2000, Calendar.JANUARY, 1, hourOfDay, minute);
		m_btnTime.setText(Game.calendarToClockString(cal));
		m_game.setStartTimePortion(cal);
	}

	@Override
	public void datePickerOk(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// The month arrives zero-based from the picker, matching Calendar.set.
		cal.set(year, month, day);
		m_btnDate.setText(Game.calendarToDateString(cal));
		m_game.setStartDatePortion(cal);
        // Scheduled games are listed per date, so changing the date refreshes the schedule label
        // once a league is known.
        if (m_game.league != null)
			m_btnScheduledGames.setText(getScheduleDisplayString());
	}

	/**
	 * Remembers the target button, then shows the list anchored under it. A null list, such as a
	 * league with no divisions loaded, opens nothing.
	 */
	private void showDropList(List<ComboItem> list, Button comboButton) {
		if (list != null) {
			m_comboButton = comboButton;
			m_comboListPopup = new ComboListPopup(getActivity());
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
	
	/**
	 * Builds the official list from the home division: officials of the given type plus officials
	 * of type BOTH. With allowNone a blank entry comes first, and choosing it sets the role's ID
	 * and the button text to empty.
	 */
	private void showOfficialDropList(Button comboButton, boolean allowNone, Official.OFFICIAL_TYPE officialType) {
		List<ComboItem> items = new ArrayList<ComboItem>();
		if (allowNone) {
			ComboItem item = new ComboItem("", "");
			items.add(item);		
		}
		for (Official official: m_game.homeDivision.officials) {
			if (official.type == officialType.ordinal() ||
				official.type == Official.OFFICIAL_TYPE.OFFICIAL_BOTH.ordinal()) {
				ComboItem item = new ComboItem(official.formatLastNameFirst(), official.id);
				items.add(item);
			}
		}
		showDropList(items, comboButton);
	}
	
	/**
	 * Offers the league's games for the game's start date, with a blank entry whose data is "0"
	 * first; with no games for that date it shows a toast and opens no popup.
	 */
	private void showScheduleGamesDropList(Button comboButton) {
		List<ComboItem> items = new ArrayList<ComboItem>();
		ComboItem none = new ComboItem(" ", "0");
		items.add(none);
		
		List<ScheduledGame> scheduledGames = m_game.league.getScheduledGamesForDate(m_game.startDate);
		if (scheduledGames.size() < 1)
			Toast.makeText(getActivity(), "No games scheduled for the selected start date.", Toast.LENGTH_SHORT).show();
		else {
			for (ScheduledGame scheduledGame: scheduledGames) {
				ComboItem item = new ComboItem(getScheduledGameDisplayString(scheduledGame), scheduledGame.gameID);
				items.add(item);
			}
			showDropList(items, comboButton);
		}			
	}	
	
	// ComboListCallback method
	@Override
	public void comboItemSelected(String name, String id) {
		// The button text is set before dispatching, which is what validateOfficials reads below.
		m_comboButton.setText(name);
		if (m_comboButton == m_btnLeague) {
			// A new League loads with this fragment as its callback; leagueFileReady then enables
			// the dependent controls.
			m_game.league = new League(id, m_terminal, getActivity(), this, false);
		} else if (m_comboButton == m_btnHomeDivision) {
			handleHomeDivisionChange(name, id);
		} else if (m_comboButton == m_btnAwayDivision) {
			handleAwayDivisionChange(name, id);
		} else if (m_comboButton == m_btnHomeTeam) {
			m_game.homeTeam = new Team(id, name, m_terminal, getActivity(), this, false);
			// The logo's file path is stored on the team so later screens can find the logo.
			TeamLogoDownload homeLogo = new TeamLogoDownload(id, m_game.league.realLeagueID, getActivity(), false, m_game.homeTeam.logoURL);
			m_game.homeTeam.logoPath = homeLogo.filePath;
			autoDropAwayTeam();
		} else if (m_comboButton == m_btnAwayTeam) {
			m_game.awayTeam = new Team(id, name, m_terminal, getActivity(), this, false);
			TeamLogoDownload awayLogo = new TeamLogoDownload(id, m_game.league.realLeagueID, getActivity(), false, m_game.awayTeam.logoURL);
			m_game.awayTeam.logoPath = awayLogo.filePath;
			autoDropReferee1();
		} else if (m_comboButton == m_btnRink) {
			m_game.rinkID = id;
		} else if (m_comboButton == m_btnScheduledGames) {
			scheduledGameSelected(id);
		} else {
			// Official choices run validation without toasts. It compares button texts, and the
			// new name is already on the button, so a duplicate is shown in red even before its ID
			// is stored.
			scrollToBottom();
			validateOfficials(false);
			if (m_comboButton == m_btnReferee1) {
				m_game.referee1ID = id;
			} else if (m_comboButton == m_btnReferee2) {
				m_game.referee2ID = id;
			} else if (m_comboButton == m_btnLinesman1) {
				m_game.linesman1ID = id;
			} else if (m_comboButton == m_btnLinesman2) {
				m_game.linesman2ID = id;
			} else if (m_comboButton == m_btnScorekeeper) {
				m_game.scorekeeperID = id;
			}
		}
		
		// Any pick marks the game as changed, which in edit mode lets handleNextPress save it.
		m_game.dirty = true;
	}


	// LeagueCallback methods
	@Override
	public void leagueFileReady() {
		// Unlocks the league-dependent controls once the league data is in, fills the schedule
		// label for the current date, then opens the next popup.
		if (m_game.league != null) {
			m_btnHomeDivision.setEnabled(true);
			m_btnAwayDivision.setEnabled(true);
			m_btnRink.setEnabled(true);
			m_btnScheduledGames.setEnabled(true);
			m_btnScheduledGames.setText(getScheduleDisplayString());
			autoDropScheduledGameOrHomeDiv();
		}
	}

	@Override
	public void leagueFileNotAvailable() {
		Toast.makeText(getActivity(), "League not available.  Please check your Internet.", Toast.LENGTH_LONG).show();
	}	
	
	// DivisionCallback methods
	@Override
	public void divisionFileReady(String _id) {
		// For the home division, an away button still labelled "Away" means no away division was
		// picked, so the home division is used for both sides.
		if (m_game.homeDivision != null && _id == m_game.homeDivision.ID) {
    		if (m_btnAwayDivision.getText().toString().equals("Away")) {
    			m_btnAwayDivision.setText(m_game.homeDivision.name);
    			m_game.awayDivision = m_game.homeDivision;
    		}
			// Once its data is in, the home controls unlock, names are filled in for official IDs
			// already on the game, and the home team list opens if no team is chosen yet.
			blockHomeDivControls(false);
			showOfficialNames();
			autoDropHomeTeam();
		}
		if (m_game.awayDivision != null && _id == m_game.awayDivision.ID)
			blockAwayDivControls(false);
	}

	@Override
	public void divisionFileNotAvailable() {
		Toast.makeText(getActivity(), "Division not available.  Please check your Internet.", Toast.LENGTH_LONG).show();
		// Re-enables both division buttons so a different division can be picked after a failed
		// load.
		m_btnHomeDivision.setEnabled(true);
		m_btnAwayDivision.setEnabled(true);
	}
	
	// TeamCallback methods
	@Override
	public void teamFileReady(String teamID) {

	}	

	@Override
	public void teamFileNotAvailable() {
		Toast.makeText(getActivity(), "Team not available.  Please check your Internet.", Toast.LENGTH_LONG).show();
	}		
	
	/**
	 * Checks the officials, shows conflicts in red and returns whether all checks passed. Referee
	 * 1 must have an ID, and each pair among referee 1, referee 2 and the two linesmen must not
	 * show the same name, comparing button text. With bShowError, the first failure shows a toast
	 * and returns false. Without it, every conflict is marked and false is returned, for example
	 * referee 1 and linesman 2 both showing "Smith, A" turn both red.
	 */
	private boolean validateOfficials(boolean bShowError) {
		boolean bRet = true;
		
		// Colours are reset first, so a conflict that has been cleared loses its red mark; the
		// scorekeeper is neither reset nor checked.
		m_btnReferee1.setTextColor(m_nDefaultButtonTextColor);
		m_btnReferee2.setTextColor(m_nDefaultButtonTextColor);
		m_btnLinesman1.setTextColor(m_nDefaultButtonTextColor);
		m_btnLinesman2.setTextColor(m_nDefaultButtonTextColor);

		if (m_game.referee1ID == null || m_game.referee1ID.length() < 1) {			
			if (bShowError) {
				Toast.makeText(getActivity().getApplicationContext(), "Please select a referee.", Toast.LENGTH_SHORT).show();
				return false;
			} else
				bRet = false;
		}
		
		// The length test keeps two blank buttons from counting as the same person.
		if (m_btnReferee1.getText().toString().length() > 0 && m_btnReferee1.getText().toString().contentEquals(m_btnReferee2.getText().toString()))  {
			m_btnReferee1.setTextColor(Color.RED);
			m_btnReferee2.setTextColor(Color.RED);
			if (bShowError) {
				Toast.makeText(getActivity().getApplicationContext(), "Referee 1 and Referee 2 can not be the same person.", Toast.LENGTH_SHORT).show();
				return false;
			} else
				bRet = false;
		}

		if (m_btnReferee1.getText().toString().length() > 0 && m_btnReferee1.getText().toString().contentEquals(m_btnLinesman1.getText().toString()))  {
			m_btnReferee1.setTextColor(Color.RED);
			m_btnLinesman1.setTextColor(Color.RED);
			if (bShowError) {
				Toast.makeText(getActivity().getApplicationContext(), "Referee 1 and Linesman 1 can not be the same person.", Toast.LENGTH_SHORT).show();
				return false;
			} else
				bRet = false;
		}
		
		if (m_btnReferee1.getText().toString().length() > 0 && m_btnReferee1.getText().toString().contentEquals(m_btnLinesman2.getText().toString()))  {
			m_btnReferee1.setTextColor(Color.RED);
			m_btnLinesman2.setTextColor(Color.RED);
			if (bShowError) {
				Toast.makeText(getActivity().getApplicationContext(), "Referee 1 and Linesman 2 can not be the same person.", Toast.LENGTH_SHORT).show();
				return false;
			} else
				bRet = false;
		}		

		if (m_btnReferee2.getText().toString().length() > 0 && m_btnReferee2.getText().toString().contentEquals(m_btnLinesman1.getText().toString()))  {
			m_btnReferee2.setTextColor(Color.RED);
			m_btnLinesman1.setTextColor(Color.RED);
			if (bShowError) {
				Toast.makeText(getActivity().getApplicationContext(), "Referee 2 and Linesman 1 can not be the same person.", Toast.LENGTH_SHORT).show();
				return false;
			} else
				bRet = false;
		}	
		
		if (m_btnReferee2.getText().toString().length() > 0 && m_btnReferee2.getText().toString().contentEquals(m_btnLinesman2.getText().toString()))  {
			m_btnReferee2.setTextColor(Color.RED);
			m_btnLinesman2.setTextColor(Color.RED);
			if (bShowError) {
				Toast.makeText(getActivity().getApplicationContext(), "Referee 2 and Linesman 2 can not be the same person.", Toast.LENGTH_SHORT).show();
				return false;
			} else
				bRet = false;
		}			

		if (m_btnLinesman1.getText().toString().length() > 0 && m_btnLinesman1.getText().toString().contentEquals(m_btnLinesman2.getText().toString()))  {
			m_btnLinesman1.setTextColor(Color.RED);
			m_btnLinesman2.setTextColor(Color.RED);
			if (bShowError) {
				Toast.makeText(getActivity().getApplicationContext(), "Linesman 1 and Linesman 2 can not be the same person.", Toast.LENGTH_SHORT).show();
				return false;
			} else
				bRet = false;
		}			
		
		return bRet;
	}
	
	private void handleNextPress() {
		// The checks run in order and stop at the first failure, so only that failure's toast
		// appears.
		if (verifyLeague() && verifyDivisions() && verifyTeams() && validateOfficials(true)) {
			if (m_bEditGame) {
				// An edit is written only when a selection changed it; otherwise the dialog simply
				// closes.
				if (m_game.dirty) {
					GameFile gameFile = new GameFile(m_game, m_terminal, getActivity().getApplicationContext(), null);
					gameFile.saveGame(getActivity());
				}
		    	dismiss();
			} else
				showStartingRosterDialog(true);
		}
	}
	
	private boolean verifyLeague() {
		boolean valid = true;
		
		// A league with an empty ID counts as not selected.
		if (m_game.league == null || m_game.league.ID.length() < 1) {
			Toast.makeText(getActivity().getApplicationContext(), "Please select a League", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		
        return valid;
	}

	private boolean verifyDivisions() {
		boolean valid = true;
		
		if (m_game.homeDivision == null || m_game.homeDivision.ID.length() < 1) {
			Toast.makeText(getActivity().getApplicationContext(), "Please select the Home Division", Toast.LENGTH_SHORT).show();
			valid = false;
		} else if (m_game.awayDivision == null || m_game.awayDivision.ID.length() < 1 ) {
			Toast.makeText(getActivity().getApplicationContext(), "Please select the Away Division", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		
        return valid;
	}	
	
	private boolean verifyTeams() {
		boolean valid = false;
		
 		if (m_game.homeTeam == null || m_game.homeTeam.ID.length() < 1) 
 			Toast.makeText(getActivity().getApplicationContext(), "Please select the Home Team", Toast.LENGTH_SHORT).show();
        else if (m_game.awayTeam == null || m_game.awayTeam.ID.length() < 1) 
 			Toast.makeText(getActivity().getApplicationContext(), "Please select the Away Team", Toast.LENGTH_SHORT).show();
 		else if (m_game.awayTeam.ID.contentEquals(m_game.homeTeam.ID))
 			Toast.makeText(getActivity().getApplicationContext(), "Home team and away team can not be the same.", Toast.LENGTH_SHORT).show();
 		else
 			valid = true;
 		
 		return valid;
	}
	
	/**
	 * Builds the schedule button label for the game's start date and needs m_game.league set. A
	 * date of today with no games gives "No games for today"; another date with two games gives
	 * "Games for " plus the date and "...". It stays "No Games" while the league has no schedule.
	 */
	private String getScheduleDisplayString() {
		String strRet = "No Games";
		if (m_game.league.scheduledGames != null) {
			List<ScheduledGame> scheduledGames = m_game.league.getScheduledGamesForDate(m_game.startDate);
			
			Calendar today = Calendar.getInstance();
			if (League.isEqualToDay(m_game.startDate, today)) {
				if (scheduledGames.size() < 1)
					strRet = "No games for today";
				else
					strRet = "Games for today...";
			} else {
				String theDay = Game.calendarToDateString(m_game.startDate);
				if (scheduledGames.size() < 1)
					strRet = "No games for " + theDay;
				else
					strRet = "Games for " + theDay + "...";
			}
		}
		return strRet;
	}

	/**
	 * Formats a popup row as the clock time, home team, "vs", away team, and the home division's
	 * name from the league.
	 */
	private String getScheduledGameDisplayString(ScheduledGame scheduledGame) {
		String strRet = Game.calendarToClockString(scheduledGame.dateTime) + " " + scheduledGame.homeTeamName + " vs " + scheduledGame.awayTeamName + " " + m_game.league.getDivisionNameByID(scheduledGame.homeDivID);
		return strRet;
	}	
	
	/**
	 * Copies a scheduled game into m_game: game ID, start time, both divisions, both teams with
	 * logos, rink and any official IDs it carries. Official IDs that are empty in the schedule
	 * leave the game's current choices in place.
	 */
	private void scheduledGameSelected(String _id) {
		ScheduledGame scheduledGame = m_game.league.getScheduledGame(_id);
		if (scheduledGame != null) {
			m_game.ID = scheduledGame.gameID;
			m_btnTime.setText(Game.calendarToClockString(scheduledGame.dateTime));
			m_game.setStartTimePortion(scheduledGame.dateTime);
			m_btnHomeDivision.setText(m_game.league.getDivisionNameByID(scheduledGame.homeDivID));
			// Home is set before away so that handleAwayDivisionChange can reuse the home Division
			// object when both sides share a division.
			handleHomeDivisionChange(m_game.league.getDivisionNameByID(scheduledGame.homeDivID), scheduledGame.homeDivID);
			handleAwayDivisionChange(m_game.league.getDivisionNameByID(scheduledGame.awayDivID), scheduledGame.awayDivID);
			m_btnAwayDivision.setText(m_game.league.getDivisionNameByID(scheduledGame.awayDivID));
			m_game.homeTeam = new Team(scheduledGame.homeTeamID, scheduledGame.homeTeamName, m_terminal, getActivity(), this, false);
			m_btnHomeTeam.setText(scheduledGame.homeTeamName);
			TeamLogoDownload homeLogo = new TeamLogoDownload(scheduledGame.homeTeamID, m_game.league.realLeagueID, getActivity(), false, m_game.homeTeam.logoURL);
			m_game.homeTeam.logoPath = homeLogo.filePath;
			m_game.awayTeam = new Team(scheduledGame.awayTeamID, scheduledGame.awayTeamName, m_terminal, getActivity(), this, false);
			m_btnAwayTeam.setText(scheduledGame.awayTeamName);
			TeamLogoDownload awayLogo = new TeamLogoDownload(scheduledGame.awayTeamID, m_game.league.realLeagueID, getActivity(), false, m_game.awayTeam.logoURL);
			m_game.awayTeam.logoPath = awayLogo.filePath;
			if (scheduledGame.ref1ID != null && scheduledGame.ref1ID.length() > 0) {
				m_game.referee1ID = scheduledGame.ref1ID;
			}
			if (scheduledGame.ref2ID != null && scheduledGame.ref2ID.length() > 0) {
				m_game.referee2ID = scheduledGame.ref2ID;
			}
			if (scheduledGame.linesman1ID != null && scheduledGame.linesman1ID.length() > 0) {
				m_game.linesman1ID = scheduledGame.linesman1ID;
			}
			if (scheduledGame.linesman2ID != null && scheduledGame.linesman2ID.length() > 0) {
				m_game.linesman2ID = scheduledGame.linesman2ID;
			}
			if (scheduledGame.rinkID != null && scheduledGame.rinkID.length() > 0) {
				m_game.rinkID = scheduledGame.rinkID;
				m_btnRink.setText(m_game.league.getRinkNameByID(scheduledGame.rinkID));
			}
			if (scheduledGame.scorekeeperID != null && scheduledGame.scorekeeperID.length() > 0) {
				m_game.scorekeeperID = scheduledGame.scorekeeperID;
			}
			// Names show here only if the home division's officials are already loaded; otherwise
			// divisionFileReady calls showOfficialNames after the load.
			showOfficialNames();
		}
	}
	
	// Shows the names of the game's officials once the home division's officials are read; until
	// then, and for an ID that the division does not hold, a button keeps its text.
	private void showOfficialNames() {
		Button[] buttons = { m_btnReferee1, m_btnReferee2, m_btnLinesman1, m_btnLinesman2, m_btnScorekeeper };
		String[] officialIDs = { m_game.referee1ID, m_game.referee2ID, m_game.linesman1ID, m_game.linesman2ID, m_game.scorekeeperID };
		for (int i = 0; m_game.homeDivision.officials != null && i < buttons.length; i++) {
			Official official = m_game.homeDivision.getOfficialByID(officialIDs[i]);
			if (official != null)
				buttons[i].setText(official.formatLastNameFirst());
		}
	}

	/**
	 * Does nothing when the division is already the home one. If it is the away division, that
	 * object is reused and the controls unlock without a new load. Otherwise the home controls are
	 * blocked and a new Division is loaded, whose divisionFileReady unblocks them.
	 */
	private void handleHomeDivisionChange(String name, String divID) {
		if (m_game.isDivisionEqualTo(divID, true) == false) {
			if (m_game.isDivisionEqualTo(divID, false) == true ) {
				m_game.homeDivision = m_game.awayDivision; // Division already used as away.  Fill available division fields(officials, teams, etc.) from that object.
				blockHomeDivControls(false);
			} else {
				blockHomeDivControls(true);
				m_game.homeDivision = new Division(divID, m_terminal, getActivity(), this, false);
			}
		}
	}

	/**
	 * Same as handleHomeDivisionChange for the away side: reuse the home object when the IDs
	 * match, otherwise load a new Division and lock the away controls until it reports ready.
	 */
	private void handleAwayDivisionChange(String name, String divID) {
		if (m_game.isDivisionEqualTo(divID, false) == false) {
			if (m_game.isDivisionEqualTo(divID, true) == true ) {
				m_game.awayDivision = m_game.homeDivision; // Division already used as home.  Fill available division fields(officials, teams, etc.) from that object.
			} else {
				m_game.awayDivision = new Division(divID, m_terminal, getActivity(), this, false);
				blockAwayDivControls(true);
			}
		}
	}	
	
	/**
	 * Locks or unlocks everything that needs home division data, the schedule button included,
	 * while a division load is in progress.
	 */
	private void blockHomeDivControls(boolean bBlock) {
		m_btnHomeDivision.setEnabled(!bBlock);
		m_btnScheduledGames.setEnabled(!bBlock);
		m_btnHomeTeam.setEnabled(!bBlock);
		m_btnReferee1.setEnabled(!bBlock);
		m_btnReferee2.setEnabled(!bBlock);
		m_btnLinesman1.setEnabled(!bBlock);
		m_btnLinesman2.setEnabled(!bBlock);
		m_btnScorekeeper.setEnabled(!bBlock);
	}
	
	private void blockAwayDivControls(boolean bBlock) {
		m_btnAwayDivision.setEnabled(!bBlock);
		m_btnAwayTeam.setEnabled(!bBlock);
	}

	// StartingRosterCallback
	@Override
	public void startingRosterDone(Team _team) { 
		// The home roster finishing opens the away roster; any other team ends the flow and hands
		// the completed game to the target fragment.
		if (_team.ID.contentEquals(m_game.homeTeam.ID))
			showStartingRosterDialog(false);
		else
			{
				dismiss();
				newGameCallback.newGameCreated(m_game);
			}
	}
	
	private void scrollToBottom() {
		if (m_scrollView != null)
			m_scrollView.smoothScrollTo(0, m_scrollView.getBottom());
	}
	
	/**
	 * Posted rather than called directly so that the league popup opens 200 ms after onCreateView
	 * has returned.
	 */
	private Runnable clickLeagueButton = new Runnable() {
		@Override
		public void run() {
			m_btnLeague.performClick();
		}
	};
	
	private void autoDropLeague() {		
		// Only a game without a league starts the chain, so reopening with a league already chosen
		// opens nothing.
		if (m_game.league == null) {
			Handler myHandler = new Handler();
			myHandler.postDelayed(clickLeagueButton, 200);
		}
	}
	
	/**
	 * When the label is one of the "No games ..." texts there is nothing to pick, so the home
	 * division list opens instead of the schedule list.
	 */
	private void autoDropScheduledGameOrHomeDiv() {
		if (m_btnScheduledGames.getText().toString().contains("No games"))
			m_btnHomeDivision.performClick();
		else
			m_btnScheduledGames.performClick();
			
	}
	
	/**
	 * These auto-opens act only when the next choice is still empty, so changing an earlier pick
	 * does not reopen lists that are already filled.
	 */
	private void autoDropHomeTeam() {
		if (m_game.homeTeam == null)
			m_btnHomeTeam.performClick();
	}

	private void autoDropAwayTeam() {
		if (m_game.awayTeam == null)
			m_btnAwayTeam.performClick();
	}
	
	private void autoDropReferee1() {
		if (m_game.referee1ID == null || m_game.referee1ID.isEmpty())
			m_btnReferee1.performClick();
	}
}
