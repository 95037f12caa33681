/*
 * Shows one expense report for editing: its title, a count-and-total summary and one button per
 * cost, with actions to add a cost, save, share or delete the report. onCreate decides whether the
 * report is new (id "0" in the intent) or existing, and onResume reloads the stored figures and
 * rebuilds the cost buttons each time the screen returns from a child screen. saveNDF is the
 * single write path; every other action that persists calls it first, and it also records a new
 * report's id in preferences. The _new flag, the id and envoyer are shared by all these methods.
 */
package com.norlelix.ndf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.alribex.base.Login_km_ndf;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CostListActivity extends BaseActivity implements View.OnClickListener {

    EditText _title = null;
    /**
     * Id of the report being shown; 0 only until onCreate replaces it with the next free id from
     * preferences.
     */
    int _noteDeFraisId = 0;
    /**
     * True until the first saveNDF call; while true, nothing for this id is read from the manager.
     */
    boolean _new = true;
    /**
     * Only assigned for a new report, and saveNDF only uses it while _new is true, so the two stay
     * in step.
     */
    SharedPreferences _prefs = null;
    NoteDeFraisManager _noteDeFraisManager = null;
    ContextWrapper _contextWrapper = null;
    /**
     * Name the report had when last loaded or generated; the back arrow compares it with the
     * edited title to decide whether to ask about saving.
     */
    String _ndfName = "";
    int _ndfCostNb = 0;
    float _ndfTotal = 0f;
    TextView _resume = null;
    Button _addF = null;
    List<Frais> _fList = null;
    /**
     * Sent flag of the report, carried into every saveNDF call so that saving never resets it.
     */
    boolean envoyer = false;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(android.R.color.transparent);
        setContentView(R.layout.activity_cost_list);

        getActionBar().setDisplayHomeAsUpEnabled(true); //Flèche retour
        setTitle(R.string.ndf_costTitle);

        Log.v("CostListActivity", "onCreate - Début");

        _contextWrapper = new ContextWrapper(getApplicationContext());
        _noteDeFraisManager = new NoteDeFraisManager(_contextWrapper);
        _title = findViewById(R.id.ndf_title);
        _resume = findViewById(R.id.ndf_resume);
        _addF = findViewById(R.id.ndf_addF);

        // The id arrives as a string extra; a missing extra or a non-numeric value makes onCreate
        // throw.
        _noteDeFraisId = Integer.parseInt(getIntent().getExtras().getString("ndf_id"));

        if (_noteDeFraisId == 0) {

            // New expense report: next id from preferences, named after the current month and year
            Log.v("CostListActivity", "onCreate - _noteDeFraisId == 0");
            _prefs = getSharedPreferences("dataAppFile", MODE_PRIVATE);
            // Adds 1 to the last id stored by saveNDF, so with no stored value the first report
            // gets id 1.
            _noteDeFraisId = _prefs.getInt("ndf_id", 0);
            _noteDeFraisId++;
            Calendar calendar = Calendar.getInstance();
            _ndfName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            _ndfName = _ndfName + " " + calendar.get(Calendar.YEAR);
            // Capitalises only the first letter, so a French month such as "mars" followed by the
            // year becomes "Mars" and the year.
            _ndfName = _ndfName.substring(0, 1).toUpperCase() + _ndfName.substring(1);

        } else {

            Log.v("CostListActivity", "onCreate - _noteDeFraisId != 0 == " + _noteDeFraisId);
            _new = false;
            // The sent flag is read once here; onResume reloads name, count and total but not this
            // flag.
            envoyer = _noteDeFraisManager.getNoteDeFrais(_noteDeFraisId).getEnvoyer();
        }

        _addF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vue) {
                Log.v("CostListActivity", "onCreate - Button addF setOnClickListener Début");
                // Saving first makes the report exist, and its id be reserved in preferences,
                // before a cost is attached to it in the category screen; it also sets _new to
                // false so onResume reloads from storage on return.
                saveNDF();
                Intent mIntent = new Intent(CostListActivity.this, FCatActivity.class);
                String strId = Integer.toString(_noteDeFraisId);
                Log.v("CostListActivity", "onCreate - Button addF setOnClickListener strId = " + strId);
                mIntent.putExtra("ndf_id", Integer.toString(_noteDeFraisId));
                startActivity(mIntent);
                Log.v("CostListActivity", "onCreate - Button addF setOnClickListener Fin");
            }
        });

        Log.v("CostListActivity", "onCreate - Fin");

    }

    protected void onResume() {
        super.onResume();
        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Log.v("CostListActivity", "onResume - Début");
        // Existing reports are reloaded on every resume because CostActivity may have added or
        // changed costs and thus the stored count and total.
        if (!_new) {

            Log.v("CostListActivity", "onResume - _new == False");
            NoteDeFrais noteDeFrais = _noteDeFraisManager.getNoteDeFrais(_noteDeFraisId);
            _ndfName = noteDeFrais.getName();
            _ndfCostNb = noteDeFrais.getCostNb();
            _ndfTotal = noteDeFrais.getTotal();
            Log.v("CostListActivity", "onResume - _ndfName = " + _ndfName + " _ndfCostNb = " + _ndfCostNb + " _ndfTotal = " + _ndfTotal);
        } else {

            Log.v("CostListActivity", "onResume - _new == True");
        }

        // Overwrites the title field, so an unsaved title edit is lost when the screen resumes.
        _title.setText(_ndfName);

        // Locale.ENGLISH fixes a dot as decimal separator: 3 costs totalling 12.5 display as "3",
        // the expense label, "/ 12.50€".
        String resume = _ndfCostNb + " " + getString(R.string.ndf_expense) + " / "
                + String.format(Locale.ENGLISH, "%.2f", _ndfTotal) + "€";
        _resume.setText(resume);

        Log.v("CostListActivity", "onResume - _title = " + _ndfName + " _resume = " + resume);

        setFButtonList();

        Log.v("CostListActivity", "onResume - Fin");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ndf_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("CostListActivity", "onOptionsItemSelected - Début");
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.v("CostListActivity", "onOptionsItemSelected - Bouton < Début");
                // For a new report the title was filled with the generated name, so leaving it
                // untouched quits without saving anything.
                if (!_ndfName.equals(_title.getText().toString())) {

                    Log.v("CostListActivity", "onOptionsItemSelected - Bouton < saveOrNot()");
                    saveOrNot();

                } else {

                    Log.v("CostListActivity", "onOptionsItemSelected - Bouton < quitActivity()");
                    quitActivity();
                }
                Log.v("CostListActivity", "onOptionsItemSelected - Bouton < Fin");
                return true;
            case R.id.ndf_action_done:
                Log.v("CostListActivity", "onOptionsItemSelected - R.id.ndf_action_done Début");
                saveNDF();
                quitActivity();
                Log.v("CostListActivity", "onOptionsItemSelected - R.id.ndf_action_done Fin");
                return true;

            case R.id.ndf_action_share:
                Log.v("CostListActivity", "onOptionsItemSelected - R.id.ndf_action_share Début");
                // _ndfCostNb is only loaded for existing reports, so a new report always gets the
                // toast instead of the share dialog.
                if (_ndfCostNb > 0) {
                    Log.v("CostListActivity", "onOptionsItemSelected - R.id.ndf_action_share _ndfCostNb > 0");
                    shareNDF_old();

                } else {

                    Log.v("CostListActivity", "onOptionsItemSelected - R.id.ndf_action_share _ndfCostNb > 0 FALSE");
                    Toast.makeText(this, getString(R.string.ndf_share_noNDF), Toast.LENGTH_LONG).show();
                }
                Log.v("CostListActivity", "onOptionsItemSelected - R.id.ndf_action_share Fin");
                return true;

            case R.id.ndf_action_delete:
                Log.v("CostListActivity", "onOptionsItemSelected - R.id.ndf_action_delete Début");
                deleteNdf();
                Log.v("CostListActivity", "onOptionsItemSelected - R.id.ndf_action_delete Fin");
                return true;

            default:
                Log.v("CostListActivity", "onOptionsItemSelected - Fin");
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Always reports RESULT_CANCELED, whether or not the report was saved before.
     */
    public void quitActivity() {

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();

    }

    public void saveNDF() {

        Log.v("CostListActivity", "saveNDF - Début");

        // The id is written to preferences only once per new report, so the next new report gets
        // the following number.
        if (_new) {

            // Persist the id of the new expense report
            Log.v("CostListActivity", "saveNDF - IS _new");
            SharedPreferences.Editor prefsEditor = _prefs.edit();
            Log.v("CostListActivity", "saveNDF - _noteDeFraisId = " + _noteDeFraisId);
            prefsEditor.putInt("ndf_id", _noteDeFraisId);
            prefsEditor.commit();
            _new = false;

        } else {

            Log.v("CostListActivity", "saveNDF - NOT _new");
        }

        // Builds a fresh object from the screen state; the cost count and total are the values
        // last loaded in onResume, not recomputed here.
        NoteDeFrais ndf = new NoteDeFrais();
        ndf.setId(_noteDeFraisId);
        ndf.setName(_title.getText().toString());
        ndf.setCostNb(_ndfCostNb);
        ndf.setTotal(_ndfTotal);
        ndf.setEnvoyer(envoyer);
        _noteDeFraisManager.createOrModifyNoteDeFrais(ndf);
        Log.v("CostListActivity", "saveNDF - Fin");
    }

    public void saveOrNot() {

        Log.v("CostListActivity", "saveOrNot - Début");
        // show() does not wait for a choice, so the closing log line runs before either button is
        // pressed.
        new AlertDialog.Builder(this)
                .setTitle(R.string.ndf_saveornotTitle)
                .setMessage(R.string.ndf_saveornot)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.v("CostListActivity", "saveOrNot - onClick R.string.yes Début");
                        // Saves the edited title, then leaves; the negative button leaves without
                        // saving.
                        saveNDF();
                        quitActivity();

                        Log.v("CostListActivity", "saveOrNot - onClick R.string.yes Fin");
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.v("CostListActivity", "saveOrNot - onClick R.string.no Début");
                        quitActivity();

                        Log.v("CostListActivity", "saveOrNot - onClick R.string.no Fin");
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        Log.v("CostListActivity", "saveOrNot - Fin");
    }

    public void deleteNdf() {

        Log.v("CostListActivity", "deleteNdf - Début");
        // Same non-blocking dialog as saveOrNot; only the positive button deletes, then closes the
        // screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.ndf_deleteNdfTitle)
                .setMessage(R.string.ndf_deleteNdf)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.v("CostListActivity", "deleteNdf - onClick R.string.yes Début");
                        _noteDeFraisManager.deleteNoteDeFrais(_noteDeFraisId);
                        quitActivity();

                        Log.v("CostListActivity", "deleteNdf - onClick R.string.yes Fin");
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.v("CostListActivity", "deleteNdf - onClick R.string.no then return");
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        Log.v("CostListActivity", "deleteNdf - Fin");
    }

    public void setFButtonList() {

        Log.v("CostListActivity", "setFButtonList - Début");
        // A new report has no stored costs yet, so the container is left empty.
        if (_new) {

            Log.v("CostListActivity", "setFButtonList - IS _new then Return");
            return;
        }

        LinearLayout buttonContainer = findViewById(R.id.FButtonContainer);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 12;

        // onResume calls this every time, so old buttons are removed before rebuilding to avoid
        // duplicates.
        if (buttonContainer.getChildCount() > 0) {

            buttonContainer.removeAllViews();
        }

        _fList = _noteDeFraisManager.listFrais(_noteDeFraisId);
        // Both arrays are indexed by the cost's category number, which must lie within each array.
        String[] catList = getResources().getStringArray(R.array.ndf_CatArray);
        String[] catIc = getResources().getStringArray(R.array.ndf_CatArrayIc);

        for (int index = 0; index < _fList.size(); index++) {

            // Stored date is "year,month,day"; shown as day/month/year
            Button button = new Button(this);
            // For a stored value "y,m,d", date[2] + "/" + date[1] + "/" + date[0] gives "d/m/y".
            String[] date = _fList.get(index).getDate().split(",");
            String styledText = "<big> <font color='#333333'>" + catList[_fList.get(index).getCat()] + "</font> </big>" +
                    "<br /><small>" + date[2] + "/" + date[1] + "/" + date[0] + "</small>" +
                    "<br /><small>" + Float.toString(_fList.get(index).getTtc()) + getString(R.string.ndf_euro) + "</small>";
            button.setText(Html.fromHtml(styledText));
            // The view id carries the cost's id, which the click handler reads back to find the
            // cost.
            button.setId(_fList.get(index).getId());
            // getIdentifier returns 0 when no drawable has that name, and 0 means no icon is
            // drawn.
            int iconId = getResources().getIdentifier(catIc[_fList.get(index).getCat()], "drawable", getPackageName());
            button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            button.setBackgroundResource(R.drawable.cost_button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vue) {

                    Intent mIntent = new Intent(CostListActivity.this, CostActivity.class);
                    mIntent.putExtra("ndf_id", Integer.toString(_noteDeFraisId));
                    mIntent.putExtra("f_id", Integer.toString(vue.getId()));
                    // Looks the cost up again at click time to pass its category along with the
                    // report and cost ids.
                    mIntent.putExtra("cat_id", Integer.toString(_noteDeFraisManager.getFrais(_noteDeFraisId, vue.getId()).getCat()));
                    startActivity(mIntent);

                }
            });

            buttonContainer.addView(button, layoutParams);
        }
        Log.v("CostListActivity", "setFButtonList - Fin");
    }

    public void shareNDF_old() {

        Log.v("CostListActivity", "shareNDF_old - Début");
        new AlertDialog.Builder(this)
                .setTitle(R.string.ndf_share_title)
                .setMessage(R.string.ndf_share_msg)
                .setPositiveButton(R.string.ndf_share_send, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_share_send Début");
                        envoyer = true;
                        saveNDF();
                        ArrayList<Uri> uris = new ArrayList<Uri>();

                        Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_share_send Create Excel File");
                        File excel = _noteDeFraisManager.saveExcel(_noteDeFraisId);
                        // The Excel file is shared as a file URI, the PDF as the URI the manager
                        // returns.
                        uris.add(Uri.fromFile(excel));

                        Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_share_send Create _noteDeFraisManager.getPdf");
                        uris.add(_noteDeFraisManager.getPdf(_noteDeFraisId));

                        if (uris.size() > 0) {

                            Toast.makeText(CostListActivity.this, getString(R.string.ndf_share_newFileSuccess), Toast.LENGTH_LONG).show();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            sendIntent.setType("application/*");
                            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            startActivity(sendIntent);
                        } else {
                            Toast.makeText(CostListActivity.this, getString(R.string.ndf_share_newFileError), Toast.LENGTH_LONG).show();
                        }
                        Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_share_send Fin");
                    }

                })
                .setNegativeButton(R.string.ndf_en_plateforme, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_en_plateforme Début");
                        // The negative button does not cancel; it takes the platform route in
                        // shareNDF.
                        shareNDF();
                        Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_en_plateforme Fin");

                    }
                })
                .show();
        Log.v("CostListActivity", "shareNDF_old - Fin");
    }

    /**
     * Builds the same two files as the share-sheet route, but sends them through an explicit
     * intent to Login_km_ndf rather than letting the user pick an app.
     */
    public void shareNDF() {

        envoyer = true;
        saveNDF();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        File excel = _noteDeFraisManager.saveExcel(_noteDeFraisId);
        uris.add(Uri.fromFile(excel));
        uris.add(_noteDeFraisManager.getPdf(_noteDeFraisId));
        MyCompanyFiles mcp = ((MyCompanyFiles) getApplication());
        // Records the ndf type on the application object before the login screen starts, so it is
        // set when that screen reads it.
        mcp.setType(new WebService().ndf);

        if (uris.size() > 0) {

            Toast.makeText(CostListActivity.this, getString(R.string.ndf_share_newFileSuccess), Toast.LENGTH_LONG).show();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("text/plain");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            sendIntent.setClass(this, Login_km_ndf.class);
            startActivity(sendIntent);

        } else {
            Toast.makeText(CostListActivity.this, getString(R.string.ndf_share_newFileError), Toast.LENGTH_LONG).show();
        }

    }

}
