/*
 * Loads a scoring terminal's configuration from an INI file that initWithURL is asked to fetch.
 * After the file is read, the terminal settings, users and leagues are parsed in that order. A
 * progress dialog is shown during the fetch only when a TerminalCallback is given, and it is
 * dismissed before that callback runs. scorekeeperLogin sets loginUser, whose username and
 * password Team sends with its own requests.
 */
package com.meltalin.pointstreakscoring;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ini4j.Profile;
import org.ini4j.Wini;

public class Terminal extends PSIFile {

    public String tusername;
    public String tpassword;

    public String defaultRinkID;
    public String defaultRinkName;
    public String defaultUserID;

    public String updateToVersion;
    /**
     * Set from ForceUpdate in the file; stays 0 when that key is missing or not an integer.
     */
    public int forceUpdate = 0;

    public List<ComboItem> m_leagues;
    public List<User> m_users;

    public User loginUser;

    private TerminalCallback terminalCallback;

    private ProgressDialog _progressDialog;

    public boolean demo;

    private MeltalinPSI m_psi;

    private Context m_tempContext;

    /**
     * Set from LockDevice; any value above 0 turns on both exit prevention and forced startup.
     */
    public int m_nKioskMode = 0;
    public boolean m_bPreventExit = false;
    public boolean m_bForceStartup = false;

    /**
     * Demo terminal with a fixed ID and an empty user, so that loginUser is never null.
     */
    public Terminal() {

        ID = "DEMO";

        loginUser = new User();

    }

    public Terminal(MeltalinPSI psi, Context _context, TerminalCallback listener) {

        demo = false;

        m_psi = psi;

        terminalCallback = null;
        if (listener != null)
            terminalCallback = listener;

        m_tempContext = _context;

        tusername = new String("Terminal" + m_psi.terminalID);
        // The value returned by getMD5EncryptedString, not the raw terminal password, is what the
        // requests carry; Team reuses this field.
        tpassword = MeltalinPSI.getMD5EncryptedString(m_psi.terminalPassword);

        String url = String.format("%sterminal/terminal.php?terminalid=%s&tpword=%s&ver=v%s", "https://secure.scoring.example/",
                                    m_psi.terminalID, tpassword, StaticUtil.getAppVersion(_context));

        File terminalDir = _context.getDir("Terminals", Context.MODE_PRIVATE); //Creating an internal dir;

        if (terminalDir.exists())
            initWithURL(url, "Terminal", m_psi.terminalID, terminalDir.toString());

        ReadTerminalFile();

    }

    /**
     * False in demo mode, when no user has logged in, or when the user has an empty username.
     */
    public boolean isScorekeeperLoggedIn()
    {
        if ((!demo) &&
            (loginUser != null) && (loginUser.username.length() > 0))
            return true;

        return false;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // The dialog is created only when there is a callback, and onPostExecute dismisses it
        // under the same condition, so the two stay paired.
        if (terminalCallback != null)
            _progressDialog = ProgressDialog.show(m_tempContext, "Checking for update.", "Please wait...", true);
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        // Re-read before notifying so the listener sees the new settings and users.
        ReadTerminalFile();

        if (terminalCallback != null) {
            _progressDialog.dismiss();
            terminalCallback.terminalFileReady();
        }
    }

    void ReadTerminalFile(){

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

            parseUsers();

            parseLeagues();
        }
    }

    private void parseSettings() {
        // Does nothing unless the file has a Terminal section, so all settings and flags keep
        // their earlier values.
        if (m_ini != null && m_ini.get("Terminal") != null)
        {
            Profile.Section terminalSection = m_ini.get("Terminal");

            defaultRinkName = terminalSection.get("DefaultRinkName");
            defaultRinkID = terminalSection.get("DefaultRinkID");
            defaultUserID = terminalSection.get("DefaultUserID");
            updateToVersion = terminalSection.get("UpdateToVersion");

            String temp = terminalSection.get("ForceUpdate");
            if ((temp != null) && !temp.isEmpty()) {
                try {
                    forceUpdate = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            temp = terminalSection.get("LockDevice");
            if ((temp != null) && !temp.isEmpty()) {
                try {
                    m_nKioskMode = Integer.parseInt(temp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (m_nKioskMode > 0)
            {
                m_bPreventExit = true;
                m_bForceStartup = true;
            }
            else
            {
                m_bPreventExit = false;
                m_bForceStartup = false;
            }

            // When the override preference is set, the stored preferences replace the file's lock
            // flags; otherwise the flags from the file are saved to preferences. For example,
            // LockDevice=1 with no override saves both flags as true.
            if (PrefUtils.isLockDeviceOverride(m_tempContext))
            {
                m_bForceStartup = PrefUtils.isForceStartup(m_tempContext);
                m_bPreventExit = PrefUtils.isPreventExit(m_tempContext);
            }
            else {
                PrefUtils.setPrefForceStartup(m_bForceStartup, m_tempContext);
                PrefUtils.setPreventExit(m_bPreventExit, m_tempContext);
            }
        }
    }

    private void parseLeagues() {

        if (m_ini != null)
        {
            m_leagues = new ArrayList<ComboItem>();

            Profile.Section leaguesSection = m_ini.get("Leagues");

            String strItem;
            int nIndex = 0;

            // Each ItemN line is "id,name"; for example "12,Adult A" gives ID 12 and name "Adult
            // A". If there are more tokens, the last one becomes the name; a single token leaves
            // the name empty. Reading stops at the first missing or empty key.
            for(;;) {

                nIndex++;

                strItem = new String(String.format("Item%d", nIndex));

                String strLine = (leaguesSection == null) ? null : leaguesSection.get(strItem);

                if ((strLine == null) || (strLine.length() < 1))
                    break;

                int nTokenCount = 0;

                String leagueID = "";
                String leagueName = "";
                for (String strTok : strLine.split(",")) {

                    if (nTokenCount == 0)
                        leagueID = strTok;
                    else
                        leagueName = strTok;

                    nTokenCount++;
                }

                ComboItem item = new ComboItem(leagueName, leagueID);
                m_leagues.add(item);
            }

        }
    }

    private void parseUsers() {
        if (m_ini != null)
        {
            // Rebuilt on every parse, so users dropped from the file disappear.
            m_users = new ArrayList<User>();

            Profile.Section usersSection = m_ini.get("Users");

            String strItem;
            int nIndex = 0;

            for(;;) {

                nIndex++;

                strItem = new String(String.format("Item%d", nIndex));

                String strLine = (usersSection == null) ? null : usersSection.get(strItem);

                if ((strLine == null) || (strLine.length() < 1))
                    break;

                User newItem = new User(strLine);

                m_users.add(newItem);
            }
        }
    }

    /**
     * Prefers the user whose id equals DefaultUserID. Otherwise it takes a user named "demo" if
     * one is found first, or else the last user not named "update". For example, [alice, update,
     * bob] gives bob and [alice, demo, bob] gives demo.
     */
    public String getDefaultScorekeeper(){
        if (m_users == null)
            return "";

        for (int iIndex = 0; iIndex < m_users.size(); iIndex++)
        {
            if (m_users.get(iIndex).id.equals(defaultUserID))
                return m_users.get(iIndex).username;
        }

        String defScorekeeper = "";

        for (int iIndex = 0; iIndex < m_users.size(); iIndex++) {
            if (m_users.get(iIndex).username.equals("demo")) {
                defScorekeeper = m_users.get(iIndex).username;
                break;
            }
            if (m_users.get(iIndex).username.equals("update") == false)
                defScorekeeper = m_users.get(iIndex).username;
        }

        return defScorekeeper;
    }

    /**
     * Needs an exact match of both username and password; on success loginUser is set, and on
     * failure null is returned with loginUser unchanged.
     */
    public User scorekeeperLogin(String username, String password) {

        if ((m_users != null) && !m_users.isEmpty()) {

            for (int iIndex = 0; iIndex < m_users.size(); iIndex++) {

                if (m_users.get(iIndex).username.equals(username) && m_users.get(iIndex).password.equals(password))
                {
                    loginUser = m_users.get(iIndex);
                    return loginUser;
                }
            }

        }

        return null;
    }
}
