/*
 * Single notification that a game passed verification.
 */
package com.meltalin.pointstreakscoring;

interface GameVerificationCallback {
    void gameVerificationOK();
}
