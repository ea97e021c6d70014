package com.meltalin.pointstreakscoring;

/**
 * Receives the finished player from PlayerDialog and whether it was an edit.
 */
interface PlayerDialogCallback {
    void playerDialogDone(Player player, boolean isEdit);
}
