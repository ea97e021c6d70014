/*
 * Callback the plus-minus dialog calls when its Done button is pressed.
 */
package com.meltalin.pointstreakscoring;

interface PlusMinusDialogCallback {
	void plusMinusDone();
}
