/*
 * Two callbacks with no arguments, one for a short press and one for a long press.
 */
package com.meltalin.pointstreakscoring;

interface OnHomePressedListener
{
    void onHomePressed();

    void onHomeLongPressed();
}
