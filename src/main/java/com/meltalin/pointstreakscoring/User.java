/*
 * Holds a user account: either demo credentials, or one parsed from a comma-separated line of id,
 * username, password, title and privilege.
 */
package com.meltalin.pointstreakscoring;

public class User
{
	public String	id;
	public String	username;
	public String	password;
	public String	title;
	public int		privilege;

	public User()
	{
		username = "demo";
		password = "demo";
	}

	public User(String line)
	{
		String[] precords = line.split(",");

		int i = 0;
		for (String record : precords)
		{
			switch (i)
			{
				case 0:
					id = record;
					break;
				case 1:
					username = record;
					break;
				case 2:
					password = record;
					break;
				case 3:
					title = record;
					break;
				case 4:
					// Parse the integer
					try
					{
						// A non-integer privilege is only logged, and privilege stays 0.
						privilege = Integer.parseInt(record);
					}
					catch (NumberFormatException nfe)
					{
						System.out.println("Could not parse " + nfe);
					}
					break;
			}
			i++;
		}
	}
}
