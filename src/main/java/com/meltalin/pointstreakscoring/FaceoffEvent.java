/*
 * A faceoff game event that carries an awayPlayerID beside the inherited playerID. Its insertion
 * keeps a time-ordered list with at most one faceoff per game time: it binary-searches by period
 * then seconds, as GameEvent.addSorted does, but replaces an entry at the same time instead of
 * inserting next to it.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;

import java.util.List;

public class FaceoffEvent extends GameEvent {
    String awayPlayerID;

    public FaceoffEvent()
    {
        super();
        awayPlayerID = "";
        name = "Faceoff";
    }

    // unlike addSorted, an event at the same game time replaces the existing one
    public int addFaceoffSorted(List<FaceoffEvent> events)
    {
        int top = 0;
        int bot = 0;
        int mid = 0;

        // The list must already be sorted by time; an empty list just receives this event and the
        // method returns 0.
        if(events.size() < 1)
            events.add(this);
        else
        {
            bot = 0;
            top = events.size()-1;

            while(bot <= top)
            {
                mid = (bot + top)/2;
                FaceoffEvent mpage = events.get(mid);
                if(mpage.isTimeLessThanEvent(this))
                    bot = mid+1;
                else
                {
                    if(mpage.isTimeGreaterThanEvent(this))
                    {
                        // mid is 0 only when bot is 0 too, so breaking here inserts the event at
                        // the front.
                        if( mid == 0 )
                        {
                            break;      // put the event in the first slot
                        }
                        top = mid-1;
                    }
                    else	// then they must be the same gametime
                    {
                        //prevent duplicates
                        events.remove(mid);
                        // Example: with faceoffs at period 1 5s and 10s, adding one at period 1
                        // 10s replaces index 1 and returns 1, leaving the list size unchanged.
                        events.add(mid, this);
                        return mid;
                    }
                }
            }
            events.add(bot, this);
            return bot;
        }

        return mid;
    }

    @Override
    public String getDisplayName(Context context)
    {
        return context.getString(R.string.faceoff_text);
    }
}
