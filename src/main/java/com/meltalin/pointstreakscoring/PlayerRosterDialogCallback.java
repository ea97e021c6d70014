/*
 * Lets the roster dialog pass the changed team back to its target fragment.
 */
package com.meltalin.pointstreakscoring;

interface PlayerRosterDialogCallback {

    void playerRosterDone(Team _team);
}
