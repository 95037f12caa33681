/*
 * The screen takes the target folder, provider id and login answer from its intent extras, then
 * starts one UploadTask at once. The task shows a progress dialog, sends each shared URI to
 * WebService one after another on a background thread, and combines every result into _sent. On
 * the main thread it then dismisses the dialog, shows one toast for the whole batch and finishes
 * with RESULT_OK. copy turns content URIs into cache files so the upload always receives a File.
 */
package com.activity.ace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import com.activity.valexp.R;
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Uploads the shared file or files to the folder chosen in SelectFolderActivity, then sets the
 * application's send flag so every picker level finishes when it resumes, and closes.
 */
public class ShareIntentActivity extends Activity {

	int _status = 0;
	int _folderId = 0;
	String _userKey = "";
	String _providerId = "";
	ProgressDialog _dialog = null;
	/**
	 * Starts true and is only ever AND-ed with upload results, so it ends true only if every
	 * upload returned true; an empty list of files leaves it true.
	 */
	boolean _sent = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);

		// Same extras as SelectFolderActivity: "status" 1 means a single "file_uri" Parcelable, any
		// other value an ArrayList under the same key.
		Bundle extras = getIntent().getExtras();
		_status = extras.getInt("status");
		_folderId = extras.getInt("folderId");
		_providerId = extras.getString("providerID");
		// Only the user key of the decoded login answer is kept; it is passed to every upload
		// request.
		WSConnection connectData = new Gson().fromJson(extras.getString("connectData"), WSConnection.class);
		_userKey = connectData.getUserKey();

		// The task reads the fields set above, so they must be filled before execute is called.
		new UploadTask().execute();
	}

	class UploadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Kept in a field so onPostExecute can dismiss the same dialog.
			_dialog = ProgressDialog.show(ShareIntentActivity.this, getString(R.string.share_dialogTitle2),
					getString(R.string.share_dialogText));
		}

		@Override
		protected Void doInBackground(Void... params) {
			WebService ws = new WebService();
			ArrayList<Parcelable> files = new ArrayList<Parcelable>();
			if (_status == 1) {
				files.add(getIntent().getExtras().getParcelable("file_uri"));
			} else {
				files = getIntent().getParcelableArrayListExtra("file_uri");
			}
			for (Parcelable parcel : files) {
				Uri uri = (Uri) parcel;
				// A content URI has no usable file path, so its bytes are first copied into the
				// cache directory; any other scheme is treated as a plain file path.
				File file = "content".equals(uri.getScheme()) ? copy(ShareIntentActivity.this, uri) : new File(uri.getPath());
				// The upload call is evaluated before _sent, so an earlier failure does not
				// short-circuit the files after it; for example, results true, false, true still
				// send all three and leave _sent false.
				_sent = ws.sendPostUploadRequest(_userKey, Integer.toString(_folderId), _providerId, file) && _sent;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			_dialog.dismiss();
			// One toast covers the whole batch: a single failed file shows the failure text even
			// if the others were sent.
			Toast.makeText(getApplicationContext(), getString(_sent ? R.string.FileUploaded : R.string.FileNotUploaded), Toast.LENGTH_SHORT).show();
			((MyCompanyFiles) getApplication()).setSend(true);
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	/** A content:// file, read through the ContentResolver into the cache under the name its provider gives. */
	public static File copy(Context context, Uri uri) {
		// Try-with-resources closes both the cursor and the stream. The query asks only for the
		// display name column.
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
				InputStream in = context.getContentResolver().openInputStream(uri)) {
			// The display name is read from the first row, which is assumed to be there.
			cursor.moveToFirst();
			// The copy takes the provider's display name, so two shares of files with the same
			// name reuse one cache file, and the second copy overwrites the first.
			File file = new File(context.getCacheDir(), cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
			FileUtils.copyInputStreamToFile(in, file);
			return file;
		} catch (IOException e) {
			Log.e("ShareIntentActivity", "cannot read " + uri, e);
			// When reading fails, the raw URI path is returned as a File, and the caller uploads
			// that.
			return new File(uri.getPath());
		}
	}
}
