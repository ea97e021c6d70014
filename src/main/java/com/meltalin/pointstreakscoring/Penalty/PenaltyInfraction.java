/*
 * Parses one comma-separated line into id (first field) and name (second); any further fields are
 * ignored.
 */
package com.meltalin.pointstreakscoring.Penalty;

public class PenaltyInfraction
{
	public String	id;
	public String	name;

	public PenaltyInfraction(String line)
	{
		String[] precords = line.split(",");

		int i = 0;
		for (String record : precords)
		{
			switch (i)
			{
				case 0:
					id = record;
					break;
				case 1:
					name = record;
					break;
			}
			i++;
		}
	}
}
