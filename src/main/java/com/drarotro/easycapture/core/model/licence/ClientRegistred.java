package com.drarotro.easycapture.core.model.licence;

import com.drarotro.easycapture.core.model.users.User;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A client ID known by the application, with the console and the user connected through it, and
 * the date it was registered or last refreshed.
 */
public class ClientRegistred {

    private final String id;

    private final String consoleID;

    private final User user;

    private Calendar registerDate;

    public ClientRegistred(String id) {
        this(id, null, null);
    }

    public ClientRegistred(String id, String consoleID, User user) {
        this.id = id;
        this.consoleID = consoleID;
        this.user = user;
        resetRegisterDate();
    }

    /**
     * Sets the registration date to now.
     */
    public void resetRegisterDate() {
        registerDate = new GregorianCalendar();
    }

    /**
     * @return a copy of the registration date: changing it does not change this client
     */
    public Calendar getRegisterDate() {
        return (Calendar) registerDate.clone();
    }

    public String getID() {
        return id;
    }

    public String getConsoleID() {
        return consoleID;
    }

    public User getUser() {
        return user;
    }
}
