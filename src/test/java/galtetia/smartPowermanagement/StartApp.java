/*
 * Builds MainActivity through its full lifecycle, creates and starts BatteryManageService, then
 * renders the activity window and the newest alert dialog into PNG files. The looper is drained
 * between starting and drawing, and save turns each view into a bitmap and writes it out.
 */
package galtetia.smartPowermanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as Android's launcher would (first start: MainActivity, its service, the agreement
 * dialog) and saves pictures of what it shows to target/main-screen.png and target/agreement.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(BatteryManageService.class).create().startCommand(0, 1);
        // Runs the work queued on the main looper so views and the dialog are settled before they
        // are drawn.
        ShadowLooper.idleMainLooper();
        save(main.getWindow().getDecorView(), "target/main-screen.png");
        // Returns null if no dialog was shown, in which case the next line fails with a
        // NullPointerException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        save(dialog.getWindow().getDecorView(), "target/agreement.png");
    }

    private static void save(View view, String path) throws Exception {
        // The view must already be laid out, because Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
