package gov.va.rams.service;

import static gov.va.rams.service.RamsServer.addStudy;
import static gov.va.rams.service.RamsServer.call;
import static gov.va.rams.service.RamsServer.get;
import static gov.va.rams.service.RamsServer.ids;
import static gov.va.rams.service.RamsServer.list;
import static gov.va.rams.service.RamsServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

public class ManageServiceRESTTest {

    private static JSONObject find(JSONArray items, String key, int id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt(key) == id) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError(key + " " + id + " not listed in " + items);
    }

    @Test
    public void importedFormsBecomeAVersionWithTheWholeTree() throws Exception {
        RamsServer.Reply reply = call("PUT", "manage/forms", "text/plain", Files.readAllBytes(Paths.get("src/test/resources/forms.csv")));
        int version = reply.json().getJSONObject("formVersion").getInt("formVersionsID");
        find(list(get("forms").json(), "formVersion"), "formVersionsID", version);

        JSONObject root = get("forms/" + version).json().getJSONObject("form");
        JSONArray sections = root.getJSONArray("containedFormCollection");
        assertEquals(3, sections.length());
        JSONObject consent = sections.getJSONObject(0).getJSONObject("containedForm");
        assertEquals("Consent", consent.getString("title"));
        assertEquals("HIPAA Authorization", sections.getJSONObject(1).getJSONObject("containedForm").getString("title"));
        assertEquals(3, sections.getJSONObject(2).getInt("formSequencePosition"));

        JSONArray questions = consent.getJSONArray("formQuestionCollection");
        JSONObject asked = questions.getJSONObject(0).getJSONObject("question");
        assertEquals("Do you consent?", asked.getString("questionHyperText"));
        assertEquals("Pick one", asked.getString("helpHyperText"));
        assertEquals("radio", asked.getJSONObject("responseFormat").getString("name"));
        JSONArray answers = asked.getJSONArray("answerCollection");
        assertEquals("Yes", answers.getJSONObject(0).getString("value"));
        assertEquals("No", answers.getJSONObject(1).getString("value"));
        assertEquals("Why?", questions.getJSONObject(1).getJSONObject("question").getString("questionHyperText"));
        // dependency1 names an answer by its questionID column; it is stored as that answer's ID
        assertEquals(answers.getJSONObject(0).getInt("answersID"), questions.getJSONObject(1).getInt("requiredPredecessorAnswersID"));
        assertEquals(answers.getJSONObject(1).getInt("answersID"), sections.getJSONObject(2).getInt("requiredPredecessorAnswersID"));
    }

    @Test
    public void userNamesDefaultToTheId() throws Exception {
        assertEquals(204, post("manage/user", "{\"user\":{\"usersID\":30,\"displayName\":\"Carol\"}}").status);
        JSONObject user = find(list(get("user").json(), "user"), "usersID", 30);
        assertEquals("Carol", user.getString("displayName"));
        assertEquals("30", user.getString("loginName"));
        assertEquals("30", user.getString("permanentLoginIdentifier"));
    }

    @Test
    public void facilityNameDescriptionAndCalendarDefault() throws Exception {
        assertEquals(204, post("manage/facility", "{\"facility\":{\"facilitiesID\":30}}").status);
        JSONObject facility = find(list(get("facility").json(), "facility"), "facilitiesID", 30);
        assertEquals("30", facility.getString("name"));
        assertEquals("30", facility.getString("description"));
        assertEquals("00000000-0000-0000-0000-000000000000", facility.getString("reviewerSPCalendar"));
    }

    @Test
    public void studyStartsWithADraftStageAndGainsStages() throws Exception {
        addStudy(101, "M-101");
        JSONObject listed = find(list(get("manage/study").json(), "study"), "studiesID", 101);
        assertEquals("M-101", listed.getString("assignedID"));
        assertEquals(1, listed.getJSONObject("facility").getInt("facilitiesID"));
        assertTrue(ids("M-101").containsKey("Why?"));

        JSONObject stage = list(get("study/M-101").json().getJSONObject("study"), "studyStatusCollection").getJSONObject(0);
        assertEquals(1, stage.getInt("stageCounter"));
        assertEquals("draft", stage.getJSONObject("studyState").getString("name"));
        assertEquals(1, stage.getJSONObject("createdBy").getInt("usersID"));

        JSONObject grown = post("manage/study/M-101/stage/review?user=2", "").json().getJSONObject("study");
        JSONArray stages = grown.getJSONArray("studyStatusCollection");
        assertEquals(2, stages.getJSONObject(1).getInt("stageCounter"));
        assertEquals("review", stages.getJSONObject(1).getJSONObject("studyState").getString("name"));
        assertEquals(2, stages.getJSONObject(1).getJSONObject("updatedBy").getInt("usersID"));
        assertEquals(2, get("study/M-101").json().getJSONObject("study").getJSONArray("studyStatusCollection").length());
    }

    @Test
    public void responsesOfAStageAreReturnedAndAMissingStageIsNotFound() throws Exception {
        addStudy(102, "M-102");
        Map<String, Integer> ids = ids("M-102");
        post("study/M-102/responses/1?user=1", "{\"questionResponse\":[{\"questionsID\":" + ids.get("Your name") + ",\"response\":\"Ann\"}]}");
        JSONArray responses = list(get("study/M-102/responses/1").json(), "questionResponse");
        assertEquals(1, responses.length());
        assertEquals("Ann", responses.getJSONObject(0).getString("response"));
        assertFalse(responses.getJSONObject(0).has("questionsResponsesID"));
        assertEquals(404, get("study/M-102/responses/2").status);
    }
}
