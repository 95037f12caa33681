/*
 * Signs a user in as provider or customer: it fills the form from saved preferences, checks the
 * email on a button tap, and posts the credentials through Volley, sending a remembered password
 * hash instead of the typed password when one is stored. Each response is parsed into a
 * WSConnection and passed to testConnexion, which saves or clears the remembered credentials and
 * opens the next screen with the connection serialized to JSON. When a share action starts the
 * activity, _status records whether one or several files came in, and testConnexion forwards them.
 * A launch carrying MY_GUID skips the form and connects by GUID at once.
 */
package com.alribex.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.ace.ListNewsActivity;
import com.activity.ace.MenuActivity;
import com.activity.ace.SelectFolderActivity;
import com.activity.valexp.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class Login_km_ndf extends BaseActivity implements View.OnClickListener {
	String email ;
	Intent intent ;
	/**
	 * Hash loaded from preferences; while non-empty, connect() calls the hashed endpoint with it.
	 * Any edit in either field sets it back to empty.
	 */
	String passwordhash;

	private Gson _gson;
	private RequestQueue _requestQueue;
	private WSConnection _connection;

	// UI references.
	Button _providerCo = null;
	Button _customerCo = null;
	EditText _email = null;
	EditText _pwd = null;

	CheckBox _remember = null;
	
	
	SharedPreferences _prefs = null;
	Button _custImageB = null;
	private String _type;
	/**
	 * 0 for a normal launch, 1 for one shared file, 2 for several; set in onCreate and read by
	 * testConnexion.
	 */
	int _status = 0;
	private String _guid;
	private String _providerId;
	private String _userType;
	/**
	 * Rebuilt by every connect(); the Volley error listeners and testConnexion reuse it, so they
	 * rely on connect() having run first.
	 */
	private AlertDialog.Builder _builder;
	/**
	 * While true, any edit to the fields also erases the saved password. testConnexion sets it
	 * false after a successful login, so clearing _pwd afterwards keeps the hash just saved.
	 */
	boolean changer = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setIcon(android.R.color.transparent);

		MyCompanyFiles app = (MyCompanyFiles) getApplication();
		_requestQueue = app.getVolleyRequestQueue();
		
		setContentView(R.layout.activity_login);
		
		// GCM
		GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        
        String regId = GCMRegistrar.getRegistrationId(this);
        ((MyCompanyFiles) getApplication()).setSend(false);
        if (regId.equals ("")) {
    		// no id yet: register the device, then read the id again
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

            // register starts registration in the background, so this read may still give an empty
            // id, which is then stored under RegId as it is.
            regId = GCMRegistrar.getRegistrationId(this);
            }
        // permitAll lifts StrictMode's checks on this thread, so disk and network work done on it
        // is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
StrictMode.setThreadPolicy(policy);
        // fin GCM
        
		
		if ("android.intent.action.SEND_MULTIPLE".equals(getIntent().getAction())  && getIntent().hasExtra(Intent.EXTRA_STREAM)) {
			// Multiple files are passed
            _status = 2;
		}
		// The two actions are distinct, so at most one of these checks sets _status.
		if ("android.intent.action.SEND".equals(getIntent().getAction()) && getIntent().hasExtra(Intent.EXTRA_STREAM)) {
            // Single file is passed
            _status = 1;
            
        }
		// get UI references in the code
		_providerCo = findViewById(R.id.connectionProvider);
		_customerCo = findViewById(R.id.connectionCustomer);
		_email = findViewById(R.id.email);
		_pwd = findViewById(R.id.mdp);
		_remember = findViewById(R.id.remember);
		
		// initialise les variables
		_prefs = getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);

		// Both default to an empty string; a saved email ticks the remember box below.
		email = _prefs.getString("email", "");
		passwordhash = _prefs.getString("password", "");
		
		_pwd.setText(passwordhash);
		_email.setText(email);
		
		if(email.length() > 0){
			_remember.setChecked(true);
			
			
		}
		
		TextWatcher changer_login_ou_motdepass = new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) { }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	passwordhash = "";
		    	if(changer)
		    	{
					_prefs.edit().putString("password", "").commit();

		    		Log.e("mot de pass","changer");
		    	}
		    }

		};
		 

		// Attached only after the fields are filled, so the setText calls above do not wipe the
		// loaded hash.
		_email.addTextChangedListener(changer_login_ou_motdepass);
		_pwd.addTextChangedListener(changer_login_ou_motdepass);
		 
		SharedPreferences.Editor prefsEditor = _prefs.edit();
		// Written on every create, even when the id is still empty.
		prefsEditor.putString("RegId", regId);
		prefsEditor.commit();

		_providerCo.setEnabled(true);
		_providerCo.setClickable(true);

		_customerCo.setEnabled(true);
		_customerCo.setClickable(true);

		_providerCo.setOnClickListener(this);
		_customerCo.setOnClickListener(this);
		
	      //récupérer les valeurs passées
        Bundle testBundle = getIntent().getExtras();
		
        // Only a GUID launch reads _providerId, which testConnexion later forwards to the customer
        // screen.
        if(testBundle != null && testBundle.getString("MY_GUID") != null){
	        _userType = getIntent().getExtras().getString("userType");
	        _guid = getIntent().getExtras().getString("MY_GUID");
			_providerId = getIntent().getExtras().getString("PROVIDER_ID");
	        connectWithoutLogin(_userType,_guid, regId);
        }
	}
	
	// manage button interactions to register and connect to the two modes
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
	
		case R.id.connectionProvider:
			// _type is set before connect() because the endpoint choice and testConnexion both
			// branch on it. Both buttons stay disabled until a popup built in connect() is
			// dismissed.
			_type = "PROVIDER";
			connect();
			_providerCo.setEnabled(false);
			_providerCo.setClickable(false);

			_customerCo.setEnabled(false);
			_customerCo.setClickable(false);
			break;
		case R.id.connectionCustomer:
			_type = "CUSTOMER";
			connect();
			_providerCo.setEnabled(false);
			_providerCo.setClickable(false);

			_customerCo.setEnabled(false);
			_customerCo.setClickable(false);
			break;

	
	
		default:
			break;
		}

	}
	// connect to provider or customer accounts
	private void connect() {
		// check if all entries are correct; if not, send error messages
		String email = _email.getText().toString();
		String mdp = _pwd.getText().toString();

		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);

		_builder = new AlertDialog.Builder(Login_km_ndf.this);

		_builder.setPositiveButton("ok", null);
		// the buttons, turned off by onClick, take taps again once the popup is closed
		_builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_providerCo.setEnabled(true);
				_providerCo.setClickable(true);
				_customerCo.setEnabled(true);
				_customerCo.setClickable(true);
			}
		});
		if (!m.matches()) {
			_builder.setMessage(getString(R.string.PopUpLogMail));
			_builder.show();
		} else if (email.length() == 0 || mdp.length() == 0) {
			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();
		} else {
			try {
				// The boolean argument is true for provider and false for customer.
				if (_type == "PROVIDER") {
					if(!passwordhash.equals(""))
					{
						volleyPostConnexionH(true);
					}
					else
		        	volleyPostConnexion(true);
				} else {//connexion unique du mot de passe
					if(!passwordhash.equals(""))
					{
						volleyPostConnexionH(false);
					}
					else
					volleyPostConnexion(false);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Runs the GUID login on the calling thread, here onCreate's. An empty message means success
	 * and opens ListNewsActivity; a non-empty message leaves the form on screen, and exceptions
	 * are only printed.
	 */
	private void connectWithoutLogin(String type, String guid,String regId) {
		try 
        {
			WebService ws = new WebService ();
			WSConnection connection = ws.getConnectionGuid(guid, regId);
			
			if(connection.getMessage().length() == 0 ){
		        Gson gson = new Gson();
				String connectData = gson.toJson(connection);

		        Intent listNewsActivity = new Intent (Login_km_ndf.this,ListNewsActivity.class);
				listNewsActivity.putExtra("PROVIDER_ID", _providerId);
		        listNewsActivity.putExtra("type", type);
		        listNewsActivity.putExtra("connectData", connectData);
		        startActivity(listNewsActivity );    			        	
			}
        } 
        catch (Exception e){
            e.printStackTrace();
        }
	}
	
	/**
	 * Sends the typed email and password as a JSON body, which makes Volley's JsonObjectRequest
	 * use POST, to the URL VolleyService gives for the provider flag. The response is
	 * pretty-printed with an indent of 4, parsed by Gson into a WSConnection, stored in
	 * _connection and checked by testConnexion. A network failure shows the network popup, whose
	 * dismissal turns the buttons back on.
	 */
	public void volleyPostConnexion(Boolean p_Provider){
		_gson = new Gson();
		VolleyService vs = new VolleyService();
		String l_url = vs.getConnexionUrl(p_Provider);
		JsonObjectRequest req = new JsonObjectRequest(l_url,
				new JSONObject(getParams(_email.getText().toString(), _pwd.getText().toString())), new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						try {
							VolleyLog.v("Response:%n %s",  _gson.fromJson(response.toString(4), WSConnection.class));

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
						_builder.setMessage(getString(R.string.PopUpLogNetwork));
						_builder.show();
					}
				});
		// The tag lets onStop cancel this request with cancelAll(this).
		req.setTag(this);
		_requestQueue.add(req);
	}
	
	/**
	 * Same flow as volleyPostConnexion, but the URL is fixed to the provider or customer
	 * hashed-connection service and the body carries the stored hash in place of the typed
	 * password.
	 */
	public void volleyPostConnexionH(Boolean p_Provider){
		_gson = new Gson();
		VolleyService vs = new VolleyService();
		String l_url = null ;
		l_url = "https://ws.service.example/ProviderService.svc/connexionHashed";
		if(!p_Provider)
			l_url = "https://ws.service.example/CustomerService.svc/connexionHashed";

		JsonObjectRequest req = new JsonObjectRequest(l_url,
				new JSONObject(getParams(_email.getText().toString(), passwordhash)), new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
						try {
							VolleyLog.v("Response:%n %s",  _gson.fromJson(response.toString(4), WSConnection.class));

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
						_builder.setMessage(getString(R.string.PopUpLogNetwork));
						_builder.show();
					}
				});
		req.setTag(this);
		_requestQueue.add(req);
	}
	
	/**
	 * Builds the request body keys "email" and "password" expected by both connection calls.
	 */
	private Map<String, String> getParams(String email, String pwd){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", pwd);
		return params;
	}
	
	private void testConnexion(WSConnection p_Connection)
	{
		try {
			

			// An empty server message means the login succeeded; anything else shows the generic
			// login popup.
			if (p_Connection.getMessage().length() == 0) {

				SharedPreferences.Editor prefsEditor = _prefs.edit();
				
				  Gson gson = new Gson();
				  String connectData = gson.toJson(p_Connection);
				if(_remember.isChecked())
				{
				      prefsEditor.putString("email", _email.getText().toString());
				      // Saves the hash returned by the server, not the typed text, so the next
				      // launch takes the hashed path.
				      prefsEditor.putString("password", p_Connection.getHashedPassword());

				}
				else
				{
				      prefsEditor.putString("email", "");
				      prefsEditor.putString("password", "");
	
				}
				prefsEditor.commit();
				// Set before _pwd is cleared below, so that edit does not erase the hash just
				// committed.
				changer = false;

				if (_type == "PROVIDER") {
					
					

					
					Intent nextActivity = null;
					// For shared content the result is set and finish() is called, but finish()
					// does not end this method, so the intent is still completed and started
					// below.
					if(_status == 1)  { // Single file is passed
						nextActivity = new Intent (Login_km_ndf.this,SelectFolderActivity.class);
						nextActivity.putExtra("status", 1);
						nextActivity.putExtra("file_uri", (android.os.Parcelable) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM));

						Intent returnIntent = new Intent();

						 setResult(RESULT_CANCELED, returnIntent); 

				         this.finish(); 
						 
						
					} else if(_status == 2){
						nextActivity = new Intent (Login_km_ndf.this,SelectFolderActivity.class);
						nextActivity.putExtra("status", 2);
						nextActivity.putParcelableArrayListExtra("file_uri",getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
						
						Intent returnIntent = new Intent();

						 

						 setResult(RESULT_CANCELED, returnIntent); 

				         this.finish(); 
						
					}
					else
					{
						 // With no shared files a provider goes to the menu screen.
						 nextActivity = new Intent (Login_km_ndf.this,MenuActivity.class);
					}
					nextActivity.putExtra("type", _type);
					nextActivity.putExtra("connectData", connectData);

					startActivity(nextActivity);
					_pwd.setText("");

				}// selection du mode
				else {

					// Customers always go to the storage choice screen. The file_uri put here
					// comes from this activity's own extra; for status 1 or 2 a later put with the
					// same key replaces it with the shared stream.
					Intent nextActivity = new Intent (Login_km_ndf.this,Activity_choisir_storage_kn.class);
					nextActivity.putExtra("status", _status);
					nextActivity.putExtra("file_uri", (android.os.Parcelable) getIntent().getParcelableExtra("file_uri"));
					nextActivity.putExtra("userkey", _connection.getUserKey());

					nextActivity.putExtra("type", _type);
					nextActivity.putExtra("connectData", connectData);
					// String.valueOf turns a null _providerId into the text "null".
					nextActivity.putExtra("providerID",String.valueOf(_providerId));
					nextActivity.putExtra("providerName",getResources().getString(R.string.app_name));
					if(_status == 1)  { // Single file is passed
						nextActivity.putExtra("status", 1);
						nextActivity.putExtra("file_uri", (android.os.Parcelable) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM));


						this.finish(); 
						
					} else if(_status == 2){
						nextActivity.putExtra("status", 2);
						nextActivity.putParcelableArrayListExtra("file_uri",getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
						
						

				         this.finish(); 
						
					}
					else
					{
						nextActivity.putExtra("status", 0);

					}
					nextActivity.putExtra("type", _type);
					nextActivity.putExtra("connectData", connectData);
					startActivity(nextActivity);
					_pwd.setText("");

				}
			} else {

				// Reuses the builder from connect(), so dismissing this popup turns the buttons
				// back on.
				_builder.setMessage(getString(R.string.PopUpLog));
				_builder.show();
			}
		} catch (Exception e) {
			// Any exception here, such as a null message, is only printed and no popup is shown.
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Returning true shows the menu with whatever the superclass added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		

		
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
			
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		// Cancels every request tagged with this activity, so no response listener runs on a
		// screen that is no longer visible.
		_requestQueue.cancelAll(this);
		super.onStop();
	}
}
