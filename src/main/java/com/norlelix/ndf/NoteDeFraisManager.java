/*
 * Stores expense notes and their expenses as JSON files through an FFManager rooted at the folder
 * "NDF", and exports a note to CSV, Excel, PDF or picture copies in the public Downloads folder.
 * Each note gets its own subfolder named from its id, holding the note's JSON, one JSON per
 * expense and each expense's JPEG, so the prefix helpers are the only link between an id and its
 * files. Saving or deleting an expense rewrites the note's stored expense count and total. Every
 * export reads the expenses through listFrais, which sorts them by date, then by id.
 */
package com.norlelix.ndf;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.activity.valexp.R;
import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.norlelix.tools.FFManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class NoteDeFraisManager {
    //Fields
    private ContextWrapper cw;
    /**
     * For note 12 with expense 3, the layout is NDF/NDF_12/NDF_12.json, NDF/NDF_12/F3.json and
     * NDF/NDF_12/PIC_3.JPEG; the listing methods find ids by matching these prefixes in file
     * names.
     */
    private String NDF_PREFIX = "NDF_";
    private String F_PREFIX = "F";

    private String MAIN_FOLDER = "NDF";
    private FFManager ffManager;
    private Gson gson;
    private String JSON= ".json";

    private String PIC_PREFIX = "PIC_";
    private String JPEG = ".JPEG";
    private String CSV = ".csv";
    private String CSV_PREFIX = "CSV_";
    private String PDF = ".pdf";
    private String PDF_PREFIX = "PDF_";


    /**
     * The FFManager is built once on the "NDF" main folder, and every folder and file name passed
     * to it below is taken relative to that folder.
     */
    public NoteDeFraisManager(ContextWrapper cw) {
        this.cw = cw;
        ffManager = new FFManager(MAIN_FOLDER,cw);
        gson = new Gson();
    }

    //##########################################
    //              PREFIX Files
    //##########################################
    public String addNDFPrefix(int id){
        return NDF_PREFIX + Integer.toString(id);
    }
    public String addFPrefix(int id){
        return F_PREFIX + Integer.toString(id);
    }

    public String addPicPrefix(int id){ return PIC_PREFIX + Integer.toString(id) + JPEG;};
    public String getCSVName(int id){ return CSV_PREFIX + Integer.toString(id) + CSV;}
    public String getPDFName(int id){ return PDF_PREFIX + Integer.toString(id) + PDF;}

    /**
     * Every occurrence is removed, not only a leading one, so "NDF_7" gives "7".
     */
    public String removeNDFPrefix(String name){
        return name.replace(NDF_PREFIX,"");
    }
    public String removeFPrefix(String name){
        return name.replace(F_PREFIX,"");
    }
    /**
     * Used after removeFPrefix to turn "F3.json" into "3".
     */
    public String removeDotJson(String name){return name.replace(JSON,"");}



    //##########################################
    //              NoteDeFrais
    //##########################################
    public void createOrModifyNoteDeFrais(NoteDeFrais ndf){
        // The note folder is added before the write, so the first save of a new note has a folder
        // to write its JSON into; later saves overwrite the same file.
        String ndf_name = addNDFPrefix(ndf.getId());

        ffManager.addFolder(ndf_name); // on ajoute le dossier
        String json = gson.toJson(ndf); // on sauvegarde la note de frais dans le dossier
        try {
            ffManager.writeFile(ndf_name,ndf_name + JSON, json);
        }catch (Exception e){e.printStackTrace();}
    }

    public NoteDeFrais getNoteDeFrais(int ndf_id){
        String ndf_name = addNDFPrefix(ndf_id);
        NoteDeFrais ndf;
        String json="";
        try { json = ffManager.readFile(ndf_name,ndf_name + JSON);}
        catch (Exception e){e.printStackTrace();}
        ndf = gson.fromJson(json,NoteDeFrais.class);
        // A missing or unreadable file gives an empty note with this id instead of null.
        if (ndf == null) { ndf = new NoteDeFrais(); ndf.setId(ndf_id); }

        return ndf;
    }

    public void deleteNoteDeFrais(int ndf_id){
        String ndf_name = addNDFPrefix(ndf_id);
        ffManager.deleteFileOrFolder(ndf_name);
    }

    /**
     * Any entry of the main folder whose name contains "NDF_" is taken as a note folder, and the
     * rest of its name must parse as an int, or parseInt throws.
     */
    public List<Integer> listNoteDeFraisId(){
        List<Integer> list = new ArrayList<Integer>();
        File[] ndf_list = ffManager.listFilesFromMainFolder();

        for(int i=0; i< ndf_list.length;i++){
            if(ndf_list[i].getName().contains(NDF_PREFIX)){
                list.add(Integer.parseInt(removeNDFPrefix(ndf_list[i].getName())));
            }
        }
        return list;
    }

    /**
     * Each id is loaded on its own, so an unreadable note still appears as an empty note with its
     * id; the list is then sorted by ascending id.
     */
    public List<NoteDeFrais> listNoteDeFrais(){
        List<NoteDeFrais> list = new ArrayList<NoteDeFrais>();
        List<Integer> list_id = listNoteDeFraisId();

        for(int i=0;i<list_id.size();i++){
            list.add(getNoteDeFrais(list_id.get(i)));
        }

        Collections.sort(list, new Comparator<NoteDeFrais>() {
            public int compare(NoteDeFrais nd1, NoteDeFrais nd2)
            {
                return  (nd1.getId() >  nd2.getId() ) ? 1 :  (nd1.getId() <  nd2.getId() ) ? -1 : 0 ;

            }
        });

        return list;
    }

    //##########################################
    //                   Frais
    //##########################################
    public void saveFrais(int ndf_id, Frais frais){
        // The expense JSON is written before the note is updated, so the recount in
        // updateNoteDeFrais already includes this expense, whether it is new or replaces an
        // earlier version with the same id.
        String ndf_name = addNDFPrefix(ndf_id);
        String frais_name = addFPrefix(frais.getId());
        String json = gson.toJson(frais);

        try { ffManager.writeFile(ndf_name,frais_name + JSON, json); }
        catch (Exception e){e.printStackTrace();}

        updateNoteDeFrais(ndf_id); //mise à jour des infos dans la note de frais
    }

    /**
     * Returns null when the file is missing or empty, because the read failure is only printed and
     * Gson gives null for empty input; callers check for that.
     */
    public Frais getFrais(int ndf_id, int frais_id){
        String ndf_name = addNDFPrefix(ndf_id);
        String frais_name = addFPrefix(frais_id);
        Frais frais;
        String json="";
        try { json = ffManager.readFile(ndf_name, frais_name + JSON); }
        catch (Exception e){e.printStackTrace();}
        frais = gson.fromJson(json,Frais.class);

        return frais;
    }

    public void deleteFrais(int ndf_id,int frais_id){
        String ndf_name = addNDFPrefix(ndf_id);
        String frais_name = addFPrefix(frais_id);

        Frais f = getFrais(ndf_id,frais_id);
        // An expense that was never saved, or cannot be read, has nothing to take off.
        if (f == null) { return; }

        //Mise à jour de la NoteDeFrais.json
        NoteDeFrais ndf = getNoteDeFrais(ndf_id);
        // The note is adjusted by difference rather than recounted: with 3 expenses totalling 45.5
        // and a removed TTC of 10, it stores 2 and 35.5.
        updateNoteDeFraisData(ndf_id,ndf.getCostNb()-1,ndf.getTotal()-f.getTtc());

        if(f.getImgPath().compareTo("") != 0){
            // same name as the one built in savePic
            ffManager.deleteFileOrFolder(ndf_name+"/"+addPicPrefix(frais_id));
        }

        // The JSON is removed last, since getFrais above needed it to learn the TTC and the
        // picture path.
        ffManager.deleteFileOrFolder(ndf_name+"/"+frais_name + JSON);
    }

    public List<Integer> listFraisId(int ndf_id){
        String ndf_name= addNDFPrefix(ndf_id);
        List<Integer> list = new ArrayList<Integer>();
        // The note folder also holds the note JSON and the pictures, so names with the "NDF_",
        // "PIC_" or "CSV_" prefixes are skipped and the rest are read as expense files.
        File[] file_list = ffManager.listFiles(ndf_name);

        for(int i=0; i< file_list.length;i++){
            String file_name = file_list[i].getName();
            if( (! file_name.contains(NDF_PREFIX)) && ( ! file_name.contains(PIC_PREFIX) )   &&  (! file_name.contains(CSV_PREFIX))){
                list.add(Integer.parseInt(removeDotJson(removeFPrefix(file_list[i].getName()))));
            }
        }

        return list;
    }

    public List<Frais> listFrais(int ndf_id){
        List<Frais> listFrais = new ArrayList<Frais>();
        List<Integer> list_id_f = listFraisId(ndf_id);

        for(int i=0;i<list_id_f.size();i++){
            // An expense file that cannot be read is left out.
            Frais frais = getFrais(ndf_id,list_id_f.get(i));
            if (frais != null) { listFrais.add(frais); }
        }

        // Dates are stored as "year,month,day" and parsed with that pattern; equal dates fall back
        // to ascending id. If either date cannot be parsed, the pair compares as 0.
        Collections.sort(listFrais, new Comparator<Frais>() {
            public int compare(Frais f1, Frais f2){
                int res=0;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy,MM,dd",  Locale.getDefault());
                    Date d1 = sdf.parse(f1.getDate());
                    Date d2 = sdf.parse(f2.getDate());
                    if( d1.compareTo(d2) > 0){res = 1;}
                    if( d1.compareTo(d2) < 0){res = -1;}
                    if( d1.compareTo(d2) == 0){
                        if( f1.getId() >  f2.getId() ) {res = 1;}
                        if( f1.getId() <  f2.getId() ) {res = -1;}
                    }
                }catch (ParseException e) { e.printStackTrace();}
                return res;
            }
        });

        return listFrais;
    }

    //##########################################
    //                 Justificatif
    //##########################################
    public String savePic(int ndf_id, int frais_id, Bitmap bitmap){

        Log.v("NoteDeFraisManager","savePic - Début");
        if(bitmap == null){ Log.v("NoteDeFraisManager","savePic - bitmap IS NULL");}
        else{ Log.v("NoteDeFraisManager","savePic - bitmap IS NOT NULL");}

        String ndf_name = addNDFPrefix(ndf_id);
        String pic_name = addPicPrefix(frais_id);

        Log.v("NoteDeFraisManager","savePic - noteDeFraisId = "+ndf_name+" pic_name = " + pic_name);

        File dir_target = ffManager.getChildrenFolder(ndf_name);
        Log.v("NoteDeFraisManager","savePic - dir = " + dir_target);

        File file = new File(dir_target,pic_name);
        Log.v("NoteDeFraisManager","savePic - file = " + file);
        try {
            Log.v("NoteDeFraisManager","savePic - Try début");
            // A null bitmap is only logged above; compress on it throws a NullPointerException,
            // which neither catch handles.
            OutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            Log.v("NoteDeFraisManager","savePic - Try fin");
        }catch (FileNotFoundException e){ Log.v("NoteDeFraisManager","savePic - catch FileNotFoundException = " + e); e.printStackTrace(); return "";}
        catch (IOException e) { Log.v("NoteDeFraisManager","savePic - catch IOException = " + e);  e.printStackTrace(); return "";}

        Log.v("NoteDeFraisManager","savePic - "+ ffManager.getMainDir().getAbsolutePath() +"/"+ ndf_name + "/" + pic_name);
        Log.v("NoteDeFraisManager","savePic - Fin");

        // The absolute path is returned only after the write above succeeded; a failed write
        // returns "", as for an expense without a picture.
        return ffManager.getMainDir().getAbsolutePath() +"/"+ ndf_name + "/" + pic_name;
    }

    //##########################################
    //                 Tools Frais
    //##########################################
    private void updateNoteDeFraisData(int ndf_id, int costNb, float total){
        NoteDeFrais ndf = getNoteDeFrais(ndf_id);
        ndf.setTotal(total);
        ndf.setCostNb(costNb);
        createOrModifyNoteDeFrais(ndf); //  mise à jour de la note de frais
    }
    /**
     * Recounts from the files rather than adjusting by difference; listFrais leaves out unreadable
     * expenses, so they count toward neither the number nor the total.
     */
    public void updateNoteDeFrais(int ndf_id){
        List<Frais> list_frais = listFrais(ndf_id);
        int cost_nb = 0;
        float total = 0;

        for(int i=0; i< list_frais.size();i++){
            cost_nb++;
            total += list_frais.get(i).getTtc();
        }
        updateNoteDeFraisData(ndf_id,cost_nb,total);

    }

    //##########################################
    //                     CSV
    //##########################################
    public File saveCSV(int ndf_id){
        String fileName, content;
        fileName = getCSVName(ndf_id);
        content = "";
        String sep = ";";
        String newLine = "\n";
        int i=1;

        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        NoteDeFrais ndf = getNoteDeFrais(ndf_id);
        List<Frais> listFrais = listFrais(ndf_id);

        content += "Note de Frais" + sep + ndf.getName() + newLine + newLine;

        // With the list sorted by date, its first and last entries give the start and end dates,
        // turned from "year,month,day" into "day/month/year".
        if (listFrais != null && !listFrais.isEmpty()){
            String[] date_l = listFrais.get(0).getDate().split(",");
            String[] date_l2 = listFrais.get(listFrais.size()-1).getDate().split(",");
            String date = date_l[2] +"/"+ date_l[1] + "/" + date_l[0];
            String date2 = date_l2[2] +"/"+ date_l2[1] + "/" + date_l2[0];
            content += date + sep + " date de debut " + newLine + date2 + sep + " date de fin " + sep + newLine;
        }else{
            content += newLine ;
        }
        content += newLine;
        content += ndf.toCSV(sep);
        content += newLine;

        String[] payByArray = this.cw.getResources().getStringArray(R.array.ndf_payByArray);
        // One sum per entry of the payment-method resource array, indexed by each expense's
        // getPayBy value; a value outside the array throws ArrayIndexOutOfBoundsException.
        float[] payByTab = new float[payByArray.length];
        Arrays.fill(payByTab,0);

        for(Frais frais : listFrais){
            payByTab[frais.getPayBy()] += frais.getTtc();
        }

        content += "Synthese paiement"+newLine;
        // Starts at index 1, so amounts under index 0 are summed but never listed, and methods
        // with a zero sum are left out.
        for(i=1; i<payByTab.length;i++){
            if(payByTab[i] > 0){
                content += payByArray[i] +sep+ format.format(payByTab[i]) +newLine;
            }
        }

        content += newLine;
        i=1;
        // Column headers; each expense row is its position in the sorted list followed by what
        // Frais.toCSV gives.
        content += "ID"+sep+ "Date" +sep+ "Type de frais " +sep+ "HT ( Euro )" +sep+ "TVA (montant Euro)" +sep+ "TTC (montant Euro)" +sep+ "Commentaire" +sep+ "Moyen de paiement" +sep+ "Client" +sep+ "Nom du fichier"+newLine;
        for(Frais frais : listFrais){
            content +=  format.format(i)+sep+ frais.toCSV(sep,cw);
            i++;
        }

        File csvFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),fileName);
        try (FileOutputStream stream = new FileOutputStream(csvFile)) {
            // A first line "sep=;" tells spreadsheet programs that read it which character
            // separates the columns; the content is encoded with the platform's default charset.
            String conf = "sep=;\n";
            stream.write(conf.getBytes());
            stream.write(content.getBytes());

        }catch (IOException e){
            e.printStackTrace();
        }

        return csvFile;
    }

    //##########################################
    //                 Attachment
    //##########################################
    public ArrayList<Uri> getPic(int ndf_id){
        List<Frais> listFrais  = listFrais(ndf_id);
        ArrayList<Uri> imgList = new ArrayList<Uri>();

        for(Frais frais : listFrais){
            if(frais.getImgPath().compareTo("") != 0){
                File src = new File(frais.getImgPath());
                String fileName = src.getName();

                File dst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),fileName);
                try{
                    ffManager.copyFile(src,dst);

                }catch (IOException e){e.printStackTrace();}

                imgList.add(Uri.fromFile(dst));
            }
        }

        return imgList;
    }

    public Uri getPdf(int ndf_id) {
        Log.v("NoteDeFraisManager","getPdf - Début");
        // The name does not depend on the note, so each call replaces the PDF written by the
        // previous one.
        String fileName = "NDF__Justificatif"+PDF;
        Log.v("NoteDeFraisManager","getPdf - fileName = " + fileName);

        List<Frais> listFrais = listFrais(ndf_id);
        File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),fileName);

        Document document = new Document();
        try {
            Log.v("NoteDeFraisManager","getPdf - Try début");
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            document.add(new Paragraph("Liste de(s) justificatif(s)", new Font(Font.FontFamily.HELVETICA,16)));



            Log.v("NoteDeFraisManager","getPdf - Try before list");
            for (Frais frais : listFrais) {
                if(frais.getImgPath().compareTo("") != 0){
                    Log.v("NoteDeFraisManager","getPdf - Try frais.getImgPath().compareTo() == 0");
                    Log.v("NoteDeFraisManager","getPdf - Try frais.getImgPath() = "+ frais.getImgPath());

                    // Image.getInstance reads the file at the stored path; an IOException here
                    // ends the loop, and the pictures added so far stay in the document.
                    Image image = Image.getInstance(frais.getImgPath());
                    float imgWidth = image.getWidth();
                    float imgHeight = image.getHeight();

                    Log.v("NoteDeFraisManager","getPdf - Try width = "+ imgWidth + " height = " + imgHeight);
                    // Every picture is forced to 280 by 340 points whatever its proportions; the
                    // width and height read above are only logged.
                    image.scaleAbsolute(280f,340f);

                    document.add(image);
                    File file = new File(frais.getImgPath());
                    Paragraph p = new Paragraph(file.getName() , new Font(Font.FontFamily.HELVETICA,22));
                    document.add(p);
                }else{
                    Log.v("NoteDeFraisManager","getPdf - Try frais.getImgPath().compareTo() != 0");
                }
            }
            Log.v("NoteDeFraisManager","getPdf - Try fin");

        } catch (IOException e) { e.printStackTrace();
        } catch (DocumentException e) { e.printStackTrace();
        } finally {
            // The PDF content is completed, and its file closed, only when the document is closed,
            // which is done here even when a picture cannot be read.
            document.close();
        }
        Log.v("NoteDeFraisManager","getPdf - Fin");

        return Uri.fromFile(pdfFile);
    }



    /**
     * Lists the stored picture files in the note's expense order without copying them, unlike
     * getPic.
     */
    public List<File> getNoteDeFraisPicFile(int ndf_id){
        List<Frais> listFrais = listFrais(ndf_id);
        List<File> listPicFile = new ArrayList<File>();

        for(Frais frais : listFrais){
            if (frais.getImgPath().compareTo("") != 0) {
                listPicFile.add(new File((frais.getImgPath())));
            }
        }

        return listPicFile;
    }

    //##########################################
    //                 Excel
    //##########################################
    public File saveExcel(int ndf_id){
        String fileName;

        NoteDeFrais ndf = getNoteDeFrais(ndf_id);
        List<Frais> listFrais = listFrais(ndf_id);
        fileName = "NDF-" + ndf.getName()+".xls";

        Workbook wb = new HSSFWorkbook();
        wb.getCreationHelper();

        Sheet sheet = wb.createSheet("note de Frais");
        Row row = sheet.createRow(0);
        Cell cell = row.createCell(0);
        cell.setCellValue("Note de Frais");

        cell = row.createCell(1);
        cell.setCellValue(ndf.getName());

        if (listFrais != null && !listFrais.isEmpty()){
            // Rows 2 and 3 hold the start and end dates only when there are expenses; row 1 and
            // row 4 stay empty.
            row = sheet.createRow(2);
            Row row2 = sheet.createRow(3);
            String[] date_l = listFrais.get(0).getDate().split(",");
            String[] date_l2 = listFrais.get(listFrais.size()-1).getDate().split(",");
            String date = date_l[2] +"/"+ date_l[1] + "/" + date_l[0];
            String date2 = date_l2[2] +"/"+ date_l2[1] + "/" + date_l2[0];

            cell = row.createCell(0);
            cell.setCellValue(date);
            cell = row.createCell(1);
            cell.setCellValue(" date de debut ");

            cell = row2.createCell(0);
            cell.setCellValue(date2);
            cell = row2.createCell(1);
            cell.setCellValue(" date de fin ");
        }

        row = sheet.createRow(5);
        Row row2 = sheet.createRow(6);
        cell = row.createCell(0);
        cell.setCellValue("Nombre de frais");
        cell = row.createCell(1);
        // Count and total come from the stored note, while the payment summary below is summed
        // from the expense files.
        cell.setCellValue(ndf.getCostNb());

        cell = row2.createCell(0);
        cell.setCellValue("Total ");
        cell = row2.createCell(1);
        cell.setCellValue(ndf.getTotal());

        String[] payByArray = this.cw.getResources().getStringArray(R.array.ndf_payByArray);
        float[] payByTab = new float[payByArray.length];
        Arrays.fill(payByTab,0);

        for(Frais frais : listFrais){
            payByTab[frais.getPayBy()] += frais.getTtc();
        }

        row = sheet.createRow(8);
        cell = row.createCell(0);
        cell.setCellValue("Synthese paiement");
        // Payment lines start at row 9, one per method with a positive sum; with two such methods
        // they take rows 9 and 10, ligne ends at 11, and the increment after the loop leaves row
        // 11 empty before the headers at row 12.
        int ligne = 9;
        Row temp_row;
        for(int i=1; i<payByTab.length;i++){
            if(payByTab[i] > 0){
                temp_row = sheet.createRow(ligne);
                ligne++;
                cell = temp_row.createCell(0);
                cell.setCellValue(payByArray[i]);
                cell = temp_row.createCell(1);
                cell.setCellValue(payByTab[i]);
            }
        }

        ligne++;

        // Liste des frais
        int i=1;
        Row labelRow = sheet.createRow(ligne); ligne++;

        cell = labelRow.createCell(0);
        cell.setCellValue("ID");

        cell = labelRow.createCell(1);
        cell.setCellValue("Date");

        cell = labelRow.createCell(2);
        cell.setCellValue("Type de frais ");

        cell = labelRow.createCell(3);
        cell.setCellValue("HT ( Euro )");

        cell = labelRow.createCell(4);
        cell.setCellValue("TVA (montant Euro)");

        cell = labelRow.createCell(5);
        cell.setCellValue("TTC (montant Euro)");

        cell = labelRow.createCell(6);
        cell.setCellValue("Commentaire");

        cell = labelRow.createCell(7);
        cell.setCellValue("Moyen de paiement");

        cell = labelRow.createCell(8);
        cell.setCellValue("Client");

        cell = labelRow.createCell(9);
        cell.setCellValue("Nom du fichier");

        for(Frais frais : listFrais){
            Row contenuRow = sheet.createRow(ligne); ligne++;

            cell = contenuRow.createCell(0);
            cell.setCellValue(i);

            // Column 0 is filled here and the row is handed to Frais.toExcel for the other
            // columns.
            frais.toExcel(contenuRow,cw);

            i++;
        }

        File excelFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),fileName);
        // The workbook is written only here, so nothing reaches the file if building the sheet
        // throws earlier.
        try (FileOutputStream stream = new FileOutputStream(excelFile)) {
            wb.write(stream);
        }catch (IOException e){
            e.printStackTrace();
        }

        return excelFile;
    }
}
