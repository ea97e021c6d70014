/*
 * Callback that MeltalinPSI invokes after initialization succeeds and its settings are reloaded.
 */
package com.meltalin.pointstreakscoring;

interface MeltalinAuthenticateCallback {
	public void authenticateSuccess();
}
