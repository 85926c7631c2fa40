/*
 * Checks, under Robolectric, how the first-start dialog and its QQ group button behave. startMain
 * gives each start a fresh dialog record. The first test depends on the order of its starts,
 * because the neutral button writes the "gone" flag that hides every later dialog.
 */
package qyma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import galtetia.smartPowermanagement.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Clearing the record first means a start that shows no dialog returns null rather than an
     * earlier one.
     */
    private static AlertDialog startMain() {
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void agreeShowsAgainButNeverShowStopsIt() {
        AlertDialog dialog = startMain();
        // The positive button only closes the dialog, so the next start must show it again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startMain().isShowing());

        // The neutral button is expected to store "gone" as true in Dialog.SP, and the start after
        // that shows no dialog.
        startMain().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Dialog.SP.getBoolean("gone", false));
        assertNull(startMain());
    }

    @Test
    public void qqGroupOpensLinkOrShowsToast() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once unresolved intents throw, the listener has no app to open and must fall back to the
        // toast.
        shadowOf(main.getApplication()).checkActivities(true);
        new Dialog.QqGroupListener().onClick(null, 0);
        assertEquals("拉起QQ手机版失败emmm", ShadowToast.getTextOfLatestToast());

        // This intent has to match the one the listener builds, or the registered ResolveInfo
        // never resolves it.
        Intent link = new Intent().setData(android.net.Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DKey"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mobileqq";
        info.activityInfo.name = "Link";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(link, info);
        // Clears the first toast, so the count below covers only the second click.
        ShadowToast.reset();
        new Dialog.QqGroupListener().onClick(null, 0);
        assertEquals(link.getData(), shadowOf(main).getNextStartedActivity().getData());
        assertFalse(ShadowToast.shownToastCount() > 0);
    }
}
