/*
 * Uploads shared files to a storage chosen by the user. On create, a background task fetches the
 * user's storages for the provider id read from resources. With exactly one storage the upload
 * starts at once; otherwise the list is shown and a tap uploads to that storage. The upload task
 * locks the orientation and shows a progress dialog. It then sends the intent's Uris according to
 * the "status" extra, toasts the outcome and finishes. list_storage is shared by both tasks and
 * the adapter.
 */
package com.alribex.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.ace.ShareIntentActivity;
import com.activity.valexp.R;
import com.norlelix.alerterh.Storage;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class Activity_choisir_storage_kn extends Activity {

	/**
	 * Starts empty and is replaced by the fetched list. If the fetch throws a protocol or I/O
	 * error it stays empty, and the screen shows an empty list with no upload.
	 */
	List<Storage> list_storage = new ArrayList<Storage>();
	ListView list_view;
	String userkey;
	depot_fichier depot_task;
	String strProviderId="";
	int providerid = 0;
	/**
	 * 2 means file_uri holds a Parcelable list, 1 means a single Uri.
	 */
	public int _status = 0;
	public ProgressDialog _dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity_choisir_storage);

		Intent intent = getIntent();
		userkey = intent.getExtras().getString("userkey");
		// If the resource is not numeric, providerid stays 0 and the storage fetch still runs with
		// 0.
		try{
			strProviderId = getResources().getString(R.string.providerId);
			providerid=Integer.parseInt(strProviderId);
		}catch(Exception e){
			Log.i("Error Exception", "Error Exception");
		}

		// The task is started only after list_view and _status are set, because onPostExecute and
		// the upload read both.
		Mytask_storage task = new Mytask_storage();
		list_view = findViewById(R.id.list_storage);
		_status = getIntent().getExtras().getInt("status");
		
		task.execute();

	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links. For example, with dataDir
	 * /data/data/pkg, the path /data/data/pkg/../pkg/files/x becomes /data/data/pkg/files/x and
	 * matches. Appending the separator keeps /data/data/pkgother/x from matching. If either path
	 * cannot be resolved, the method returns true and the file is skipped.
	 */
	private boolean isInsideAppData(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_choisir_storage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class Mytask_storage extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			WebService ws = new WebService();
			try {
				// Runs on a worker thread. Only ClientProtocolException and IOException are
				// caught, so any other exception from the fetch propagates.
				list_storage = ws.getliststorage(userkey, providerid);
				Log.i("list storage", list_storage.toString());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			Log.i("setbaseadapter", list_storage.toString());
			
			// a single storage is used directly, without showing the list
			if(list_storage.size() == 1) {
				new depot_fichier(list_storage.get(0).getId()).execute();
			}else {	
				StorageAdapter adapter =new StorageAdapter();
				list_view.setAdapter(adapter);
				adapter.notifyDataSetChanged();
	
				list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick( AdapterView<?> parent,
											 View view, int position, long id) {
	
						// Adapter rows map one to one onto list_storage, so position indexes it
						// directly.
						int storageid = (list_storage.get(position).getId());
						depot_fichier depot_task = new depot_fichier(storageid);
						depot_task.execute();
						
					}
				});

			}
		}

	}

	class StorageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_storage.size();
		}

		@Override
		public Object getItem(int position) {
			return list_storage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list_storage.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is never reused.
			View row = getLayoutInflater().inflate(R.layout.item_list_storage,
					parent, false);
			TextView text = row.findViewById(R.id.storage);
			text.setText(list_storage.get(position).getName());
			return row;
		}

	}

	class depot_fichier extends AsyncTask<Void, Void, Void> {

		int storage;
		/**
		 * Starts true and is combined with each upload result. The upload call is placed before
		 * "&& sent" so that it still runs after an earlier failure, while any single false result
		 * keeps the overall result false.
		 */
		boolean sent = true;

		public depot_fichier(int id) {
			storage = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
      		lockScreenOrientation();
			String title = getString(R.string.share_dialogTitle2);
			_dialog = ProgressDialog.show(Activity_choisir_storage_kn.this, title, getString(R.string.share_dialogText));
			// With the dialog not cancelable, Back cannot dismiss it. The cancel listener below
			// fires only if the dialog is cancelled from code.
			_dialog.setCancelable(false);
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					depot_task.cancel(true);
					finish();
				}
			});
			_dialog.show();	
		}

		@Override
		protected Void doInBackground(Void... params) {
			WebService ws = new WebService();
			// The application's type value is passed to every upload call.
			int type=((MyCompanyFiles) getApplication()).getType();
			// Status 2 uploads each Uri in the list, status 1 uploads the single Uri, and any
			// other status uploads nothing. Files under the app's own data directory are skipped
			// silently; a content:// Uri is uploaded from its copy in the cache.
			if(_status==2){
				// A missing list extra makes the loop below throw.
				ArrayList<Parcelable> list = getIntent().getParcelableArrayListExtra("file_uri");
				for(Parcelable parcel:list){
					Uri uri = (Uri)parcel;
					// The File is built from the Uri's path alone, and it feeds the app-data
					// check.
					File file = new File(uri.getPath());
					if(!isInsideAppData(file)){
						sent = ws.Depot_ndf_rk(userkey, "" + storage, "content".equals(uri.getScheme()) ? ShareIntentActivity.copy(Activity_choisir_storage_kn.this, uri) : file, type) && sent;
					}
				}	
			}else if (_status ==1){
				Uri uri = getIntent().getExtras().getParcelable("file_uri");
				File file = new File(uri.getPath());
				if(!isInsideAppData(file)){
					sent = ws.Depot_ndf_rk(userkey, "" + storage, "content".equals(uri.getScheme()) ? ShareIntentActivity.copy(Activity_choisir_storage_kn.this, uri) : file, type) && sent;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			_dialog.dismiss();
			// The success toast appears even if every file was skipped; a failed upload is told.
			Toast.makeText(getApplicationContext(), getString(sent ? R.string.FileUploaded : R.string.FileNotUploaded), Toast.LENGTH_SHORT).show();
			finish();
      		unlockScreenOrientation();
		}
		
		// keeps the current orientation while the upload runs
		private void lockScreenOrientation()
		{
			// Any orientation other than portrait, including undefined, locks to landscape.
			int currentOrientation = getResources().getConfiguration().orientation;
		    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    } else {
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    }
		}
		
		private void unlockScreenOrientation()
		{
		  // SENSOR hands orientation back to the device sensor after the upload.
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

}
