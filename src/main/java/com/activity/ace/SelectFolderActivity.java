/*
 * Lets the user walk down a folder tree fetched from the web service and confirm a destination
 * folder for one or more shared files. Each level is a new instance of this activity. Tapping a
 * subfolder starts a child instance with that folder's id and name, and confirming passes the
 * folder and the same extras on to ShareIntentActivity. Any result from a child, or the
 * application's send flag on resume, finishes an instance with RESULT_OK, so the chain of
 * instances closes level by level. At the root (folder id 0) the validate text and button are
 * hidden, so nothing can be confirmed there.
 */
package com.activity.ace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.Folder;
import com.norlelix.ws.v1.FolderDataPackageBis;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.ArrayList;
import java.util.List;

public class SelectFolderActivity extends BaseActivity{
	
	TextView _text = null;
	Button _button = null;
	ListView _list = null;
	int _folderId = 0;
	String _userId = "";
	int _providerId = 0;
	WebService _ws = null;
	int _status = 0;
	String _type = "";
	String _data = "";
	FolderDataPackageBis _folderData = null;
	List<Folder> _subFolders = null;
	List<String> _subFolderNames = null;
	String _providerName = "";
	String _folderName = "";
	TextView _listLabel = null;	
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_select_folder);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		_text = findViewById(R.id.validateFolderTxt);
		_button = findViewById(R.id.validatefolderButton);
		_list = findViewById(R.id.browseFolder);		
		_listLabel = findViewById(R.id.browseFolderTxt);
  
		// Permitting everything lets the synchronous getFoldersWrite call below do network access
		// on the main thread, which the platform's default thread policy rejects.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		_ws = new WebService();
		
		// The "status" value chooses the form of the file_uri extra: 1 means one Parcelable Uri,
		// any other value means a Parcelable list. It is forwarded unchanged to every child
		// instance.
		_status = this.getIntent().getExtras().getInt("status");
		Gson gson = new Gson();
		_data = this.getIntent().getExtras().getString("connectData");
		_type = this.getIntent().getExtras().getString("type");
		WSConnection connectData = gson.fromJson(_data, WSConnection.class);
		// providerID arrives as a String and is parsed here, so a non-numeric value throws from
		// onCreate. For any other type _providerId stays 0, and that 0 is sent to the web service.
		if(_type.equalsIgnoreCase("CUSTOMER")){
			_providerId = Integer.parseInt(this.getIntent().getExtras().getString("providerID")); 
			_providerName = this.getIntent().getExtras().getString("providerName");
		}
		_userId = connectData.getUserKey();
		
		// A missing folderId means 0, the root, and a missing folderName falls back to "Racine",
		// which becomes the action bar title.
		_folderId = this.getIntent().getExtras().getInt("folderId", 0);
		_folderName = this.getIntent().getExtras().getString("folderName", "Racine");
		getActionBar().setTitle(_folderName);
		
		if(_folderId == 0){
			_text.setVisibility(View.GONE);
			_button.setVisibility(View.GONE);
		}
		
		Log.v("folder, provider: ", _folderId + ", " + _providerId);
		
		// On failure _folderData stays null, so the list is left without an adapter and _listLabel
		// stays visible.
		try {
		    _folderData = _ws.getFoldersWrite(_userId, _folderId, _providerId);
		} catch (Exception e) { e.printStackTrace(); };
		
	    // A null subfolder list hides the label. An empty list keeps the label and shows an empty
	    // list.
	    if(_folderData != null){
	    	_subFolders = _folderData.getSubfolders();
	    	if(_subFolders != null){
				_subFolderNames = new ArrayList<String>();
				// Names are added in the same order as _subFolders, so a list position indexes
				// both lists.
				for (Folder folder : _subFolders) _subFolderNames.add(folder.getName());
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,  _subFolderNames);
				_list.setAdapter(adapter);
	    	} else _listLabel.setVisibility(View.GONE);
	    }
		
		// Confirms the folder this screen shows. The instance reports RESULT_OK, and its current
		// _folderId is forwarded with the same extras. providerID is turned back into a String so
		// the receiver can parse it the same way onCreate does.
		_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vue) {
				Intent returnIntent = new Intent();
		        setResult(RESULT_OK, returnIntent);
		        finish();
		        
		        Intent shareIntentActivity = new Intent(SelectFolderActivity.this, ShareIntentActivity.class);
		        shareIntentActivity.putExtra("type", _type);
		        shareIntentActivity.putExtra("connectData", _data);
		        shareIntentActivity.putExtra("providerID", Integer.toString(_providerId));
		        shareIntentActivity.putExtra("providerName", _providerName);
		        shareIntentActivity.putExtra("folderId", _folderId);
				shareIntentActivity.putExtra("status", _status);
				if(_status == 1){
					Parcelable fileUri = getIntent().getExtras().getParcelable("file_uri");
					shareIntentActivity.putExtra("file_uri", fileUri);
				}else {
					ArrayList<Parcelable> filesList = getIntent().getParcelableArrayListExtra("file_uri") ;
					shareIntentActivity.putParcelableArrayListExtra("file_uri", filesList);
				}
				startActivityForResult(shareIntentActivity, 1);
			}
		});
		
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		        // The tapped subfolder overwrites _folderId and _folderName before nextFolder
		        // reads them into the extras.
		        _folderId = _subFolders.get(position).getId();
		        _folderName = _subFolders.get(position).getName();
		        nextFolder();
		    }
		});
	}
	
	/**
	 * Builds the same extras as the confirm button, plus folderName, and starts a new instance for
	 * the selected subfolder. Its result returns to onActivityResult with request code 1.
	 */
	public void nextFolder(){
		Intent selectFolderActivity = new Intent(SelectFolderActivity.this, SelectFolderActivity.class);
		selectFolderActivity.putExtra("type", _type);
		selectFolderActivity.putExtra("connectData", _data);
		selectFolderActivity.putExtra("providerID", Integer.toString(_providerId));
		selectFolderActivity.putExtra("providerName", _providerName);
		selectFolderActivity.putExtra("folderId", _folderId);
		selectFolderActivity.putExtra("folderName", _folderName);
		selectFolderActivity.putExtra("status", _status);
		if(_status == 1){
			Parcelable fileUri = getIntent().getExtras().getParcelable("file_uri");
			selectFolderActivity.putExtra("file_uri", fileUri);
		}else {
			ArrayList<Parcelable> filesList = getIntent().getParcelableArrayListExtra("file_uri") ;
			selectFolderActivity.putParcelableArrayListExtra("file_uri", filesList);
		}
		startActivityForResult(selectFolderActivity, 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		switch (id) {
			// Up reports RESULT_CANCELED. The parent's onActivityResult ignores the code and still
			// finishes with RESULT_OK.
			case android.R.id.home:
				Intent returnIntent = new Intent();
		        setResult(RESULT_CANCELED, returnIntent);
		        finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// super inflates the shared base menu, and returning true displays it.
		super.onCreateOptionsMenu(menu);
		return true;
	}	
	
	@Override
	protected void onResume(){
		super.onResume();
		// The cast requires the application class to be MyCompanyFiles. Once its send flag is set,
		// every instance that resumes finishes with RESULT_OK.
		MyCompanyFiles publicData = (MyCompanyFiles) getApplication();
		boolean send = publicData.isSend();
		if(send){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
