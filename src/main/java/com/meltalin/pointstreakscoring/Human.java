/*
 * Holds a full name as one string and derives first-name, last-name and last-name-first forms by
 * splitting it on single spaces.
 */
package com.meltalin.pointstreakscoring;

public class Human {
    public String name;

    /**
     * The first word, joined with the second only when there are three or more words: "A B" gives
     * "A", while "A B C" and "A B C D" both give "A B".
     */
    public String getFirstName() {
        String tempName = "";
        String pendingName = "";

        String[] nameComponents = name.split(" ");
        int count = 0;
        for (String s : nameComponents) {

            switch (count) {
                case 0:
                    tempName = s;
                    break;
                case 1:
                    pendingName = s;
                    break;
                case 2:
                    // TODO - see if we want to consider 'J SMITH'
                    tempName = tempName + " " + pendingName;
                    break;
                default:
                    break;
            }
            count++;
        }

        return tempName;
    }

    public String getLastName() {
        String tempName = "";

        String[] nameComponents = name.split(" ");

        // Keeps the final word; split drops trailing empty pieces, so "A B " still gives "B".
        for (String s : nameComponents) {
            tempName = s;

        }

        return tempName;
    }

    public String formatLastNameFirst() {

        String tempName = "";
        String pendingName = "";
        String lastName = "";

        String[] nameComponents = name.split(" ");
        int count = 0;
        // For "A B C D", the words build tempName "A B C" and lastName "D", giving "D, A B C"; "A
        // C D" gives "D, A C".
        for (String s : nameComponents) {

            switch (count) {
                case 0:
                    tempName = s;
                    break;
                case 1:
                    pendingName = s;
                    lastName = s;
                    break;
                case 2:
                    // TODO - see if we want to consider 'J SMITH'
                    tempName = tempName + " " + pendingName;

                    lastName = s;

                    break;
                case 3:
                    tempName = tempName + " " + lastName;
                    lastName = s;
                    break;
                default:
                    lastName = s;
                    break;
            }
            count++;
        }

        // A last name of one character or none is not moved, so both "A" and "A B" return just
        // "A".
        if(lastName.length() > 1)
            pendingName = lastName + ", " + tempName;
        else
            pendingName = tempName;

        return pendingName;
    }

}
