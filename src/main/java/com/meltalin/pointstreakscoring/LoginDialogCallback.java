/*
 * Reports a successful scorekeeper login or account authentication to the dialog's target.
 */
package com.meltalin.pointstreakscoring;

interface LoginDialogCallback {

    public void loginScorekeeperSuccess(User scorekeeper);
    public void loginAuthenticateSuccess(MeltalinPSI psi);

}
