/*
 * Sends the user back to the login screen from code outside any activity.
 */
package com.norlelix.tools;

import android.content.Context;
import android.content.Intent;

import com.activity.ace.LoginActivity;

public class WSTools {

    /**
     * Read once at construction, so an instance made before onCreate holds null.
     */
    private Context _context = MyCompanyFiles.getMCFContext();

    // Renvoie l'utilisateur vers l'écran de connexion
    public void lostConnection() {
        Intent intent = new Intent(_context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.getApplicationContext().startActivity(intent);
    }

}
