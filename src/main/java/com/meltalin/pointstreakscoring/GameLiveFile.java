/*
 * Builds a live game report as XML from the in-memory Game and uploads it, along with a separate
 * clock status message, through the SendFile base. saveGame gathers every goal, penalty, goalie
 * change, faceoff, penalty shot and shootout attempt into one list through each event's addSorted.
 * It then writes nested elements through the shared XMLFile. Attributes are always added before
 * the openTag or createChild call they belong with, and each openTag needs a matching closeTag.
 * The penalty-state pass also sets timeLeft, offSetting and delayed on the Game's penalty events,
 * and fills two penalty-box lists that are written later. sendGameLive uploads the file saveGame
 * wrote, so saveGame has to succeed first.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One instance serves both uploads. Each send method sets the base class's post name, file name or
 * data before execute, and onPostExecute tells the two apart by that post name.
 */
public class GameLiveFile extends SendFile
{
	private static final String GAMES_FOLDER = "Games";
	private static final String GAME_LIVE_FILE = "GameLive.xml";

	/**
	 * Null until verifyGameLiveFile succeeds. Every put and add method writes through it, so they
	 * are only called from saveGame after that check.
	 */
	private XMLFile xmlFile;
	private Game m_game;
	private Terminal m_terminal;

	/**
	 * Optional; when it is null the upload results are dropped.
	 */
	private GameLiveFileCallback gameLiveFileCallback;

	public GameLiveFile(Game _game, Terminal _terminal, GameLiveFileCallback listener)
	{
		m_game = _game;
		m_terminal = _terminal;
		xmlFile = null;

		gameLiveFileCallback = null;
		
		if(listener != null)
		{
			gameLiveFileCallback = listener;
		}
	}

	/**
	 * Returns true only when the file was prepared and XMLFile.writeFile reported success, and
	 * false when the folder or file could not be set up. PSILive holds General (Settings with
	 * PeriodLengths, then Officials), Summary, GameState (CurrentState, LastEvent, optional
	 * PenaltyBox), HomeTeam, AwayTeam and PlayByPlay, in that order.
	 */
	public boolean saveGame(Context _context)
	{
		boolean saved = false;

		if(this.verifyGameLiveFile(_context))
		{
			List<GameEvent> gameEvents = new ArrayList<GameEvent>();

			// The same list feeds the game-state pass, the last event and the play-by-play, so all
			// three see the same order.
			this.addEventsSorted(gameEvents);

			//
			// Add XML data to file.
			//

			this.xmlFile.addAttribute("xmlns", "urn:www.scoring.example");
			this.xmlFile.addAttribute("BuildNumber", "v" + StaticUtil.getAppVersion(_context));
			this.xmlFile.openTag("PSILive");

			// putGeneral leaves General open and putSettings opens Settings inside it. The next
			// closeTag ends Settings, and the one after putOfficials ends General.
			this.putGeneral();
			this.putSettings();
			this.putPeriodLengths();
			this.xmlFile.closeTag();

			this.putOfficials();
			this.xmlFile.closeTag();

			// Summary is opened and closed inside putSummary, so it sits directly under PSILive.
			this.putSummary();

			// getCurrentState fills these with the penalties still running. They must exist before
			// putGameState, and they are written only after LastEvent.
			List<PenaltyEvent> homePenaltyBox = new ArrayList<PenaltyEvent>();
			List<PenaltyEvent> awayPenaltyBox = new ArrayList<PenaltyEvent>();

			this.putGameState(gameEvents, homePenaltyBox, awayPenaltyBox);

			this.putLastEvent(gameEvents);

			if((homePenaltyBox.size() > 0) || (awayPenaltyBox.size() > 0))
			{
				this.xmlFile.openTag("PenaltyBox");

				this.putPenaltyBox(homePenaltyBox);

				this.putPenaltyBox(awayPenaltyBox);

				this.xmlFile.closeTag();
			}
			// Closes the GameState element that putGameState opened and left open.
			this.xmlFile.closeTag();

			this.putTeam(true);
			this.putTeam(false);

			this.putPlayByPlay(gameEvents);

			// Ends PSILive; writeFile follows immediately.
			this.xmlFile.closeTag();

			saved = this.xmlFile.writeFile();
		}

		return(saved);
	}

	/**
	 * Creates the Games folder under the app's internal files directory when it is absent, then
	 * the empty GameLive.xml, and builds a new XMLFile on that path for this save. An IOException
	 * from creating the file is printed and gives false.
	 */
	private boolean verifyGameLiveFile(Context _context)
	{
		boolean verified = false;
		File fGames = new File(_context.getFilesDir(), GAMES_FOLDER);

		if(!fGames.exists())
		{
			fGames.mkdir();
		}

		try
		{
			File f = new File(_context.getFilesDir() + File.separator + GAMES_FOLDER, GAME_LIVE_FILE);

			if(!f.exists())
			{
				f.createNewFile();
			}

			this.xmlFile = new XMLFile(f.getPath());
		}
		catch(IOException e)
		{
			e.printStackTrace();

			return(verified);
		}

		if(this.xmlFile != null)
		{
			verified = true;
		}
		
		return(verified);
	}

	/**
	 * Ordering is left to each event's addSorted; this method only decides which events take part.
	 */
	private void addEventsSorted(List<GameEvent> gameEvents)
	{
		for(ShootoutAttempt shootoutAttempt : this.m_game.homeShootoutAttempts)
		{
			shootoutAttempt.addSorted(gameEvents);
		}

		for(ShootoutAttempt shootoutAttempt : this.m_game.awayShootoutAttempts)
		{
			shootoutAttempt.addSorted(gameEvents);
		}

		for(PenaltyShotEvent penaltyShotEvent : this.m_game.penaltyShots)
		{
			penaltyShotEvent.addSorted(gameEvents);
		}

		for(GoalEvent goalEvent : this.m_game.goals)
		{
			goalEvent.addSorted(gameEvents);
		}

		for(PenaltyEvent penaltyEvent : this.m_game.penalties)
		{
			penaltyEvent.addSorted(gameEvents);
		}

		this.addGoalieEventsForTeam(true, gameEvents);

		this.addGoalieEventsForTeam(false, gameEvents);

		for(FaceoffEvent faceoffEvent : this.m_game.faceoffs)
		{
			faceoffEvent.addSorted(gameEvents);
		}
	}

	/**
	 * Walks the team's goalie time-on records in list order. A record at period 1, second 0 is
	 * taken as the starter: it only seeds pulledID and is not added as an event. Every later
	 * record gets pulledID set to the previous record's player and is then added. For example,
	 * starter A at 1:0, then empty net E, then A again gives E.pulledID = A and the second A
	 * record pulledID = E.
	 */
	private void addGoalieEventsForTeam(boolean bHome, List<GameEvent> gameEvents)
	{
		Team team;

		if(bHome)
		{
			team = this.m_game.homeTeam;
		}
		else
		{
			team = this.m_game.awayTeam;
		}

		String pulledID = "";

		for(TimeOnEvent timeOn : team.goalieTimeOns)
		{
			if((timeOn.period == 1) && (timeOn.seconds == 0))
			{
				pulledID = timeOn.playerID;
			}
			else
			{
				timeOn.pulledID = pulledID;
				pulledID = timeOn.playerID;
				timeOn.addSorted(gameEvents);
			}
		}
	}

	/**
	 * Adds the league, division and team identifiers and opens General, leaving it open for
	 * Settings and Officials.
	 */
	private void putGeneral()
	{
		this.xmlFile.addAttribute("LeagueID", this.m_game.league.ID);
		this.xmlFile.addAttribute("HomeDivID", this.m_game.homeDivision.ID);
		this.xmlFile.addAttribute("HomeDivName", this.m_game.homeDivision.name);
		this.xmlFile.addAttribute("HomeTeamID", this.m_game.homeTeam.ID);
		this.xmlFile.addAttribute("HomeName", this.m_game.homeTeam.name);
		this.xmlFile.addAttribute("AwayDivName", this.m_game.awayDivision.name);
		this.xmlFile.addAttribute("AwayTeamID", this.m_game.awayTeam.ID);
		this.xmlFile.addAttribute("AwayName", this.m_game.awayTeam.name);
		this.xmlFile.openTag("General");
	}

	private void putSettings()
	{
		// Any positive league forwardTime writes yes; zero or a negative value writes no.
		// GameClock is always yes.
		this.xmlFile.addAttribute("ForwardTime", (this.m_game.league.forwardTime > 0) ? "yes" : "no");
		this.xmlFile.addAttribute("GameClock", "yes");
		this.xmlFile.addAttribute("SportType", this.m_game.league.sportName);
		this.xmlFile.openTag("Settings");
	}

	/**
	 * Writes one attribute per regular period and per overtime period from the home division. For
	 * example, three regular lengths of 20 and one overtime of 5 give P1, P2 and P3 = "20" and OT1
	 * = "5".
	 */
	private void putPeriodLengths()
	{
		int index;

		for(index = 0; index < this.m_game.homeDivision.regPeriodLengths.size(); index++)
		{
			this.xmlFile.addAttribute("P" + Integer.toString(index + 1), Integer.toString(this.m_game.homeDivision.regPeriodLengths.get(index)));
		}

		for(index = 0; index < this.m_game.homeDivision.otPeriodLengths.size(); index++)
		{
			this.xmlFile.addAttribute("OT" + Integer.toString(index + 1), Integer.toString(this.m_game.homeDivision.otPeriodLengths.get(index)));
		}

		this.xmlFile.createChild("PeriodLengths");
	}

	/**
	 * Each official element is written only for a non-empty ID, with the name looked up in the
	 * home division.
	 */
	private void putOfficials()
	{
		this.xmlFile.openTag("Officials");

		if((this.m_game.referee1ID != null) && (this.m_game.referee1ID.length() > 0))
		{
			this.xmlFile.addAttribute("Name", this.m_game.homeDivision.getOfficialByID(this.m_game.referee1ID).name);
			this.xmlFile.createChild("Referee");
		}

		if((this.m_game.referee2ID != null) && (this.m_game.referee2ID.length() > 0))
		{
			this.xmlFile.addAttribute("Name", this.m_game.homeDivision.getOfficialByID(this.m_game.referee2ID).name);
			this.xmlFile.createChild("Referee2");
		}

		if((this.m_game.linesman1ID != null) && (this.m_game.linesman1ID.length() > 0))
		{
			this.xmlFile.addAttribute("Name", this.m_game.homeDivision.getOfficialByID(this.m_game.linesman1ID).name);
			this.xmlFile.createChild("Linesman1");
		}

		if((this.m_game.linesman2ID != null) && (this.m_game.linesman2ID.length() > 0))
		{
			this.xmlFile.addAttribute("Name", this.m_game.homeDivision.getOfficialByID(this.m_game.linesman2ID).name);
			this.xmlFile.createChild("Linesman2");
		}

		this.xmlFile.closeTag();
	}

	private void putSummary()
	{
		this.xmlFile.openTag("Summary");
		this.xmlFile.addAttribute("Home", Integer.toString(this.m_game.countOfGoalsForTeam(true)));
		this.xmlFile.addAttribute("Away", Integer.toString(this.m_game.countOfGoalsForTeam(false)));
		this.xmlFile.createChild("Score");
		this.putSummaryForTeam(true);
		this.putSummaryForTeam(false);
		this.xmlFile.closeTag();
	}

	/**
	 * Writes one Period child for each period from 1 to getLastKnownPeriod, carrying goals, shots
	 * and penalty minutes for that period. A last known period of 0 leaves the team element empty.
	 */
	private void putSummaryForTeam(boolean bHome)
	{
		this.xmlFile.addAttribute("Name", (bHome ? this.m_game.homeTeam.name : this.m_game.awayTeam.name));
		this.xmlFile.openTag((bHome ? "Home" : "Away"));

		for(int index = 0; index < this.m_game.getLastKnownPeriod(); index++)
		{
			this.xmlFile.addAttribute("Num", Integer.toString((index + 1)));
			this.xmlFile.addAttribute("G", Integer.toString(this.m_game.countOfGoalsForTeamPeriod(bHome, index + 1)));
			this.xmlFile.addAttribute("S", Integer.toString(this.m_game.countOfShotsForTeamPeriod(bHome, index + 1)));
			this.xmlFile.addAttribute("PIM", Integer.toString(this.m_game.countOfPenaltyMinutesForTeamPeriod(bHome, index + 1)));
			this.xmlFile.createChild("Period");
		}

		this.xmlFile.closeTag();
	}

	/**
	 * Opens GameState and leaves it open, because saveGame still adds LastEvent and PenaltyBox
	 * inside it.
	 */
	private void putGameState(List<GameEvent> events, List<PenaltyEvent> homePenaltyBox, List<PenaltyEvent> awayPenaltyBox)
	{
		this.xmlFile.addAttribute("Status", this.m_game.getStatusDescription());
		this.xmlFile.addAttribute("Period", Integer.toString(this.m_game.period));
		this.xmlFile.addAttribute("Time", Integer.toString(this.m_game.seconds));
		this.xmlFile.openTag("GameState");
		this.xmlFile.addAttribute("Name", this.getCurrentState(events, homePenaltyBox, awayPenaltyBox));
		this.xmlFile.createChild("CurrentState");
	}

	/**
	 * Replays the event list in order to work out the manpower situation at the current game time.
	 * state counts the penalties still running. A goal by the team with the advantage during that
	 * stretch can free one penalized player and move state back by one. skaters starts at 5 and
	 * drops for each active penalty that isOffSettingPenaltyEvent does not report as offsetting;
	 * it is only used when state is 0.
	 */
	private String getCurrentState(List<GameEvent> events, List<PenaltyEvent> homePenaltyBox, List<PenaltyEvent> awayPenaltyBox)
	{
		// state grows with each active home penalty and shrinks with each active away penalty
		int state = 0;
		int skaters = 5;

		PenaltyEvent firstPenaltyFix = null;

		List<PenaltyEvent> homePenalties = new ArrayList<PenaltyEvent>();
		List<PenaltyEvent> awayPenalties = new ArrayList<PenaltyEvent>();

		// Event order matters here: a goal can only free a penalty that an earlier event has
		// already placed in a box.
		for(int index = 0; index < events.size(); index++)
		{
			GameEvent gameEvent = events.get(index);

			if (gameEvent instanceof PenaltyEvent)
			{
				PenaltyEvent penaltyEvent = (PenaltyEvent) gameEvent;

				// Penalties whose infraction is named misconduct never affect the manpower state.
				if (!this.m_game.homeDivision.getInfractionByID(penaltyEvent.infractionID).name.equalsIgnoreCase("misconduct"))
				{
					// A negative value means the penalty is later than the current clock, and it
					// is skipped.
					int timeSince = this.m_game.getSecondsApart(penaltyEvent.period, penaltyEvent.seconds, this.m_game.period, this.m_game.seconds);

					if (timeSince >= 0)
					{
						// For example, a 2.0 minute penalty that started 60 seconds before the
						// current clock gives 120 - 60 = 60 seconds left. At 120 or more seconds
						// elapsed the result is 0 or negative, and the penalty no longer counts.
						penaltyEvent.timeLeft = (int) (penaltyEvent.minutes * 60.0f) - timeSince;

						this.isOffSettingPenalty(penaltyEvent, events);

						if (penaltyEvent.teamID.contentEquals(this.m_game.homeTeam.ID))
						{
							// The delay is checked against the same team's earlier penalties
							// before this one is added, so a penalty never delays itself.
							this.addDelayTime(penaltyEvent, homePenalties);
							homePenalties.add(penaltyEvent);
						}
						else
						{
							this.addDelayTime(penaltyEvent, awayPenalties);
							awayPenalties.add(penaltyEvent);
						}

						// Only penalties with at least one second left go into the output boxes
						// and change state.
						if (penaltyEvent.timeLeft >= 1)
						{
							if (penaltyEvent.teamID.contentEquals(this.m_game.homeTeam.ID))
							{
								PenaltyEvent newPenalty = new PenaltyEvent(penaltyEvent);

								homePenaltyBox.add(newPenalty);

								state++;

								if (!this.isOffSettingPenaltyEvent(penaltyEvent, awayPenaltyBox))
								{
									skaters--;
								}
							}
							else
							{
								PenaltyEvent newPenalty = new PenaltyEvent(penaltyEvent);

								awayPenaltyBox.add(newPenalty);

								state--;

								if (!this.isOffSettingPenaltyEvent(penaltyEvent, homePenaltyBox))
								{
									skaters--;
								}
							}

							// Holds the earliest still-running penalty in event order; its length
							// bounds which goals are considered below.
							if (firstPenaltyFix == null)
							{
								firstPenaltyFix = penaltyEvent;
							}
						}
					}
				}
			}
			else if (gameEvent instanceof GoalEvent)
			{
				GoalEvent goalEvent = (GoalEvent) gameEvent;

				// Goals only matter while one side is short-handed. With equal penalty counts
				// state is 0 and goals are ignored.
				if ((firstPenaltyFix != null) && (state != 0))
				{
					if (!goalEvent.isShootout())
					{
						int timeSince = this.m_game.getSecondsApart(goalEvent.period, goalEvent.seconds, this.m_game.period, this.m_game.seconds);

						if (timeSince >= 0)
						{
							// The goal must fall within the first running penalty's length of now,
							// which is 120 seconds for a 2.0 minute penalty. A goal 90 seconds ago
							// counts; one 130 seconds ago does not.
							if(!(timeSince > ((firstPenaltyFix.minutes) * 60.0f)))
							{
								// A home goal while state is negative frees an away penalty, and
								// an away goal frees a home penalty only when state is positive.
								// So only the team with the advantage can shorten a penalty.
								if (gameEvent.teamID.contentEquals(this.m_game.homeTeam.ID))
								{
									if (state < 0)
									{
										if(this.freePenalizedPlayer(awayPenaltyBox, goalEvent))
										{
											state++;
										}
									}
								}
								else if (state > 0)
								{
									if(this.freePenalizedPlayer(homePenaltyBox, goalEvent))
									{
										state--;
									}
								}
							}
						}
					}
				}
			}
		}

		// Negative state favours home and positive favours away; -1 or 1 is a single advantage,
		// and anything beyond is two. At even state, skaters below 4 gives 3 on 3, exactly 4 gives
		// 4 on 4, and otherwise even strength. The returned strings go unchanged into the
		// CurrentState Name attribute.
		return((state < 0) ? ((state < -1) ? "Home Power Player (2 man adv)" : "Home Power Player") : ((state > 0) ? ((state > 1) ? "Away Power Player (2 man adv)" : "Away Power Play") : ((skaters < 4) ? "3 on 3" : ((skaters == 4) ? "4 on 4" : "Even Strength"))));
	}

	/**
	 * Pairs a penalty with the first non-offsetting penalty of the other team in the list whose
	 * time matches by isTimeEqualToEvent. Both are marked offSetting, so neither can pair again.
	 */
	private boolean isOffSettingPenalty(PenaltyEvent penalty, List<GameEvent> events)
	{
		if(!penalty.offSetting)
		{
			for(GameEvent gameEvent : events)
			{
				if (gameEvent instanceof PenaltyEvent)
				{
					PenaltyEvent otherPenalty = (PenaltyEvent) gameEvent;

					if(!otherPenalty.offSetting && !otherPenalty.teamID.contentEquals(penalty.teamID))
					{
						if(penalty.isTimeEqualToEvent(otherPenalty))
						{
							otherPenalty.offSetting = true;
							penalty.offSetting = true;

							return(true);
						}
					}
				}
			}
		}
		else
		{
			return(true);
		}

		return(true);
	}

	/**
	 * Does the same pairing as isOffSettingPenalty, but searches the penalties already in the
	 * opposing output box, so a match marks that box entry as offsetting too.
	 */
	private boolean isOffSettingPenaltyEvent(PenaltyEvent penalty, List<PenaltyEvent> events)
	{
		if(!penalty.offSetting)
		{
			for(PenaltyEvent otherPenalty : events)
			{
				if(!otherPenalty.offSetting && !otherPenalty.teamID.contentEquals(penalty.teamID))
				{
					if(penalty.isTimeEqualToEvent(otherPenalty))
					{
						otherPenalty.offSetting = true;
						penalty.offSetting = true;

						return(true);
					}
				}
			}
		}
		else
		{
			return(true);
		}

		return(true);
	}

	/**
	 * Applies only when the same team already has two or more earlier penalties. The first
	 * non-offsetting one in the list decides. If the new penalty began before that one ran out,
	 * the new penalty is marked delayed and its timeLeft grows by what remained. For example, an
	 * earlier 2.0 minute penalty and a new one 30 seconds later give the new timeLeft an extra 120
	 * - 30 = 90.
	 */
	private void addDelayTime(PenaltyEvent penalty, List<PenaltyEvent> penaltyBox)
	{
		if(penaltyBox.size() >= 2)
		{
			for(PenaltyEvent otherPenalty : penaltyBox)
			{
				if(!otherPenalty.offSetting)
				{
					int timeSince = this.m_game.getSecondsApart(otherPenalty.period, otherPenalty.seconds, penalty.period, penalty.seconds);

					if(timeSince < (otherPenalty.minutes * 60.0f))
					{
						penalty.delayed = true;
						// Adding a float to the int timeLeft with += narrows the sum back to int,
						// dropping any fraction.
						penalty.timeLeft += ((otherPenalty.minutes * 60.0f) - timeSince);
					}

					// Returning here means only that first non-offsetting penalty is compared,
					// whether or not it delayed the new one.
					return;
				}
			}
		}
	}

	/**
	 * Frees at most one player per goal, scanning the box in order. Offsetting penalties and those
	 * named major, misconduct or match are passed over. A double minor less than 120 seconds old
	 * is restarted and false is returned, so state does not change. Otherwise the first eligible
	 * penalty is removed and true is returned; false means nothing qualified.
	 */
	private boolean freePenalizedPlayer(List<PenaltyEvent> box, GoalEvent goal)
	{
		boolean freed = true;

		for(int index = 0; index < box.size(); index++)
		{
			PenaltyEvent penalty = box.get(index);

			if(!penalty.offSetting)
			{
				if (this.m_game.homeDivision.getInfractionByID(penalty.infractionID).name.equalsIgnoreCase("major") || this.m_game.homeDivision.getInfractionByID(penalty.infractionID).name.equalsIgnoreCase("misconduct") || this.m_game.homeDivision.getInfractionByID(penalty.infractionID).name.equalsIgnoreCase("match"))
				{
					continue;
				}
				else if (this.m_game.homeDivision.getInfractionByID(penalty.infractionID).name.equalsIgnoreCase("double minor") && (this.m_game.getSecondsApart(penalty.period, penalty.seconds, this.m_game.period, this.m_game.seconds) < 120))
				{
					// Restarting as a 2.0 minute penalty from the goal time leaves the second half
					// of the double minor still to serve.
					penalty.period = goal.period;
					penalty.seconds = goal.seconds;
					penalty.minutes = 2.0f;

					return(false);
				}
			}
			else
			{
				continue;
			}

			freed = true;

			// After removal, the entry that followed now sits at index, so the loop below starts
			// with it.
			box.remove(index);

			// Only the first delayed penalty after the freed one is updated. Its timeLeft becomes
			// its full length minus the time since the goal, and then the method returns.
			for(int dindex = index; dindex < box.size(); dindex++)
			{
				PenaltyEvent delayedPenalty = box.get(dindex);

				if(!delayedPenalty.delayed)
				{
					continue;
				}
				else
				{
					int timeSince = this.m_game.getSecondsApart(goal.period, goal.seconds, this.m_game.period, this.m_game.seconds);

					if(timeSince >= 0)
					{
						delayedPenalty.timeLeft = (int) (delayedPenalty.minutes * 60.0f) - timeSince;
					}

					return(freed);
				}
			}

			return(freed);
		}

		return(false);
	}

	/**
	 * Writes one Player element per entry with its remaining seconds; saveGame calls this inside
	 * PenaltyBox with the home box first.
	 */
	private void putPenaltyBox(List<PenaltyEvent> penaltyBox)
	{
		for(PenaltyEvent penalty : penaltyBox)
		{
			this.xmlFile.addAttribute("TeamID", penalty.teamID);
			this.xmlFile.addAttribute("PlayerID", Team.getPlayerIDFixed(penalty.playerID));
			this.xmlFile.addAttribute("Severity", this.m_game.homeDivision.severities.get(penalty.severityIndex).name);
			this.xmlFile.addAttribute("Infraction", this.m_game.homeDivision.getInfractionByID(penalty.infractionID).name);
			this.xmlFile.addAttribute("Minutes", Float.toString(penalty.minutes));
			this.xmlFile.addAttribute("Period", Integer.toString(penalty.period));
			this.xmlFile.addAttribute("Time", Integer.toString(penalty.seconds));
			this.xmlFile.addAttribute("TimeLeft", Integer.toString(penalty.timeLeft));
			this.xmlFile.createChild("Player");
		}
	}

	/**
	 * Takes the final entry of the sorted list. An empty game writes no LastEvent element.
	 */
	private void putLastEvent(List<GameEvent> events)
	{
		int count = events.size();

		if(count >= 1)
		{
			GameEvent event = events.get(count - 1);

			this.addEventXML(event, false);
			this.xmlFile.createChild("LastEvent");
		}
	}

	/**
	 * Players are written before goalies inside each team element.
	 */
	private void putTeam(boolean bHome)
	{
		this.xmlFile.openTag((bHome ? "HomeTeam" : "AwayTeam"));
		this.addPlayers(bHome);

		this.addGoalies(bHome);
		this.xmlFile.closeTag();
	}

	private void addPlayers(boolean bHome)
	{
		Team team;

		if(bHome)
		{
			team = this.m_game.homeTeam;
		}
		else
		{
			team = this.m_game.awayTeam;
		}

		// Only players marked inGame are written. Goals, assists and penalty minutes come from the
		// Game's counts, while shots on goal come from the player.
		for(Player player : team.players)
		{
			if(player.inGame)
			{
				this.xmlFile.addAttribute("PlayerID", Team.getPlayerIDFixed(player.ID));
				this.xmlFile.addAttribute("Name", player.name);
				this.xmlFile.addAttribute("Number", player.activeJersey);
				this.xmlFile.addAttribute("Pos", player.pos);
				this.xmlFile.addAttribute("G", Integer.toString(this.m_game.countOfGoalsForPlayer(player)));
				this.xmlFile.addAttribute("A", Integer.toString(this.m_game.countOfAssistsForPlayer(player)));
				this.xmlFile.addAttribute("SOG", Integer.toString(player.shotsOn));
				this.xmlFile.addAttribute("PIM", Integer.toString(this.m_game.countOfPenaltyMinutesForPlayer(player)));
				this.xmlFile.createChild("Player");
			}
		}
	}

	private void addGoalies(boolean bHome)
	{
		Team team;

		if(bHome)
		{
			team = this.m_game.homeTeam;
		}
		else
		{
			team = this.m_game.awayTeam;
		}

		for(Goalie goalie : team.goalies)
		{
			if(goalie.inGame)
			{
				this.xmlFile.addAttribute("PlayerID", Team.getPlayerIDFixed(goalie.ID));
				this.xmlFile.addAttribute("Name", goalie.name);
				this.xmlFile.addAttribute("Number", goalie.activeJersey);

				int goalsAgainst = this.m_game.countOfGoalsAgainstGoalieForTeam(goalie, team);
				int goalieSaves = goalie.countOfSaves();

				// Shots against are saves plus goals against; for example, 25 saves and 3 goals
				// give SA 28.
				this.xmlFile.addAttribute("SA", Integer.toString(goalieSaves + goalsAgainst));
				this.xmlFile.addAttribute("GA", Integer.toString(goalsAgainst));
				this.xmlFile.addAttribute("SAV", Integer.toString(goalieSaves));

				// With no goalie in net every goalie gets InNet No; otherwise only the one whose
				// ID matches gets Yes.
				Goalie goalieInNet = this.m_game.getGoalieInNetForTeam(team);

				if(goalieInNet == null)
				{
					this.xmlFile.addAttribute("InNet", "No");
				}
				else
				{
					this.xmlFile.addAttribute("InNet", (goalieInNet.ID.contentEquals(goalie.ID) ? "Yes" : "No"));
				}

				this.xmlFile.addAttribute("PIM", Integer.toString(this.m_game.countOfPenaltyMinutesForPlayer(goalie)));

				// A goalie is Starter when it matches getStartingGoalie and Backup otherwise,
				// including when no starter is found.
				Goalie starting = team.getStartingGoalie();

				if(starting != null)
				{
					this.xmlFile.addAttribute("Type", (starting.ID.contentEquals(goalie.ID) ? "Starter" : "Backup"));
				}
				else
				{
					this.xmlFile.addAttribute("Type", "Backup");
				}

				this.xmlFile.addAttribute("Minutes", Integer.toString(this.m_game.getMinutesPlayedForGoalie(goalie, team)));
				this.xmlFile.createChild("Goalie");
			}
		}
	}

	/**
	 * Groups events into Period elements inside PlayByPlay, opening a new one whenever the period
	 * changes between consecutive events. Period 1 is always opened first, even when the first
	 * event is later. Events out of period order would open a second Period element with a
	 * repeated Num.
	 */
	private void putPlayByPlay(List<GameEvent> events)
	{
		int period = 1;

		this.xmlFile.openTag("PlayByPlay");
		this.xmlFile.addAttribute("Num", Integer.toString(period));
		this.xmlFile.openTag("Period");

		for(GameEvent event : events)
		{
			// Clamps the stored values on the Game's events, so later reads see the corrected
			// period and seconds.
			if(event.period < 1)
			{
				event.period = 1;
			}

			if(event.seconds < 0)
			{
				event.seconds = 0;
			}

			if(period != event.period)
			{
				this.xmlFile.closeTag();

				period = event.period;

				// Periods beyond countOfAllPeriodLengths are labelled SO; for example, a count of
				// 4 makes period 5 become SO.
				if(period > this.m_game.homeDivision.countOfAllPeriodLengths())
				{
					this.xmlFile.addAttribute("Num", "SO");
				}
				else
				{
					this.xmlFile.addAttribute("Num", Integer.toString(period));
				}

				this.xmlFile.openTag("Period");
			}

			this.addEventXML(event, false);
			this.xmlFile.createChild("Event");
		}

		this.xmlFile.closeTag();
		this.xmlFile.closeTag();
	}

	/**
	 * Adds the attributes for one event, chosen by its runtime type, ahead of the caller's
	 * createChild, with EventID always added last. steva picks Seconds instead of Time as the
	 * clock attribute name, and it drops goalie time-on details entirely, leaving only EventID.
	 */
	private void addEventXML(GameEvent event, boolean steva)
	{
		String time;

		if(steva)
		{
			time = "Seconds";
		}
		else
		{
			time = "Time";
		}

		if (event instanceof GoalEvent)
		{
			GoalEvent goal = (GoalEvent)event;

			this.xmlFile.addAttribute("Type", event.name);
			this.xmlFile.addAttribute("TeamID", event.teamID);
			this.xmlFile.addAttribute("PlayerID", Team.getPlayerIDFixed(event.playerID));
			this.xmlFile.addAttribute("A1", Team.getPlayerIDFixed(goal.assist1));
			this.xmlFile.addAttribute("A2", Team.getPlayerIDFixed(goal.assist2));
			this.xmlFile.addAttribute("Flag", goal.getGoalType());
			this.xmlFile.addAttribute("Period", Integer.toString(event.period));
			this.xmlFile.addAttribute(time, Integer.toString(event.seconds));
		}
		else if(event instanceof PenaltyEvent)
		{
			PenaltyEvent penalty = (PenaltyEvent)event;

			this.xmlFile.addAttribute("Type", event.name);
			this.xmlFile.addAttribute("TeamID", event.teamID);
			this.xmlFile.addAttribute("PlayerID", Team.getPlayerIDFixed(event.playerID));
			this.xmlFile.addAttribute("Severity", this.m_game.homeDivision.severities.get(penalty.severityIndex).name);
			this.xmlFile.addAttribute("Infraction", this.m_game.homeDivision.getInfractionByID(penalty.infractionID).name);
			this.xmlFile.addAttribute("Minutes", Float.toString(penalty.minutes));
			this.xmlFile.addAttribute("Period", Integer.toString(event.period));
			this.xmlFile.addAttribute(time, Integer.toString(event.seconds));
		}
		else if(event instanceof TimeOnEvent)
		{
			if(steva)
			{
				return;
			}

			TimeOnEvent timeOn = (TimeOnEvent)event;

			// A time-on for the empty-net ID is reported as the goalie being pulled; any other
			// player ID is a goalie entering.
			if(timeOn.playerID.contentEquals(Constants.EMPTY_NET_ID))
			{
				this.xmlFile.addAttribute("Type", "GoaliePulled");
				this.xmlFile.addAttribute("TeamID", timeOn.teamID);
				this.xmlFile.addAttribute("PlayerID", Team.getPlayerIDFixed(timeOn.playerID));
			}
			else
			{
				this.xmlFile.addAttribute("Type", "GoalieEntered");
				this.xmlFile.addAttribute("Team", timeOn.teamID);
				this.xmlFile.addAttribute("PlayerID", Team.getPlayerIDFixed(timeOn.playerID));
			}

			this.xmlFile.addAttribute("Period", Integer.toString(timeOn.period));
			this.xmlFile.addAttribute(time, Integer.toString(timeOn.seconds));
		}
		else if (event instanceof FaceoffEvent)
		{
			FaceoffEvent faceoff = (FaceoffEvent)event;

			this.xmlFile.addAttribute("Type", event.name);
			this.xmlFile.addAttribute("TeamID", event.teamID);

			// When the faceoff's team is home, playerID is the winner; otherwise awayPlayerID is.
			// Either way, playerID holds the home-side player and awayPlayerID the away one.
			if(faceoff.teamID.contentEquals(this.m_game.homeTeam.ID))
			{
				this.xmlFile.addAttribute("PlayerWonID", Team.getPlayerIDFixed(faceoff.playerID));
				this.xmlFile.addAttribute("PlayerLostID", Team.getPlayerIDFixed(faceoff.awayPlayerID));
			}
			else
			{
				this.xmlFile.addAttribute("PlayerWonID", Team.getPlayerIDFixed(faceoff.awayPlayerID));
				this.xmlFile.addAttribute("PlayerLostID", Team.getPlayerIDFixed(faceoff.playerID));
			}

			this.xmlFile.addAttribute("Period", Integer.toString(event.period));
			this.xmlFile.addAttribute(time, Integer.toString(event.seconds));
		}
		else if (event instanceof PenaltyShotEvent)
		{
			PenaltyShotEvent penaltyShot = (PenaltyShotEvent)event;

			this.xmlFile.addAttribute("Type", event.name);
			this.xmlFile.addAttribute("TeamID", event.teamID);
			this.xmlFile.addAttribute("PlayerID", Team.getPlayerIDFixed(event.playerID));
			this.xmlFile.addAttribute("Scored", (penaltyShot.scored ? "Yes" : "No"));
			this.xmlFile.addAttribute("Period", Integer.toString(event.period));
			this.xmlFile.addAttribute(time, Integer.toString(event.seconds));
		}
		else if (event instanceof ShootoutAttempt)
		{
			ShootoutAttempt shootoutAttempt = (ShootoutAttempt)event;

			this.xmlFile.addAttribute("Type", event.name);
			this.xmlFile.addAttribute("TeamID", event.teamID);
			this.xmlFile.addAttribute("PlayerID", event.playerID);

			// Any positive scored value writes Scored Yes, and exactly 2 also writes GWG Yes.
			// Shootout attempts carry no period or time attributes.
			if(shootoutAttempt.scored > 0)
			{
				this.xmlFile.addAttribute("Scored", "Yes");
			}
			else
			{
				this.xmlFile.addAttribute("Scored", "No");
			}

			if(shootoutAttempt.scored == 2)
			{
				this.xmlFile.addAttribute("GWG", "Yes");
			}
			else
			{
				this.xmlFile.addAttribute("GWG", "No");
			}
		}
		else
		{
			this.xmlFile.addAttribute("Type", event.name);
			this.xmlFile.addAttribute("TeamID", event.teamID);

			// Timeout events carry no player attribute.
			if(!event.name.contentEquals("Timeout"))
			{
				this.xmlFile.addAttribute("PlayerID", Team.getPlayerIDFixed(event.playerID));
			}

			this.xmlFile.addAttribute("Period", Integer.toString(event.period));
			this.xmlFile.addAttribute(time, Integer.toString(event.seconds));
		}

		this.xmlFile.addAttribute("EventID", event.uniqueID);
	}

	/**
	 * Uploads the file last written by saveGame as a multipart post; demo games send nothing.
	 * Credentials and the app version go in the query string, with each user value encoded by
	 * Uri.encode.
	 */
	public void sendGameLive(Context _context)
	{
		if(!this.m_game.demo)
		{
			String strPost = "/gamepbppost.php?GameID=" + this.m_game.ID;
			String url = "https://secure.scoring.example/terminal" + strPost + "&terminal=" + this.m_terminal.ID + "&tpword=" + Uri.encode(this.m_terminal.tpassword) + "&tuname=" + Uri.encode(this.m_terminal.tusername) + "&lpword=" + Uri.encode(this.m_terminal.loginUser.password) + "&luname=" + Uri.encode(this.m_terminal.loginUser.username) + "&ver=" + "v" + StaticUtil.getAppVersion(_context);
			File file = new File(_context.getFilesDir() + File.separator + GAMES_FOLDER, GAME_LIVE_FILE);

			this.m_bMultiPart = true;
			this.m_serverPostName = "gamepost";
			this.m_serverFileName = "game_pbp.xml";

			this.setFile(file);
			this.setUrl(url);
			this.execute();
		}
	}

	/**
	 * Posts a comma-separated clock line in place of a file; demo games send nothing. For example,
	 * a running clock in period 2 at 300 seconds, where lengthInAllPeriods(2) is 20, gives
	 * started, the game ID, today's date as yyyy-MM-dd, 300, 2, 1200, the post sequence and the
	 * status.
	 */
	public void sendClockString(Context _context, boolean clockRunning)
	{
		if(!this.m_game.demo)
		{
			String strPost = "/postgameclock.php?gameid=" + this.m_game.ID;
			String url = "https://secure.scoring.example/terminal" + strPost + "&terminal=" + this.m_terminal.ID + "&tpword=" + Uri.encode(this.m_terminal.tpassword) + "&tuname=" + Uri.encode(this.m_terminal.tusername) + "&lpword=" + Uri.encode(this.m_terminal.loginUser.password) + "&luname=" + Uri.encode(this.m_terminal.loginUser.username) + "&ver=" + "v" + StaticUtil.getAppVersion(_context);

			this.m_bFile = false;
			this.m_bMultiPart = true;
			this.m_serverPostName = "clockpost";
			this.m_serverFileName = "gameclockdata";

			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");

			this.m_data = (clockRunning ? "started," : "stopped,");
			this.m_data += (this.m_game.ID + "," + simpleDate.format(calendar.getTime()) + "," + Integer.toString(this.m_game.seconds) + "," + Integer.toString(this.m_game.period) + "," + Integer.toString(this.m_game.homeDivision.lengthInAllPeriods(this.m_game.period)*60) + "," + Integer.toString(this.m_game.postSequence) + "," + this.m_game.getStatusDescription());

			this.setUrl(url);
			this.execute();
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	/**
	 * Reports success only for HTTP status 200, and the post name set by the send method decides
	 * which callback runs.
	 */
	@Override
	protected void onPostExecute(String data)
	{
		super.onPostExecute(data);

		if(this.gameLiveFileCallback != null)
		{
			if(this.m_serverPostName.contentEquals("clockpost"))
			{
				this.gameLiveFileCallback.gameLiveClockSent((this.m_responseCode == 200));
			}
			else
			{
				this.gameLiveFileCallback.gameLiveFileSent((this.m_responseCode == 200));
			}
		}
	}
}
