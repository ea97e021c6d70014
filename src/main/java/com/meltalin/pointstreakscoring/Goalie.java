/*
 * Goaltender form of Player that also keeps a save count per period in periodSaves, where index 0
 * holds period 1. The line constructor reads id, jersey, name, status and infoChanged, then takes
 * each further token as the next period's saves. The add and set methods pad the list with zeros,
 * so any period number can be written.
 */
package com.meltalin.pointstreakscoring;

import java.util.ArrayList;
import java.util.List;

public class Goalie extends Player {
    public List<Integer> periodSaves;	    
    public boolean bStarting;

    public Goalie() {
        super();
        inGame = false;
        pos = "G";
        periodSaves = new ArrayList<Integer>();
    }

    public Goalie(Player _player){
        super(_player);
        periodSaves = new ArrayList<Integer>();
    }

    /**
     * With no explicit super call, Player's no-argument constructor runs first, and the fields set
     * here are assigned after it.
     */
    public Goalie(String parseLine) {
        inGame = true;
        pos = "G";
        periodSaves = new ArrayList<Integer>();

        String[] strings = parseLine.split(",");

        int count = 0;
        for (String s : strings) {
            switch (count) {
                case 0:
                    assignID(s);
                    break;
                case 1:
                    activeJersey = s;
                    break;
                case 2:
                    name = s;
                    break;
                case 3:
                    // A bad status or infoChanged token is only logged, and the field keeps its
                    // prior value.
                    try {
                        status = Integer.parseInt(s);
                    } catch (NumberFormatException nfe) {
                        System.out.println("Could not parse " + nfe);
                    }
                    break;
                case 4:
                    try {
                        infoChanged = Integer.parseInt(s);
                    } catch (NumberFormatException nfe) {
                        System.out.println("Could not parse " + nfe);
                    }
                    break;
                default:
                    // A save token that fails to parse still adds 0, so later tokens stay at their
                    // own period index.
                    int temp = 0;
                    try {
                        temp = Integer.parseInt(s);
                    } catch (NumberFormatException nfe) {
                        System.out.println("Could not parse " + nfe);
                    }
                    periodSaves.add(temp);
                    break;
            }
            count++;
        }

    }

    /**
     * Period 0 is counted as period 1. When the list is shorter than the period, entries of 0 are
     * appended up to it first.
     */
    public void addShotForPeriod(int nPeriodNum) {
        if(nPeriodNum == 0)
            nPeriodNum = 1;
        while(periodSaves.size() < nPeriodNum)
            periodSaves.add(0);
        // With periodSaves [5] and period 3, the list becomes [5, 0, 1].
        periodSaves.set(nPeriodNum-1, periodSaves.get(nPeriodNum-1) + 1);
    }

    public int countOfSaves() {
        int nCount = 0;
        for(int nShots : periodSaves)
            nCount += nShots;

        return nCount;
    }
    public int countOfSavesForPeriod(int nPeriodNum) {

        int nCount = 0;
        // A period past the end of the list reports 0 saves.
        if(periodSaves.size() > 0 && periodSaves.size() >= nPeriodNum)
            nCount = periodSaves.get(nPeriodNum -1);

        return nCount;
    }

    /**
     * Unlike addShotForPeriod, period 0 is not mapped to 1, so nPeriodNum must be at least 1.
     */
    public void setSavesForPeriod(int nPeriodNum, int nCount) {
        while (periodSaves.size() < nPeriodNum)
            periodSaves.add(0);

        periodSaves.set(nPeriodNum - 1, nCount);
    }

    public String formatJerseyNameGoalieCombo() {
        return activeJersey + " " + name + " (G)";
    }
}
