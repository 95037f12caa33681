/*
 * Signs the user in and hands the result to the next screen through one shared intent. onCreate
 * loads a saved email and password hash from the "dataAppFile" preferences. If a hash is present,
 * the submit button runs HashLoginTask, which calls WebService off the UI thread; otherwise
 * connect checks the typed fields and queues a Volley request whose JSON answer testConnexion
 * reads. Both paths add the user key and the alert id, call create_document, then start the intent
 * and finish. testConnexion saves the email and the server's hash when remember is checked and
 * clears both otherwise, which decides the path taken on the next start.
 */
package com.norlelix.alerterh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WSConnectionH;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Login screen. A stored password hash logs in through HashLoginTask; otherwise the typed email and
 * password are posted with Volley. On success, userkey, strAlertRhId and the document "path" go to
 * Activity_choisir_storage.
 */
public class Activity_Login_password extends Activity implements android.view.View.OnClickListener {
	
	/**
	 * Disabled while a login runs so it cannot be pressed twice.
	 */
	private Button valider;

	String email;
	/**
	 * Saved hash from preferences; an empty value means the typed password must be sent. The text
	 * watcher clears it, and the click handler and HashLoginTask read it.
	 */
	String passwordhash;
	private String userkey;
	private String path;
	/**
	 * Created once in onCreate; each login path adds its extras to this same intent before
	 * starting it.
	 */
	Intent intent;

	String strAlertRhId = "";
	int alertRhId = 0;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity_login_password);
		getActionBar().hide();
		
		Log.v("Activity_Login_password onCreate ", "Début");
		
        MyCompanyFiles app = (MyCompanyFiles) getApplication();
		_requestQueue = app.getVolleyRequestQueue();

		Intent myIntent = getIntent();
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		strAlertRhId = myIntent.getExtras().getString("strAlertRhId");

		// Parsed only when present and non-empty; a non-numeric value throws NumberFormatException
		// here.
		if (strAlertRhId != null && !strAlertRhId.equals(""))
			alertRhId = Integer.parseInt(strAlertRhId);


		String str_fichier_image = getIntent().getExtras().getString("URI_IMAGE");
		Log.e("Activity_Login_password onCreate","str_fichier_image = " + str_fichier_image);
		Log.e("Activity_Login_password onCreate","strAlertRhId = " + strAlertRhId);

		typeAlertRh = myIntent.getExtras().getString("Type_Alerte_RH");

		// permitAll turns off StrictMode's checks for this thread, so disk or network calls made
		// on the UI thread are not reported.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        intent = new Intent(this,	Activity_choisir_storage.class);

		intent.putExtra("Type_Alerte_RH",typeAlertRh );
        
		_email = findViewById(R.id.email);
		_pwd = findViewById(R.id.mdp);
		_remember = findViewById(R.id.remember);
		valider=findViewById(R.id.alerte_valider);
		valider.setEnabled(true);
		valider.setClickable(true);
		
		_prefs = getSharedPreferences("dataAppFile", android.content.Context.MODE_PRIVATE);

		email = _prefs.getString("email", "");
		passwordhash = _prefs.getString("password", "");

		// The fields are filled before the watchers are attached below, so loading the saved
		// values does not clear the stored hash.
		_email.setText(email);

		_pwd.setText(passwordhash);

		_builder = new AlertDialog.Builder(this);   
		_builder.setPositiveButton("ok", null);

		// Any change of login or password invalidates the stored hash
		TextWatcher changer_login_ou_motdepass = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				passwordhash = "";
				_prefs.edit().putString("password", "").commit();
			}
		};

		_email.addTextChangedListener(changer_login_ou_motdepass);
		_pwd.addTextChangedListener(changer_login_ou_motdepass);

		// A saved email means the last successful login had remember checked.
		if (email.length() > 0)
			_remember.setChecked(true);

		valider.setOnClickListener( new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no stored hash, the typed email and password go through connect; with one,
				// HashLoginTask logs in without them.
				if(passwordhash.equals(""))
				{


					valider.setEnabled(false);
					valider.setClickable(false);
					connect();
				}
				else {
					valider.setEnabled(false);
					valider.setClickable(false);
					new HashLoginTask().execute();
				}

			}

		})  ;
		
		Log.v("Activity_Login_password onCreate ", "Fin");

	}



	/**
	 * For views that use this activity as their click listener, _type is set before connect runs;
	 * any other id is ignored.
	 */
	public void onClick(View v) 
	{

		switch (v.getId()) {
		case R.id.connectionProvider:
			_type = "PROVIDER";

			valider.setEnabled(false);
			valider.setClickable(false);
			connect();
			break ;
		case R.id.connectionCustomer:
			_type = "CUSTOMER";
			
			valider.setEnabled(false);
			valider.setClickable(false);
			
			connect();
			break;
		}
		
	}
	
	private void connect() {
		Log.v("Activity_Login_password connect ", "Début");

		email = _email.getText().toString();
		String mdp = _pwd.getText().toString();
		
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		
		_builder = new AlertDialog.Builder(this);   
		_builder.setPositiveButton("ok", null);
		
		if (!m.matches()) {
			_builder.setMessage(getString(R.string.PopUpLogMail));
			_builder.show();
		} else if (email.length() == 0 || mdp.length() == 0){

			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();			
		} else {
			try {
				if(_type == "PROVIDER")
				{
					volleyPostConnexion(true);
				}
				else
				{
					volleyPostConnexion(false);
				}					
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		Log.v("Activity_Login_password connect ", "Fin");	

		// Runs on every path: after a validation error, and also right after the request is
		// queued, before any answer arrives.
		valider.setEnabled(true);
		valider.setClickable(true);
	}

    private AlertDialog.Builder _builder;
    EditText _email = null;
    EditText _pwd = null;
    CheckBox _remember = null;
    SharedPreferences _prefs = null;
    private String _type;
    private String _providerId;
    private String _guid;
    
    private String _userType;
    
    String typeAlertRh = "";
  
    Button _custImageB = null;
    
    
    private RequestQueue _requestQueue;
    private WSConnection _connection;
    private Gson _gson;

    public void volleyPostConnexion(Boolean p_Provider)
    {   	  
    	Log.v("Activity_Login_password volleyPostConnexion ", "Début");

    	
        _gson = new Gson();
        VolleyService vs = new VolleyService();
        String l_url = vs.getConnexionUrl(false);

        // A JsonObjectRequest with a non-null body is sent as a POST. The body is the two-key map
        // from getParams, built from the current field text.
        JsonObjectRequest req = new JsonObjectRequest(l_url, new JSONObject(getParams(_email.getText().toString(),_pwd.getText().toString())),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                        	Log.v("Activity_Login_password volleyPostConnexion ", "Try");

                            VolleyLog.v("Response:%n %s", _gson.fromJson(response.toString(4), WSConnection.class));

                            
                            // A response that cannot be parsed shows the connection error.
                            _connection = _gson.fromJson(response.toString(4), WSConnection.class);
                            testConnexion(_connection);
       
                        } catch (Exception e) {
                        	Log.v("Activity_Login_password volleyPostConnexion ", "catch Exception - " + e);
                        	Log.v("Activity_Login_password volleyPostConnexion ", "catch Exception - Mot de passe n'est pas bon" + e);
                            e.printStackTrace();
                            _builder.setMessage(getString(R.string.alerte_connexion_erreur));
                            _builder.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// Network and HTTP errors show the connection error.
            	Log.v("Activity_Login_password volleyPostConnexion ", "onErrorResponse - Mot de passe n'est pas bon" );

            	 VolleyLog.e("Error: ", error.getMessage());
            	 _builder.setMessage(getString(R.string.alerte_connexion_erreur));
            	 _builder.show();
            
            }
        });
        // Adding request to request queue

        req.setTag(this);
        Log.v("Activity_Login_password volleyPostConnexion ", "Fin");
        // The tag set just above lets onStop remove this request with cancelAll(this), so its
        // callbacks do not run after the screen stops.
        _requestQueue.add(req);
       
        
    }
    /**
     * Builds the map that becomes the JSON body, with the keys "email" and "password".
     */
    private Map<String, String> getParams(String email, String pwd) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", pwd);
        return params;
    }

	private void testConnexion(WSConnection p_Connection)
	{
		Log.v("Activity_Login_password testConnexion ", "Début");

		try
		{

            // An empty message means success. A null message throws here, and the connection
            // error is shown.
            if(p_Connection.getMessage().length() == 0)
            {
            	Log.v("Activity_Login_password testConnexion ", "Try - Si la connexion a réussi");
                SharedPreferences.Editor prefsEditor = _prefs.edit();

                Gson gson = new Gson();

            	Log.v("Activity_Login_password testConnexion ", "Try - On serialize les données à envoyer à la nouvelle activité");
            	
                gson.toJson(p_Connection);
                
                // When checked, the email and the hash returned by the server are stored, so the
                // next start takes the HashLoginTask path. When unchecked, both are cleared, so
                // the next start takes the typed path.
                if(_remember.isChecked())
                {
                	Log.v("Activity_Login_password testConnexion ", "Try - _remember.isChecked()");
                	if(_email == null)
                		Log.v("Activity_Login_password testConnexion ", "Try - email IS NULL ");
                	else
                    	Log.v("Activity_Login_password testConnexion ", "Try - email = " + _email.getText().toString());

                	if(p_Connection == null)
                		Log.v("Activity_Login_password testConnexion ", "Try - p_Connection IS NULL ");
                	else
                    	Log.v("Activity_Login_password testConnexion ", "Try - p_Connection IS NOT NULL ");

                    prefsEditor.putString("email", _email.getText().toString());
                    prefsEditor.putString("password", p_Connection.getHashedPassword());
                }
                else
                {
                	Log.v("Activity_Login_password testConnexion ", "Try - _remember.isChecked False");
                	
                    prefsEditor.putString("email", "");
                    prefsEditor.putString("password", "");
                }
                // commit writes synchronously, so the values are saved before the activity
                // finishes.
                prefsEditor.commit();
                
                Log.v("Activity_Login_password testConnexion ", "Try - strAlertRhId = " +  strAlertRhId );

				intent.putExtra("userkey", p_Connection.getUserKey());
				intent.putExtra("strAlertRhId", strAlertRhId);
				// Must come before startActivity, because it adds the "path" extra to the same
				// intent.
				create_document();
              	startActivity(intent);
              	// Removes the login screen, so pressing back from the next screen does not return
              	// here.
              	finish();
            }
            else
            {    	
            	Log.v("Activity_Login_password testConnexion ", "Try - p_Connection.getMessage().length() != 0");

            	// Any non-empty message is shown as a refused login.
            	_builder.setMessage(getString(R.string.PopUpLog));
    			_builder.show();	
            }
		}
		catch(Exception e)
		{
			Log.v("Activity_Login_password testConnexion ", "Catch Exception = " + e);

			e.printStackTrace();
			_builder.setMessage(getString(R.string.alerte_connexion_erreur));
			_builder.show();
		}
        Log.v("Activity_Login_password testConnexion ", "Fin");

	}
    @Override
    protected void onStop() {
        // Cancels only the queued Volley requests tagged with this activity; a running
        // HashLoginTask is not touched.
        _requestQueue.cancelAll(this);
        super.onStop();
    }



	void create_document()
	{
		Log.v("Activity_Login_password create_document", "Début");
		Log.v("Activity_Login_password create_document", "Eto ovana");
		try{
			// Needs the URI_IMAGE and ALERTE extras. Any failure, including a null Uri from
			// getPdf, is caught and logged, and "path" is then not set. The email passed is the
			// typed one, or the one loaded from preferences for the hash login.
			String fichier_image = getIntent().getExtras().getString("URI_IMAGE");
			Log.v("Activity_Login_password create_document", "fichier_image = " + fichier_image);
			Alerte alerte = (new Gson()).fromJson(getIntent().getExtras().getString("ALERTE"), Alerte.class);
			Log.v("Activity_Login_password create_document", "fichier_image = " + fichier_image);
			Log.v("Activity_Login_password create_document", "before alerte = " + alerte.toString());

			Uri pdfUri = alerte.getPdf(Uri.fromFile(new File(fichier_image)), email);

			if(pdfUri == null)
				Log.v("Activity_Login_password create_document", "pdfUri is NULL ");
			else
				Log.v("Activity_Login_password create_document", "pdfUri is NOT NULL = " + pdfUri);

            intent.putExtra("path", pdfUri.getPath());

            Log.v("Activity_Login_password create_document", "Ok");
         }
         catch(Exception e)
         {
             Log.v("Activity_Login_password create_document","Exception = " + e);
         }
		 Log.v("Activity_Login_password create_document", "Fin");	
	}

	// Logs in with the stored password hash
	class HashLoginTask extends AsyncTask<Void, Void, Void>{
		private volatile boolean running = true;
		/**
		 * Starts true and is cleared only when doInBackground catches an exception; onPostExecute
		 * reads it on the UI thread.
		 */
		boolean password_good = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Pins the current orientation so that a rotation does not recreate the activity while
			// the task is using its fields.
			lockScreenOrientation();
		}
		@Override
		protected void onCancelled() {
			running = false;
		}
		protected Void doInBackground(Void ... param)
		{
			WebService ws = new WebService();

			try{

                Log.e("email",email);
                Log.e("passwordhash","***");
                // A blocking call on the background thread. A null result makes the next line
                // throw, which is handled like an empty key: a failed login.
                WSConnectionH connection = ws.getCConnection_Par_Hash(email,passwordhash);

				Log.e("key","***");
				userkey = connection.getUserKey();

				intent.putExtra("userkey", userkey);
				Log.v("Activity_Login_password HashLoginTask ", "doInBackground - strAlertRhId = " +  strAlertRhId );

				intent.putExtra("strAlertRhId", strAlertRhId);


				// An empty key counts as a refused hash, and onPostExecute then shows PopUpLog.
				if(userkey.equals(""))
                    throw new Exception();

                // Must come before startActivity, because it adds the "path" extra to the shared
                // intent.
                create_document();

				startActivity(intent);
             finish();
         }
         catch(Exception e)
         {
             e.printStackTrace();
             Log.e("exception",e.toString());
             password_good = false;
         }					
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{

			super.onPostExecute(result);
			if(password_good)
		    {
                // doInBackground has already started the next screen, so this only closes the
                // login screen.
                finish();
		    }
		    else
		    {
				_builder.setMessage(getString(R.string.PopUpLog));
				_builder.show();	
				// The user can submit again, typing the password (which clears the stored hash)
				valider.setEnabled(true);
				valider.setClickable(true);
		    }
			// Runs after both outcomes and hands orientation back to the sensor.
			unlockScreenOrientation();
		}


        private void lockScreenOrientation() {
            // Only portrait is told apart; every other value locks the screen to landscape.
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        private void unlockScreenOrientation() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
	}
}
