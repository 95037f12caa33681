/*
 * Edits one trip record received as JSON in the "Path" extra, together with an "id_archivage"
 * value that is passed on when a return trip is created. onCreate stores the passed record in
 * KMManager, fills the title, date and client controls, and wires buttons that call saveKM before
 * opening the address and favorite screens, which get the record id as "km_id". onResume reloads
 * _km from KMManager so addresses picked on those screens appear on the buttons and feed the map
 * links. The date lives in _date as "year,month,day" with a 1-based month, while Calendar and
 * DatePickerDialog use 0-based months, so each boundary adds or subtracts one. Client names are
 * kept in shared preferences as one semicolon-joined string that setClientSpinner turns into
 * spinner entries.
 */
package com.alribex.km;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.km.KMFavoriActivity;
import com.norlelix.km.KMGetLocationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class KMNewPathActivity extends BaseActivity {

	/**
	 * Record passed in by the caller; saveKM and deleteKM use its id as the database key.
	 */
	KMPath path;
	/**
	 * Passed to Database_IK.create_path and forwarded to the return-trip screen.
	 */
	int id_archivage;
	Button _add1Button = null;
	Button _add2Button = null;
	Button _addFavButton = null;
	Button _loadFavButton = null;
	Button _openMaps = null;
	Button _openWaze = null;
	Button _create_retour=null;
	EditText _title = null;
	int _id = 0;
	/**
	 * Stays null until onResume finds the record in KMManager; the map buttons read coordinates
	 * only from this field.
	 */
	KMPath _km = null;
	KMManager _kmManager = null;
	ContextWrapper _contextWrapper = null;
	SharedPreferences _prefs = null;	
	/**
	 * Format "year,month,day" with month 1..12; an empty string means no date was chosen yet.
	 */
	String _date = "";
	TextView _dateText = null;
	/**
	 * _mth holds the 1-based month, matching the middle part of _date.
	 */
	int _year=0, _mth=0, _day=0;
	Calendar _calendar = null;
	/**
	 * Passed to showDialog; onCreateDialog builds the date picker only for this id.
	 */
	static final int DATE_DIALOG_ID = 999;
	Button _changeDate = null;
	String _client = "";
	Spinner _clientSpinner = null;
	/**
	 * Preferences key whose value is every client name joined by ';', or "" when there are none.
	 */
	String CLIENT_PREF = "clientList";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(android.R.color.transparent);
        setContentView(R.layout.activity_kmnew_path);
        getActionBar().setDisplayHomeAsUpEnabled(true);  
        setTitle(getString(R.string.km_newPathName));
        Intent intent = getIntent();
        Gson gson = new Gson();
		// The "Path" extra is required, since path is dereferenced on the next lines.
		path = gson.fromJson(intent.getStringExtra ("Path"), KMPath.class);
	    id_archivage = intent.getIntExtra ("id_archivage", 0);	
        _id = path.getId();  
        _prefs = this.getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);
        
        _contextWrapper = new ContextWrapper(getApplicationContext());
        _kmManager = new KMManager(_contextWrapper);
        // Stores the passed record with KMManager before the lookups by _id below.
        _kmManager.saveKM(path);
    	_title = findViewById(R.id.km_title);
    	_add1Button = findViewById(R.id.km_add1);
    	_add2Button = findViewById(R.id.km_add2);       
    	_clientSpinner = findViewById(R.id.km_client);
    	_addFavButton = findViewById(R.id.km_addFav);
    	_loadFavButton = findViewById(R.id.km_loadFav);
    	_openMaps = findViewById(R.id.km_openMaps);
    	_openWaze = findViewById(R.id.km_openWazeMaps);
    	_create_retour = findViewById(R.id.create_retour);
    	
    	
        // Uses the stored name if any, otherwise the km_path label plus the id, so id 7 gives that
        // label followed by " 7".
        if (_kmManager.existingKM(_id))
        	_title.setText(_kmManager.getKM(_id).getName());
        else _title.setText(getString(R.string.km_path) + " " + Integer.toString(_id));
    
        
        _dateText = findViewById(R.id.km_txtDate);
        _changeDate = findViewById(R.id.km_changeDate);
        _calendar = Calendar.getInstance();
        _date = path.getDate();   
        // An empty date falls back to today; Calendar.MONTH is 0-based, so showDate gets _mth+1.
        if (_date.trim().equalsIgnoreCase("")) {
            _year = _calendar.get(Calendar.YEAR);
            _mth = _calendar.get(Calendar.MONTH);
            _day = _calendar.get(Calendar.DAY_OF_MONTH);
            showDate(_year, _mth+1, _day);
        }
        else {
        	_date = _kmManager.getKM(_id).getDate();
        	// Expects three comma-separated integers: year, 1-based month, day, as written by
        	// showDate.
        	String[] date = _date.split(",");
        	_year = Integer.parseInt(date[0]);
        	_mth = Integer.parseInt(date[1]);
        	_day = Integer.parseInt(date[2]);
        	
        	// Calendar wants a 0-based month, so 3 in the stored string becomes 2 here.
        	_calendar.set(_year, _mth-1, _day);
        	
        	showDate(_year, _mth, _day);
        	// The client is restored only on this branch; with an empty date _client stays "" when
        	// the spinner is filled.
        	_client = _kmManager.getKM(_id).getClient();
        }
        
        _changeDate.setOnClickListener(new OnClickListener() { 
		    @Override
		    public void onClick(View vue) {
		    	// Android calls onCreateDialog for this id the first time and reuses the same
		    	// dialog afterwards.
		    	showDialog(DATE_DIALOG_ID); 
		    }
		});
        
        _dateText.setOnClickListener(new OnClickListener() { 
		    @Override
		    public void onClick(View vue) {
		    	showDialog(DATE_DIALOG_ID); 
		    }
		});
    	
        _add1Button.setOnClickListener(new OnClickListener() {   
			@Override  
			public void onClick(View vue) {
				// Saving first keeps the title, date and client typed here, since this screen can
				// be recreated or reloaded while the other one is open.
				saveKM();
				Intent kMGetAdd1 = new Intent(KMNewPathActivity.this, KMGetLocationActivity.class);
				kMGetAdd1.putExtra ("address", 1);
				kMGetAdd1.putExtra ("km_id", _id);
	        	startActivity(kMGetAdd1); 
			}
        });       
        
        _add2Button.setOnClickListener(new OnClickListener() {   
			@Override  
			public void onClick(View vue) {
				saveKM();
				Intent kMGetAdd2 = new Intent(KMNewPathActivity.this, KMGetLocationActivity.class);
				kMGetAdd2.putExtra ("address", 2);
				kMGetAdd2.putExtra ("km_id", _id);
	        	startActivity(kMGetAdd2); 
			}
        });      
        
        _addFavButton.setOnClickListener(new OnClickListener() {	
			@Override  
			public void onClick(View vue) {
	        	saveFav();
			}
        });   
        
        _loadFavButton.setOnClickListener(new OnClickListener() {   
			@Override  
			public void onClick(View vue) {
				saveKM();
				// The favorites screen gets only the record id, so the record must already be
				// saved under it.
				Intent kmFavoriActivity = new Intent(KMNewPathActivity.this, KMFavoriActivity.class);
				kmFavoriActivity.putExtra ("km_id", _id);
				startActivity(kmFavoriActivity); 
			}
        });          
        
        _openMaps.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View vue) {
				
				// _km is null when onResume found no stored record, and the only result is a
				// toast.
				if (_km != null) {
					String uri = "http://maps.google.com/maps?saddr=";
					String connector = "&daddr=";
					boolean send = false;
					// A latitude of exactly 0 counts as unset. With both points set the link is
					// "saddr=lat1,lon1&daddr=lat2,lon2"; with only lat1 = 1.5 and lon1 = 2.5 it
					// ends at "saddr=1.5,2.5".
					if (_km.getLat_1() != 0 && _km.getLat_2() != 0) {
						uri += Double.toString(_km.getLat_1()) + "," + Double.toString(_km.getLon_1());
						uri += connector;
						uri += Double.toString(_km.getLat_2()) + "," + Double.toString(_km.getLon_2());
						send = true;
					}
					else if (_km.getLat_1() != 0) {
						uri += Double.toString(_km.getLat_1()) + "," + Double.toString(_km.getLon_1());
						send = true;
					}
					else if (_km.getLat_2() != 0) {
						uri += Double.toString(_km.getLat_2()) + "," + Double.toString(_km.getLon_2());
						send = true;
					}
					else Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show(); 
					if (send) {
						// Opens the built link with whichever app handles ACTION_VIEW for it.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(intent);
						getPackageManager();
					}					
				}
				else Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show(); 
			}
        });        
        _openWaze.setOnClickListener(new OnClickListener() {   
			@Override  
			public void onClick(View vue) {
				
				if (_km != null) {
					String uri = "?saddr=";
					String connector = "&daddr=";
					boolean send = false;
					// Same rule as the Maps button: a zero latitude means the point is unset.
					if (_km.getLat_1() != 0 && _km.getLat_2() != 0) {
						uri += Double.toString(_km.getLat_1()) + "," + Double.toString(_km.getLon_1());
						uri += connector;
						uri += Double.toString(_km.getLat_2()) + "," + Double.toString(_km.getLon_2());
						send = true;
					}
					else if (_km.getLat_1() != 0) {
						uri += Double.toString(_km.getLat_1()) + "," + Double.toString(_km.getLon_1());
						send = true;
					}
					else if (_km.getLat_2() != 0) {
						uri += Double.toString(_km.getLat_2()) + "," + Double.toString(_km.getLon_2());
						send = true;
					}
					else Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show(); 
					if (send) {
						// The string built above only decides whether to send. This link replaces
						// it and navigates to point 2, or to point 1 when only that one is set.
						boolean end = _km.getLat_2() != 0;
						uri  = "waze://?ll="+ String.valueOf(end ? _km.getLat_2() : _km.getLat_1()) + "," + String.valueOf(end ? _km.getLon_2() : _km.getLon_1()) + "&navigate=yes";
						try
						{
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
							startActivity(intent);
						}
						catch ( ActivityNotFoundException ex  )
						{
						    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
						    startActivity(intent);
						}	

					}					
				}
				else Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show(); 
			}
        });
        
        
        
        // Creates a return trip: a new database path with the endpoints of the current one
        // swapped, then reopens this screen on it.
        _create_retour.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();				
				intent.setClass(KMNewPathActivity.this,KMNewPathActivity.class);
				
				Database_IK database = new Database_IK(getApplicationContext());
				KMPath r_path=database.create_path(id_archivage);
				// Saving before re-reading path makes the copy include the edits made on this
				// screen.
				saveKM();
				path = _kmManager.getKM(_id);
				
				// A trip named "Office" gives a return trip named "retour_Office".
				r_path.setName("retour_" + path.getName());
				r_path.setDate(path.getDate());
				r_path.setClient(path.getClient());
				
				// Start and end are swapped for the address, latitude and longitude alike; the
				// distance stays the same for the reversed route.
				r_path.setAdd_1(path.getAdd_2());
				r_path.setAdd_2(path.getAdd_1());
				r_path.setLat_1(path.getLat_2());
				r_path.setLat_2(path.getLat_1());
				r_path.setLon_1(path.getLon_2());
				r_path.setLon_2(path.getLon_1());
				r_path.setDist(path.getDist());
				
				intent.putExtra("id_archivage",id_archivage);
				Gson gson = new Gson();
				String text_object = gson.toJson(r_path);
				intent.putExtra("Path", text_object);
				
				// The return trip is committed before the new screen opens, so it exists in the
				// database when that screen runs saveKM.
				r_path.commit(new Database_IK(getApplicationContext()));
				
				startActivity(intent);
				// Finishing removes the forward trip's screen from the back stack, so Back from
				// the new screen does not return to it.
				finish();
			}
		});
        
        
        // Selects the entry equal to _client in the rebuilt list.
        setClientSpinner(_client); 
        
        _clientSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
        	
        @Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {       	        	        	
			 String value = parent.getItemAtPosition(pos).toString();
        	
        	// The last two spinner entries are actions, not clients; choosing one opens a dialog
        	// instead of setting a client.
        	if(value.equals(getString(R.string.ndf_clientAdd))) {
				// Display add dialog
				final EditText addClient = new EditText(KMNewPathActivity.this);
				addClient.setInputType(InputType.TYPE_CLASS_TEXT);
				new AlertDialog.Builder(KMNewPathActivity.this).setTitle(getString(R.string.ndf_clientAlertTitle)).setView(addClient)
				.setPositiveButton(getString(R.string.ndf_clientAlertOk), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {	
						String clients = _prefs.getString(CLIENT_PREF, "");
						// ';' separates entries in CLIENT_PREF, so it is stripped from the name. An
						// empty name (or only semicolons) adds nothing and resets to "none".
						_client = addClient.getText().toString().replace(";", "");
						if (_client.compareTo("") != 0) {
							if (clients.compareTo("") != 0) {
								// The new name is appended and then the list is sorted by
								// String.compareTo and rejoined: "b;d" plus "c" becomes "b;d;c",
								// then "b;c;d".
								clients += ";" + _client;
								
								//Sort
								String[] sortClients = clients.split(";");
								Arrays.sort(sortClients);
								clients = sortClients[0];
								for (int i = 1; i < sortClients.length; i++) {
									clients += ";" + sortClients[i];
								}
							}
							else clients = _client;							
							_prefs.edit().putString(CLIENT_PREF, clients).commit();
							// Rebuilds the spinner from the saved string and selects the new name.
							setClientSpinner(_client);
						}
						else _clientSpinner.setSelection(0);
					}
				})				
				.setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling moves the spinner off the action entry back to none.
						_clientSpinner.setSelection(0);
					}
				}).show();
			}				
			if(value.equals(getString(R.string.ndf_clientDelete))) {
				// Display delete dialog 
				final Spinner deleteSpinner = new Spinner(KMNewPathActivity.this);
				
				List<String> valArray = new ArrayList<String>();
				String clients = _prefs.getString(CLIENT_PREF, "");
				if (clients.compareTo("") != 0) {
					// The dialog lists only stored clients, without the none, delete and add
					// entries.
					String[] stringClients = clients.split(";");
					for(int i = 0; i < stringClients.length; i++)
						valArray.add(stringClients[i]);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(KMNewPathActivity.this, android.R.layout.simple_spinner_item, valArray);	
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				deleteSpinner.setAdapter(adapter);  
				
				new AlertDialog.Builder(KMNewPathActivity.this).setTitle(getString(R.string.ndf_clientDelete)).setView(deleteSpinner)
				.setPositiveButton(getString(R.string.ndf_clientAlertDelete), new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {                	
						// No client stored: the list is empty and nothing is selected.
						if (deleteSpinner.getSelectedItem() == null) {
							_clientSpinner.setSelection(0);
							return;
						}
						String client = deleteSpinner.getItemAtPosition(deleteSpinner.getSelectedItemPosition()).toString();  						
						
						List<String> valArray = new ArrayList<String>();
						String clients = _prefs.getString(CLIENT_PREF, "");
						if (clients.compareTo("") != 0) {
							String[] stringClients = clients.split(";");
							for(int i = 0; i < stringClients.length; i++)
								valArray.add(stringClients[i]);
						}
						
						// List.remove(Object) drops only the first entry equal to the chosen name.
						valArray.remove(client);									
						clients = "";
						for (int i = 0; i<valArray.size(); i++) {
							// Joins with ';' between entries only, so an empty list is saved as
							// "".
							if (i>0) clients +=";";
							clients+=valArray.get(i);
						}
						_prefs.edit().putString(CLIENT_PREF, clients).commit();
						// Rebuilds the main spinner so the deleted name is no longer offered.
						setClientSpinner(_client);
					}
				})				
				.setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_clientSpinner.setSelection(0);
					}
				}).show();
			}			
		}			
		
		@Override
	    public void onNothingSelected(AdapterView<?> parent) {	        
	    }			
		});
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kmnew_path, menu);
		super.onCreateOptionsMenu(menu);
		return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		// Done always saves; Delete asks for confirmation only for a stored record; Home saves
		// only a record that already exists.
		switch (item.getItemId()) {
			case R.id.km_action_done :
				saveKM();
				quitActivity();
				break;
			case R.id.km_action_delete :
				if (_kmManager.existingKM(_id))
					deleteKM(_id);
				else quitActivity();
				break;
			case android.R.id.home :
				if (_kmManager.existingKM(_id)) saveKM();
				quitActivity();
				break;
	        default :
	            return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Every path out of the screen reports RESULT_CANCELED, including after a save.
	 */
	public void quitActivity() {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}	
	
	@Override
    protected void onResume() {
        super.onResume();
        // Picks up addresses written by the location and favorite screens while this one was
        // paused.
        if (_kmManager.existingKM(_id))
        	_km = _kmManager.getKM(_id);
        setButtonText();
	}
	
	public void setButtonText() {
		
		String txt = "";
		// _km is set in onResume under this same check, so it is non-null inside this branch.
		if (_kmManager.existingKM(_id)) {
			
			// The label is shown large with the stored address on a smaller second line, rendered
			// by Html.fromHtml.
			txt = "<big> <font color='#333333'>" + getString(R.string.km_add1) + "</font> </big><br /><small>" + _km.getAdd_1()+ "</small>";
			_add1Button.setText(Html.fromHtml(txt));
			txt = "<big> <font color='#333333'>" + getString(R.string.km_add2) + "</font> </big><br /><small>" + _km.getAdd_2()+ "</small>";
			_add2Button.setText(Html.fromHtml(txt));	
		}
		else {
			txt = "<big> <font color='#333333'>" + getString(R.string.km_add1) + "</font> </big><br />";  
			_add1Button.setText(Html.fromHtml(txt));
			txt = "<big> <font color='#333333'>" + getString(R.string.km_add2) + "</font> </big><br />";  
			_add2Button.setText(Html.fromHtml(txt));
		}
	}
	
	public void saveKM() {
		KMPath km;
		boolean newKm = false;
		// Updates the stored record if there is one, otherwise starts a new one under the same id.
		if (_kmManager.existingKM(_id))
			km = _kmManager.getKM(_id);
		else {
			km = new KMPath();
			newKm = true;
		}
		if (newKm) {
			// A new record's id is written to preferences under "km_id".
			SharedPreferences.Editor prefsEditor = _prefs.edit();
			prefsEditor.putInt("km_id", _id);
			prefsEditor.commit();
		}
		// Position 0 is the none entry, which is saved as an empty client.
		if (_clientSpinner.getSelectedItemPosition() > 0) 
			_client = _clientSpinner.getItemAtPosition(_clientSpinner.getSelectedItemPosition()).toString();
		    
		else _client = "";
		
		km.setId(_id);
		km.setName(_title.getText().toString());
		km.setDate(_date);
		km.setClient(_client);
		// KMManager keeps the record under _id, and the copy below goes to the database.
		_kmManager.saveKM(km);

		// The database copy is keyed by the id of path.
		km.setId(path.getId());
		km.commit(new Database_IK(getApplicationContext()));
	}
	
	public void showDate(int year, int month, int day) {
		// For year y, month 3 and day 5 the label reads "5/3/y" and _date becomes "y,3,5"; callers
		// pass a 1-based month.
		_dateText.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year)); 
		_date = Integer.toString(year) + "," + Integer.toString(month) + "," + Integer.toString(day);
		_year = year;
		_mth = month;
		_day = day;
	}
	 
	 /**
	  * The picker reports a 0-based month, so one is added before showDate.
	  */
	 private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				showDate(selectedYear, selectedMonth+1, selectedDay);		
			}
			
	 };
	 
	 @Override
	 protected Dialog onCreateDialog(int id) {
	  switch (id) {
	  case DATE_DIALOG_ID:
	   // Converts the stored 1-based month back to the picker's 0-based month so it opens on the
	   // current date.
	   return new DatePickerDialog(this, datePickerListener, _year, _mth-1, _day);
	  }
	  // Any other dialog id gets no dialog.
	  return null;
	 }
	 
	 /**
	  * Fills the spinner in a fixed layout: none first, stored clients in stored order, then the
	  * delete and add actions last.
	  */
	 public void setClientSpinner(String choice) {

		// Get list of clients	
		List<String> valArray = new ArrayList<String>();
		
		// Clearing the adapter first drops the previous entries before the list is rebuilt.
		_clientSpinner.setAdapter(null);
		
		valArray.add(getString(R.string.ndf_clientNone));
		String clients = _prefs.getString(CLIENT_PREF, "");
		if (clients.compareTo("") != 0) {
			String[] stringClients = clients.split(";");
			for(int i = 0; i < stringClients.length; i++)
				valArray.add(stringClients[i]);
		}
		valArray.add(getString(R.string.ndf_clientDelete));
		valArray.add(getString(R.string.ndf_clientAdd));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(KMNewPathActivity.this, android.R.layout.simple_spinner_item, valArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_clientSpinner.setAdapter(adapter);
		
		// Selects the entry whose text equals choice.
		_clientSpinner.setSelection(valArray.indexOf(choice));		
	}
	
	public void saveFav() {
		// Saves a copy of the trip's endpoints as a favorite under a name typed in a dialog.
		final EditText titleEdit = new EditText(this);
		
		new AlertDialog.Builder(this).setTitle(getString(R.string.km_saveFav)).setView(titleEdit)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				KMPath km = new KMPath();
				km.setName(titleEdit.getText().toString());
				// Addresses, coordinates and distance are copied only from a stored record; the
				// date and client are never copied, so an unsaved trip yields a favorite with only
				// a name.
				if (_kmManager.existingKM(_id)) {
					KMPath trueKm = _kmManager.getKM(_id);
					km.setAdd_1(trueKm.getAdd_1());
					km.setAdd_2(trueKm.getAdd_2());
					km.setLat_1(trueKm.getLat_1());
					km.setLat_2(trueKm.getLat_2());
					km.setLon_1(trueKm.getLon_1());
					km.setLon_2(trueKm.getLon_2());
					km.setDist(trueKm.getDist());
				}
				// Favorite ids come from the "fav_id" counter: the first favorite gets 1, and each
				// later one gets the previous value plus one.
				int id = _prefs.getInt("fav_id", 0) + 1;
				km.setId(id);
				SharedPreferences.Editor prefsEditor = _prefs.edit();
				prefsEditor.putInt("fav_id", id);
				prefsEditor.commit();				
				_kmManager.saveFAV(km);
				// Hides the soft keyboard that the name field opened.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				Toast.makeText(KMNewPathActivity.this, getString(R.string.km_saveFavDone), Toast.LENGTH_LONG).show();
			}
		})
		.setNegativeButton(R.string.km_share_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/**
	 * Asks for confirmation; only Yes deletes, removing the record from KMManager by id and from
	 * the database by the id of path, then leaving the screen.
	 */
	public void deleteKM(final int id) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.km_deleteTitle)
		.setMessage(R.string.km_deleteKM)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        _kmManager.deleteKM(id); 
    			Database_IK db = new Database_IK(getApplicationContext());
    			db.deletePath(path.getId());
                quitActivity();
		    }
		 })
		 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    }
		 }).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
}
