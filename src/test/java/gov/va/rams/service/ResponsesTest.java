package gov.va.rams.service;

import static gov.va.rams.service.RamsServer.get;
import static gov.va.rams.service.RamsServer.ids;
import static gov.va.rams.service.RamsServer.list;
import static gov.va.rams.service.RamsServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import gov.va.rams.entities.StudyStatus;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Saving responses, rollup, validation, cleanup and the feed. */
public class ResponsesTest {
    private static final AtomicInteger nextStudy = new AtomicInteger(200);

    private String study;
    private Map<String, Integer> ids;

    @Before
    public void addStudy() throws Exception {
        int id = nextStudy.incrementAndGet();
        study = "R-" + id;
        RamsServer.addStudy(id, study);
        ids = ids(study);
    }

    private String text(String question, String response) {
        return "{\"questionsID\":" + ids.get(question) + ",\"response\":\"" + response + "\"}";
    }

    private String answer(String question, String answer) {
        return "{\"questionsID\":" + ids.get(question) + ",\"answersID\":" + ids.get(answer) + "}";
    }

    private int save(int stage, String... responses) throws Exception {
        return post("study/" + study + "/responses/" + stage + "?user=2", "{\"questionResponse\":[" + String.join(",", responses) + "]}").status;
    }

    private void addStage() throws Exception {
        assertEquals(200, post("manage/study/" + study + "/stage/review", "").status);
    }

    /** questionsID to response, of a list of responses. */
    private static Map<Integer, JSONObject> byQuestion(JSONArray responses) throws Exception {
        Map<Integer, JSONObject> map = new HashMap<>();
        for (int i = 0; i < responses.length(); i++) {
            map.put(responses.getJSONObject(i).getInt("questionsID"), responses.getJSONObject(i));
        }
        return map;
    }

    /** form title to status, of a validation report. */
    private Map<String, String> statuses(JSONObject report) throws Exception {
        Map<String, String> statuses = new HashMap<>();
        JSONArray validations = list(report, "formStatusCollection");
        for (int i = 0; i < validations.length(); i++) {
            for (Map.Entry<String, Integer> id : ids.entrySet()) {
                if (id.getValue() == validations.getJSONObject(i).getInt("formsID") && id.getKey().matches("Consent|HIPAA.*|Refusal")) {
                    statuses.put(id.getKey(), validations.getJSONObject(i).getString("formStatus"));
                }
            }
        }
        return statuses;
    }

    private Map<String, String> validation(int stage) throws Exception {
        return statuses(get("study/" + study + "/responses/" + stage + "/validation").json().getJSONObject("formValidationReport"));
    }

    @Test
    public void rollupTakesTheLatestStageAndDropsUnsetResponses() throws Exception {
        assertEquals(204, save(1, text("Your name", "Ann"), text("Why?", "because"), answer("Do you consent?", "Yes")));
        addStage();
        assertEquals(204, save(2, text("Your name", "Bea"), "{\"questionsID\":" + ids.get("Why?") + "}"));

        JSONObject rollup = get("study/" + study + "/responses/2/rollup").json().getJSONObject("questionResponseUpdates");
        Map<Integer, JSONObject> responses = byQuestion(list(rollup, "responses"));
        assertEquals("Bea", responses.get(ids.get("Your name")).getString("response"));
        assertEquals((int) ids.get("Yes"), responses.get(ids.get("Do you consent?")).getInt("answersID"));
        assertFalse(responses.containsKey(ids.get("Why?")));
        JSONObject stage2 = get("study/" + study).json().getJSONObject("study").getJSONArray("studyStatusCollection").getJSONObject(1);
        assertEquals(stage2.getString("updatedAt"), rollup.getString("updateTimestamp"));
        assertEquals("INCOMPLETE", statuses(rollup.getJSONObject("formValidationReport")).get("Consent"));

        responses = byQuestion(list(get("study/" + study + "/responses/1/rollup").json().getJSONObject("questionResponseUpdates"), "responses"));
        assertEquals("Ann", responses.get(ids.get("Your name")).getString("response"));
        assertEquals("because", responses.get(ids.get("Why?")).getString("response"));
        assertEquals(404, get("study/" + study + "/responses/3/rollup").status);
    }

    @Test
    public void validationGivesEachFormItsStatus() throws Exception {
        Map<String, String> statuses = validation(1);
        assertEquals("EMPTY", statuses.get("Consent"));
        assertEquals("EMPTY", statuses.get("HIPAA Authorization"));
        assertEquals("NOT_APPLICABLE", statuses.get("Refusal"));

        save(1, answer("Do you consent?", "Yes"));
        assertEquals("INCOMPLETE", validation(1).get("Consent"));
        save(1, text("Why?", "because"));
        assertEquals("COMPLETE", validation(1).get("Consent"));

        // Why? depends on Yes: with No it is ignored, and the Refusal form applies
        save(1, answer("Do you consent?", "No"));
        statuses = validation(1);
        assertEquals("COMPLETE", statuses.get("Consent"));
        assertEquals("EMPTY", statuses.get("Refusal"));
        assertEquals(404, get("study/" + study + "/responses/2/validation").status);
    }

    @Test
    public void cleanupBlanksOnlyResponsesWhosePredecessorAnswerIsGone() throws Exception {
        save(1, answer("Do you consent?", "Yes"), text("Why?", "because"));
        assertEquals(204, post("study/" + study + "/responses/1/cleanup", "").status);
        assertEquals("because", byQuestion(list(get("study/" + study + "/responses/1").json(), "questionResponse")).get(ids.get("Why?")).getString("response"));

        addStage();
        save(2, answer("Do you consent?", "No"), text("Why?", "still"));
        assertEquals(403, post("study/" + study + "/responses/1/cleanup", "").status);
        assertEquals(204, post("study/" + study + "/responses/2/cleanup", "").status);
        Map<Integer, JSONObject> stage2 = byQuestion(list(get("study/" + study + "/responses/2").json(), "questionResponse"));
        assertFalse(stage2.get(ids.get("Why?")).has("response"));
        assertEquals((int) ids.get("No"), stage2.get(ids.get("Do you consent?")).getInt("answersID"));
        assertEquals("because", byQuestion(list(get("study/" + study + "/responses/1").json(), "questionResponse")).get(ids.get("Why?")).getString("response"));
    }

    @Test
    public void onlyTheLastStageIsSavedAndAResponseIsUpdatedInPlace() throws Exception {
        String bea = "Bea" + String.join("", Collections.nCopies(30, " 123456789"));
        assertEquals(204, save(1, text("Your name", "Ann")));
        assertEquals(204, save(1, text("Your name", bea)));
        JSONArray responses = list(get("study/" + study + "/responses/1").json(), "questionResponse");
        assertEquals(1, responses.length());
        assertEquals(bea, responses.getJSONObject(0).getString("response"));

        addStage();
        assertEquals(403, save(1, text("Your name", "Cy")));
        assertEquals(404, save(3, text("Your name", "Cy")));
        assertEquals(204, save(2, text("Your name", "Cy")));
        JSONObject stage2 = get("study/" + study).json().getJSONObject("study").getJSONArray("studyStatusCollection").getJSONObject(1);
        assertEquals(2, stage2.getJSONObject("updatedBy").getInt("usersID"));
        assertEquals(bea, list(get("study/" + study + "/responses/1").json(), "questionResponse").getJSONObject(0).getString("response"));
    }

    private JSONObject feed(String since) throws Exception {
        RamsServer.Reply reply = post("study/" + study + "/responses/1/feed?form=" + ids.get("Consent"),
                "{\"questionResponseUpdates\":{\"updateTimestamp\":\"" + since + "\"}}", "sm_user", "alice");
        assertEquals(200, reply.status);
        return reply.json().getJSONObject("questionResponseUpdates");
    }

    @Test
    public void feedReturnsNewerResponsesAtOnce() throws Exception {
        save(1, text("Your name", "Ann"));
        JSONObject updates = feed("2000-01-01T00:00:00Z");
        assertEquals("Ann", list(updates, "responses").getJSONObject(0).getString("response"));
        assertTrue(updates.has("formValidationReport"));
    }

    @Test(timeout = 60000)
    public void waitingFeedIsWokenBySave() throws Exception {
        save(1, text("Your name", "Ann"));
        String since = get("study/" + study + "/responses/1/rollup").json().getJSONObject("questionResponseUpdates").getString("updateTimestamp");
        Thread saver = new Thread(() -> {
            try {
                Thread.sleep(1500);
                save(1, text("Why?", "later"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        saver.start();
        long start = System.currentTimeMillis();
        JSONObject updates = feed(since);
        assertTrue(System.currentTimeMillis() - start < 30000);
        saver.join();
        JSONArray responses = list(updates, "responses");
        assertEquals(1, responses.length());
        assertEquals("later", responses.getJSONObject(0).getString("response"));
        assertNotEquals(since, updates.getString("updateTimestamp"));
    }

    @Test(timeout = 10000)
    public void awaitingReturnsAtOnceWhenANewerUpdateIsAlreadyKnown() throws Exception {
        StudyStatusNotifier notifier = new StudyStatusNotifier();
        StudyStatus status = new StudyStatus();
        status.setUpdatedAt(new Date(1000));
        notifier.notifyUpdate(status);
        status.setUpdatedAt(new Date(2000));
        notifier.notifyUpdate(status);
        assertTrue(notifier.awaitUpdate(status, new Date(1000)));
    }
}
