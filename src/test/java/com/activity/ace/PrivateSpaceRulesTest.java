/*
 * Builds adapters, download requests and a contact screen directly from hand-made data, without
 * going through a login, and checks the rules that decide what each row or request shows.
 * Table-driven cases pair an input with its expected label, icon, extension, MIME type or
 * clickability, and each assertion names its case so a failure points to the row. Download
 * requests are read back from Robolectric's DownloadManager shadow in the order they were queued.
 */
package com.activity.ace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.norlelix.ws.v1.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

/** The rules the private space rests on: activity labels, file list positions, download types, phone rows. */
@RunWith(AppTestRunner.class)
public class PrivateSpaceRulesTest {

    /**
     * The application context is enough here, because adapters and DownloadFile take a Context and
     * no screen is started.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void activityLabelAndIconFollowActionAndAuthor() {
        // Each case lists action, author type, expected label and expected icon resource, where 0
        // means no icon. Author type 1 or 2 changes the icon only for some actions, such as a
        // downloaded file or a created folder. An unknown action shows its own text with no icon,
        // and a null action gives an empty label.
        Object[][] cases = {{"FileDownloaded", 1, "Fichier téléchargé", R.drawable.ic_download_green},
                {"FileDownloaded", 2, "Fichier téléchargé", R.drawable.ic_download}, {"FileUploaded", 1, "Fichier déposé", R.drawable.ic_download_green},
                {"FileModified", 2, "Fichier modifié", R.drawable.ic_edit}, {"FileDeleted", 2, "Fichier supprimé", R.drawable.ic_delete},
                {"FileMoved", 1, "Fichier déplacé", R.drawable.ic_move}, {"FolderCreated", 1, "Dossier créé", R.drawable.ic_add},
                {"FolderCreated", 2, "Dossier créé", R.drawable.ic_add_red}, {"FolderMoved", 1, "Dossier déplacé", R.drawable.ic_move},
                {"FolderModified", 1, "Dossier modifié", R.drawable.ic_edit}, {"CustomerCreated", 2, "Client créé", R.drawable.ic_add_red},
                {"Archived", 1, "Archived", 0}, {null, 1, "", 0}};
        List<Activity> list = new ArrayList<>();
        for (Object[] c : cases) {
            Activity a = new Activity();
            a.setAction((String) c[0]);
            // setAuthorType takes a short, so the boxed Integer is narrowed.
            a.setAuthorType(((Integer) c[1]).shortValue());
            list.add(a);
        }
        ActivityAdapter adapter = new ActivityAdapter(ctx, list);
        for (int i = 0; i < cases.length; i++) {
            // A null convertView makes the adapter inflate a fresh row for every position.
            View row = adapter.getView(i, null, null);
            ImageView icon = row.findViewById(R.id.listActivityImage);
            assertEquals(cases[i][2], ((TextView) row.findViewById(R.id.listActivityType)).getText().toString());
            // The shadow reports the resource id the drawable was made from. A row without a
            // drawable counts as 0, which matches the cases that expect no icon.
            assertEquals((String) cases[i][2], cases[i][3], icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void filesAdapterPutsFoldersBeforeFiles() {
        // Files come first in the arguments but folders come first in the rows: 3 folders then 2
        // files give a count of 5, position 2 is the last folder "C" and position 3 the first
        // file.
        FilesAdapter both = new FilesAdapter(ctx, new String[] {"a.txt", "b.txt"}, new String[] {"A", "B", "C"});
        assertEquals(5, both.getCount());
        assertEquals("C", ((TextView) both.getView(2, null, null).findViewById(R.id.listFolderName)).getText().toString());
        assertEquals("a.txt", ((TextView) both.getView(3, null, null).findViewById(android.R.id.text1)).getText().toString());
        // View type 1 marks a file row, here the last one.
        assertEquals(1, both.getItemViewType(4));
        // With null folders the items are just the files; null files with no folders give a count
        // of 0.
        FilesAdapter filesOnly = new FilesAdapter(ctx, new String[] {"x.pdf"}, null);
        assertEquals("x.pdf", filesOnly.getItem(0));
        assertEquals(0, new FilesAdapter(ctx, null, new String[0]).getCount());
    }

    @Test
    public void downloadMimeTypeComesFromTheLastExtension() throws Exception {
        // Each case lists file name, expected extension and expected MIME type. The extension
        // starts at the last dot and keeps its case. A name with no dot, or with only a leading
        // dot, gives "" and no type, and an unknown extension gives no type.
        String[][] cases = {{"Report.PDF", ".PDF", "application/pdf"}, {"a.tar.gz", ".gz", "application/x-compressed"},
                {"bilan.xlsx", ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"photo.jpeg", ".jpeg", "image/jpeg"}, {"notes", "", null}, {".profile", "", null}, {"x.unknown", ".unknown", null}};
        ShadowDownloadManager dm = shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < cases.length; i++) {
            // The URL is the same in every case, so only the name decides the type.
            DownloadFile file = new DownloadFile("https://ws.files-portal.example/files/101", "desc", cases[i][0], ctx);
            assertEquals(cases[i][1], file.getType());
            // Each getFile queues exactly one request, so request i belongs to case i.
            file.getFile();
            DownloadManager.Request r = dm.getRequest(i);
            assertEquals(cases[i][0], shadowOf(r).getTitle());
            // The shadow's MIME type is converted to a String so it can be compared with the
            // expected text or null.
            assertEquals(cases[i][0], cases[i][2], shadowOf(r).getMimeType() == null ? null : shadowOf(r).getMimeType().toString());
        }
    }

    @Test
    public void phoneLabelsMakeTheirValueCallable() {
        // Labels are paired by index with the expected clickability below, so "Portable" and
        // "Société" must stay plain text.
        String[] labels = {"Téléphone", "TEL", "Tél. direct", "Mobile", "Fixe", "Portable", "Société"};
        boolean[] phone = {true, true, true, true, true, false, false};
        StringBuilder extra = new StringBuilder();
        for (String l : labels) {
            // Builds the JSON array of {_param, _value} objects with commas only between items;
            // every value is the same, so the label alone decides whether a row is callable.
            extra.append(extra.length() == 0 ? "" : ",").append("{\"_param\":\"").append(l).append("\",\"_value\":\"01 02\"}");
        }
        // The JSON has the same field names as Contact, because the screen reads the contact from
        // this extra.
        String contact = "{\"firstname\":\"Eve\",\"lastname\":\"Roux\",\"email\":\"eve@roux.example\",\"image\":\"\",\"extra\":[" + extra + "]}";
        ContactActivityChild child = Robolectric.buildActivity(ContactActivityChild.class,
                new Intent(ctx, ContactActivityChild.class).putExtra("contact", contact)).setup().get();
        TableLayout table = child.findViewById(R.id.LinLayContactChild);
        for (int i = 0; i < labels.length; i++) {
            // Rows follow the order of the extra list, and child 1 of each row is the value view;
            // a click listener is what makes it callable.
            assertEquals(labels[i], phone[i], ((TableRow) table.getChildAt(i)).getChildAt(1).hasOnClickListeners());
        }
    }
}
