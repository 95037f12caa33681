package com.norlelix.ndf;

import android.content.ContextWrapper;

import com.activity.valexp.R;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Row;

/**
 * The Class Frais.
 */
public class Frais {
  
  /** The id. */
  int id = 0;
  
  /** The cat. */
  int cat = -1;
  
  /** The date. */
  String date = "";
  
  /** The ttc. */
  float ttc = 0;
  
  /** The tva. */
  float tva = 0;
  
  /** The pay by. */
  int payBy = 0;
  
  /** The com. */
  String com = "";
  
  /** The img path. */
  String imgPath = "";
  
  /** The client. */
  String client = "";
  
  /**
   * Gets the id.
   *
   * @return the id
   */
  public int getId() {
    return id;
  }
  
  /**
   * Gets the cat.
   *
   * @return the cat
   */
  public int getCat() {
    return cat;
  }
  
  /**
   * Gets the date.
   *
   * @return the date
   */
  public String getDate() {
    return date;
  }
  
  /**
   * Gets the ttc.
   *
   * @return the ttc
   */
  public float getTtc() {
    return ttc;
  }
  
  /**
   * Gets the tva.
   *
   * @return the tva
   */
  public float getTva() {
    return tva;
  }
  
  /**
   * Gets the pay by.
   *
   * @return the pay by
   */
  public int getPayBy() {
    return payBy;
  }
  
  /**
   * Gets the com.
   *
   * @return the com
   */
  public String getCom() {
    return com;
  }
  
  /**
   * Gets the img path.
   *
   * @return the img path
   */
  public String getImgPath() {
    return imgPath;
  }
  
  /**
   * Gets the client.
   *
   * @return the client
   */
  public String getClient() {
    return client;
  }
  
  /**
   * Sets the id.
   *
   * @param i the new id
   */
  public void setId(int i) {
    id = i;
  }
  
  /**
   * Sets the cat.
   *
   * @param i the new cat
   */
  public void setCat(int i) {
    cat = i;
  }
  
  /**
   * Sets the date.
   *
   * @param i the new date
   */
  public void setDate(String i) {
    date = i;
  }
  
  /**
   * Sets the ttc.
   *
   * @param i the new ttc
   */
  public void setTtc(float i) {
    ttc = i;
  }
  
  /**
   * Sets the tva.
   *
   * @param i the new tva
   */
  public void setTva(float i) {
    tva = i;
  }
  
  /**
   * Sets the pay by.
   *
   * @param i the new pay by
   */
  public void setPayBy(int i) {
    payBy = i;
  }
  
  /**
   * Sets the com.
   *
   * @param i the new com
   */
  public void setCom(String i) {
    com = i;
  }
  
  /**
   * Sets the img path.
   *
   * @param i the new img path
   */
  public void setImgPath(String i) {
    imgPath = i;
  }
  
  /**
   * Sets the client.
   *
   * @param i the new client
   */
  public void setClient(String i) {
    client = i;
  }
  
  
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return "F [id=" + id + ", cat=" + cat + ", date=" + date + ", ttc=" + ttc
        + ", tva=" + tva + ", payBy=" + payBy + ", com=" + com + ", imgPath="
        + imgPath + ", client=" + client + "]";
  }
  
  /**
   * To csv.
   *
   * @param sep the sep
   * @param cw the cw
   * @return the string
   */
  public String toCSV(String sep, ContextWrapper cw) {
    // Builds one line in the order date, category, HT, TVA, TTC, comment, payment, client, file
    // name, with the fields joined by sep and a final "\n". toExcel writes the same order into
    // columns 1 to 9.
    String csv = "";
    String endLine = "\n";
    String catS = "", payByS = "";
    // Newlines in the comment become spaces so that one expense always stays on one line.
    String comS = com.replace('\n', ' ');
    String[] filePath = imgPath.split("/");
    // Only the part after the last '/' is kept. An empty imgPath gives an empty file name.
    String fileName = filePath[filePath.length-1];
    String[] dateL = date.split(",");
    // The date must have at least three comma-separated parts, or this throws. They are written in
    // reverse order: "a,b,c" becomes "c/b/a".
    String dateS = dateL[2]+"/"+dateL[1]+"/"+dateL[0];
    String[]catList =cw.getResources().getStringArray(R.array.ndf_CatArray);
    String[]payList =cw.getResources().getStringArray(R.array.ndf_payByArray);
    
    // The amount before tax is TTC minus TVA. For example, ttc 12.00 and tva 2.00 give ht 10.00.
    float ht = ttc-tva;
    // The numbers use the device locale's decimal separator, so sep must not be the same
    // character.
    NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
    // On prend le nom de la catégorie dans la resource
    if (cat > -1) {
      catS = catList[cat];
    }
    
    // Pareil pour payBy
    if (payBy > 0) {
      payByS = payList[payBy];
    }
    
    // On fait la chaine content les différentes infos séparées par sep et passe à la ligne
    csv += dateS+sep+catS+sep+nf.format(ht)+sep+nf.format(tva)+sep
        +nf.format(ttc)+sep+comS+sep+payByS+sep
        +client+sep+fileName+endLine;
    return csv;
  }
  
  /**
   * Writes the same fields as toCSV into cells 1 to 9. The amounts go in as numbers rather than
   * formatted text. Cell 0 is not touched.
   */
  public void toExcel(Row row, ContextWrapper cw) {
    String catS = "", payByS = "";
    String comS = com.replace('\n', ' ');
    String[] filePath = imgPath.split("/");
    
    String fileName = filePath[filePath.length-1];
    String[] dateL = date.split(",");
    String dateS = dateL[2]+"/"+dateL[1]+"/"+dateL[0];
    String[]catList =cw.getResources().getStringArray(R.array.ndf_CatArray);
    String[]payList =cw.getResources().getStringArray(R.array.ndf_payByArray);
    
    float ht = ttc-tva;
    // On prend le nom de la catégorie dans la resource
    if (cat > -1) {
      catS = catList[cat];
    }
    
    // Pareil pour payBy
    if (payBy > 0) {
      payByS = payList[payBy];
    }
    
    row.createCell(1).setCellValue(dateS);
    row.createCell(2).setCellValue(catS);
    row.createCell(3).setCellValue(ht);
    row.createCell(4).setCellValue(tva);
    row.createCell(5).setCellValue(ttc);
    row.createCell(6).setCellValue(comS);
    row.createCell(7).setCellValue(payByS);
    row.createCell(8).setCellValue(client);
    row.createCell(9).setCellValue(fileName);
  }
}
