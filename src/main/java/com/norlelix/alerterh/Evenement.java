package com.norlelix.alerterh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.valexp.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Form of one alert. List_evenement opens it for a new alert of the type in "strType";
 * Main_Alerte_RH opens a stored, unshared one with its id in "Id". "Valider" stores the alert and
 * goes on to Activity_Login_password, which builds the PDF and sends it.
 */
public class Evenement extends BaseActivity {

	final static int PIC_REQUEST_ID = 1000;

	Alerte alerte;
	Alerte_Manager_File alerteManager;
	boolean _new = true;
	Calendar _calendar = Calendar.getInstance();
	EditText _societe, _nom, _prenom, _comment;
	TextView _dateText;
	ImageButton _imageButtonPic;
	Uri _picOutputUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_evenement);
		Log.v("Evenement onCreate ", "Début");

		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("strType"));
		alerteManager = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));
		List<Alerte> alertes = alerteManager.get_alertes();

		_societe = findViewById(R.id.alerte_societe);
		_nom = findViewById(R.id.alerte_nom);
		_prenom = findViewById(R.id.alerte_prenom);
		_comment = findViewById(R.id.alerte_comment);
		_dateText = findViewById(R.id.alerte_date);
		_imageButtonPic = findViewById(R.id.alerte_pic);
		TextView dateLabel = findViewById(R.id.alerte_date_label);
		LinearLayout infos = findViewById(R.id.alerte_infos);

		if (extras.getString("Id") == null) {
			alerte = new Gson().fromJson(extras.getString("Alerte"), Alerte.class);
			// A new alert takes the id after the highest one stored
			int id = 0;
			for (Alerte a : alertes)
				id = Math.max(id, a.getId());
			alerte.setId(id + 1);
			alerte.create_interface(dateLabel, infos, this);
		} else {
			_new = false;
			alerte = Alerte_Manager_File.get_alerte(alertes, Integer.parseInt(extras.getString("Id")));
			_societe.setText(alerte.getNom_societe());
			_nom.setText(alerte.getNom());
			_prenom.setText(alerte.getPrenom());
			_comment.setText(alerte.getComment());
			alerte.create_interface_loadData(dateLabel, infos, this, alerte.getFirstElement(), alerte.getSecondElement());
			// The option values come back in the order valider() stored them
			String[] values = { alerte.getFirstElement(), alerte.getSecondElement() };
			int i = 0;
			for (String key : Alerte.info_option.get(alerte.getType()).keySet())
				Alerte.vues.get(key).setText(values[i++]);
			if (!alerte.getPathImage().isEmpty())
				_imageButtonPic.setImageBitmap(BitmapFactory.decodeFile(alerte.getPathImage()));
		}
		Log.v("Evenement onCreate ", "alerte = " + alerte);
		_calendar.setTime(alerte.getDate());
		showDate();
		_picOutputUri = Uri.fromFile(new File(getExternalCacheDir(), "ALERTE_" + alerte.getId()));

		_dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(Evenement.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						_calendar.set(year, month, day);
						showDate();
					}
				}, _calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		_imageButtonPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openImageIntent();
			}
		});

		findViewById(R.id.alerte_valider).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valider();
			}
		});
		Log.v("Evenement onCreate ", "Fin");
	}

	void showDate() {
		_dateText.setText(new SimpleDateFormat("dd/MM/yyyy").format(_calendar.getTime()));
	}

	/**
	 * Stores the alert (a new one is added, a reopened one updated) and opens the login that
	 * sends it.
	 */
	void valider() {
		alerte.setNom_societe(_societe.getText().toString());
		alerte.setNom(_nom.getText().toString());
		alerte.setPrenom(_prenom.getText().toString());
		alerte.setComment(_comment.getText().toString());
		alerte.setDate(_calendar.getTime());
		alerte.get_info_option();
		// A type has two options at most: their values are kept in the type's option order
		String[] values = { "", "" };
		int i = 0;
		for (String key : Alerte.info_option.get(alerte.getType()).keySet())
			values[i++] = Alerte.infos.get(key);
		alerte.setFirstElement(values[0]);
		alerte.setSecondElement(values[1]);
		Log.v("Evenement valider ", "alerte = " + alerte);

		if (_new)
			alerteManager.add_alerte(alerte);
		else
			alerteManager.update_alerte(alerte);

		Intent intent = new Intent(this, Activity_Login_password.class);
		intent.putExtra("strAlertRhId", "" + alerte.getId());
		intent.putExtra("URI_IMAGE", alerte.getPathImage());
		intent.putExtra("Type_Alerte_RH", alerte.getType());
		intent.putExtra("ALERTE", new Gson().toJson(alerte));
		startActivity(intent);
		finish();
	}

	/**
	 * The gallery picker, with each camera app as an extra choice writing to _picOutputUri.
	 */
	public void openImageIntent() {
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		for (ResolveInfo res : getPackageManager().queryIntentActivities(captureIntent, 0)) {
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(res.activityInfo.packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, _picOutputUri);
			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
		startActivityForResult(chooserIntent, PIC_REQUEST_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == PIC_REQUEST_ID) {
			// Camera apps write to _picOutputUri and return no data or their capture action
			boolean isCamera = data == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
			File pic = new File(_picOutputUri.getPath());
			try {
				// A gallery picture is copied to the alert's own file, which the PDF reads
				if (!isCamera)
					FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(data.getData()), pic);
				alerte.setPathImage(pic.getPath());
				_imageButtonPic.setImageBitmap(BitmapFactory.decodeFile(pic.getPath()));
			} catch (IOException e) {
				Log.v("Evenement onActivityResult ", "IOException = " + e);
			}
		}
	}
}
