/*
 * Edits one distance record (KMPath) whose integer id comes from the launching intent, and stores
 * it through KMManager. An id of 0 starts a new record: the next id is read from the "km_id"
 * counter in the "dataAppFile" preferences, and that counter is written back only when the record
 * is first saved. Title, date and client sit in fields until saveKM writes them, and every
 * navigation button calls saveKM first so the next screen finds a stored record. onResume reloads
 * the record so the address buttons and map links show points chosen on other screens. Clients are
 * kept as one semicolon-separated preference string, which is sorted on each add and rebuilt into
 * the spinner by setClientSpinner.
 */
package com.norlelix.km;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class KMNewPathActivity extends BaseActivity {

	Button _add1Button = null;
	Button _add2Button = null;
	Button _addFavButton = null;
	Button _loadFavButton = null;
	Button _openMaps = null;
	Button _openWaze = null;
	EditText _title = null;
	
	/**
	 * Record id; 0 from the intent means a new record, and onCreate replaces it with the stored
	 * counter plus one.
	 */
	int _id = 0;
	/**
	 * Assigned only in onResume and only when the record is already stored, so it stays null until
	 * the first save followed by a resume; both map buttons check for that.
	 */
	KMPath _km = null;
	
	KMManager _kmManager = null;
	ContextWrapper _contextWrapper = null;
	SharedPreferences _prefs = null;

	/**
	 * Date string in "year,month,day" form with the month counted from 1, written by showDate and
	 * copied into the record by saveKM.
	 */
	String _date = "";
	TextView _dateText = null;
	/**
	 * _year, _mth and _day hold the shown date with a 1-based month; onCreateDialog subtracts one
	 * for the picker.
	 */
	int _year = 0;
	int _mth = 0;
	int _day = 0;
	Calendar _calendar = null;
	Button _changeDate = null;

	/**
	 * Key passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	
	String _client = "";
	Spinner _clientSpinner = null;
	/**
	 * Preference key of the semicolon-separated client list.
	 */
	String CLIENT_PREF = "clientList";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setIcon(android.R.color.transparent);
        
        setContentView(R.layout.activity_kmnew_path);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.km_newPathName));
		
		// Get param from parent activity
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A missing "km_id" extra reads as 0 and is treated as a new record.
		_id = extras.getInt("km_id");
		
		_prefs = getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);
		
		// Gen ID
		if(_id == 0)
		{
			// The counter holds the last saved id, so adding one gives the candidate. Nothing is
			// written here, so leaving without saving does not use up an id.
			_id = _prefs.getInt("km_id",0);
			_id++;
		}

		_contextWrapper = new ContextWrapper(getApplicationContext());
		_kmManager = new KMManager(_contextWrapper);

		_title = findViewById(R.id.km_title);
		_add1Button = findViewById(R.id.km_add1);
		_add2Button = findViewById(R.id.km_add2);
		_clientSpinner = findViewById(R.id.km_client);
		_addFavButton = findViewById(R.id.km_addFav);
		_loadFavButton = findViewById(R.id.km_loadFav);
		_openMaps = findViewById(R.id.km_openMaps);
		_openWaze = findViewById(R.id.km_openWazeMaps);
		
		// A stored record shows its saved name; a new one gets the default label followed by the
		// id, so id 4 gives the label plus " 4".
		if(_kmManager.existingKM(_id))
		{
			_title.setText(_kmManager.getKM(_id).getName());
		}
		else
		{
			_title.setText(getString(R.string.km_path)+" "+Integer.toString(_id));		
		}
		
		_dateText = findViewById(R.id.km_txtDate);
		_changeDate = findViewById(R.id.km_changeDate);
		
		// Update date if not created
		_calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, which is why showDate receives _mth+1 for a new record.
		if(!_kmManager.existingKM(_id))
		{
			_year = _calendar.get(Calendar.YEAR);
			_mth = _calendar.get(Calendar.MONTH);
			_day = _calendar.get(Calendar.DAY_OF_MONTH);
			showDate(_year, _mth+1, _day);
		}
		else // Or load date
		{
			// The stored month counts from 1, so calendar.set needs _mth-1; a stored 3 becomes
			// Calendar month 2.
			_date = _kmManager.getKM(_id).getDate();
			String [] date = _date.split(",");
			_year = Integer.parseInt(date[0]);
			_mth = Integer.parseInt(date[1]);
			_day = Integer.parseInt(date[2]);
			
			_calendar.set(_year, _mth-1, _day);
			showDate(_year, _mth, _day);

			// Only a stored record has a client; for a new record _client stays "" and no spinner
			// entry matches it.
			_client = _kmManager.getKM(_id).getClient();
		}

		
		// Listener date
		_changeDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				// Managed dialogs are built by onCreateDialog the first time an id is shown and
				// are then reused.
				showDialog(DATE_DIALOG_ID);
			}
		});
		_dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		
		// Listener intent
		_add1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				// Saving first gives the location screen a record that exists and advances the id
				// counter. Address index 1 tells that screen which end of the path to set.
				saveKM();
				Intent kmGetAdd1 = new Intent(KMNewPathActivity.this, KMGetLocationActivity.class);
				kmGetAdd1.putExtra("address",1);
				kmGetAdd1.putExtra("km_id",_id);
				startActivity(kmGetAdd1);
			}
		});
		
		// Listener intent
		_add2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				saveKM();
				Intent kmGetAdd2 = new Intent(KMNewPathActivity.this, KMGetLocationActivity.class);
				// Same flow as the first button, with index 2 for the other end.
				kmGetAdd2.putExtra("address",2);
				kmGetAdd2.putExtra("km_id",_id);
				startActivity(kmGetAdd2);
			}
		});
		
		// Listener
		_addFavButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				saveFav();
			}
		});
		
		// Listener 
		_loadFavButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				// Saved before the favourites screen opens so it can act on a stored record id.
				saveKM();
				Intent kmFavoriActivity = new Intent(KMNewPathActivity.this, KMFavoriActivity.class);
				kmFavoriActivity.putExtra("km_id",_id);
				startActivity(kmFavoriActivity);
			}
		});

		// Listener 
		_openMaps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				if(_km != null)
				{
					String url = "http://maps.google.com/maps?saddr=";
					String daddr = "&daddr=";
					boolean send = false;
					
					// A latitude of exactly 0.0 counts as an unset point. With both points set the
					// link gets a start and an end, e.g. saddr=1.5,2.5&daddr=3.5,4.5; with one
					// point set, that point alone becomes saddr.
					if(_km.getLat_1() != 0.0 && _km.getLat_2() != 0.0)
					{
						url = url + Double.toString(_km.getLat_1())+","+Double.toString(_km.getLon_1())+
								daddr + Double.toString(_km.getLat_2())+","+Double.toString(_km.getLon_2());
						send = true;
					}
					else if(_km.getLat_1() != 0.0)
					{
						url = url + Double.toString(_km.getLat_1())+","+Double.toString(_km.getLon_1());
						send = true;
					}
					else if(_km.getLat_2() != 0.0)
					{
						url = url + Double.toString(_km.getLat_2())+","+Double.toString(_km.getLon_2());
						send = true;
					}
					else
					{
						Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show();
					}
					
					if(send)
					{
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						getPackageManager();
					}
				}
				else
				{
					Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Listener 
		_openWaze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				if(_km != null)
				{
					String url = "?saddr=";
					String daddr = "&daddr=";
					boolean send = false;
					
					if(_km.getLat_1() != 0.0 && _km.getLat_2() != 0.0)
					{
						url = url + Double.toString(_km.getLat_1())+","+Double.toString(_km.getLon_1())+
								daddr + Double.toString(_km.getLat_2())+","+Double.toString(_km.getLon_2());
						send = true;
					}
					else if(_km.getLat_1() != 0.0)
					{
						url = url + Double.toString(_km.getLat_1())+","+Double.toString(_km.getLon_1());
						send = true;
					}
					else if(_km.getLat_2() != 0.0)
					{
						url = url + Double.toString(_km.getLat_2())+","+Double.toString(_km.getLon_2());
						send = true;
					}
					else
					{
						Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show();
					}
					
					if(send)
					{
						// The checks above only decide whether to send; the Waze link navigates to
						// the second point, or to the first when only that one is set.
						boolean end = _km.getLat_2() != 0.0;
						url = "waze://?ll=" + String.valueOf(end ? _km.getLat_2() : _km.getLat_1()) + "," + String.valueOf(end ? _km.getLon_2() : _km.getLon_1()) + "&navigate=yes";
						try
						{
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
						catch(ActivityNotFoundException ex)
						{
							// No app handles the waze scheme, so the store page for the Waze
							// package opens instead.
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
							startActivity(intent);
						}				
					}
				}
				else
				{
					Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show();
				}
			}
		});
		

		// Fills the spinner and preselects the loaded client before the selection listener is
		// attached.
		setClientSpinner(_client);
		_clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner mixes real clients with two action labels; choosing either label
				// opens a dialog instead of selecting a client.
				String value = parent.getItemAtPosition(pos).toString();
				if(value.equals(getString(R.string.ndf_clientAdd)))
				{
					final EditText addClient = new EditText(KMNewPathActivity.this);
					addClient.setInputType(InputType.TYPE_CLASS_TEXT);
					new AlertDialog.Builder(KMNewPathActivity.this)
					.setTitle(getString(R.string.ndf_clientAlertTitle))
					.setView(addClient)
					.setPositiveButton(getString(R.string.ndf_clientAlertOk), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								String clientPref = _prefs.getString(CLIENT_PREF, "");
								// Semicolons are removed because they separate entries in the
								// stored client list. An empty name adds nothing and resets to "none".
								_client = addClient.getText().toString().replace(";", "");
								if(_client.compareTo("") !=0)
								{
									if(clientPref.compareTo("")!=0)
									{
										// The new name is appended and the whole list re-sorted so
										// the stored string stays in order; "b;d" plus "c" becomes
										// "b;c;d". Arrays.sort compares case-sensitively, and
										// duplicate names are kept as separate entries.
										String clientPrefList = clientPref+";"+_client;
										String [] _clientList = clientPrefList.split(";");
										Arrays.sort(_clientList);

										clientPref = _clientList[0];
										for(int i=1;i<_clientList.length;i++)
											clientPref+=";"+_clientList[i];
									} 
									else
									{
										clientPref=_client;
									}
									
									// commit writes synchronously, so setClientSpinner reads the
									// updated list on the next line.
									_prefs.edit().putString(CLIENT_PREF, clientPref).commit();
									
									// Rebuilds the list and selects the name just added.
									setClientSpinner(_client);
								}
								else
									_clientSpinner.setSelection(0);
							}
					}).setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener() {
						// Cancelling returns to position 0, the "none" entry, so the action label
						// does not stay selected.
						public void onClick(DialogInterface dialog, int which) { _clientSpinner.setSelection(0); }
					}).show();
				}
				if(value.equals(getString(R.string.ndf_clientDelete)))
				{
					// The delete dialog lists only stored clients, without the none and action
					// entries.
					final Spinner deleteSpinner = new Spinner(KMNewPathActivity.this);
					List<String> valArray = new ArrayList<String>();
					
					String clientPref = _prefs.getString(CLIENT_PREF, "");
					if(clientPref.compareTo("")!= 0)
					{
						String [] clients = clientPref.split(";");
						for(int i=0; i<clients.length; i++)
							valArray.add(clients[i]);
					}
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(KMNewPathActivity.this,
						android.R.layout.simple_spinner_item, valArray);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					deleteSpinner.setAdapter(adapter);

					new AlertDialog.Builder(KMNewPathActivity.this)
					.setTitle(getString(R.string.ndf_clientDelete))
					.setView(deleteSpinner)
					.setPositiveButton(getString(R.string.ndf_clientAlertDelete), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Object selected = deleteSpinner.getItemAtPosition(deleteSpinner.getSelectedItemPosition());
								// No client stored: nothing to delete
								if(selected == null)
								{
									_clientSpinner.setSelection(0);
									return;
								}
								String delClient = selected.toString();
								
								// The list is read again from preferences rather than from the
								// dialog's adapter.
								List<String> valArray = new ArrayList<String>();
								String clientPref = _prefs.getString(CLIENT_PREF, "");
								if(clientPref.compareTo("")!= 0)
								{
									String [] clients = clientPref.split(";");
									for(int i=0; i<clients.length; i++)
										valArray.add(clients[i]);
								}

								// List.remove(Object) drops only the first equal entry, so a name
								// stored twice must be deleted twice.
								valArray.remove(delClient);
								
								// Joined back in the same order; an empty list stores "".
								clientPref="";
								for(int i =0;i<valArray.size();i++)
								{
									if(i>0)
										clientPref+=";";
									clientPref+=valArray.get(i);
								}
								
								_prefs.edit().putString(CLIENT_PREF, clientPref).commit();
								
								// Rebuilds the spinner and keeps the current client selected when
								// it is still in the list.
								setClientSpinner(_client);
							}
					}).setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { _clientSpinner.setSelection(0); }
					}).show();
				}
			}

		    public void onNothingSelected(AdapterView<?> parent) {}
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
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home saves only an already stored record, so backing out of a new record that was
			// never saved stores nothing. Done always saves.
			if(_kmManager.existingKM(_id))
				saveKM();
			quitActivity();
			break;
	    case R.id.km_action_done:
	    	saveKM();
			quitActivity();
			break;
	    case R.id.km_action_delete:
	    	// A stored record needs confirmation before deletion; a new one is simply left.
	    	if(_kmManager.existingKM(_id))
	    		deleteKM(_id);
	    	else
	    		quitActivity();
	        break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	public void quitActivity()
	{
		Intent returnIntent = new Intent();
		// Every exit path returns RESULT_CANCELED, including after a save or a delete.
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on each resume because the location and favourite screens may have changed the
		// stored record.
		if(_kmManager.existingKM(_id))
			_km = _kmManager.getKM(_id);
		setButtonText();
	}

	public void setButtonText()
	{
		String txt = "";
		// This branch reads _km, which onResume has assigned just before calling this method
		// whenever the record exists.
		if(_kmManager.existingKM(_id))
		{
			// Stored addresses are placed straight into the HTML markup, which Html.fromHtml then
			// parses.
			txt = "<big> <font color='#333333'>"+getString(R.string.km_add1)+"</font> </big><br /><small>"+_km.getAdd_1()+"</small>";
			_add1Button.setText( Html.fromHtml(txt) );
			txt = "<big> <font color='#333333'>"+getString(R.string.km_add2)+"</font> </big><br /><small>"+_km.getAdd_2()+"</small>";
			_add2Button.setText( Html.fromHtml(txt) );
		}
		else
		{
			txt = "<big> <font color='#333333'>"+getString(R.string.km_add1)+"</font> </big><br />";
			_add1Button.setText( Html.fromHtml(txt) );
			txt = "<big> <font color='#333333'>"+getString(R.string.km_add2)+"</font> </big><br />";
			_add2Button.setText( Html.fromHtml(txt) );
		}
	}
	
	public void saveKM()
	{	
		KMPath km = null;
		boolean newKm = false;
		
		// Loading the stored record keeps the addresses, coordinates and distance set on other
		// screens; only name, date and client are overwritten below.
		if(_kmManager.existingKM(_id))
			km = _kmManager.getKM(_id);
		else
		{
			km = new KMPath();
			newKm = true;
		}
		
		if(newKm)
		{
			// The counter is written on first save, so the next new record gets _id+1.
			SharedPreferences.Editor prefsEditor = _prefs.edit();
			prefsEditor.putInt("km_id",_id);
			prefsEditor.commit();
		}
		
		// Position 0 is the "none" entry, which is stored as an empty client.
		if(_clientSpinner.getSelectedItemPosition()>0)
			_client = _clientSpinner.getItemAtPosition(_clientSpinner.getSelectedItemPosition()).toString();
		else
			_client = "";
		
		km.setId(_id);
		km.setName(_title.getText().toString());
		km.setDate(_date);
		km.setClient(_client);
		
		_kmManager.saveKM(km);
	}
	
	// Date
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{  
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{
			// DatePicker months count from 0, so one is added before storing.
			showDate(selectedYear, selectedMonth+1, selectedDay);  
		}
	};
	
	public void showDate(int year, int month, int day) 
	{
		// Shown as day/month/year but stored as year,month,day; month 3 and day 5 display as
		// "5/3/" followed by the year.
		_dateText.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
		_date = Integer.toString(year)+","+Integer.toString(month)+","+Integer.toString(day);
		_year = year;
		_mth = month;
		_day = day;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		
		// The picker expects a 0-based month, hence _mth - 1.
		case DATE_DIALOG_ID:
			// open date picker on the displayed date
			return new DatePickerDialog(this, datePickerListener,  _year, _mth - 1, _day);
		}

		// Any other dialog id yields no dialog.
		return null;
	}
	
	public void setClientSpinner(String choice)
	{
		List<String> valArray = new ArrayList<String>();		
		_clientSpinner.setAdapter(null);
		
		// Entry order is fixed: "none" at 0, then the stored clients, then the delete and add
		// actions last.
		valArray.add(getString(R.string.ndf_clientNone));
		
		String clientPref = _prefs.getString(CLIENT_PREF, "");
		if(clientPref.compareTo("")!= 0)
		{
			String [] clients = clientPref.split(";");
			for(int i=0; i<clients.length; i++)
				valArray.add(clients[i]);
		}
		
		valArray.add(getString(R.string.ndf_clientDelete));
		valArray.add(getString(R.string.ndf_clientAdd));
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, valArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_clientSpinner.setAdapter(adapter);
		
		// indexOf selects the first entry equal to choice.
		_clientSpinner.setSelection(valArray.indexOf(choice));
	}

	public void saveFav()
	{
		final EditText titleEdit = new EditText(this);
	    new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.km_saveFav))
	    .setView(titleEdit)
	    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// The favourite is a new record that takes its name from the dialog and copies
	        	// only the addresses, coordinates and distance from the stored record. If the
	        	// record was never saved, the favourite holds just the name.
	        	KMPath km = new KMPath();
	        	km.setName(titleEdit.getText().toString());
	        	if(_kmManager.existingKM(_id))
	        	{
	        		KMPath trueKm = _kmManager.getKM(_id);
	        		km.setAdd_1(trueKm.getAdd_1());
	        		km.setAdd_2(trueKm.getAdd_2());
	        		km.setLat_1(trueKm.getLat_1());
	        		km.setLat_2(trueKm.getLat_2());
	        		km.setLon_1(trueKm.getLon_1());
	        		km.setLon_2(trueKm.getLon_2());
	        		km.setDist(trueKm.getDist());
	        	}
	        	// Favourites use their own "fav_id" counter, which is incremented and committed
	        	// before saveFAV.
	        	int id = _prefs.getInt("fav_id",0)+1;
	        	km.setId(id);
				SharedPreferences.Editor prefsEditor = _prefs.edit();
				prefsEditor.putInt("fav_id",id);
				prefsEditor.commit();
	        	_kmManager.saveFAV(km);
	    	    

	    	    // Hides the soft keyboard opened for the name field.
	    	    KMNewPathActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    	    Toast.makeText(KMNewPathActivity.this, getString(R.string.km_saveFavDone), Toast.LENGTH_LONG).show();
	        }
	    })
	    .setNegativeButton(R.string.km_share_cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            // Do nothing.
	        }
	    }).show();
	}
	
	public void deleteKM(final int id)
	{

		new AlertDialog.Builder(this)
	    .setTitle(R.string.km_deleteTitle)
	    .setMessage(R.string.km_deleteKM)
	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
				// On confirmation the record is removed and the screen closes; "no" leaves both
				// the record and the screen as they are.
				_kmManager.deleteKM(id);
    		    quitActivity();
	        }
	    })
	    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
            // Do nothing.
	        }
	    })
	    .setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
