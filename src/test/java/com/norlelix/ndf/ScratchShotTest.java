package com.norlelix.ndf;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.activity.valexp.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchShotTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/ndf_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        NoteDeFraisManager m = new NoteDeFraisManager(new ContextWrapper(RuntimeEnvironment.getApplication()));
        NoteDeFrais n = new NoteDeFrais(); n.setId(1); n.setName("Mars 2026"); m.createOrModifyNoteDeFrais(n);
        NoteDeFrais n2 = new NoteDeFrais(); n2.setId(2); n2.setName("Avril 2026"); n2.setEnvoyer(true); m.createOrModifyNoteDeFrais(n2);
        m.saveFrais(1, ExpenseReportTest.frais(1, 0, "2026,3,2", 30f, 5f, 1));
        m.saveFrais(1, ExpenseReportTest.frais(2, 4, "2026,3,5", 12f, 2f, 3));
        shot(Robolectric.buildActivity(NFMainActivity.class).setup().get(), "main");
        shot(Robolectric.buildActivity(CostListActivity.class, new Intent().putExtra("ndf_id", "1")).setup().get(), "list");
        shot(Robolectric.buildActivity(FCatActivity.class, new Intent().putExtra("ndf_id", "1")).setup().get(), "cat");
        shot(Robolectric.buildActivity(CostActivity.class, new Intent().putExtra("ndf_id", "1").putExtra("cat_id", "0").putExtra("f_id", "1")).setup().get(), "cost");
    }
}
