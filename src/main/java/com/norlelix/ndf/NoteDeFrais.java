package com.norlelix.ndf;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The Class NoteDeFrais.
 */
public class NoteDeFrais {
  
  /** The id. */
  int id = 0;
  
  /** The name. */
  String name = "";
  
  /** The cost nb. */
  int costNb = 0;
  
  /** The total. */
  float total = 0;
  
  /** The envoyer. */
  boolean envoyer = false;
  
  /**
   * Gets the id.
   *
   * @return the id
   */
  public int getId() {
    return id;
  }
  
  /**
   * Gets the name.
   *
   * @return the name
   */
  public String getName() {
    return name;
  }
  
  /**
   * Gets the cost nb.
   *
   * @return the cost nb
   */
  public int getCostNb() {
    return costNb;
  }
  
  /**
   * Gets the total.
   *
   * @return the total
   */
  public float getTotal() {
    return total;
  }
  
  /**
   * Gets the envoyer.
   *
   * @return the envoyer
   */
  public boolean getEnvoyer() {
    // Returns the same field as isEnvoyer.
    return envoyer;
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
   * Sets the name.
   *
   * @param s the new name
   */
  public void setName(String s) {
    name = s;
  }
  
  /**
   * Sets the cost nb.
   *
   * @param i the new cost nb
   */
  public void setCostNb(int i) {
    costNb = i;
  }
  
  /**
   * Sets the total.
   *
   * @param f the new total
   */
  public void setTotal(float f) {
    total = f;
  }
  
  /**
   * Checks if is envoyer.
   *
   * @return true, if is envoyer
   */
  public boolean isEnvoyer() {
    return envoyer;
  }
  
  /**
   * Sets the envoyer.
   *
   * @param envoyer the new envoyer
   */
  public void setEnvoyer(boolean envoyer) {
    this.envoyer = envoyer;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // envoyer is not included in this text.
    return "NDF [id=" + id + ", name=" + name + ", costNb=" + costNb
        + ", total=" + total + "]";
  }
  
  /**
   * To csv.
   *
   * @param sep the sep
   * @return the string
   */
  public String toCSV(String sep) {
    // Builds a two-line summary with fixed French labels, the expense count and the total. The
    // numbers use the default locale's number format. For example, in an English locale a total of
    // 1234.5 prints as "1,234.5".
    String csv = "";
    String endLine = "\n";
    NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
    // On fait la chaine content les différentes infos séparées par sep et passe à la ligne
    csv += "Nombre de frais" + sep + nf.format(costNb) +
        endLine;
    csv += "Total " + sep + nf.format(total) +
        endLine;
    return csv;
  }
}
