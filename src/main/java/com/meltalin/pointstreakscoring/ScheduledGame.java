/*
 * Holds one scheduled game parsed from a comma-separated line: IDs for the game, divisions, teams,
 * officials, rink and scorekeeper, the two team names, a status string and the start time as a
 * Calendar. The constructor assigns fields by position and builds the Calendar when it reaches the
 * time field.
 */
package com.meltalin.pointstreakscoring;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ScheduledGame
{
	
	public String homeDivID;
	public String homeTeamName;
	public String awayTeamName;
	public Calendar dateTime;
	public String gameID;
	public String awayDivID;
	public String homeTeamID;
	public String awayTeamID;
	public String ref1ID;
	public String ref2ID;
	public String linesman1ID;
	public String linesman2ID;
	public String rinkID;
	public String status;
	public String scorekeeperID;
	
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	//
	//		ScheduledGame constructor
	//
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////

	public ScheduledGame(String parseLine)
	{
		// The date and time arrive in separate fields, 7 and 8; the date is held here until the
		// time is read.
		String strDate = "";
		String strTime = "";
		// There is no quoting, so a comma inside a team name shifts every later field.
		// String.split drops trailing empty fields, and fields never reached stay null; with fewer
		// than nine fields dateTime also stays null. Positions past 15 are ignored.
		String strings[] = parseLine.split(",");
		
		for (int index = 0; index < strings.length; index++) 
		{
			switch(index)
			{
			case 0:
				gameID = strings[index];
				break;
		
			case 1: 
				homeDivID = strings[index];
				break;
				
			case 2:
				awayDivID = strings[index];
				break;
				
			case 3:
				homeTeamID = strings[index];
				break;
		
			case 4:
				homeTeamName = strings[index];
				break;
			
			case 5:
				awayTeamID = strings[index];
				break;
				
			case 6:
				awayTeamName = strings[index];
				break;
				
			case 7:
				strDate = strings[index];
				break;
			
			case 8:
				strTime = strings[index];
				// Index 7 always comes before index 8 in the loop, so strDate is already set when
				// the parse runs.
				stringToCalendar(strDate, strTime);
				break;
				
			case 9:
				ref1ID = strings[index];
				break;
				
			case 10:
				ref2ID = strings[index];
				break;

			case 11:
				linesman1ID = strings[index];
				break;
			
			case 12:
				linesman2ID = strings[index];
				break;
				
			case 13:
				rinkID = strings[index];
				break;
				
			case 14:
				status = strings[index];
				break;
				
			case 15:
				scorekeeperID = strings[index];
				break;
			}
			
		}
		
		
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	
	private void stringToCalendar(String date, String time) 
	{  
		String strDateTime = date + " " + time;     // ex: 12/23/2013 07:00 PM

		// hh is the 1-12 hour and aa the AM/PM marker; Locale.US makes the marker parse in English
		// whatever the device's language.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US);
		// The Calendar is created before parsing, so a line that fails to parse leaves dateTime at
		// the current time rather than null, and the error is only printed.
		dateTime = Calendar.getInstance();
		try 
		{
			dateTime.setTime(sdf.parse(strDateTime));
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
	}
	
}
