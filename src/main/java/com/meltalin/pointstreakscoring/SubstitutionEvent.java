/*
 * Models a substitution in which playerID comes on and exitingPlayerID leaves, read from a
 * comma-separated line. Events are kept in a time-sorted list by binary search, and one at an
 * equal time replaces its match.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;

import java.util.List;

public class SubstitutionEvent extends GameEvent
{
    String exitingPlayerID;

    public  SubstitutionEvent()
    {
        exitingPlayerID = "";
        name = "Substitution";
    }


    /**
     * Fields are read by position: team ID, period, seconds, incoming player, exiting player.
     * Extra fields are ignored and missing ones keep their defaults, so exitingPlayerID stays null
     * for a four-field line; a non-numeric period or seconds throws NumberFormatException.
     */
    public SubstitutionEvent(String strLine)
    {
        name = "Substitution";
        String[] strings = strLine.split(",");
        for(int i = 0; i < strings.length; i++){

            if(i == 0){
                teamID = strings[i];
            }else if(i == 1){
                period = Integer.parseInt(strings[i]);
            }else if(i == 2){
                seconds = Integer.parseInt(strings[i]);
            }else if(i == 3){
                playerID = strings[i];
            }else if(i == 4){
                exitingPlayerID = strings[i];
            }

            uniqueID = generateUniqueID();
        }

    }


    /**
     * Requires the list to be sorted by time and returns the index where this event ends up; an
     * empty list gets it appended at index 0. Example: for times 10, 20, 30 and a new event at 25,
     * middle 1 moves first to 2, then middle 2 moves last to 1, and the event is inserted at index
     * 2.
     */
    public int addSubstitutionSorted(List<SubstitutionEvent> events){

        int insertIndex = 0;

        if(events.size() >= 1){

            int first = 0;
            int last = events.size() - 1;
            int middle = (first + last)/2;

            boolean bGood = true;

            //items are sorted!  We can do a binary search
            while( first <= last ){

                middle = (first + last)/2;

                if(events.get(middle).isTimeLessThanEvent(this)){
                    first = middle+1;

                }else if(events.get(middle).isTimeGreaterThanEvent(this)){

                    if (middle == 0)
                        break;

                    last = middle - 1;

                }else if(events.get(middle).isTimeEqualToEvent(this)){

                    // same time: replace the existing event
                    events.remove(middle);
                    events.add(middle, this);

                    insertIndex = middle;

                    bGood = false;

                    break;

                }else{

                    first = middle;
                    break;
                }
            }

            if(bGood){
                events.add((first), this);
                insertIndex = first;
            }

        }else{

            events.add(this);
        }

        return insertIndex;

    }


    @Override
    public  String getDisplayName(Context context){

        return  context.getString(R.string.substitution_text);

    }

}
