/*
 * Saves one game in progress to an INI file under the app's private storage, rebuilds a game from
 * such a file, keeps timestamped copies in stored and queued folders, and uploads the file over
 * the inherited sender. saveGame clears the shared Wini and rebuilds every section from the Game
 * before storing it. Loading is a callback chain: the General section builds a League, the
 * League's ready callback builds Divisions, the Division's callback builds both Teams, and each
 * team's callback parses that side's rows. The away team's callback also restores the game-wide
 * events and reports completion. Sends choose a URL, hand the file to the inherited task, and
 * report the server's answer through the listener.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.ini4j.Profile;
import org.ini4j.Wini;

/**
 * Acts as the League, Division and Team listener during a load, so the rest of the load happens in
 * these callbacks rather than in loadGame.
 */
public class GameFile extends SendFile implements LeagueCallback, DivisionCallback, TeamCallback {

    /**
     * Folder under getFilesDir() that holds the one working Game.ini that saveGame, loadGame,
     * sendGame and the copy methods all use.
     */
    static public final String GAMES_FOLDER = "Games";
    /**
     * Folder of copies made by queueGame; queuedGameExists reports whether it holds any file.
     */
    static public final String QUEUED_GAMES_FOLDER = "Queued Games";
    /**
     * Folder of copies made by storeGame and storeQueuedGame.
     */
    static public final String STORED_GAMES_FOLDER = "Stored Games";
    static public final String GAME_INI_FILE = "Game.ini";
    private StringBuffer _gameBuffer;
    /**
     * Shared by saving, loading and sendQueuedGame; the load callbacks read the General section
     * from it after loadGame returns, so replacing it while a load is in progress changes what
     * they read.
     */
    private Wini m_ini;
    private Game m_game;
    private Terminal m_terminal;
    private GameFileCallback gameFileCallback;
    /**
     * Set by sendGame and sendQueuedGame and read by checkResponse, so it must hold the value of
     * the send whose response is being checked.
     */
    private boolean m_bFirstRealTime;
    /**
     * Set only by loadGameFromFile, to the absolute path of the file it was given.
     */
    public String m_fileName;
    /**
     * Passed to every League, Division and Team built during a load, so it must be set before
     * loadGame is called.
     */
    public boolean m_bOffline = false;

    /**
     * The listener may be null; the loading paths check for null before each call, but sendGame
     * and checkResponse call it directly, so a listener is needed before sending.
     */
    public GameFile(Game _game, Terminal _terminal, Context _context, GameFileCallback listener) {
        super();
        // Inherited flag, reset here so a new instance starts as a non-realtime send.
        m_bRealtime = false;
        // A null game is replaced with a fresh Game so the save and load methods always have an
        // object to read and fill.
        if (_game != null)
            m_game = _game;
        else
            m_game = new Game();
        m_terminal = _terminal;
        gameFileCallback = null;
        if (listener != null)
            gameFileCallback = listener;
    }

    public static boolean clearOldGame(Context _context) {
        // Deletes only the working Game.ini; stored and queued copies are left alone, and the
        // result is false when the file was not there.
        File gameFile = new File(_context.getFilesDir() + File.separator + GAMES_FOLDER, GAME_INI_FILE);
        return gameFile.delete();
    }

    public static boolean gameExists(Context _context) {
        File gameFile = new File(_context.getFilesDir() + File.separator + GAMES_FOLDER, GAME_INI_FILE);
        return gameFile.exists();
    }

    /**
     * True only when the queued folder exists and its listing has at least one entry.
     */
    public static boolean queuedGameExists(Context _context) {
        boolean result = false;
        File queuedDir = new File(_context.getFilesDir(), QUEUED_GAMES_FOLDER);
        if (queuedDir.exists()) {
            File[] files = queuedDir.listFiles();
            if (files.length > 0)
                result = true;
        }
        return result;
    }

    /**
     * Demo games are never written. The file is rebuilt from scratch on every call, so its
     * contents always reflect the current Game and no section from an earlier save survives.
     */
    public void saveGame(Context _context) {
        if (!m_game.demo) {
            File gamesFolder = new File(_context.getFilesDir(), GAMES_FOLDER);
            // mkdir creates only the last folder level; getFilesDir() itself already exists, so
            // one level is enough here.
            if (!gamesFolder.exists())
                gamesFolder.mkdir();
            try {
                File gameFile = new File(_context.getFilesDir() + File.separator +
                        GAMES_FOLDER, GAME_INI_FILE);
                gameFile.setWritable(true);
                if (!gameFile.exists())
                    gameFile.createNewFile();
                m_ini = new Wini(gameFile);
                // Wini loads whatever the file held when opened; clearing drops those sections so
                // that the add calls below, which append rather than replace, do not duplicate old
                // rows.
                m_ini.clear();
                // Sections are keyed by name, so this order only decides layout in the file; the
                // loader finds each section by name and does not depend on it.
                putGeneral(_context);
                putPlayersForTeam(true);
                putPlayersForTeam(false);
                putGoaliesForTeam(true);
                putGoaliesForTeam(false);
                putGoals();
                putPenalties();
                putPenaltyShotAttempts();
                putTimeOuts();
                putShootout();
                putSubstitutions();
                // dirty is cleared only after store succeeds; an IOException skips it, so the game
                // still counts as unsaved.
                m_ini.store();
                m_game.dirty = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one key per game-wide value; the loader reads these keys by name, and several
     * (Status, PostSequence, CurrentPeriod, CurrentTime, PostponePeriod, PostponeTime, Attendance)
     * go through Integer.parseInt there, so each must stay a plain integer string.
     */
    private void putGeneral(Context _context) {
        String strSection = "General";

        m_ini.put(strSection, "Version", StaticUtil.getAppVersion(_context));
        m_ini.put(strSection, "GameID", m_game.ID);
        // QueueID is always written as "0"; none of the load or send methods here read it back.
        m_ini.put(strSection, "QueueID", "0");
        m_ini.put(strSection, "PostSequence", Integer.toString(m_game.postSequence));
        m_ini.put(strSection, "Status", Integer.toString(m_game.status));

        // Date is written as month/day/year and Time by calendarToClockString; parseGeneralSection
        // joins them with a space and parses the result as "MM/dd/yyyy HH:mm".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        m_ini.put(strSection, "Date", simpleDateFormat.format(m_game.startDate.getTime()));
        m_ini.put(strSection, "Time", Game.calendarToClockString(m_game.startDate));
        m_ini.put(strSection, "EndTime", Game.calendarToClockString(m_game.endDate));
        m_ini.put(strSection, "Rink", m_game.rinkID);

        m_ini.put(strSection, "Terminal", m_terminal.ID);
        m_ini.put(strSection, "League", m_game.league.ID);
        m_ini.put(strSection, "Division", m_game.homeDivision.ID);
        m_ini.put(strSection, "AwayDivision", m_game.awayDivision.ID);
        m_ini.put(strSection, "Referee", m_game.referee1ID);
        // Optional officials are written only when set, and the loader copies them only when
        // present, so a missing key leaves the loaded Game's own value in place.
        if (m_game.referee2ID != null && m_game.referee2ID.length() > 0)
            m_ini.put(strSection, "Referee2", m_game.referee2ID);
        if (m_game.linesman1ID != null && m_game.linesman1ID.length() > 0)
            m_ini.put(strSection, "Linesman1", m_game.linesman1ID);
        if (m_game.linesman2ID != null && m_game.linesman2ID.length() > 0)
            m_ini.put(strSection, "Linesman2", m_game.linesman2ID);
        // The login and terminal credentials travel inside the file as well as in the upload URL.
        m_ini.put(strSection, "LUname", m_terminal.loginUser.username);
        m_ini.put(strSection, "LPword", m_terminal.loginUser.password);
        m_ini.put(strSection, "TUname", m_terminal.tusername);
        m_ini.put(strSection, "TPword", m_terminal.tpassword);
        if (m_game.scorekeeperID != null && m_game.scorekeeperID.length() > 0)
            m_ini.put(strSection, "Scorekeeper", m_game.scorekeeperID);
        m_ini.put(strSection, "HomeID", m_game.homeTeam.ID);
        m_ini.put(strSection, "AwayID", m_game.awayTeam.ID);
        m_ini.put(strSection, "HomeGoals", Integer.toString(m_game.countOfGoalsForTeam(true)));
        m_ini.put(strSection, "AwayGoals", Integer.toString(m_game.countOfGoalsForTeam(false)));
        m_ini.put(strSection, "HomeShots", Integer.toString(m_game.countOfShotsForTeam(true)));
        m_ini.put(strSection, "AwayShots", Integer.toString(m_game.countOfShotsForTeam(false)));
        m_ini.put(strSection, "CurrentPeriod", Integer.toString(m_game.period));
        m_ini.put(strSection, "CurrentTime", Integer.toString(m_game.getSeconds()));
        // Corner counts are written only for soccer leagues, and the loader reads them back under
        // the same league test.
        if (m_game.league != null && m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
            m_ini.put(strSection, "HomeCorners", Integer.toString(m_game.homeCorners));
            m_ini.put(strSection, "AwayCorners", Integer.toString(m_game.awayCorners));
        }
        // Period lengths are joined with commas, so three regulation periods of 20 each become
        // "20,20,20".
        m_ini.put(strSection, "RegPeriodLengths", TextUtils.join(",", m_game.homeDivision.regPeriodLengths));
        m_ini.put(strSection, "OTPeriodLengths", TextUtils.join(",", m_game.homeDivision.otPeriodLengths));
        m_ini.put(strSection, "PostponePeriod", Integer.toString(m_game.postPonePeriod));
        m_ini.put(strSection, "PostponeTime", Integer.toString(m_game.postPoneSeconds));
        m_ini.put(strSection, "Attendance", Integer.toString(m_game.attendance));
        m_ini.put(strSection, "Notes", m_game.privateNotes);
        m_ini.put(strSection, "PublicNotes", m_game.publicNotes);
        // Only the first star ID goes through getPlayerIDFixed; the three IDs are written comma
        // separated, and the loader splits them back on commas in the same order.
        m_ini.put(strSection, "Stars", Team.getPlayerIDFixed(m_game.firstStarID) + "," + m_game.secondStarID + "," + m_game.thirdStarID);
        // Records the device maker, model and SDK level in the file; nothing in this class reads
        // it back.
        m_ini.put(strSection, "DebugInfo", Build.MANUFACTURER + " " + Build.MODEL + " SDK: " + Build.VERSION.SDK_INT);

    }

    /**
     * Writes one ItemN row per player marked inGame, numbered from 1 with no gaps because the
     * index grows only when a row is written; the loader stops at the first missing number.
     */
    public void putPlayersForTeam(boolean bHome) {
        String strSection;
        String strValue;
        Team team;

        if (bHome)
            strSection = "HomePlayers";
        else
            strSection = "AwayPlayers";
        if (bHome)
            team = m_game.homeTeam;
        else
            team = m_game.awayTeam;
        int index = 1;
        for (Player player : team.players) {
            if (player.inGame) {
                // Every row starts with ID, jersey, name, position, status and infoChanged; the
                // stat fields that follow depend on the sport and on the home division's options.
                strValue = player.ID + "," + player.activeJersey + "," + player.name + "," + player.pos + "," +
                        Integer.toString(player.status) + "," + Integer.toString(player.infoChanged);
                // Soccer rows always carry all eleven stat fields, whatever the division options
                // are.
                if (m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
                    strValue += "," + Integer.toString(player.shotsOn + m_game.countOfGoalsForPlayer(player)) +
                            "," + Integer.toString(player.shotsOff) + "," + Integer.toString(player.faceoffs) +
                            "," + Integer.toString(player.faceoffsWon) + "," + Integer.toString(player.looseBalls) +
                            "," + Integer.toString(player.blockedShots) + "," + Integer.toString(player.drawControls) +
                            "," + Integer.toString(player.causedTurnovers) + "," + Integer.toString(player.turnovers) +
                            "," + Integer.toString(player.minutesPlayed) + "," + Integer.toString(player.starting);

                } else {
                    // Otherwise the highest enabled option picks a cumulative tier: blockedShots
                    // adds six fields, looseBalls five, faceoffs four, playerShots one, and none
                    // adds nothing. For example, faceoffs on with looseBalls and blockedShots off
                    // gives shots, shotsOff, faceoffs, faceoffsWon. The home division's options
                    // decide this for both teams.
                    if (m_game.homeDivision.blockedShots > 0)
                        strValue += "," + Integer.toString(player.shotsOn + m_game.countOfGoalsForPlayer(player)) +
                                "," + Integer.toString(player.shotsOff) + "," + Integer.toString(player.faceoffs) +
                                "," + Integer.toString(player.faceoffsWon) + "," + Integer.toString(player.looseBalls) +
                                "," + Integer.toString(player.blockedShots);
                    else if (m_game.homeDivision.looseBalls > 0)
                        strValue += "," + Integer.toString(player.shotsOn + m_game.countOfGoalsForPlayer(player)) +
                                "," + Integer.toString(player.shotsOff) + "," + Integer.toString(player.faceoffs) +
                                "," + Integer.toString(player.faceoffsWon) + "," + Integer.toString(player.looseBalls);
                    else if (m_game.homeDivision.faceoffs > 0)
                        strValue += "," + Integer.toString(player.shotsOn + m_game.countOfGoalsForPlayer(player)) +
                                "," + Integer.toString(player.shotsOff) + "," + Integer.toString(player.faceoffs) +
                                "," + Integer.toString(player.faceoffsWon);
                    else if (m_game.homeDivision.playerShots > 0)
                        strValue += "," + Integer.toString(player.shotsOn + m_game.countOfGoalsForPlayer(player));
                }
                // The saved shots field is shotsOn plus the player's goals; parseGoals takes one
                // shot back off the scorer for each goal it loads.
                m_ini.add(strSection, "Item" + Integer.toString(index++), strValue);
            }
        }
    }

    /**
     * Writes two rows per inGame goalie sharing one number, ItemN for identity and saves and
     * GoalieStatsN for skater-style stats, then a single TimeOn row listing when each goalie went
     * in.
     */
    public void putGoaliesForTeam(boolean bHome) {
        String strSection;
        String strValue;
        Team team;

        if (bHome)
            strSection = "HomeGoalies";
        else
            strSection = "AwayGoalies";
        if (bHome)
            team = m_game.homeTeam;
        else
            team = m_game.awayTeam;
        int index = 1;
        for (Goalie goalie : team.goalies) {
            if (goalie.inGame) {
                strValue = "";
                // Empty-net entries get an "E" prefix in front of their ID, both here and in the
                // TimeOn list below.
                if (goalie.ID.contentEquals(Constants.EMPTY_NET_ID))
                    strValue = "E";
                strValue += goalie.ID + "," + goalie.activeJersey + "," + goalie.name + "," +
                        Integer.toString(goalie.status) + "," + Integer.toString(goalie.infoChanged);
                // With per-period saves on, one saves value is written for every period counted by
                // countOfAllPeriodLengths, padded with 0 where the goalie has no entry; with four
                // periods and periodSaves [5, 7], this appends ",5,7,0,0".
                if (m_game.homeDivision.goalieSavesPerPeriod > 0) {
                    String periodSaves = "";
                    for (int period = 0; period < m_game.homeDivision.countOfAllPeriodLengths(); period++) {
                        if (goalie.periodSaves.size() > period)
                            periodSaves += "," + Integer.toString(goalie.periodSaves.get(period));
                        else
                            periodSaves += ",0";
                    }
                    strValue += periodSaves;
                } else
                    strValue += "," + Integer.toString(goalie.countOfSaves());
                // The index is not advanced yet, so the GoalieStats row written next gets the same
                // number as this Item row.
                m_ini.add(strSection, "Item" + Integer.toString(index), strValue);
                // The stats row starts with the plain ID without the "E" prefix, because
                // parseGoalieStatsLine looks the goalie up by this first field.
                strValue = goalie.ID;
                // Uses the same tiers as players but without a blockedShots tier, and falls back
                // to five zero fields when no option is on.
                if (m_game.homeDivision.looseBalls > 0)
                    strValue += "," + Integer.toString(goalie.shotsOn + m_game.countOfGoalsForPlayer(goalie)) +
                            "," + Integer.toString(goalie.shotsOff) + "," + Integer.toString(goalie.faceoffs) +
                            "," + Integer.toString(goalie.faceoffsWon) + "," + Integer.toString(goalie.looseBalls);
                else if (m_game.homeDivision.faceoffs > 0)
                    strValue += "," + Integer.toString(goalie.shotsOn + m_game.countOfGoalsForPlayer(goalie)) +
                            "," + Integer.toString(goalie.shotsOff) + "," + Integer.toString(goalie.faceoffs) +
                            "," + Integer.toString(goalie.faceoffsWon);
                else if (m_game.homeDivision.playerShots > 0)
                    strValue += "," + Integer.toString(goalie.shotsOn + m_game.countOfGoalsForPlayer(goalie));
                else
                    strValue += ",0,0,0,0,0";
                m_ini.add(strSection, "GoalieStats" + Integer.toString(index), strValue);
                index++;
            }
        }
        // Builds one flat list of ID,period,seconds triples; for example two entries become
        // "12,1,0,30,3,600". The key is written even when the list is empty.
        strValue = "";
        index = 0;
        for (GameEvent goalieTimeOn : team.goalieTimeOns) {
            if (index > 0)
                strValue += ",";
            if (goalieTimeOn.playerID.contentEquals(Constants.EMPTY_NET_ID))
                strValue += "E";
            strValue += goalieTimeOn.playerID + "," + Integer.toString(goalieTimeOn.period) + "," +
                    Integer.toString(goalieTimeOn.seconds);
            index++;
        }
        m_ini.add(strSection, "TimeOn", strValue);
    }

    /**
     * Writes one ItemN row per goal in m_game.goals order.
     */
    private void putGoals() {
        String strKey = "Goals";
        String strValue;
        int index = 1;
        for (GoalEvent goal : m_game.goals) {
            // A goal at 0 seconds in a period past the regulation count is written as 1 second;
            // the goal object itself is changed, so the Game keeps the new value. With three
            // regulation periods, a goal in period 4 at 0 becomes 1.
            if (goal.period > m_game.homeDivision.regPeriodLengths.size() && goal.seconds == 0)
                goal.seconds = 1;
            strValue = goal.teamID + "," + Integer.toString(goal.period) + "," +
                    Integer.toString(goal.seconds) + "," + goal.playerID + "," +
                    goal.assist1 + "," + goal.assist2 + "," + Integer.toString(goal.bits);
            // With plus/minus on, the pluses list, an empty field, then the minuses list follow
            // the seven base fields.
            if (m_game.homeDivision.plusMinus > 0)
                strValue += "," + TextUtils.join(",", goal.pluses) + ",," +
                        TextUtils.join(",", goal.minuses);
            // For an own goal with a recorded other player, empty fields stand in for the
            // plus/minus lists when they are off, and the other player's ID comes last after one
            // more empty field.
            if (goal.isOwnGoal() && goal.otherPlayer != null && !goal.otherPlayer.isEmpty()) {
                if (m_game.homeDivision.plusMinus == 0)
                    strValue += ",,,,";
                strValue += ",," + goal.otherPlayer;
            }
            m_ini.add(strKey, "Item" + Integer.toString(index++), strValue);
        }
    }

    /**
     * Each row holds team, period, seconds, player, infraction, severity and minutes, four empty
     * fields, then the severity index; minutes use Float.toString, so 2 minutes is written as
     * "2.0".
     */
    private void putPenalties() {
        String strKey = "Penalties";
        String strValue;
        int index = 1;
        for (PenaltyEvent penalty : m_game.penalties) {
            strValue = penalty.teamID + "," + Integer.toString(penalty.period) + "," +
                    Integer.toString(penalty.seconds) + "," + penalty.playerID + "," +
                    penalty.infractionID + "," + penalty.severityID + "," +
                    Float.toString(penalty.minutes) + ",,,,," +
                    Integer.toString(penalty.severityIndex);
            m_ini.add(strKey, "Item" + Integer.toString(index++), strValue);
        }
    }

    /**
     * Home attempts are written first and away attempts after them, numbered in one continuous
     * Item sequence, so the loader receives both teams from one section.
     */
    private void putShootout() {
        String strKey = "Shootout";
        String strValue;
        int index = 1;
        for (ShootoutAttempt shootout : m_game.homeShootoutAttempts) {
            strValue = shootout.teamID + "," + shootout.goalieID + "," + shootout.playerID + "," +
                    Integer.toString(shootout.scored);
            m_ini.add(strKey, "Item" + Integer.toString(index++), strValue);
        }
        for (ShootoutAttempt shootout : m_game.awayShootoutAttempts) {
            strValue = shootout.teamID + "," + shootout.goalieID + "," + shootout.playerID + "," +
                    Integer.toString(shootout.scored);
            m_ini.add(strKey, "Item" + Integer.toString(index++), strValue);
        }
    }

    /**
     * Scored is written as 1 or 0 after team, period, seconds and player.
     */
    private void putPenaltyShotAttempts() {
        String strKey = "PenaltyShots";
        String strValue;
        int index = 1;
        for (PenaltyShotEvent penalty: m_game.penaltyShots) {
            strValue = penalty.teamID + "," + Integer.toString(penalty.period) + "," +
                    Integer.toString(penalty.seconds) + "," + penalty.playerID + "," +
                    (penalty.scored ? "1" : "0");
            m_ini.add(strKey, "Item" + Integer.toString(index++), strValue);
            }
    }

    /**
     * Keeps time-outs as flat period,seconds pairs, one list per side. Any time-out whose team ID
     * does not match the home team goes to the away list. Keys are written only for non-empty
     * lists, so a side with no time-outs has no section.
     */
    private void putTimeOuts() {
        String homeValue = "";
        String awayValue = "";
        for (GameEvent to : m_game.timeOuts) {
            if (to.teamID.contentEquals(m_game.homeTeam.ID)) {
                if (homeValue.length() > 0)
                    homeValue += ",";
                homeValue += Integer.toString(to.period) + "," + Integer.toString(to.seconds);
            } else {
                if (awayValue.length() > 0)
                    awayValue += ",";
                awayValue += Integer.toString(to.period) + "," + Integer.toString(to.seconds);
            }
        }
        if (homeValue.length() > 0)
            m_ini.add("HomeStats", "HomeTimeOut", homeValue);
        if (awayValue.length() > 0)
            m_ini.add("AwayStats", "AwayTimeOut", awayValue);
    }

    /**
     * Each row is team, period, seconds, entering player and exiting player.
     */
    private void putSubstitutions() {
        String strKey = "Substitutions";
        String strValue;
        int index = 1;
        for (SubstitutionEvent substitution : m_game.substitutions) {
            strValue = substitution.teamID + "," + Integer.toString(substitution.period) + "" +
                    "," + Integer.toString(substitution.seconds) + "," +
                    substitution.playerID + "," + substitution.exitingPlayerID;
            m_ini.add(strKey, "Item" + Integer.toString(index++), strValue);
        }
    }

    /**
     * Only an IOException from reading the file is caught here; a missing or non-numeric integer
     * key makes parseInt throw in parseGeneralSection, and that exception goes past this method.
     */
    public boolean loadGameFromFile(Context _context, File gameFile) {
        boolean result = false;
        // The path is recorded before the existence check, so it is set even when the method
        // returns false.
        m_fileName = gameFile.getAbsolutePath();
        if (gameFile.exists()) {
            try {
                m_ini = new Wini(gameFile);
                // A true result means only that the General section was read; the teams, players
                // and events are filled in later by the callbacks, and gameLoaded reports when
                // that is done.
                if (parseGeneralSection(_context))
                    result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Loads the working Game.ini; use loadGameFromFile for any other copy.
     */
    public boolean loadGame(Context _context) {
        File gameFile = new File(_context.getFilesDir() + File.separator + GAMES_FOLDER, GAME_INI_FILE);
        return loadGameFromFile(_context, gameFile);
    }

    /**
     * Restores the game-wide values and starts the load chain by building the League with this
     * object as its listener.
     */
    private boolean parseGeneralSection(Context _context) {

        Profile.Section section = m_ini.get("General");
        m_game.ID = section.get("GameID");
        m_game.postSequence = Integer.parseInt(section.get("PostSequence"));
        m_game.status = Integer.parseInt(section.get("Status"));
        String strDate = section.get("Date");
        String strDateTime = strDate + " " + section.get("Time");
        // Start and end times share the saved Date. A value that does not parse is logged and that
        // calendar is left as it was.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        try {
            m_game.startDate.setTime(simpleDateFormat.parse(strDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        strDateTime = strDate + " " + section.get("EndTime");
        try {
            m_game.endDate.setTime(simpleDateFormat.parse(strDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        m_game.rinkID = section.get("Rink");

        // Only a non-empty League key starts the chain; without it no Division, Team or gameLoaded
        // callback follows from this load.
        String strID = section.get("League");
        if (strID != null && strID.length() > 0) {
            if (gameFileCallback != null)
                gameFileCallback.gameLoadingStatus("Downloading League...");
            // If the League finishes and calls back before its constructor returns,
            // leagueFileReady runs here, reading the same m_ini.
            m_game.league = new League(strID, m_terminal, _context, this, m_bOffline);
        }

        strID = section.get("Referee");
        if (strID != null && strID.length() > 0)
            m_game.referee1ID = strID;
        strID = section.get("Referee2");
        if (strID != null && strID.length() > 0)
            m_game.referee2ID = strID;
        strID = section.get("Linesman1");
        if (strID != null && strID.length() > 0)
            m_game.linesman1ID = strID;
        strID = section.get("Linesman2");
        if (strID != null && strID.length() > 0)
            m_game.linesman2ID = strID;
        strID = section.get("Scorekeeper");
        if (strID != null && strID.length() > 0)
            m_game.scorekeeperID = strID;

        // The last stop point is set to the restored clock, so the game resumes as if stopped at
        // the saved period and time.
        m_game.period = Integer.parseInt(section.get("CurrentPeriod"));
        m_game.setSeconds(Integer.parseInt(section.get("CurrentTime")));
        m_game.lastStopPeriod = m_game.period;
        m_game.lastStopSeconds = m_game.getSeconds();

        m_game.postPonePeriod = Integer.parseInt(section.get("PostponePeriod"));
        m_game.postPoneSeconds = Integer.parseInt(section.get("PostponeTime"));
        m_game.attendance = Integer.parseInt(section.get("Attendance"));

        // Up to three star IDs are restored in order; any extra comma-separated value overwrites
        // the third.
        int index = 0;
        String strLine = section.get("Stars");
        for (String strStar : strLine.split(",")) {
            if (index == 0)
                m_game.firstStarID = strStar;
            else if (index == 1)
                m_game.secondStarID = strStar;
            else
                m_game.thirdStarID = strStar;
            index++;
        }

        m_game.privateNotes = section.get("Notes");
        m_game.publicNotes = section.get("PublicNotes");

        // Reads sportType right after the League constructor returns, so corners are restored only
        // if that constructor has already set it.
        if (m_game.league != null && m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER) {
            m_game.homeCorners = Integer.parseInt(section.get("HomeCorners"));
            m_game.awayCorners = Integer.parseInt(section.get("AwayCorners"));
        }
        // Always true once reached; failures above are either logged and skipped or thrown.
        return true;
    }

    /**
     * Second step of the load: builds the home Division with this as its listener, so
     * divisionFileReady is triggered only by the home division.
     */
    @Override
    public void leagueFileReady(){
        String strID;
        Profile.Section section = m_ini.get("General");
        strID = section.get("Division");
        if (strID != null && strID.length() > 0) {
            if (gameFileCallback != null)
                gameFileCallback.gameLoadingStatus("Downloading Division...");
            // Uses the application context from MainActivity because the caller's Context is not
            // kept.
            m_game.homeDivision = new Division(strID, m_terminal, MainActivity.getAppContext(), this, m_bOffline);
        }

        strID = section.get("AwayDivision");
        if (strID != null && strID.length() > 0) {
            // When both sides share a division ID, the away side reuses the home Division object
            // instead of loading it again; otherwise it gets its own Division with no listener.
            if (strID.contentEquals(m_game.homeDivision.ID))
                m_game.awayDivision = m_game.homeDivision;
            else
                m_game.awayDivision = new Division(strID, m_terminal,MainActivity.getAppContext(), null, m_bOffline);
        }
    }

    @Override
    public void leagueFileNotAvailable() {
        if (gameFileCallback != null)
            gameFileCallback.gameLoadingStatus("league download failed.");
    }

    /**
     * Third step: builds both Teams with this as their listener, so teamFileReady runs once per
     * team. The ID argument is not used.
     */
    @Override
    public void divisionFileReady(String ID) {
        Profile.Section section = m_ini.get("General");

        String strID = section.get("HomeID");
        String  strAwayID;
        // The away Team is built only when the HomeID key is present.
        if (strID != null && strID.length() >= 1 ) {
            if (gameFileCallback != null)
                gameFileCallback.gameLoadingStatus("Downloading Teams...");
            m_game.homeTeam = new Team(strID, "Home", m_terminal, MainActivity.getAppContext(), this, m_bOffline);
            strAwayID = section.get("AwayID");
            if (strAwayID != null && strAwayID.length() >= 1) {
                m_game.awayTeam = new Team(strAwayID, "Away", m_terminal, MainActivity.getAppContext(), this, m_bOffline);
            }
        }
    }

    @Override
    public void divisionFileNotAvailable() {
        if (gameFileCallback != null)
            gameFileCallback.gameLoadingStatus("division download failed.");
    }

    @Override
    public void teamFileNotAvailable() {
        if (gameFileCallback != null)
            gameFileCallback.gameLoadingStatus("team download failed.");
    }

    /**
     * Final step, called once per team. The home team parses only its own players, goalies, goalie
     * stats and goalie time-ons; any other team ID takes the away path.
     */
    @Override
    public void teamFileReady(String teamID) {
        Profile.Section section = m_ini.get("General");
        // The team ID is compared with homeTeam.ID, which divisionFileReady has just set from
        // HomeID.
        if (teamID.contentEquals(m_game.homeTeam.ID)) {
            parsePlayersForTeam(true, MainActivity.getAppContext());
            parseGoaliesForTeam(true, MainActivity.getAppContext());
            parseGoalieStatsForTeam(true);
            parseTimeOnsForTeam(true);
            // The logo path is taken from the download object's filePath right after it is
            // constructed.
            TeamLogoDownload homeLogo = new TeamLogoDownload(m_game.homeTeam.ID, m_game.league.realLeagueID, MainActivity.getAppContext(), true, m_game.homeTeam.logoURL);
            m_game.homeTeam.logoPath = homeLogo.filePath;
		} else {
            parsePlayersForTeam(false, MainActivity.getAppContext());
            parseGoaliesForTeam(false, MainActivity.getAppContext());
            parseGoalieStatsForTeam(false);
            parseTimeOnsForTeam(false);
            TeamLogoDownload awayLogo = new TeamLogoDownload(m_game.awayTeam.ID, m_game.league.realLeagueID, MainActivity.getAppContext(), true, m_game.awayTeam.logoURL);
            m_game.awayTeam.logoPath = awayLogo.filePath;
            // Game-wide events are parsed only on the away path, so gameLoaded fires once, when
            // the away team is ready; goal and time-out parsing look up teams by ID and need both
            // teams built.
            parseGoals();
            parsePenalties();
            parsePenaltyShots();
		    parseShootout();
		    parseTimeOuts(true);
		    parseTimeOuts(false);
            parseSubstitutions();
            if (gameFileCallback != null)
                gameFileCallback.gameLoaded(m_game);
        }
    }

    /**
     * Merges the saved roster rows into the downloaded team. A saved player replaces the roster
     * entry with the same ID; a player not on the roster is added only when isNewPlayer is true;
     * otherwise a Toast is shown and the row is dropped.
     */
    private void parsePlayersForTeam(boolean bHome, Context _context) {
        Profile.Section section;
        String strSection;
        String strItem;
        String strLine;
        Team team;
        int nIndex;

        if (bHome)
            strSection = "HomePlayers";
        else
            strSection = "AwayPlayers";
        if (bHome)
            team = m_game.homeTeam;
        else
            team = m_game.awayTeam;

        // A side with no saved players has no section, and the downloaded roster is then left
        // unchanged.
        section = m_ini.get(strSection);
        if (section != null) {
            nIndex = 0;
            while (true) {
                nIndex++;
                strItem = new String(String.format("Item%d", nIndex));
                strLine = section.get(strItem);
                // Reading stops at the first missing or empty ItemN, matching the gap-free
                // numbering used when saving.
                if (strLine == null || strLine.length() < 1)
                    break;
                Player gamePlayer = new Player(strLine, true);
                Player rosterPlayer = team.getPlayerByID(gamePlayer.ID);
                if (rosterPlayer == null) {
                    if (gamePlayer.isNewPlayer()) {
                        team.addPlayer(gamePlayer);
                    } else {
                        Toast.makeText(_context, "The player " + gamePlayer.name +
                                " (ID=" + gamePlayer.ID + ")" +
                                " is no longer on the " + team.name +
                                " roster.  Check with a league administrator.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Removing before adding means the team never holds two entries with the same
                    // ID.
                    team.removePlayer(rosterPlayer);
                    team.addPlayer(gamePlayer);
                }
            }
        }
    }


    /**
     * Same merge as for players, with one extra rule: an empty-net goalie is added even though no
     * roster holds it.
     */
    private void parseGoaliesForTeam(boolean bHome, Context _context) {
        Profile.Section section;
        String strSection;
        String strItem;
        String strLine;
        Team team;
        int nIndex;


        if (bHome)
            strSection = "HomeGoalies";
        else
            strSection = "AwayGoalies";
        if (bHome)
            team = m_game.homeTeam;
        else
            team = m_game.awayTeam;

        section = m_ini.get(strSection);
        nIndex = 0;
        while (true) {
            nIndex++;
            strItem = new String(String.format("Item%d", nIndex));
            // The goalie section is read without a null check, so a saved file is expected to
            // contain it for both teams; putGoaliesForTeam always writes at least the TimeOn key.
            strLine = section.get(strItem);
            if (strLine == null || strLine.length() < 1)
                break;
            Goalie gameGoalie = new Goalie(strLine);
            Goalie rosterGoalie = team.getGoalieByID(gameGoalie.ID);
            if (rosterGoalie == null) {
                if (gameGoalie.isNewPlayer() || gameGoalie.ID.contentEquals(Constants.EMPTY_NET_ID)) {
                    team.addGoalie(gameGoalie);
                } else {
                    Toast.makeText(_context, "The goale " + gameGoalie.name +
                            " (ID=" + gameGoalie.ID + ")" +
                            " is no longer on the " + team.name +
                            " roster.  Check with a league administrator.",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                team.removeGoalie(rosterGoalie);
                team.addGoalie(gameGoalie);
            }
        }
    }


    /**
     * Must run after parseGoaliesForTeam, because the stats are written onto whatever goalie
     * object the team holds for that ID, which is the one just added from the file.
     */
    private void parseGoalieStatsForTeam(boolean bHome) {
        Profile.Section section;
        String strSection;
        String strItem;
        String strLine;
        Team team;
        int nIndex;

        if (bHome)
            strSection = "HomeGoalies";
        else
            strSection = "AwayGoalies";
        if (bHome)
            team = m_game.homeTeam;
        else
            team = m_game.awayTeam;

        section = m_ini.get(strSection);
        nIndex = 0;
        while (true) {
            nIndex++;
            strItem = new String(String.format("GoalieStats%d", nIndex));
            strLine = section.get(strItem);
            if (strLine == null || strLine.length() < 1)
                break;
            parseGoalieStatsLine(strLine, team);
        }
    }

    /**
     * Field 0 is the goalie ID and fields 1 to 5 are shots, shotsOff, faceoffs, faceoffsWon and
     * looseBalls; later fields are ignored, and a shorter row leaves the remaining stats
     * unchanged.
     */
    private void parseGoalieStatsLine(String strLine, Team team) {
        Goalie rosterGoalie = null;
        int index = 0;
        for (String strField : strLine.split(",")) {
            if (index == 0) {
                rosterGoalie = team.getGoalieByID(strField);
                // A goalie not found on the team stops the loop before any field is parsed, so
                // that row is skipped.
                if (rosterGoalie == null)
                    break;
            } else if (index == 1) {
                rosterGoalie.shotsOn = Integer.parseInt(strField);
            } else if (index == 2) {
                rosterGoalie.shotsOff = Integer.parseInt(strField);
            } else if (index == 3) {
                rosterGoalie.faceoffs = Integer.parseInt(strField);
            } else if (index == 4) {
                rosterGoalie.faceoffsWon = Integer.parseInt(strField);
            } else if (index == 5) {
                rosterGoalie.looseBalls = Integer.parseInt(strField);
            }
            index++;
        }
    }


    /**
     * Hands the whole TimeOn list to the team, which parses the ID,period,seconds triples itself.
     */
    private void parseTimeOnsForTeam(boolean bHome) {
        Profile.Section section;
        String strSection;
        String strLine;
        Team team;

        if (bHome)
            strSection = "HomeGoalies";
        else
            strSection = "AwayGoalies";
        if (bHome)
            team = m_game.homeTeam;
        else
            team = m_game.awayTeam;

        section = m_ini.get(strSection);
        if (section != null) {
            strLine = section.get("TimeOn");
            if (strLine != null && strLine.length() >= 1)
                team.parseTimeOns(strLine);
        }
    }

    /**
     * Rebuilds the goals list from the Goals section in saved order.
     */
    private void parseGoals() {
        Profile.Section section = m_ini.get("Goals");
        if (section != null) {
            int nIndex = 0;
            while (true) {
                nIndex++;
                String strItem = new String(String.format("Item%d", nIndex));
                String strLine = section.get(strItem);
                if (strLine == null || strLine.length() < 1)
                    break;
                GoalEvent gameGoal = new GoalEvent(strLine);
                m_game.addGoalEvent(gameGoal);
                // A goal whose team ID does not match the home team is credited to the away team.
                Team team = gameGoal.teamID.contentEquals(m_game.homeTeam.ID) ? m_game.homeTeam : m_game.awayTeam;
                Player theScorer = team.getAnyPlayerByID(gameGoal.playerID);
                // Saving wrote shotsOn plus goals, so each loaded goal takes one shot back off the
                // scorer, stopping at zero; a saved shots field of 4 with one goal leaves 3.
                if (theScorer != null && theScorer.shotsOn > 0)
                    theScorer.shotsOn--;
            }
        }
    }

    /**
     * Rebuilds the penalties list from the Penalties section; the row layout is handled by
     * PenaltyEvent.
     */
    private void parsePenalties() {
        Profile.Section section = m_ini.get("Penalties");
        if (section != null) {
            int nIndex = 0;
            while (true) {
                nIndex++;
                String strItem = new String(String.format("Item%d", nIndex));
                String strLine = section.get(strItem);
                if (strLine == null || strLine.length() < 1)
                    break;
                PenaltyEvent gamePenalty = new PenaltyEvent(strLine);
                m_game.addPenaltyEvent(gamePenalty);
            }
        }
    }

    /**
     * Shootout rows carry no period, so every attempt is given the home division's shootout
     * period; this needs homeDivision to be loaded first.
     */
    private void parseShootout() {
        Profile.Section section = m_ini.get("Shootout");
        if (section != null) {
            int nIndex = 0;
            while (true) {
                nIndex++;
                String strItem = "Item" + Integer.toString(nIndex);
                String strLine = section.get(strItem);
                if (strLine == null || strLine.length() < 1)
                    break;
                ShootoutAttempt gameShootout = new ShootoutAttempt(strLine);
                gameShootout.period = m_game.homeDivision.getShootoutPeriod();
                m_game.addShootoutAttempt(gameShootout);
            }
        }
    }

    /**
     * Rebuilds the penalty-shot list from the PenaltyShots section.
     */
    private void parsePenaltyShots() {
        Profile.Section section = m_ini.get("PenaltyShots");
        if (section != null) {
            int nIndex = 0;
            while (true) {
                nIndex++;
                String strItem = "Item" + Integer.toString(nIndex);
                String strLine = section.get(strItem);
                if (strLine == null || strLine.length() < 1)
                    break;
                PenaltyShotEvent ps = new PenaltyShotEvent(strLine);
                m_game.addPenaltyShotEvent(ps);
            }
        }
    }

    /**
     * Reads the flat period,seconds list written by putTimeOuts and inserts each time-out into the
     * game's list with addSorted. For example, "1,120,3,45" gives time-outs at period 1 second 120
     * and period 3 second 45.
     */
    private void parseTimeOuts(boolean bHome) {
        String strLine;
        Profile.Section section = m_ini.get(bHome ? "HomeStats" : "AwayStats");
        if (section != null) {
            strLine = section.get(bHome ? "HomeTimeOut" : "AwayTimeOut");
            if (strLine != null && strLine.length() >= 1) {
                String[] strings = strLine.split(",");
                int nIndex = 0;
                while (true) {
                    if (strings.length <= nIndex)
                        break;
                    // The index is always even here: each pass reads a period, steps to the
                    // seconds value, then the step at the bottom moves to the next period.
                    if (nIndex % 2 == 0) {
                        GameEvent gameTimeOut = new GameEvent();
                        gameTimeOut.name = "TimeOut";
                        gameTimeOut.teamID = bHome ? m_game.homeTeam.ID : m_game.awayTeam.ID;
                        gameTimeOut.period = Integer.parseInt(strings[nIndex++]);
                        // A trailing period with no seconds value ends the loop and that time-out
                        // is dropped.
                        if (nIndex >= strings.length)
                            break;
                        gameTimeOut.seconds = Integer.parseInt(strings[nIndex]);
                        gameTimeOut.addSorted(m_game.timeOuts);
                    }
                    nIndex++;
                }
            }
        }
    }

    /**
     * Rebuilds the substitutions list from the Substitutions section.
     */
    private void parseSubstitutions() {

        Profile.Section section = m_ini.get("Substitutions");
        if (section != null) {
            int nIndex = 0;
            while (true) {
                nIndex++;
                String strItem = "Item" + Integer.toString(nIndex);
                String strLine = section.get(strItem);
                if (strLine == null || strLine.length() < 1)
                    break;
                SubstitutionEvent gameSubstitution = new SubstitutionEvent(strLine);
                m_game.addSubstitutionEvent(gameSubstitution);
            }
        }
    }


    /**
     * Copies the working file into the stored folder without removing it. Returns false when there
     * is no working file or the copy fails.
     */
    public boolean storeGame(Context _context) {
        boolean result = false;
        Calendar today = Calendar.getInstance();
        // The file name holds the home and away IDs and a timestamp to the second, so two copies
        // of the same matchup made in the same second share a name and the second overwrites the
        // first.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss");

        File storeGamesFolder = new File(_context.getFilesDir(), STORED_GAMES_FOLDER);
        if (!storeGamesFolder.exists())
            storeGamesFolder.mkdir();

        File gameFile = new File(_context.getFilesDir() + File.separator + GAMES_FOLDER, GAME_INI_FILE);
        if (gameFile.exists()) {
            File destFile = new File(_context.getFilesDir() + File.separator + STORED_GAMES_FOLDER,
                    "Game_" + m_game.homeTeam.ID + "_" + m_game.awayTeam.ID + "_" + simpleDateFormat.format(today.getTime()) + ".bak");
            try {
                copyFile(gameFile, destFile);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same as storeGame but copies into the queued folder, where sendQueuedGame and
     * storeQueuedGame later take files from.
     */
    public boolean queueGame(Context _context) {
        boolean result = false;
        Calendar today = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss");

        File storeGamesFolder = new File(_context.getFilesDir(), QUEUED_GAMES_FOLDER);
        if (!storeGamesFolder.exists())
            storeGamesFolder.mkdir();

        File gameFile = new File(_context.getFilesDir() + File.separator + GAMES_FOLDER, GAME_INI_FILE);
        if (gameFile.exists()) {
            File destFile = new File(_context.getFilesDir() + File.separator + QUEUED_GAMES_FOLDER,
                    "Game_" + m_game.homeTeam.ID + "_" + m_game.awayTeam.ID + "_" + simpleDateFormat.format(today.getTime()) + ".bak");
            try {
                copyFile(gameFile, destFile);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Moves a queued file into the stored folder. The team IDs come from the file's own General
     * section, because no Game is loaded for it. The source is deleted only after the copy
     * succeeds, and any failure returns false with the source left in place.
     */
    public static boolean storeQueuedGame(Context _context, String filePath) {
        boolean result = false;
        Calendar today = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss");
        Wini ini;

        File storeGamesFolder = new File(_context.getFilesDir(), STORED_GAMES_FOLDER);
        if (!storeGamesFolder.exists())
            storeGamesFolder.mkdir();

        File gameFile = new File(filePath);
        if (gameFile.exists()) {
            String strHomeID;
            String strAwayID;
            try {
                ini = new Wini(gameFile);
                Profile.Section section = ini.get("General");
                strHomeID = section.get("HomeID");
                strAwayID = section.get("AwayID");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            File destFile = new File(_context.getFilesDir() + File.separator + STORED_GAMES_FOLDER,
                    "Game_" + strHomeID + "_" + strAwayID + "_" + simpleDateFormat.format(today.getTime()) + ".bak");
            try {
                copyFile(gameFile, destFile);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            gameFile.delete();
            result = true;
        }
        return result;
    }

    /**
     * Copies in 1024-byte chunks until read signals end of stream; the destination is truncated
     * first, so an existing file is replaced.
     */
    static public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Returns true whatever happens; the real outcome arrives later through gameFileSent.
     */
    public boolean sendGame(Context _context, boolean bFirstRealTime) {

        m_bFirstRealTime = bFirstRealTime;
        // A demo game is reported to the listener as sent successfully, without any network
        // request.
        if (m_game.demo) {
            Toast.makeText(_context, "Demo Game - Visit scoring.example to enable online stats.", Toast.LENGTH_LONG).show();
            gameFileCallback.gameFileSent(null, true, false);
        } else {
            String url;
            String strPost;
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            // The first realtime post sends no GameID, because checkResponse takes the game's ID
            // from that reply; later posts send the current ID. Date is the device's current date,
            // not the game's start date.
            if (m_bFirstRealTime)
                strPost = "/firstrealtimepost2.php?HomeID=" + m_game.homeTeam.ID + "&AwayID=" + m_game.awayTeam.ID +
                        "&Date=" + simpleDateFormat.format(calendar.getTime());
            else
                strPost = "/gameinipost2.php?GameID=" + m_game.ID + "&HomeID=" + m_game.homeTeam.ID + "&AwayID=" + m_game.awayTeam.ID +
                        "&Date=" + simpleDateFormat.format(calendar.getTime());
            // Credentials and user names are URI-encoded; the terminal ID and the IDs in the path
            // are added as they are.
            url = "https://secure.scoring.example/terminal" + strPost + "&terminal=" + m_terminal.ID +
                    "&tpword=" + Uri.encode(m_terminal.tpassword) + "&tuname=" + Uri.encode(m_terminal.tusername) +
                    "&lpword=" + Uri.encode(m_terminal.loginUser.password) + "&luname=" + Uri.encode(m_terminal.loginUser.username) +
                    "&ver=v" + StaticUtil.getAppVersion(_context);
            File file = new File(_context.getFilesDir() + File.separator + GAMES_FOLDER, GAME_INI_FILE);
            // The working Game.ini is sent as the plain request body; execute starts the inherited
            // send, and its completion comes back through onPostExecute.
            m_bMultiPart = false;
            setFile(file);
            setUrl(url);
            execute();
        }
        return true;
    }

    /**
     * Sends a queued copy instead of the working file. The IDs are read from that file, so no Game
     * needs to be loaded. This replaces m_ini, so it should not be used while a load on this
     * instance is still in progress.
     */
    public boolean sendQueuedGame(Context _context, File gameFile) {
        String strGameID;
        String strHomeID;
        String strAwayID;

        if (!gameFile.exists())
            return false;
        try {
            m_ini = new Wini(gameFile);
            Profile.Section section = m_ini.get("General");
            strGameID = section.get("GameID");
            strHomeID = section.get("HomeID");
            strAwayID = section.get("AwayID");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        String url;
        String strPost;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Queued files are always sent as ordinary posts with their saved GameID, never as a first
        // realtime post.
        m_bFirstRealTime = false;
        strPost = "/gameinipost2.php?GameID=" + strGameID + "&HomeID=" + strHomeID + "&AwayID=" + strAwayID +
                    "&Date=" + simpleDateFormat.format(calendar.getTime());
        url = "https://secure.scoring.example/terminal" + strPost + "&terminal=" + m_terminal.ID +
                "&tpword=" + Uri.encode(m_terminal.tpassword) + "&tuname=" + Uri.encode(m_terminal.tusername) +
                "&lpword=" + Uri.encode(m_terminal.loginUser.password) + "&luname=" + Uri.encode(m_terminal.loginUser.username) +
                "&ver=v" + StaticUtil.getAppVersion(_context);
        m_bMultiPart = false;
        m_bFile = true;
        setFile(gameFile);
        // The queued file's path is recorded so that gameFileSent reports which queued file the
        // result belongs to.
        setFilePath(gameFile.getAbsolutePath());
        setUrl(url);
        execute();
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Every completed send ends in exactly one gameFileSent call from checkResponse.
        checkResponse();
    }

    /**
     * Decides success and calls the listener once. A first realtime post succeeds only when the
     * reply carries a usable GameID; any other post succeeds when the response contains "200 OK".
     */
    private void checkResponse() {
        if (m_bFirstRealTime) {
            // The reply is expected to hold "GameID=" and a later "\nGamenumber=" line. For
            // example, "...\nGameID=123\nGamenumber=7" gives the ID "123".
            int nPos = m_entityString.indexOf("GameID=");
            // A match must start after the fifth character of the reply; an earlier match, or none
            // (-1), counts as a failure.
            if (nPos > 4) {
                int nEndPos = m_entityString.indexOf("\nGamenumber=", nPos + 7);
                // The ID starts seven characters after the match, just past "GameID=". It is
                // stored in the Game even if the checks below reject it, and it is not saved to
                // the file here.
                m_game.ID = m_entityString.substring(nPos + 7, nEndPos);
                // An empty ID or "0" means the server assigned no game, so the post is reported as
                // failed.
                if (m_game.ID != null && m_game.ID.length() > 0 && m_game.ID.contentEquals("0") == false) {
                    gameFileCallback.gameFileSent(m_filePath, true, m_bFirstRealTime);
                    return;
                }
            }
        } else if (m_response != null && m_response.contains("200 OK")) {
            gameFileCallback.gameFileSent(m_filePath, true, m_bFirstRealTime);
            return;
        }
        // Reached by every path that did not return success above.
        gameFileCallback.gameFileSent(m_filePath, false, m_bFirstRealTime);
    }
}
