/*
 * Holds one team's roster and its goalie changes for a game. The main constructor passes a request
 * built from the team and terminal credentials to initWithURL, then reads the team INI file at
 * filePath. onPostExecute reads that file again when the download finishes and then reports to the
 * TeamCallback. Reading fills players and goalies from numbered Item keys, keeping each list
 * ordered by jersey through compareJersey. Goalie time-ons are a separate list kept ordered by
 * period and then seconds, and the in-net, starting-goalie and last-goalie lookups all depend on
 * that order.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ini4j.Profile;
import org.ini4j.Wini;

public class Team extends PSIFile {
    /**
     * Filled from the Logo key of the Team section each time the file is parsed.
     */
    public String logoURL;
    public String logoPath;

    public String pulledGoalieID;

    /**
     * Skaters only, since anyone with position G goes into goalies instead; both lists stay sorted
     * by jersey because entries are added through addPlayer and addGoalie.
     */
    public List<Player> players;
    public List<Goalie> goalies;
    /**
     * Sorted by period, then seconds, through addTimeOn; it is not cleared when the file is
     * re-read, so entries survive a fresh download.
     */
    public List<TimeOnEvent> goalieTimeOns;

    private TeamCallback teamCallback;

    private Terminal m_terminal;

    public Team(String _id, String _name, Terminal terminal, Context _context, TeamCallback listener, boolean bOffline) {

        m_bOffline = bOffline;

        m_terminal = terminal;

        ID = _id;
        name = _name;

        players = new ArrayList<Player>();
        goalies = new ArrayList<Goalie>();

        goalieTimeOns = new ArrayList<TimeOnEvent>();

        teamCallback = null;
        if (listener != null)
            teamCallback = listener;

        // Terminal password and login credentials are URL-encoded so that characters such as & or
        // = cannot break the query string.
        String url = String.format("%sterminal/team.php?teamid=%s&terminalid=%s&tpword=%s&luname=%s&lpword=%s&ver=v%s", "https://secure.scoring.example/",
                                    ID,
                                    m_terminal.ID,
                                    Uri.encode(m_terminal.tpassword),
                                    Uri.encode(m_terminal.loginUser.username),
                                    Uri.encode(m_terminal.loginUser.password),
                                    StaticUtil.getAppVersion(_context));
        File teamDir = _context.getDir("Teams", Context.MODE_PRIVATE); //Creating an internal dir;
        if (teamDir.exists())
            initWithURL(url, "Team", ID, teamDir.toString());

        // Reads whatever file filePath points to at this point, so a copy from an earlier download
        // is parsed before the new request completes.
        ReadTeamFile();

    }

    /**
     * Loads a team from a local file with no download or callback; ReadTeamFile must run first
     * because the ID comes from the parsed INI.
     */
    public Team(String demoFile) {

        filePath = demoFile;

        ReadTeamFile();

        ID = m_ini.get("Team").get("TeamID");

        goalieTimeOns = new ArrayList<TimeOnEvent>();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Re-reads before notifying, so the listener sees the fresh roster; a null m_ini, meaning
        // the file is missing or unreadable, is reported as not available.
        ReadTeamFile();
        if (teamCallback != null)
        {
            if (m_ini == null)
            {
                teamCallback.teamFileNotAvailable();
            }
            else {
                teamCallback.teamFileReady(ID);
            }
        }
    }

    /**
     * On a missing or unreadable file m_ini becomes null and the current roster is left untouched;
     * on success both settings and players are reparsed.
     */
    private void ReadTeamFile(){

        File file = new File(filePath);

        if (file.exists() == false)
            m_ini = null;
        else {
            try {
                m_ini = new Wini(file);
            } catch (IOException e) {
                m_ini = null;
                e.printStackTrace();
                return;
            }

            parseSettings();

            parsePlayers();

        }
    }

    private void parseSettings() {
        if (m_ini != null)
        {
            Profile.Section teamSection = m_ini.get("Team");

            // Without a Team section, name and logoURL keep their earlier values.
            if (teamSection != null) {
                name = teamSection.get("Name");
                logoURL = teamSection.get("Logo");
            }

        }
    }

    private void parsePlayers() {
        if (m_ini != null)
        {
            // The lists are cleared rather than appended to, so a re-read replaces the roster
            // instead of duplicating it.
            if (players == null)
                players = new ArrayList<Player>();
            else
                players.clear();

            if (goalies == null)
                goalies = new ArrayList<Goalie>();
            else
                goalies.clear();

            Profile.Section playersSection = m_ini.get("Players");

            String strItem;
            int nIndex = 0;

            // Keys are read as Item1, Item2 and so on until the first one that is missing or
            // empty, so a gap in the numbering ends the roster there.
            for(;;) {

                nIndex++;

                strItem = new String(String.format("Item%d", nIndex));

                String strLine = (playersSection == null) ? null : playersSection.get(strItem);

                if ((strLine == null) || (strLine.length() < 1))
                    break;

                Player newItem = new Player(strLine, false);

                // A player whose position is exactly G is wrapped as a Goalie and goes only into
                // the goalies list.
                if (newItem.pos.contentEquals("G")) {
                    Goalie newGoalie = new Goalie(newItem);

                    addGoalie(newGoalie);
                }
                else
                    addPlayer(newItem);
            }

        }
    }

    /**
     * Expects repeating groups of goalieID,period,seconds; for example "G5,2,340" adds a time-on
     * for G5 in period 2 at 340 seconds. An ID that matches no goalie is skipped without advancing
     * the count, so the following token is then tried as an ID.
     */
    public void parseTimeOns(String strLine) {
        int nTokenCount = 0;

        TimeOnEvent to = null;

        for (String strTok : strLine.split(",")) {

            if (nTokenCount == 0) {

                Goalie temp = getGoalieByID(strTok);
                if (temp == null)
                    continue;


                to = new TimeOnEvent();

                to.playerID = strTok;
                to.teamID = this.ID;
            }
            else if (nTokenCount == 1)
                to.period = Integer.parseInt(strTok);
            else if (nTokenCount == 2) {
                to.seconds = Integer.parseInt(strTok);
                // Groups with a period outside 1 to 9998 are dropped, and seconds outside 0 to
                // 99999 are set to 0.
                if ((to.period > 0) && (to.period < 9999))
                {
                    if ((to.seconds < 0) || (to.seconds > 99999))
                        to.seconds = 0;

                    addTimeOn(to);
                }

                // Resets to -1 so the increment below brings the count back to 0 for the next
                // group.
                nTokenCount = -1;
            }

            nTokenCount++;
        }
    }

    /**
     * Reports whether another in-game player or goalie already wears checkPlayer's active jersey;
     * checkPlayer itself is skipped through equals, and players not in the game are ignored.
     */
    public boolean doesJerseyExist(Player checkPlayer)
    {
        for(Player player : players)
        {
            if (player.equals(checkPlayer))
                continue;

            if ((player.inGame == true) && (player.activeJersey.contentEquals(checkPlayer.activeJersey)))
                return true;
        }

        for(Player player : goalies)
        {
            if (player.equals(checkPlayer))
                continue;

            if ((player.inGame == true) && (player.activeJersey.contentEquals(checkPlayer.activeJersey)))
                return true;
        }

        return false;
    }

    public void removeStartingGoalieFlag() {
        for(Goalie goalie : goalies)
            goalie.bStarting = false;
    }

    public void removeGoalie(Goalie _goalie)
    {
        int i;
        for (i = 0; i < goalies.size(); i++) {
            // Matches by ID and removes only the first match.
            if (goalies.get(i).ID.contentEquals(_goalie.ID)) {
                goalies.remove(i);
                break;
            }
        }
    }


    /**
     * Inserts before the first goalie that sorts after the new one, so equal jerseys go after
     * existing ones; the same rule is used in addPlayer.
     */
    public void addGoalie(Goalie _goalie)
    {
        int i;
        for (i = 0; i < goalies.size(); i++) {
            int order = compareJersey(goalies.get(i).activeJersey, _goalie.activeJersey);

            if (order == 1) {
                goalies.add(i, _goalie);
                return;
            }
        }
        goalies.add(_goalie);
    }

    public void removePlayer(Player _player)
    {
        int i;
        for (i = 0; i < players.size(); i++) {
            if (players.get(i).ID.contentEquals(_player.ID)) {
                players.remove(i);
                break;
            }
        }
    }


    public void addPlayer(Player _player)
    {
        int i;
        for (i = 0; i < players.size(); i++) {
            // For example, with jerseys 7 and 12 present, adding 9 gives compareJersey("12","9") =
            // 1 at index 1, so 9 goes between them.
            int order = compareJersey(players.get(i).activeJersey, _player.activeJersey);

            if (order == 1) {
                players.add(i, _player);
                return;
            }
        }
        players.add(_player);
    }

    /**
     * Returns 1 when jersey1 sorts after jersey2, 0 when they are equal, and -1 otherwise. Purely
     * numeric jerseys compare by value, so "10" is after "9". A numeric jersey is compared with
     * the leading digits of a mixed one, so "12" is after "9A" while "9" is before "9A". Two
     * non-numeric jerseys compare case-insensitively. A null jersey2 gives -1 and is checked
     * first, so two nulls also give -1.
     */
    public int compareJersey(String jersey1, String jersey2)
    {
        if (jersey2 == null)
            return -1;
        if (jersey1 == null)
            return 1;

        if (jersey1.contentEquals(jersey2))
            return 0;

        if (isNumeric(jersey1))
        {
            int iJersey1 = 0;
            try {
                iJersey1 = Integer.parseInt(jersey1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (isNumeric(jersey2))
            {
                try {
                    int iJersey2 = Integer.parseInt(jersey2);

                    if (iJersey1 > iJersey2)
                        return 1;
                    else if (iJersey1 == iJersey2)
                        return  0;

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // Collects the leading run of ASCII digits, for example "9A" gives "9".
                String numString = "";
                for (int iIndex = 0; iIndex < jersey2.length(); iIndex++)
                {
                    if (Team.isDigit(jersey2.charAt(iIndex)))
                        numString += jersey2.charAt(iIndex);
                    else
                        break;
                }

                if (numString.length() > 0)
                {
                    int iJersey2 = 0;

                    try {
                        iJersey2 = Integer.parseInt(numString);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (iJersey1 > iJersey2)
                        return 1;
                }
            }
        }
        else if (isNumeric(jersey2))
        {
            int iJersey2 = 0;

            try {
                iJersey2 = Integer.parseInt(jersey2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String numString = "";
            for (int iIndex = 0; iIndex < jersey1.length(); iIndex++)
            {
                if (Team.isDigit(jersey1.charAt(iIndex)))
                    numString += jersey1.charAt(iIndex);
                else
                    break;
            }

            if (numString.length() > 0)
            {
                int iJersey1 = 0;

                try {
                    iJersey1 = Integer.parseInt(numString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // An equal numeric prefix also returns 1, so "9A" sorts after "9".
                if (iJersey1 > iJersey2)
                    return 1;
                else if (iJersey1 == iJersey2)
                    return 1;
            }
            else
                return 1;
        }
        else
            return Integer.signum(jersey1.compareToIgnoreCase(jersey2));

        return -1;
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Anything Integer.parseInt accepts counts as numeric, including signs such as "-3"; digits
     * too large for an int do not.
     */
    public static boolean isNumeric(String str)
    {
        boolean bNumeric = false;

        try
        {
            Integer.parseInt(str);
            bNumeric = true;
        }
        catch(NumberFormatException nfe)
        {
            // not an integer
        }

        return bNumeric;
    }

    /**
     * Keeps goalieTimeOns ordered by period and then seconds. For example, inserting (2, 100) into
     * [(1, 0), (2, 300)] stops at index 1 and goes between them. If an entry already has the same
     * period and seconds, only its playerID is overwritten and the new event is not added.
     */
    public void addTimeOn(TimeOnEvent to) {

        int i;
        for (i = 0; i < goalieTimeOns.size(); i++) {
            TimeOnEvent temp = goalieTimeOns.get(i);
            if (to.period <= temp.period) {
                if (to.period == temp.period) {
                    if (to.seconds <= temp.seconds) {
                        if (to.seconds == temp.seconds) {
                            if (to.playerID.contentEquals(temp.playerID)) {
                                return;
                            } else {
                                temp.playerID = to.playerID;
                                return;
                            }
                        } else
                            break;
                    }
                } else
                    break;
            }
        }

        if (i < goalieTimeOns.size())
            goalieTimeOns.add(i, to);
        else
            goalieTimeOns.add(to);
    }


    public TimeOnEvent getGoalieTimeOnForPeriod(int period, int seconds)
    {
        for(TimeOnEvent to : goalieTimeOns)
        {
            if ((to.period == period) && (to.seconds == seconds))
                return to;
        }

        return null;
    }

    /**
     * Returns the last time-on at or before the given moment, meaning the goalie in net then. For
     * example, with entries at (1, 0) and (2, 200), asking for (2, 100) returns the (1, 0) entry.
     * Returns null when nothing is that early.
     */
    public TimeOnEvent getGoalieInNetForPeriod(int period, int seconds)
    {
        TimeOnEvent to = null;

        for(TimeOnEvent temp : goalieTimeOns)
        {
            if ((temp.period == period) && (temp.seconds == seconds))
            {
                to = temp;
                break;
            }
            // The early exit is correct only because addTimeOn keeps the list sorted.
            if ((temp.period > period) || ((temp.period == period) && temp.seconds > seconds))
                break;

            to = temp;
        }

        return to;
    }

    public TimeOnEvent getLastGoalieTimeOn() {

        if (goalieTimeOns.size() > 0)
            return goalieTimeOns.get(goalieTimeOns.size() - 1);

        return null;
    }

    /**
     * Scans backwards past empty-net entries to find the last real goalie placed in net.
     */
    public TimeOnEvent getLastPlayerGoalieTimeOn() {

        int nIndex = goalieTimeOns.size();

        for (int i = nIndex - 1; i > -1; i--) {

            if (goalieTimeOns.get(i).playerID.contentEquals(Constants.EMPTY_NET_ID) == false) {

                return goalieTimeOns.get(i);
            }
        }

        return null;
    }

    public boolean removeTimeOn(GameEvent tempTimeOn) {

        for (int i = 0; i < goalieTimeOns.size(); i++) {

            GameEvent temp = goalieTimeOns.get(i);

            if (tempTimeOn.equals(temp)) {
                goalieTimeOns.remove(i);
                return true;
            }
        }

        return false;
    }

    public Goalie getEmptyNetGoalie()
    {
        for (Goalie goalie : goalies) {

            if (goalie.ID.contentEquals(Constants.EMPTY_NET_ID))
                return goalie;
        }

        // Created once on first request and added to goalies, so later calls find it by
        // EMPTY_NET_ID instead of creating another.
        Goalie newItem = new Goalie();
        newItem.ID = Constants.EMPTY_NET_ID;
        newItem.name = "Empty Net";
        newItem.activeJersey = "";
        newItem.inGame = true;

        addGoalie(newItem);

        return newItem;

    }

    /**
     * The earliest time-on decides the starter; an empty net there, an empty list or an ID with no
     * matching goalie gives null.
     */
    public Goalie getStartingGoalie() {

        if (goalieTimeOns.size() > 0) {

            if (goalieTimeOns.get(0).playerID.contentEquals(Constants.EMPTY_NET_ID))
                return null;

            return getGoalieByID(goalieTimeOns.get(0).playerID);
        }

        return null;
    }

    public Goalie getGoalieByID(String _id) {

        for (Goalie goalie : goalies) {

            if (goalie.ID.contentEquals(_id))
                return goalie;
        }

        return null;
    }

    public Player getPlayerByID(String _id) {

        for (Player player : players) {

            if (player.ID.contentEquals(_id))
                return player;
        }

        return null;
    }

    public Player getAnyPlayerByID(String _id) {

        Player player = getPlayerByID(_id);

        if (player == null)
            player = getGoalieByID(_id);

        return player;
    }

    /**
     * Removes any time-on whose goalie equals the previous entry's goalie, because such an entry
     * changes nothing. For example, [A, A, B] becomes [A, B].
     */
    public boolean removeRedundantTimeOns() {

        TimeOnEvent lastTimeOn = null;
        boolean bRedundantTimeOnFound = false;

        for (int i = 0; i < goalieTimeOns.size(); i++) {
            TimeOnEvent to = goalieTimeOns.get(i);

            if ((lastTimeOn != null) && (lastTimeOn.playerID.contentEquals(to.playerID))) {
                goalieTimeOns.remove(i);
                // Steps back so that the element shifted into slot i is checked too.
                i--;

                bRedundantTimeOnFound = true;
            }

            lastTimeOn = to;
        }

        return bRedundantTimeOnFound;
    }

    public Goalie getFirstAvailableGoalie() {

        for (Goalie goalie : goalies) {
            if (goalie.ID.contentEquals(Constants.EMPTY_NET_ID) == false)
                return goalie;
        }

        return null;
    }

    /**
     * Keeps only ASCII digits, for example "P12a3" gives "123"; null stays null and an ID with no
     * digits gives an empty string.
     */
    public static String getPlayerIDFixed(final String playerID)
    {
        if (playerID == null)
            return null;

        int iIndex;
        String strRet = "";

        for (iIndex = 0; iIndex < playerID.length(); iIndex++)
        {
            if (isDigit(playerID.charAt(iIndex)))
                strRet += playerID.charAt(iIndex);
        }

        return strRet;
    }

    public int countOfStarters()
    {
        int iTotStarters = 0;

        for (Player player : players)
        {
            if (player.starting > 0)
                iTotStarters++;
        }

        return iTotStarters;
    }
}
