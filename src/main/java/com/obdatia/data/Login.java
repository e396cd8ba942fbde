/*
 * Read-only holder of the login answer's user fields; with no setters, only a parser writing the
 * private fields fills them, and a field missing from the answer stays null.
 */
package com.obdatia.data;

/** The signed-in user, as the login web service answers it */
public class Login {

    private String token;
    private String userID;
    private String name;
    private String surname;
    private String fantaTeamName;
    private String countryCode;

    public String getToken() { return token; }
    public String getUserID() { return userID; }
    public String getName() { return name; }
    public String getSurname() { return surname; }
    public String getFantaTeamName() { return fantaTeamName; }
    public String getCountryCode() { return countryCode; }
}
