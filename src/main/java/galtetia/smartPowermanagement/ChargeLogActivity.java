/*
 * Shows charging history from the "batteryChargeLog.db" database in two tabs, each with its own
 * list, plus six count fields shared by both tabs. onCreate wires the views, applies the light
 * theme if chosen and adds a header row to each list. It then opens the database, creates its
 * table, loads "tab1" directly and builds the tabs. Later tab switches call loadTab with the new
 * id. loadTab asks ChargeHistoryDb for a cursor per tab id, binds it to that tab's list and reads
 * the counts from its first row. onDestroy closes the last cursor and the database.
 */
package galtetia.smartPowermanagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.BaseActivity;
import galtetia.smartPowermanagement.common.ChargeHistoryDb;

public class ChargeLogActivity extends BaseActivity {
	ListView logListView;
	ListView logListView2;
	SQLiteDatabase database;
	TabHost tabHost;
	/**
	 * Holds only the most recent query; an empty one is closed at once, and loading a tab replaces
	 * a managed one without closing it (the activity closes managed cursors).
	 */
	Cursor cursor = null;
		
	/**
	 * The six count views show the figures of whichever tab loadTab filled last.
	 */
	TextView fullCountText;
	TextView normalCountText;
	TextView overchargeCountText;
	TextView overheatCountText;
	TextView overVoltageCountText;
	TextView coldCountText;
	
	private void closeActivity(){
		finish();
	}

	/**
	 * Only a theme value above 0 recolours; 0 or below keeps the layout's colours. The header rows
	 * are recoloured separately in onCreate because they are inflated there.
	 */
	private void applyTheme(int nTheme){	
		if(nTheme > 0){
			final LinearLayout logLinearLayout = (LinearLayout) findViewById(R.id.logLinearLayout);
			logLinearLayout.setBackgroundColor(getResources().getColor(R.color.color_white_thema_2));

			RelativeLayout historyLayout = (RelativeLayout) findViewById(R.id.historyLayout);
			historyLayout.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
		
			TextView textView38 = (TextView) findViewById(R.id.textView38);
			textView38.setTextColor(getResources().getColor(R.color.color_white_thema_2));
		
			TextView textView39 = (TextView) findViewById(R.id.textView39);
			textView39.setTextColor(getResources().getColor(R.color.color_white_thema_2));
		
			TextView textView40 = (TextView) findViewById(R.id.textView40);
			textView40.setTextColor(getResources().getColor(R.color.color_white_thema_2));
		
			TextView textView42 = (TextView) findViewById(R.id.textView42);
			textView42.setTextColor(getResources().getColor(R.color.color_white_thema_2));
		
			TextView textView41 = (TextView) findViewById(R.id.textView41);
			textView41.setTextColor(getResources().getColor(R.color.color_white_thema_2));
		
			TextView textView48 = (TextView) findViewById(R.id.textView48);
			textView48.setTextColor(getResources().getColor(R.color.color_white_thema_2));
		
			logListView.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
			logListView2.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));				
		}
	}

	public void loadTab(String tabId){
		// Returns early once the activity is finishing, so no query starts while it is going away.
		if(isFinishing()) return;		
		
		try{
			cursor = ChargeHistoryDb.queryChargeStats(database, tabId);

	         // A null or empty result shows 0 in all six counts and leaves the list's current
	         // adapter in place.
	         if(cursor == null || cursor.getCount() <= 0){	
	         	this.fullCountText.setText("0");	
	           	this.normalCountText.setText("0");
	           	this.overchargeCountText.setText("0");	
	           	this.overheatCountText.setText("0");	
	           	this.overVoltageCountText.setText("0");	
	           	this.coldCountText.setText("0");		           
	           	if(cursor != null) cursor.close();
	         }
	         else{
	         	// A managed cursor follows the activity's lifecycle and is closed by the activity
	         	// when it is destroyed.
	         	startManagingCursor(cursor);
	           
	         	// 테이블에 보여지는 컬럼명 설정
	           	String[] columns = new String[]{"_id", "_start_date", "_end_date", "_charge_time", "_etc"};
	           	 
	           	// Columns map to the five item views by position, from "_id" to logTextView1
	           	// through "_etc" to logTextView5. SimpleCursorAdapter needs the cursor to contain
	           	// a column named "_id".
	           	SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.charge_log_item, cursor, columns, new int[]{R.id.logTextView1, R.id.logTextView2, R.id.logTextView3, R.id.logTextView4, R.id.logTextView5});                                                                                          
	           
	         	// Any other tab id still builds the adapter and fills the counts, but attaches the
	         	// adapter to no list.
	         	if( "tab1".equals(tabId) )   {
	         		logListView.setAdapter(adapter);
	         		adapter.notifyDataSetChanged();
	         	}
	         	else if( "tab2".equals(tabId) ){
	         		logListView2.setAdapter(adapter);
	         		adapter.notifyDataSetChanged();
	         	}

	         	// A missing column yields -1; any exception while reading is swallowed by the
	         	// catch below, leaving the counts set so far.
	         	final int COUNT_COLUMN = cursor.getColumnIndex("full_cnt");  
	         	
	        	// The loop runs once and reads the counts from the first row; every row carries the
	        	// same counts.
	        	cursor.moveToFirst();
	        	for( int i = 0; i < 1; i = i + 1 ){
		        	this.fullCountText.setText(String.valueOf(cursor.getInt(COUNT_COLUMN)));
		        	this.normalCountText.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("normal_cnt"))));
		        	this.overchargeCountText.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("overcharge_cnt"))));
		        	this.overheatCountText.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("overheat_cnt"))));
		        	this.overVoltageCountText.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("over_voltage_cnt"))));
		        	this.coldCountText.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("cold_cnt"))));
	        	}
	         }	           
		}
		catch(Exception e){
		}      
    }
	
	@Override
	public void onBackPressed(){
		closeActivity();
	}
	
	public void onBtnBackClicked(View v){
		closeActivity();
	}
	    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_log);
          
		// All of onCreate runs in one try. An exception anywhere leaves the rest of the setup
		// undone without closing the screen.
		try{
			// 레이아웃과 연결
			logListView = (ListView) findViewById(R.id.cLoglist);
			logListView2 = (ListView) findViewById(R.id.cLoglist2);           
			tabHost = (TabHost) findViewById(R.id.tabHost);          
			
			fullCountText = (TextView) findViewById(R.id.textView43);
			normalCountText = (TextView) findViewById(R.id.textView44);
			overchargeCountText = (TextView) findViewById(R.id.textView45);
			overVoltageCountText = (TextView) findViewById(R.id.textView47);
			overheatCountText = (TextView) findViewById(R.id.textView46);
			coldCountText = (TextView) findViewById(R.id.textView49);

			// 테마 설정 읽기
			SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
			// Read once here and used both by applyTheme and for the header colours below.
			int nTheme = pref.getInt("sTheme", 0);   
			applyTheme(nTheme);
			
	        // remove status bar
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			/////////////////////////////////////////////////////////////
			View header = getLayoutInflater().inflate(R.layout.charge_log_item_header, logListView, false);
			// Inflating with the list as parent but without attaching gives the header the list's
			// layout params. Each list gets its own header instance, since one view can have only
			// one parent.
			TextView textView_header1 = (TextView) header.findViewById(R.id.textViewHeader1);
			TextView textView_header2 = (TextView) header.findViewById(R.id.textViewHeader2);
			TextView textView_header3 = (TextView) header.findViewById(R.id.textViewHeader3);          
			TextView textView_header4 = (TextView) header.findViewById(R.id.textViewHeader4);      
			TextView textView_header5 = (TextView) header.findViewById(R.id.textViewHeader5);   
			
			textView_header1.setText(getResources().getString(R.string.content_txt_75));
			textView_header2.setText(getResources().getString(R.string.content_txt_76));
			textView_header3.setText(getResources().getString(R.string.content_txt_77));
			textView_header4.setText(getResources().getString(R.string.content_txt_78));
			textView_header5.setText(getResources().getString(R.string.content_txt_79));		
			// The header occupies position 0, so list positions are one higher than cursor rows.
			// It is added before any adapter is set, which older ListView releases require.
			logListView.addHeaderView(header);
			/////////////////////////////////////////
			View header2 = getLayoutInflater().inflate(R.layout.charge_log_item_header, logListView2, false);
			TextView textView2_header1 = (TextView) header2.findViewById(R.id.textViewHeader1);
			TextView textView2_header2 = (TextView) header2.findViewById(R.id.textViewHeader2);
			TextView textView2_header3 = (TextView) header2.findViewById(R.id.textViewHeader3);          
			TextView textView2_header4 = (TextView) header2.findViewById(R.id.textViewHeader4);      
			TextView textView2_header5 = (TextView) header2.findViewById(R.id.textViewHeader5);   
			
			textView2_header1.setText(getResources().getString(R.string.content_txt_75));
			textView2_header2.setText(getResources().getString(R.string.content_txt_76));
			textView2_header3.setText(getResources().getString(R.string.content_txt_77));
			textView2_header4.setText(getResources().getString(R.string.content_txt_78));
			textView2_header5.setText(getResources().getString(R.string.content_txt_79));		
			logListView2.addHeaderView(header2);
	
			if(nTheme > 0){
				textView_header1.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				textView_header2.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				textView_header3.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				textView_header4.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				textView_header5.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				textView2_header1.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				textView2_header2.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				textView2_header3.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				textView2_header4.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				textView2_header5.setTextColor(getResources().getColor(R.color.color_white_thema_2));
			}

			/////////////////////////////////////////    
			// 데이터베이스 열기
			database = openOrCreateDatabase(this.getFilesDir().getPath() + "/batteryChargeLog.db", Context.MODE_PRIVATE, null);
			
			// 테이블 생성
			ChargeHistoryDb.createTable(database);
			
			// The first tab is loaded directly because the change listener is added only further
			// down, so setCurrentTab(0) below triggers no load. The database must already be open
			// and the table created, as above.
			loadTab("tab1");

			// setup is required before adding tabs when the TabHost comes from a layout rather
			// than from a TabActivity.
			tabHost.setup();
			
			TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("tab1");			
			tabSpec1.setContent(R.id.cLoglist);
			tabSpec1.setIndicator(getResources().getString(R.string.content_txt_80));
			tabHost.addTab(tabSpec1);
			
			TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("tab2");			
			tabSpec2.setContent(R.id.cLoglist2);
			tabSpec2.setIndicator(getResources().getString(R.string.content_txt_81));
			tabHost.addTab(tabSpec2);
			
			tabHost.getTabWidget().setStripEnabled(false);      
			tabHost.getTabWidget().setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(0);
			
			// 글자색 변경
			for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++){
				// Relies on each default tab indicator holding a TextView with android.R.id.title;
				// if one is missing, the exception ends onCreate through the catch.
				TextView tabTextView = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);			
				tabTextView.setTextColor(getResources().getColor(R.color.colorxml_color_28));
			}			
			
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
				@Override
				public void onTabChanged(String tabId) {
					// Only the two known ids reach loadTab.
					if("tab1".equals(tabId) || "tab2".equals(tabId)){
			    		loadTab(tabId);
					}
				}
			});                     
		}
		catch(Exception ee){
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();

		// stopManagingCursor comes first so the activity does not close the same cursor again; a
		// cursor that loadTab already closed is skipped.
		if(cursor != null && !cursor.isClosed()){
			stopManagingCursor(cursor);
			cursor.close();
		}
		
		// Closed after the cursor that reads from it.
		if(database != null){
			database.close();
		}
	}
	
	@Override
	public void onPause(){
	  super.onPause();
	}

	@Override
	public void onResume(){
	  super.onResume();
	}
}
