/*
 * Home-screen widget provider that, on each broadcast, keeps the battery service running and the
 * widget's click targets wired. Every broadcast passing through onReceive records the widget as
 * enabled in the "smartPm" preferences. It also starts BatteryManageService if that service is not
 * found among running services. A refresh broadcast, sent by the widget's own refresh button, then
 * rebuilds every widget. super.onReceive dispatches the standard widget actions afterwards, so
 * onDeleted and onDisabled set the enabled flag last.
 */
package galtetia.smartPowermanagement;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import com.xingxing.smartPowermanagement.R;

import java.util.List;

public class BatteryWidget extends AppWidgetProvider {
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.battery_widget);

		// create pending intent and set refresh-button click	
  	Intent refresh = new Intent(context, BatteryWidget.class);
  	refresh.setAction("galtetia.smartpowermanagement.REFRESH"); 
  	// Using the widget id as the request code keeps a separate PendingIntent per widget, each
  	// sending the refresh action back to this provider.
  	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refresh, 0);
  	updateViews.setOnClickPendingIntent(R.id.refresh_widget, pendingIntent);
  	
  	// create pending intent and set widget$icon click	
    PendingIntent click = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    // Tapping anywhere on the widget layout opens MainActivity; all widgets share request code 0,
    // and FLAG_UPDATE_CURRENT updates the existing PendingIntent instead of making a new one.
    updateViews.setOnClickPendingIntent(R.id.battery_widget_layout, click);
  	
  	// update widget
  	appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	}
	
    @Override
	public void onEnabled(Context context)
	{	
	}    

    public void setWidgetEnabled(Context context, boolean enabled) {
		// 위젯 활성화 상태 저장
		SharedPreferences pref = context.getSharedPreferences("smartPm", Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("ibw", enabled);
		editor.apply();
	}
    
	/**
	 * Scans every running service for BatteryManageService by class name. Any exception leaves the
	 * result false, which makes callers start the service.
	 */
	public boolean isServiceRunning(Context context)
	{
		boolean running = false;
		try
		{
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices(Integer.MAX_VALUE);
			for(ActivityManager.RunningServiceInfo process : procList)
			{
				if("galtetia.smartPowermanagement.BatteryManageService".equals(process.service.getClassName()))
					running = true;
			}
		}
		catch(Exception e)
		{
		}
		
		return running;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// 전체적으로 위젯 비활성화 설정: only once no widget of this provider is left.
		setWidgetEnabled(context, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidget.class)).length > 0);
		
		super.onDeleted(context, appWidgetIds);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDisabled(Context context)
	{
		// 전체적으로 위젯 비활성화 설정
		setWidgetEnabled(context, false);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), BatteryWidget.class.getName()));
		
		String action = intent.getAction();
		
		// 위젯 활성화 설정
		setWidgetEnabled(context, true);
		
		// On Android O and later, a background start must go through startForegroundService.
		if(!isServiceRunning(context))	// 서비스가 실행중에 있지 않다면
		{	
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(new Intent(context, BatteryManageService.class));
			} else {
				context.startService(new Intent(context, BatteryManageService.class));
			}
		}
						
		// Refresh runs only after the enabled flag and service check above, so a tap on the button
		// also restarts a stopped service.
		if(action != null && action.equals("galtetia.smartpowermanagement.REFRESH")){		
			if(!isServiceRunning(context))	// 서비스가 실행중에 있지 않다면
			{	
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(new Intent(context, BatteryManageService.class));
				} else {
					context.startService(new Intent(context, BatteryManageService.class));
				}
			}
						
			// Rebuilds all widgets of this provider, not only the one whose button was pressed.
			onUpdate(context, appWidgetManager, allWidgetIds);
		}
		
		// Comes last, so for a disable broadcast onDisabled overwrites the true written above with
		// false.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{	
		// There may be multiple widgets active, so update all of them
		for(int widgetId : appWidgetIds){ 
			updateWidget(context, appWidgetManager, widgetId);
		}
	}
}
