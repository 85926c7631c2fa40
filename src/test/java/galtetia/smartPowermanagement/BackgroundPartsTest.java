/*
 * Drives the app's background parts under Robolectric by sending real broadcasts through the
 * application and idling the main looper. The parts are the home-screen battery widget, the boot
 * and keep-alive receivers, the game-mode overlay service, the trickle countdown and the battery
 * notification service. Helpers fake whether BatteryManageService is running, read back started
 * services and turn widget bars into letters. Tests seed and check the "smartPm" preferences these
 * parts share, and every assertion reads what the app left in Robolectric's shadows: started and
 * stopped services, scheduled alarms, widget views and notifications.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;


import com.xingxing.smartPowermanagement.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import galtetia.smartPowermanagement.common.AlarmReceiver;
import galtetia.smartPowermanagement.common.AlwaysTopServiceTouch;
import galtetia.smartPowermanagement.common.ServiceAlarmReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundPartsTest.WidgetHostShadow.class)
public class BackgroundPartsTest {

    /** The launcher's side of AppWidgetManager.updateAppWidget(ComponentName, ...): every widget of that provider. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHostShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to its bound ids and redraws them through the int[] overload.
            // With ids 1 and 2 bound to widgetProvider, both get the same RemoteViews.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Built from the package name and BatteryWidget's class name, so broadcasts sent with
     * setComponent(widgetProvider) go straight to the widget receiver, and bound ids belong to it.
     */
    private final ComponentName widgetProvider = new ComponentName("com.xingxing.smartPowermanagement", BatteryWidget.class.getName());

    @Before
    public void setUp() {
        // Robolectric gives each test its own application, so preferences, started services and
        // alarms don't carry over between tests.
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it makes each send finish before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        // The same file MainActivity reads bFastChargingMode from; flags such as ibw and nGameMode
        // are seeded and checked here.
        return app.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
    }

    /** Class name of the next service started (and forgets it), or null. */
    private String startedService() {
        // The queue is consumed, so a test can assert one start and later assert null to prove a
        // later step started nothing.
        Intent i = shadowOf(app).getNextStartedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    private void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BatteryManageService.class);
        // Only the ActivityManager shadow's list changes: BatteryManageService alone, or nothing.
        // The tests use it to show which starters skip a service that is already running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    private static Intent battery(int level, int status) {
        // Scale is 100, so the level is already a percentage: battery(57, ...) reads as 57%.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
    }

    /** The ten bars of a drawn widget: r/y/g filled, - empty, x empty red. */
    private static String bars(View widget) {
        // Character i of the result is bar i+1.
        int[] ids = {R.id.widet_bar1, R.id.widet_bar2, R.id.widet_bar3, R.id.widet_bar4, R.id.widet_bar5,
                R.id.widet_bar6, R.id.widet_bar7, R.id.widet_bar8, R.id.widet_bar9, R.id.widet_bar10};
        // A drawable missing from this list gives indexOf -1, and charAt(-1) throws. A new bar
        // drawable must be added both here and to "ryg-x" at the same position.
        List<Integer> res = Arrays.asList(R.drawable.battery_line_garo_gauge_red_xml, R.drawable.battery_line_garo_gauge_yellow_xml,
                R.drawable.battery_line_garo_gauge_green_xml, R.drawable.battery_line_garo_gauge_empty_xml, R.drawable.battery_line_garo_empty_red_xml);
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // getCreatedFromResId gives the resource the drawable was inflated from, which is how
            // an image set through RemoteViews is matched against the list.
            int drawn = shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
            s.append("ryg-x".charAt(res.indexOf(drawn)));
        }
        return s.toString();
    }

    // --- BatteryWidget ---

    @Test
    public void widgetUpdateDrawsEachWidgetWithRefreshAndOpenTap() {
        // Two ids are bound to one provider, so one update by provider must reach both.
        widgets.bindAppWidgetId(1, widgetProvider);
        widgets.bindAppWidgetId(2, widgetProvider);
        // Reported as not running, so the update is expected to start the service. Later the test
        // reports it running and the refresh starts nothing.
        serviceRunning(false);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widgetProvider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1, 2}));

        // ibw is set by the widget update and cleared on delete or disable; the service tests
        // below show that it gates redrawing the widget.
        assertTrue(prefs().getBoolean("ibw", false));
        assertEquals(BatteryManageService.class.getName(), startedService());
        for (int id : new int[]{1, 2}) {   // a tap on either widget opens the app
            // Each click sends that widget's PendingIntent, which Robolectric records as a started
            // activity.
            widgets.getViewFor(id).findViewById(R.id.battery_widget_layout).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // the refresh button of one widget redraws both
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // The views are taken before the click. Since every update now recreates views, a
        // different object afterwards proves that widget was redrawn.
        View first = widgets.getViewFor(1), second = widgets.getViewFor(2);
        serviceRunning(true);
        first.findViewById(R.id.refresh_widget).performClick();
        // The refresh click sends a broadcast, so the looper must run before the views are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, widgets.getViewFor(1));
        assertNotSame(second, widgets.getViewFor(2));
        // Null shows the refresh didn't start the service, which is reported as running.
        assertNull(startedService());
    }

    @Test
    public void deletingOrDisablingTheWidgetClearsIbw() {
        // It is seeded true so each event is seen to clear it. The reads default to true, so only
        // a stored false passes, not a missing key.
        prefs().edit().putBoolean("ibw", true).commit();
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(widgetProvider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertFalse(prefs().getBoolean("ibw", true));
        prefs().edit().putBoolean("ibw", true).commit();
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(widgetProvider));
        assertFalse(prefs().getBoolean("ibw", true));
    }

    /** A widget on the home screen and the running battery service. */
    private void widgetAndService() {
        // Order matters: the update sets ibw first, so the service created after it draws on the
        // widget. startCommand(0, 1) follows create as a real start does.
        widgets.bindAppWidgetId(1, widgetProvider);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widgetProvider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
        Robolectric.buildService(BatteryManageService.class).create().startCommand(0, 1);
    }

    @Test
    public void batteryBroadcastDrawsRatioAndBarsOnTheWidget() {
        widgetAndService();
        // Level 57: 57/10 = 5 bars filled, yellow because 57 lies in the 40–69 band shown in the
        // next test.
        send(battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
        View view = widgets.getViewFor(1);
        assertEquals("57%", ((TextView) view.findViewById(R.id.widget_ratioTxt)).getText().toString());
        assertEquals("yyyyy-----", bars(view));
    }

    @Test
    public void widgetBarsFillByTensInTheBandColour() {
        widgetAndService();
        // Filled bars are level/10 rounded down, red below 40, yellow from 40 to 69 and green from
        // 70. For example, 39 gives three red, 40 four yellow and 70 seven green. At 5 no bar
        // fills and the first shows empty red.
        int[] levels = {5, 15, 39, 40, 69, 70, 89, 100};
        String[] drawn = {"x---------", "r---------", "rrr-------", "yyyy------", "yyyyyy----", "ggggggg---", "gggggggg--", "gggggggggg"};
        for (int i = 0; i < levels.length; i++) {
            send(battery(levels[i], BatteryManager.BATTERY_STATUS_DISCHARGING));
            assertEquals("level " + levels[i], drawn[i], bars(widgets.getViewFor(1)));
        }
        // without ibw the service leaves the widget alone
        prefs().edit().putBoolean("ibw", false).commit();
        // Had it redrawn, 42 would show "42%". The text staying at the last drawn "100%" shows the
        // widget was left alone.
        send(battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("100%", ((TextView) widgets.getViewFor(1).findViewById(R.id.widget_ratioTxt)).getText().toString());
    }

    // --- BootStart and the keep-alive receivers ---

    @Test
    public void bootStartsServiceAndSetsTheKeepAliveAlarm() {
        // The alarm time is read inside onReceive, so it must lie 30 minutes (1,800,000 ms) after
        // some instant between before and after.
        long before = System.currentTimeMillis();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        long after = System.currentTimeMillis();
        assertEquals(BatteryManageService.class.getName(), startedService());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peek leaves the alarm scheduled, so it can still be fired below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 30 * 60 * 1000 && alarm.triggerAtTime <= after + 30 * 60 * 1000);
        // The alarm must be allowed to go off while the device is idle.
        assertTrue(alarm.allowWhileIdle);
        assertEquals(2014, shadowOf(alarm.operation).getRequestCode());
        assertEquals(ServiceAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // the alarm going off: ServiceAlarmReceiver starts the service only when it is not running
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryManageService.class.getName(), startedService());
        serviceRunning(true);
        // Re-sending the saved intent acts as the alarm going off again; with the service reported
        // running, the receiver starts nothing.
        send(shadowOf(alarm.operation).getSavedIntent());
        assertNull(startedService());
    }

    @Test
    public void bootStartIgnoresOtherActions() {
        // Calling onReceive directly hands BootStart this action whatever it is registered for, so
        // only its own action check decides. It must neither start the service nor schedule the
        // alarm.
        new BootStart().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(startedService());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void packageReplacedAndPowerConnectedStartTheService() {
        // The service is reported running, yet both broadcasts still start it, unlike the alarm
        // receiver, which skips a running service.
        serviceRunning(true);
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(BatteryManageService.class.getName(), startedService());
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(BatteryManageService.class.getName(), startedService());
    }

    // --- game-mode overlay ---

    private Intent gameModeAlarm(boolean today) {
        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so 8 slots cover it and slot
        // 0 is unused. With today false, every other day is on and only today is off, so a start
        // can only come from reading today's slot.
        boolean[] weekday = new boolean[8];
        Arrays.fill(weekday, !today);
        weekday[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)] = today;
        return new Intent(app, AlarmReceiver.class).putExtra("weekday", weekday);
    }

    @Test
    public void gameModeAlarmStartsOverlayOnlyOnEnabledDays() {
        send(gameModeAlarm(false));
        assertNull(startedService());
        send(gameModeAlarm(true));
        assertEquals(AlwaysTopServiceTouch.class.getName(), startedService());
    }

    private View overlay(ServiceController<AlwaysTopServiceTouch> controller) {
        // The overlay is added through WindowManager, and the shadow lists the views currently
        // added, so an empty list means the overlay is gone.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.isEmpty() ? null : views.get(0);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void overlayShowsDragsAndClosesWithFirstButton() {
        ServiceController<AlwaysTopServiceTouch> controller = Robolectric.buildService(AlwaysTopServiceTouch.class).create();
        View view = overlay(controller);
        assertNotNull(view);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();

        touch(view, MotionEvent.ACTION_DOWN, 300, 300);  // on the overlay's edge, not on a button
        // (303, 296) is only 3 and −4 from the down point, so the window stays put.
        touch(view, MotionEvent.ACTION_MOVE, 303, 296);  // inside the dead zone
        assertEquals(0, lp.x);
        assertEquals(0, lp.y);
        // (320, 330) is +20, +30 from (300, 300), which gives lp 20, 30.
        touch(view, MotionEvent.ACTION_MOVE, 320, 330);
        touch(view, MotionEvent.ACTION_UP, 320, 330);
        assertEquals(20, lp.x);
        assertEquals(30, lp.y);
        touch(view, MotionEvent.ACTION_DOWN, 500, 500);  // the next drag starts where the last ended
        // (490, 495) − (500, 500) = (−10, −5), added to the earlier (20, 30), gives (10, 25).
        touch(view, MotionEvent.ACTION_MOVE, 490, 495);
        assertEquals(10, lp.x);
        assertEquals(25, lp.y);

        // The click records a stop request. Once destroy runs onDestroy, no overlay view remains.
        view.findViewById(R.id.linearLayout3).performClick();
        assertEquals(AlwaysTopServiceTouch.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertNull(overlay(controller));
    }

    @Test
    public void overlaySecondButtonTurnsGameModeOff() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A repeating alarm whose PendingIntent matches gameModeAlarm(true) under request code
        // 1018. The empty list afterwards shows the off button cancelled an equal PendingIntent.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(app, 1018, gameModeAlarm(true), 0));
        prefs().edit().putBoolean("nGameMode", true).commit();
        // Not running, so the first off click is expected to start BatteryManageService; the
        // second click, with it running, starts none.
        serviceRunning(false);
        View off = overlay(Robolectric.buildService(AlwaysTopServiceTouch.class).create()).findViewById(R.id.linearLayout4);

        off.performClick();
        assertFalse(prefs().getBoolean("nGameMode", true));
        assertEquals(AlwaysTopServiceTouch.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(BatteryManageService.class.getName(), startedService());

        serviceRunning(true);
        off.performClick();
        assertNull(startedService());
    }

    // --- CountdownBroadcastService ---

    private static Notification trickleEnd(NotificationManager nm) {
        // Returns the first notification on "smt-ch-complete", or null while none is posted yet.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("smt-ch-complete".equals(n.getChannelId())) return n;
        }
        return null;
    }

    @Test
    public void countdownEndsTheTrickleAfterItsMinutes() {
        // nTrickleTimes 3 gives a three-minute countdown.
        prefs().edit().putInt("nTrickleTimes", 3).commit();
        Robolectric.buildService(BatteryManageService.class).create().startCommand(0, 1);
        Robolectric.buildService(CountdownBroadcastService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // At 2:58 nothing is posted; after three more seconds (3:01) the end notification exists,
        // so it fires between those points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).minusSeconds(2));
        assertNull(trickleEnd(nm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Notification trickle = trickleEnd(nm);
        // Its full-screen intent carries "TRICKLE_FULL", which MainActivity hands on to
        // BatteryStatusActivity.
        assertEquals("TRICKLE_FULL", shadowOf(trickle.fullScreenIntent).getSavedIntent().getStringExtra("action"));
    }

    // --- BatteryNotificationService ---

    /** Starts the service as Android does and sends it a battery broadcast; returns its foreground notification. */
    private Notification notificationFor(Intent battery) {
        // create then startCommand, as a real start does, so the service is running before the
        // battery broadcast arrives.
        ServiceController<BatteryNotificationService> c = Robolectric.buildService(BatteryNotificationService.class).create().startCommand(0, 1);
        send(battery);
        return shadowOf(c.get()).getLastForegroundNotification();
    }

    private View content(Notification n) {
        // apply inflates the RemoteViews into real views; the FrameLayout only serves as parent
        // and is never attached.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private int colour(View v) {
        return ((TextView) v.findViewById(R.id.batterylevel)).getCurrentTextColor();
    }

    @Test
    public void notificationServiceShowsLevelStateAndIcon() {
        Notification n = notificationFor(battery(55, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("channel03", n.getChannelId());
        View v = content(n);
        assertEquals("55%", text(v, R.id.batterylevel));
        assertEquals(app.getString(R.string.info_contents_txt_3), text(v, R.id.notiTextView5));
        assertEquals(app.getColor(R.color.battery_gauge_color_yellow), colour(v));
        // 55% takes its icon from the b_ set; sBatteryStatus 1 switches to the n_ set, as the last
        // test shows.
        assertEquals(R.drawable.b_55, n.getSmallIcon().getResId());
    }

    @Test
    public void notificationServiceStartsOnAChannelAndLetsGoOfTheBatteryAtDestroy() {
        ServiceController<BatteryNotificationService> c = Robolectric.buildService(BatteryNotificationService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id of the foreground notification must name a channel registered with
        // NotificationManager.
        assertNotNull(nm.getNotificationChannel(shadowOf(c.get()).getLastForegroundNotification().getChannelId()));
        c.destroy();
        // No receiver for ACTION_BATTERY_CHANGED is left, so destroy unregistered the service's
        // battery receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }

    @Test
    public void notificationTextColourAndIconSetFollowTheLevel() {
        // Each call builds a fresh service, so each level here is checked on its own rather than
        // as a change from the previous one.
        View v = content(notificationFor(battery(100, BatteryManager.BATTERY_STATUS_FULL)));
        assertEquals(app.getString(R.string.info_contents_txt_5), text(v, R.id.notiTextView5));
        assertEquals(app.getColor(R.color.battery_gauge_color_green), colour(v));
        v = content(notificationFor(battery(70, BatteryManager.BATTERY_STATUS_DISCHARGING)));
        assertEquals(app.getString(R.string.info_contents_txt_4), text(v, R.id.notiTextView5));
        assertEquals(app.getColor(R.color.battery_gauge_color_green), colour(v));
        v = content(notificationFor(battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING)));
        assertEquals(app.getColor(R.color.battery_gauge_color_yellow), colour(v));

        // With sBatteryStatus 1, level 19 is red and its icon comes from the n_ set instead of b_.
        prefs().edit().putInt("sBatteryStatus", 1).commit();
        Notification n = notificationFor(battery(19, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(app.getColor(R.color.battery_gauge_color_red), colour(content(n)));
        assertEquals(R.drawable.n_19, n.getSmallIcon().getResId());
    }
}
