/*
 * Reports a validated shootout attempt and its shooter's team, either newly added or edited.
 */
package com.meltalin.pointstreakscoring;

interface ShootoutAttemptDialogCallback {
    void shootoutAttemptAdded(ShootoutAttempt attempt, Team team);
    void shootoutAttemptEdited(ShootoutAttempt attempt, Team team);
}
