/*
 * Receives the minutes and seconds confirmed in a time picker.
 */
package com.meltalin.pointstreakscoring;

interface TimePickerCallback {
    void timePickerOk(int minutes, int seconds);
}
