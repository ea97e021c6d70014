/*
 * Shared string constants: the event type names used across the program, a base address, a key and
 * a fixed id value. Fields of an interface are implicitly public static final.
 */
package com.meltalin.pointstreakscoring;

public interface Constants {
    String PSI_KEY = "YOUR_PSI_KEY";
    String BASE_URL = "https://secure.scoring.example/";

    String EVENT_NAME_GOAL = "Goal";
    String EVENT_NAME_SHOOTOUT_ATTEMPT = "Shootout Attempt";
    String EVENT_NAME_PERIOD = "Period";
    String EVENT_NAME_TIME_OUT = "TimeOut";
    String EVENT_NAME_FACE_OFF = "Faceoff";
    String EVENT_NAME_PENALTY = "Penalty";
    String EVENT_NAME_PENALTY_SHOT = "PenaltyShot";
    String EVENT_NAME_SUBSTITUTION = "Substitution";
    String EVENT_NAME_SHOT = "Shot";
    String EVENT_NAME_SHOT_OFF = "Shotoff";
    String EVENT_NAME_TIME_ON = "TimeOn";
    String EVENT_NAME_CORNER_KICK = "CornerKick";

    String EMPTY_NET_ID = "99";
};
