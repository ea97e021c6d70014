/*
 * Base record for a timed game event: name, team, player and a game position given by period and
 * seconds, where period is compared first and seconds only break ties. addSorted inserts into a
 * list kept in that order and allows several events at the same time. generateUniqueID builds IDs
 * from per-name counters kept in the app's default SharedPreferences, so numbering continues
 * across app runs.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

public class GameEvent {
    public GameEvent()
    {
    }

    public GameEvent(String _name, String _teamID, String _playerID, int _period, int _seconds)
    {
        name = _name;
        teamID = _teamID;
        playerID = _playerID;

        period = _period;
        seconds = _seconds;
    }

    /**
     * Copies name, team, player and time, but not uniqueID, which stays null on the copy.
     */
    public GameEvent(GameEvent _gameEvent)
    {
        name = _gameEvent.name;
        teamID = _gameEvent.teamID;
        playerID = _gameEvent.playerID;
        period = _gameEvent.period;
        seconds = _gameEvent.seconds;
    }

    /**
     * Period decides first, so period 2 at 10s is later than period 1 at 900s.
     */
    public boolean isTimeGreaterThanEvent(GameEvent _event)
    {
        return ((period > _event.period) ||
                (period == _event.period && seconds > _event.seconds));
    }

    public boolean isTimeLessThanEvent(GameEvent _event)
    {
        return ((period < _event.period) ||
                (period == _event.period && seconds < _event.seconds));
    }

    public boolean isTimeEqualToEvent(GameEvent _event)
    {
        return(period == _event.period && seconds == _event.seconds);
    }

    /**
     * Uppercases the name and appends its next counter value, e.g. the second ID for name Goal is
     * GOAL2; a null or empty name uses EVENT and its own counter.
     */
    protected String generateUniqueID()
    {
        String strName = "EVENT";
        String strRet;

        String strNum;
        int nCounter;

        if(name != null && name.length() > 0)
            strName = name.toUpperCase();

        nCounter = getUniqueInt("PSI_"+strName+"_COUNTER");
        strNum = "0";
        try
        {
            strNum = Integer.toString(nCounter);
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }

        strRet = strName + strNum;

        return strRet;
    }

    /**
     * Reads, increments and stores the counter under key, so each call returns a new value
     * starting at 1; at Integer.MAX_VALUE the increment wraps to a negative number and the counter
     * restarts at 1. apply writes in the background, so the value is updated in memory before it
     * reaches disk.
     */
    private int getUniqueInt(String key)
    {
        // Restore preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.getAppContext());
        int ret = settings.getInt(key, 0);
        ++ret;     // increment the counter

        if(ret < 1 || ret > Integer.MAX_VALUE)
            ret = 1;

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, ret);
        editor.apply();

        return ret;
    }


    /**
     * Set only by callers; generateUniqueID returns a value without storing it here.
     */
    public String uniqueID;
    public String name;
    public String teamID;
    public String playerID;

    public int period;
    public int seconds;

    /**
     * Binary search for the first position whose time is later than this event; the list must
     * already be sorted by time. Returns the index where the event was inserted.
     */
    public int addSorted(List<GameEvent> events)
    {
        int top = 0;
        int bot = 0;
        int mid = 0;

        if(events.size() < 1)
        {
            events.add(this);
            return 0;
        }
        else
        {
            bot = 0;
            top = events.size()-1;

            while(bot <= top)
            {
                mid = (bot + top)/2;
                GameEvent midEvent = events.get(mid);
                if(midEvent.isTimeLessThanEvent(this))
                    bot = mid+1;
                else
                {
                    if(midEvent.isTimeGreaterThanEvent(this))
                    {
                        if( mid == 0 )
                        {
                            break;      // put the event in the first slot
                        }
                        top = mid-1;
                    }
                    else	// then they must be the same gametime
                    {
                        // general events multiples are allowed
                        bot = mid+1;        // place it after existing events at the same time
                    }
                }
            }
            // Ties move bot past every entry at the same time, so equal-time events keep insertion
            // order: adding one at P2 30s to [P2 30s, P2 30s, P3 0s] lands at index 2.
            events.add(bot, this);
            return bot;
        }
    }

    public String getDisplayName(Context context)
    {
        return context.getString(R.string.event_text);
    }
}
