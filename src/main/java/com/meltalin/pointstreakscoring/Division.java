/*
 * Loads a division's settings from an INI file into public fields and lists that the rest of the
 * scoring code reads: flag and count values from the [Division] section, regulation and overtime
 * period lengths, teams, officials, penalty infractions, severities and penalty types. The network
 * constructor builds a request URL from the terminal's credentials, starts initWithURL when the
 * private Divisions directory exists, and parses the file at once. onPostExecute parses it again
 * and tells the DivisionCallback whether a file could be read. ReadDivisionFile is the single
 * parse entry point and runs parseSettings, parseTeams, parsePenalties and parseOfficials in that
 * order. The remaining methods answer lookups against the parsed lists, such as mapping a 1-based
 * period number across regulation then overtime, or matching penalty types to severities by list
 * position.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.net.Uri;

import com.meltalin.pointstreakscoring.Penalty.PenaltyInfraction;
import com.meltalin.pointstreakscoring.Penalty.PenaltySeverity;
import com.meltalin.pointstreakscoring.Penalty.PenaltyType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ini4j.Profile;
import org.ini4j.Wini;

public class Division extends PSIFile {
    private DivisionCallback divisionCallback;
    private Terminal m_terminal; // reference to the parent object

    /**
     * Integer settings copied from the [Division] section by parseSettings; a missing or
     * non-numeric key leaves the field at its previous value, which is 0 on a fresh object.
     */
    public int rosterAdd;
    public int realTime;
    /**
     * parseSettings replaces any parsed value below 10 with 30, so after a parse this is never
     * under 10.
     */
    public int realTimeRefreshSeconds; // how often to get realtime updates
    public int plusMinus;
    public int goalieSavesPerPeriod;
    public int postGameInfo;
    /**
     * A value of 2 makes isRefSignoffForced true; 2 or 3, together with a positive plusMinus,
     * makes isPlusMinusForced true.
     */
    public int gameVerification;

    public int playerShots;
    public int lacrosse;
    public int looseBalls;
    public int shotsOff;
    public int faceoffs;
    public int blockedShots;
    public int causedTurnovers;
    public int turnovers;
    public int shootout;
    public int backup;

    /**
     * Minutes per period, regulation first and overtime after; together they define 1-based period
     * numbers, where period regPeriodLengths.size()+1 is the first overtime period.
     */
    public List<Integer> regPeriodLengths;
    public List<Integer> otPeriodLengths;
    /**
     * Built by parseOfficials, one Official per ItemN line of the [Officials] section.
     */
    public List<Official> officials;

    /**
     * penaltyTypes refer to severities by position in the severities list (severityIndex), so
     * these lists must come from the same parse.
     */
    public List<PenaltyInfraction> infractions;
    public List<PenaltySeverity> severities;
    public List<PenaltyType> penaltyTypes;

    /**
     * One ComboItem per [Teams] line, built as (name, ID).
     */
    public List<ComboItem> teams;

    public String description;

    public Division(String _ID, Terminal _terminal, Context _context, DivisionCallback listener, boolean bOffline)
    {
        super();

        m_bOffline = bOffline;
        m_terminal = _terminal;

        ID = _ID;
        // With a null listener divisionCallback stays null, so onPostExecute parses the file but
        // reports to no one.
        divisionCallback = null;

        if(listener != null)
            divisionCallback = listener;

        // The terminal password, user name and user password go through Uri.encode so characters
        // such as & or = cannot split the query string; the division and terminal IDs are inserted
        // as they are.
        String url = String.format("%sterminal/division.php?divisionid=%s&terminalid=%s&tpword=%s&luname=%s&lpword=%s&ver=v%s",
                "https://secure.scoresheet.example/", ID, m_terminal.ID, Uri.encode(m_terminal.tpassword), Uri.encode(m_terminal.loginUser.username),
                Uri.encode(m_terminal.loginUser.password), StaticUtil.getAppVersion(_context));

        // getDir returns the app-private Divisions directory, creating it when absent; initWithURL
        // is only called when it exists.
        File mydir = _context.getDir("Divisions", Context.MODE_PRIVATE);
        if(mydir.exists())
            initWithURL(url, "Division", ID, mydir.toString());

        // Parses at once so the fields are filled from the current filePath before any download
        // result arrives; if no file is there, m_ini ends up null.
        ReadDivisionFile();
    }

    /**
     * Loads a local file with no terminal, callback or network. ID is read only after parsing,
     * since nothing else sets it here, so the file must exist and hold a [Division] section.
     */
    public Division(String demoFile)
    {
        super();
        filePath = demoFile;
        ReadDivisionFile();
        ID = m_ini.get("Division").get("DivisionID");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Re-parses so the fields reflect the file as it is now, before the listener is told.
        ReadDivisionFile();

        // Report back to calling fragment
        if(divisionCallback != null)
        {
            // m_ini is null when the file is missing or could not be loaded, and that is the only
            // case reported as not available.
            if(m_ini == null)
                divisionCallback.divisionFileNotAvailable();
            else
                divisionCallback.divisionFileReady(ID);
        }
    }

    /**
     * Rebuilds m_ini and the parsed data from filePath. On IOException it returns early with m_ini
     * null and keeps the lists from any earlier parse; a missing file also nulls m_ini without
     * clearing them.
     */
    private void ReadDivisionFile()
    {
        File mydir = new File(filePath);
        if(mydir.exists())
        {
            try {
                m_ini = new Wini(mydir);
            } catch (IOException e) {
                m_ini = null;
                e.printStackTrace();
                return;
            }

            // parseSettings runs first; within parsePenalties, severities are parsed before
            // penalty types.
            parseSettings();
            parseTeams();
            parsePenalties();
            parseOfficials();
        }
        else
            m_ini = null;
    }

    /**
     * Reads [Teams] keys Item1, Item2, ... until the first missing or empty one, so a numbering
     * gap ends the list: Item1 and Item3 yield only the Item1 team.
     */
    private void parseTeams()
    {
        if(m_ini != null)
        {
            teams = new ArrayList<>();

            int nIndex = 0;
            String strItem;
            String strLine;

            Profile.Section itemSection = m_ini.get("Teams");
            while(true)
            {
                nIndex++;

                strItem = new String(String.format("Item%d", nIndex));
                strLine = itemSection.get(strItem);
                if(strLine == null || strLine.length() < 1)
                    break;

                int itemCount = 0;
                String itemID = "";
                String itemName = "";

                // The first comma-separated field is the team ID and each later field overwrites
                // the name, so "12,Hawks" gives ID 12 and name Hawks, "12,A,B" gives name B, and a
                // line with no comma leaves the name empty.
                String elements[] = strLine.split(",");
                for(String element : elements)
                {
                    if(itemCount == 0)
                        itemID = element;
                    else
                        itemName = element;

                    itemCount++;
                }

                ComboItem newItem = new ComboItem(itemName, itemID);
                teams.add(newItem);
            }
        }
    }

    /**
     * Fills the flag fields and both period-length lists from the [Division] section; when that
     * section is absent nothing is changed, including the period lists.
     */
    private void parseSettings()
    {
        if(m_ini != null)
        {
            Profile.Section setSection = m_ini.get("Division");
            if(setSection != null)
            {
                description = setSection.get("Description");
                name = setSection.get("Name");

                // Integer.parseInt throws NumberFormatException for a null or non-numeric value,
                // so each key sits in its own try and a bad or missing key skips only that one
                // field.
                try {
                    rosterAdd = Integer.parseInt(setSection.get("RosterAdd"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    realTime = Integer.parseInt(setSection.get("Realtime"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    plusMinus = Integer.parseInt(setSection.get("PlusMinus"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    goalieSavesPerPeriod = Integer.parseInt(setSection.get("GoalieSavesPerPeriod"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    playerShots = Integer.parseInt(setSection.get("PlayerShots"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    lacrosse = Integer.parseInt(setSection.get("Lacrosse"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    looseBalls = Integer.parseInt(setSection.get("LooseBalls"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    shotsOff = Integer.parseInt(setSection.get("ShotsOff"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    faceoffs = Integer.parseInt(setSection.get("Faceoffs"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    blockedShots = Integer.parseInt(setSection.get("BlockedShots"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    causedTurnovers = Integer.parseInt(setSection.get("CausedTurnover"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    turnovers = Integer.parseInt(setSection.get("Turnover"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    shootout = Integer.parseInt(setSection.get("Shootout"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    postGameInfo = Integer.parseInt(setSection.get("PostGameInfo"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    gameVerification = Integer.parseInt(setSection.get("GameVerification"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    realTimeRefreshSeconds = Integer.parseInt(setSection.get("RealtimeRefreshSeconds"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Checked after the try, so a missing key is covered too: a fresh object keeps 0
                // and then gets 30; a value of 5 also becomes 30, while 10 or more is kept.
                if(realTimeRefreshSeconds < 10)
                    realTimeRefreshSeconds = 30;    // enforce default

                try {
                    backup = Integer.parseInt(setSection.get("Backup"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // An explicit comma-separated list takes priority over the count-and-length pair:
                // RegPeriodLengths=20,20,15 gives [20,20,15].
                regPeriodLengths = new ArrayList<>();
                int numPeriods, periodLength;

                String lenString;
                if((lenString = setSection.get("RegPeriodLengths")) != null && lenString.length() > 0)
                {
                    // Entries go straight to Integer.parseInt without a try, so each must be a
                    // plain integer with no spaces around it.
                    String[] delimitedPeriods = lenString.split(",");
                    for (String period : delimitedPeriods)
                        regPeriodLengths.add(Integer.parseInt(period));
                }
                else
                {
                    // Fallback list of RegNumPeriods copies of RegPeriodLength, each defaulting
                    // when missing or non-numeric: with neither key the result is [20,20,20], and
                    // RegNumPeriods=2 alone gives [20,20].
                    try {
                        numPeriods = Integer.parseInt(setSection.get("RegNumPeriods"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        numPeriods = 3;
                    }

                    try {
                        periodLength = Integer.parseInt(setSection.get("RegPeriodLength"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        periodLength = 20;
                    }

                    for(int nper = 0; nper < numPeriods; ++nper)
                        regPeriodLengths.add(periodLength);
                }

                // Same scheme for overtime, but the default count is 1, so a division with no
                // overtime keys gets one 20-minute overtime period, while OTNumPeriods=0 gives
                // none.
                otPeriodLengths = new ArrayList<>();
                if((lenString = setSection.get("OTPeriodLengths")) != null && lenString.length() > 0)
                {
                    String[] delimitedPeriods = lenString.split(",");
                    for (String strPeriod : delimitedPeriods)
                        otPeriodLengths.add(Integer.parseInt(strPeriod));
                }
                else
                {
                    try {
                        numPeriods = Integer.parseInt(setSection.get("OTNumPeriods"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        numPeriods = 1;
                    }

                    try {
                        periodLength = Integer.parseInt(setSection.get("OTPeriodLength"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        periodLength = 20;
                    }

                    for(int period = 0; period < numPeriods; ++period)
                        otPeriodLengths.add(periodLength);
                }
            }
        }
    }

    /**
     * Same ItemN numbering as the teams list, stopping at the first missing or empty key; each
     * line is handed whole to the Official constructor.
     */
    private void parseOfficials()
    {
        if(m_ini != null) {
            officials = new ArrayList<>();

            int index = 0;
            String strItem;
            String strLine;

            Profile.Section itemSection = m_ini.get("Officials");
            while (true) {
                index++;

                strItem = new String(String.format("Item%d", index));
                strLine = itemSection.get(strItem);
                if (strLine == null || strLine.length() < 1)
                    break;

                Official newItem = new Official(strLine);
                officials.add(newItem);
            }
        }
    }

    /**
     * The three helpers read m_ini without checking it, so this guard keeps them from running on a
     * missing file. Severities must be parsed before penalty types, because parsePenaltyTypes
     * resolves each type against the severities list.
     */
    private void parsePenalties()
    {
        if(m_ini != null)
        {
            parseInfractions();
            parseSeverities();
            parsePenaltyTypes();
        }
    }

    /**
     * Each [Infractions] ItemN line becomes one PenaltyInfraction, stopping at the first missing
     * or empty key.
     */
    private void parseInfractions()
    {
        infractions = new ArrayList<>();

        int nIndex = 0;
        String strItem;
        String strLine;

        Profile.Section infractionSection = m_ini.get("Infractions");
        while(true)
        {
            nIndex++;

            strItem = new String(String.format("Item%d", nIndex));
            strLine = infractionSection.get(strItem);
            if(strLine == null || strLine.length() < 1)
                break;

            PenaltyInfraction newInfraction = new PenaltyInfraction(strLine);
            infractions.add(newInfraction);
        }
    }

    /**
     * Each [Severities] ItemN line becomes one PenaltySeverity, kept in file order so list
     * positions can serve as severity indexes.
     */
    private void parseSeverities()
    {
        severities = new ArrayList<>();

        int nIndex = 0;
        String strItem;
        String strLine;

        Profile.Section severitySection = m_ini.get("Severities");
        while(true)
        {
            nIndex++;

            strItem = new String(String.format("Item%d", nIndex));
            strLine = severitySection.get(strItem);
            if(strLine == null || strLine.length() < 1)
                break;

            PenaltySeverity newSeverity = new PenaltySeverity(strLine);
            severities.add(newSeverity);
        }
    }

    /**
     * Returns the position of the first severity whose id matches and whose minutes equal fminutes
     * exactly as floats; when nothing matches it returns 0, the same index as the first severity.
     */
    private int getSeverityIndexByID(String severityID, float fminutes)
    {
        int nRet = 0;

        for(int nseverity = 0; nseverity < severities.size(); ++nseverity)
        {
            if(severities.get(nseverity).id.equals(severityID))
            {
                if(severities.get(nseverity).minutes == fminutes)
                {
                    nRet = nseverity;
                    break;
                }
            }
        }

        return nRet;
    }

    private void parsePenaltyTypes()
    {
        penaltyTypes = new ArrayList<>();

        int nIndex = 0;
        String strItem;
        String strLine;

        Profile.Section penaltyTypesSection = m_ini.get("PenaltyTypes");
        while(true)
        {
            nIndex++;

            strItem = new String(String.format("Item%d", nIndex));
            strLine = penaltyTypesSection.get(strItem);
            if(strLine == null || strLine.length() < 1)
                break;

            PenaltyType newPenaltyType = new PenaltyType(strLine);
            // Later lookups compare penalty types by this position in severities, not by
            // severityID, matched on the type's severityID and teamMinutes.
            newPenaltyType.severityIndex = getSeverityIndexByID(newPenaltyType.severityID, newPenaltyType.teamMinutes);
            penaltyTypes.add(newPenaltyType);
        }
    }

    /**
     * Collects, in penaltyTypes order, the infraction for every type with this severity index; an
     * infraction appears once per matching type, and a type whose infractionID is not in
     * infractions adds null.
     */
    public List<PenaltyInfraction> getInfractionsBySeverityIndex(int severityIndex)
    {
        List<PenaltyInfraction> listInfractions = new ArrayList<>();

        for(int nInfraction = 0; nInfraction < penaltyTypes.size(); ++nInfraction)
        {
            if(penaltyTypes.get(nInfraction).severityIndex == severityIndex)
            {
                listInfractions.add(getInfractionByID(penaltyTypes.get(nInfraction).infractionID));
            }
        }

        return listInfractions;
    }

    /**
     * Linear search by id; returns the first match or null when none.
     */
    public PenaltyInfraction getInfractionByID(String infractionID)
    {
        PenaltyInfraction retInfraction = null;

        for(int nInfraction = 0; nInfraction < infractions.size(); ++nInfraction)
        {
            if(infractions.get(nInfraction).id.equals(infractionID))
            {
                retInfraction = infractions.get(nInfraction);
                break;
            }
        }

        return retInfraction;
    }

    /**
     * True only when some penalty type pairs this infraction ID with this severity index.
     */
    public boolean verifyPenaltyInfraction(String infractionID, int severityIndex)
    {
        boolean bRet = false;

        for(int nInfraction = 0; nInfraction < penaltyTypes.size(); ++nInfraction)
        {
            if(penaltyTypes.get(nInfraction).severityIndex == severityIndex)
            {
                if(penaltyTypes.get(nInfraction).infractionID.equals(infractionID))
                {
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * Returns the first penalty type in list order with this severity index, or null.
     */
    public PenaltyType getPenaltyTypeBySeverityIndex(int severityIndex)
    {
        PenaltyType retType = null;

        for(int nInfraction = 0; nInfraction < penaltyTypes.size(); ++nInfraction)
        {
            if(penaltyTypes.get(nInfraction).severityIndex == severityIndex)
            {
                retType = penaltyTypes.get(nInfraction);
                break;
            }
        }

        return retType;
    }

    /**
     * Returns the webRule of the first type matching both the infraction ID and the severity
     * index, or an empty string when none matches.
     */
    public String getWebRuleForInfraction(String infractionID, int severityIndex)
    {
        String retString = "";

        for(int nInfraction = 0; nInfraction < penaltyTypes.size(); ++nInfraction)
        {
            if(penaltyTypes.get(nInfraction).infractionID.contentEquals(infractionID) &&
                    penaltyTypes.get(nInfraction).severityIndex == severityIndex)
            {
                retString = penaltyTypes.get(nInfraction).webRule;
                break;
            }
        }

        return retString;
    }

    /**
     * Builds display text: an infraction named Hooking with web rule 4.1 gives "Hooking - 4.1", an
     * empty or null rule gives just the name, and an unknown infraction ID gives an empty string.
     */
    public String getInfractionNameByIDandSeverity(String infractionID, int severityIndex)
    {
        String strRet;

        PenaltyInfraction theInfraction = getInfractionByID(infractionID);
        if(theInfraction == null)
            strRet = "";
        else
        {
            String strWebRule = getWebRuleForInfraction(infractionID, severityIndex);
            if(strWebRule != null && strWebRule.length() > 0)
                strRet = theInfraction.name + " - " + strWebRule;
            else
                strRet = theInfraction.name;
        }

        return strRet;
    }

    /**
     * Valid periods run from 1 through the total number of regulation and overtime periods; the
     * shootout period number, one past that, fails this check.
     */
    public boolean verifyPeriod(int somePeriod)
    {
        return (somePeriod >= 1 && somePeriod <= countOfAllPeriodLengths());
    }

    /**
     * With regulation [20,20,20] and overtime [5], period 4 is the first overtime period and gives
     * 5*60 = 300 seconds; an invalid period gives 0.
     */
    public int secondsInPeriod(int somePeriod)
    {
        if(!verifyPeriod(somePeriod))
            return 0;

        return lengthInAllPeriods(somePeriod) * 60;
    }

    /**
     * Minutes of a 1-based period counted across regulation then overtime, or 0 for period 0 or
     * any period past the last.
     */
    public int lengthInAllPeriods(int somePeriod)
    {
        int nRet = 0;

        if(somePeriod == 0 || somePeriod > (regPeriodLengths.size() + otPeriodLengths.size()))
            return nRet;

        if(somePeriod > regPeriodLengths.size())
        {
            // With three regulation periods, period 5 gives nOT 2 and reads otPeriodLengths index
            // 1.
            int nOT = somePeriod - regPeriodLengths.size();
            nRet = otPeriodLengths.get(nOT-1);
        }
        else
            nRet = regPeriodLengths.get(somePeriod-1);

        return nRet;
    }

    /**
     * One past the last overtime period, e.g. 5 with three regulation and one overtime period.
     */
    public int getShootoutPeriod()
    {
        return countOfAllPeriodLengths() + 1;
    }

    public int countOfAllPeriodLengths()
    {
        return regPeriodLengths.size() + otPeriodLengths.size();
    }

    /**
     * Linear search by id; returns the first match or null when none.
     */
    public Official getOfficialByID(String officialID)
    {
        Official retOfficial = null;

        for(int nOfficial = 0; nOfficial < officials.size(); ++nOfficial)
        {
            if(officials.get(nOfficial).id.equals(officialID))
            {
                retOfficial = officials.get(nOfficial);
                break;
            }
        }

        return retOfficial;
    }

    public boolean isRefSignoffForced()
    {
        return (gameVerification == 2);
    }

    public boolean isPlusMinusForced()
    {
        return (plusMinus > 0 && (gameVerification == 2 || gameVerification == 3));
    }

    /**
     * Sums regulation periods only: [20,20,20] gives 3600.
     */
    public int totalRegulationSeconds()
    {
        int nTotal = 0;

        for(int periodlength : regPeriodLengths)
            nTotal += (periodlength * 60);

        return nTotal;
    }

    /**
     * Adds overtime to the regulation total: [20,20,20] with [5] gives 3900.
     */
    public int totalGameSeconds()
    {
        int nTotal = 0;

        for(int periodlength : regPeriodLengths)
            nTotal += (periodlength * 60);

        for(int periodlength : otPeriodLengths)
            nTotal += (periodlength * 60);

        return nTotal;
    }

    /**
     * Cumulative seconds through the end of the given period, regulation then overtime: with
     * regulation [45,45], period 1 gives 2700, period 2 gives 5400, period 0 gives 0, and a period
     * past the last gives the full game length.
     */
    public int totalSoccerSecondsForPeriod(int period)
    {
        int nTotal = 0;
        int nCurrentPeriod = 1;

        for(int periodlength : regPeriodLengths)
        {
            if(period < nCurrentPeriod)
                return nTotal;

            nTotal += (periodlength * 60);
            ++nCurrentPeriod;
        }

        for(int periodlength : otPeriodLengths)
        {
            if(period < nCurrentPeriod)
                return nTotal;

            nTotal += (periodlength * 60);
            ++nCurrentPeriod;
        }

        return nTotal;
    }
}
