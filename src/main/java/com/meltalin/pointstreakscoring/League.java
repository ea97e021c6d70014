/*
 * Loads a league's settings, divisions, rinks and schedule from an INI file read with ini4j, and
 * answers lookups against them. The network constructor builds a request from the terminal's
 * credentials and passes it, with a private Leagues directory, to the inherited initWithURL. It
 * then reads whatever file is already at filePath. When the inherited task finishes, onPostExecute
 * reads the file again and tells the LeagueCallback whether it could be parsed. ReadLeagueFile is
 * the single entry into parsing and runs the four parse steps in a fixed order. The file-path
 * constructor skips the network and parses a local file directly.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.ini4j.Profile;
import org.ini4j.Wini;

public class League extends PSIFile {
    /**
     * Stays null when no callback is given, so onPostExecute then only rereads the file.
     */
    private LeagueCallback leagueCallback;
    /**
     * The [League] values below are set by parseSettings; each int keeps its previous value, 0 on
     * a new object, when its key is missing or not a number.
     */
    public String realLeagueID;
    /**
     * Built from the [Divisions] ItemN lines as ComboItem(name, id) entries; the list is rebuilt
     * from scratch on every successful read.
     */
    public List<ComboItem> divisions;
    public List<ComboItem> rinks;
    public String sportName;
    public int forwardTime;
    public int numRefs;
    public int pro;
    public int enableSelectAll;
    /**
     * Derived from sportName by assignSportType, and used by getPeriodText.
     */
    public SPORT_TYPE sportType;
    /**
     * Null until a read succeeds; the lookup methods iterate it without a null check, so they need
     * a parsed file first.
     */
    public List<ScheduledGame> scheduledGames;

    private Terminal m_terminal;

    public League(String leagueID, Terminal terminal, Context context, LeagueCallback theCallback, boolean offline) {
        this.m_terminal = terminal;
        this.ID = leagueID;
        m_bOffline = offline;
        leagueCallback = null;
        if (theCallback != null)
            leagueCallback = theCallback;
        // League and terminal IDs are inserted as given, while the terminal password and the
        // user's name and password go through Uri.encode, so an & or = in them cannot split the
        // query.
        String leagueURL = String.format("%sterminal/league.php?leagueid=%s&terminalid=%s&tpword=%s&luname=%s&lpword=%s&ver=v%s", "https://secure.league-scoring.example/", this.ID, terminal.ID, Uri.encode(terminal.tpassword), Uri.encode(terminal.loginUser.username), Uri.encode(terminal.loginUser.password), StaticUtil.getAppVersion(context));
        // getDir creates the directory when it is absent, so the exists check normally passes and
        // initWithURL runs.
        File ppath = context.getDir("Leagues", Context.MODE_PRIVATE);
        if (ppath.exists()) {
            initWithURL(leagueURL, "League", leagueID, ppath.toString());
        }
        // Parses any file already at filePath right away, before the inherited task finishes.
        ReadLeagueFile();
    }

    /**
     * Offline entry point: parses the file at filePath and takes ID from LeagueID in [League], so
     * the file must exist and hold that section.
     */
    public League(String filePath) {
        this.filePath=filePath;
        ReadLeagueFile();
        this.ID=m_ini.get("League").get("LeagueID");
    }


    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs after the inherited task. If m_ini is still null after the reread, because the file is
     * absent or Wini threw, this is reported as leagueFileNotAvailable.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ReadLeagueFile();
        if (leagueCallback != null) {
            if(m_ini == null)
                leagueCallback.leagueFileNotAvailable();
            else
                leagueCallback.leagueFileReady();
        }
    }

    /**
     * When the file is missing or unreadable only m_ini is cleared; the earlier settings,
     * divisions, rinks and schedule stay as they were.
     */
    private void ReadLeagueFile()
    {
        File file = new File(filePath);

        if (!file.exists()) {
            m_ini = null;
        } else {
            try {
                m_ini = new Wini(file);
            } catch (IOException e) {
                m_ini = null;
                e.printStackTrace();
                return;
            }

            // Each parser checks m_ini again and builds a fresh list.
            parseSettings();
            parseDivisions();
            parseRinks();
            parseScheduledGames();
        }
    }

    // [Divisions]
    //    Item1=<id>, <division name>
    //    Item2=<id>, <division name>
    private void parseDivisions() {
        if (null != m_ini) {
            divisions = new ArrayList<ComboItem>();
            Profile.Section divs = m_ini.get("Divisions");
            int nIndex = 0;

            // Reads Item1, Item2, and so on in order, stopping at the first missing or empty key,
            // so a gap ends the list: with Item1, Item2 and Item4 only two divisions load.
            while(true) {
                nIndex++;
                String strItem = new String(String.format("Item%d", nIndex));
                String strLine = divs.get(strItem);

                if (null != strLine && strLine.length() >= 1) {
                    String[] splitor = strLine.split(",");
                    String divID = "";
                    String divName = "";
                    int tokenCount = 0;

                    // The first comma-separated token is the ID and the rest are rejoined with
                    // commas, so D5,Bantam, A gives ID D5 and name "Bantam, A". Tokens are not
                    // trimmed, so D5, Bantam yields a name starting with a space.
                    for (String token : splitor) {
                        if (tokenCount == 0) {
                            divID = token;
                        } else {
                            divName = (tokenCount == 1) ? token : divName + "," + token;
                        }
                        tokenCount++;
                    }

                    ComboItem item = new ComboItem(divName, divID);
                    divisions.add(item);
                } else
                    break;
            }
        }
    }
    // [Rinks]
    //Item1=<id>, <rink name>
    //Item2=<id>, <rink name>
    private void parseRinks() {
        if (null != m_ini) {
            rinks = new ArrayList<ComboItem>();
            Profile.Section section = m_ini.get("Rinks");
            int nIndex = 0;

            // Same stop-at-first-gap rule as parseDivisions.
            while(true) {
                nIndex++;
                String strItem = new String(String.format("Item%d", nIndex));
                String strLine = section.get(strItem);

                if (null != strLine && strLine.length() >= 1) {
                    String[] splitor = strLine.split(",");
                    String id = "";
                    String name = "";
                    int tokenCount = 0;

                    // Each later token replaces the name, so R2,Main,East gives the name East, and
                    // a line with no comma gives an empty name.
                    for (String token : splitor) {
                        if (tokenCount == 0) {
                            id = token;
                        } else {
                            name = token;
                        }
                        tokenCount++;
                    }

                    ComboItem item = new ComboItem(name, id);
                    rinks.add(item);
                } else
                    break;
            }
        }
    }

    // [League]
    //   Sport=<sport name>
    //   RealLeagueID=<id>
    //   Name=<league name>
    //   ForwardTime=0
    //   NumRefs=0
    //   Pro=1
    //   EnableSelectAll=1
    private void parseSettings() {
        if (null != m_ini) {
            Profile.Section settings = m_ini.get("League");
            if (null != settings) {
                String temp = "";

                realLeagueID = settings.get("RealLeagueID");
                sportName = settings.get("Sport");
                temp = settings.get("Name");
                // An empty or absent Name leaves the inherited name unchanged.
                if(temp != null && temp.length() > 0)
                    name = temp;

                // Integer.parseInt throws NumberFormatException both for a missing key and for
                // non-digits, so each value falls back to what it held before; for example,
                // ForwardTime=abc leaves forwardTime at 0 on a fresh object.
                try {
                    forwardTime = Integer.parseInt(settings.get("ForwardTime"));
                }catch(NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    numRefs = Integer.parseInt(settings.get("NumRefs"));
                }catch(NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    pro = Integer.parseInt(settings.get("Pro"));
                }catch(NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    enableSelectAll = Integer.parseInt(settings.get("EnableSelectAll"));
                }catch(NumberFormatException e) {
                    e.printStackTrace();
                }

                // Runs only after sportName has been read; a missing [League] section skips it and
                // leaves sportType as before.
                assignSportType();
            }

        }
    }

    private void assignSportType() {
        // Matching ignores case but is otherwise exact. Indoor Soccer maps to SPORT_INDOOR_SOCCER,
        // while any unlisted name, or one with extra spaces, falls through to ice hockey. Both
        // soccer and outdoor soccer become SPORT_SOCCER.
        if(sportName.equalsIgnoreCase("roller hockey"))
            sportType = SPORT_TYPE.SPORT_ROLLER_HOCKEY;
        else if(sportName.equalsIgnoreCase("ball hockey"))
            sportType = SPORT_TYPE.SPORT_BALL_HOCKEY;
        else if(sportName.equalsIgnoreCase("field hockey"))
            sportType = SPORT_TYPE.SPORT_FIELD_HOCKEY;
        else if(sportName.equalsIgnoreCase("lacrosse"))
            sportType = SPORT_TYPE.SPORT_LACROSSE;
        else if(sportName.equalsIgnoreCase("field lacrosse"))
            sportType = SPORT_TYPE.SPORT_FIELD_LACROSSE;
        else if(sportName.equalsIgnoreCase("soccer"))
            sportType = SPORT_TYPE.SPORT_SOCCER;
        else if(sportName.equalsIgnoreCase("outdoor soccer"))
            sportType = SPORT_TYPE.SPORT_SOCCER;
        else if(sportName.equalsIgnoreCase("indoor soccer"))
            sportType = SPORT_TYPE.SPORT_INDOOR_SOCCER;
        else if(sportName.equalsIgnoreCase("basketball"))
            sportType = SPORT_TYPE.SPORT_BASKETBALL;
        else
            sportType = SPORT_TYPE.SPORT_ICE_HOCKEY;
    }

    // [Schedule]
    //   Item1=<scheduled game line>
    //   Item2=<scheduled game line>
    private void parseScheduledGames()
    {
        if (null != m_ini) {
            scheduledGames = new ArrayList<ScheduledGame>();

            Profile.Section schedule = m_ini.get("Schedule");

            int nIndex = 0;

            while(true) {
                nIndex++;
                String strItem = new String(String.format("Item%d", nIndex));
                // A missing [Schedule] section is tolerated and just leaves the list empty.
                String strLine = (schedule == null) ? null : schedule.get(strItem);
                if (null != strLine && strLine.length() >= 1) {
                    // Each non-empty line is handed whole to ScheduledGame for parsing.
                    ScheduledGame game = new ScheduledGame(strLine);
                    scheduledGames.add(game);
                } else
                    break;

            }
        }

    }

    /**
     * Returns a new list, empty when nothing matches; games whose dateTime is null are skipped
     * rather than compared.
     */
    public List<ScheduledGame> getScheduledGamesForDate(Calendar date) {
        List<ScheduledGame> retList = new ArrayList<ScheduledGame>();
        for(ScheduledGame scheduledGame : scheduledGames) {
            if((scheduledGame.dateTime != null) && isEqualToDay(date, scheduledGame.dateTime)) {
                retList.add(scheduledGame);
            }
        }

        return retList;
    }

    /**
     * Compares only year, month and day of month, each read in its own Calendar's time zone, so
     * 02:00 and 23:00 on the same date match.
     */
    public static boolean isEqualToDay(Calendar date1, Calendar date2) {
        // here you should check if date1 and date2
        // are not null
        if(date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
            date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
            date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH))
            return true;

        return false;
    }

    /**
     * Tries an exact ID match first, then the same ID with a D prefix, so 5 finds an entry stored
     * as D5. Returns an empty string, not null, when neither matches.
     */
    public String getDivisionNameByID(String _id) {
        for(ComboItem division : divisions) {
            if(division.id.contentEquals(_id))
                return division.name;

        }

        String strId = "D" + _id;
        for(ComboItem division : divisions) {
            if(division.id.contentEquals(strId))
                return division.name;

        }

        return "";
    }

    /**
     * Linear search on gameID that returns the first match, or null.
     */
    public ScheduledGame getScheduledGame(String _id) {
        for(ScheduledGame game : scheduledGames) {
            if(game.gameID.contentEquals(_id))
                return game;
        }

        return null;
    }

    /**
     * Returns null when no rink matches, unlike getDivisionNameByID, which returns an empty
     * string.
     */
    public String getRinkNameByID(String _id) {
        for(ComboItem rink : rinks) {
            if(rink.id.contentEquals(_id))
                return rink.name;
        }

        return null;
    }

    /**
     * Hockey variants and the default use period_text; lacrosse, indoor soccer and basketball use
     * quarter_text; field hockey and soccer use half_text.
     */
    public String getPeriodText(Context context) {
        switch(sportType) {
            case SPORT_ICE_HOCKEY:
            case SPORT_ROLLER_HOCKEY:
            case SPORT_BALL_HOCKEY:
            default:
                return context.getResources().getString(R.string.period_text);
            case SPORT_FIELD_LACROSSE:
            case SPORT_LACROSSE:
            case SPORT_INDOOR_SOCCER:
            case SPORT_BASKETBALL:
                return context.getResources().getString(R.string.quarter_text);
            case SPORT_FIELD_HOCKEY:
            case SPORT_SOCCER:
                return context.getResources().getString(R.string.half_text);
        }
    }

    /**
     * SPORT_ICE_HOCKEY also serves as the fallback for sport names assignSportType does not
     * recognize.
     */
    enum SPORT_TYPE {
        SPORT_ICE_HOCKEY,
        SPORT_ROLLER_HOCKEY,
        SPORT_BALL_HOCKEY,
        SPORT_FIELD_HOCKEY,
        SPORT_LACROSSE,
        SPORT_FIELD_LACROSSE,
        SPORT_SOCCER,
        SPORT_INDOOR_SOCCER,
        SPORT_BASKETBALL,
    }
}
