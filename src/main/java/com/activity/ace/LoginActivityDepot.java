/*
 * Signs a provider or customer in, either from the email and password form or directly from a GUID
 * passed in the launching intent, and then routes the session to the next screen. onCreate records
 * whether the activity was opened by a share intent carrying one or several streams, restores the
 * remembered email and stores the GCM registration id. A button click sets _type and calls
 * connect, which validates the form and queues a Volley POST. The response is parsed into a
 * WSConnection and handed to testConnexion, which saves or clears the email and starts
 * MenuActivity or SelectFolderActivity with the connection serialised as JSON. The GUID path
 * instead calls the web service synchronously and opens ListNewsActivity.
 */
package com.activity.ace;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.valexp.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alribex.base.BaseActivity;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityDepot extends BaseActivity implements View.OnClickListener {

    private RequestQueue _requestQueue;
    Button _providerCo = null;
    Button _customerCo = null;
    EditText _email = null, _pwd = null;
    CheckBox _remember = null;
    SharedPreferences _prefs = null;
    Button _custImageB = null;
    /**
     * Created by connect and reused by testConnexion to report a refused login, so testConnexion
     * relies on connect having run first; the form path always does this.
     */
    private AlertDialog.Builder _builder;
    /**
     * _type is set by onClick to PROVIDER or CUSTOMER before connect runs, and testConnexion reads
     * it later to pick the destination; the other three only hold values read from the launching
     * intent on the GUID path.
     */
    private String _type, _userType, _guid, _providerId;
    private WSConnection _connection;
    private Gson _gson;

    /**
     * 0 for a normal launch, 1 when opened by a single-item share (ACTION_SEND with EXTRA_STREAM),
     * 2 for a multi-item share; testConnexion forwards the matching stream extras to
     * SelectFolderActivity.
     */
    int _status = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get RequestQueue from the application
        getActionBar().setIcon(android.R.color.transparent);
        MyCompanyFiles app = (MyCompanyFiles) getApplication();
        // The Volley queue owned by the application object; onStop cancels the requests tagged
        // with this activity on it.
        _requestQueue = app.getVolleyRequestQueue();
        setContentView(R.layout.activity_login);

        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        String regId = GCMRegistrar.getRegistrationId(this);

        app.setSend(false);

        // An empty id means the device is not registered yet, so registration is requested and the
        // id read again; because GCM registration completes asynchronously, the second read can
        // still be empty.
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            regId = GCMRegistrar.getRegistrationId(this);
        }

        // Permits all operations on the main thread, so the synchronous web-service call that
        // connectWithoutLogin makes from onCreate is not flagged by the thread policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        StrictMode.setThreadPolicy(policy);


        // The two actions are exclusive, so at most one of these checks sets _status; a share
        // intent without EXTRA_STREAM leaves it at 0.
        if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())
                && getIntent().hasExtra(Intent.EXTRA_STREAM)) {
            _status = 2;
        }

        if (Intent.ACTION_SEND.equals(getIntent().getAction())
                && getIntent().hasExtra(Intent.EXTRA_STREAM)) {
            _status = 1;
        }

        _providerCo = findViewById(R.id.connectionProvider);
        _customerCo = findViewById(R.id.connectionCustomer);
        _email = findViewById(R.id.email);
        _pwd = findViewById(R.id.mdp);
        _remember = findViewById(R.id.remember);

        // dataAppFile holds the remembered email and the RegId; MenuActivity reads the same RegId
        // key.
        _prefs = getSharedPreferences("dataAppFile", MODE_PRIVATE);

        //récupération des informations renseignées lors de la dernière connexion
        String email = _prefs.getString("email", "");
        _email.setText(email);

        //si le mail a été renseigné lors de la dernière connexion on coche le bouton souvenir
        if (email.length() > 0) _remember.setChecked(true);

        //on stocke le Regid dans les préférences
        SharedPreferences.Editor prefsEditor = _prefs.edit();

        // Stored on every start, even when empty, so MenuActivity can tell whether a registration
        // id exists.
        prefsEditor.putString("RegId", regId);
        prefsEditor.commit();

        _providerCo.setOnClickListener(this);
        _customerCo.setOnClickListener(this);

        // Pour une connexion directe via GUID //
        Bundle testBundle = getIntent().getExtras();
        // A MY_GUID extra skips the form entirely; userType and PROVIDER_ID come from the same
        // extras and are null if the sender left them out.
        if (testBundle != null && testBundle.getString("MY_GUID") != null) {
            _userType = getIntent().getExtras().getString("userType");
            _guid = getIntent().getExtras().getString("MY_GUID");
            _providerId = getIntent().getExtras().getString("PROVIDER_ID");
            connectWithoutLogin(_userType, _guid, regId);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons go through connect and differ only in _type, which must be set first
        // because testConnexion reads it after the asynchronous response arrives.
        switch (v.getId()) {
            case R.id.connectionProvider:
                _type = "PROVIDER";
                connect();

                break;
            case R.id.connectionCustomer:
                _type = "CUSTOMER";
                connect();
                break;
            default:
                break;
        }

    }

    private void connect() {
        String email = _email.getText().toString();
        String mdp = _pwd.getText().toString();

        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher m = p.matcher(email);

        _builder = new AlertDialog.Builder(this);
        _builder.setPositiveButton("ok", null);

        if (!m.matches()) {

            _builder.setMessage(getString(R.string.PopUpLogMail));
            _builder.show();

        } else if (email.length() == 0 || mdp.length() == 0) {

            // Reached only for an empty password, since an email that passed the pattern is never
            // empty.
            _builder.setMessage(getString(R.string.PopUpLog));
            _builder.show();

        } else {
            try {
                // The chosen button decides which connection URL VolleyService returns for the
                // POST.
                if (_type == "PROVIDER") {

                    // Appel de la POST //
                    volleyPostConnexion(true);


                } else {

                    // Appel de la POST //
                    volleyPostConnexion(false);


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Connexion directe via référence GUID //
    private void connectWithoutLogin(String type, String guid, String regId) {
        try {
            WebService ws = new WebService();
            // Unlike the form path, this call blocks until the web service answers, and an empty
            // message counts as success; any other message leaves the user on the form with
            // nothing shown.
            WSConnection connection = ws.getConnectionGuid(guid, regId);

            if (connection.getMessage().length() == 0 ) {

                Gson gson = new Gson();
                String connectData = gson.toJson(connection);

                // The session reaches ListNewsActivity as Gson JSON of the WSConnection, together
                // with the user type and provider id taken from the launching intent.
                Intent listNewsActivity = new Intent(this, ListNewsActivity.class);

                listNewsActivity.putExtra("PROVIDER_ID", _providerId);
                listNewsActivity.putExtra("type", type);
                listNewsActivity.putExtra("connectData", connectData);

                startActivity(listNewsActivity);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds a JsonObjectRequest whose body is the email and password map from getParams; with a
     * non-null body Volley sends it as a POST. The success listener runs on the main thread,
     * stores the parsed connection and passes it to testConnexion, while errors are only logged.
     */
    public void volleyPostConnexion(Boolean p_Provider) {

        _gson = new Gson();

        VolleyService vs = new VolleyService();
        String l_url = vs.getConnexionUrl(p_Provider);

        JsonObjectRequest req = new JsonObjectRequest(l_url, new JSONObject(getParams(_email.getText().toString(), _pwd.getText().toString())), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // toString(4) pretty-prints the JSON with 4-space indentation; Gson maps the
                    // same text twice, once for the log and once for _connection.
                    VolleyLog.v("Response:%n %s", _gson.fromJson(response.toString(4), WSConnection.class));
                    _connection = _gson.fromJson(response.toString(4), WSConnection.class);
                    testConnexion(_connection);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        });

        // Tagging with the activity lets onStop cancel this request, after which neither listener
        // runs.
        req.setTag(this);
        _requestQueue.add(req);


    }

    /**
     * The keys email and password become the JSON body fields; the values are sent exactly as
     * typed, with no trimming.
     */
    private Map<String, String> getParams(String email, String pwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", pwd);
        return params;
    }


    /**
     * An empty message from the server means the login succeeded; any other message shows the
     * generic login popup through _builder.
     */
    private void testConnexion(WSConnection pConnection) {

        try {

            if (pConnection.getMessage().length() == 0 ) {
                SharedPreferences.Editor prefsEditor = _prefs.edit();
                Gson gson = new Gson();
                String connectData = gson.toJson(pConnection);

                //on enregistre le mail si le bouton se souvenir a été coché
                if (_remember.isChecked())
                    prefsEditor.putString("email", _email.getText().toString());
                else
                    prefsEditor.putString("email", "");

                // Committed before leaving so the remembered email survives finish. Unchecking the
                // box stores an empty email, so the next onCreate leaves the field blank and the
                // box unchecked.
                prefsEditor.commit();
                // Providers go to MenuActivity on a normal launch, but to SelectFolderActivity
                // when the app was opened to share, passing the single stream (status 1) or the
                // stream list (status 2) under file_uri.
                if (_type == "PROVIDER") {
                    Intent nextActivity;

                    if (_status == 1) {

                        nextActivity = new Intent(this, SelectFolderActivity.class);
                        nextActivity.putExtra("status", 1);
                        nextActivity.putExtra("file_uri", (Parcelable) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM));
                        // An empty RESULT_CANCELED result is set and the activity finished, so
                        // this login screen does not stay in the back stack behind the folder
                        // picker.
                        Intent returnIntent = new Intent();
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                    } else if (_status == 2) {

                        nextActivity = new Intent(this, SelectFolderActivity.class);
                        nextActivity.putExtra("status", 2);
                        nextActivity.putParcelableArrayListExtra("file_uri", getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        Intent returnIntent = new Intent();
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();

                    } else {
                        nextActivity = new Intent(this, MenuActivity.class);
                    }

                    nextActivity.putExtra("type", _type);
                    nextActivity.putExtra("connectData", connectData);
                    startActivity(nextActivity);
                    // Cleared so the password is not still filled in if the user comes back to
                    // this screen.
                    _pwd.setText("");
                } else {


                    // Customers always go to SelectFolderActivity, with providerID and
                    // providerName read from resources. status and file_uri are first copied from
                    // the incoming intent and then overwritten below for status 1 or 2, so the
                    // incoming file_uri survives only when _status is 0.
                    Intent nextActivity = new Intent(this, SelectFolderActivity.class);

                    nextActivity.putExtra("status", _status);
                    nextActivity.putExtra("file_uri", (Parcelable) getIntent().getParcelableExtra("file_uri"));
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                    nextActivity.putExtra("type", _type);
                    nextActivity.putExtra("connectData", connectData);
                    nextActivity.putExtra("providerID", getResources().getString(R.string.providerId));
                    nextActivity.putExtra("providerName", getResources().getString(R.string.app_name));

                    if (_status == 1) {

                        nextActivity.putExtra("status", 1);
                        nextActivity.putExtra("file_uri", (Parcelable) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM));
                        finish();
                    } else if (_status == 2) {

                        nextActivity.putExtra("status", 2);
                        nextActivity.putParcelableArrayListExtra("file_uri", getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                        finish();

                    } else {
                        nextActivity.putExtra("status", 0);
                    }


                    // type and connectData are put again with the same values, and each later put
                    // replaces the earlier entry.
                    nextActivity.putExtra("type", _type);
                    nextActivity.putExtra("connectData", connectData);
                    startActivity(nextActivity);
                    _pwd.setText("");

                }
            } else {

                _builder.setMessage(getString(R.string.PopUpLog));
                _builder.show();

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; every other item goes to the base
            // class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStop() {

        // Cancels every request tagged with this activity, such as a pending login POST, so its
        // callbacks do not run after the screen has stopped.
        _requestQueue.cancelAll(this);

        super.onStop();

    }
}
