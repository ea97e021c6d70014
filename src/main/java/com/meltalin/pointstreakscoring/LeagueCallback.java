/*
 * Tells the owner whether League's file could be parsed after its task finishes.
 */
package com.meltalin.pointstreakscoring;

interface LeagueCallback {

    public void leagueFileReady();
    public void leagueFileNotAvailable();
}
