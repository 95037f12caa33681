package com.activity.ace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	Button _providerCo = null;
	Button _customerCo = null;
	EditText _email = null;
	EditText _pwd = null;
	CheckBox _remember = null;
	SharedPreferences _prefs = null;

	private String _providerId;
	private String _type;
	private AlertDialog.Builder _builder;
	private WSConnection _connection;
	private Gson _gson;

	private String _userType, _guid;
    private RequestQueue _requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent); 

        MyCompanyFiles app = (MyCompanyFiles) getApplication();
        _requestQueue = app.getVolleyRequestQueue();

		// Load layout
		setContentView(R.layout.activity_login);

		// GCM Part
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			 // Automatically registers application on startup.
			 GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			 regId = GCMRegistrar.getRegistrationId(this);
		}

		// Disable all strict mode
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Associates to Buttons
		_providerCo = findViewById(R.id.connectionProvider);
		_customerCo = findViewById(R.id.connectionCustomer);

		// Associates to resources
		_email = findViewById(R.id.email);
		_pwd = findViewById(R.id.mdp);
		_remember = findViewById(R.id.remember);

		// Recover informations from System % APP memory
		_prefs = getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);

		// Recover user email from system % APP memory
		String email = _prefs.getString("email", "");
		_email.setText(email);

		// If Email is not empty, set remember on true, by default a false
		if (email.length() > 0) {
			_remember.setChecked(true);
		}

		// Save GCM registration id
		SharedPreferences.Editor prefsEditor = _prefs.edit();
		prefsEditor.putString("RegId", regId);
		prefsEditor.commit();

		_providerCo.setOnClickListener(this);
		_customerCo.setOnClickListener(this);

		// Needed by connectWithoutLogin
		_providerId = getResources().getString(R.string.providerId);

		// Catch data from notification
		Bundle testBundle = getIntent().getExtras();
		// Test if opened from a notification
		if (testBundle != null) {
			
			_userType = getIntent().getExtras().getString("userType");
			_guid = getIntent().getExtras().getString("MY_GUID");
			
			connectWithoutLogin(_userType, _guid, regId);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void onClick(View v) {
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

		// Verification of email validity
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);

		// Create popup button positive
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);

		if (!m.matches()) {
			// Popup if wrong mail
			_builder.setMessage(getString(R.string.PopUpLogMail));
			// Display popup
			_builder.show();
		} else if (email.length() == 0 || mdp.length() == 0) {
			// Notify user that if email or password is not there, Connection is
			// impossible
			_builder.setMessage(getString(R.string.PopUpLog));

			// Display popup
			_builder.show();

		} else {
			try {
				// Webservice call connexion based to type
				if (_type == "PROVIDER") {
					volleyPostConnexion(true);
				} else {
					volleyPostConnexion(false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Connect user without login to application when device is already registered
	private void connectWithoutLogin(String type, String guid, String regId) 
	{
		try
		{
			WebService ws = new WebService();
			WSConnection connection = ws.getConnectionGuid(guid, regId);
			if (!connection.getMessage().equals("") && connection.getMessage().length() != 0) {
			}
			else{
				Gson gson = new Gson();
				String data = gson.toJson(connection);
				Intent listNews;
				listNews = new Intent(LoginActivity.this, ListNewsActivity.class);
				listNews.putExtra("PROVIDER_ID", _providerId);
				listNews.putExtra("type", type);
				listNews.putExtra("connectData", data);
				startActivity(listNews);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void volleyPostConnexion(Boolean p_Provider) {

        _gson = new Gson();

		VolleyService vs = new VolleyService();
		final Boolean isProvider = p_Provider;
		String l_url = vs.getConnexionUrl(p_Provider);

		JsonObjectRequest req = new JsonObjectRequest(l_url, new JSONObject(
				getParams(_email.getText().toString(), _pwd.getText().toString())),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							VolleyLog.v("Response:%n %s", _gson.fromJson(
									response.toString(4), WSConnection.class));
							_connection = _gson.fromJson(
									response.toString(4), WSConnection.class);
							
							testConnexion(_connection, isProvider);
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
		// add the request object to the queue to be executed
		req.setTag(this);
		_requestQueue.add(req);
	}

	private Map<String, String> getParams(String email, String pwd) {

		Map<String, String> params = new HashMap<String, String>();
		// the POST parameters:
		params.put("email", email);
		params.put("password", pwd);

		return params;
	}

	private void testConnexion(WSConnection p_Connection, Boolean p_Provider) {
		try {
			if (!p_Connection.getMessage().equals("") &&
					p_Connection.getMessage().length() != 0) {

				// Create popup button positive
				_builder.setMessage( getString(R.string.PopUpLog));

				// Display and manage alertDialog
				_builder.show();
			} else {
				// Save email if remember is checked
				SharedPreferences.Editor prefsEditor = _prefs.edit();

				// Serialise connection data for the next activity
				Gson gson = new Gson();
				String data = gson.toJson(p_Connection);

				if (_remember.isChecked()) {
					prefsEditor.putString("email", _email.getText().toString());
				} else {
					prefsEditor.putString("email", "");
				}
				// Commit save of data
				prefsEditor.commit();

				// Create intent for object neaded
				Intent menu = new Intent(this, MenuActivity.class);

				final WSConnection wsConnex = p_Connection;
				final Boolean isProvider = p_Provider;

				// Send OneSignal player id and app id to the web service
				OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

					@Override
					public void idsAvailable(String userId, String registrationId) {
						try {
							WebService ws = new WebService();
							String userkey = wsConnex.getUserKey();
							String applicationId = getResources().getString(R.string.onesignalId);
							int myProviderId = Integer.parseInt(_providerId);
							ws.createOneSignalPlayer(isProvider, userkey, applicationId, userId, myProviderId);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				if (_type == "CUSTOMER") {
					String prov_id = getResources().getString(R.string.providerId);
					menu.putExtra("providerID", prov_id);
					menu.putExtra("providerName", getResources().getString(R.string.app_name));
				}

				menu.putExtra("type", _type);
				menu.putExtra("connectData", data);

				// start new activity
				startActivity(menu);

				// Reset password field text view
				_pwd.setText("");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				// If panel item is closed, close current activity and return
				// to previous activity
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
	
				// Finish activity
	        	finish();
	            return true;

			default:
				// Pass through any other request
				return super.onOptionsItemSelected(item);
		}
	}

}
