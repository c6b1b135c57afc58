// Stand-in for the old Microsoft Graph Android SDK: the user profile fields the app reads.
package com.microsoft.graph.extensions;

public class User extends DirectoryObject {
    public String displayName;
    public String givenName;
    public String jobTitle;
    public String mail;
    public String mobilePhone;
    public String officeLocation;
    public String preferredLanguage;
    public String surname;
    public String userPrincipalName;
}
