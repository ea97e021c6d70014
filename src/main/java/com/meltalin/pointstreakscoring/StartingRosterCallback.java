/*
 * Callback through which the starting roster dialog hands back the finished team.
 */
package com.meltalin.pointstreakscoring;

interface StartingRosterCallback
{
     void startingRosterDone(Team _team);
}
