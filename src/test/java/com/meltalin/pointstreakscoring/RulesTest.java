/*
 * Checks the model classes against fixed INI files under stubs/data, with no UI. It covers
 * Division, League, Team and User parsing, the Game clock, period ends and period names, pulling a
 * goalie, and the Division download with its offline path. hockeyGame builds a Game on league 501
 * with division 601 for both home and away, and the clock and period tests use that setup.
 */
package com.meltalin.pointstreakscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: the server's INI files as the app reads them, the game clock and
 * period names, and downloads that fail or run offline.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The application context is needed for period names and for Division downloads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Game hockeyGame() {
        Game game = new Game();
        game.league = new League("stubs/data/league501.ini");
        game.homeDivision = game.awayDivision = new Division("stubs/data/division601.ini");
        return game;
    }

    @Test
    public void divisionFileGivesPeriodsPenaltiesAndOfficials() {
        Division division = new Division("stubs/data/division601.ini");
        // Division 601 lists four period lengths: period 3 runs 900 seconds and period 4 runs 300,
        // a period past the list gives 0, and period 5 is the shootout.
        assertEquals(4, division.countOfAllPeriodLengths());
        assertEquals(900, division.secondsInPeriod(3));
        assertEquals(300, division.secondsInPeriod(4));
        assertEquals(0, division.secondsInPeriod(5));
        assertEquals(5, division.getShootoutPeriod());
        assertEquals(1, division.realTime);
        // Double Minor (index 1) allows only High Sticking; Minor allows three.
        assertEquals("High Sticking", division.getInfractionsBySeverityIndex(1).get(0).name);
        assertEquals(3, division.getInfractionsBySeverityIndex(0).size());
        // Severity index 0 is Minor, and infraction 18 is not allowed for it.
        assertFalse(division.verifyPenaltyInfraction("18", 0));
        assertEquals(3, division.getOfficialByID("903").type);
        assertFalse(division.isPlusMinusForced());
    }

    @Test
    public void leagueAndTeamFilesGiveScheduleRinksAndRosters() throws Exception {
        League league = new League("stubs/data/league501.ini");
        assertEquals(League.SPORT_TYPE.SPORT_ICE_HOCKEY, league.sportType);
        // Division ids in the league file carry a "D" prefix that schedule lines leave out.
        assertEquals("Senior A", league.getDivisionNameByID("601"));
        assertEquals("South Arena", league.getRinkNameByID("802"));
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 15);
        // Game 9001 is on the schedule for this day, and nothing is on it for the next day.
        assertEquals("9001", league.getScheduledGamesForDate(day).get(0).gameID);
        day.set(2026, Calendar.DECEMBER, 16);
        assertTrue(league.getScheduledGamesForDate(day).isEmpty());

        Team team = new Team("stubs/data/team701.ini");
        assertEquals(5, team.players.size());
        assertEquals("Gary Hale", team.goalies.get(0).name);
        // A team with no roster yet has no Players section.
        File noRoster = File.createTempFile("team", ".ini");
        Files.write(noRoster.toPath(), "[Team]\nName=Lakeside Loons\n".getBytes());
        assertTrue(new Team(noRoster.getPath()).players.isEmpty());

        // A user line is comma separated; this one gives privilege 0 and takes its fourth field as
        // the title.
        User user = new User("12,admin,hash,Alex Admin,x");
        assertEquals(0, user.privilege);
        assertEquals("Alex Admin", user.title);
    }

    @Test
    public void countdownClockAndPeriodEnds() {
        Game game = hockeyGame();
        game.period = 1;
        // The clock counts down: 60 seconds into the 900-second period 1 shows 14:00, 60 seconds
        // into the 300-second period 4 shows 04:00, and getSecondsFromClock turns 14:00 back into
        // 60.
        assertEquals("14:00", game.getClockFromSeconds(60, 1));
        assertEquals(60, game.getSecondsFromClock("14:00", 1));
        assertEquals("04:00", game.getClockFromSeconds(60, 4));
        // From 899 the first tick returns true and the second returns false, and after that the
        // period counts as ended.
        game.seconds = 899;
        assertTrue(game.incrementClock());
        assertFalse(game.incrementClock());
        assertTrue(game.isEndofPeriod());
        // autoStartNextPeriod moves to period 2 with the clock at zero, but from period 4 it does
        // not move on.
        assertTrue(game.autoStartNextPeriod());
        assertEquals(2, game.period);
        assertEquals(0, game.seconds);
        game.period = 4;
        assertFalse(game.autoStartNextPeriod());
    }

    @Test
    public void goaliePulledWhenNoneIsInNetAtTheClock() {
        // A pro league without realtime offers the pull from the last time-on, which may lie after the clock.
        Game game = hockeyGame();
        game.homeDivision.realTime = 0;
        game.period = 1;
        game.seconds = 60;
        Team team = new Team("stubs/data/team701.ini");
        TimeOnEvent later = new TimeOnEvent();
        later.period = 1;
        // The goalie's only time-on is at second 600, after the clock at 60, yet the net does not
        // count as empty.
        later.seconds = 600;
        later.playerID = team.goalies.get(0).ID;
        team.goalieTimeOns.add(later);
        assertFalse(game.isNetEmptyForTeam(team));
        game.pullGoalieForTeam(team);
        // After the pull, the goalie in net for period 1 at second 60 reads player ID 99.
        assertEquals("99", team.getGoalieInNetForPeriod(1, 60).playerID);
    }

    @Test
    public void periodNamesFollowTheSport() {
        Game game = hockeyGame();
        assertEquals("Period 3", game.getPeriodString(3, context));
        // Hockey names the period after the regular three as overtime, so period 4 is OT 1.
        assertEquals("OT 1", game.getPeriodString(4, context));
        game.league.sportType = League.SPORT_TYPE.SPORT_SOCCER;
        assertEquals("First Half", game.getPeriodString(1, context));
        assertEquals("Extra Time", game.getPeriodString(4, context));
        // Soccer clocks run across periods: second 60 of period 2 is game second 960.
        assertEquals(960, game.convertPeriodSecondsToSoccerGameSeconds(60, 2));
        // The reverse conversion takes game second 960 back to second 60 of period 2.
        assertEquals(60, game.convertSoccerGameSecondsToPeriodSeconds(960, 2));
    }

    @Test
    public void unknownIdIsNotAvailableAndOfflineReadsOnlyTheDisk() {
        Terminal terminal = new Terminal();
        terminal.ID = "1002";
        terminal.loginUser = new User("11,keeper,6688569b67e6ffa3ffc9186a1a1a15d7,Sam Keeper,0");
        // available[1] marks that a callback ran and available[0] that the file was ready; each
        // stage clears [1] before it waits.
        boolean[] available = new boolean[2];
        DivisionCallback callback = new DivisionCallback() {
            @Override
            public void divisionFileReady(String id) {
                available[0] = true;
                available[1] = true;
            }

            @Override
            public void divisionFileNotAvailable() {
                available[1] = true;
            }
        };
        // Division 999 is unknown, so only divisionFileNotAvailable runs.
        new Division("999", terminal, context, callback, false);
        AppRun.waitFor(() -> available[1]);
        assertFalse(available[0]);

        available[1] = false;
        // With the offline flag and nothing downloaded yet, only the disk is read, nothing is
        // found, and teams stays null.
        Division offline = new Division("601", terminal, context, callback, true);
        AppRun.waitFor(() -> available[1]);
        assertFalse(available[0]);
        assertNull(offline.teams);

        available[1] = false;
        // An online read of 601 stores the file, so the offline read that follows finds two teams
        // by the time the constructor returns, while the ready callback comes later.
        new Division("601", terminal, context, callback, false);
        AppRun.waitFor(() -> available[1]);
        available[1] = false;
        offline = new Division("601", terminal, context, callback, true);
        assertEquals(2, offline.teams.size());
        AppRun.waitFor(() -> available[1]);
        assertTrue(available[0]);
    }
}
