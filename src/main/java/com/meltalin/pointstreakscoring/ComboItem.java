/*
 * Name and id pair that the combo lists display and return when picked.
 */
package com.meltalin.pointstreakscoring;

public class ComboItem
{
	public String name;
	public String id;

	public ComboItem (String _name, String _id) {
		name = _name;
		id = _id;
	}
}
