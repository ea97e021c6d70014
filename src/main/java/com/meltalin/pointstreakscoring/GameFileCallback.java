/*
 * Reports game loading progress, the loaded Game, and the result of sending a game file.
 */
package com.meltalin.pointstreakscoring;

interface GameFileCallback {
    void gameLoaded(Game theGame);
    void gameLoadingStatus(String status);
    void gameFileSent(String gameID, boolean bError, boolean bSent);
}
