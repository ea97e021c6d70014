/*
 * Receives the result of a team file download: ready with the team's ID, or not available.
 */
package com.meltalin.pointstreakscoring;

interface TeamCallback {
    void teamFileReady(String team_id);
    void teamFileNotAvailable();
}
