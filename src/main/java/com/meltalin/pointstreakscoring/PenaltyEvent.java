/*
 * A penalty in a game. It can be built with defaults, from a comma-separated line, or as a copy,
 * and it can insert itself into a list kept in time order using a binary search. The time
 * comparisons are inherited from GameEvent.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;

import java.util.List;

public class PenaltyEvent extends GameEvent
{
	public int severityIndex;
	public float minutes;
	public boolean delayed;
	public boolean offSetting;
	public int timeLeft;
	public String severityID;
	public String infractionID;
	
	public PenaltyEvent()
	{
		name 		= "Penalty";
		uniqueID 	= generateUniqueID();
	}
	
	/**
	 * Reads tokens 0 to 6 and token 11, and skips tokens 7 to 10. A bad numeric token throws
	 * NumberFormatException out of the constructor. delayed, offSetting and timeLeft are never
	 * read from the line.
	 */
	public PenaltyEvent(String strLine)
	{		
		name 		= "Penalty";
		uniqueID 	= generateUniqueID();
		
		int type = 0;
	    for (String token : strLine.split(",")) 
	    {
	        if (type == 0)
	        	teamID = token;
	        else if (type == 1)
	        	period = Integer.parseInt(token);
	        else if (type == 2)
	        	seconds = Integer.parseInt(token);
	        else if (type == 3)
	        	playerID = token;
	        else if (type == 4)
	        	infractionID = token;	        
	        else if (type == 5)
	        	severityID = token;
	        else if (type == 6)
	        	minutes = Float.parseFloat(token);
	        else if (type == 11)
	        	severityIndex = Integer.parseInt(token);
	        
	        type++;
	    }  
	}
	
	/**
	 * Keeps the source's uniqueID, so the copy and the original identify the same penalty; the
	 * other constructors generate a new ID.
	 */
	public PenaltyEvent(PenaltyEvent copyPenalty)
	{
		name 			= copyPenalty.name;
		teamID 			= copyPenalty.teamID;
		playerID 		= copyPenalty.playerID;				
		period 			= copyPenalty.period;
		seconds			= copyPenalty.seconds;
		severityIndex 	= copyPenalty.severityIndex;
		severityID 		= copyPenalty.severityID;
		infractionID	= copyPenalty.infractionID;
		minutes			= copyPenalty.minutes;
		delayed			= copyPenalty.delayed;
		offSetting		= copyPenalty.offSetting;
		timeLeft		= copyPenalty.timeLeft;
		
		this.uniqueID = copyPenalty.uniqueID;
	}
	
	/**
	 * Expects the list to be in time order and returns the insert position. For times [10, 20, 30]
	 * and a new penalty at 20: mid=1 is equal, so start=2 and index=2; mid=2 is later, so end=1;
	 * the penalty is inserted at 2, after the existing 20.
	 */
	public int addPenaltySorted(List<PenaltyEvent> penaltyList)
	{		
		int index = 0;
		
		if (penaltyList.size() < 1) 
		{
			penaltyList.add(this);
		}
		else // See if the passed in action's time distance from 0 is less than that of the currently sorted list.
		{   
			int start = 0, end = penaltyList.size() - 1;
			
			while (start <= end)  // Continue until pos is found which denotes the sort position within the list
			{   
				int mid = (start+end)/2;
				
				PenaltyEvent tempAction = penaltyList.get(mid);				
				
				if (tempAction.isTimeLessThanEvent(this))
				{
					start = mid + 1;
					index	= start;
				}
				else if (tempAction.isTimeGreaterThanEvent(this))
				{
					// When the earliest entry is already later than this penalty, it goes to the
					// front.
					if (mid == 0)
					{
						index = 0;
						break;
					}
					
					end = mid - 1;
					index	= mid;
				}
				else if (tempAction.isTimeEqualToEvent(this))
				{
					// equal times: keep searching so the new penalty goes after them
					start = mid + 1;
					index	= start;
				}
				else
				{
					// Reached only when none of the three comparisons holds; the penalty is
					// inserted at mid.
					index = mid;
					break;
				}
			}
			
			// insert at the found position
			penaltyList.add(index, this);
		}
		
		return index;
	
	}
	
	public String getDisplayName(Context context)
	{			
		return context.getString(R.string.penalty_text);
	}

	
}
