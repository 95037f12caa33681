/*
 * Loads the user's three push-notification choices (download, upload, news) from the web service
 * into switches, and saves them back when the save button is tapped. A "type" of "CUSTOMER" marks
 * the user as a customer, and any other type marks a provider. The provider id comes from the
 * providerId string resource. Both web service calls run synchronously on the thread that calls
 * them.
 */
package com.activity.ace;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.alribex.base.PushUserInfo;
import com.google.gson.Gson;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{
	
	private WebService _webService;
	private WSConnection _connectData;
	private String _type;
	private String _userKey = "";
	private String _providerID;
	private Boolean _isProvider = true;
	private int _idProvider = 0;
	Button _saveButton = null;
	Switch _downloadChoose = null;
	Switch _uploadChoose = null;
	Switch _newsChoose = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_settings);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		_webService = new WebService();
		
		Gson gson = new Gson();
		String data = this.getIntent().getExtras().getString("connectData");
		_type = this.getIntent().getExtras().getString("type");
		_connectData = gson.fromJson(data, WSConnection.class);
		// The comparison ignores case. A null "type" extra throws here.
		if(_type.equalsIgnoreCase("CUSTOMER")) _isProvider = false;
		
		_providerID = getResources().getString(R.string.providerId);
		// A non-numeric providerId resource makes parseInt throw and ends onCreate.
		_idProvider = Integer.parseInt(_providerID);
		_userKey = _connectData.getUserKey();
		
		_saveButton = findViewById(R.id.SaveSettings);
		_downloadChoose = findViewById(R.id.DownloadSettingsSwitch);
		_uploadChoose = findViewById(R.id.UploadSettingsSwitch);
		_newsChoose = findViewById(R.id.NewsSettingsSwitch);
		
		// If the call throws or returns null, the switches keep their layout defaults.
		try {
			PushUserInfo pushUserInfo = _webService.getpushusersettings(_isProvider, _userKey, _idProvider);
			if(pushUserInfo != null){
				_downloadChoose.setChecked(pushUserInfo.getDownload());
				_uploadChoose.setChecked(pushUserInfo.getUpload());
				_newsChoose.setChecked(pushUserInfo.getNews());
			}
			
			
		} catch (Exception e) { e.printStackTrace(); }
		
		_saveButton.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v){
	    // Only the save button is handled. Other views routed here are ignored.
	    switch (v.getId()) {
	    case R.id.SaveSettings:
	    	savePrefNotif();
	    	break;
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
		boolean result;
		int id = item.getItemId();
		switch (id) {
			// Up closes the screen without setting a result. Other items fall through to
			// BaseActivity's menu routing.
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void savePrefNotif(){
		Boolean download = false;
		Boolean upload = false;
		Boolean news = false;
		
		// Each flag mirrors its switch's checked state.
		if(_downloadChoose.isChecked()) download = true;
		if(_uploadChoose.isChecked()) upload = true;
		if(_newsChoose.isChecked()) news = true;
		
		// The message starts as the success text and becomes the error text only if the call
		// throws. The dialog is shown in both cases. Note that setPushUserSettings takes the
		// provider id before the user key, the reverse of getpushusersettings.
		String message = getString(R.string.PopUpSettings);
		try {
			_webService.setPushUserSettings(_isProvider, _idProvider, _userKey, download, upload, news);
			
		} catch (Exception e) { e.printStackTrace(); message = getString(R.string.PopUpSettingsError); }
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("Ok", null);
       	builder.setMessage(message);
        builder.show();
	}
	
	
	
	
}
