package gov.va.rams.service;

import gov.va.rams.entities.StudyStatus;

import java.util.Date;
import java.util.HashMap;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;

/**
 * No container locking; the methods synchronize themselves.
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class StudyStatusNotifier {

	/**
	 * The Date values double as per-status monitors and only ever advance. Entries are never
	 * removed.
	 */
	private final HashMap<StudyStatus, Date> latestUpdates = new HashMap<>();
	/**
	 * 300000 ms, five minutes.
	 */
	static final long MAX_WAIT_TIME = 300000L;
	
	private synchronized Date getUpdateTimestamp(StudyStatus ss) {
		Date timestamp = latestUpdates.get(ss);
		if (timestamp == null) {
			// Copied so that advancing it never alters the entity's own date.
			timestamp = new Date(ss.getUpdatedAt().getTime());
			latestUpdates.put(ss, timestamp);
		}
		return timestamp;
	}
	
	public void notifyUpdate(StudyStatus ss) {
		Date timestamp = getUpdateTimestamp(ss);
		// advance the stored timestamp and wake waiters when the entity is newer
		synchronized (timestamp) {
			if (ss.getUpdatedAt().after(timestamp)) {
				timestamp.setTime(ss.getUpdatedAt().getTime());
				timestamp.notifyAll();
			}
		}
	}
	
	public boolean awaitUpdate(StudyStatus ss, Date since) throws InterruptedException {
		Date timestamp = getUpdateTimestamp(ss);
		boolean after;
		// unless a newer update is already known, wait once for a notification or the timeout,
		// then report whether a newer update is known
		synchronized (timestamp) {
			if (!timestamp.after(since))
				timestamp.wait(MAX_WAIT_TIME);
			after = timestamp.after(since);
		}
		return after;
	}

}
