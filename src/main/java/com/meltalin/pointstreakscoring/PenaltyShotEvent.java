package com.meltalin.pointstreakscoring;

import android.content.Context;

import java.util.List;

public class PenaltyShotEvent extends GameEvent
{
	boolean scored;
	
	public PenaltyShotEvent()
	{
		scored 	= false;
		name 	= "PenaltyShot";
	}
	
	/**
	 * Fields: team, period, seconds, player, scored ("1" means true). uniqueID is regenerated on
	 * every token, and the last one is kept.
	 */
	public PenaltyShotEvent(String strLine)
	{
		name 	= "PenaltyShot";
		
		String stringArray[] = strLine.split(",");		
		
		for(int x = 0; x < stringArray.length; x++)			
		{      
			 if (x == 0)
				teamID 		= stringArray[x];
			 else if (x == 1)
				period 		= Integer.parseInt(stringArray[x]);
			 else if (x == 2)
				seconds 	= Integer.parseInt(stringArray[x]);
			 else if (x == 3)
				playerID 	= stringArray[x];
			 else if (x == 4)
				scored 		= (stringArray[x].contentEquals("1")) ? true : false;
			 
			 uniqueID = generateUniqueID();
		 }
		
	}
	
	// insert into a sorted list			
	public int addPenaltyShotSorted(List<PenaltyShotEvent> penaltyShotList)
	{	
		// Binary insert by time; returns the index used. An empty list gives 0.
		int index = 0;
		
		if (penaltyShotList.size() < 1) 
 		{
			penaltyShotList.add(this);
 		}
		else // See if the passed in action's time distance from 0 is less than that of the currently sorted list.
		{   
			int start = 0, end = penaltyShotList.size() - 1;				
			
			while (start <= end)  // Continue until pos is found which denotes the sort position within the list
			{   
				int mid = (start+end)/2;
				
				PenaltyShotEvent tempAction = penaltyShotList.get(mid);
				if (tempAction.isTimeLessThanEvent(this))
				{
					start = mid + 1;
					index	= start;		
					if (mid == (penaltyShotList.size()-1))
						index	= mid + 1;
				}
				else if (tempAction.isTimeGreaterThanEvent(this))
				{					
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
					// a shot at the same time replaces the existing one
					penaltyShotList.remove(mid);
					penaltyShotList.add(mid, this);
					// Returns early: a tie replaces the entry, so the list size is unchanged.
					return mid;
				}
				else
				{   
					index = mid;
					break;
				}
			}			
			// insert at the found position
			penaltyShotList.add(index, this);
		}				
		return index;
		
	}
	
	public String getDisplayName(Context context)
	{	
		return context.getString(R.string.penalty_shot_text);
	}
	

}
