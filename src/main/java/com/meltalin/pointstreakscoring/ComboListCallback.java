/*
 * Receives the name and id of the row tapped in ComboListDialog.
 */
package com.meltalin.pointstreakscoring;

interface ComboListCallback {
	void comboItemSelected(String strItemName, String strItemId);
}
