/*
 * Records charging sessions in the SQLite table TB_CHARGE_HISTORY and reads them back as per-day
 * statistics. The two insert methods take the session start time ("logStartDt") and start level
 * ("logStartRate") from the "smartPm" shared preferences. They measure elapsed whole minutes up to
 * now, relabel the row "OC" when more than nine hours have passed, and insert one row with the SQL
 * built by string concatenation. The end-of-charge insert also clears "logStartDt", which closes
 * the session. The query methods return one day's rows with per-type counts, and deleteOldLogs
 * trims rows older than yesterday. createTable has to run first, because every other method
 * assumes the table exists.
 */
package galtetia.smartPowermanagement.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChargeHistoryDb {
    
    
    /**
     * "if not exists" lets this run on every open without failing. A null db is skipped, and any
     * SQL error is printed and then swallowed.
     */
    public static void createTable(SQLiteDatabase db) {
    	if(db != null) {
    		try {
	        	StringBuffer buffer = new StringBuffer();
	        	buffer.append("CREATE TABLE if not exists TB_CHARGE_HISTORY ("
	        		    + "_id integer PRIMARY KEY autoincrement,"
	        		    + "_start_date VARCHAR(20),"
	        			+ "_end_date VARCHAR(20),"
	        			+ "_charge_time integer,"
	        		    + "_type VARCHAR(3),"
	        		    + "_note_column1 VARCHAR(10),"
	        		    + "_note_column2 VARCHAR(20),"
	        		    + "_note_column3 VARCHAR(30),"
	        		    + "_int_column1 integer,"
	        		    + "_int_column2 integer,"
	        		    + "_int_column3 integer,"
	        			+ "_etc VARCHAR(100)"
	        			+ ");" 
	        	); 
	        	db.execSQL(buffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * An empty or unparsable "logStartDt" makes parse throw a ParseException at the next lines, so
     * nothing is inserted. The caller's type is stored unless the elapsed-time rule below replaces
     * it.
     */
    public static void insertChargeLog(SQLiteDatabase db, Context ctx, String rate, String curStat, String type) {
    	if(db != null) {
    		SharedPreferences sp = ctx.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
    		String logStartDt  = sp.getString("logStartDt", "");
    		String logStartRate  = sp.getString("logStartRate", "0");
    		try {
    			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");                
    			Date startTime = simple.parse(logStartDt);
    			// Formatting now and parsing it back truncates the current time to whole seconds,
    			// the same precision as the stored start.
    			Date endTime = simple.parse(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
    			long diffSec = (endTime.getTime() - startTime.getTime()) / 1000;
    			long diffMin = diffSec / 60 ;
    			long diffHOur = diffMin / 60;
    			// Integer division floors each step. For a start at 08:00:00 and now 18:30:00 on
    			// the same day: diffSec is 37800, diffMin is 630 and diffHOur is 10, so type
    			// becomes "OC". A session of 9h59m gives diffHOur 9 and keeps the caller's type.
    			if(diffMin > 0) {
    				if(diffHOur > 9) {
    					type = "OC";
    				}
    			}
				String startDate = logStartDt;
				// Outside the "CHARGE" state, the row's start and end are both now. _charge_time
				// still counts minutes from the stored start.
				if(!"CHARGE".equals(curStat)) {
					startDate  = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");
				}
				
                StringBuffer buffer = new StringBuffer();
                // _etc gets the rate with "%" appended in the "CHARGE" state and the bare rate
                // otherwise. Each branch also supplies the closing quote of that value.
                buffer.append("INSERT INTO TB_CHARGE_HISTORY(_start_date, _end_date, _charge_time, _type, _etc) VALUES('")
                	.append(startDate).append("','").append(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss")).append("',").append(diffMin)
                	.append(",'").append(type).append("','").append("CHARGE".equals(curStat) ? rate+"%'" : ""+rate+"'")
                	.append(")");
                
				db.execSQL(buffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Writes the closing row of a session with the level change. Integer.parseInt runs before the
     * try block, so a non-numeric rate or stored start level throws NumberFormatException to the
     * caller.
     */
    public static void insertChargeEndLog(SQLiteDatabase db, Context ctx, String rate, String curStat, String type) {
    	if(db != null) {
    		SharedPreferences sp = ctx.getSharedPreferences("smartPm", Context.MODE_PRIVATE);
    		String logStartDt  = sp.getString("logStartDt", "");
    		String logStartRate  = sp.getString("logStartRate", "0");
    		String endRate = rate;
    		int rateIntVal = Integer.parseInt(endRate) - Integer.parseInt(logStartRate);
    		// A positive change gets an explicit sign, and zero or negative changes keep their
    		// own. A start of "40" with an end of "85" gives "+45", and "85" to "80" gives "-5".
    		String rateVal = rateIntVal <= 0 ? rateIntVal+"" : "+"+rateIntVal;
    		try {
    			// Only a session with a recorded start is logged. Since "logStartDt" is cleared
    			// below, a second end call for the same session inserts nothing.
    			if(!logStartDt.isEmpty()) {
	    			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");                
	    			Date startTime = simple.parse(logStartDt);
	    			Date endTime = simple.parse(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
	    			long diffSec = (endTime.getTime() - startTime.getTime()) / 1000;
	    			long diffMin = diffSec / 60 ;
	    			long diffHOur = diffMin / 60;
	    			if(diffMin > 0) {
	    				if(diffHOur > 9) {
	    					type = "OC";
	    				}
	    			}
					String startDate = logStartDt;
					
	                StringBuffer buffer = new StringBuffer();
	                // _note_column1 holds the span, such as "40%  →  85%". _note_column2 holds the
	                // signed change, such as "+45%", and _etc holds the end level.
	                buffer.append("INSERT INTO TB_CHARGE_HISTORY(_start_date, _end_date, _charge_time, _type, _etc, _note_column1, _note_column2) VALUES('")
	                	.append(startDate).append("','").append(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss")).append("',").append(diffMin)
	                	.append(",'").append(type).append("','").append(rate+"%").append("','")
	                	.append(logStartRate+"%  \u2192  "+rate+"%").append("','")
                    	.append(rateVal).append("%").append("'")
	                	.append(")");
	                
					db.execSQL(buffer.toString());
					
					// Clearing the start only after execSQL succeeds means a failed insert leaves
					// the session open. If the insert fails, the exception jumps to the catch
					// before this point.
					SharedPreferences.Editor editor = sp.edit();
	                editor.putString("logStartDt", "");
	                editor.apply();
    			}
    		} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    
    /**
     * "tab1" selects today's rows and "tab2" selects yesterday's.
     */
    public static Cursor queryChargeStats(SQLiteDatabase db, String tabMode) {
        String date = "";
    	if("tab1".equals(tabMode)) {
    		date = DateUtil.formatNow("yyyy-MM-dd");
        }else if("tab2".equals(tabMode)) {
        	Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                date = df.format(cal.getTime());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT * FROM ( ");
        // A range on text works because "yyyy-MM-dd HH:mm:ss" strings sort in time order. Both
        // bounds are inclusive, so the whole day is covered.
        buffer.append("SELECT _id, _start_date, _end_date, _charge_time, _etc  FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' ),(");
        // Each COUNT subquery yields exactly one row. The cross join therefore repeats the same
        // six counts on every detail row. A day with no rows gives an empty cursor, so the counts
        // are then unavailable too.
        buffer.append("SELECT COUNT(1) AS full_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'FU'),(");
          buffer.append("SELECT COUNT(1) AS normal_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'NO'),(");
          buffer.append("SELECT COUNT(1) AS overcharge_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'OC'),(");
          buffer.append("SELECT COUNT(1) AS overheat_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'OH'),(");
          buffer.append("SELECT COUNT(1) AS over_voltage_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'OV'),(");
        buffer.append("SELECT COUNT(1) AS cold_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'CO') ");
    	// Newest rows come first, by insertion id.
    	buffer.append("ORDER BY _id DESC");
        // DB 조회
    	Cursor cursor = db.rawQuery(buffer.toString(), null);
        
    	return cursor;
    }
    
    /**
     * Same day selection and counts as queryChargeStats. It also returns _note_column1 and
     * _note_column2, which only insertChargeEndLog fills.
     */
    public static Cursor queryChargeStatsDetail(SQLiteDatabase db, String tabMode) {
        String date = "";
        if("tab1".equals(tabMode)) {
            date = DateUtil.formatNow("yyyy-MM-dd");
        }else if("tab2".equals(tabMode)) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                date = df.format(cal.getTime());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT * FROM ( ");
        buffer.append("SELECT _id, _start_date, _end_date, _charge_time, _etc ,_note_column1 ,_note_column2 FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' ),(");
        buffer.append("SELECT COUNT(1) AS full_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'FU'),(");
        buffer.append("SELECT COUNT(1) AS normal_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'NO'),(");
        buffer.append("SELECT COUNT(1) AS overcharge_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'OC'),(");
        buffer.append("SELECT COUNT(1) AS overheat_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'OH'),(");
        buffer.append("SELECT COUNT(1) AS over_voltage_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'OV'),(");
        buffer.append("SELECT COUNT(1) AS cold_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='").append(date).append(" 00:00:00").append("' AND _start_date <='").append(date).append(" 23:59:59").append("' AND _type = 'CO') ");
        buffer.append("ORDER BY _id DESC");
        // DB 조회
        Cursor cursor = db.rawQuery(buffer.toString(), null);

        return cursor;
    }
    
    
    /**
     * Keeps rows starting yesterday or today and deletes everything earlier. Unlike the insert
     * methods, it has no null check or try block, so execSQL errors reach the caller.
     */
    public static void deleteOldLogs(SQLiteDatabase db) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String strLogTime = df.format(cal.getTime());
        
        db.execSQL("DELETE FROM TB_CHARGE_HISTORY WHERE _start_date <'" + strLogTime + " 00:00:00" + "'");
    }
    
    
}
