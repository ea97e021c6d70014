/*
 * Listener for events as they are added or edited, one method per event kind; goalAdded also flags
 * a penalty-shot goal.
 */
package com.meltalin.pointstreakscoring;

interface GameEventDialogCallback {
    void faceoffAdded(FaceoffEvent gEvent);
    void shotAdded(GameEvent gEvent);
    void goalAdded(GoalEvent gEvent, Boolean bPenaltyShot);
    void periodClockEvent(GameEvent gEvent);
    void eventEditDone();
    void penaltyAdded(PenaltyEvent gEvent);
    void penaltyShotAdded(PenaltyShotEvent gEvent);
    void penaltyShotEdited(PenaltyShotEvent gEvent);
    void substitutionAdded(SubstitutionEvent gEvent);
    void timeOutAdded(GameEvent gEvent);
}
