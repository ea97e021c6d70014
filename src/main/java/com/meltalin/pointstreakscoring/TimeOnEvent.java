/*
 * A goalie time-on event named TimeOn, which can insert itself into a time-ordered event list by
 * binary search.
 */
package com.meltalin.pointstreakscoring;

import java.util.List;

public class TimeOnEvent extends GameEvent {
    public String pulledID = "";

    public TimeOnEvent () {
        name = "TimeOn";
    }

    /**
     * Returns the index where this event ends up. An event at the same time as an existing one
     * replaces it in place. An event earlier than the first element goes to index 0.
     */
    public int addTimeOnSorted(List<TimeOnEvent> events)
    {
        if (events.size() >= 1) {

            int iLow = 0;
            int iHigh = events.size() - 1;
            int iMid;

            while (iLow <= iHigh) {
                iMid = (iLow + iHigh)/2;

                // If the middle event is earlier than this one,
                // discard all elements in the left half.
                if (events.get(iMid).isTimeLessThanEvent(this))
                    iLow = iMid + 1;

                // If the middle event is later than this one,
                // discard all elements in the right half.
                else if (events.get(iMid).isTimeGreaterThanEvent(this)) {
                    // When the first element is already later, iLow is 0, so breaking out inserts
                    // at the front.
                    if (iMid != 0)
                    {
                        iHigh = iMid - 1;
                    }
                    else
                        break;
                }

                // Same time: replace the middle event with this one.
                else if (events.get(iMid).isTimeEqualToEvent(this)) {

                    events.remove(iMid);
                    events.add(iMid, this);

                    return iMid;
                }
                else {
                    // If none of the three comparisons holds, the event is inserted at the middle
                    // position.
                    iLow = iMid;
                    break;
                }
            }

            events.add(iLow, this);

            return iLow;
        }

        events.add(this);

        return 0;
    }
}
