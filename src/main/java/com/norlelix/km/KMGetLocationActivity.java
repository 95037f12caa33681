package com.norlelix.km;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick the departure (_type 1) or arrival (_type 2) address of the KM path given by
 * the "km_id" extra. The address comes either from fused location updates or from geocoding typed
 * text, and is written into that KMPath through KMManager.
 */
public class KMGetLocationActivity extends BaseActivity implements
										GoogleApiClient.ConnectionCallbacks,
										GoogleApiClient.OnConnectionFailedListener,
										LocationListener,
										OnMapReadyCallback {
	
	Button _getCurrentLocManual = null;			// Recherche de l'adresse manuelle
	Button _validate = null;					// Validation button
	TextView _getCurrentLocText = null;			// Adresse actuelle / récupérée
	String _address = "";						// Adresse actuelle
	String _addressManual = "";					// Adresse manuelle
	MapFragment _mapFragment = null;			// Fragment pour la map
	EditText _enterManualLoc = null;			// Saisie d'adresse manuelle
	RadioGroup _radioGroup = null;				// Choix de la localisation
	RadioButton _auto = null;					// Choix de la localisation - auto
	RadioButton _manual = null;					// Choix de la localisation - manuelle
	String _manualLocTxt = "";					// Adresse manuelle saisie par l'utilisateur
	int ZOOM = 15;								// Niveau du Zoom de la map
	boolean _autoMAJ = true;					// Mise à jour automatique de la localisation
	int _type = 1;								// 1 = départ	2 = arrivée
	KMManager _kmManager = null;				// KMManager
	int _id = 0;								// ID de l'élément KM en cours
	SharedPreferences _prefs = null;			// Préférences
	boolean _new = true;						// flag création KM
	KMPath _km = null;							// KM en cours
	boolean _first = false;						// Flag premier passage
	
	// Geolocation
	Location mLastLocation = null;
	Location mCurrentLocation = null;
	Address mManualLocation = null;
	String mLastUpdateTime = "";
	/**
	 * Updates are requested every 10000 ms and accepted as often as every 5000 ms.
	 */
	int INTERVAL = 1000 * 10;
	int FAST_INTERVAL = 1000 * 5;
	int PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
	
	// Google API client
	GoogleApiClient mGoogleApiClient = null;
	
	// Request location
	LocationRequest mLocationRequest = null;
		
	// Google map
	GoogleMap _map = null;
	Marker _marker = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Transparent icon
		getActionBar().setIcon(android.R.color.transparent);
		
        setContentView(R.layout.activity_kmget_location);
        
        // Init geolocation
        buildGoogleApiClient();
        mGoogleApiClient.connect();
		
      	// Action bar and button back
      	getActionBar().setDisplayHomeAsUpEnabled(true);
		
      	// Setup / Test
		StrictMode.ThreadPolicy  policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
		StrictMode.setThreadPolicy(policy);
		
		// Récupération paramètre "address" - type de l'adresse d'arrivée ou de départ
		Bundle extras = getIntent().getExtras();
		_type = extras.getInt("address");
		_id = extras.getInt("km_id");
		
		// Shared preferences
		_prefs = getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);
		
		// KM Manager
		_kmManager = new KMManager(this);

		// Get view objects
		_getCurrentLocManual = findViewById(R.id.km_getCurrentLocManual);
		_mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.km_preview_map);
		_map = ((MapFragment) getFragmentManager().findFragmentById(R.id.km_preview_map)).getMap();
		_getCurrentLocText = findViewById(R.id.km_getCurrentLocText);
		_enterManualLoc = findViewById(R.id.km_enter_loc);
		_radioGroup = findViewById(R.id.km_choose_location);
		_auto = findViewById(R.id.km_choose_location_auto);
		_manual = findViewById(R.id.km_choose_location_manual);
		_validate = findViewById(R.id.km_validateDeparture);
		
		// Existing KM - les données existantes pour le KM
		_new = false;
		_km = _kmManager.getKM(_id);
		
		// First display - Pour ne pas mettre à jour la map au premier lancement si une adresse manuelle existe
		if (_type == 1 && _km.getAdd_1().compareTo("") != 0) {
			_enterManualLoc.setText(_km.getAdd_1());
			_first = true;
			_autoMAJ = false;
			// The group is checked before its listener is attached below, so this check does not
			// run onCheckedChanged.
			_radioGroup.check(R.id.km_choose_location_manual);
		} else if (_type == 2 && _km.getAdd_2().compareTo("") != 0) {
			_enterManualLoc.setText(_km.getAdd_2());
			_first = true;
			_autoMAJ = false;
			_radioGroup.check(R.id.km_choose_location_manual);
		}
		
		
		// Listener (OnClick) for get location manually
		_getCurrentLocManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				// Récupérer l'adresse manuelle fournie
				getManualAddress();
			}
		});
		
		// Listener for radiogroup
		_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	if (checkedId == R.id.km_choose_location_auto) {
		    		_autoMAJ = true;
		    		// Switching back to auto refreshes the text and marker right away, preferring
		    		// the newest fix over the last known one.
		    		if (mCurrentLocation != null) {
		    			setLocationText(mCurrentLocation);
		    		} else if (mLastLocation != null) {
		    			setLocationText(mLastLocation);
		    		}
		    	} else {
		    		_autoMAJ = false;
		    	}
		    }
		});
		
		// Listener for validate departure
		_validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				// On saisit les données depuis la saisie manuelle ou automatique
				if (_auto.isChecked()) {
					// The newest update wins over the last known fix. With neither fix, a toast is
					// shown and the activity stays open.
					if (mCurrentLocation != null) {
						double lon = mCurrentLocation.getLongitude();
						double lat = mCurrentLocation.getLatitude();
						saveKM(_address, lon, lat);
						// Quitter l'activité
						quitActivity();
					} else if (mLastLocation != null) {
						double lon = mLastLocation.getLongitude();
						double lat = mLastLocation.getLatitude();
						saveKM(_address, lon, lat);
						// Quitter l'activité
						quitActivity();
					} else {
						Toast.makeText(KMGetLocationActivity.this, getString(R.string.km_validateError), Toast.LENGTH_LONG).show();
					}
				} else {
					// Manual mode saves only after the search button has geocoded the text; typing
					// text without searching leaves mManualLocation unset.
					if (mManualLocation != null) {
						double lon = mManualLocation.getLongitude();
						double lat = mManualLocation.getLatitude();
						saveKM(_addressManual, lon, lat);
						// Quitter l'activité
						quitActivity();
					} else {
						Toast.makeText(KMGetLocationActivity.this, getString(R.string.km_validateError), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		// Titre ecran arrivée
		if (_type == 2) {
			getActionBar().setTitle("Adresse d'arrivée");
		}
	}

	
	// ----- Google Maps & Location -----------------------------------------------------------
	
	@Override
	public void onResume() {
		super.onResume();
		// The client connects asynchronously, so on the first resume it is usually not connected
		// yet. onConnected then starts the updates. mLocationRequest stays null until onConnected
		// runs.
		if (mGoogleApiClient.isConnected()) {
			startLocationUpdates();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mGoogleApiClient.isConnected()) {
			stopLocationUpdates();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client connected in onCreate is released with the screen.
		mGoogleApiClient.disconnect();
	}
	
	
	// ----- Action bar ---------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour = true;
		switch(item.getItemId()){   
			case android.R.id.home:
				// Réponse à l'application
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);  
				// Quitter l'activité
				finish();
			 	break;
			default:
				retour = super.onOptionsItemSelected(item);
			 	break;
		}
		return retour; 
	}
	
	
	// ----- Basic functions -----------------------------------------------------------------
	
	// Quitter l'activité
	public void quitActivity() {
      	// The result is always RESULT_CANCELED with no data. The saved KM reaches the caller
      	// through KMManager, not through this intent.
      	Intent returnIntent = new Intent();
      	setResult(RESULT_CANCELED, returnIntent);
      	finish();
	}
	
	// Récupération adresse manuelle
	public void getManualAddress() {
		_manualLocTxt = _enterManualLoc.getText().toString();
		if (_manualLocTxt.compareTo("") != 0) {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			List<Address> addresses = null;
			try {
				// At most one match is asked for. On IOException the list stays null and the error
				// toast is shown.
				addresses = geocoder.getFromLocationName(_manualLocTxt, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (addresses != null && addresses.size() > 0) {
				mManualLocation = addresses.get(0);
				_addressManual = mManualLocation.getAddressLine(0);
				if (mManualLocation.getAddressLine(1) != null) {
					_addressManual = _addressManual + ", " + mManualLocation.getAddressLine(1);
				}
				if (mManualLocation.getAddressLine(2) != null) {
					_addressManual = _addressManual + ", " + mManualLocation.getAddressLine(2);
				}
				// On sélectionne l'adresse manuelle
				_manual.setChecked(true);
				// Mettre à jour la map
				setMarker(mManualLocation);
				// Cacher le clavier
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(_enterManualLoc.getWindowToken(), 0);
			} else {
				Toast.makeText(KMGetLocationActivity.this, getString(R.string.km_findLocError), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void saveKM(String address, double lon, double lat) {
		// Nouveau KM
		if (_new) {
			// On écrit l'index du KM (ID)
			SharedPreferences.Editor prefsEditor = _prefs.edit(); 
			prefsEditor.putInt("km_id", _id);
			prefsEditor.commit();
			_new = false;
		} 
		// Only the coordinate slot matching _type is written, so the other end of the path keeps
		// its saved values.
		_km.setId(_id);
		if (_type == 1) {
			_km.setAdd_1(address);
			_km.setLon_1(lon);
			_km.setLat_1(lat);
		} else {
			_km.setAdd_2(address);
			_km.setLon_2(lon);
			_km.setLat_2(lat);
		}
		// Distance calculée si on a trouvé les deux adresses
		if (_km.getLat_1() != 0 && _km.getLat_2() != 0) {
			_km.setDist(_kmManager.getDistanceInfo(_km.getLat_1(), _km.getLon_1(), _km.getLat_2(), _km.getLon_2()));	
		}
		_kmManager.saveKM(_km);
	}
	
	// Définir le texte avec l'adresse actuelle
	public void setLocationText(Location location) {
		// _address is set before setMarker runs, so the marker title shows the new address.
		_address = getGeoAdress(location);
		String styledText = getString(R.string.km_current_location) + _address;
		_getCurrentLocText.setText(Html.fromHtml(styledText));
		
		// Mettre à jour la map si on utilise l'adresse automatique
		if (_autoMAJ) {
			setMarker(location);
		}
	}
	
	
	// ----- Geolocation --------------------------------------------------------------------
	
	// Build Google API client
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	// Setup request parameters
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(INTERVAL);
		mLocationRequest.setFastestInterval(FAST_INTERVAL);
		mLocationRequest.setPriority(PRIORITY);
	}
	
	// Start location updates
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	// Stop location updates
	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}
	
	// On connect - Google API initialisation
	@Override
	public void onConnected(Bundle connectionHint) {
		// Create location request
		createLocationRequest();
		// Get last location known
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		// Display the address from last location known
		if (mLastLocation != null) {
			// The address is set before getMapAsync so the marker created in onMapReady gets it as
			// its title. The map callback is requested only when a last known fix exists.
			_address = getGeoAdress(mLastLocation);
			// Setup google map
			_mapFragment.getMapAsync(this);
		}
		// Start updates location
		startLocationUpdates();
	}
	
	// New location
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
		// Display location
		setLocationText(mCurrentLocation);
	}
	
	// Fail connection
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	// Connection suspended
	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	
	// ----- Google Map ---------------------------------------------------------------------
	
	// Récupérer adresse
	public String getGeoAdress(Location loc) {
		String address = "";
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;
		try {
			// A reverse lookup for one result. On IOException or no match, the method returns "".
			addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (addresses != null && addresses.size() > 0) {
			Address addr = addresses.get(0);
			address = String.format("%s, %s, %s",
					addr.getMaxAddressLineIndex() >= 0 ? addr.getAddressLine(0) : "",
					addr.getLocality(),
					addr.getCountryName());
		} 
		return address;
	}
	
	// Map ready
	@Override
	public void onMapReady(GoogleMap map) {
		// On récupère la map
		_map = map;
		
		// On remplace en fonction de l'existance de l'adresse manuelle si c'est la première fois qu'on ouvre l'activité
		if (_kmManager.existingKM(_id) && _first) {
			// On récupère l'adresse manuelle
			getManualAddress();
		} else {
			// On met à jour le marker sur la map au chargement
			if (mCurrentLocation != null) {
				_marker = map.addMarker(new MarkerOptions().position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())).title(_address));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), ZOOM));
			} else if (mLastLocation != null) {
				_marker = map.addMarker(new MarkerOptions().position(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())).title(_address));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), ZOOM));
			}
		}
		// On change la valeur du flag
		_first = false;
	}
	
	// Mettre à jour le marker sur la map
	public void setMarker(Location loc) {
		// Position
		LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
		// MàJ du marker
		if (_marker == null) {
			_marker = _map.addMarker(new MarkerOptions().position(latLng).title(_address));
		} else {
			_marker.setPosition(latLng);
			_marker.setTitle(_address);
		}
		// MàJ de la map
		_map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
	}
	
	// Mettre à jour le marker sur la map
	public void setMarker(Address loc) {
		// Position
		LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
		// MàJ du marker
		if (_marker == null) {
			_marker = _map.addMarker(new MarkerOptions().position(latLng).title(_addressManual));
		} else {
			_marker.setPosition(latLng);
			_marker.setTitle(_addressManual);
		}
		// MàJ de la map
		_map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
	}
}
