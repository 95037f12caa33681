/*
 * Shows a list of news items fetched from a web service for a provider or customer account, and
 * opens one item in a detail screen when it is tapped. onCreate reads the serialized connection
 * and the account type from the launching intent, normalizes the type, picks the provider id and
 * starts MyAsyncTask. The task shows a cancelable progress dialog, locks the orientation and
 * fetches up to 50 items in the background. When it finishes, it restores the orientation and
 * hands the list to loadListActuality, which binds it to the ListView and registers this activity
 * as the click listener.
 */
package com.activity.ace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.Actuality;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.List;

public class ListNewsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView _newsList;
	private String _providerID;
	private String _type;
	ProgressDialog dialog;
	List<Actuality> _actuality = null;
	List<Actuality> _listActuality = null;
	private WSConnection _connectData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent); 
		setContentView(R.layout.activity_list_news);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Gson gson = new Gson();
		
		// Get information from last activity
		String data = getIntent().getExtras().getString("connectData");
		_type = getIntent().getExtras().getString("type");
		_connectData = gson.fromJson(data, WSConnection.class);
		
		// Customer accounts need a provider id for the customer news call; "CUSTOMER" reads it
		// from the "providerID" extra and "CustomerUser" from "PROVIDER_ID".
		if (_type.equalsIgnoreCase("CUSTOMER"))
		{
			_providerID = getIntent().getExtras().getString("providerID");
		}
		
		if (_type.trim().equalsIgnoreCase("CustomerUser"))
		{
			_providerID = getIntent().getExtras().getString("PROVIDER_ID");
		}
		
		// "ProviderUser" becomes "PROVIDER" so doInBackground takes the provider branch; every
		// other type takes the customer branch, which parses _providerID as an integer.
		if (_type.trim().equalsIgnoreCase("ProviderUser"))
		{
			_type = "PROVIDER";
		}
		
		task = new MyAsyncTask();
	    task.execute();

	}

	/**
	 * Kept as a field so the dialog's cancel listener can reach the running task.
	 */
	MyAsyncTask	task = null;
	public class MyAsyncTask extends AsyncTask<Void, Integer, List<Actuality>> {
		/**
		 * Set to false by onCancelled and checked once, before the request starts.
		 */
		private volatile boolean running = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lockScreenOrientation();
			dialog = ProgressDialog.show(ListNewsActivity.this, getString(R.string.title_activity_list_news), getString(R.string.Loading));
			dialog.setCancelable(true);
			
			// Asyntask will be stop if popup is caneled by user
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    
			    @Override
			    public void onCancel(DialogInterface dialog)
			    {
			        // Cancelling the task means AsyncTask calls onCancelled instead of
			        // onPostExecute, so the list is never bound; finish then closes the screen.
			        task.cancel(true);
			    	finish();
			    }
			});
		}
		
		@Override
	    protected void onCancelled() {
	        running = false;
	    }

		@Override
		protected List<Actuality> doInBackground(Void... notused) {
			List<Actuality> result = null;
			
			if (running)
			{
				WebService ws = new WebService();
				
				// If either call throws, the error is only printed and _listActuality keeps its
				// previous value, which is null on the first run.
				if (_type.equalsIgnoreCase("PROVIDER"))
				{
					// Load provider news
					try {
						_listActuality = ws.getPActuality(_connectData.getUserKey(), 50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					// Load customer news
					try {
						_listActuality = ws.getCActuality(_connectData.getUserKey(), Integer.parseInt(_providerID), 50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				result = _listActuality;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Actuality> result) {	
			dialog.dismiss();
			unlockScreenOrientation();
			loadListActuality(result);
		}
		
	    /**
	     * Pins the current orientation so the screen does not rotate while the dialog is shown;
	     * any orientation other than portrait maps to landscape.
	     */
	    private void lockScreenOrientation() {
	        int currentOrientation = getResources().getConfiguration().orientation;
	        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        } else {
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
	    }
	    private void unlockScreenOrientation() {
	        // SENSOR lets the orientation follow the device again.
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    }

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Gson gson = new Gson();
		Intent listNews = new Intent(ListNewsActivity.this, ListNewsActivityChild.class);
		// position indexes _actuality, the same list the adapter displays, so the tapped row and
		// the serialized item match.
		String data = gson.toJson(_actuality.get(position));
		listNews.putExtra("actuality", data);
		startActivity(listNews);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				// If panel item is closed, close current activity and return to previous activity
				finish();
				return true;

			default:
				// Pass through any other request
				return super.onOptionsItemSelected(item);
		}
	}

	private void loadListActuality(List<Actuality> p_listActuality)
	{
		// A null list, from a failed request or a skipped fetch, goes to WSTools.lostConnection
		// instead of filling the view.
		if (p_listActuality != null) {
        	_actuality = p_listActuality;
        	_newsList = findViewById(R.id.newsList);
            ActualityAdapter adapter = new ActualityAdapter(this, _actuality);
            _newsList.setAdapter(adapter);
            _newsList.setOnItemClickListener(this);
        }
		else
		{
			WSTools tools = new WSTools();
			tools.lostConnection();
		}
	}
}
