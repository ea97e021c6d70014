/*
 * Keeps the scoring record of one game between a home and an away team, and derives clock text,
 * scores, shot totals, penalty minutes, goalie time and a status label from it. Events come in
 * through the add methods, each of which passes its list to the event's own sorted-insert method.
 * The clock state in period and seconds is advanced by incrementClock, checked by isEndofPeriod,
 * moved on by autoStartNextPeriod and saved by clockStopped. Period lengths, shootout and
 * real-time settings come from homeDivision, and sport type, clock direction and pro mode come
 * from league, so both must be set before most clock, status and goalie methods run. Soccer counts
 * seconds as cumulative game time and converts them to per-period seconds when events are
 * recorded, while other sports restart seconds at each period.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Game {

	public String ID;
	public Team homeTeam;
	public Team awayTeam;
	public Division homeDivision;
	public Division awayDivision;
	public String referee1ID;
	public String referee2ID;
	public String linesman1ID;
	public String linesman2ID;
	public String scorekeeperID;
	public String rinkID;

	/**
	 * Sequence counter, kept at zero by both the constructor and resetGame.
	 */
	public int postSequence;		// default is 0
	public int postPonePeriod;		// default is 0
	public int postPoneSeconds;		// default is 0
	public int attendance;			// default is 0
	public String privateNotes;		// default is empty string
	public String publicNotes;		// default is empty string
	public String firstStarID;		// default is empty string
	public String secondStarID;		// default is empty string
	public String thirdStarID;		// default is empty string
	/**
	 * Holds one of the STATUS_ constants; any value not listed in getStatusDescription's switch,
	 * including STATUS_IN_PROGRESS, reaches its clock-driven default branch.
	 */
	int status;						// default is 0
	/**
	 * The per-type event lists are created once in the constructor and only cleared afterwards, so
	 * outside references to them stay valid across resetGame.
	 */
	public List<GoalEvent> goals;
	public List<PenaltyEvent> penalties;
	public List<PenaltyShotEvent> penaltyShots;
	public List<GameEvent> timeOuts;
	public List<FaceoffEvent> faceoffs;
	public List<SubstitutionEvent> substitutions;
	/**
	 * Each shootout attempt's scored field is read as 0 for a miss, 1 for a goal and 2 for the
	 * game-winning goal, which determineGameWinningShootoutGoal assigns.
	 */
	public List<ShootoutAttempt> homeShootoutAttempts;
	public List<ShootoutAttempt> awayShootoutAttempts;
	public int homeCorners;
	public int awayCorners;		// default is 0
	public int newPlayerCounter;	// default is 0
	public League league;
	public Calendar startDate;
	public Calendar endDate;
	/**
	 * Current clock position; period is 1-based, and seconds means elapsed seconds in the period,
	 * or cumulative game seconds for soccer.
	 */
	protected int period;
	protected int seconds;
	/**
	 * Position at the most recent clockStopped call; getLastKnownPeriod uses it when no event
	 * carries a later period.
	 */
	public int lastStopPeriod;
	public int lastStopSeconds;

	// status
	public static final int STATUS_NOT_STARTED = 0;
	public static final int STATUS_POSTPONED = 2;
	public static final int STATUS_HOME_FORFEIT = 3;
	public static final int STATUS_AWAY_FORFEIT = 4;
	public static final int STATUS_COMPLETE = 5;
	public static final int STATUS_BOTH_FORFEIT = 6;
	public static final int STATUS_UNOFFICIAL = 7;
	public static final int STATUS_UNVERIFIED = 8;
	public static final int STATUS_DELETE_GAME = 9;

	/**
	 * Has no case in getStatusDescription, so an in-progress game gets its label from the clock
	 * and score logic in the default branch.
	 */
	public static final int STATUS_IN_PROGRESS = 1;

	/**
	 * Set to true by the constructor and by resetGame; nothing in this class clears it.
	 */
	public boolean dirty;

	public boolean demo;

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int sec) {
		seconds = sec;
	}


	/**
	 * Starts a game with ID "0", period 1, zero seconds and start and end times at the current
	 * moment; teams, divisions and league stay unset until the caller assigns them.
	 */
	public Game() {
		// defaults
		ID = "0";
		postSequence = 0;
		postPonePeriod = 0;
		postPoneSeconds = 0;
		attendance = 0;
		privateNotes = "";
		publicNotes = "";
		firstStarID = "";
		secondStarID = "";
		thirdStarID = "";
		status = STATUS_NOT_STARTED;
		homeCorners = 0;
		awayCorners = 0;
		newPlayerCounter = 0;
		league = null;

		// internal
		demo = false;
		homeDivision = null;
		awayDivision = null;

		// Calendar.getInstance uses the default time zone and locale, so the start and end
		// defaults are the device's current local date and time.
		startDate = Calendar.getInstance();	// defaults to current date/time
		endDate = Calendar.getInstance();

		goals = new ArrayList<>();
		penalties = new ArrayList<>();
		penaltyShots = new ArrayList<>();
		timeOuts = new ArrayList<>();
		homeShootoutAttempts = new ArrayList<>();
		awayShootoutAttempts = new ArrayList<>();
		faceoffs = new ArrayList<>();
		substitutions = new ArrayList<>();
		period = 1;
		seconds = 0;
		lastStopPeriod = 1;
		lastStopSeconds = 0;
		dirty = true;
	}

	/**
	 * Returns the game to its pre-start state while keeping ID, teams, divisions, league and the
	 * demo flag. Lists are cleared in place rather than replaced.
	 */
	public void resetGame() {
		// defaults
		postSequence = 0;
		postPonePeriod = 0;
		postPoneSeconds = 0;
		attendance = 0;
		privateNotes = "";
		publicNotes = "";
		firstStarID = "";
		secondStarID = "";
		thirdStarID = "";
		status = STATUS_NOT_STARTED;
		homeCorners = 0;
		awayCorners = 0;
		startDate = Calendar.getInstance();	// defaults to current date/time
		endDate = Calendar.getInstance();
		newPlayerCounter = 0;

		// internal
		goals.clear();
		penalties.clear();
		penaltyShots.clear();
		timeOuts.clear();
		homeShootoutAttempts.clear();
		awayShootoutAttempts.clear();
		faceoffs.clear();
		substitutions.clear();
		period = 1;
		seconds = 0;
		lastStopPeriod = 1;
		lastStopSeconds = 0;
		dirty = true;
	}

	/**
	 * Formats as month abbreviation, day and year, for example "Mar 05, 2021", using the default
	 * locale; stringDateToCalendar parses the same pattern.
	 */
	public static String calendarToDateString(Calendar c) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");

		return sdf.format(c.getTime());
	}

	/**
	 * Produces the 24-hour "HH:mm" text that both stringTimeToCalendar methods read back.
	 */
	public static String calendarToClockString(Calendar c) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		return sdf.format(c.getTime());

	}

	/**
	 * Copies only year, month and day from the parsed text into c, leaving c's time of day
	 * unchanged. If parsing fails, tmp keeps the current moment, so c receives today's date.
	 */
	public static Calendar stringDateToCalendar(String date, Calendar c) {
		Calendar tmp = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		try {
			tmp.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		c.set(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH));
		return c;
	}

	/**
	 * Only hour and minute of the returned Calendar are meaningful: parsing "HH:mm" fills the date
	 * fields with the formatter's default epoch date. On a parse failure the current date and time
	 * are returned instead.
	 */
	public static Calendar stringTimeToCalendar(String time) {
		Calendar tmp = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			tmp.setTime(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return tmp;
	}

	/**
	 * Replaces only the hour and minute of c, keeps its date, and returns c itself. Like the other
	 * parsers, a failed parse falls back to the current hour and minute.
	 */
	public static Calendar stringTimeToCalendar(String time, Calendar c) {
		Calendar tmp = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			tmp.setTime(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), tmp.get(Calendar.HOUR_OF_DAY), tmp.get(Calendar.MINUTE));
		return c;
	}

	public void setStartDatePortion(Calendar date) {
		// Calendar.set with three fields leaves the hour and minute of startDate as they were, so
		// date and time can be edited separately.
		startDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Keeps startDate's day and takes hour and minute from timePortion; seconds and milliseconds
	 * already in startDate are left as they are.
	 */
	public void setStartTimePortion(Calendar timePortion) {
		startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), timePortion.get(Calendar.HOUR_OF_DAY), timePortion.get(Calendar.MINUTE));
	}

	public void setEndTimePortion(Calendar timePortion) {
		endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH), timePortion.get(Calendar.HOUR_OF_DAY), timePortion.get(Calendar.MINUTE));
	}

	/**
	 * Compares the given ID with the home or away division's ID, and returns false when that
	 * division has not been set.
	 */
	public boolean isDivisionEqualTo(String _id, boolean bHomeDiv) {
		boolean bResult = false;
		if (bHomeDiv) {
			if (homeDivision != null) {
				if (homeDivision.ID.contentEquals(_id)) {
					bResult = true;
				}

			}
		}
		else {
			if (awayDivision != null) {

				if (awayDivision.ID.contentEquals(_id)) {
					bResult = true;
				}
			}
		}

		return bResult;
	}

	public void addGoalEvent(GoalEvent goal) {
		goal.addGoalSorted(goals);
	}

	public void addPenaltyEvent(PenaltyEvent penaltyEvent) {
		penaltyEvent.addPenaltySorted(penalties);
	}

	public void addPenaltyShotEvent(PenaltyShotEvent penaltyShotEvent) {
		penaltyShotEvent.addPenaltyShotSorted(penaltyShots);
	}

	public void addTimeOutEvent(GameEvent timeOutEvent) {
		timeOutEvent.addSorted(timeOuts);
	}

	/**
	 * Besides storing the event, updates both players' faceoff counters: each takes part, and the
	 * one whose team matches teamID is credited with the win. Both IDs are expected to resolve to
	 * players on their rosters.
	 */
	public void addFaceoffEvent(FaceoffEvent faceoffEvent) {
		faceoffEvent.addFaceoffSorted(faceoffs);

		Player homePlayer = homeTeam.getPlayerByID(faceoffEvent.playerID);
		Player awayPlayer = awayTeam.getPlayerByID(faceoffEvent.awayPlayerID);
		if (faceoffEvent.teamID.contentEquals(homeTeam.ID)) {
			homePlayer.faceoffsWon++;
			homePlayer.faceoffs++;
			awayPlayer.faceoffs++;
		}
		else {
			awayPlayer.faceoffsWon++;
			awayPlayer.faceoffs++;
			homePlayer.faceoffs++;
		}
	}

	public void addSubstitutionEvent(SubstitutionEvent substitutionEvent) {
		substitutionEvent.addSubstitutionSorted(substitutions);
	}

	/**
	 * Passing -1 for either argument uses the current clock value. When the league counts the
	 * clock down (forwardTime 0), elapsed seconds are converted to time remaining before
	 * formatting.
	 */
	public String getClockFromSeconds(int _seconds, int _period) {
		int nSeconds = _seconds;
		int nPeriod = _period;

		if (nSeconds == -1) {
			nSeconds = seconds;
		}

		if (nPeriod == -1) {
			nPeriod = period;
		}

		if (league.forwardTime == 0) {
			nSeconds = toggleReverseSeconds(nSeconds, nPeriod);
		}

		return getClockFromSecondsNoCheck(nSeconds);
	}


	/**
	 * Formats seconds as minutes and seconds with no direction check; 125 gives minutes (125 - 5)
	 * / 60 = 2 and seconds 5, so "02:05". Minutes are not wrapped into hours, so 3725 gives
	 * "62:05".
	 */
	public String getClockFromSecondsNoCheck(int _seconds) {
		String sClock = "";
		int nSeconds = _seconds;

		int nMinutes = (nSeconds - nSeconds % 60) / 60;
		nSeconds = nSeconds % 60;
		sClock = String.format("%02d:%02d", nMinutes, nSeconds);

		return sClock;
	}

	/**
	 * Soccer seconds are cumulative across the game, so they are rebased to the start of the
	 * current period before an event is stamped; other sports already count per period.
	 */
	public int getPeriodSecondsForEvent() {
		int nEventSeconds;
		if (league != null) {
			if (league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
				// convert game seconds to period seconds for recording
				nEventSeconds = convertSoccerGameSecondsToPeriodSeconds(seconds, period);
			}
			else {
				nEventSeconds = seconds;
			}
		}
		else {
			nEventSeconds = seconds;
		}

		return nEventSeconds;
	}

	/**
	 * Subtracts the division's seconds total for the period before this one; with a total of 2700
	 * and game second 2760, the event is stored at 60. A clock reading below that total clamps to
	 * 0 instead of going negative.
	 */
	public int convertSoccerGameSecondsToPeriodSeconds(int _seconds, int _period) {
		int nResult = _seconds;
		int nPreviousTotalSeconds = homeDivision.totalSoccerSecondsForPeriod(_period - 1);

		if (_seconds < nPreviousTotalSeconds) {
			// error condition - game clock never showed correct time for last period
			// assign event time 0 for this period
			nResult = 0;
		}
		else {
			nResult = _seconds - nPreviousTotalSeconds;
		}

		return nResult;
	}

	/**
	 * Inverse of the conversion above: adds the regular length in minutes, times 60, of every
	 * period before _period. With lengths 45 and 45, second 60 of period 2 becomes 60 + 2700 =
	 * 2760. Periods past the regular list receive every regular length.
	 */
	public int convertPeriodSecondsToSoccerGameSeconds(int _seconds, int _period) {
		int nResult = _seconds;
		int nPeriod = 0;

		for (int nLength : homeDivision.regPeriodLengths) {
			nPeriod++;

			if (nPeriod < _period) {
				nResult += nLength * 60;
			}
		}

		return nResult;
	}

	/**
	 * Reads "MM:SS" text as minutes and seconds, so "15:00" gives 900. For a countdown league that
	 * value is time remaining, and toggleReverseSeconds turns it back into elapsed seconds.
	 */
	public int getSecondsFromClock(String strClock, int _period) {
		int nSeconds = -1;
		int nMinutes = -1;
		String[] stringArray = strClock.split(":");
		for (String s : stringArray) {
			if (nMinutes != -1) {
				nSeconds = Integer.parseInt(s);
				break;
			}
			else {
				nMinutes = Integer.parseInt(s);
			}
		}

		nSeconds = nMinutes * 60 + nSeconds;

		if (league.forwardTime == 0) {
			nSeconds = toggleReverseSeconds(nSeconds, _period);
		}

		return nSeconds;
	}

	/**
	 * Mirrors a count within the period's full length; for a 20-minute period, 300 elapsed gives
	 * 1200 - 300 = 900 remaining, and applying it again restores 300.
	 */
	private int toggleReverseSeconds(int _seconds, int _period) {
		int nMaxSeconds = homeDivision.lengthInAllPeriods(_period) * 60;

		return nMaxSeconds - _seconds;
	}


	/**
	 * Counts every goal event credited to the team, shootout goals included; isGameTied is the
	 * variant that leaves shootout goals out.
	 */
	public int countOfGoalsForTeam(boolean bHome) {
		String strTeam;
		int nCount = 0;

		if (bHome) {
			strTeam = homeTeam.ID;
		}
		else {
			strTeam = awayTeam.ID;
		}

		for (GoalEvent goal : goals) {
			if (goal.teamID.contentEquals(strTeam)) {
				nCount++;
			}
		}

		return nCount;
	}

	public int countOfGoalsForTeamPeriod(boolean bHome, int _period) {
		String strTeam;
		int nCount = 0;

		if (bHome) {
			strTeam = homeTeam.ID;
		}
		else {
			strTeam = awayTeam.ID;
		}

		for (GoalEvent goal : goals) {
			if (goal.teamID.contentEquals(strTeam)) {
				if (goal.period == _period) {
					nCount++;
				}
			}
		}

		return nCount;
	}
//SHOTS
	public int countOfShotsForTeam(boolean bHome) {
		int nCount = 0;
		Team team;
		if (bHome) {
			team = awayTeam;
		}
		else {
			team = homeTeam;
		}

		for (Goalie goalie : team.goalies) {
				nCount += goalie.countOfSaves();
		}

		nCount += countOfGoalsForTeam(bHome);
		return nCount;
	}

	/**
	 * Same pairing as countOfShotsForTeam, restricted to a single period through the goalies'
	 * per-period saves and the goals of that period.
	 */
	public int countOfShotsForTeamPeriod(boolean bHome, int _period) {
		int nCount = 0;
		Team team;
		if (bHome) {
			team = awayTeam;
		}
		else {
			team = homeTeam;
		}

		for (Goalie goalie : team.goalies) {
				nCount += goalie.countOfSavesForPeriod(_period);
		}
		nCount += countOfGoalsForTeamPeriod(bHome, _period);

		return nCount;
	}

	/**
	 * Unlike the save-based counts, this total comes from shots credited to the team's own skaters
	 * and goalies, plus its goals, so the two figures can be compared.
	 */
	public int countOfShotsAssignedForTeam(boolean bHome) {
		Team team;
		if (bHome) {
			team = homeTeam;
		} else {
			team = awayTeam;
		}

		int nCount = 0;
		for (Player player : team.players) {
			nCount += player.shotsOn;
		}

		for (Goalie goalie : team.goalies) {
			nCount += goalie.shotsOn;
		}

		nCount += countOfGoalsForTeam(bHome);
		return nCount;
	}


	public int countOfGoalsForPlayer(Player _player) {
		int nCount = 0;

		for (GoalEvent goalEvent : goals) {
			if (goalEvent.playerID.contentEquals(_player.ID)) {
				nCount++;
			}
		}

		return nCount;
	}

	/**
	 * A player is counted once for each assist slot holding their ID, so one goal adds at most
	 * two.
	 */
	public int countOfAssistsForPlayer(Player _player) {
		int nCount = 0;

		for (GoalEvent goalEvent : goals) {
			if (goalEvent.assist1.contentEquals(_player.ID)) {
				nCount++;
			}
			if (goalEvent.assist2.contentEquals(_player.ID)) {
				nCount++;
			}
		}

		return nCount;
	}

	/**
	 * Only the last entry of each list is checked, so the result relies on those lists being
	 * ordered by period; the current period is the floor.
	 */
	public int countOfPeriodsStarted() {
		int nResult = period;

		if (goals.size() > 0) {
			if (goals.get(goals.size() - 1).period > nResult) {
				nResult = goals.get(goals.size() - 1).period;
			}
		}

		if (penalties.size() > 0) {
			if (penalties.get(penalties.size() - 1).period > nResult) {
				nResult = penalties.get(penalties.size() - 1).period;
			}
		}

		if (penaltyShots.size() > 0) {
			if (penaltyShots.get(penaltyShots.size() - 1).period > nResult) {
				nResult = penaltyShots.get(penaltyShots.size() - 1).period;
			}
		}
		if (timeOuts.size() > 0) {
			if (timeOuts.get(timeOuts.size() - 1).period > nResult) {
				nResult = timeOuts.get(timeOuts.size() - 1).period;
			}
		}

		return nResult;
	}

	/**
	 * Returns 0 for periods beyond the division's total number of period lengths, such as a
	 * shootout period, before any penalty is examined.
	 */
	public int countOfPenaltyMinutesForTeamPeriod(boolean bHome, int _period) {
		int nResult = 0;

		if (_period > homeDivision.countOfAllPeriodLengths()) {
			return nResult;
		}

		Team team;
		if (bHome) {
			team = homeTeam;
		}
		else {
			team = awayTeam;
		}
		for (PenaltyEvent penaltyEvent : penalties) {
			if (penaltyEvent.period == _period && penaltyEvent.teamID.contentEquals(team.ID)) {
				nResult += penaltyEvent.minutes;
			}
		}

		return nResult;
	}

	public int countOfPenaltyMinutesForPlayer(Player player) {
		int nResult = 0;

		for (PenaltyEvent penaltyEvent : penalties) {
			if (penaltyEvent.playerID.contentEquals(player.ID)) {
				nResult += penaltyEvent.minutes;
			}
		}

		return nResult;
	}

	public Player getAnyPlayerByID(String _id) {
		// Searches the home team first, then the away team.
		// Makes no check regarding whether players are active at event time.

		Player player;

		player = homeTeam.getAnyPlayerByID(_id);
		if (player == null) {
			player = awayTeam.getAnyPlayerByID(_id);
		}

		return player;
	}

	/**
	 * Advances the clock by one second and reports whether it ran. For soccer the count advances
	 * even when the fixed upper bound is reached, in which case false is returned. Other sports
	 * stop at the period's length without advancing.
	 */
	public boolean incrementClock() {

		boolean bResult = false;
		int nSeconds = this.seconds;

		if (league != null) {
			if (league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
				nSeconds++;
				// upper bound for the soccer game clock
				if (nSeconds < 60039) {
					bResult = true;
				}
			}
			else {
				if (nSeconds < homeDivision.secondsInPeriod(period)) {
					nSeconds++;
					bResult = true;
				}
			}
		}
		else {
			if (nSeconds < homeDivision.secondsInPeriod(period)) {
				nSeconds++;
				bResult = true;
			}

		}
		this.seconds = nSeconds;

		return bResult;
	}

	/**
	 * Soccer ends a period only when the cumulative clock is strictly past the running total for
	 * this period, while other sports end as soon as seconds reach the period length.
	 */
	public boolean isEndofPeriod() {
		boolean bResult = false;

		if (league != null) {
			if (league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
				if (seconds > homeDivision.totalSoccerSecondsForPeriod(period)) {
					bResult = true;
				}
			}
			else {
				if (this.seconds >= homeDivision.secondsInPeriod(period)) {
					bResult = true;
				}
			}
		}
		else {
			if (this.seconds >= homeDivision.secondsInPeriod(period)) {
				bResult = true;
			}

		}

		return bResult;
	}


	/**
	 * Returns false, and leaves the clock unchanged, when the game is already in its last defined
	 * period. Soccer keeps its cumulative seconds across the change, while other sports restart
	 * the count at 0.
	 */
	public boolean autoStartNextPeriod() {
		boolean bResult = false;

		if (period < homeDivision.countOfAllPeriodLengths()) {
			period++;
			if (league != null) {
				if (league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
					bResult = true;
				}
				else {
					seconds = 0;
					bResult = true;
				}
			}
			else {
				seconds = 0;
				bResult = true;
			}
		}

		return bResult;
	}

	/**
	 * Saves the current position, which getLastKnownPeriod later uses as a lower bound on the
	 * latest period.
	 */
	public void clockStopped() {
		lastStopSeconds = seconds;
		lastStopPeriod = period;

	}

	public String getPeriodString(Context context) {
		return getPeriodString(period, context);
	}

	/**
	 * Soccer and field hockey label periods 1 and 2 as halves and every period past the regular
	 * count as extra time. Other sports number overtime from the end of regulation: with 3 regular
	 * periods, period 5 reads as the overtime label plus " 2".
	 */
	public String getPeriodString(int period, Context context) {
		if (this.league != null) {
			if (this.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
				if (period > this.homeDivision.regPeriodLengths.size()) {
					return context.getString(R.string.extra_time_text);
				} else {
					switch (period) {
						case 1:
							return context.getString(R.string.first_half_text);
						case 2:
							return context.getString(R.string.second_half_text);
						default:
							return context.getString(R.string.period_text) + " " + Integer.toString(period);
					}
				}
			} else if (this.league.sportType == League.SPORT_TYPE.SPORT_FIELD_HOCKEY) {
				if (period > this.homeDivision.regPeriodLengths.size()) {
					return context.getString(R.string.extra_time_text);
				} else {
					switch (period) {
						case 1:
							return context.getString(R.string.first_half_text);
						case 2:
							return context.getString(R.string.second_half_text);
						default:
							return context.getString(R.string.period_text) + " " + Integer.toString(period);
					}
				}
			}
		}

		// not soccer or field hockey
		if (period > homeDivision.regPeriodLengths.size()) {
			return context.getString(R.string.ot_text) + " " + Integer.toString(period - homeDivision.regPeriodLengths.size());
		}
		else {
			return league.getPeriodText(context) + " " + Integer.toString(period);
		}
	}

	/**
	 * Scans every goal, penalty and penalty shot, so it does not depend on list order; time-outs
	 * are not considered, and the result is never below 1 or below lastStopPeriod.
	 */
	public int getLastKnownPeriod() {
		int nMaxPeriod = 1;

		for (GoalEvent event : goals) {
			if (event.period > nMaxPeriod) {
				nMaxPeriod = event.period;
			}
		}

		for (PenaltyEvent event : penalties) {
			if (event.period > nMaxPeriod) {
				nMaxPeriod = event.period;
			}
		}

		for (PenaltyShotEvent event : penaltyShots) {
			if (event.period > nMaxPeriod) {
				nMaxPeriod = event.period;
			}
		}

		if (lastStopPeriod > nMaxPeriod) {
			nMaxPeriod = lastStopPeriod;
		}

		return nMaxPeriod;
	}


	/**
	 * Fixed statuses map straight to labels. Any other status is read from the clock: a shootout
	 * goal means final; zero seconds means pregame in period 1 or an intermission later; and a
	 * period that has ended with the score level moves to the next intermission, a shootout or
	 * final.
	 */
	public String getStatusDescription() {
		String strStatus;
		switch (this.status) {
			case Game.STATUS_BOTH_FORFEIT:
				strStatus = "Both Forfeit";
				break;
			case Game.STATUS_COMPLETE:
				strStatus = getGameLiveFinal();
				break;
			case Game.STATUS_HOME_FORFEIT:
				strStatus = "Home Forfeit";
				break;
			case Game.STATUS_AWAY_FORFEIT:
				strStatus = "Away Forfeit";
				break;
			case Game.STATUS_POSTPONED:
				strStatus = "Postponed";
				break;
			case Game.STATUS_NOT_STARTED:
				strStatus = "Not Started";
				break;
			case Game.STATUS_UNVERIFIED:
				strStatus = "Final (Unverified)";
				break;
			case Game.STATUS_UNOFFICIAL:
				strStatus = "Unofficial";
				break;
			case Game.STATUS_DELETE_GAME:
				strStatus = "Final (Quit)";
				break;
			default:
				if (isShootoutComplete()) {
					strStatus = "Final";
				}
				else {
					// Example: period 3 at 0 seconds in a three-period division returns "2nd
					// Intermission", because the clock has not run in that period yet.
					if (seconds < 1) {		// clock not yet started in this period - pregame or intermission
						if (period < 2) {
							strStatus = "Pregame";
						}
						else {
							strStatus = getIntermissionText(period);
						}
					}
					else if (isEndofPeriod()) {
						// From the last regular period onward, an uneven count, with shootout
						// goals included, is final. A level count goes to a shootout only after
						// the last defined period, and only if the division has one.
						if (period >= this.homeDivision.regPeriodLengths.size()) {
							if (countOfGoalsForTeam(true) != countOfGoalsForTeam(false)) {
								strStatus = "Final";
							}
							else {
								if (period >= homeDivision.countOfAllPeriodLengths()) {
									if (homeDivision.shootout > 0) {
										strStatus = "Shootout";
									}
									else {
										strStatus = "Final";
									}
								}
								else {
									strStatus = getIntermissionText(period + 1);
								}
							}
						}
						else {
							strStatus = getIntermissionText(period + 1);
						}
					}
					else {
						// Clock running past regulation: within the defined overtime periods this
						// is overtime, and past them it is a shootout or final, again depending on
						// the division's shootout setting.
						if (period > this.homeDivision.regPeriodLengths.size()) {
							if (period > homeDivision.countOfAllPeriodLengths()) {
								if (homeDivision.shootout > 0) {
									strStatus = "Shootout";
								}
								else {
									strStatus = "Final";
								}
							}
							else {
								strStatus = "Overtime";
							}
						}
						else {
							strStatus = "In Progress";
						}
					}
				}
				break;
		}

		return strStatus;
	}

	public boolean isShootoutComplete() {
		// If shootout goal exists, the game is final
		for (GoalEvent goal : goals) {
			if (goal.isShootout()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Names the break before _period. Period 2 gives a plain "Intermission" when the division has
	 * exactly two regular periods, otherwise "1st Intermission"; period 6 gives "5th
	 * Intermission".
	 */
	public String getIntermissionText(int _period) {
		String strText;

		if (_period == 2) {
			if (homeDivision.regPeriodLengths.size() == 2) {
				strText = "Intermission";
			}
			else {
				strText = "1st Intermission";
			}
		}
		else if (_period == 3) {
			strText = "2nd Intermission";
		}
		else if (_period == 4) {
			strText = "3rd Intermission";
		}
		else {
			strText = Integer.toString(_period - 1) + "th Intermission";
		}

		return strText;
	}


	/**
	 * Example with 20-minute periods: from period 1 at 900 to period 2 at 120 gives (1200 - 900) +
	 * 120 = 420. Going backwards, from period 3 at 100 to period 1 at 1000 gives -100 - 1200 -
	 * (1200 - 1000) = -1500. A period of 0 on either side returns 0.
	 */
	public int getSecondsApart(int startPeriod, int startSeconds, int endPeriod, int endSeconds) {
		// 	NOTE: This function returns the time FROM EVENT1 TO EVENT2, e.g. if event for startPeriod = 2, endPeriod = 3,
		//	then the return value is the time remaining (seconds) in period 2 plus the elapsed seconds of period 3

		int nResult = 0;

		if (startPeriod == 0 || endPeriod == 0) {
			// do nothing
		}
		else if (startPeriod == endPeriod) {
			// usual case - nSeconds2 will be greater
			nResult = endSeconds - startSeconds;
		}
		else if (startPeriod < endPeriod) {
			// calculate all full periods remaining between event1 and event2
			int nTempSeconds = startSeconds;
			// Only the first period loses its starting seconds; nTempSeconds is zeroed so that
			// each later period adds its full length.
			for (int i = startPeriod; i < endPeriod; i++) {
				nResult += homeDivision.lengthInAllPeriods(i) * 60 - nTempSeconds;
				nTempSeconds = 0;
			}

			// then add additional seconds from last period
			nResult += endSeconds;
		}
		else if (startPeriod > endPeriod) {
			// calculate all full periods remaining between event1 and event2
			int nTempSeconds = startSeconds;	// start from even1 seconds
			nResult -= nTempSeconds;			//  reduce by event1 seconds

			for (int i = startPeriod - 1; i > endPeriod; i--) {
				nResult -= homeDivision.lengthInAllPeriods(i) * 60;
			}

			// then subtract additional seconds from last period
			nResult -= homeDivision.lengthInAllPeriods(endPeriod) * 60 - endSeconds;
		}

		return nResult;
	}


	/**
	 * A goal counts against the goalie only if it was scored by the other side and the team's
	 * time-on records show this goalie in net at that goal's period and seconds.
	 */
	public int countOfGoalsAgainstGoalieForTeam(Goalie goalie, Team team) {
		int nResult = 0;

		for (GoalEvent goal : goals) {
			if (!goal.teamID.contentEquals(team.ID)) {
				// count goal against goalie only if they were in net
				TimeOnEvent timeOn = team.getGoalieInNetForPeriod(goal.period, goal.seconds);
				if (timeOn != null && timeOn.playerID.contentEquals(goalie.ID)) {
					nResult++;
				}
			}
		}
		return nResult;
	}

	public Goalie getGoalieInNetForTeam(Team team) {
		// get goalie in net for this team at the current game time
		Goalie goalie;

		// Outside pro leagues and real-time divisions, time-ons are not tied to the clock, so the
		// most recent one is taken as the goalie in net; otherwise the goalie is looked up at the
		// current period and event seconds.
		if (league.pro == 0 && homeDivision.realTime == 0) {
			TimeOnEvent to = team.getLastGoalieTimeOn();
			goalie = (to == null) ? null : team.getGoalieByID(to.playerID);
		}
		else {
			TimeOnEvent to = team.getGoalieInNetForPeriod(this.period, getPeriodSecondsForEvent());
			if (to != null) {
				goalie = team.getGoalieByID(to.playerID);
			}
			else {
				goalie = null;
			}
		}

		return goalie;
	}

	/**
	 * An entry whose pulledID matches the goalie opens an interval, and the next non-matching
	 * entry closes it through getSecondsApart. An interval still open at the end runs to the
	 * current clock. Integer division truncates, so 1799 seconds reports 29 minutes.
	 */
	public int getMinutesPlayedForGoalie(Goalie goalie, Team team) {
		int nResult = 0;
		TimeOnEvent pulledIn = null;

		for (TimeOnEvent to : team.goalieTimeOns) {
			if (to.pulledID.contentEquals(goalie.ID)) {
				pulledIn = to;
				continue;
			}

			if (pulledIn != null) {
				nResult += getSecondsApart(pulledIn.period, pulledIn.seconds, to.period, to.seconds);
				pulledIn = null;
			}
		}

		// If no subsequent timeon after goalie was first in net, assume goalie still on ice
		if (pulledIn != null) {
			nResult += getSecondsApart(pulledIn.period, pulledIn.seconds, this.period, getPeriodSecondsForEvent());
		}

		return nResult / 60;
	}


	/**
	 * Records the real goalie's ID so returnGoalieForTeam can restore it; with no goalie in net at
	 * the clock it stays null and the return takes its fallback. The EMPTY_NET_ID time-on is what
	 * isNetEmptyForTeam treats as an empty net.
	 */
	public void pullGoalieForTeam(Team team) {
		// Must run before the empty-net time-on is added below, because that entry would otherwise
		// be found as the goalie in net.
		Goalie pulledGoalie = getGoalieInNetForTeam(team);
		team.pulledGoalieID = (pulledGoalie == null) ? null : pulledGoalie.ID;

		// End time for pulled goalie
		TimeOnEvent to = new TimeOnEvent();
		to.teamID = team.ID;
		to.period = this.period;
		to.seconds = getPeriodSecondsForEvent();
		to.playerID = Constants.EMPTY_NET_ID;
		to.addTimeOnSorted(team.goalieTimeOns);

		// Select an empty net goalie
		team.getEmptyNetGoalie();
	}


	/**
	 * With no time-on on record the net counts as empty. Real-time divisions look up the goalie at
	 * the current clock position, while others use the last recorded time-on.
	 */
	public boolean isNetEmptyForTeam(Team team) {
		boolean bResult = true;
		TimeOnEvent to;

		if (homeDivision.realTime > 0) {
			to = team.getGoalieInNetForPeriod(period, getPeriodSecondsForEvent());

		}
		else {
			to = team.getLastGoalieTimeOn();
		}

		if (to != null && to.playerID.contentEquals(Constants.EMPTY_NET_ID) == false) {
			bResult = false;
		}

		return bResult;
	}


	/**
	 * Three cases: restore the goalie saved by pullGoalieForTeam; otherwise re-add the last real
	 * goalie from the time-on list; otherwise put in the starting goalie or, failing that, the
	 * first available one and tell the user with a toast. Each time-on is stamped at the current
	 * period and event seconds.
	 */
	public void returnGoalieForTeam(Team team, Context _context) {
		if (team.pulledGoalieID != null)
		{
			// normal case - the team has had goalie pulled for empty net
			TimeOnEvent to = new TimeOnEvent();
			to.teamID = team.ID;
			to.period = this.period;
			to.seconds = getPeriodSecondsForEvent();
			to.playerID = team.pulledGoalieID;
			team.addTimeOn(to);

			// Remove the goalie variable
			team.pulledGoalieID = null;
		}
		else
		{
			// Less normal - they had an empty net, respond by returning the player goalie who is
			// in net if it's there, otherwise return starting goalie or first goalie in roster.
			TimeOnEvent to = team.getLastPlayerGoalieTimeOn();
			if (to != null) {
				TimeOnEvent toAdd = new TimeOnEvent();
				toAdd.teamID = team.ID;
				toAdd.period = this.period;
				toAdd.seconds = getPeriodSecondsForEvent();
				toAdd.playerID = to.playerID;
				team.addTimeOn(toAdd);
			}
			else {
				// Most abnormal case - the user selected empty net without actually entering a goalie.  So the goalie in net
				// represents the starting goalie or the first goalie in the roster.
				Goalie goalie = team.getStartingGoalie();
				if (goalie == null) {
					goalie = team.getFirstAvailableGoalie();
				}
				// With no goalie on the roster nothing is added, and the redundant time-on cleanup
				// at the end is skipped as well.
				if (goalie == null) {	// no goalies listed for team
					return;
				}

				TimeOnEvent toAdd = new TimeOnEvent();
				toAdd.teamID = team.ID;
				toAdd.period = this.period;
				toAdd.seconds = getPeriodSecondsForEvent();
				toAdd.playerID = goalie.ID;
				team.addTimeOn(toAdd);

				// Inform the user that the goalie has been put in net automatically
				Toast.makeText(_context, "Goalie " + goalie.name + " " + goalie.activeJersey + " automatically put in net.", Toast.LENGTH_LONG).show();
			}

		}
		// Runs after each branch that added a time-on, so the restored entry can be merged with
		// entries it duplicates.
		team.removeRedundantTimeOns();
	}


	/**
	 * Any attempt whose team ID is not the home team's goes to the away list, so the ID is
	 * expected to be one of the two teams.
	 */
	public void addShootoutAttempt(ShootoutAttempt attempt) {
		if (attempt.teamID.contentEquals(homeTeam.ID)) {
			homeShootoutAttempts.add(attempt);
		}
		else {
			awayShootoutAttempts.add(attempt);
		}
	}


	public boolean removeShootoutAttempt(ShootoutAttempt attempt) {
		if (attempt.teamID.contentEquals(homeTeam.ID)) {
			return homeShootoutAttempts.remove(attempt);
		}
		else {
			return awayShootoutAttempts.remove(attempt);
		}
	}


	public int countOfHomeShootoutGoals() {
		int nCount = 0;

		for (ShootoutAttempt attempt : homeShootoutAttempts) {
			if (attempt.scored > 0) {
				nCount++;
			}
		}

		return nCount;
	}


	public int countOfAwayShootoutGoals() {
		int nCount = 0;

		for (ShootoutAttempt attempt : awayShootoutAttempts) {
			if (attempt.scored > 0) {
				nCount++;
			}
		}

		return nCount;
	}


	/**
	 * Marks the scoring attempt that first put the leading side ahead. Example: home scores 3 and
	 * away 1, so home's second scoring attempt makes nCount 2, which exceeds 1 and is marked 2;
	 * home's third goal stays 1. A goal event is then added for the winner, and the other side's
	 * winning mark is cleared.
	 */
	public void determineGameWinningShootoutGoal() {
		int nHome = countOfHomeShootoutGoals();
		int nAway = countOfAwayShootoutGoals();

		int nCount = 0;
		boolean bFound = false;

		if (nHome > nAway) {
			for (ShootoutAttempt attempt : homeShootoutAttempts) {
				if (attempt.scored > 0) {
					if (bFound) {
						// Additional goal scored, mark as standard goal
						attempt.scored = 1;
					}
					else {
						nCount++;
						if (nCount > nAway) {
							// Game winning goal
							attempt.scored = 2;
							bFound = true;

							addShootoutGoalForTeam(homeTeam, attempt.playerID);
						}
					}
				}
			}

			clearAwayWinningGoalShootout();
		}
		else {
			for (ShootoutAttempt attempt : awayShootoutAttempts) {
				if (attempt.scored > 0) {
					if (bFound) {
						// Additional goal scored, mark as standard goal
						attempt.scored = 1;
					}
					else {
						nCount++;
						if (nCount > nHome) {
							// Game winning goal
							attempt.scored = 2;
							bFound = true;

							addShootoutGoalForTeam(awayTeam, attempt.playerID);
						}
					}
				}
			}
			clearHomeWinningGoalShootout();
		}
	}


	public void clearWinningShootoutGoal() {
		clearHomeWinningGoalShootout();
		clearAwayWinningGoalShootout();
	}


	private void clearHomeWinningGoalShootout() {
		for (ShootoutAttempt attempt : homeShootoutAttempts) {
			if (attempt.scored == 2) {
				attempt.scored = 1;
			}
		}
	}

	private void clearAwayWinningGoalShootout() {
		for (ShootoutAttempt attempt : awayShootoutAttempts) {
			if (attempt.scored == 2) {
				attempt.scored = 1;
			}
		}
	}

	/**
	 * Any earlier shootout goal is removed first, so the goals list holds at most the winner from
	 * this call. The goal is placed in the division's shootout period at second 0 and flagged as a
	 * shootout.
	 */
	private void addShootoutGoalForTeam(Team team, String playerID) {
		removeShootoutGoal();

		GoalEvent newGoal = new GoalEvent();
		newGoal.teamID = team.ID;
		newGoal.playerID = playerID;
		newGoal.period = homeDivision.getShootoutPeriod();
		newGoal.seconds = 0;
		newGoal.setShootout(true);

		addGoalEvent(newGoal);
	}


	public void removeShootoutGoal() {
		for (int i = 0; i < goals.size(); i++) {
			GoalEvent goal = goals.get(i);
			if (goal.isShootout()) {
				goals.remove(i);
			}
		}
	}


	/**
	 * Compares regulation and overtime goals only, so a game settled by a shootout still reports
	 * true here.
	 */
	public boolean isGameTied() {
		int homeGoals = 0;
		int awayGoals = 0;

		for (GoalEvent goal : goals) {
			if (!goal.isShootout()) {
				if (goal.teamID.contentEquals(homeTeam.ID)) {
					homeGoals++;
				}
				else {
					awayGoals++;
				}
			}
		}

		if (homeGoals == awayGoals) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 * Goals, penalties and penalty shots are matched by type; a time-out is matched by its name
	 * "TimeOut". Events of any other kind, such as faceoffs or substitutions, are left in place.
	 */
	public void deleteEvent(GameEvent event) {
		if (event instanceof GoalEvent)
		{
			goals.remove(event);
		}
		else if (event instanceof PenaltyEvent)
		{
			penalties.remove(event);
		}
		else if (event instanceof PenaltyShotEvent)
		{
			penaltyShots.remove(event);
		}
		else if (event.name.contentEquals("TimeOut"))
		{
			timeOuts.remove(event);
		}
	}


	/**
	 * Same routing as removeShootoutAttempt, but without returning whether anything was removed.
	 */
	public void deleteShootoutAttempt(ShootoutAttempt attempt) {
		if (attempt.teamID.contentEquals(homeTeam.ID)) {
			homeShootoutAttempts.remove(attempt);
		}
		else {
			awayShootoutAttempts.remove(attempt);
		}
	}


	/**
	 * Returns true on the first sign of activity: a shot, assist or goal, then any penalty or
	 * penalty shot naming the player.
	 */
	public boolean doesPlayerHaveStats(Player player) {
		// determine whether any events exist for this player
		if (player.shotsOn > 0 || player.shotsOff > 0 || countOfAssistsForPlayer(player) > 0 || countOfGoalsForPlayer(player) > 0) {
			return true;
		}

		for (PenaltyEvent penaltyEvent : penalties) {
			if (penaltyEvent.playerID.contentEquals(player.ID)) {
				return true;
			}
		}

		for (PenaltyShotEvent penaltyShotEvent : penaltyShots) {
			if (penaltyShotEvent.playerID.contentEquals(player.ID)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * For a goalie, any period with saves and any time-on naming the goalie count as stats, in
	 * addition to the skater checks.
	 */
	public boolean doesGoalieHaveStats(Goalie goalie, Team statTeam) {
		// check for any entered stats
		// goalies also count saves and time-on events in net
		if (doesPlayerHaveStats(goalie)) {
			return true;
		}

		for (int nSaves : goalie.periodSaves) {
			if (nSaves > 0) {
				return true;
			}
		}

		for (TimeOnEvent to : statTeam.goalieTimeOns) {
			if (to.playerID.contentEquals(goalie.ID)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Used when the status is complete: beyond regulation, the label says whether a shootout goal
	 * decided the game; otherwise it is a plain final.
	 */
	private String getGameLiveFinal() {
		int nPeriod = getLastKnownPeriod();

		if (nPeriod > this.homeDivision.regPeriodLengths.size()) {
			if (shootoutGoalExists()) {
				return "Final SO";
			}
			else {
				return "Final OT";
			}
		}
		else {
			return "Final";
		}
	}

	private boolean shootoutGoalExists() {
		for (GoalEvent goal : goals) {
			if (goal.isShootout()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Shootout goals and penalty-shot goals are exempt. Any other goal without plus-minus data
	 * makes the result false, and a game with no goals returns true.
	 */
	public boolean isPlusMinusComplete() {
		for (GoalEvent goalEvent : goals) {
			if (!goalEvent.isShootout() && !goalEvent.isPenaltyShot()) {
				if (!goalEvent.isPlusMinusSet()) {
					return false;
				}
			}
		}

		return true;
	}
}
