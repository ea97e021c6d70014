/*
 * Parses one comma-separated line into a severity's id, name and minutes, in that field order;
 * extra fields are ignored.
 */
package com.meltalin.pointstreakscoring.Penalty;

public class PenaltySeverity
{
	public String	id;
	public String	name;
	public float	minutes;

	public PenaltySeverity(String line)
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
				case 2:
					// Parse the float
					try
					{
						// On a bad number only a message is printed, and minutes stays 0.
						minutes = Float.parseFloat(record);
					}
					catch (NumberFormatException nfe)
					{
						System.out.println("Could not parse " + nfe);
					}
					break;
			}
			i++;
		}
	}
}
