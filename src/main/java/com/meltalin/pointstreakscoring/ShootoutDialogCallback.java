/*
 * Callbacks a shootout dialog uses to report an added attempt and completion.
 */
package com.meltalin.pointstreakscoring;

interface ShootoutDialogCallback
{
	void shootoutAttemptAdded();
	void shootoutDone();
}
