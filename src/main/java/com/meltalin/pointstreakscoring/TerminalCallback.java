/*
 * Signals that the terminal file has been downloaded and re-read.
 */
package com.meltalin.pointstreakscoring;

interface TerminalCallback {
    void terminalFileReady();
}
