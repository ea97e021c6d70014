/*
 * Builds a playable demo game from fixed data embedded in the class. The constructor writes four
 * INI-style texts into a Demo folder under the app's internal files directory. It then builds the
 * League, a shared Division and the home and away Team objects from those same paths and stores
 * them on the Game it was given. Finally it marks every loaded player and goalie as in the game
 * and opens one goalie time-on event per side at period 1. File write failures are only printed,
 * so a failed write does not stop the constructor.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps no game state of its own: all work happens in the constructor, which fills in the Game
 * passed to it, and the text fields exist only to be written to disk.
 */
public class DemoGame {
    /**
     * Subfolder of the app's internal files directory that holds all four demo files; the
     * constructor creates it before any file is written into it.
     */
    final private static String DEMO_FOLDER = "Demo";
    /**
     * File names inside the Demo folder; each constant is used once to write a file and once to
     * load it, so the write path and load path always agree. For example, DEMO_LEAGUE resolves to
     * <filesDir>/Demo/DemoLeague.ini.
     */
    final private static String DEMO_LEAGUE = "DemoLeague.ini";
    final private static String DEMO_DIVISION = "DemoDivision.ini";
    /**
     * Receives teamAmarilloFile in the constructor and is loaded as the home team.
     */
    final private static String DEMO_HOME_TEAM = "DemoHomeTeam.ini";
    /**
     * Receives teamColoradoFile in the constructor and is loaded as the away team.
     */
    final private static String DEMO_AWAY_TEAM = "DemoAwayTeam.ini";

    /**
     * League text in INI form, wrapped in <PRE> and </PRE> with \r\n line endings, holding
     * [League], [Divisions], [Rinks] and [Schedule] sections. List entries are keyed Item1, Item2
     * and so on with comma-separated fields, and empty fields are left as consecutive commas. The
     * three [Schedule] rows carry 37413 as their second and third fields, the same number as the
     * D37413 division entry and divisionFile's DivisionID. Two rows end in POSTPONED. Keep these
     * numbers in step if any of them is edited.
     */
    private String leagueFile = "" +
            "<PRE>\r\n" +
            "[League]\r\n" +
            "LeagueID=5732\r\n" +
            "Name=Steva Demo 2010\r\n" +
            "Pro=1\r\n" +
            "ForwardTime=0\r\n" +
            "TwoPointGoals=0\r\n" +
            "ExtraPenaltyInfo=0\r\n" +
            "NumRefs=1\r\n" +
            "Sport=Ice Hockey\r\n" +
            "RealLeagueID=1035\r\n" +
            "EnableSelectAll=1\r\n" +
            "\r\n" +
            "[Divisions]\r\n" +
            "Item1=D37412,Eastern Conference\r\n" +
            "Item2=D37401,Steva\r\n" +
            "Item3=D37413,Western Conference\r\n" +
            "\r\n" +
            "[Rinks]\r\n" +
            "Item1=5270,J. Benson Cartage Centre\r\n" +
            "Item2=2612,PSI Internal Staff\r\n" +
            "Item3=6,PSI Sample Rink\r\n" +
            "Item4=2218,PSI Sample Rink 2\r\n" +
            "Item5=3976,Steva Rink\r\n" +
            "\r\n" +
            "[Schedule]\r\n" +
            "Item1=2172718,37413,37413,254580,Amarillo,254296,London Knights,03/26/2013,10:00 pm,,,,,5270,,\r\n" +
            "Item2=2349322,37413,37413,254580,Amarillo,254581,Colorado,11/25/2013,11:06 am,62196,,62194,,3976,POSTPONED,\r\n" +
            "Item3=2354201,37413,37413,254580,Amarillo,254296,London Knights,11/28/2013,9:09 am,62196,,62194,,3976,POSTPONED,\r\n" +
            "\r\n" +
            "</PRE>";
    /**
     * Division text in the same <PRE>-wrapped INI form with [Division], [Teams], [Officials],
     * [Infractions], [Severities] and [PenaltyTypes] sections. They hold 3, 9, 64, 11 and 160 Item
     * rows respectively. RegPeriodLengths lists three values to match RegNumPeriods=3, and
     * OTPeriodLengths one value to match OTNumPeriods=1. The [Teams] IDs 254580 and 254581 equal
     * the TeamID values in the two team texts. The first two fields of every [PenaltyTypes] row
     * are IDs listed in [Infractions] and [Severities]. For example, Item152=212,10,0,0,0 uses
     * infraction ID 212 and severity ID 10.
     */
    private String divisionFile =
            "<PRE>\r\n" +
                    "[Division]\r\n" +
                    "DivisionID=37413\r\n" +
                    "Name=Western Conference\r\n" +
                    "Description=Western Conference\r\n" +
                    "RosterAdd=1\r\n" +
                    "Realtime=1\r\n" +
                    "PlusMinus=2\r\n" +
                    "GoalieSavesPerPeriod=1\r\n" +
                    "PlayerShots=2\r\n" +
                    "Lacrosse=0\r\n" +
                    "LooseBalls=0\r\n" +
                    "ShotsOff=0\r\n" +
                    "Faceoffs=1\r\n" +
                    "BlockedShots=0\r\n" +
                    "Shootout=1\r\n" +
                    "PostGameInfo=1\r\n" +
                    "GameVerification=3\r\n" +
                    "RegNumPeriods=3\r\n" +
                    "RegPeriodLength=20\r\n" +
                    "RegPeriodLengths=20,20,20\r\n" +
                    "OTNumPeriods=1\r\n" +
                    "OTPeriodLength=5\r\n" +
                    "OTPeriodLengths=5\r\n" +
                    "RealtimeRefreshSeconds=120\r\n" +
                    "Backup=1\r\n" +
                    "\r\n" +
                    "[Teams]\r\n" +
                    "Item1=254580,Amarillo\r\n" +
                    "Item2=254581,Colorado\r\n" +
                    "Item3=254296,London Knights\r\n" +
                    "\r\n" +
                    "[Officials]\r\n" +
                    "Item1=165,Default  Linesman,01cfcd4f6b8770febfb40cb906715822,3\r\n" +
                    "Item2=164,Default  Referee,01cfcd4f6b8770febfb40cb906715822,3\r\n" +
                    "Item3=166,Default  Scorekeeper,01cfcd4f6b8770febfb40cb906715822,3\r\n" +
                    "Item4=62196,Chris Caller,827ccb0eea8a706c4c34a16891f84e7b,3\r\n" +
                    "Item5=70241,Ian Input,827ccb0eea8a706c4c34a16891f84e7b,2\r\n" +
                    "Item6=62194,Larry Lines,827ccb0eea8a706c4c34a16891f84e7b,3\r\n" +
                    "Item7=62197,Terry Timekeeper,827ccb0eea8a706c4c34a16891f84e7b,1\r\n" +
                    "Item8=62195,Steven Stripes,827ccb0eea8a706c4c34a16891f84e7b,3\r\n" +
                    "Item9=62193,Willy Whistle,827ccb0eea8a706c4c34a16891f84e7b,3\r\n" +
                    "\r\n" +
                    "[Infractions]\r\n" +
                    "Item1=23,Abuse of Officials Rule 40\r\n" +
                    "Item2=29,Attempt to Injure\r\n" +
                    "Item3=22,Bench / Coach\r\n" +
                    "Item4=54,Boarding\r\n" +
                    "Item5=26,Broken Stick\r\n" +
                    "Item6=17,Butt-Ending\r\n" +
                    "Item7=411,Center Line Encroachment\r\n" +
                    "Item8=14,Charging\r\n" +
                    "Item9=63,Charging Goaltender\r\n" +
                    "Item10=15,Checking from Behind\r\n" +
                    "Item11=55,Clipping\r\n" +
                    "Item12=72,Coach Ejection\r\n" +
                    "Item13=11,Cross Checking\r\n" +
                    "Item14=20,Delay of Game\r\n" +
                    "Item15=69,Disputing the Call\r\n" +
                    "Item16=31,Diving\r\n" +
                    "Item17=5,Elbowing\r\n" +
                    "Item18=49,Equipment Violation\r\n" +
                    "Item19=18,Fighting\r\n" +
                    "Item20=105,Fighting (Aggressor)\r\n" +
                    "Item21=78,Fighting (Instigator)\r\n" +
                    "Item22=107,Fighting (Intervenor)\r\n" +
                    "Item23=106,Fighting (No Tie Down)\r\n" +
                    "Item24=91,Fighting (Off the Ice)\r\n" +
                    "Item25=108,Fighting (Secondary)\r\n" +
                    "Item26=408,Fighting off of surface\r\n" +
                    "Item27=64,Goalie Handling Puck\r\n" +
                    "Item28=100,Goalie Interference\r\n" +
                    "Item29=65,Goalie Leaving Crease\r\n" +
                    "Item30=66,Goalie Obstacles\r\n" +
                    "Item31=25,Handling the Puck\r\n" +
                    "Item32=16,Head-Butting\r\n" +
                    "Item33=10,High Sticking\r\n" +
                    "Item34=2,Holding\r\n" +
                    "Item35=33,Holding Stick\r\n" +
                    "Item36=1,Hooking\r\n" +
                    "Item37=334,Illegal Check to the Head\r\n" +
                    "Item38=58,Illegal Stick\r\n" +
                    "Item39=40,Illegal Substitution\r\n" +
                    "Item40=70,Improper Line-up\r\n" +
                    "Item41=111,Instigator\r\n" +
                    "Item42=7,Interference\r\n" +
                    "Item43=71,Interference w/ Official\r\n" +
                    "Item44=32,Kicking Player\r\n" +
                    "Item45=13,Kneeing\r\n" +
                    "Item46=68,Leaving Penalty Bench\r\n" +
                    "Item47=21,Leaving Players Bench\r\n" +
                    "Item48=99,Match Penalty\r\n" +
                    "Item49=353,Match-Illegal Head Check\r\n" +
                    "Item50=84,No Category\r\n" +
                    "Item51=62,Objects on Ice\r\n" +
                    "Item52=43,Obscene Language\r\n" +
                    "Item53=212,Penalty Shot\r\n" +
                    "Item54=41,Phys. Abuse of Off.\r\n" +
                    "Item55=67,Picking up Puck\r\n" +
                    "Item56=6,Roughing\r\n" +
                    "Item57=9,Slashing\r\n" +
                    "Item58=12,Spearing\r\n" +
                    "Item59=87,Third Major in Game\r\n" +
                    "Item60=50,Third Man In\r\n" +
                    "Item61=28,Throwing the Stick\r\n" +
                    "Item62=30,Too Many Men\r\n" +
                    "Item63=3,Tripping\r\n" +
                    "Item64=19,Unsportsmanlike Conduct\r\n" +
                    "\r\n" +
                    "[Severities]\r\n" +
                    "Item1=1,Minor,2\r\n" +
                    "Item2=21,OT Minor,1\r\n" +
                    "Item3=2,Double Minor,4\r\n" +
                    "Item4=22,OT Double Minor,2\r\n" +
                    "Item5=12,Personal Foul 1,5\r\n" +
                    "Item6=8,Bench Minor,2\r\n" +
                    "Item7=3,Major,5\r\n" +
                    "Item8=4,Misconduct,10\r\n" +
                    "Item9=5,Game Misconduct,10\r\n" +
                    "Item10=7,Match,10\r\n" +
                    "Item11=10,Penalty Shot,0\r\n" +
                    "\r\n" +
                    "[PenaltyTypes]\r\n" +
                    "Item1=1,1,2,2,2,,\r\n" +
                    "Item2=1,3,5,5,5,,\r\n" +
                    "Item3=1,5,0,10,10,,\r\n" +
                    "Item4=1,21,1,1,1,,\r\n" +
                    "Item5=2,1,2,2,2,,\r\n" +
                    "Item6=2,21,1,1,1,,\r\n" +
                    "Item7=3,1,2,2,2,,\r\n" +
                    "Item8=3,7,5,10,10,,\r\n" +
                    "Item9=3,21,1,1,1,,\r\n" +
                    "Item10=5,1,2,2,2,,\r\n" +
                    "Item11=5,3,5,5,5,,\r\n" +
                    "Item12=5,5,0,10,10,,\r\n" +
                    "Item13=5,7,5,10,10,,\r\n" +
                    "Item14=5,21,1,1,1,,\r\n" +
                    "Item15=6,1,2,2,2,,\r\n" +
                    "Item16=6,2,4,4,4,,\r\n" +
                    "Item17=6,21,1,1,1,,\r\n" +
                    "Item18=6,22,2,2,2,,\r\n" +
                    "Item19=7,1,2,2,2,,\r\n" +
                    "Item20=7,3,5,5,5,,\r\n" +
                    "Item21=7,5,0,10,10,,\r\n" +
                    "Item22=7,21,1,1,1,,\r\n" +
                    "Item23=9,1,2,2,2,,\r\n" +
                    "Item24=9,3,5,5,5,,\r\n" +
                    "Item25=9,5,0,10,10,,\r\n" +
                    "Item26=9,7,5,10,10,,\r\n" +
                    "Item27=9,21,1,1,1,,\r\n" +
                    "Item28=10,1,2,2,2,,\r\n" +
                    "Item29=10,2,4,4,4,,\r\n" +
                    "Item30=10,3,5,5,5,,\r\n" +
                    "Item31=10,5,0,10,10,,\r\n" +
                    "Item32=10,7,5,10,10,,\r\n" +
                    "Item33=10,21,1,1,1,,\r\n" +
                    "Item34=10,22,2,2,2,,\r\n" +
                    "Item35=11,1,2,2,2,,\r\n" +
                    "Item36=11,3,5,5,5,,\r\n" +
                    "Item37=11,5,0,10,10,,\r\n" +
                    "Item38=11,21,1,1,1,,\r\n" +
                    "Item39=12,2,4,4,4,,\r\n" +
                    "Item40=12,3,5,5,5,,\r\n" +
                    "Item41=12,5,0,10,10,,\r\n" +
                    "Item42=12,7,5,10,10,,\r\n" +
                    "Item43=12,22,2,2,2,,\r\n" +
                    "Item44=13,1,2,2,2,,\r\n" +
                    "Item45=13,3,5,5,5,,\r\n" +
                    "Item46=13,5,0,10,10,,\r\n" +
                    "Item47=13,7,5,10,10,,\r\n" +
                    "Item48=13,21,1,1,1,,\r\n" +
                    "Item49=14,1,2,2,2,,\r\n" +
                    "Item50=14,3,5,5,5,,\r\n" +
                    "Item51=14,5,0,10,10,,\r\n" +
                    "Item52=14,21,1,1,1,,\r\n" +
                    "Item53=15,1,2,2,2,,\r\n" +
                    "Item54=15,3,5,5,5,,\r\n" +
                    "Item55=15,5,0,10,10,,\r\n" +
                    "Item56=15,21,1,1,1,,\r\n" +
                    "Item57=16,2,4,4,4,,\r\n" +
                    "Item58=16,3,5,5,5,,\r\n" +
                    "Item59=16,5,0,10,10,,\r\n" +
                    "Item60=16,7,5,10,10,,\r\n" +
                    "Item61=16,22,2,2,2,,\r\n" +
                    "Item62=17,2,4,4,4,,\r\n" +
                    "Item63=17,3,5,5,5,,\r\n" +
                    "Item64=17,5,0,10,10,,\r\n" +
                    "Item65=17,7,5,10,10,,\r\n" +
                    "Item66=17,22,2,2,2,,\r\n" +
                    "Item67=18,3,5,5,5,,\r\n" +
                    "Item68=18,7,5,10,10,,\r\n" +
                    "Item69=19,1,2,2,2,,\r\n" +
                    "Item70=19,21,1,1,1,,\r\n" +
                    "Item71=20,1,2,2,2,,\r\n" +
                    "Item72=20,8,2,2,0,,\r\n" +
                    "Item73=20,21,1,1,1,,\r\n" +
                    "Item74=21,5,0,10,10,,\r\n" +
                    "Item75=22,5,0,10,0,,\r\n" +
                    "Item76=23,1,2,2,2,,\r\n" +
                    "Item77=23,4,0,10,10,Rule 40,Rule 40\r\n" +
                    "Item78=23,5,0,10,10,Rule 40,Rule 40\r\n" +
                    "Item79=23,8,2,2,0,,\r\n" +
                    "Item80=23,21,1,1,1,,\r\n" +
                    "Item81=25,1,2,2,2,,\r\n" +
                    "Item82=25,21,1,1,1,,\r\n" +
                    "Item83=26,1,2,2,2,,\r\n" +
                    "Item84=26,21,1,1,1,,\r\n" +
                    "Item85=28,1,2,2,2,,\r\n" +
                    "Item86=28,5,0,10,10,,\r\n" +
                    "Item87=28,21,1,1,1,,\r\n" +
                    "Item88=29,5,0,10,10,,\r\n" +
                    "Item89=29,7,5,10,10,,\r\n" +
                    "Item90=30,8,2,2,0,,\r\n" +
                    "Item91=31,1,2,2,2,,\r\n" +
                    "Item92=31,21,1,1,1,,\r\n" +
                    "Item93=32,7,5,10,10,,\r\n" +
                    "Item94=33,1,2,2,2,,\r\n" +
                    "Item95=33,21,1,1,1,,\r\n" +
                    "Item96=40,8,2,2,0,,\r\n" +
                    "Item97=41,5,0,10,10,,\r\n" +
                    "Item98=43,4,0,10,10,,\r\n" +
                    "Item99=43,5,0,10,10,,\r\n" +
                    "Item100=43,8,2,2,0,,\r\n" +
                    "Item101=49,8,2,2,0,,\r\n" +
                    "Item102=50,12,5,5,5,,\r\n" +
                    "Item103=54,1,2,2,2,,\r\n" +
                    "Item104=54,3,5,5,5,,\r\n" +
                    "Item105=54,5,0,10,10,,\r\n" +
                    "Item106=54,21,1,1,1,,\r\n" +
                    "Item107=55,1,2,2,2,,\r\n" +
                    "Item108=55,3,5,5,5,,\r\n" +
                    "Item109=55,5,0,10,10,,\r\n" +
                    "Item110=55,21,1,1,1,,\r\n" +
                    "Item111=58,1,2,2,2,,\r\n" +
                    "Item112=58,8,2,2,0,,\r\n" +
                    "Item113=58,21,1,1,1,,\r\n" +
                    "Item114=62,1,2,2,2,,\r\n" +
                    "Item115=62,8,2,2,0,,\r\n" +
                    "Item116=62,21,1,1,1,,\r\n" +
                    "Item117=63,1,2,2,2,,\r\n" +
                    "Item118=63,21,1,1,1,,\r\n" +
                    "Item119=64,1,2,2,2,,\r\n" +
                    "Item120=64,21,1,1,1,,\r\n" +
                    "Item121=65,1,2,2,2,,\r\n" +
                    "Item122=65,21,1,1,1,,\r\n" +
                    "Item123=66,1,2,2,2,,\r\n" +
                    "Item124=66,21,1,1,1,,\r\n" +
                    "Item125=67,1,2,2,2,,\r\n" +
                    "Item126=67,21,1,1,1,,\r\n" +
                    "Item127=68,1,2,2,2,,\r\n" +
                    "Item128=68,5,0,10,10,,\r\n" +
                    "Item129=68,21,1,1,1,,\r\n" +
                    "Item130=69,8,2,2,0,,\r\n" +
                    "Item131=70,8,2,2,0,,\r\n" +
                    "Item132=71,8,2,2,0,,\r\n" +
                    "Item133=72,5,0,10,0,,\r\n" +
                    "Item134=78,1,2,2,2,,\r\n" +
                    "Item135=78,4,0,10,10,,\r\n" +
                    "Item136=78,5,0,10,10,,\r\n" +
                    "Item137=78,21,1,1,1,,\r\n" +
                    "Item138=84,4,0,10,10,,\r\n" +
                    "Item139=84,5,0,10,10,,\r\n" +
                    "Item140=84,7,5,10,10,,\r\n" +
                    "Item141=87,5,0,10,10,,\r\n" +
                    "Item142=91,4,0,10,10,,\r\n" +
                    "Item143=99,3,5,5,5,,\r\n" +
                    "Item144=99,5,0,10,10,,\r\n" +
                    "Item145=100,1,2,2,2,,\r\n" +
                    "Item146=100,21,1,1,1,,\r\n" +
                    "Item147=105,5,0,10,10,,\r\n" +
                    "Item148=106,5,0,10,10,,\r\n" +
                    "Item149=107,5,0,10,10,,\r\n" +
                    "Item150=108,5,0,10,10,,\r\n" +
                    "Item151=111,1,2,2,2,,\r\n" +
                    "Item152=212,10,0,0,0,,\r\n" +
                    "Item153=334,1,2,2,2,,\r\n" +
                    "Item154=334,3,5,5,5,,\r\n" +
                    "Item155=334,5,0,10,10,,\r\n" +
                    "Item156=353,3,5,5,5,,\r\n" +
                    "Item157=353,5,0,10,10,,\r\n" +
                    "Item158=408,3,5,5,5,,\r\n" +
                    "Item159=408,5,0,10,10,,\r\n" +
                    "Item160=411,4,0,10,10,,\r\n" +
                    "\r\n" +
                    "</PRE>";
    /**
     * Home team text: a [Team] section with TeamID 254580 and an empty Shortname, then 16
     * comma-separated [Players] rows. Each row's first field is a distinct ID. The constructor
     * later takes the first goalie of the Team built from this text, so the roster must yield at
     * least one goalie.
     */
    private String teamAmarilloFile =
            "<PRE>\r\n" +
                    "[Team]\r\n" +
                    "TeamID=254580\r\n" +
                    "Name=Amarillo\r\n" +
                    "Shortname=\r\n" +
                    "\r\n" +
                    "[Players]\r\n" +
                    "Item1=4005221,10,,Paul Archer,,0,\r\n" +
                    "Item2=4005222,13,,Dan Fowler,,0,\r\n" +
                    "Item3=4005223,14,,Mark Ellison,,0,\r\n" +
                    "Item4=4005224,17,,Tom Bradley,F,0,\r\n" +
                    "Item5=4005225,18,,Gary Norton,,0,\r\n" +
                    "Item6=4005226,19,,Ben Whitaker,F,0,\r\n" +
                    "Item7=4005227,24,,Carl Dawson,F,0,\r\n" +
                    "Item8=4005228,25,,Eric Lambert,,0,\r\n" +
                    "Item9=4005229,27,,Nick Harmon,,0,\r\n" +
                    "Item10=4005230,29,,Luke Prescott,,0,\r\n" +
                    "Item11=4005231,31,,Owen Garrett,G,0,\r\n" +
                    "Item12=4005232,35,,Sean Holloway,G,0,\r\n" +
                    "Item13=4005217,55,55,Victor Hale,,1,\r\n" +
                    "Item14=4005218,66,,Kyle Mercer,,0,\r\n" +
                    "Item15=4005219,7,,Ross Fenwick,F,0,\r\n" +
                    "Item16=4005220,8,,Dean Colby,F,0,\r\n" +
                    "\r\n" +
                    "</PRE>";
    /**
     * Away team text in the same layout, with TeamID 254581 and 17 [Players] rows. The constructor
     * also reads the first goalie of the Team built from it, so the roster must yield at least one
     * goalie.
     */
    private String teamColoradoFile =
            "<PRE>\r\n" +
                    "[Team]\r\n" +
                    "TeamID=254581\r\n" +
                    "Name=Colorado\r\n" +
                    "Shortname=\r\n" +
                    "\r\n" +
                    "[Players]\r\n" +
                    "Item1=4005236,10,,Greg Talbot,,0,\r\n" +
                    "Item2=4005237,11,,Hank Royce,,0,\r\n" +
                    "Item3=4005238,12,,Milo Ferris,,0,\r\n" +
                    "Item4=4005239,14,,Troy Gallant,,0,\r\n" +
                    "Item5=4005240,17,,Wes Kendrick,,0,\r\n" +
                    "Item6=4005241,18,,Lou Barker,,0,\r\n" +
                    "Item7=4005242,19,,Rick Tanner,,0,\r\n" +
                    "Item8=4005243,20,,Glen Moody,,0,\r\n" +
                    "Item9=4005244,21,,Neal Corbin,,0,\r\n" +
                    "Item10=4005245,23,,Zack Lennox,,0,\r\n" +
                    "Item11=4005246,26,,Cody Preston,,0,\r\n" +
                    "Item12=4005247,29,,Ray Dunmore,,0,\r\n" +
                    "Item13=4005233,3,,Todd Ainsley,,0,\r\n" +
                    "Item14=4005248,31,,Roy Dunmore,G,0,\r\n" +
                    "Item15=4005249,49,,Jay Whitlock,,0,\r\n" +
                    "Item16=4005234,5,,Pete Connell,,0,\r\n" +
                    "Item17=4005235,9,,Alan Brody,,0,\r\n" +
                    "\r\n" +
                    "</PRE>";

    /**
     * Fills the given game in place and needs a non-null game and context. The steps run in a
     * fixed order: create the folder, write the files, build objects from the written paths, mark
     * rosters, then add goalie events. The loaders are given the paths just written, so moving
     * them ahead of the writes would point them at missing or older files. If the goalie lookup
     * fails near the end, the game is left with its ID, league, division and teams already set.
     */
    public DemoGame(Game game, Context _context) {
        game.ID = "DEMO";

        // Only the Demo level is created, under the app's files directory. The boolean returned by
        // mkdir is ignored, so a failed creation shows up only as printed errors from the writes
        // below.
        File demoFolder = new File(_context.getFilesDir(), DemoGame.DEMO_FOLDER);
        if (!demoFolder.exists())
            demoFolder.mkdir();

        // Each write replaces the file's whole contents with the embedded text. Every demo start
        // therefore restores the same data, even if an earlier run changed the files.
        writeOutFile(_context.getFilesDir() + File.separator + DEMO_FOLDER + File.separator + DEMO_LEAGUE, leagueFile);
        writeOutFile(_context.getFilesDir() + File.separator + DEMO_FOLDER + File.separator + DEMO_DIVISION, divisionFile);
        writeOutFile(_context.getFilesDir() + File.separator + DEMO_FOLDER + File.separator + DEMO_HOME_TEAM, teamAmarilloFile);
        writeOutFile(_context.getFilesDir() + File.separator + DEMO_FOLDER + File.separator + DEMO_AWAY_TEAM, teamColoradoFile);

        // Each path is built from the files directory's string form plus separators. It matches
        // the corresponding write path exactly, so a change to one expression must be copied to
        // its pair.
        game.league = new League(_context.getFilesDir() + File.separator + DEMO_FOLDER + File.separator + DEMO_LEAGUE);
        // The chained assignment gives both sides one shared Division instance, not two copies.
        // Any change made through homeDivision, such as the rename on the next line, is equally
        // visible through awayDivision.
        game.awayDivision = game.homeDivision = new Division(_context.getFilesDir() + File.separator + DEMO_FOLDER + File.separator + DEMO_DIVISION);
        // Replaces the name set when the Division was built from its file. Because the instance is
        // shared, the away division shows the same name.
        game.homeDivision.name = "Demo Division";
        // The home and away teams come from DEMO_HOME_TEAM and DEMO_AWAY_TEAM, so swapping the two
        // constants or texts swaps which roster plays at home.
        game.homeTeam = new Team(_context.getFilesDir() + File.separator + DEMO_FOLDER + File.separator + DEMO_HOME_TEAM);
        game.awayTeam = new Team(_context.getFilesDir() + File.separator + DEMO_FOLDER + File.separator + DEMO_AWAY_TEAM);
        // Skaters and goalies live in separate lists, so all four lists are walked to flag every
        // rostered person as taking part; an empty list simply skips its loop.
        for (Player player : game.homeTeam.players)
            player.inGame = true;
        for (Player player : game.awayTeam.players)
            player.inGame = true;
        for (Goalie player : game.homeTeam.goalies)
            player.inGame = true;
        for (Goalie player : game.awayTeam.goalies)
            player.inGame = true;

        //set default goalies
        TimeOnEvent timeOnEvent = new TimeOnEvent();
        // get(0) assumes the home goalie list is non-empty. An empty list makes get throw and
        // aborts the constructor after the teams have already been attached to the game.
        timeOnEvent.playerID = game.homeTeam.goalies.get(0).ID;
        // Together with the seconds value below, this places the starting goalie's time-on at
        // period 1, second 0.
        timeOnEvent.period = 1;
        timeOnEvent.seconds = 0;
        game.homeTeam.goalieTimeOns.add(timeOnEvent);
        // A fresh instance is required here. Reusing the home event would make both teams' lists
        // point at one object, and setting the away goalie's ID would overwrite the home entry as
        // well.
        timeOnEvent = new TimeOnEvent();
        timeOnEvent.period = 1;
        timeOnEvent.seconds = 0;
        // Like the home side, this requires at least one goalie in the away team's list, or get(0)
        // throws.
        timeOnEvent.playerID = game.awayTeam.goalies.get(0).ID;
        game.awayTeam.goalieTimeOns.add(timeOnEvent);
    }

    /**
     * Writes one embedded text to one path in two stages: first make sure the file exists, then
     * overwrite it. Both stages catch their exceptions and only print them, so the caller gets no
     * signal that a write failed.
     */
    private void writeOutFile(String fileName, String fileBuffer){
        try {
            File demoFile = new File(fileName);
            demoFile.setWritable(true);
            // Creates the empty file only when it is absent; an existing file is left as it is
            // until the stream below replaces its contents.
            if (!demoFile.exists())
                demoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Opening without the append flag truncates an existing file, so the text replaces
            // earlier contents rather than adding to them; the stream also creates the file if it
            // is still missing.
            OutputStream os = new FileOutputStream(fileName);
            // getBytes() encodes with the platform default charset; the embedded texts use only
            // ASCII characters, so the bytes are the same under any ASCII-compatible default.
            os.write(fileBuffer.getBytes());
            // Flushes and then closes the stream so the buffered bytes reach the file before the
            // loaders read it.
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
