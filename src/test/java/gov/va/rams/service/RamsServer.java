package gov.va.rams.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Deploys the application once, in an in-process TomEE shared by every test class, and calls it
 * over HTTP.
 */
final class RamsServer {
    private static String base;
    private static boolean formsImported;

    static final class Reply {
        int status;
        byte[] body;
        HttpURLConnection connection;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JSONObject json() throws Exception {
            return new JSONObject(text());
        }
    }

    private RamsServer() {
    }

    static synchronized String base() throws Exception {
        if (base == null) {
            Container container = new Container(new Configuration().randomHttpPort().dir("target/tomee-it"));
            container.deployClasspathAsWebApp("/rams", new File("src/main/webapp"));
            base = "http://localhost:" + container.getConfiguration().getHttpPort() + "/rams/";
        }
        return base;
    }

    /** headers are name, value pairs. */
    static Reply call(String method, String path, String contentType, byte[] body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(60000);
        c.setRequestProperty("Accept", "*/*");
        for (int i = 0; i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        Reply reply = new Reply();
        reply.connection = c;
        reply.status = c.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = reply.status < 400 ? c.getInputStream() : c.getErrorStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        reply.body = bytes.toByteArray();
        return reply;
    }

    static Reply get(String path) throws Exception {
        return call("GET", path, null, null);
    }

    static Reply post(String path, String json, String... headers) throws Exception {
        return call("POST", path, "application/json", json.getBytes(StandardCharsets.UTF_8), headers);
    }

    /** A one-element list reads as an object in this JSON format. */
    static JSONArray list(JSONObject json, String key) throws Exception {
        Object value = json.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        JSONArray array = new JSONArray();
        if (value != null) {
            array.put(value);
        }
        return array;
    }

    /**
     * Imports the test forms once and adds users 1 (alice) and 2 (bob) and facility 1; then adds
     * a study on the newest form version.
     */
    static synchronized void addStudy(int studiesID, String assignedID) throws Exception {
        if (!formsImported) {
            call("POST", "manage/forms", "text/plain", Files.readAllBytes(Paths.get("src/test/resources/forms.csv")));
            post("manage/user", "{\"user\":{\"usersID\":1,\"loginName\":\"alice\"}}");
            post("manage/user", "{\"user\":{\"usersID\":2,\"loginName\":\"bob\"}}");
            post("manage/facility", "{\"facility\":{\"facilitiesID\":1,\"name\":\"Main\"}}");
            formsImported = true;
        }
        Reply reply = post("manage/study?user=1", "{\"study\":{\"studiesID\":" + studiesID + ",\"assignedID\":\"" + assignedID
                + "\",\"title\":\"Study " + assignedID + "\",\"facility\":{\"facilitiesID\":1}}}");
        if (reply.status != 204) {
            throw new IllegalStateException("study not added: " + reply.status);
        }
    }

    /** The IDs in a study's form version, by form title, question text and answer value. */
    static Map<String, Integer> ids(String assignedID) throws Exception {
        int version = get("study/" + assignedID).json().getJSONObject("study").getInt("formVersionsID");
        Map<String, Integer> ids = new HashMap<>();
        collect(get("forms/" + version).json(), ids);
        return ids;
    }

    private static void collect(Object node, Map<String, Integer> ids) throws Exception {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                collect(((JSONArray) node).get(i), ids);
            }
        } else if (node instanceof JSONObject) {
            JSONObject json = (JSONObject) node;
            String[][] names = {{"title", "formsID"}, {"questionHyperText", "questionsID"}, {"value", "answersID"}};
            for (String[] name : names) {
                if (json.has(name[0]) && json.has(name[1])) {
                    ids.put(json.getString(name[0]), json.getInt(name[1]));
                }
            }
            for (Iterator<?> keys = json.keys(); keys.hasNext();) {
                collect(json.get((String) keys.next()), ids);
            }
        }
    }
}
