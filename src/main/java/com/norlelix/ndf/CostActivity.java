/*
 * Edits one expense entry of a report. onCreate reads the report id, category index and entry id
 * from the intent extras, then either loads the entry through NoteDeFraisManager or reserves a new
 * id from shared preferences, and fills the widgets. Text watchers, the date picker and the
 * picture chooser keep the underscore fields in step with the widgets. setFrais copies those
 * fields into a Frais object, which saveF hands to the manager. The client list is kept in shared
 * preferences as one semicolon-joined string, and the spinner dialogs rewrite that string.
 */
package com.norlelix.ndf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CostActivity extends BaseActivity {
	int _id = 0;
	int _fid = 0;
    /**
     * Target size for the scaled preview bitmap; onActivityResult replaces these 160 by 160
     * defaults with the button's real size once it has been laid out.
     */
    int imageButtonWidth = 160;
    int imageButtonHeight = 160;
	
	/**
	 * Index into the ndf_CatArray string array; onCreate uses it to build the title, so it must be
	 * a valid index into that array.
	 */
	int _catid = -1;
	/**
	 * Stored as "year,month,day" with a 1-based month, the same format that onCreate splits when
	 * it edits an existing entry.
	 */
	String _date = "";
	float _ttc = 0;
	float _tva = 0;
	int _payBy = 0;
	String _com = "";
	String _client = "";
	
	SharedPreferences _prefs = null;
	NoteDeFraisManager _ndfManager = null;
	ContextWrapper _contextWrapper = null;
	/**
	 * True until the first save. It selects both the date initialisation in onCreate and the rule
	 * that onOptionsItemSelected uses to detect unsaved changes.
	 */
	boolean _new = true;
	/**
	 * Copy of the entry as loaded or last saved; the back action compares its toString with a
	 * freshly built Frais to detect edits.
	 */
	Frais _frais = null;
	TextView _dateText = null;
	int _year = 0;
	int _mth = 0;
	int _day = 0;
	Calendar _calendar = null;
	ImageButton _changeDate = null;
	EditText _ttcText = null;
	EditText _tvaText = null;
	Spinner _payBySpinner = null;
	EditText _comText = null;
	ImageButton _imageButtonPic = null;
	Uri _picOutputUri = null;
	String _picPath = "";
	Bitmap _picBmp = null;
	/**
	 * Full-size decoded picture kept next to the scaled _picBmp, so that savePic can store the
	 * original rather than the button-sized copy.
	 */
	Bitmap _bitmapOrigin = null;
	boolean _isBitmapOrigin = false;
	/**
	 * Set only when a new picture has been picked; it makes saveF write the picture and counts as
	 * an unsaved change on back.
	 */
	boolean _picChange = false;
	Spinner _clientSpinner = null;
	String tva_preferences = "tva";
	final static int DATE_DIALOG_ID = 999;
	final static int PIC_REQUEST_ID = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);	
		setContentView(R.layout.activity_cost);
		
		//on récupère les parametres ndf_id ou autre de l'intent
		Bundle extras = getIntent().getExtras();
		// All three extras are parsed as integer strings, so a missing or non-numeric extra throws
		// here and onCreate does not finish.
		_id = Integer.parseInt(extras.getString("ndf_id"));
		_catid		= Integer.parseInt(extras.getString("cat_id"));
		_fid = Integer.parseInt(extras.getString("f_id"));
		
		_prefs = this.getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);
		
		String[] cat = getResources().getStringArray(R.array.ndf_CatArray);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The category name from the string array is appended to the title, so the screen shows
		// which kind of cost is being edited.
		this.setTitle(getString(R.string.ndf_CostName)+" ("+cat[_catid]+")");
		
		_contextWrapper = new ContextWrapper(getApplicationContext());
		_ndfManager = new NoteDeFraisManager(_contextWrapper);
		
		_payBySpinner = findViewById(R.id.ndf_payBy);
		 
		_clientSpinner = findViewById(R.id.ndf_client);
		
		_imageButtonPic = findViewById(R.id.ndf_pic);

        _comText = findViewById(R.id.ndf_comment);

        _ttcText = findViewById(R.id.ndf_ttc);
        _ttcText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        _tvaText = findViewById(R.id.ndf_tvaText);
		_tvaText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		// An entry id of 0 means a new entry. Its id is the stored counter plus one: with a
		// counter of 7 the entry gets 8, and saveF writes 8 back only when the entry is saved.
		_fid = Integer.parseInt(extras.getString("f_id"));
		if (_fid == 0) {
			_fid = _prefs.getInt("f_id", 0);
			_fid++;
		} else {
			_new = false;
			// getFData must run before the widgets are filled, because it supplies the field
			// values copied into them below.
			getFData();
			_payBySpinner.setSelection(_payBy);
			_comText.setText(_com);
			_ttcText.setText(Float.toString(_ttc));
			_tvaText.setText(Float.toString(_tva));
			
			// An empty stored path means the entry has no picture, so the button keeps its default
			// background.
			if (_picPath.compareTo("") != 0) {
				getPicBmp();
				changePicBG();
			}
		}
		
		
		_dateText = findViewById(R.id.ndf_costDate);
		_changeDate = findViewById(R.id.ndf_changeDate);
		
		_calendar = Calendar.getInstance();

		// Calendar months are 0-based, so a new entry adds 1 before showDate. A loaded month of 3
		// is passed to Calendar.set as 2 and to showDate as 3.
		if (_new) {
			_year =_calendar.get(Calendar.YEAR);
			_mth = _calendar.get(Calendar.MONTH);
			_day = _calendar.get(Calendar.DAY_OF_MONTH);
			showDate(_year, _mth+1, _day);

		} else {
			String[] date = _date.split(",");
			_year = Integer.parseInt(date[0]);
			_mth= Integer.parseInt(date[1]);
			_day = Integer.parseInt(date[2]);
			_calendar.set(_year, _mth-1, _day);
			showDate(_year, _mth, _day);
		}

		 // Each edit reparses the amount. Input that isNumeric rejects, such as "12." during
		 // typing, leaves the previous value in _ttc.
		 _ttcText.addTextChangedListener(new TextWatcher() {

		      public void afterTextChanged(Editable s) {
		        setTTC();
		      }
		      public void beforeTextChanged(CharSequence s, int start,
		          int count, int after) {
		      }
		      public void onTextChanged(CharSequence s, int start, 
		          int before, int count) {
		      }
		    });
		 
		 _tvaText.addTextChangedListener(new TextWatcher() {

		      public void afterTextChanged(Editable s) {
		        setTVA();
		      }
		      public void beforeTextChanged(CharSequence s, int start,
		          int count, int after) {
		      }
		      public void onTextChanged(CharSequence s, int start, 
		          int before, int count) {
		      }
		    });
		
		// Both the button and the date text open the same managed dialog, which onCreateDialog
		// builds from the current _year, _mth and _day.
		_changeDate.setOnClickListener(new OnClickListener() {
			 @SuppressWarnings("deprecation")
			@Override
			 public void onClick(View vue) {
				 showDialog(DATE_DIALOG_ID);
			 }
			});
		
		_dateText.setOnClickListener(new OnClickListener() {
			 @SuppressWarnings("deprecation")
			@Override
			 public void onClick(View vue) {
				 showDialog(DATE_DIALOG_ID);
			 }
			});
		
		_imageButtonPic.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View vue) {
				 openImageIntent();
			 }
			});
		
		// Builds the spinner and preselects the loaded client; a new entry passes the empty
		// _client.
		setClientSpinner(_client);
		
		_clientSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// The spinner also holds two action entries, delete and add, and picking one opens
				// a dialog instead of choosing a client.
				String value =  parent.getItemAtPosition(pos).toString();
				if (value.equals(getString(R.string.ndf_clientAdd))) {
					final EditText addClient = new EditText(CostActivity.this);
					addClient.setInputType(InputType.TYPE_CLASS_TEXT);
		    		new AlertDialog.Builder(CostActivity.this).setTitle(getString(R.string.ndf_clientAlertTitle)).setView(addClient)
		    		.setPositiveButton(getString(R.string.ndf_clientAlertOk), new DialogInterface.OnClickListener() {
						 @Override
						public void onClick(DialogInterface dialog, int whichButton) {
							 String clientPref = _prefs.getString("clientList", "");
							 // Semicolons are removed because they separate names in the stored
							 // list. A name made only of semicolons becomes empty and is treated
							 // like a cancel.
							 _client = addClient.getText().toString().replace(";", "");
							 if (_client.compareTo("") != 0) {
								if (clientPref.compareTo("") != 0) {
									
									// The new name is appended and the whole list is re-sorted.
									// "Beta;Delta" plus "Alpha" becomes "Alpha;Beta;Delta", and a
									// name that is already present is stored twice.
									String[] clients = (clientPref + ";" + _client).split(";");
									Arrays.sort(clients);
									clientPref = clients[0];
									for (int i = 1; i < clients.length; i++) {
										clientPref = clientPref + ";" + clients[i];
									}
								} else {
									clientPref = _client;
								}
								_prefs.edit().putString("clientList", clientPref).commit();
								// Rebuilding the spinner with the new name preselects it, because
								// setClientSpinner selects the position of that string.
								setClientSpinner(_client);
							 } else {
								_clientSpinner.setSelection(0);
							 }
						 }
					}).setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener() {
					    @Override
					public void onClick(DialogInterface dialog, int which) {
					        // Cancelling, like an empty name or the back key, moves back to "none"
					        // so the add entry does not stay selected.
					        _clientSpinner.setSelection(0);
					    }
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					    @Override
					public void onCancel(DialogInterface dialog) {
					        // Dismissing the dialog without a button also moves the selection back
					        // to "none".
					        _clientSpinner.setSelection(0);
					    }
					}).show();
				}
				if (value.equals(getString(R.string.ndf_clientDelete))) {
					// The delete dialog lists only the stored clients, without the none, delete
					// and add entries of the main spinner.
					final Spinner deleteSpinner = new Spinner(CostActivity.this);
					List<String> valArray = new ArrayList <String>();
					String clientPref = _prefs.getString("clientList", "");
					if (clientPref.compareTo("") != 0) {
						String[] clients = clientPref.split(";");
						for (int i = 0; i < clients.length; i++) {
							valArray.add(clients[i]);
						}
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(CostActivity.this, android.R.layout.simple_spinner_item, valArray);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					deleteSpinner.setAdapter(adapter);
		    		new AlertDialog.Builder(CostActivity.this).setTitle(getString(R.string.ndf_clientDelete)).setView(deleteSpinner)
		    		.setPositiveButton(getString(R.string.ndf_clientAlertDelete), new DialogInterface.OnClickListener() {
						 @Override
						public void onClick(DialogInterface dialog, int whichButton) {
							 // No client to delete
							 if (deleteSpinner.getSelectedItemPosition() < 0) {
								 _clientSpinner.setSelection(0);
								 return;
							 }
							 String delClient = deleteSpinner.getItemAtPosition(deleteSpinner.getSelectedItemPosition()).toString();
							 List<String> valArray = new ArrayList <String>();
							 String clientPref = _prefs.getString("clientList", "");
							 if (clientPref.compareTo("") != 0) {
								String[] clients = clientPref.split(";");
								for (int i = 0; i < clients.length; i++) {
									valArray.add(clients[i]);
								}
							 }
							 // List.remove(Object) drops only the first matching name, so one copy
							 // of a duplicated client stays in the list.
							 valArray.remove(delClient);
							 clientPref = "";
							 // Rejoins the remaining names with ";" and no trailing separator;
							 // deleting the last client stores the empty string.
							 for (int i=0; i < valArray.size(); i++) {
								 if (i > 0) { clientPref += ";"; }
								 clientPref += valArray.get(i);
							 }
							 _prefs.edit().putString("clientList", clientPref).commit();
							 setClientSpinner(_client);

						 }
					}).setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener() {
					    @Override
					public void onClick(DialogInterface dialog, int which) {
					        _clientSpinner.setSelection(0);
					    }
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					    @Override
					public void onCancel(DialogInterface dialog) {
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
	        getMenuInflater().inflate(R.menu.ndf_fmenu, menu);
	        super.onCreateOptionsMenu(menu);
	        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId())
	    {
	        case R.id.ndf_action_done:
	        	saveF();
	        	quitActivity();
	        	break;
	        case android.R.id.home:
	            // Unsaved work on a new entry means a typed amount or a picked picture. For an
	            // existing entry it means any field differing from the loaded Frais, compared
	            // through toString, or a new picture.
	            if (	(_new && ((_ttcText.getText().toString().compareTo("") != 0) || _picChange)) ||
	            		(!_new && ((_frais.toString().compareTo(setFrais().toString()) != 0) || _picChange))) {
	            	saveOrNot();
	            } else {
	            	quitActivity();
	            }
	            break;
	        case R.id.ndf_action_delete:
	        	deleteF();
	        	break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	/**
	 * Always reports RESULT_CANCELED to the caller, even after a save.
	 */
	public void quitActivity() {
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
        finish();
	}
	
	public void saveOrNot() {
		new AlertDialog.Builder(this).setTitle(R.string.ndf_saveornotTitle).setMessage(R.string.ndf_fsaveornot).
		setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	saveF();
		    	quitActivity();
		     }
		 })
		 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) { 
		     quitActivity();
		 } })
		 .setIcon(android.R.drawable.ic_dialog_alert)
		 .show();
	}
	
	/**
	 * Builds the Frais from the fields and widgets. Spinner position 0 is the "none" entry, so it
	 * stores an empty client.
	 */
	public Frais setFrais() {
		Frais frais = new Frais();
		// Reparses the amount text so that a value typed but not yet picked up is included.
		setTTC();
		_payBy = _payBySpinner.getSelectedItemPosition();
		_com = _comText.getText().toString();
		
		if (_clientSpinner.getSelectedItemPosition() > 0) {
			_client = _clientSpinner.getItemAtPosition(_clientSpinner.getSelectedItemPosition()).toString();
		} else {
			_client = "";
		}
		
		frais.setId(_fid);
		frais.setCat(_catid);
		frais.setDate(_date);
		frais.setTtc(_ttc);
		frais.setTva(_tva);
		frais.setPayBy(_payBy);
		frais.setCom(_com);
		frais.setImgPath(_picPath);
		frais.setClient(_client);
		return frais;
	}
	
	public void getFData() {
	    // Reads the entry with report id _id and entry id _fid, so both must be set before this
	    // call.
	    Frais frais = _ndfManager.getFrais(_id, _fid);
	    _catid = frais.getCat();
	    _date = frais.getDate();
	    _ttc = frais.getTtc();
	    _tva = frais.getTva();
	    _payBy = frais.getPayBy();
        _com = frais.getCom();
        _picPath = frais.getImgPath();
        _frais = frais;
        _client = frais.getClient();
	}
	
	public void setTTC() {
		String ttcString = _ttcText.getText().toString();
		if (ttcString.compareTo("") != 0) {
			// Only text matching isNumeric is parsed, so Float.parseFloat cannot throw here. Empty
			// or rejected text keeps the last valid amount.
			if (isNumeric(ttcString)) {
				_ttc = Float.parseFloat(ttcString);
			} 
		}
	}
	
	public void setTVA() {
		String tvaString = _tvaText.getText().toString();
		if (tvaString.compareTo("") != 0) {
			if (isNumeric(tvaString)) {
				_tva = Float.parseFloat(tvaString);
			} 
		}
	}
	
	public void saveF() {
		// The id counter in preferences is advanced only on the first save of a new entry, so an
		// abandoned new entry does not use up an id.
		if (_new) {
			SharedPreferences.Editor prefsEditor = _prefs.edit();
			prefsEditor.putInt("f_id", _fid);
			prefsEditor.commit();
			_new = false;
		}
		// The picture is saved before setFrais so that the new path returned in _picPath goes into
		// the saved Frais.
		if (_picChange) { savePic(); }
		_frais = setFrais();
		_ndfManager.saveFrais(_id, _frais);
	}
	
	public void deleteF() {
		new AlertDialog.Builder(this).setTitle(R.string.ndf_deleteNdfTitle).setMessage(R.string.ndf_fdeleteNdf).
		setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	// Deletes in storage, then leaves. The "no" button just closes the dialog.
		    	_ndfManager.deleteFrais(_id,_fid);
		    	quitActivity();
		     }
		 })
		 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) { 
		     
		       
		 } })
		 .setIcon(android.R.drawable.ic_dialog_alert)
		 .show();
	}
	
	/**
	 * Expects a 1-based month. It shows day/month/year but stores year,month,day in _date, which
	 * is the order setFrais saves.
	 */
	public void showDate(int year, int month, int day) {
	    _dateText.setText(new StringBuilder().append(day).append("/")
	      .append(month).append("/").append(year));
	    _date = Integer.toString(year)+","+Integer.toString(month)+","+Integer.toString(day);
	    _year = year;
	    _mth = month;
	    _day = day;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	  switch (id) {
	  case DATE_DIALOG_ID:
	   // DatePickerDialog takes a 0-based month, so 1 is subtracted from the stored month.
	   return new DatePickerDialog(this, datePickerListener, _year, _mth - 1, _day);
	  }
	  return null;
	 }
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// The picker reports a 0-based month; adding 1 restores the 1-based month that
			// showDate expects.
			showDate(selectedYear, selectedMonth +1, selectedDay);
		}
	};
		
    /**
     * Offers a chooser with the gallery as the main choice. Every installed camera app is added as
     * an extra choice and is told to write its photo to _picOutputUri.
     */
    public void openImageIntent() {
        // Determine Uri of camera image to save.
    	_picOutputUri = getPicUri();

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent per camera activity lets each one appear as a separate entry in the
        // chooser.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, _picOutputUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

        startActivityForResult(chooserIntent, PIC_REQUEST_ID);
    }
 
    public Uri getPicUri() {
        // The file name depends only on the entry id, so a second photo for the same entry
        // overwrites the first file in the external cache directory.
        final String fname = "PIC_"+Integer.toString(_fid);

        final File picFile = new File(this.getExternalCacheDir(), fname);
    	return Uri.fromFile(picFile);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PIC_REQUEST_ID) {
            	Uri selectedImageUri = null;
                final boolean isCamera;
                // A camera app that writes to EXTRA_OUTPUT may return no intent or the capture
                // action. Either case is taken as a camera result, and the photo is read from
                // _picOutputUri.
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
                if (isCamera) {
                    selectedImageUri = _picOutputUri;
                }  else {
                    selectedImageUri = data == null ? null : data.getData();
                }
                
                if (selectedImageUri != null) {
                    InputStream is = null;
					try {
						is = getContentResolver().openInputStream(selectedImageUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					}
                    // decodeStream returns null for data it cannot decode as an image.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                    // A file that is not a decodable image leaves the current picture unchanged.
                    if (bitmap == null) { return; }
                    if (_imageButtonPic != null && _imageButtonPic.getWidth() > 0) {
                        // Before the button is laid out its size is 0, so the 160 by 160 defaults
                        // are kept until then.
                        imageButtonWidth = _imageButtonPic.getWidth();
                        imageButtonHeight = _imageButtonPic.getHeight();
                    }
                    Log.v("CostActivity onActivityResult ","imageButtonWidth = "+imageButtonWidth+" imageButtonHeight = "+imageButtonHeight );
                    // The scaled copy is only used as the button background; the unscaled bitmap
                    // is kept for saving.
                    _picBmp = Bitmap.createScaledBitmap(bitmap, imageButtonWidth, imageButtonHeight, false);
                    _bitmapOrigin = bitmap;
                    _picChange = true;
                    changePicBG();
                }
            }
        }
    }
    
    public void changePicBG() {
    	Resources res = getResources();
        BitmapDrawable bd = new BitmapDrawable(res, _picBmp);
        _imageButtonPic.setBackground(bd);
    }
    
    public void getPicBmp() {
    	// Loads the stored picture straight from its file path. The result is null if the file
    	// cannot be decoded.
    	_picBmp = BitmapFactory.decodeFile(_picPath);
    }

    public void savePic() {
		Log.v("CostActivity", "savePic - _id = " + _id + " _fid = " + _fid + " _picBmp = " + _picBmp.toString());
		if (_picBmp == null) { Log.v("CostActivity", "savePic - _picBmp IS NULL"); }
		else { Log.v("CostActivity", "savePic - _picBmp IS NOT NULL"); }
		// The full-size picked picture is preferred; _picBmp is used only when no original is
		// held.
		if (_bitmapOrigin == null) { 
			Log.v("CostActivity", "savePic - _bitmapOrigin IS NULL"); 
			_picPath = _ndfManager.savePic(_id, _fid, _picBmp);
		} else { Log.v("CostActivity", "savePic - _bitmapOrigin IS NOT NULL");
			_isBitmapOrigin = true;
			_picPath = _ndfManager.savePic(_id, _fid, _bitmapOrigin);
		}
		_picChange = false;
    }
    
    public void setClientSpinner(String choice) {
		 List<String> valArray = new ArrayList <String>();
		 _clientSpinner.setAdapter(null);
		// On affiche la list de client si il y en a
		valArray.add(getString(R.string.ndf_clientNone));
		String clientPref = _prefs.getString("clientList", "");
		if (clientPref.compareTo("") != 0) {
			String[] clients = clientPref.split(";");
			for (int i = 0; i < clients.length; i++) {
				valArray.add(clients[i]);
			}
		}
		valArray.add(getString(R.string.ndf_clientDelete));
		valArray.add(getString(R.string.ndf_clientAdd));
		 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, valArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_clientSpinner.setAdapter(adapter);
		// indexOf returns the first position whose text equals choice.
		_clientSpinner.setSelection(valArray.indexOf(choice));
    }
    
    public static boolean isNumeric(String str)
    {
      // Accepts an optional leading minus, digits, and an optional dot followed by digits. "-3"
      // and "12.5" match, while "1e3", ".5" and "1,5" do not.
      return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }
 }
