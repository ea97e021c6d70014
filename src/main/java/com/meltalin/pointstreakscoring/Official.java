/*
 * Holds a game official read from one comma-separated line with id, name, password and a numeric
 * type, in that order.
 */
package com.meltalin.pointstreakscoring;

public class Official extends Human
{
	public String id;
	public String password;
	public int type;
	
	enum OFFICIAL_TYPE
	{
		OFFICIAL_UNUSED,
		OFFICIAL_REFEREE,
		OFFICIAL_SCOREKEEPER,
		OFFICIAL_BOTH
	}

	/**
	 * Tokens after the fourth are ignored. A non-numeric type is logged and leaves type at 0, and
	 * missing tokens leave their fields unset.
	 */
	public Official(String parseLine)
	{		
		int tokenCount = 0;
	    for (String token : parseLine.split(",")) 
	    {	
	    	switch(tokenCount)
	    	{    		   
		    	case 0: id = token; break;
		        case 1: name = token; break;	        
		        case 2: password = token; break;
		        case 3: 
		        	
		        	try
		        	{ 
		        		type = Integer.parseInt(token); 
		        	}
		        	catch(NumberFormatException nfe) 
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
	
}
