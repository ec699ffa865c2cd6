/*
 * Checks that ContentServer, once started, answers each kind of request the app sends. The
 * requests go through the clients the app uses: loopj's AsyncHttpClient for plain GETs and Ion for
 * JSON, byte and form requests. URLs are built from the app's string resources and a shared query
 * of package name, versionCode and language. get turns a loopj call into a blocking one by idling
 * the main looper until the handler fills a one-element array. The form POST is also checked in
 * ContentServer.REQUESTS, the file it is recorded in.
 */
package contentserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import comics.toon.superheros.daily.R;

import cz.msebera.android.httpclient.Header;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each kind of request the app sends, through its own clients and the hosts it names. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final String query = "?appname=" + app.getPackageName() + "&versionCode=1&lang=en";

    @Before
    public void start() {
        ContentServer.start();
    }

    @Test
    public void answersLoopjRequestsFromItsData() throws Exception {
        assertEquals("[\"en\",\"fr\",\"es\",\"ar\"]", new JSONObject(get(app.getString(R.string.language_url)
                + app.getPackageName() + query)).getJSONArray("languages").toString());
        // Another package gets its own language list, with "de" second.
        assertEquals("de", new JSONObject(get(app.getString(R.string.language_url) + "aerobics.workout.weightloss"))
                .getJSONArray("languages").getString(1));
        JSONArray courses = new JSONArray(get("https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list&lang=en&appname=list"));
        JSONObject plans = new JSONObject(get("https://content.example/app-console/get-learn-series-api.php?page=home&type=home"
                + "&appname=" + app.getPackageName() + "&appname=" + courses.getJSONObject(1).getString("package_name")));
        assertEquals("Cats and Dogs", plans.getJSONObject("home").getJSONArray("plans").getJSONObject(0).getString("name"));
        assertEquals("Hero Faces", new JSONObject(get("https://content.example/app-console/get-learn-series-api.php?page=home&type=home"
                + "&appname=" + app.getPackageName())).getJSONObject("home").getJSONArray("plans").getJSONObject(0).getString("name"));
        assertEquals(2, new JSONObject(get("https://api.example/apps-grouping-console/get-apps-api.php" + query))
                .getJSONObject("home").getJSONArray("groups").getJSONObject(1).getJSONArray("apps").length());
        assertEquals("Animals", new JSONArray(get("https://drawings.example/sparkle-drawing.php" + query)).getJSONObject(1).getString("name"));
        assertEquals("villains", new JSONArray(get(app.getString(R.string.homeurl) + "?versionCode=1&lang=en"))
                .getJSONObject(1).getString("category"));
        assertEquals("cardio", new JSONArray(get("https://videos.example/videos_api/cdn/aerobics.workout.weightloss?versionCode=1"))
                .getJSONObject(0).getString("category"));
    }

    @Test
    public void answersIonRequestsAndKeepsCategoryRequests() throws Exception {
        JsonObject splash = Ion.with(app).load("https://splash.example/splash.php" + query + "&apppage=home&pass=1")
                .setHeader("bolton", "x").asJsonObject().get();
        assertEquals(2, splash.getAsJsonArray("splashes").size());
        assertTrue(splash.get("showAds").getAsBoolean());
        // Page 2 with num=2 gives the third and fourth articles, so the first of them has id 3.
        JsonArray articles = Ion.with(app).load(app.getString(R.string.app_article_url) + query + "&rstream&page=2&num=2").asJsonArray().get();
        assertEquals(2, articles.size());
        assertEquals(3, articles.get(0).getAsJsonObject().get("id").getAsInt());
        String image = articles.get(0).getAsJsonObject().getAsJsonArray("img").get(0).getAsString();
        // A PNG file starts with byte 0x89 followed by "PNG", so bytes 1 to 3 show that real PNG
        // data came back.
        assertEquals("PNG", new String(Ion.with(app).load(image).asByteArray().get(), 1, 3));

        Map<String, List<String>> form = Map.of("action", List.of("signup"), "email", List.of("reader@mail.example"),
                "categoryRequest", List.of("robots & mechs"), "newsletter", List.of("1"), "appname", List.of(app.getPackageName()));
        // setBodyParameters sends the map as a form-encoded body; each key holds a list with one
        // value.
        JsonObject answer = Ion.with(app).load("POST", "https://backend.example/otherapps/videoFeeds/makeup_json.php")
                .setHeader("bolton", "x").setBodyParameters(form).asJsonObject().get();
        assertEquals("success", answer.get("status").getAsString());
        // The category is stored as it was sent, with its "&" intact inside the JSON record.
        assertTrue(Files.readString(ContentServer.REQUESTS).contains("\"categoryRequest\":\"robots & mechs\""));
    }

    private static String get(String url) throws InterruptedException {
        // A one-element array lets the anonymous handler hand its body back.
        String[] body = new String[1];
        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] response) {
                body[0] = new String(response);
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] response, Throwable error) {
                // A failure comes back as text, so the JSON parse that follows fails and shows the
                // error.
                body[0] = "failed: " + error;
            }
        });
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds; the
        // handler's callbacks arrive through the main looper.
        for (int i = 0; i < 1000 && body[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return body[0];
    }
}
