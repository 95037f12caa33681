/*
 * Alerte holds one HR alert for an employee: its type, the company and person names, a date, a
 * comment and an optional photo. It builds a form row for each option of that type and writes the
 * whole alert to a PDF in the public Downloads folder. create_hashmap fills the static label and
 * option tables. create_interface or create_interface_loadData inflates one dropdown row per
 * option into the static vues map, then calls get_info_option to copy their text into the static
 * infos map. getPdf(pic, email) reads infos and date_label, so it only works after one of the
 * interface builders has run; all instances share these static maps, so the most recent build
 * wins.
 */
package com.norlelix.alerterh;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.valexp.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Each instance carries the alert data, while the option tables and the current form's views live
 * in static fields that every instance shares.
 */
public class Alerte {

	/**
	 * Stays -1 until setId is called.
	 */
	int id = -1;
	boolean isShared = false;
	String type = "";
	Date date = new Date();
	String nom_societe = "";
	String nom = "";
	String prenom = "";
	String typeDarret = "";
	String comment = "";
	/**
	 * Only stored and printed by toString; the PDF builders take their picture from a parameter
	 * instead.
	 */
	Uri image;

	/**
	 * firstElement, secondElement and pathImage are only read and written through their accessors
	 * and toString.
	 */
	String firstElement = "";
	String secondElement = "";
	String pathImage = "";
	/**
	 * Written by create_interface_loadData and applied to the first option row built there.
	 */
	String strTypeonLoad = "";

	/**
	 * Option label mapped to the text typed or loaded for it, filled by get_info_option and read
	 * when the detailed PDF is built.
	 */
	static HashMap<String, String> infos;
	/**
	 * Option label mapped to its AutoCompleteTextView, rebuilt on each interface build so that
	 * only the most recent form's fields are reachable.
	 */
	static HashMap<String, TextView> vues;

	/*
	 * Permet de definir les info_option selon le type utilise dans l'alert.
	 */
	static HashMap<String, HashMap<String, String[]>> info_option = null;
	/**
	 * Alert type mapped to the caption shown before the date, null until create_hashmap first
	 * runs.
	 */
	static HashMap<String, String> date_label = null;
	/**
	 * Gives create_hashmap its key list, so each entry must match one of the constants below
	 * character for character, or lookups by type find nothing.
	 */
	private static String[] types = { "Nouveau contrat de travail", "Arrêt de travail",
			"Reprise après arrêt de travail", "Accident du travail", "Fin de contrat de travail",
			"Rien à signaler" };
	static String NoveauContrat = "Nouveau contrat de travail";
	static String Arret = "Arrêt de travail";
	static String Reprise = "Reprise après arrêt de travail";
	static String Accident = "Accident du travail";
	static String Fin = "Fin de contrat de travail";
	static String RAS = "Rien à signaler";

	/**
	 * Rebuilds date_label and info_option from scratch on every call, so running it again drops
	 * nothing and duplicates nothing.
	 */
	void create_hashmap() {
		Log.v("Alerte create_hashmap ", "Début");

		date_label = new HashMap<String, String>();

		date_label.put(NoveauContrat, "Date de début");
		date_label.put(Arret, "Début de l'arrêt");
		date_label.put(Reprise, "Date de reprise");
		date_label.put(Accident, "Date de l'accident");
		date_label.put(Fin, "Date de départ");
		date_label.put(RAS, "Date de l'alerte");

		/*
		 * Permet de definir les info_option selon le type utilise dans l'alert.
		 */
		info_option = new HashMap<String, HashMap<String, String[]>>();

		Log.v("Alerte create_hashmap ", "types - " + types.length);
		if (info_option == null) {
			Log.v("Alerte create_hashmap ", "info_option IS NULL");
		} else {
			Log.v("Alerte create_hashmap ", "info_option IS NOT NULL");
		}
		// On genere les éléments du hashmap selon la liste des types
		for (String t : types) {
			// Every type gets a map even if no options are added later, so "Rien à signaler" maps
			// to an empty map: its form has no rows and infos stays empty.
			info_option.put(t, new HashMap<String, String[]>());
		}

		// Dans le cas d'un nouveau contrat de travail
		// Cas 1 : DPAE
		String[] dpae = { "Oui", "Non", "Non et à faire par le cabinet" };
		info_option.get(NoveauContrat).put("DPAE effectuée", dpae);
		// Cas 2 : Type de contrat
		String[] typeContrat = {" CDI", " CDD", " CDD « Senior »", " CDD à objet défini", " Apprentissage", " Professionnalisation",
		        " Intermittent", " Temps partiel", " Unique déInsertion (CUI, CUI-CAE, CUI-CIE)", " Temporaire", " Saisonnier"};
		// The contract types keep their leading spaces, and a value the user picks from the
		// dropdown is stored with that space.
		info_option.get(NoveauContrat).put("Type de contrat", typeContrat);

		// Dans le cas d'un arret de travail
		// Cas 1 : Subrogation
		String[] subrogation = { "Oui", "Non", "Je ne sais pas" };
		info_option.get(Arret).put("Subrogation", subrogation);
		// Cas 2 : Motif
		String[] motif = { "Maladie", "Maternité", "Paternité" };
		info_option.get(Arret).put("Motif", motif);

		// Dans le cas d'un accident de travail
		// Cas 1 : Un arret
		String[] accidentType = { "Oui", "Non", "Je ne sais pas" };
		info_option.get(Accident).put("Y-a-t-il un arrêt de travail", accidentType);
		// Cas 2 : Réserve
		String[] accidentCaractere = { "Oui", "Non" };
		info_option.get(Accident).put("Réserves sur le caractère professionnel", accidentCaractere);

		// Dans le cas d'une fin de contrat de travail
		// Cas 1 : Motif
		String[] finMotif = { "Démission", " Licenciement", " Rupture Conventionnelle", " Fin de contrat (CDD,...)",
				" Rupture anticipée", " Retraite", " Autre", "..." };
		info_option.get(Fin).put("Motif", finMotif);
		Log.v("Alerte create_hashmap ", "Fin");
	}

	/**
	 * Requires vues to hold a view for every option key of the current type; otherwise vues.get
	 * returns null and getText throws.
	 */
	void get_info_option() {
		Log.v("Alerte get_info_option ", "Début");
		infos = new HashMap<String, String>();

		Log.v("Alerte get_info_option ", "infos - " + infos.size());
		if (info_option == null) {
			Log.v("Alerte get_info_option ", "info_option IS NULL");
		} else {
			Log.v("Alerte get_info_option ", "info_option IS NOT NULL");
		}

		// Takes a snapshot of the field text at call time, so text typed into the fields
		// afterwards reaches infos only if this method is called again.
		for (Entry<String, String[]> e : info_option.get(type).entrySet()) {
			infos.put(e.getKey(), vues.get(e.getKey()).getText().toString());
		}
		Log.v("Alerte get_info_option ", "Fin");
	}

	/**
	 * type must be one of the six known strings, because info_option.get(type) returns null for
	 * any other value and the loop then throws a NullPointerException.
	 */
	void create_interface(final TextView dateLabel, final LinearLayout infosLayout, final Context context) {
		Log.v("Alerte create_interface ", "Début");
		Log.v("Alerte create_interface ", "Alerte = " + this.toString());
		Log.v("Alerte create_interface ", "Alerte type = " + this.getType());

		// Has to run first, since both the date caption and the option loop read the tables it
		// fills.
		create_hashmap();
		dateLabel.setText(date_label.get(type) + " : ");

		// Replacing the map here stops rows from an earlier form from leaking into infos.
		vues = new HashMap<String, TextView>();

		for (Entry<String, String[]> e : info_option.get(type).entrySet()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; the row is only attached by the addView call at the end of
			// the loop.
			View row = inflater.inflate(R.layout.child_alerte_rh, null);

			TextView label = row.findViewById(R.id.alerte_option_label);

			final AutoCompleteTextView content = row.findViewById(R.id.alerte_option_edit);

			label.setText(e.getKey() + " : ");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,
					Arrays.asList(e.getValue()));
			// préciser quelle liste de d'adapter / Layout / liste a afficher
			content.setAdapter(adapter);

			// Keyed by the same label as in info_option, which lets get_info_option pair each
			// value with its option.
			vues.put(e.getKey(), content);

			// When we click on the field we drop down the list
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping opens the full suggestion list even when the field is empty, so it
					// acts like a picker while still allowing free text.
					content.showDropDown();
				}
			});

			/*
			 * When we move from one alerte_option_edit to another we drop down
			 * the list right away
			 */
			content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Opens the list only when focus is gained, not when it is lost.
					if (hasFocus) {
						content.showDropDown();
					}
				}
			});

			// On ajoute le textview dans le layout
			infosLayout.addView(row);
		}
		// Called right after the rows are built, when every new field is still empty, so infos
		// maps each option to "".
		get_info_option();
		Log.v("Alerte create_interface ", "Fin");
	}

	/**
	 * Same layout as create_interface, except that the option fields start with the loaded values:
	 * type_contrat in the first one, dpaeLoad in the second, the order Evenement.valider stored
	 * them in.
	 */
	void create_interface_loadData(final TextView dateLabel, final LinearLayout infosLayout, final Context context,
			String type_contrat, final String dpaeLoad) {

		// Rebuilds the tables and the view map exactly as create_interface does before any value
		// is applied.
		create_hashmap();
		dateLabel.setText(date_label.get(type) + " : ");

		vues = new HashMap<String, TextView>();

		// Kept in a field because it is read inside the loop below.
		strTypeonLoad = type_contrat;

		for (Entry<String, String[]> e : info_option.get(type).entrySet()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.child_alerte_rh, null);

			TextView label = row.findViewById(R.id.alerte_option_label);

			final AutoCompleteTextView content = row.findViewById(R.id.alerte_option_edit);

			label.setText(e.getKey() + " : ");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,
					Arrays.asList(e.getValue()));
			// préciser quelle liste de d'adapter / Layout / liste a afficher
			content.setAdapter(adapter);

			vues.put(e.getKey(), content);
			// vues.size() is 1 only right after the first put, so the first row receives
			// type_contrat and each later row receives dpaeLoad. The rows come in HashMap
			// iteration order, not in the order create_hashmap added them. For a new contract,
			// whichever of "DPAE effectuée" or "Type de contrat" comes first gets type_contrat.
			content.setText(vues.size() == 1 ? strTypeonLoad : dpaeLoad);

			// When we click on the field we drop down the list
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					content.showDropDown();
				}
			});

			/*
			 * When we move from one alerte_option_edit to another we drop down
			 * the list right away
			 */
			content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						content.showDropDown();
					}
				}
			});
			// On ajoute le textview dans le layout
			infosLayout.addView(row);

		}
		// Called after the values are set, so infos starts with the loaded values instead of empty
		// strings.
		get_info_option();

	}

	// Constructeur selon le type d'alerte utilise
	public Alerte(String t) {
		// Only the type is set here; the option tables stay untouched until an interface builder
		// calls create_hashmap.
		this.type = t;
	}

	public boolean getIsShared() {
		return isShared;
	}

	public void setIsShared(boolean isShared) {
		this.isShared = isShared;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getNom_societe() {
		return nom_societe;
	}

	public void setNom_societe(String nom_societe) {
		this.nom_societe = nom_societe;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getPrenom() {
		return prenom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public String getTypeDarret() {
		return typeDarret;
	}

	public void setTypeDarret(String typeDarret) {
		this.typeDarret = typeDarret;
	}

	public String getFirstElement() {
		return firstElement;
	}

	public void setFirstElement(String firstElement) {
		this.firstElement = firstElement;
	}

	public String getSecondElement() {
		return secondElement;
	}

	public void setSecondElement(String secondElement) {
		this.secondElement = secondElement;
	}

	public String getPathImage() {
		return pathImage;
	}

	public void setPathImage(String pathImage) {
		this.pathImage = pathImage;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Uri getImage() {
		return image;
	}

	public void setImage(Uri image) {
		this.image = image;
	}

	/**
	 * Lists every instance field and leaves out the static form state.
	 */
	@Override
	public String toString() {
		return "Alerte [id=" + id + ", type=" + type + ", date=" + date + ", nom_societe=" + nom_societe + ", nom="
				+ nom + ", prenom=" + prenom + ", typeDarret=" + typeDarret + ", comment=" + comment + ", isShared="
				+ isShared + ", image=" + image + ", firstElement=" + firstElement + ", secondElement=" + secondElement
				+ ", pathImage=" + pathImage + "]";
	}

	// On capture le contenu de notre formulaire dans un pdf
	public Uri getPdf(Uri pic) {

		// Builds the simple PDF, which reads only instance fields and the pic argument, so it
		// works without any interface having been built.
		Log.v("Alerte", "getPdf - Début");
		if (pic == null) {
			Log.v("Alerte", "getPdf - pic IS NULL");
		} else {
			Log.v("Alerte", "getPdf - pic IS NOT NULL = " + pic);
		}

		// On créé notre fichier     
		String fileName = nom_societe + "_AlerteRH_" + nom + "_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date())
				+ ".pdf";

		// The name follows nom_societe_AlerteRH_nom_yyyy_MM_dd.pdf with today's date, so a second
		// PDF for the same company and name on the same day replaces the first file.
		File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

		// On initialise notre Pdf

		Document document = new Document();

		try {

			Log.v("Alerte", "getPdf - Try");

			// Opening the FileOutputStream creates or truncates the file before any content is
			// written.
			PdfWriter.getInstance(document, new FileOutputStream(pdf));

			// We open the document
			document.open();

			Log.v("Alerte", "getPdf - title");
			// On ajoute un titre
			Paragraph title = new Paragraph("Alerte RH", new Font(Font.FontFamily.HELVETICA, 22));
			title.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(title);

			Log.v("Alerte", "getPdf - societe");
			// Le nom de la societe
			Paragraph societe = new Paragraph(nom_societe, new Font(Font.FontFamily.HELVETICA, 11));
			document.add(societe);

			Log.v("Alerte", "getPdf - date");
			// La date
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			Paragraph date = new Paragraph(simpleDateFormat.format(this.getDate()),
					new Font(Font.FontFamily.HELVETICA, 11));
			document.add(date);

			Log.v("Alerte", "getPdf - type_pa");
			// Le type
			Paragraph type_pa = new Paragraph(type, new Font(Font.FontFamily.HELVETICA, 11));
			document.add(type_pa);

			Log.v("Alerte", "getPdf - name");
			// Le name
			Paragraph name = new Paragraph(prenom + " " + nom, new Font(Font.FontFamily.HELVETICA, 11));
			document.add(name);

			Log.v("Alerte", "getPdf - type");
			// Le type d'arrêt
			Paragraph typeArret = new Paragraph("Type d'arrêt : " + typeDarret, new Font(Font.FontFamily.HELVETICA, 11));
			document.add(typeArret);

			Log.v("Alerte", "getPdf - commentaire");
			// Le commentaire
			Paragraph commentaire = new Paragraph("Commentaire : " + comment, new Font(Font.FontFamily.HELVETICA, 11));
			document.add(commentaire);

			Log.v("Alerte", "getPdf - justificatif");
			// Le justificatif
			Paragraph justificatif = new Paragraph("Justificatif :", new Font(Font.FontFamily.HELVETICA, 11));
			document.add(justificatif);

			if (pic != null) {
				Log.v("Alerte", "getPdf - pic NOT NULL");

				// pic.getPath() gives the path part of the Uri, and the image is then forced to
				// 280 by 340 points whatever its original proportions.
				Image img = Image.getInstance(pic.getPath());
				img.scaleAbsolute(280, 340);
				document.add(img);
			} else {
				Log.v("Alerte", "getPdf - pic IS NULL");
			}

			// fin
			document.close();
		} catch (IOException e) {
			Log.v("Alerte", "getPdf - Catch IOException " + e);
			e.printStackTrace();
		} catch (DocumentException e) {
			Log.v("Alerte", "getPdf - Catch DocumentException " + e);
			e.printStackTrace();
		} finally {
			Log.v("Alerte", "getPdf - Finally ");
			// Runs on both paths: after a normal build it closes a second time, and after an
			// exception it closes a partly written document.
			document.close();
		}
		Log.v("Alerte", "getPdf - Fin");
		// Returned even when an exception was caught and logged, so callers get a Uri whether or
		// not the PDF was fully written.
		return Uri.fromFile(pdf);
	}

	/**
	 * Builds the detailed PDF with the sender email, the date caption for the type and every entry
	 * of infos, so create_interface or create_interface_loadData must have run first or date_label
	 * and infos may still be null.
	 */
	public Uri getPdf(Uri pic, String email) {

		Log.v("Alerte", "getPdf with argument - Début");
		if (pic == null) {
			Log.v("Alerte", "getPdf with argument - pic IS NULL");
		} else {
			Log.v("Alerte", "getPdf with argument - pic IS NOT NULL = " + pic);
		}

		// On créé notre fichier     
		String fileName = nom_societe + "_AlerteRH_" + nom + "_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date())
				+ ".pdf";

		Log.v("Alerte", "getPdf with argument - fileName = " + fileName);
		File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

		// On initialise notre Pdf

		Document document = new Document();

		try {

			Log.v("Alerte", "getPdf with argument - Try");

			PdfWriter.getInstance(document, new FileOutputStream(pdf));

			// On ouvre notre Pdf
			document.open();

			// Paragraphe vide servant d'espacement
			Paragraph espace = new Paragraph(" ");
			// On ajoute un titre
			Log.v("Alerte", "getPdf with argument - Try - title");
			// The single espace paragraph is added several times, each time adding one blank line.
			Paragraph title = new Paragraph("Alerte RH", new Font(Font.FontFamily.HELVETICA, 25));
			title.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(title);
			document.add(espace);

			Log.v("Alerte", "getPdf with argument - Try - type_pa");
			// Le type_pa
			Paragraph type_pa = new Paragraph(type, new Font(Font.FontFamily.HELVETICA, 13));
			type_pa.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(type_pa);
			document.add(espace);
			document.add(espace);

			Log.v("Alerte", "getPdf with argument - Try - date_e");
			// La date
			String date_envoie = new SimpleDateFormat("dd-MM-yyyy @ HH:mm").format(new Date());
			Paragraph date_e = new Paragraph(date_envoie, new Font(Font.FontFamily.HELVETICA, 11));
			document.add(date_e);

			Log.v("Alerte", "getPdf with argument - Try - societe");
			// Le nom de la societe
			Paragraph societe = new Paragraph("Société : " + nom_societe,
					new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD));
			document.add(societe);

			Log.v("Alerte", "getPdf with argument - Try - Emise par");
			// email de l'utilisateur
			Paragraph emisePar = new Paragraph("Emise par : " + email, new Font(Font.FontFamily.HELVETICA, 11));
			document.add(emisePar);
			document.add(espace);
			document.add(espace);

			Log.v("Alerte", "getPdf with argument - Try - Salarie");
			// Le name
			Paragraph name = new Paragraph("Salarié(e) : " + prenom + " " + nom,
					new Font(Font.FontFamily.HELVETICA, 11));
			document.add(name);

			Log.v("Alerte", "getPdf with argument - Try - Data declaration");
			// La date
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			// The caption comes from date_label for the type, for example "Début de l'arrêt : "
			// followed by the alert date as dd/MM/yyyy for a work stoppage.
			Paragraph date = new Paragraph(date_label.get(type) + " : " + simpleDateFormat.format(this.getDate()),
					new Font(Font.FontFamily.HELVETICA, 11));
			document.add(date);

			Log.v("Alerte", "getPdf with argument - Try - Info variée");
			// Prints one "label : value" line per option, in HashMap iteration order, using the
			// values captured by the last get_info_option call.
			for (Entry<String, String> e2 : infos.entrySet()) {
				Paragraph einfos = new Paragraph(e2.getKey() + " : " + e2.getValue(),
						new Font(Font.FontFamily.HELVETICA, 11));
				document.add(einfos);
			}

			Log.v("Alerte", "getPdf with argument - Try - commentaire");
			// Le commentaire
			Paragraph commentaire = new Paragraph("Commentaire : " + comment,
					new Font(Font.FontFamily.HELVETICA, 11));
			document.add(commentaire);

			Log.v("Alerte", "getPdf with argument - Try - justificatif");
			// Le justificatif
			Paragraph justificatif = new Paragraph("Justificatif :", new Font(Font.FontFamily.HELVETICA, 11));
			document.add(justificatif);

			Log.v("Alerte", "getPdf with argument - Try - Before pic");

			if (pic != null) {
				Log.v("Alerte", "getPdf with argument - Try - pic NOT NULL");

				Image img = Image.getInstance(pic.getPath());
				img.scaleAbsolute(280, 340);
				document.add(img);
			} else {
				Log.v("Alerte", "getPdf with argument - Try - pic IS NULL");
			}

			// Pour finir
			document.close();
		} catch (IOException e) {
			Log.v("Alerte", "getPdf with argument - Catch - IOException : " + e);
			e.printStackTrace();
		} catch (DocumentException e) {
			Log.v("Alerte", "getPdf with argument - Catch - DocumentException : " + e);
			e.printStackTrace();
		} finally {
			Log.v("Alerte", "getPdf with argument - finally ");
			document.close();
		}
		Log.v("Alerte", "getPdf with argument - Fin");
		// As in the simple version, the Uri of the target file is returned even after a caught
		// failure.
		return Uri.fromFile(pdf);
	}

}
