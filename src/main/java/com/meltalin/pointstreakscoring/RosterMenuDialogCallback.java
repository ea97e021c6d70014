/*
 * Actions a roster menu reports to its target fragment, each with its team.
 */
package com.meltalin.pointstreakscoring;

interface RosterMenuDialogCallback {
	void playersClicked(Team _team);
	void goaliesClicked(Team _team);
	void goaliePulled(Team _team);
	void goalieReturned(Team _team);
}
