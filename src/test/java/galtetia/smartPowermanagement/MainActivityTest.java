/*
 * Drives MainActivity through Robolectric for three start-up cases: a plain launch, a launch
 * carrying a "dangerAlert" action, and a launch after a language tag was stored in the "smartPm"
 * preferences. Each test builds a fresh activity with setup(), which runs create, start and
 * resume. It then reads what the shadows recorded: the latest alert dialog, the next started
 * service or activity, or the first locale of the resources.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsAgreementAndStartsService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getLatestAlertDialog returns the most recent alert dialog created in this test, so null
        // here means setup() showed none.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BatteryManageService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void dangerAlertIsHandedToAlertScreen() {
        // The value given under "batteryhs" must reach the alert screen under "sHealth", so 3 goes
        // in and 3 comes out.
        Intent intent = new Intent().putExtra("action", "dangerAlert").putExtra("batteryhs", 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryStatusAlertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("sHealth", 0));
    }

    @Test
    public void savedLanguageIsAppliedAtStart() {
        org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("smartPm", 0).edit().putString("sLanguage", "pt-br").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored tag is lowercase "pt-br", but toLanguageTag writes the region in uppercase,
        // so the expected tag is "pt-BR".
        assertEquals("pt-BR", activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }
}
