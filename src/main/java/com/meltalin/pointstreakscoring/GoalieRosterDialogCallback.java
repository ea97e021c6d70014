/*
 * Single callback that receives a Team when the goalie roster dialog finishes.
 */
package com.meltalin.pointstreakscoring;

interface GoalieRosterDialogCallback {
        void goalieRosterDone(Team team);
}
