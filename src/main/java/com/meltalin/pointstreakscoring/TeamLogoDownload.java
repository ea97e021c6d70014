/*
 * Downloads a team logo GIF into the app's private Logos directory. If no URL is given, a default
 * one is built from the league and team IDs. The file is named team<league>_<team>.gif. When cache
 * use is requested and a non-empty copy exists, the constructor returns before execute, so no
 * download happens.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;

import java.io.File;

public class TeamLogoDownload extends DownloadFile {

    public TeamLogoDownload(String _teamID, String _realLeagueID, Context _context, boolean b_useCacheIfExists, String url) {

        if ((url == null) || (url.length() < 1))
            url = "http://www.scoring.example/logos/league" + _realLeagueID +  "/team" + _teamID + ".gif";

        File teamDir = _context.getDir("Logos", Context.MODE_PRIVATE); //Creating an internal dir;
        filePath = new String(teamDir.toString() + File.separator + "team" + _realLeagueID + "_" + _teamID + ".gif");

        if (b_useCacheIfExists) {
            File file = new File(filePath);
            if (file.exists() && (file.length() > 0))
                return;
        }

        this.execute(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
