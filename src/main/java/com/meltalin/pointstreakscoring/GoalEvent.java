/*
 * Represents one goal: the scorer, up to two assists, a flag word of game-state bits and lists of
 * plus and minus player IDs. A goal is built empty or parsed from one comma-separated save line.
 * After that, the setters edit bits and getGoalType turns the exact flag combination into a short
 * label. The strength setters keep power play, short-handed and penalty shot exclusive of one
 * another, while empty net, extra attacker, shootout and own goal toggle on their own.
 * addGoalSorted inserts the goal into a list kept in the order given by the GameEvent time
 * comparisons.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoalEvent extends GameEvent {
	
    public String assist1;
    public String assist2;
    public String otherPlayer;
    /**
     * Flag word built from the GOAL_ constants; GOAL_ES is 0, so even strength is simply the
     * absence of the PP, SH and PS bits.
     */
    public int bits;
	/**
	 * Player IDs credited with a plus or a minus, filled from the save line's trailing lists or by
	 * setPlusMinusDefaultPlayers.
	 */
	List <String> pluses, minuses;
    
    public static final int GOAL_PP = 0x01;
    public static final int GOAL_SH = 0x02;
    public static final int GOAL_ES = 0x00;
    public static final int GOAL_PS = 0x08;
    public static final int GOAL_EN = 0x04;
    public static final int GOAL_EA = 0x20;
    public static final int GOAL_SO = 0x10;
    public static final int GOAL_OG = 0x20000;
    public static final int GOAL_PC =   0x0800;
    public static final int GOAL_PSO =  0x1000;
    public static final int GOAL_RSG =  0x2000;
    public static final int GOAL_PVS6 = 0x4000;
    
    public static final int GOAL_NA1 = 0x40;
    public static final int GOAL_NA2 = 0x100;
    public static final int GOAL_SH2 = 0x400;    // dec 1024
    public static final int GOAL_PP2 = 0x200;
    public static final int GOAL_TP  = 0x80;
    
    public GoalEvent() {
    		playerID = "";
    		assist1 = "";
    		assist2 = "";
    		otherPlayer = "";
    		bits = 0;
    		name = "Goal";
    		pluses = new ArrayList<String>();
    		minuses = new ArrayList<String>();
    }

	public GoalEvent(String strLine) {
        super();
        name = "Goal";
		pluses = new ArrayList<String>();
		minuses = new ArrayList<String>();

        // String.split drops trailing empty tokens, so a line such as "6,1,512,,,," yields only
        // three tokens; assist1, assist2 and otherPlayer then stay null and bits stays 0.
        String[] strings = strLine.split(",");
        int tmp = 0;
        for (int i=0; i < strings.length; i++ ) {
      		if(i == 0) {
        			teamID = strings[i];
        		} else if(i  == 1) {
        			// period, seconds and bits go through Integer.parseInt, so an empty or
        			// non-numeric token at index 1, 2 or 6 throws NumberFormatException out of the
        			// constructor.
        			period = Integer.parseInt(strings[i]);
        		} else if(i == 2){
        			seconds = Integer.parseInt(strings[i]);
        		} else if(i == 3){
        			playerID = strings[i];
        		} else if(i == 4){
        			assist1 = strings[i];
        		} else if(i == 5){
        			assist2 = strings[i];
        		} else if (i == 6) {
        			bits = Integer.parseInt(strings[i]);        		
        		} else {
        			// New field in MeltaLin save format is a list of 
        			// pluses/minus's and special info for certain goals
        			// Can have one, two or three lists
        			// e.g. New goals 6,1,512,,,,0,6753DBC3-A611-911E-ABA2-6BA2127EDFA1,6483D1A5-17C6-2318-A3ED-232ED6682E79,,0,,,,This is the Special Info
        			// Parsing ends where the lists stop; the tokens after them are not read
        			 tmp = 0;
        			 
        			// The outer loop ends with this inner loop. Each empty token moves tmp forward:
        			// pluses, then minuses, then the other-player slot. A third empty token stops the
        			// loop. For example, "a,b,,c,,d" gives pluses [a,b], minuses [c] and otherPlayer d.
        			for (; i < strings.length; i++ ) {
        				 if(strings[i] != null &&  strings[i].length() >= 1) {
        					if (tmp == 0) {
         					// p list
         						pluses.add(strings[i]);
         					} else if (tmp ==1 ) {
         						minuses.add(strings[i]);
         					} else if (tmp == 2) {
         						otherPlayer = strings[i]; 
         						break;
         					}
        				 } else {
        					 if (tmp == 0)
        						 tmp = 1;
        					 else if (tmp == 1)
        						 tmp = 2;
        					 else
        						 break;
        				 }
        			}
        			break;
        		}
         }
        uniqueID = generateUniqueID();      
    }

    /**
     * True when none of PP, SH or PS is set, so a goal with only the empty net flag (bits 0x04)
     * still counts as even strength.
     */
    public boolean isEvenStrength()	{	return (bits & (GOAL_PP | GOAL_SH | GOAL_PS)) == 0; 	  }
    public boolean isPowerPlay()		{	return (bits & GOAL_PP) > 0; 	  }
    public boolean isShortHanded()		{	return (bits & GOAL_SH) > 0; 	  }
    public boolean isPenaltyShot()		{	return (bits & GOAL_PS) > 0; 	  }
    public boolean isEmptyNet()		{	return (bits & GOAL_EN) > 0; 	  }
    public boolean isExtraAttacker()	{	return (bits & GOAL_EA) > 0; 	  }
    public boolean isShootout()		{	return (bits & GOAL_SO) > 0; 	  }
    public boolean isOwnGoal()			{	return (bits & GOAL_OG) > 0; 	  }

    /**
     * Because GOAL_ES is 0, turning this on only clears the PP, SH and PS bits, and turning it off
     * leaves bits as they are; empty net and the other flags are kept either way.
     */
    public void setEvenStrength(boolean bOn) {
    		if(bOn)
    			bits = bits & ~GOAL_PP & ~GOAL_SH & ~GOAL_PS | GOAL_ES;
    		else
    			bits = bits & ~GOAL_ES;
    }
    
    /**
     * Only the true case changes bits, clearing SH and PS and setting PP; passing false leaves an
     * existing power play flag in place, and setShortHanded works the same way.
     */
    public void setPowerPlay(boolean bOn) {
		if(bOn)
			bits = bits & ~GOAL_ES & ~GOAL_SH & ~GOAL_PS | GOAL_PP ;
    }  
    
    public void setShortHanded(boolean bOn) {
    	if(bOn)
			bits = bits & ~GOAL_ES & ~GOAL_PP & ~GOAL_PS | GOAL_SH ;
    }  
    
    /**
     * Setting a penalty shot also clears extra attacker, so bits 0x21 (PP with EA) becomes 0x08.
     */
    public void setPenaltyShot(boolean bOn) {
    		if(bOn)
			bits = bits & ~GOAL_ES & ~GOAL_PP & ~GOAL_SH & ~GOAL_EA | GOAL_PS ;
    }  
    
    public void setEmptyNetFlag(boolean bOn) {
		if(bOn)
			bits = bits | GOAL_EN;
		else
			bits = bits & ~GOAL_EN;    		
    }

    public void setExtraAttacker(boolean bOn) {
		if(bOn)
			bits = bits | GOAL_EA;
		else
			bits = bits & ~GOAL_EA;    		
}

    public void setShootout(boolean bOn) {
		if(bOn)
			bits = bits | GOAL_SO;
		else
			bits = bits & ~GOAL_SO;    		    	
    }

    public void setOwnGoal(boolean bOn) {
    		if(bOn)
    			bits = bits | GOAL_OG;
    		else
    			bits = bits & ~GOAL_OG;    		    	
    }

    // Display Goal Type
    // TODO - Localize this
    public String getGoalType()
    {
        String strRet = "ES";

        // Matches the whole flag word, not single bits, so any combination not listed, such as
        // shootout with empty net (0x14), keeps the default "ES"; power play plus empty net is
        // 0x01 | 0x04 = 0x05, giving "PP/EN".
        switch(bits) {
            case 0x00:
                strRet = "ES";
                break;

            case 0x01:
                strRet = "PP";
                break;

            case 0x02:
                strRet = "SH";
                break;

            case 0x04:
                strRet = "ES/EN";
                break;

            case 0x05:
                strRet = "PP/EN";
                break;

            case 0x06:
                strRet = "SH/EN";
                break;

            case 0x20:
                strRet = "ES/EA";
                break;

            case 0x21:
                strRet = "PP/EA";
                break;

            case 0x22:
                strRet = "SH/EA";
                break;


            case 0x10:
                strRet = "SO";
                break;

            case 0x08:
                strRet = "PS";
                break;

            case 0x09:
                strRet = "PP/PS";
                break;

            case 0x0a:
                strRet = "SH/PS";
                break;

            case 0x0c:
                strRet = "PS/EN";
                break;


            case 0x20000:
                strRet = "OG";
                break;

            case 0x80:
                strRet = "TP";
                break;

        }

        return(strRet);
    }
    
 // Is plus minus set
    public boolean isPlusMinusSet() {
		// Counts as set only when both lists hold at least three IDs each.
		return pluses.size() >= 3 && minuses.size() >= 3;    	
    }
    
 // Jotted Stats default players 
    public void setPlusMinusDefaultPlayers() {
    		// Credits the scorer and each non-empty assist with a plus, skipping IDs already
    		// present, so a second call adds nothing new.
    		addToStringListNoDuplicates(playerID, pluses);    		
    		if (assist1 != null  && assist1.length() > 0) {
    			addToStringListNoDuplicates(assist1, pluses);    			
    		}
    	   if (assist2 != null  && assist2.length() > 0) {
    	    	addToStringListNoDuplicates(assist2, pluses);    			
	   }
    }
    
 // Add unique (No dups) items to string
    public void addToStringListNoDuplicates(String _string, List <String> _list) {
    	// Compares with contentEquals, so matching is by characters rather than object identity.
    	for (String st : _list) {
    		if (st.contentEquals(_string))
    			return;
    	}
    	_list.add(_string);
    }
    
    // return the index the goal was added at
    public int addGoalSorted(List<GoalEvent> goalList)
   {
    	int nFirst = 0;
    	// Binary search over a list that must already be in GameEvent time order; the search ends
    	// with low at the insertion index.
    	if(goalList.size() >= 1)
        {
        		int high = goalList.size() - 1;
        		int low = 0;
        		int middle;

                   while (low <= high) {
                     middle = (low + high) / 2;

                     GoalEvent e = goalList.get(middle);
                     
                     // Entries that compare as less or equal push low past them, so a goal tied
                     // with existing ones goes after them: for entries comparing as less, equal,
                     // equal, greater, middle 1 sets low to 2, middle 2 sets low to 3, middle 3
                     // sets high to 2, and the goal lands at index 3.
                     if(e.isTimeLessThanEvent(this))
                         low = middle + 1;
                     else if(e.isTimeGreaterThanEvent(this)) {
                    	 	if (middle == 0) break;	// we are at index 0 and the time is still greater, so add to front
                         high = middle - 1;
                     }
                     else if(e.isTimeEqualToEvent(this))
                     	{
                         low = middle + 1;
                     	}
                     else
                     {
                         // Reached only when none of the three comparisons holds, and the goal is
                         // then inserted at middle.
                         low = middle;
                         break;
                     }
                   }

                   goalList.add(low, this);
        		nFirst = low;
       }
       else
           goalList.add( this);


    	// An empty list takes the goal at index 0, which matches the returned 0.
    	return nFirst;
    }
    
	@Override
	public String getDisplayName(Context context) {
		

		return context.getString(R.string.goal_text);    	  
	}
}
