/*
 * Single-method callback interface; implementers receive refereeSignoffOK with no arguments.
 */
package com.meltalin.pointstreakscoring;

interface RefereeSignoffCallback {
	public void refereeSignoffOK();
}
