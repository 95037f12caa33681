/*
 * Lets the user upload a file to one of their storages on the server and, when the upload came
 * from an HR alert, marks that alert as shared. onCreate reads the file path, alert id, alert type
 * and user key from the launching intent and the provider id from resources, then starts
 * Mytask_storage to fetch the storage list in the background. When exactly one storage comes back,
 * the upload starts at once; otherwise the list is shown and a tap starts it. depot_fichier does
 * the upload behind a progress dialog with the orientation locked, reports the result in a toast
 * and closes the activity.
 */
package com.norlelix.alerterh;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.activity.valexp.R;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class Activity_choisir_storage extends Activity {

    Mytask_storage task;
    /**
     * Filled by Mytask_storage on a background thread and read on the UI thread by the adapter and
     * the tap handler; it stays null when the fetch throws, which onPostExecute checks before
     * using it.
     */
    List<Storage> list_storage;
    String userkey;
    String strProviderId = "";

    String strAlertRhId = "";
    /**
     * Stays 0 when no alert id is passed; depot_fichier only marks a stored alert as shared for
     * ids above 0.
     */
    int alertRhId = 0;

    depot_fichier depot_task;
    Alerte alerte;
    /**
     * Provider id sent with the storage-list request; it stays 0 if the providerId resource cannot
     * be parsed.
     */
    int providerid = 0;
    String path;
    /**
     * Progress dialog shown by depot_fichier during an upload and dismissed in its onPostExecute.
     */
    public ProgressDialog _dialog = null;
    ListView list_view;

    /**
     * Alert type forwarded to the server along with the uploaded file.
     */
    String typeAlertRh = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("Activity_choisir_storage onCreate ", "Début");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_choisir_storage);

        ActionBar actionBar = getActionBar();
        actionBar.setIcon(android.R.color.transparent);

        Intent intent = getIntent();
        // The launching intent is expected to carry extras; this path names the file that is
        // uploaded later.
        path = intent.getExtras().getString("path");

        strAlertRhId = intent.getExtras().getString("strAlertRhId");
        // A null or empty id leaves alertRhId at 0, so no stored alert is updated after the
        // upload.
        if (strAlertRhId != null && !strAlertRhId.isEmpty()) {
            alertRhId = Integer.parseInt(strAlertRhId);
        }
        Log.v("Activity_choisir_storage onCreate ", "Try - strAlertRhId = " + strAlertRhId);

        typeAlertRh = intent.getExtras().getString("Type_Alerte_RH");

        userkey = intent.getExtras().getString("userkey");

        Log.v("Activity_choisir_storage onCreate ", "path - " + path);
        Log.v("Activity_choisir_storage onCreate ", "userkey - " + (userkey != null ? "set" : "null"));


        // A parse failure is only logged, so the storage list is then requested with provider id
        // 0.
        try {
            Log.v("Activity_choisir_storage onCreate ", "try - Début");
            strProviderId = getResources().getString(R.string.providerId);
            providerid = Integer.parseInt(strProviderId);
            Log.v("Activity_choisir_storage onCreate ", "try - Fin");
        }
        catch(Exception e) {
            Log.v("Activity_choisir_storage onCreate ", "Error Exception - " + e);
        }



        Log.v("Activity_choisir_storage onCreate ", "Before task");
        task = new Mytask_storage();
        list_view = findViewById(R.id.list_storage);
        // The fetch runs off the UI thread; its result is handled in Mytask_storage.onPostExecute
        // back on the UI thread.
        task.execute();

        Log.v("Activity_choisir_storage onCreate ", "Fin");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_choisir_storage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads list_storage directly, so it is only set as adapter once the list is known to be
     * non-null; getItemId returns the server storage id, and each row is inflated fresh and shows
     * only the storage name.
     */
    class StorageAdapter extends BaseAdapter // classe permettant d'inserer les éléments dans la listview
    {
        @Override
        public int getCount() {

            return list_storage.size() ;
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
            View view = getLayoutInflater().inflate(R.layout.item_list_storage, parent, false);
            TextView text = view.findViewById(R.id.storage);
            text.setText(list_storage.get(position).getName());

            return view;
        }
    }


    /**
     * Uploads the file at path to one storage; a new instance is built for each upload with the
     * chosen storage id and the alert id to mark.
     */
    class depot_fichier extends AsyncTask<Void, Void, Void> {
        int storageId;
        int myAlertRhId;
        /**
         * Set in doInBackground and read in onPostExecute to choose the toast text.
         */
        UploadResult myUploadResult;

        public depot_fichier(int id, int idAlert) {
            Log.v("Activity_choisir_storage depot_fichier", "depot_fichier - id = " + id + " myAlertRhId = " + myAlertRhId);
            storageId = id;
            myAlertRhId = idAlert;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locking the current orientation keeps a rotation from recreating the activity while
            // the dialog and upload are running; onPostExecute releases the lock.
            lockScreenOrientation();

            Log.v("Activity_choisir_storage depot_fichier", "onPreExecute - Début");
            String title = getString(R.string.share_dialogTitle2);

            _dialog = ProgressDialog.show(Activity_choisir_storage.this, title, getString(R.string.share_dialogText));

            // The user cannot dismiss the dialog, so it stays up until onPostExecute.
            _dialog.setCancelable(false);
            _dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    depot_task.cancel(true);
                    finish();
                }});
            Log.v("Activity_choisir_storage depot_fichier", "onPreExecute - Fin");

            _dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.v("Activity_choisir_storage doInBackground ", "myAlertRhId = " + myAlertRhId);

            WebService ws = new WebService();

            // The storage id is sent as a string, and the upload runs synchronously on this
            // background thread.
            myUploadResult = ws.DepotAlerteRH(userkey , ""+storageId, new File(path), typeAlertRh);

            // The local alert is only marked when an alert id above 0 was given and the server
            // reports success; a failed upload leaves it unshared.
            if (myAlertRhId > 0 && myUploadResult.getSuccess()) {
                Log.v("Activity_choisir_storage doInBackground ", "myAlertRhId != 0 = " + myAlertRhId);
                // Reloads the stored alerts from file, finds the one with this id and writes it
                // back with its shared flag set.
                Alerte_Manager_File alerteManagerFile = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));
                List<Alerte> listeAlerte = alerteManagerFile.get_alertes();
                alerte = Alerte_Manager_File.get_alerte(listeAlerte, myAlertRhId);
                Log.v("Activity_choisir_storage doInBackground ", "alerte before = " + alerte);
                // An alert pruned by this reload (over 30 days old) is no longer stored: nothing to mark.
                if (alerte != null) {
                    alerte.setIsShared(true);
                    alerteManagerFile.update_alerte(alerte);
                }
                Log.v("Activity_choisir_storage doInBackground ", "alerte after = " + alerte);
            } else {
                Log.v("Activity_choisir_storage doInBackground ", "myAlertRhId = " + myAlertRhId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            _dialog.dismiss();
            // The application context keeps the toast showing after finish() closes this activity.
            // It tells whether the server took the file.
            Toast.makeText(getApplicationContext(),
                    getString(myUploadResult.getSuccess() ? R.string.FileUploaded : R.string.FileNotUploaded), Toast.LENGTH_SHORT).show();
            // The screen closes whatever the upload result was.
            finish();

            unlockScreenOrientation();
        }

        /**
         * Any orientation other than portrait is locked as landscape.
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
            // Hands orientation control back to the sensor.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }


    /**
     * Fetches the user's storages for providerid, then either uploads straight away or shows them
     * for the user to choose.
     */
    class Mytask_storage extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - Début");

            WebService ws= new WebService();

            try {
                Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - try Début");

                Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - try providerid = " + providerid);
                // A ClientProtocolException or IOException below is only logged and leaves
                // list_storage null.
                list_storage = ws.getliststorage(userkey, providerid);
                Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - try Fin = " + list_storage.toString());
            } catch (ClientProtocolException e) {
                Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - ClientProtocolException = " + e);
                e.printStackTrace();
            } catch (IOException e) {
                Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - IOException = " + e);
                e.printStackTrace();
            }
            Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - Fin");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The storage list could not be fetched (network or server error): the user is told
            // and the screen closes.
            if (list_storage == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.alerte_storage_erreur), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            Log.i("setbaseadapter", list_storage.toString());
            Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - Début");
            Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - list_storage = " + list_storage.toString());

            // With a single storage there is nothing to choose, so the upload starts without
            // showing the list; an empty list takes the other branch and shows no rows.
            if(list_storage.size() == 1) {
                Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - list_storage = 1");
                Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - list_storage = 1 and alertRhId = " + alertRhId);
                new depot_fichier(list_storage.get(0).getId(), alertRhId).execute();

            }
            else {
                Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - list_storage != 1");
                BaseAdapter adapter = new StorageAdapter();
                list_view.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Each tap starts a new upload to the tapped storage, e.g. tapping position 2
                // among storages with ids 5, 9 and 12 uploads to storage 12.
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - onItemClick");
                        Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - alertRhId" + alertRhId);

                        int storageid = list_storage.get(position).getId();
                        Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute onItemClick - alertRhId" + alertRhId);
                        new depot_fichier(storageid, alertRhId).execute();
                    }
                });
            }
            Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - Fin");
        }

    }
}
