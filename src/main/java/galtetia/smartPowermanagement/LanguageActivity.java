/*
 * Lets the user pick the app's display language from a long radio list and switches the running
 * app to it. onCreate inflates the list, re-checks the previously saved choice from the "smartPm"
 * preferences, remembers the device's current language as a base if none is stored yet, and only
 * then starts listening for changes. Each selection stores the radio index and a language code
 * through setLanguage, pushes a Locale into the resources' configuration, and restarts this screen
 * so its text reloads. restartActivity sets the "icl" flag, and leaving the screen turns that flag
 * into RESULT_OK or RESULT_CANCELED for the caller.
 */
package galtetia.smartPowermanagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.xingxing.smartPowermanagement.R;

import galtetia.smartPowermanagement.common.AppLogger;
import galtetia.smartPowermanagement.common.BaseActivity;
import galtetia.smartPowermanagement.common.StringUtil;

import java.util.Locale;

/**
 * Screen whose selection state lives in the "smartPm" preferences under "sLangRdo" (radio index)
 * and "icl" (restart flag), plus whatever setLanguage/getBaseLanguage keep in BaseActivity.
 */
public class LanguageActivity extends BaseActivity {
	/**
	 * Set in onCreate; loadSavedLanguage and the change listener both rely on it being assigned
	 * before they run.
	 */
	RadioGroup languageGroup;

	/************************************************************************
	* class name: LanguageActivity
	* method name: applyLocale
	***********************************************************************/	
	private void applyLocale(final String lang) {
		// Any failure here, including a null lang from an unset base language (toLowerCase
		// throws), is only printed, so the locale stays as it was and no restart happens.
		try {
			
			// Builds a language-only locale, so "vi" yields language vi with no country; the
			// lowercase call lets a stored code in upper case still match.
			Locale locale = new Locale(lang.toLowerCase());
			Configuration config = getResources().getConfiguration();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Configuration.setLocale exists from API 17; older releases only have the public
			// locale field, which is assigned directly instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			// Updates the shared Resources in place, but views already inflated keep their old
			// strings, which is why the screen is restarted right after.
			getResources().updateConfiguration(config, dm);

			// Reached only if every step above succeeded, so a failed locale change never sets the
			// restart flag.
			restartActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as the String overload, for entries that need a country or script, such as
	 * Brazilian Portuguese or the two Chinese variants.
	 */
	private void applyLocale(final Locale locale) {
		try {
			Resources res = getResources();
			Configuration config = res.getConfiguration();
			DisplayMetrics dm = res.getDisplayMetrics();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				config.setLocale(locale);
			} else {
				config.locale = locale;
			}
			res.updateConfiguration(config, dm);

			restartActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************************************************************************
	* class name: LanguageActivity
	* method name: saveRestartFlag
	***********************************************************************/
	private void saveRestartFlag(boolean restartFlag) {
		// Every preference read and write in this class uses this same private file name, so the
		// keys must stay in sync across methods.
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean("icl", restartFlag);	

		// commit writes synchronously, so the flag is on disk before the restarted instance can be
		// asked to finish and read it back.
		editor.commit();
	}

	/************************************************************************
	* class name: LanguageActivity
	* method name: restartActivity
	***********************************************************************/
	private void restartActivity() {
		// Marked before restarting so that, when the user later backs out of the new instance,
		// finishWithResult reports that the language changed.
		saveRestartFlag(true);
		// The same activity is started fresh so its layout is inflated again under the new locale;
		// it takes over this one's caller, so it starts before this one finishes.
		Intent intent= new Intent( getApplicationContext(), LanguageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

	/************************************************************************
	* class name: LanguageActivity
	* method name: finishWithResult
	***********************************************************************/
	private void finishWithResult() {
		// 재시작 플래그 읽기 
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		// Defaults to false when the key was never written, e.g. a first visit closed without a
		// choice gives RESULT_CANCELED.
		boolean restartFlag = pref.getBoolean("icl", false);

		// 언어 변경시 결과 값을 전달 
		if ( restartFlag == true) {
			// The result is reported whenever the stored flag is true, regardless of which
			// instance of this screen is finishing.
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/************************************************************************
	* class name: LanguageActivity
	* method name: loadSavedLanguage
	***********************************************************************/
	public void loadSavedLanguage() {
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		// Index 0 is the fallback when nothing was saved, so a first visit checks the first radio
		// button.
		int langIdx = 0;
		try {
			langIdx = pref.getInt("sLangRdo", 0);
			// getChildAt returns null for an index outside the group's children, and the resulting
			// exception is caught below, leaving nothing checked; a saved 14 checks the fifteenth
			// child.
			RadioButton radioButton = (RadioButton) languageGroup.getChildAt(langIdx);
			radioButton.setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************************************************************************
	* class name: LanguageActivity
	* method name: saveSelectedIndex
	***********************************************************************/
	public void saveSelectedIndex(int aSelectedIndex) {
		SharedPreferences pref = getSharedPreferences("smartPm", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit(); 
		// The stored value is a child position, not a view id, so reordering buttons in the layout
		// changes which language a saved index restores.
		editor.putInt("sLangRdo", aSelectedIndex);
		editor.commit();
	}

	/************************************************************************
	* class name: LanguageActivity
	* method name: onBackPressed
	***********************************************************************/
	@Override
	public void onBackPressed() {
		// The system back key and the on-screen back button share one exit path, so both report
		// the same result.
		finishWithResult();
	}

	/************************************************************************
	* class name: LanguageActivity
	* method name: onBtnBackClicked
	***********************************************************************/
	public void onBtnBackClicked(View v) {
		finishWithResult();
	}

	/************************************************************************
	* class name: LanguageActivity
	* method name: onCreate
	***********************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain radioGroup1 with the languages in the exact order the index
		// checks below expect.
		setContentView(R.layout.activity_set_language);

		// initialize var
		languageGroup = ((RadioGroup) findViewById(R.id.radioGroup1));

		// load saved language 
		loadSavedLanguage();

		// get current locale
		Resources res = getResources();
		// After a restart this reads the locale set by updateConfiguration, not necessarily the
		// device's own.
		Locale locale = res.getConfiguration().locale;
		String strDisplayCountry = locale.getDisplayCountry();
		String strCountry = locale.getCountry();
		String strLanguage = locale.getLanguage();

		// Debug output only; nothing below depends on these values.
		AppLogger.debug("robin", "strDisplayCountry: "+strDisplayCountry);
		AppLogger.debug("robin", "strCountry =: "+strCountry);
		AppLogger.debug("robin", "strLanguage: "+strLanguage);

		// The base language is captured only while none is stored, so it keeps the language seen
		// on the first visit. Example: on a Korean device it becomes "ko"; after picking French,
		// index 0 later restores "ko".
		if(StringUtil.isEmpty(getBaseLanguage()))
			setBaseLanguage(locale.getLanguage());

		// The listener is attached only after loadSavedLanguage has checked the saved button, so
		// restoring the selection does not fire it and restart the screen again in an endless
		// loop.
		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked child is mapped back to its position, and that position alone
				// decides the language below.
				RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
				// A change to the checked button triggers this chain; several entries (e.g. French
				// or Vietnamese) restart the screen through applyLocale.
				int idx = group.indexOfChild(radioButton);

				// Index 0 clears the stored language and goes back to the base language; index 1
				// is ignored entirely, so nothing is saved and no restart occurs.
				if (idx == 0) {
					setLanguage("");
					saveSelectedIndex(idx);
					applyLocale(getBaseLanguage());
				} else if(idx == 1) {
					// do nothing
				} else if(idx == 2) {
					//English
					setLanguage("en");
					// Stored before applyLocale because the restart finishes this instance; the
					// new one reads the index to check the same button.
					saveSelectedIndex(idx);
					// Entries with a predefined Locale constant go through the Locale overload and
					// keep their country, e.g. en with US.
					applyLocale(Locale.US);
				} else if(idx == 3) {
					//Korean
					setLanguage("ko");
					saveSelectedIndex(idx);
					applyLocale(Locale.KOREA);
				} else if(idx == 4) {
					saveSelectedIndex(idx);
					setLanguage("ja");
					applyLocale(Locale.JAPAN);// Japanese
				} else if(idx == 5) {
					saveSelectedIndex(idx);
					setLanguage("it");
					applyLocale(Locale.ITALY);// Italian
				} else if(idx == 6) {
					saveSelectedIndex(idx);
					setLanguage("de");
					// Unlike its neighbours this constant carries only a language, so no country
					// is applied for German.
					applyLocale(Locale.GERMAN);// German
				} else if(idx == 7) {
					saveSelectedIndex(idx);
					setLanguage("fr");
					applyLocale(Locale.FRANCE);// French
				} else if(idx == 8) {
					saveSelectedIndex(idx);
					setLanguage("zh");
					applyLocale(Locale.SIMPLIFIED_CHINESE);// Chinese
				} else if(idx == 9) {
					saveSelectedIndex(idx);
					// The stored code uses the resource-qualifier form, while the applied locale
					// is the traditional Chinese constant.
					setLanguage("zh-rTW");
					applyLocale(Locale.TRADITIONAL_CHINESE);// zh-rTW
				} else if(idx == 10) {
					saveSelectedIndex(idx);
					setLanguage("vi");
					// From here on most entries pass a bare code to the String overload, giving a
					// language-only locale.
					applyLocale("vi");// Vietnamese
				} else if(idx == 11) {
					saveSelectedIndex(idx);
					setLanguage("th");
					applyLocale("th");// Thai
				} else if(idx == 12) {
					saveSelectedIndex(idx);
					setLanguage("id");
					applyLocale("id");// Indonesian
				} else if(idx == 13) {
					saveSelectedIndex(idx);
					setLanguage("es");
					applyLocale("es");// Spanish
				} else if(idx == 14) {
					saveSelectedIndex(idx);
					// A Locale object with language and country is built here because the String
					// overload would treat all of "pt-br" as one language code.
					setLanguage("pt-br");
					applyLocale(new Locale("pt", "BR"));// Brazilian Portuguese
				} else if(idx == 15) {
					saveSelectedIndex(idx);
					setLanguage("pt");
					applyLocale("pt");// Portuguese
				} else if(idx == 16) {
					saveSelectedIndex(idx);
					setLanguage("lo");
					applyLocale("lo");// Lao
				} else if(idx == 17) {
					saveSelectedIndex(idx);
					setLanguage("km");
					applyLocale("km");// Khmer
				} else if(idx == 18) {
					saveSelectedIndex(idx);
					setLanguage("so");
					applyLocale("so");// Somali
				} else if(idx == 19) {
					saveSelectedIndex(idx);
					setLanguage("af");
					applyLocale("af");// Afrikaans
				} else if(idx == 20) {
					saveSelectedIndex(idx);
					setLanguage("az");
					applyLocale("az");// Azerbaijani
				} else if(idx == 21) {
					saveSelectedIndex(idx);
					setLanguage("ms");
					applyLocale("ms");// Malay
				} else if(idx == 22) {
					saveSelectedIndex(idx);
					setLanguage("jv");
					applyLocale("jv");// Javanese
				} else if(idx == 23) {
					saveSelectedIndex(idx);
					setLanguage("bs");
					applyLocale("bs");// Bosnian
				} else if(idx == 24) {
					saveSelectedIndex(idx);
					setLanguage("ca");
					applyLocale("ca");// Catalan
				} else if(idx == 25) {
					saveSelectedIndex(idx);
					setLanguage("cs");
					applyLocale("cs");// Czech
				} else if(idx == 26) {
					saveSelectedIndex(idx);
					setLanguage("da");
					applyLocale("da");// Danish
				} else if(idx == 27) {
					saveSelectedIndex(idx);
					setLanguage("et");
					applyLocale("et");// Estonian
				} else if(idx == 28) {
					saveSelectedIndex(idx);
					setLanguage("eu");
					applyLocale("eu");// Basque
				} else if(idx == 29) {
					saveSelectedIndex(idx);
					setLanguage("fy");
					applyLocale("fy");// Frisian
				} else if(idx == 30) {
					saveSelectedIndex(idx);
					setLanguage("ga");
					applyLocale("ga");// Irish
				} else if(idx == 31) {
					saveSelectedIndex(idx);
					setLanguage("gl");
					applyLocale("gl");// Galician
				} else if(idx == 32) {
					saveSelectedIndex(idx);
					setLanguage("ha");
					applyLocale("ha");// Hausa
				} else if(idx == 33) {
					saveSelectedIndex(idx);
					setLanguage("hr");
					applyLocale("hr");// Croatian
				} else if(idx == 34) {
					saveSelectedIndex(idx);
					setLanguage("is");
					applyLocale("is");// Icelandic
				} else if(idx == 35) {
					saveSelectedIndex(idx);
					setLanguage("sw");
					applyLocale("sw");// Swahili
				} else if(idx == 36) {
					saveSelectedIndex(idx);
					setLanguage("ht");
					applyLocale("ht");// Haitian Creole
				} else if(idx == 37) {
					saveSelectedIndex(idx);
					setLanguage("lv");
					applyLocale("lv");// Latvian
				} else if(idx == 38) {
					saveSelectedIndex(idx);
					setLanguage("lt");
					applyLocale("lt");// Lithuanian
				} else if(idx == 39) {
					saveSelectedIndex(idx);
					setLanguage("hu");
					applyLocale("hu");// Hungarian
				} else if(idx == 40) {
					saveSelectedIndex(idx);
					setLanguage("mg");
					applyLocale("mg");// Malagasy
				} else if(idx == 41) {
					saveSelectedIndex(idx);
					setLanguage("mt");
					applyLocale("mt");// Maltese
				} else if(idx == 42) {
					saveSelectedIndex(idx);
					setLanguage("nl");
					applyLocale("nl");// Dutch
				} else if(idx == 43) {
					saveSelectedIndex(idx);
					setLanguage("nb");
					applyLocale("nb");// Norwegian
				} else if(idx == 44) {
					saveSelectedIndex(idx);
					setLanguage("uz");
					applyLocale("uz");// Uzbek
				} else if(idx == 45) {
					saveSelectedIndex(idx);
					setLanguage("pl");
					applyLocale("pl");// Polish
				} else if(idx == 46) {
					saveSelectedIndex(idx);
					setLanguage("ro");
					applyLocale("ro");// Romanian
				} else if(idx == 47) {
					saveSelectedIndex(idx);
					setLanguage("sq");
					applyLocale("sq");// Albanian
				} else if(idx == 48) {
					saveSelectedIndex(idx);
					setLanguage("sk");
					applyLocale("sk");// Slovak
				} else if(idx == 49) {
					saveSelectedIndex(idx);
					setLanguage("sl");
					applyLocale("sl");// Slovenian
				} else if(idx == 50) {
					saveSelectedIndex(idx);
					setLanguage("fi");
					applyLocale("fi");// Finnish
				} else if(idx == 51) {
					saveSelectedIndex(idx);
					setLanguage("sv");
					applyLocale("sv");// Swedish
				} else if(idx == 52) {
					saveSelectedIndex(idx);
					setLanguage("tr");
					applyLocale("tr");// Turkish
				} else if(idx == 53) {
					saveSelectedIndex(idx);
					setLanguage("el");
					applyLocale("el");// Greek
				} else if(idx == 54) {
					saveSelectedIndex(idx);
					setLanguage("be");
					applyLocale("be");// Belarusian
				} else if(idx == 55) {
					saveSelectedIndex(idx);
					setLanguage("bg");
					applyLocale("bg");// Bulgarian
				} else if(idx == 56) {
					saveSelectedIndex(idx);
					setLanguage("ky");
					applyLocale("ky");// Kirghiz
				} else if(idx == 57) {
					saveSelectedIndex(idx);
					setLanguage("kk");
					applyLocale("kk");// Kazakh
				} else if(idx == 58) {
					saveSelectedIndex(idx);
					setLanguage("mk");
					applyLocale("mk");// Macedonian
				} else if(idx == 59) {
					saveSelectedIndex(idx);
					setLanguage("mn");
					applyLocale("mn");// Mongolian
				} else if(idx == 60) {
					saveSelectedIndex(idx);
					setLanguage("ru");
					applyLocale("ru");// Russian
				} else if(idx == 61) {
					saveSelectedIndex(idx);
					setLanguage("sr");
					applyLocale("sr");// Serbian
				} else if(idx == 62) {
					saveSelectedIndex(idx);
					setLanguage("uk");
					applyLocale("uk");// Ukrainian
				} else if(idx == 63) {
					saveSelectedIndex(idx);
					setLanguage("ka");
					applyLocale("ka");// Georgian
				} else if(idx == 64) {
					saveSelectedIndex(idx);
					setLanguage("hy");
					applyLocale("hy");// Armenian
				} else if(idx == 65) {
					saveSelectedIndex(idx);
					setLanguage("he");
					applyLocale("he");// Hebrew
				} else if(idx == 66) {
					saveSelectedIndex(idx);
					setLanguage("ur");
					applyLocale("ur");// Urdu
				} else if(idx == 67) {
					saveSelectedIndex(idx);
					setLanguage("ar");
					applyLocale("ar");// Arabic
				} else if(idx == 68) {
					saveSelectedIndex(idx);
					setLanguage("ps");
					applyLocale("ps");// Pashto
				} else if(idx == 69) {
					saveSelectedIndex(idx);
					setLanguage("fa");
					applyLocale("fa");// Persian
				} else if(idx == 70) {
					saveSelectedIndex(idx);
					setLanguage("am");
					applyLocale("am");// Amharic
				} else if(idx == 71) {
					saveSelectedIndex(idx);
					setLanguage("ne");
					applyLocale("ne");// Nepali
				} else if(idx == 72) {
					saveSelectedIndex(idx);
					setLanguage("mr");
					applyLocale("mr");// Marathi
				} else if(idx == 73) {
					saveSelectedIndex(idx);
					setLanguage("hi");
					applyLocale("hi");// Hindi
				} else if(idx == 74) {
					saveSelectedIndex(idx);
					setLanguage("bn");
					applyLocale("bn");// Bengali
				} else if(idx == 75) {
					saveSelectedIndex(idx);
					setLanguage("gu");
					applyLocale("gu");// Gujarati
				} else if(idx == 76) {
					saveSelectedIndex(idx);
					setLanguage("ta");
					applyLocale("ta");// Tamil
				} else if(idx == 77) {
					saveSelectedIndex(idx);
					setLanguage("te");
					applyLocale("te");// Telugu
				} else if(idx == 78) {
					saveSelectedIndex(idx);
					setLanguage("ml");
					// Index 78 is the last handled; a higher index matches no branch, so nothing
					// is saved and the screen is not restarted.
					applyLocale("ml");// Malayalam
				}
			}
		});
	}
}
