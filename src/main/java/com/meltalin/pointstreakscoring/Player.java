/*
 * A roster entry holding jersey numbers, position, a status code and per-game stat counters. It is
 * built empty, as a copy, or from a comma-separated line in one of two column layouts. The
 * game-file layout keeps the name as it is, has a starting column, and marks the player inGame.
 * The team layout adds an away jersey, cleans up the name and has no starting column. The helpers
 * strip an E prefix from IDs, reduce doubled apostrophes in names, detect new players and staff by
 * prefix, and turn status codes into localized text.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;

public class Player extends Human
{
	public String ID;
	public String homeJersey;
	public String awayJersey;
	/**
	 * Can also hold a staff role code instead of a number; isStaff checks this field.
	 */
	public String activeJersey;
	public String pos;
	public String playerType;
	/**
	 * 1 means suspended, 2 backup and 3 injured, as shown by getTextStatus; any other value shows
	 * nothing.
	 */
	public int status;
	public int infoChanged;
	public int useHomeJersey;
	public int shotsOn;
	public int shotsOff;
	public int faceoffs;
	public int faceoffsWon;
	public int looseBalls;
	public int blockedShots;
	public int drawControls;
	public int causedTurnovers;
	public int turnovers;
	public int minutesPlayed;
	public int starting;
	public int cornerKicks;
	public int throwIns;
	/**
	 * True only after a game-file line has been parsed.
	 */
	public boolean inGame;
	
	public Player()
	{
		
	}
	
	/**
	 * Copies field by field; inGame is not copied, so a copy starts with it false.
	 */
	public Player(Player _player)
	{
		ID 				= _player.ID;
		name 			= _player.name;
		pos 			= _player.pos;
		homeJersey 		= _player.homeJersey;
		awayJersey 		= _player.awayJersey;
		activeJersey 	= _player.activeJersey;
		playerType 		= _player.playerType;
	
		status 			= _player.status;
		infoChanged 	= _player.infoChanged;
		useHomeJersey 	= _player.useHomeJersey;
		shotsOn 		= _player.shotsOn;
		shotsOff 		= _player.shotsOff;
		faceoffs 		= _player.faceoffs;
		faceoffsWon 	= _player.faceoffsWon;
		looseBalls 		= _player.looseBalls;
		blockedShots 	= _player.blockedShots;
		drawControls 	= _player.drawControls;
		causedTurnovers = _player.causedTurnovers;
		turnovers 		= _player.turnovers;
		minutesPlayed 	= _player.minutesPlayed;
		starting 		= _player.starting;
		cornerKicks 	= _player.cornerKicks;
		throwIns 		= _player.throwIns;
		

	}
	
	/**
	 * bGameFile picks which column layout the line is read with.
	 */
	public Player(String parseLine, boolean bGameFile)
	{
		inGame = false;
		
		if (bGameFile)
			parseGamePlayer(parseLine);
		else
			parseTeamPlayer(parseLine);
	}

	/**
	 * Columns are ID, active jersey, name, position, status, then the stat counters through
	 * throwIns, with starting at column 16. The name is stored as it is, and awayJersey is not
	 * set. Bad numbers are logged and leave the field at 0, and extra columns are ignored. inGame
	 * becomes true even when the line is short.
	 */
	private void parseGamePlayer(String parseLine)
	{
		int tokenCount = 0;
	    for (String token : parseLine.split(",")) 
	    {	
	    	switch(tokenCount)
	    	{    		   
		    	// these are playerID's for player roster entries in game file
		        case 0: assignID(token); break;
		        case 1: activeJersey = token; break;	 
		        case 2: name = token; break;
		        case 3: pos = token; break;
		        case 4: 
		        	try{ status = Integer.parseInt(token);} catch(NumberFormatException nfe)
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break; 
		        case 5: 		        			
		        	try{ infoChanged = Integer.parseInt(token);} 
		        	catch(NumberFormatException nfe)
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;  
		        case 6: 		        	
		        	try{ shotsOn 	= Integer.parseInt(token);} 
		        	catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 7: 		        			
		        	try{ shotsOff = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 8: 		        			
		        	try{ faceoffs = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 9: 		        			
		        	try{ faceoffsWon = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 10: 		        			
		        	try{ looseBalls = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 11: 		        			
		        	try{ blockedShots = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 12: 		        			
		        	try{ drawControls = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 13: 		        			
		        	try{ causedTurnovers = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 14: 		        			
		        	try{ turnovers = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 15: 		        			
		        	try{ minutesPlayed = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 16: 		        			
		        	try{ starting = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 17: 		        			
		        	try{ cornerKicks = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 18: 
		        	try{ throwIns = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
			        	
		        default:
		        	break;
	    	}
	        
	        tokenCount++;
	    }
	    
	    inGame	= true;
	}

	/**
	 * Compared with the game layout, this one adds an away jersey at column 2, which pushes name,
	 * position and status one column later. There is no starting column, so cornerKicks and
	 * throwIns sit at 17 and 18 in both layouts. Names go through assignName, and inGame stays
	 * false.
	 */
	private void parseTeamPlayer(String parseLine)
	{
		int tokenCount = 0;
	    for (String token : parseLine.split(",")) 
	    {	    		    		    		    	
	    	switch(tokenCount)
	    	{    		   
		    	// these are playerID's for all team players
		        case 0: assignID(token); break;			        	
		        case 1: activeJersey = token; 	break;
		        case 2: awayJersey = token; break;
		        case 3: assignName(token); break;
		        case 4: pos = token; break;
		        case 5: 
		        	try{ status = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 6: 		        			
		        	try{ infoChanged = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 7: 		        			
		        	try{ shotsOn 	= Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 8: 		        			
		        	try{ shotsOff = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 9: 		        			
		        	try{ faceoffs = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 10: 		        			
		        	try{ faceoffsWon = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 11: 		        			
		        	try{ looseBalls = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 12: 		        			
		        	try{ blockedShots = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 13: 		        			
		        	try{ drawControls = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 14: 		        			
		        	try{ causedTurnovers = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 15: 		        			
		        	try{ turnovers = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 16: 		        			
		        	try{ minutesPlayed = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 17: 		        			
		        	try{ cornerKicks = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
		        case 18: 						        	
		        	try{ throwIns = Integer.parseInt(token);} catch(NumberFormatException nfe) 
		        	{  
		        		System.out.println("Could not parse " + nfe);  
		        	} 
		        	break;
			        	
		        default:
		        	break;
	    	}
	        
	        tokenCount++;
	    }
	}
	
	/**
	 * An empty token leaves ID as it was. "E12" becomes "12"; any other value is kept as it is.
	 */
	protected void assignID(String _id)
	{
		if (_id.length() < 1)
			 return;
		
		if (_id.startsWith("E"))
		{
			ID = _id.substring(1);
		}
		else
			ID = _id;
	}
	
	/**
	 * For example, "O''Brien" gives pos=1; removing every apostrophe gives "OBrien", and one
	 * apostrophe is then put back at 1, giving "O'Brien". Only the first doubled pair is restored:
	 * "a''b''c" becomes "a'bc". A name with no doubled pair is kept unchanged.
	 */
	protected void assignName(String _name)
	{
		if (_name.length() < 1)
			 return;
		
		int pos = _name.indexOf("''");
		if (pos > -1)
			_name	= _name.replace("'", ""); 
		
		if (pos > -1)
			_name	= _name.substring(0, pos) + "'" + _name.substring(pos, _name.length());
		
		name = _name;
	}
	
	/**
	 * ID must be set. "N" alone is false and "N5" is true.
	 */
	public boolean isNewPlayer()
	{
		
		return (ID.length() > 1) && ID.startsWith("N");
	}
	
	public boolean isStaff()
	{
		// This is a prefix match, so "C" alone matches any jersey that starts with C. Any match
		// returns true, so the order of the codes does not change the result. activeJersey must
		// not be null.
		String strArray[] = { "HC", "AC", "MG", "DR", "TR", "EM", "GM", "AT", "C", "AD", "GC", "PR", "SSC", "SC", "TH" }; 
		  
		for (String strCheck : strArray) {  
		  if (activeJersey.startsWith(strCheck)) return true;
		}
		
		return false;
	}
	
	
	/**
	 * Returns localized text for status codes 1 to 3 and an empty string for any other code.
	 */
	public String getTextStatus(Context context)
	{
		String profileStatus;
		switch(status)
		{
			case 1: profileStatus = context.getString(R.string.suspended_text); break;
			case 2: profileStatus = context.getString(R.string.backup_text); break;
			case 3: profileStatus = context.getString(R.string.injured_text); break;			
			default: profileStatus = ""; 
		}
		
		return profileStatus;
	}

	/**
	 * For example, jersey "12" and name "Smith" give "12 Smith"; a null field appears as "null".
	 */
	public String formatJerseyNameCombo()
	{	
		return activeJersey + " " + name;
	}

}
