/*
 * Reports whether a live game file or live clock update was sent.
 */
package com.meltalin.pointstreakscoring;

interface GameLiveFileCallback {
    void gameLiveFileSent(boolean bSent);
    void gameLiveClockSent(boolean bSent);
}
