/*
 * Shows charge log entries in two tabs, reading them from a SQLite database named
 * batteryChargeLog.db in the app's files directory. onCreate applies the theme, loads the banner,
 * opens the database, has ChargeHistoryDb create its table, fills the first list and then builds
 * the tabs. Switching tabs runs loadTab again, which queries the entries for that tab id and binds
 * them to that tab's list. The latest cursor is kept in a field and closed, together with the
 * database, in onDestroy.
 */
package galtetia.smartPowermanagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.ChargeHistoryDb;
import galtetia.smartPowermanagement.common.BaseActivity;

public class NewChargeLogActivity extends BaseActivity {

	private AdView adView;
	ListView logListView;
	ListView logListView2;
	SQLiteDatabase database;
	TabHost tabHost;
	/**
	 * Holds only the most recent query; earlier cursors are handed to the activity through
	 * startManagingCursor.
	 */
	Cursor cursor=null;
	
	private void closeActivity(){
		
		finish();
	}
	
	public void loadAds() {	
		try{
			if(!isFinishing()){
				MobileAds.initialize(this, getString(R.string.banner_ad_unit_id));
				adView = (AdView) findViewById(R.id.adViewForHst);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}catch(Exception ex){}
    }
	// Loads the charge log of the given tab into its list
	public void loadTab(String tabId){
		if(!isFinishing()){
			try {
				
				// The tab id is passed to the query as given, so each switch runs a new query.
				cursor = ChargeHistoryDb.queryChargeStatsDetail(database,tabId);
				
				// Only a non-empty result is bound; an empty one is closed at once and the list
				// keeps its previous adapter.
				if(cursor!=null && cursor.getCount()>0){
					startManagingCursor(cursor);
					
					// The columns map in order to the four text views of each row.
					String[] from = { "_charge_time","_end_date","_note_column1","_note_column2" };
		
					int[] to = {R.id.logTextView1,R.id.logTextView2,R.id.logTextView3,R.id.logTextView4};					
					
					SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,R.layout.charge_log_item_new,cursor, from, to);
					
					if("tab1".equals(tabId)) {
						logListView.setAdapter(adapter);
					}else if("tab2".equals(tabId)) {
						logListView2.setAdapter(adapter);
					}else{
						// Any other id returns without binding the cursor.
						return;
					}

					adapter.notifyDataSetChanged();
				}else if(cursor!=null){
					cursor.close();
				}
									
			}catch(IllegalStateException ie){
				ie.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void applyTheme(int currntTheme){

		// Any positive sTheme switches to the white theme colors; 0 keeps the layout's own colors.
		if (currntTheme > 0) {
			((LinearLayout) findViewById(R.id.logLinearLayout)).setBackgroundColor(getResources().getColor(R.color.color_white_thema_2));
			((RelativeLayout) findViewById(R.id.historyLayout)).setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
			logListView.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
			logListView2.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
		}
	}
	@Override
	public void onBackPressed() {		
		closeActivity();
	}

	public void onBtnBackClicked(View view) {
		closeActivity();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_log_new);
		// An exception anywhere in setup ends it silently at that point, leaving the later steps
		// undone.
		try{
			
			logListView = (ListView) findViewById(R.id.cLoglist);
			logListView2 = (ListView) findViewById(R.id.cLoglist2);
			tabHost = (TabHost) findViewById(R.id.tabHost);
			
			SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
	
			int currntTheme = pref.getInt("sTheme", 0);
			applyTheme(currntTheme);
			loadAds();
			
			String dbPath = this.getFilesDir().getPath()+ "/batteryChargeLog.db";
			
			database = openOrCreateDatabase(dbPath, MODE_PRIVATE, null);
			
			ChargeHistoryDb.createTable(database);
			
			// Filled directly, because setCurrentTab(0) runs before the change listener is set.
			loadTab("tab1");
			
			tabHost.setup();
			
			TabHost.TabSpec spec1 = tabHost.newTabSpec("tab1");
			spec1.setContent(R.id.cLoglist);
			spec1.setIndicator(getResources().getString(R.string.content_txt_80));
			tabHost.addTab(spec1);
			
			TabHost.TabSpec spec2 = tabHost.newTabSpec("tab2");
			spec2.setContent(R.id.cLoglist2);
			spec2.setIndicator(getResources().getString(R.string.content_txt_81));
			tabHost.addTab(spec2);
			
			tabHost.getTabWidget().setStripEnabled(false);
			tabHost.getTabWidget().setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(0);
			// Colors every tab title; the tab title views are looked up by android.R.id.title.
			for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
			{
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				tv.setTextColor(getResources().getColor(R.color.colorxml_color_28));
			}
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				
				@Override
				public void onTabChanged(final String tabId) {
					
				if ("tab1".equals(tabId)) {
					loadTab(tabId);
				}else if("tab2".equals(tabId)) {
					loadTab(tabId);
				}
					
				}
			});
		}catch(Exception ex){}
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Closes the last cursor if it is still open, then the database.
		if (cursor != null && !cursor.isClosed()) {
			stopManagingCursor(cursor);
			cursor.close();
		}

		if(database!=null){
			database.close();
		}
	}
	
	public void onLandscapeClicked(View view){		
		// Opens ChargeLogActivity on top; this activity stays in the back stack.
		Intent intent = new Intent(this, ChargeLogActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/** Called when the activity is resumed. */
	@Override
	public void onResume() {
		super.onResume();
	}
}
