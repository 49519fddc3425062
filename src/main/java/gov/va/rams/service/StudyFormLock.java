/*
 * Keeps time-limited, in-memory edit locks for each form within a study, each held by one user.
 * acquire grants a lock when there is none or the existing one has expired. renew extends only the
 * holder's lock, release removes only the holder's lock, and administrativeRelease removes a lock
 * whoever holds it. Methods without @Lock get the singleton's default write lock, so they run one
 * at a time, while inspect may run alongside other readers.
 */
package gov.va.rams.service;

import gov.va.rams.entities.Form;
import gov.va.rams.entities.Study;
import gov.va.rams.entities.User;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Singleton;

@Singleton
public class StudyFormLock
{
    private final Map<Study, Map<Form, UserCalendar>> locks = new HashMap<>();
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private static final int lock_timeout = 10 * 60 * 1000;

    @Lock(LockType.READ)
    public String inspect() {
        return locks.toString();
    }

    public boolean acquire(Study study, Form form, User user) {
        Calendar expiration = Calendar.getInstance();
        expiration.add(Calendar.MILLISECOND, lock_timeout);

        Map<Form, UserCalendar> studyLocks = locks.get(study);
        if (studyLocks == null) {
            studyLocks = new HashMap<>();
            studyLocks.put(form, new UserCalendar(user, expiration));
            locks.put(study, studyLocks);
            return true;
        }
        // A lock that has not expired refuses every acquire, even from its own holder, who must
        // call renew instead; an expired lock is overwritten by whoever asks next.
        if (studyLocks.get(form) != null && !studyLocks.get(form).getCalendar().before(Calendar.getInstance())) {
            return false;
        }

        studyLocks.put(form, new UserCalendar(user, expiration));
        return true;
    }

    public void renew(Study study, Form form, User user) {
        Map<Form, UserCalendar> studyLocks;
        UserCalendar formLock;

        studyLocks = locks.get(study);
        if (studyLocks == null) {
            return;
        }
        formLock = studyLocks.get(form);
        // A missing lock or a different user leaves the state unchanged, and the caller is not
        // told.
        if (formLock == null || !formLock.getUser().equals(user)) {
            return;
        }

        Calendar expiration = Calendar.getInstance();
        expiration.add(Calendar.MILLISECOND, lock_timeout);
        formLock.setCalendar(expiration);
    }

    public boolean administrativeRelease(Study study, Form form, User user) {
        Map<Form, UserCalendar> studyLocks = locks.get(study);
        if (studyLocks == null || studyLocks.remove(form) == null) {
            return false;
        }
        // Removing the empty per-study map keeps the map from holding studies that have no locks.
        if (studyLocks.isEmpty()) {
            locks.remove(study);
        }
        return true;
    }

    public boolean release(Study study, Form form, User user) {
        Map<Form, UserCalendar> studyLocks;
        UserCalendar formLock;

        studyLocks = locks.get(study);
        if (studyLocks == null) {
            return false;
        }
        formLock = studyLocks.get(form);
        if (formLock == null || !formLock.getUser().equals(user)) {
            return false;
        }

        studyLocks.remove(form);
        if (studyLocks.isEmpty()) {
            locks.remove(study);
        }
        return true;
    }
}
