/*
 * Receives the game a dialog has created or edited.
 */
package com.meltalin.pointstreakscoring;

/**
 * Sometimes we use a dialog to create or edit a new game, so defer the creation to the dialog
 */

interface NewGameCallback {
    void newGameCreated(Game game);
}
