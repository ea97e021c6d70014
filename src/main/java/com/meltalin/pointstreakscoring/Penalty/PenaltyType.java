/*
 * Parses one comma-separated penalty-type line into infraction and severity ids, then power-play,
 * team and player minutes, then web and term rule strings. Fields past the seventh are ignored.
 */
package com.meltalin.pointstreakscoring.Penalty;

public class PenaltyType
{
	public String	infractionID;
	public String	severityID;
	public int		ppMinutes;
	public int		playerMinutes;
	public int		teamMinutes;
	public String	webRule = ""; // may be overwritten by blank string
	public String	termRule = "";
	public int		severityIndex;

	public PenaltyType(String line)
	{
		String[] precords = line.split(",");

		int i = 0;
		for (String record : precords)
		{
			switch (i)
			{
				case 0:
					infractionID = record;
					break;
				case 1:
					severityID = record;
					break;
				case 2:
					// Parse the int
					try
					{
						// A field that is not an integer is only logged, and the minutes stay 0.
						ppMinutes = Integer.parseInt(record);
					}
					catch (NumberFormatException nfe)
					{
						System.out.println("Could not parse " + nfe);
					}
					break;
				case 3:
					// Parse the int
					try
					{
						// The fourth field is team minutes and the fifth is player minutes, the
						// reverse of the field declaration order.
						teamMinutes = Integer.parseInt(record);
					}
					catch (NumberFormatException nfe)
					{
						System.out.println("Could not parse " + nfe);
					}
					break;
				case 4:
					// Parse the int
					try
					{
						playerMinutes = Integer.parseInt(record);
					}
					catch (NumberFormatException nfe)
					{
						System.out.println("Could not parse " + nfe);
					}
					break;
				case 5:
					// Lines with fewer fields keep both rules as empty strings.
					webRule = record;
					break;
				case 6:
					termRule = record;
					break;
			}
			i++;
		}
	}
}
