/*
 * Supplies web-service address strings and picks the provider or customer form of each endpoint
 * from a flag. It also gives the query-parameter prefixes that callers add after a base address.
 */
package com.norlelix.ws.v1;

public class VolleyService {
    private String P_URL_CONNECTION = "https://ws.files-portal.example/ProviderService.svc/connexion";
    /**
     * The activity and folder addresses end in userKey=, so the caller appends the key value and
     * then any further parameters.
     */
    private String P_URL_ACTIVITY_VOLLEY = "https://ws.files-portal.example/ProviderService.svc/activitiesVolley?userKey=";
    private String P_URL_FOLDER = "https://ws.files-portal.example/ProviderService.svc/filesBis?userKey=";
    private String C_URL_CONNECTION = "https://ws.files-portal.example/CustomerService.svc/connexion";
    private String C_URL_ACTIVITY_VOLLEY = "https://ws.files-portal.example/CustomerService.svc/activitiesVolley?userKey=";
    private String C_URL_FOLDER = "https://ws.files-portal.example/CustomerService.svc/filesBis?userKey=";
    /**
     * Each prefix starts with an ampersand, so it must follow an address that already has a query
     * string.
     */
    private String MC_COUNT = "&count=";
    private String MC_PROVIDER = "&providerId=";
    private String MC_FOLDER = "&folderId=";
    WSConnection connexion;

    // URL du service Provider si p_provider, sinon du service Customer
    public String getConnexionUrl(Boolean p_provider) {
        // p_provider is a boxed Boolean, so a null argument throws NullPointerException when
        // unboxed.
        if (p_provider)
            return P_URL_CONNECTION;
        else
            return C_URL_CONNECTION;
    }

    public String getFolderUrl(Boolean p_provider) {
        if (p_provider)
            return P_URL_FOLDER;
        else
            return C_URL_FOLDER;
    }

    public String getActivitiesUrl(Boolean p_provider) {
        if (p_provider)
            return P_URL_ACTIVITY_VOLLEY;
        else
            return C_URL_ACTIVITY_VOLLEY;
    }

    public String getMCF_COUNT() {
        return MC_COUNT;
    }

    public String getMCF_PROVIDER() {
        return MC_PROVIDER;
    }

    public String getMCF_FOLDER() {
        return MC_FOLDER;
    }

}
