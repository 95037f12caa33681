package com.norlelix.ws.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * Revision and nested list; fields start as an empty string and an empty list, not null.
 */
public class Presentation {

    /**
     * Derniere revision.
     */
    String latestRevision = "";

    /**
     * Liste des présentations.
     */
    List<Presentation> l_presentation = new ArrayList<>();

    /**
     * Constructeur par défaut (Pas de paramètre)
     */
    public Presentation() {
    }

    /**
     * Retourne la derniere revision sous forme de String.
     *
     * @return String "latestRevision"
     */
    public String getlatestRevision() {
        return latestRevision;
    }

    /**
     * Retourne la liste des présentations.
     *
     * @return l_presentation
     */
    public List<Presentation> getListPresentation() {
        return l_presentation;
    }

    /**
     * Paramètre la liste des présentations.
     *
     * @param l_PresentationList
     */
    public void setListPresentation(List<Presentation> l_PresentationList) {
        // This setter stores the passed list itself, not a copy, so later
        // changes to it show here.
        this.l_presentation = l_PresentationList;
    }

    /**
     * Paramètre la derniere revision sous forme de String.
     */
    public void setlatestRevision(String latestRevision) {
        this.latestRevision = latestRevision;
    }

    @Override
    public String toString() {
        // The nested list is not part of this text.
        return "Presentation [latestRevision=" + latestRevision + "]";
    }
}
