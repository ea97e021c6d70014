/*
 * Receives the outcome of a Division load: ready with its ID, or unavailable.
 */
package com.meltalin.pointstreakscoring;

interface DivisionCallback {
    void divisionFileReady(String divisionID);
    void divisionFileNotAvailable();
}
