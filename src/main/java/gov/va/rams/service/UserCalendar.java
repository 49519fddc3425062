/*
 * Pairs a user with a Calendar marking when a lock expires. The Calendar is kept by reference, not
 * copied, so changing the one passed in, or calling setCalendar, moves the expiry. toString needs
 * both to be non-null.
 */
package gov.va.rams.service;

import gov.va.rams.entities.User;

import java.util.Calendar;

/**
 * The holder of a form lock and the time the lock expires.
 */
public class UserCalendar
{
    private final User user;
    private Calendar calendar;

    public UserCalendar(User user, Calendar calendar) {
        this.user = user;
        this.calendar = calendar;
    }

    public User getUser() {
        return user;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public String toString() {
        return user.getLoginName() + " until " + calendar.getTime();
    }
}
