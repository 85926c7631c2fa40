/*
 * Settings screen for the battery notification. A checkbox switches the enableNoti flag, and a
 * radio group stores a mode index as sBatteryStatus in the smartPm preferences. Each change ends
 * by stopping and starting BatteryManageService again, as a foreground service from API 26. When
 * the platform reports notifications blocked for the app, enabling saves nothing and a dialog
 * sends the user to the system notification settings. On API 26 and later the checkbox row is
 * hidden, and a button opens the "smt_ch_bar" channel settings; returning from that screen with
 * request 1111 rechecks and enables.
 */
package galtetia.smartPowermanagement;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.BaseActivity;

public class NotiActivity extends BaseActivity {

    /**
     * Its state is set by loadSettings before its listener is attached in onCreate, so opening the
     * screen does not start or stop the service.
     */
    CheckBox notiCheckBox;
    /**
     * The position of the checked child, not its view id, is what gets stored, so the order of the
     * RadioButtons in the layout defines the stored values.
     */
    RadioGroup modeGroup;

    /**
     * Below API 24 there is no permission check: enabling saves the flag and starts the service.
     * From API 24 the flag is saved only when NotificationManager reports notifications allowed;
     * otherwise nothing is written and showNotiSettingsDialog runs instead.
     */
    private void setNotiEnabled(boolean bEnabled) {
        if (bEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                saveBoolean("enableNoti", true);
                startService(new Intent(NotiActivity.this, BatteryManageService.class));
            } else {
                NotificationManager notificationManager = (NotificationManager)getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                if(notificationManager.areNotificationsEnabled()) {
                    saveBoolean("enableNoti", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(NotiActivity.this, BatteryManageService.class));
                    } else {
                        startService(new Intent(NotiActivity.this, BatteryManageService.class));
                    }
                } else {
                    showNotiSettingsDialog();
                }
            }
        } else {
            // Disabling stops the service and then starts it again rather than leaving it stopped.
            // This matches restartService, which on API 26 and later also restarts it whatever the
            // flag says.
            saveBoolean("enableNoti", false);
            stopService(new Intent(NotiActivity.this, BatteryManageService.class));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(NotiActivity.this, BatteryManageService.class));
            } else {
                startService(new Intent(NotiActivity.this, BatteryManageService.class));
            }
        }
    }

    /**
     * Below API 26 the service is restarted only when enableNoti is true. From API 26 it is
     * restarted in every case. It is stopped first, so a running instance is replaced rather than
     * just sent another start.
     */
    private void restartService() {

        SharedPreferences prefs = getSharedPreferences("smartPm", MODE_PRIVATE);
        boolean bEnabled = prefs.getBoolean("enableNoti", false);

        if (bEnabled || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopService(new Intent(NotiActivity.this, BatteryManageService.class));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(NotiActivity.this, BatteryManageService.class));
            } else {
                startService(new Intent(NotiActivity.this, BatteryManageService.class));
            }
        }
    }

    /**
     * Checks again with NotificationManagerCompat, which works on every API level, and returns
     * silently when notifications are already allowed. So a caller may invoke it without checking
     * first.
     */
    private void showNotiSettingsDialog() {

        if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) {

            try {
                // A dialog cannot be attached to an activity that is finishing, so nothing is
                // built in that case.
                if(isFinishing()) {
                    return;
                }

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_confirm);
                // The window background is made transparent so only the dialog_confirm layout's
                // own background shows.
                if(dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                TextView txtContent = (TextView) dialog.findViewById(R.id.txtContent);
                txtContent.setText(getResources().getString(R.string.cont_45));

                Button btnOk = (Button) dialog.findViewById(R.id.buttonConfirm);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (v.getId() == R.id.buttonConfirm) {
                            if(!isFinishing()) {
                                // A second tap after the dialog is gone returns here, so one
                                // dialog can open the settings screen only once.
                                if(dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                } else {
                                    return;
                                }
                                Intent intent = new Intent();
                                // API 26 and later pass the package through EXTRA_APP_PACKAGE. API
                                // 21 to 25 use the same action with "app_package" and "app_uid"
                                // extras. Older releases fall back to the app-details screen,
                                // addressed by a URI such as "package:" followed by
                                // getPackageName().
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra("app_package", getPackageName());
                                    intent.putExtra("app_uid", getApplicationInfo().uid);
                                } else {
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                }
                                // Started without a request code, so coming back from this screen
                                // does not reach onActivityResult and the checkbox is not
                                // rechecked.
                                startActivity(intent);
                            }
                        }
                    }
                });

                if(!isFinishing()) {
                    if(!dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    private void closeActivity() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    public void loadSettings() {

        SharedPreferences prefs = getSharedPreferences("smartPm", MODE_PRIVATE);

        // A missing sBatteryStatus gives 0, so the first radio button is checked. A stored value
        // is used directly as a child position and must be a valid index into modeGroup.
        int nBatteryStatus = prefs.getInt("sBatteryStatus", 0);
        ((RadioButton) modeGroup.getChildAt(nBatteryStatus)).setChecked(true);

        boolean bEnabledNoti = prefs.getBoolean("enableNoti", false);
        notiCheckBox.setChecked(bEnabledNoti);
    }

    /**
     * commit() writes synchronously, so the new index is already persisted when restartService
     * stops and starts the service.
     */
    public void saveBatteryStatus(int nSelected) {
        SharedPreferences prefs = getSharedPreferences("smartPm", MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putInt("sBatteryStatus", nSelected);
        prefEdit.commit();

        restartService();
    }

    public void onBtnBackClicked(View view) {
        closeActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the channel-settings button uses 1111. resultCode is not consulted; the outcome
        // depends only on whether notifications are allowed now. Below API 24 nothing happens.
        if(requestCode == 1111) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                NotificationManager notificationManager = (NotificationManager)getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                if(notificationManager.areNotificationsEnabled()) {
                    saveBoolean("enableNoti", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(NotiActivity.this, BatteryManageService.class));
                    } else {
                        startService(new Intent(NotiActivity.this, BatteryManageService.class));
                    }
                } else {
                    // If notifications are still blocked, the dialog is offered again.
                    showNotiSettingsDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_noti);

        notiCheckBox = findViewById(R.id.checkBox7);
        modeGroup = findViewById(R.id.radioGroup);

        loadSettings();

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is a view id, and the service side receives the child position: for
                // example, the third button gives 2. If the group is cleared, checkedId is -1,
                // findViewById returns null, and indexOfChild gives -1, which is saved as it is.
                int nCheckedIndex = group.indexOfChild(group.findViewById(checkedId));

                saveBatteryStatus(nCheckedIndex);
            }
        });


        // Below API 26 the checkbox row is the control. From API 26 that row is hidden and only
        // the channel-settings button is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            findViewById(R.id.togleLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.setting_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.togleLayout).setVisibility(View.GONE);
            findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent settingsIntent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    settingsIntent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                    settingsIntent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "smt_ch_bar");
                    // The 1111 request code links this screen to the recheck in onActivityResult.
                    startActivityForResult(settingsIntent, 1111);
                }
            });
        }

        notiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Attached after loadSettings, so only user changes reach setNotiEnabled.
                setNotiEnabled(isChecked == true ? true : false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
