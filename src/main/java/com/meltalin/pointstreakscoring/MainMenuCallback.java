/*
 * Events the main menu page reports to its host activity: a game made or restored, a terminal
 * login, and a logout.
 */
package com.meltalin.pointstreakscoring;

interface MainMenuCallback {
    void mainMenuGameCreated(Game game, Terminal terminal);
    void mainMenuGameRestored(Game game, Terminal terminal);
    void mainMenuLogin(Terminal terminal);
    void mainMenuLogout();
}
