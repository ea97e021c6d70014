/*
 * A shootout attempt event recording the team that shot, the goalie faced, the shooter and whether
 * the attempt scored. One constructor reads these from a comma-separated line and assigns a unique
 * ID; the other builds an empty attempt with blank IDs and a score of 0.
 */
package com.meltalin.pointstreakscoring;

public class ShootoutAttempt extends GameEvent
{
	// constructor
	public ShootoutAttempt(String strLine) 
	{
		name = "Shootout Attempt";
		String strings[] = strLine.split(",");
		// Fields missing from a short line keep their defaults.
		for (int index = 0; index < strings.length; index++) 
		{
    		if (index == 0)
    		{
    			teamID = strings[index];                		// index = 0, teamID
    		}
			else if (index == 1)
			{
				goalieID = strings[index];						// index = 1, goalieID
			}
    		else if (index == 2)
    		{
    			playerID = strings[index];						// index = 2, playerID
    		}            
    		else if (index == 3)
    		{
    			// A value that is not a plain integer throws NumberFormatException out of the
    			// constructor.
    			scored = Integer.parseInt(strings[index]);		// index = 3, scored
    		}
		}		
		// Only the parsing constructor assigns uniqueID; the no-argument one leaves both it and
		// teamID unset.
		uniqueID = generateUniqueID();   
	}
	
	public ShootoutAttempt()
	{
		playerID = "";
		goalieID = "";
		scored = 0;
		name = "Shootout Attempt";
	}
	
	public String goalieID;
	int scored;
}
