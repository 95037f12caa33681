package com.norlelix.ws.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.activity.valexp.AppTestRunner;
import com.activity.valexp.TestSupport;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The web-service client against the back-end stand-in: the login round trip. */
@RunWith(AppTestRunner.class)
public class BackendTest {

    private static final String PROVIDER = "cabinet@cabinet-exemple.example";

    @Test
    public void providerLoginRoundTrip() throws Exception {
        WSConnection ok = volleyLogin(PROVIDER, "Cabinet-2024");
        assertEquals("", ok.getMessage());
        assertFalse(ok.getUserKey().isEmpty());
        // the hash the app keeps signs in again
        assertEquals("", new WebService().getPConnection_Par_Hash(PROVIDER, ok.getHashedPassword()).getMessage());
        assertFalse(volleyLogin(PROVIDER, "wrong").getMessage().isEmpty());
    }

    private static WSConnection volleyLogin(String email, String password) throws Exception {
        MyCompanyFiles app = (MyCompanyFiles) RuntimeEnvironment.getApplication();
        JSONObject[] answer = new JSONObject[1];
        app.getVolleyRequestQueue().add(new JsonObjectRequest(new VolleyService().getConnexionUrl(true),
                new JSONObject().put("email", email).put("password", password), r -> answer[0] = r,
                e -> { throw new AssertionError(e); }));
        TestSupport.waitFor(() -> answer[0] != null);
        return new Gson().fromJson(answer[0].toString(), WSConnection.class);
    }
}
