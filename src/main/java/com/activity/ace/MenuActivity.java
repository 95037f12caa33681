/*
 * Presents the signed-in menu and opens the news, activity, files, contacts or settings screen for
 * the session passed to it. onCreate requires the type and connectData extras and rebuilds the
 * WSConnection from the JSON. For a CUSTOMER it also reads providerID and uses providerName as the
 * action-bar title. Each click serialises the connection again and forwards it with the type, plus
 * providerID for customers. Disconnecting, or pressing Home as a customer, finishes the screen and
 * hands a result to the caller.
 */
package com.activity.ace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

public class MenuActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Parsed once in onCreate from the connectData JSON and serialised back to JSON for every
	 * screen launched from the menu.
	 */
	private WSConnection _connectData;
	private String _type, _providerID;
	SharedPreferences _prefs = null;
	
	Button _actuality=null;
	Button _activity=null;
	Button _files=null;
	Button _contacts=null;
	Button _settings=null;
	Button _disconnecting=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);		
		setContentView(R.layout.activity_menu);
		_actuality = findViewById(R.id.actuality);
		_activity = findViewById(R.id.activity);
		_files= findViewById (R.id.files);
		_contacts= findViewById(R.id.contacts);
		_settings= findViewById(R.id.settings);
		_disconnecting= findViewById(R.id.disconnecting);
		
		Gson gson = new Gson();
		
		// The extras bundle must be present and type must be set, since equalsIgnoreCase is called
		// on it below; LoginActivityDepot supplies both when it opens this menu for a provider.
		String data = this.getIntent().getExtras().getString("connectData");
		_type = this.getIntent().getExtras().getString("type");
		
		_connectData = gson.fromJson(data, WSConnection.class);
		
		// Only customers carry a providerID; for providers it stays null and is never forwarded.
		if(_type.equalsIgnoreCase("CUSTOMER")) {
			_providerID = this.getIntent().getExtras().getString("providerID");
		}
		
		//Changement du titre de la barre d'action en cas de critoyen
		if(_type.equalsIgnoreCase("CUSTOMER")) {
			
			getActionBar().setTitle(this.getIntent().getExtras().getString("providerName"));
		}
		
		//Appel du webServices
    	WebService ws = new WebService();
    	
    	_prefs = getSharedPreferences("dataAppFile", MODE_PRIVATE);
    	
    	
		// Reads the id that LoginActivityDepot stores on each start; registration is requested
		// here only when none was saved.
		String savedRegId = _prefs.getString("RegId", "");
		
		String regId ="";

		//on enregistre le RegID
		if (savedRegId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

            regId = GCMRegistrar.getRegistrationId(this);


		}

		_actuality.setOnClickListener(this);
		_activity.setOnClickListener(this);
		_files.setOnClickListener(this);
		_contacts.setOnClickListener(this);
		_settings.setOnClickListener(this);
		_disconnecting.setOnClickListener(this);

		
	}	
	
		
		@Override
		public void onClick(View v) {
				
			Gson gson = new Gson();
			String connectData = gson.toJson(_connectData);
			
			//Appel d'un layout spécifique suivant l'identifiant récupéré dans le XML
			switch (v.getId()) {
			case R.id.actuality:
				Intent listNewsActivity = new Intent(this, ListNewsActivity.class);
				
				listNewsActivity.putExtra("type", _type);
				listNewsActivity.putExtra("connectData", connectData);

				if (_type.equalsIgnoreCase("CUSTOMER")) {

					listNewsActivity.putExtra("providerID", _providerID);
				}
 
				
				startActivity(listNewsActivity);
				
				break;
			case R.id.activity:
				Intent activityActivity = new Intent(this, ActivityActivity.class);
				activityActivity.putExtra("type", _type);
				activityActivity.putExtra("connectData", connectData);
				
				if(_type.equalsIgnoreCase("CUSTOMER")){
					
					activityActivity.putExtra("providerID", _providerID);
				}
				
				startActivity(activityActivity);			
				break;
				
			case R.id.files:
				Intent filesActivity = new Intent(this, FilesActivity.class);
				filesActivity.putExtra("type", _type);
				filesActivity.putExtra("connectData", connectData);
				// Files always open from folderID 0, whatever the user type.
				filesActivity.putExtra("folderID", 0);

				if(_type.equalsIgnoreCase("CUSTOMER")) {
					filesActivity.putExtra("providerID", _providerID);					
				}
		 
				startActivity(filesActivity);
				break;
				
			case R.id.contacts:
				Intent contactActivity = new Intent(this, ContactActivity.class);
				contactActivity.putExtra("type", _type);
				contactActivity.putExtra("connectData", connectData);
				
				if(_type.equalsIgnoreCase("CUSTOMER")) {
					
					contactActivity.putExtra("providerID", _providerID);
				}
		 
				startActivity(contactActivity);
				break;
				
			case R.id.settings:
				Intent settingsActivity = new Intent(this, SettingsActivity.class);
				settingsActivity.putExtra("type", _type);
				settingsActivity.putExtra("connectData", connectData);
				
				if(_type.equalsIgnoreCase("CUSTOMER")) {
					
					settingsActivity.putExtra("providerID", _providerID);
				}
		 
				startActivity(settingsActivity);
				break;
				
			// Customers return RESULT_OK with result DECO so the calling activity can react, while
			// providers just finish without setting a result, which leaves the default
			// RESULT_CANCELED.
			case R.id.disconnecting://si client, on renvoie le résultat DECO à l'activité appelante
				if(_type.equalsIgnoreCase("CUSTOMER")) {
					
					
					Intent returnIntent = new Intent();					
					returnIntent.putExtra("result", "DECO");			
					setResult(RESULT_OK, returnIntent);
				
				}
				
				finish();
				
			default:
				break;
			}
		}
		
			
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
		    return true;
		}	  
		
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
	 
			// Home is handled only for customers, finishing with RESULT_CANCELED and an empty
			// intent; providers and every other item go to the base class, and _type must already
			// be set by onCreate.
			if(_type.equalsIgnoreCase("CUSTOMER")) {
			
				switch (item.getItemId()) {
				// Respond to the action bar's Up/Home button
				case android.R.id.home:
				 
					
					Intent returnIntent = new Intent();					
					
					setResult(RESULT_CANCELED, returnIntent);
					
					finish();
					
					return true;
				}
			}
			
			return super.onOptionsItemSelected(item);
		}
		
	}
