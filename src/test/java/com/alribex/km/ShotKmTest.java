package com.alribex.km;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.activity.valexp.AppTestRunner;
import com.activity.valexp.R;
import com.norlelix.km.Places;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@Config(shadows = Places.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotKmTest {
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/work/build/km/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        ActivityController<MainActivity_KM> main = MileageTest.main();
        ActivityController<Activity_Archivage> archive = MileageTest.newArchive(main.get());
        MileageTest.parisLyon(archive);
        shot(archive.get(), "archive");
        ActivityController<KMNewPathActivity> path = MileageTest.addPath(archive);
        MileageTest.pick(path, R.id.km_add1, "Paris");
        shot(path.get(), "path");
        path.get().findViewById(R.id.km_add2).performClick();
        shot(MileageTest.open(path.get()).get(), "location");
        path.get().findViewById(R.id.km_addFav).performClick(); MileageTest.type("Bureau");
        path.get().findViewById(R.id.km_loadFav).performClick();
        shot(MileageTest.open(path.get()).get(), "favs");
        shadowOf(archive.get()).clickMenuItem(R.id.archivage_action_done);
        main.pause().resume();
        shot(main.get(), "main");
        com.norlelix.km.KMMainActivity km = org.robolectric.Robolectric.buildActivity(com.norlelix.km.KMMainActivity.class).setup().get();
        shot(km, "standalone");
    }
}
