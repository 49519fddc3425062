package gov.va.rams.service;

import static gov.va.rams.service.RamsServer.call;
import static gov.va.rams.service.RamsServer.get;
import static gov.va.rams.service.RamsServer.ids;
import static gov.va.rams.service.RamsServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Form locks, by the loginName in the sm_user header. */
public class LocksTest {
    private static String consent;
    private static String hipaa;

    @BeforeClass
    public static void addStudy() throws Exception {
        RamsServer.addStudy(301, "L-301");
        consent = "study/L-301/lock/" + ids("L-301").get("Consent");
        hipaa = "study/L-301/lock/" + ids("L-301").get("HIPAA Authorization");
    }

    private static int lock(String method, String path, String user) throws Exception {
        return call(method, path, null, null, "sm_user", user).status;
    }

    @Test
    public void lockIsGrantedOnceAndReleasedOnlyByItsHolder() throws Exception {
        assertEquals(204, lock("PUT", consent, "alice"));
        assertEquals(403, lock("PUT", consent, "bob"));
        assertEquals(403, lock("PUT", consent, "alice"));
        assertEquals(403, lock("DELETE", consent, "bob"));
        assertEquals(204, lock("DELETE", consent, "alice"));
        assertEquals(403, lock("DELETE", consent, "alice"));
        assertEquals(204, lock("PUT", consent, "bob"));
        assertEquals(204, lock("DELETE", consent, "bob"));
    }

    @Test
    public void administrativeReleaseFreesAnyonesLock() throws Exception {
        assertEquals(204, lock("PUT", hipaa, "alice"));
        assertEquals(204, lock("DELETE", hipaa.replace("/lock/", "/lock_a/"), "bob"));
        assertEquals(403, lock("DELETE", hipaa.replace("/lock/", "/lock_a/"), "bob"));
        assertEquals(204, lock("PUT", hipaa, "bob"));
        assertEquals(204, lock("DELETE", hipaa, "bob"));
    }

    @Test
    public void queryShowsHolderAndExpiryAndTheFeedRenewsIt() throws Exception {
        assertEquals(204, lock("PUT", consent, "alice"));
        String before = get("queryLock").text();
        assertTrue(before, before.contains("alice until "));
        Thread.sleep(1100);
        post("study/L-301/responses/1/feed?form=" + consent.substring(consent.lastIndexOf('/') + 1),
                "{\"questionResponseUpdates\":{\"updateTimestamp\":\"2000-01-01T00:00:00Z\"}}", "sm_user", "alice");
        assertNotEquals(before, get("queryLock").text());
        assertEquals(204, lock("DELETE", consent, "alice"));
        assertFalse(get("queryLock").text().contains("alice until "));
    }
}
