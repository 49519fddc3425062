package gov.va.rams.service;

import static gov.va.rams.service.RamsServer.get;
import static gov.va.rams.service.RamsServer.ids;
import static gov.va.rams.service.RamsServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Map;

import org.docx4j.TextUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.junit.Test;

public class DocumentGenerationTest {

    /** The paragraphs of a generated section, one a line. */
    private static String generate(String section, String kind) throws Exception {
        RamsServer.Reply reply = get("study/D-401/documentGeneration/1/" + section);
        assertEquals(200, reply.status);
        assertTrue(reply.connection.getHeaderField("Content-Disposition").matches("attachment; filename=" + kind + ".*\\.docx"));
        WordprocessingMLPackage document = WordprocessingMLPackage.load(new ByteArrayInputStream(reply.body));
        StringWriter text = new StringWriter();
        for (Object paragraph : document.getMainDocumentPart().getContent()) {
            TextUtils.extractText(paragraph, text);
            text.write("\n");
        }
        return text.toString();
    }

    private static void save(String responses) throws Exception {
        assertEquals(204, post("study/D-401/responses/1", "{\"questionResponse\":[" + responses + "]}").status);
    }

    @Test
    public void sectionsAreWrittenAsInformedConsentOrHipaa() throws Exception {
        RamsServer.addStudy(401, "D-401");
        Map<String, Integer> ids = ids("D-401");
        String consent = "{\"questionsID\":" + ids.get("Do you consent?") + ",\"answersID\":";
        String why = "{\"questionsID\":" + ids.get("Why?") + ",\"response\":\"because\"}";

        // Yes given, Why? not answered yet
        save(consent + ids.get("Yes") + "}");
        assertEquals("InformedConsent section 1\n\u2612\n \n", generate("1", "InformedConsent"));
        save(why);
        assertEquals("InformedConsent section 1\n\u2612\nbecause\n", generate("1", "InformedConsent"));
        // Why? depends on Yes, so with No it is left blank
        save(consent + ids.get("No") + "}");
        assertEquals("InformedConsent section 1\n\u2610\n \n", generate("1", "InformedConsent"));

        save("{\"questionsID\":" + ids.get("Your name") + ",\"response\":\"Ann\"}");
        assertEquals("HIPAA section 2\nAnn\n", generate("2", "HIPAA"));

        // Asked by whom? depends on Once and is saved without an answer, so its box stays blank
        save("{\"questionsID\":" + ids.get("Asked before?") + ",\"answersID\":" + ids.get("Once") + "},{\"questionsID\":" + ids.get("Asked by whom?") + ",\"response\":\"\"}");
        assertEquals("InformedConsent section 3\n\n\u2612\n\n", generate("3", "InformedConsent"));
    }
}
