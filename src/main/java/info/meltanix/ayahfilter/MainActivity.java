/*
 * Provides a search screen where the user types an Arabic or translated-language word, picks from
 * word suggestions, and gets a list of matching verses. The query lives in the static inputString.
 * It is fed by the custom Arabic keyboard callbacks (onText, onRelease), by the text watcher when
 * the system keyboard is used, by speech results, and by a launching intent extra. A polling
 * thread from watchInput sees each change and starts a SuggestTask; an empty suggestion list makes
 * that task start a SearchTask, whose results fill the result list. resume reads the preferences
 * and then readyTexts checks or downloads fonts and text files on a worker thread before load
 * picks the mushaf.
 */
package info.meltanix.ayahfilter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.IOEssentialsAndroid;
import info.meltanix.core.essentials.LanguageEssentials;
import info.meltanix.core.essentials.LocaleEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.essentials.UIEssentialsAndroid;
import info.meltanix.core.search.SearchModifier;
import info.meltanix.core.ui.Boast;
import info.meltanix.quran.Quran;
import info.meltanix.quran.QuranConstants;
import info.meltanix.quran.text.QuranicTextList;
import info.meltanix.quran.text.QuranicTextManager;
import info.meltanix.salat.recitation.RecitationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is itself the listener of the on-screen Arabic KeyboardView. onText appends the
 * text of a key, and onRelease handles the delete, voice, clear and space keys.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends FragmentActivity implements View.OnKeyListener, KeyboardView.OnKeyboardActionListener {

	/**
	 * These are loaded from preferences in resume and replaced in set. A textCode below 0 means no
	 * extra text is added to QuranicTextList, and translation 0 counts as no translation in
	 * noTranslation and isArabicInput.
	 */
	private static int textCode,translation,mushaf;
	protected static Intent shareIntent;

	/**
	 * The preferences and their editor are static so the static getters such as getSearchMethod
	 * can read settings; they stay null until onCreate has run.
	 */
	protected static SharedPreferences pref;
	protected static SharedPreferences.Editor editor;

	/**
	 * The application context is set in onCreate, handed out by getAppContext, and used for toasts
	 * and system services from any thread.
	 */
	private static Context context;
	private static FragmentManager fragmentManager;

	private PublisherAdView adView;
	private ListView suggestionsList,resultList;
	private EditText searchField;	

	/**
	 * inputString is the cleaned query. It is written on the UI thread and read by the polling
	 * thread and by both background tasks, hence volatile.
	 */
	private static volatile String inputString = "";
	/**
	 * wordCandidate holds the last word that SuggestTask looked up, and getWordCandidate exposes
	 * it.
	 */
	private static String wordCandidate = "";
	/**
	 * When true, the in-app Arabic keyboard is shown and the system keyboard is kept hidden; the
	 * KeyboardButton toggle flips it.
	 */
	private static volatile boolean virtualArabicKeyboardSelected = true;

	private SearchTask searchTask;
	private SuggestTask suggestTask;	

	private ProgressDialog mDialog;
	protected static Typeface typeface_AR;
	protected static Typeface typeface_EN;
	private Handler handler;
	private int runCount;
	/**
	 * inProgress is true while SuggestTask.doInBackground runs. watchInput loops on it to stop a
	 * running lookup before starting the next one.
	 */
	private volatile boolean inProgress=false;
	private KeyboardView keyboardView;
	private Keyboard keyboard_AR;
	private Vibrator vibrator;
	/**
	 * activityStopped is set in onPause and cleared in resume. It ends the watchInput loop and
	 * keeps the rate dialog from appearing.
	 */
	protected volatile boolean activityStopped = false;	
	/**
	 * launchedWithInputString becomes true once an intent extra has supplied the query. From then
	 * on, isArabicInput judges the query text itself instead of the keyboard mode.
	 */
	private static boolean launchedWithInputString = false;
	/**
	 * oldIntentString remembers the last extra taken over, so resuming with the same intent does
	 * not reset the query or the scroll position.
	 */
	private String oldIntentString = "";
	private InterstitialAd interstitial = null;
	/**
	 * This flag keeps a second search summary dialog from opening while one is still showing.
	 */
	private boolean searchResultInfoOpen = false;
	private SearchResult selectedResult;

	/**
	 * These hold the list position saved in onPause and restored after a search. Every key press
	 * or settings change zeroes them, and a zero position is also what allows the summary dialog.
	 */
	private int scrollIndex = 0, scrollTop = 0;
	/**
	 * stateChanged makes watchInput rerun the unchanged query after set has stored new settings.
	 */
	private volatile boolean stateChanged = false;
	private long lastBackButtonPress = 0;

	public static String getInputString(){
		return inputString;
	}

	@Override
	public void onBackPressed() {
		// Leaving takes two presses within 3.5 s. For example, a press at t=0 only records the
		// time and schedules a hint toast one second later, while a second press at t=2000 gives
		// 2000 < 3500 and falls through to super, which closes the activity.
		if(System.currentTimeMillis()-lastBackButtonPress>=3500){
			lastBackButtonPress = System.currentTimeMillis();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The toast is posted with a delay, so it is skipped if the activity has
					// started finishing in the meantime.
					if(!isFinishing())
						Toast.makeText(context, getString(R.string.DoubleBackButton), Toast.LENGTH_SHORT).show();
				}
			}, 1000);			
		}else
			super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Android requires window features to be requested before setContentView, so this call has
		// to come first; its result says whether the custom title layout can be used.
		boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_main);
		if(customTitleSupported){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

			// remove layout margins
			int titleId = -1000;
			// The id of the platform's internal title container is looked up by reflection so its
			// padding can be removed. -1000 marks a failed lookup, in which case the padding is
			// left alone.
			try {
				Class<?> c = Class.forName("com.android.internal.R$id");
				Field f = c.getField("title_container");
				titleId = (Integer) f.get(null); // this could throw several different exceptions...
			} catch (Exception e) {
				e.printStackTrace();
			} 
			if(titleId != -1000){
				ViewGroup vg = ((ViewGroup) getWindow().findViewById(titleId));
				if(vg != null)
					vg.setPadding(0, 0, 0, 0);
			}
		}

		// Both typefaces start as the default and are replaced by the font files loaded at the end
		// of readyTexts.
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		typeface_AR = Typeface.DEFAULT;
		typeface_EN = Typeface.DEFAULT;

		setVolumeControlStream(AudioManager.STREAM_MUSIC); // Music Volume
		context = getApplicationContext();
		RecitationManager.setContext(getAppContext());

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		resultList = (ListView)findViewById(R.id.ResultList);
		searchField = (EditText)findViewById(R.id.SearchField);	
		suggestionsList = (ListView)findViewById(R.id.SuggestionsList);
		editor = pref.edit();

		handler = new Handler();
		// The system keyboard starts hidden because the Arabic keyboard is the default mode.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		keyboard_AR = new Keyboard(this,R.layout.arabic_keyboard);
		keyboardView = (KeyboardView)findViewById(R.id.keyboardView);
		keyboardView.setKeyboard(keyboard_AR);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyListener(this);
		keyboardView.setOnKeyboardActionListener(this);

		// One text/plain ACTION_SEND intent is built here and kept in a static field for later
		// sharing.
		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// Both lists start with empty adapters. The rest of the code clears a list by setting a
		// new empty adapter rather than by emptying the old one.
		suggestionsList.setAdapter(new QuranicWordsAdapter(this,R.layout.suggestions,new ArrayList<QuranicWordSuggestion>()));
		resultList.setAdapter(new ResultListAdapter(this,R.layout.result_list,new ArrayList<SearchResult>()));

		// Tapping the field shows whichever keyboard is selected and hides the other one.
		searchField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(virtualArabicKeyboardSelected){
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);					
					keyboardView.setVisibility(View.VISIBLE);
				}else{
					keyboardView.setVisibility(View.GONE);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchField, 0);
				}
			}
		});

		// A long press performs the same switch 100 ms later. Returning false lets the field's
		// default long-press handling go on.
		searchField.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(virtualArabicKeyboardSelected){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);					
							keyboardView.setVisibility(View.VISIBLE);
						}
					}, 100);
				}else{
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							keyboardView.setVisibility(View.GONE);
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(searchField, 0);
						}
					}, 100);
				}
				return false;
			}
		});

		// Only in system-keyboard mode does the field text flow into inputString. In Arabic mode
		// the field holds the output of ArabicUtilities.reshapeSentence, and the query is built by
		// the key callbacks instead.
		searchField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				if(!virtualArabicKeyboardSelected)
					inputString = clean(searchField.getText().toString());				
			}
		});	

		// Gaining focus shows the selected keyboard; losing focus hides both the Arabic and the
		// system keyboard.
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(virtualArabicKeyboardSelected){
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);					
						keyboardView.setVisibility(View.VISIBLE);
					}else{
						keyboardView.setVisibility(View.GONE);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(searchField, 0);
					}
				}else{
					keyboardView.setVisibility(View.GONE);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);					
				}
			}
		});

		// Tapping a suggestion replaces the word being typed. The code finds the later of the last
		// blank and the last OR symbol in the trimmed input, keeps everything up to and including
		// it, and then appends the suggestion's alternatives (split on " / ") joined by OR,
		// followed by a space. For example, if the blank in "ab cd" is found at index 2 and the
		// suggestion is "x / y", the result is "ab " + "x" + OR + "y" + " ".
		suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id){
				String t = inputString;
				t = t.trim();
				int pos = Math.max(0,StringEssentials.getIndexOfPreviousBlank(t.length()-1, t));			
				int pos2 = Math.max(0,StringEssentials.getIndexOfPreviousChar(t.length()-1, t, LanguageEssentials.Logic.OR.charAt(0)));
				pos = Math.max(pos, pos2);
				// A pos of 0 means no separator was found past the start, so the whole input is
				// replaced by the suggestion.
				String newInput = pos!=0 ? new String(t.substring(0, pos+1)) : "";
				String[] s = ((QuranicWordsAdapter)parent.getAdapter()).getItemAt(position).getArabicString().split(" / ");

				for(int i=0; i<s.length; i++){
					newInput += s[i];
					if(i+1<s.length)
						newInput += LanguageEssentials.Logic.OR;
					else
						newInput += " ";
				}

				// The trailing space added above leaves the last word empty. The next SuggestTask
				// therefore returns an empty list and goes straight to a search.
				inputString = newInput;
				searchField.setText(ArabicUtilities.reshapeSentence(inputString));
				suggestionsList.setAdapter(new QuranicWordsAdapter(MainActivity.this,R.layout.suggestions,new ArrayList<QuranicWordSuggestion>()));				
			}
		});

		// Touching either list hides the keyboards. Returning false leaves scrolling and item
		// clicks working.
		resultList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		suggestionsList.setOnTouchListener(new View.OnTouchListener() {
			@Override			
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		ToggleButton kb = (ToggleButton)findViewById(R.id.KeyboardButton);
		// A change of keyboard mode always throws away the query and the field text, then shows
		// the chosen keyboard. The cursor is shown only in system-keyboard mode.
		kb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				virtualArabicKeyboardSelected = isChecked;
				if(virtualArabicKeyboardSelected){
					inputString = "";
					searchField.setText("");
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);					
					keyboardView.setVisibility(View.VISIBLE);
					searchField.setCursorVisible(false);
				}else{
					inputString = "";
					searchField.setText("");
					keyboardView.setVisibility(View.GONE);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchField, 0);
					searchField.setCursorVisible(true);
					searchField.requestFocus();
				}					
			}
		});

		ImageButton s = (ImageButton)findViewById(R.id.SettingsButton);		
		s.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SettingsDialog sd = new SettingsDialog();
				sd.show(fragmentManager, "Settings");
			}
		});		

		// A long press opens an AyahView dialog for the pressed result, and returning true
		// consumes the event.
		resultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent,View view,int pos,long id){				
				selectedResult = ((ResultListAdapter)parent.getAdapter()).getItemAt(pos);
				showAyahView(selectedResult);
				return true;		
			}
		});	

		// A plain tap only shows a hint toast, and only during the first ten runs (runCount below
		// 11).
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View view,int pos,long id){
				if(runCount<11)
					Toast.makeText(getAppContext(), getString(R.string.AdditionalFunctions), Toast.LENGTH_SHORT).show();				
			}
		});	

		// The title-bar buttons open store pages. ActivityNotFoundException is ignored when no app
		// handles market URIs.
		Button website = (Button)findViewById(R.id.title_bar_website);
		website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:examplepublisher"));	        
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException anfe){}
			}
		});

		ImageButton logo = (ImageButton)findViewById(R.id.title_icon);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="+getPackageName()));	        
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException anfe){}
			}
		});


		// Ads are set up only when the app is not ad-free: a smart banner in the DfpAD layout,
		// plus an interstitial loaded now and shown from onPause.
		if(!SystemEssentialsAndroid.isAdFree(context)){
			adView = new PublisherAdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adView.setAdSizes(AdSize.SMART_BANNER);
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.DfpAD);
			layout.addView(adView);
			adView.loadAd(new PublisherAdRequest.Builder().build());
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}

	}	

	@Override
	protected void onDestroy() {
		// The banner is destroyed before super.onDestroy.
		destroyAd();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the old one so that resume, through getIntent, sees the new
		// inputString extra.
		setIntent(intent);		
	}

	/**
	 * The banner is detached from its parent before it is destroyed.
	 */
	private void destroyAd(){
		if(adView!=null){
			ViewGroup viewGroup = (ViewGroup)adView.getParent();
			if(viewGroup!=null)
				viewGroup.removeView(adView);
			adView.destroy();
		}
	}

	/**
	 * When no speech recognizer activity exists, a toast is shown. Otherwise up to five Arabic
	 * free-form results are requested under request code 111, which onActivityResult handles.
	 */
	private void recognize(){
		final Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");		
		if(!SystemEssentialsAndroid.isIntentActivityAvailable(context,intent)){ 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context,getResources().getString(R.string.NA_SPEECH_RECOGNITION),Toast.LENGTH_LONG).show();
				}
			});			

		}else{
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "info.meltanix.ayahfilter");
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,5);
			ArrayList<String> langs = new ArrayList<String>();
			langs.add("ar");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"ar");
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,"ar");
			intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, langs);
			try {
				startActivityForResult(intent, 111);
			}catch(Exception e){}
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// The first recognized phrase that is a single word (contains no space) and has at least
		// one suggestion is cleaned and appended directly to inputString. If no phrase qualifies,
		// a not-found toast appears.
		if(requestCode == 111 && resultCode == RESULT_OK){			
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			for(int i=0; i<matches.size(); i++){
				String phrase = matches.get(i);
				if(!phrase.contains(" ")){
					phrase = clean(phrase);
					ArrayList<QuranicWordSuggestion> sug = SearchEngine.getSuggestions(context,phrase,MainActivity.translation);
					if(sug.size()>0){
						inputString += phrase;
						searchField.setText(ArabicUtilities.reshapeSentence(inputString.trim()));
						return;
					}
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					Toast.makeText(context,LocaleEssentials.LANGUAGE_DEFAULT.equals("tr") ? "Sözcük bulunamadı!" : "Word is not found!",Toast.LENGTH_LONG).show();
				}
			});			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void resume(){
		// A stored reciter name of "Yasser Al-Dosari" is replaced with the default "Mishary
		// Al-Afasy".
		if(pref.getString("reciterName","Mishary Al-Afasy").equals("Yasser Al-Dosari")){
			editor.putString("reciterName","Mishary Al-Afasy");
			editor.apply();
		}

		// The defaults are mushaf 0, textCode -1 (no extra text) and English translation.
		mushaf = pref.getInt("mushaf",0);
		textCode = pref.getInt("textCode",-1);
		translation = pref.getInt("translation",SearchEngine.ENGLISH_TRANSLATION);
		runCount = pref.getInt("runCount",0);
		scrollIndex = pref.getInt("scrollIndex",0);
		scrollTop = pref.getInt("scrollTop",0);
		// runCount grows on every resume, not only on every launch, and is committed synchronously
		// because the first-run checks in readyTexts and rateApp read it.
		runCount++;
		editor.putInt("runCount",runCount);
		editor.commit();

		inProgress = false;		
		// readyTexts returns at once; load runs later on its worker thread after the file checks
		// pass.
		readyTexts();
		searchField.setTypeface(typeface_EN);
		activityStopped = false;
		// fragmentManager is static and only set here, so it is null before the first resume. The
		// settings and AyahView dialogs depend on it.
		fragmentManager = getSupportFragmentManager();

		if(adView!=null)
			adView.resume();

		rateApp();
		// watchInput starts a new polling thread on each resume; onPause ends it through
		// activityStopped.
		watchInput();
		
		// The "inputString" extra is taken over only when it differs from the last one used.
		// Arabic text is stripped of characters outside the three Arabic Unicode blocks. A
		// trailing space is added, which makes the first poll run a full search instead of a
		// suggestion lookup, and the saved scroll position is reset.
		String s = getIntent()!=null && getIntent().getExtras()!=null ? getIntent().getExtras().getString("inputString") : null;
		
		if(s!=null && !s.equals(oldIntentString)){
			launchedWithInputString = true;
			String extra = getIntent().getExtras().getString("inputString");			
			if(LanguageEssentials.Character.containsArabicCharacter(extra)){
				extra = StringEssentials.removeForeignChars(extra,new Character.UnicodeBlock[]{Character.UnicodeBlock.ARABIC,
					 																	   Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A,
					 																	   Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B});
			}
			inputString = clean(extra)+" ";					
			oldIntentString = s;
			scrollIndex = 0; scrollTop = 0;
		}

		searchField.setText(ArabicUtilities.reshapeSentence(inputString));

		// When the query is not blank, both keyboards are hidden 750 ms later so the results are
		// visible.
		if(inputString!=null && !inputString.trim().equals("")){
			handler.postDelayed(new Runnable() {
				public void run() {
					hideKeyboard();
				}
			}, 750);
		}
	}

	/**
	 * resume runs here, after the fragments have been resumed, so it can show dialog fragments
	 * such as SettingsDialog.
	 */
	public void onResumeFragments(){
		super.onResumeFragments();
		resume();
	}
	
	/**
	 * onPause saves the first visible row and its top offset, closes the progress dialog, stops
	 * the poller, empties both lists and pauses the banner.
	 */
	protected void onPause() {
		editor.putInt("scrollIndex",resultList.getFirstVisiblePosition());
		View v = resultList.getChildAt(0);
		editor.putInt("scrollTop",v!=null ? v.getTop() : 0);
		editor.apply();
		closeDialog();	
		activityStopped = true;
		suggestionsList.setAdapter(new QuranicWordsAdapter(this,R.layout.suggestions,new ArrayList<QuranicWordSuggestion>()));
		resultList.setAdapter(new ResultListAdapter(this,R.layout.result_list,new ArrayList<SearchResult>()));

		if(adView!=null)
			adView.pause();

		// After the third run, a loaded interstitial is shown at most once per 30 minutes
		// (30*60*1000 = 1,800,000 ms since the stored InterstitialLastRun).
		if(runCount>3){
			if(interstitial!=null && interstitial.isLoaded()){
				if(System.currentTimeMillis()-pref.getLong("InterstitialLastRun", 0) >= 30*60*1000){
					editor.putLong("InterstitialLastRun",System.currentTimeMillis());
					editor.commit();
					interstitial.show();
				}
			}
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Any configuration change rebuilds the activity through onCreate; the static query and
		// settings survive the rebuild.
		recreate();
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing.
		return false;
	}

	private void showAyahView(SearchResult result){
		AyahView newFragment = new AyahView();
		newFragment.result = result;		
		newFragment.show(fragmentManager, "AyahView");
	}

	/**
	 * getListing counts results per section, using the 1-based section number minus one as the
	 * index, then lists the nonzero counts in section order. Only indices 0 to 113 are read. For
	 * example, two results in section 2 and one in section 112 give "\n2-Name: 2\n112-Name: 1",
	 * with the name taken from QuranConstants.getSectionName.
	 */
	private String getListing(ArrayList<SearchResult> result){
		String res = "";
		int[] sections = new int[6236];
		for(int i=0; i<result.size(); i++){
			sections[Quran.getVerse(result.get(i).getIndex()).getSectionNumber()-1]++;
		}
		for(int i=0; i<114; i++){
			if(sections[i]>0){
				res += "\n";
				res += (i+1)+"-"+QuranConstants.getSectionName(i+1)+": "+sections[i];
			}
		}
		return res;
	}

	public static Context getAppContext() {
		return MainActivity.context;
	}

	/**
	 * A polling loop, run every 10 ms until activityStopped, looks for a new query (compared
	 * ignoring case) or a raised stateChanged. In system-keyboard mode it writes the cleaned text
	 * back into the field with the cursor at the end. It sets SearchEngine.sigTerm and cancels the
	 * running SuggestTask until inProgress clears, then posts a new SuggestTask to the UI thread.
	 * A query ending in OR is recorded as seen but not looked up until the next alternative is
	 * typed.
	 */
	private void watchInput(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String lastSearchString = "";
				while(!activityStopped){
					if(!inputString.isEmpty() && (!inputString.equalsIgnoreCase(lastSearchString) || stateChanged)){
						stateChanged = false;

						if(!virtualArabicKeyboardSelected && !inputString.equalsIgnoreCase(lastSearchString)){
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									searchField.setText(ArabicUtilities.reshapeSentence(inputString.trim()));						
									searchField.setSelection(searchField.getText().length(),searchField.getText().length());
								}
							});	
						}					

						while(inProgress){
							SearchEngine.sigTerm = true;
							suggestTask.cancel(true);
							SystemClock.sleep(10);
						}

						lastSearchString = inputString;
						if(!inputString.endsWith(LanguageEssentials.Logic.OR)){
							// AsyncTask.execute is posted through the handler so it runs on the UI
							// thread. sigTerm is cleared there first so the new lookup is not
							// cancelled at once.
							handler.post(new Runnable() {
								@Override
								public void run() {							
									SearchEngine.sigTerm = false;
									suggestTask = new SuggestTask();
									suggestTask.execute();									
								}
							});							
						}
					}
					SystemClock.sleep(10);
				}					
			}
		}).start();	
	}

	/**
	 * SuggestTask looks up suggestions for the last word. A null result (word too short) clears
	 * the suggestions. An empty list means the last word is complete, so a SearchTask replaces any
	 * running one. Any other list is shown, with the suggestions layout when the first entry has a
	 * translation string and the Arabic layout otherwise.
	 */
	private class SuggestTask extends AsyncTask<Void,Void,ArrayList<QuranicWordSuggestion>>{
		@Override
		protected void onPreExecute() {	
			// The search progress dialog is hidden because a new suggestion pass replaces the
			// running search.
			if(mDialog!=null && mDialog.isShowing())
				mDialog.hide();
		}
		@Override
		protected void onPostExecute(ArrayList<QuranicWordSuggestion> result) {
			// The result list is cleared on every pass, so old results never stay next to new
			// suggestions.
			resultList.setAdapter(new ResultListAdapter(MainActivity.this,R.layout.result_list,new ArrayList<SearchResult>()));

			if(result!=null){
				if(result.isEmpty()){
					if(searchTask!=null)
						searchTask.cancel(true);				
					suggestionsList.setAdapter(new QuranicWordsAdapter(MainActivity.this,R.layout.suggestions,new ArrayList<QuranicWordSuggestion>()));
					searchTask = new SearchTask();
					searchTask.execute();
				}else{
					if(vibrator!=null)
						vibrator.vibrate(10);
					suggestionsList.setAdapter(new QuranicWordsAdapter(MainActivity.this,result.get(0).getTranslationString()!=null ? R.layout.suggestions : R.layout.suggestions_ar,result));
				}
			}else
				suggestionsList.setAdapter(new QuranicWordsAdapter(MainActivity.this,R.layout.suggestions,new ArrayList<QuranicWordSuggestion>()));
		}

		@Override
		protected ArrayList<QuranicWordSuggestion> doInBackground(Void... params) {
			ArrayList<QuranicWordSuggestion> entries;
			inProgress = true;
			String text = inputString;

			if(text.length()<2)
				entries = null;
			else{
				int pos = Math.max(-1,StringEssentials.getIndexOfPreviousBlank(text.length()-1,text))+1;
				int pos2 = Math.max(-1,StringEssentials.getIndexOfPreviousChar(text.length()-1,text,LanguageEssentials.Logic.OR.charAt(0)))+1;
				pos = Math.max(pos, pos2);

				if(text.length()==pos)
					entries = new ArrayList<QuranicWordSuggestion>();
				else if(text.length()-pos<2)
					entries = null;
				else{
					wordCandidate = new String(text.substring(pos,text.length())).trim();
					entries = SearchEngine.getSuggestions(context,wordCandidate,translation);
				}
			}
			inProgress = false;
			return entries;
		}
	}

	/**
	 * The work is posted through the handler so touch listeners and other callers can hide both
	 * keyboards the same way.
	 */
	private void hideKeyboard(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				keyboardView.setVisibility(View.GONE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);					
			}
		});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {		
		// Returning false lets key events pass on to their default handling.
		return false;
	}
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {}
	@Override
	public void onPress(int primaryCode) {}	
	@Override
	public void onRelease(int primaryCode) {
		// Any key release resets the saved position, so the next results start at the top and may
		// show the summary dialog.
		scrollIndex = 0; scrollTop = 0;

		// Delete drops the last character; an input of length 0 or 1 becomes empty.
		if(primaryCode==Keyboard.KEYCODE_DELETE){
			if(inputString.length()>=2)
				inputString = new String(inputString.substring(0, inputString.length()-1));
			else if(inputString.length()<=1)
				inputString = "";
			searchField.setText(ArabicUtilities.reshapeSentence(inputString.trim()));			

		}else if(primaryCode==-111){
			// voice input key
			recognize();

		}else if(primaryCode==-55){
			// clear key
			inputString = "";
			searchField.setText("");
			suggestionsList.setAdapter(new QuranicWordsAdapter(MainActivity.this,R.layout.suggestions,new ArrayList<QuranicWordSuggestion>()));
			resultList.setAdapter(new ResultListAdapter(MainActivity.this,R.layout.result_list,new ArrayList<SearchResult>()));

		}else if(primaryCode==' '){
			if(!inputString.isEmpty() && !new String(inputString.substring(inputString.length()-1)).equals(" ")){	
				boolean invalid = false;
				int pos = Math.max(-1,StringEssentials.getIndexOfPreviousBlank(inputString.length()-1, inputString))+1;
				String str = new String(inputString.substring(pos,inputString.length()));

				for(int i=0; i<str.length(); i++)
					if(Character.isLowerCase(str.charAt(i))){
						invalid = true;
						inputString = new String(inputString.substring(0,pos));
						suggestionsList.setAdapter(new QuranicWordsAdapter(MainActivity.this,R.layout.suggestions,new ArrayList<QuranicWordSuggestion>()));
						resultList.setAdapter(new ResultListAdapter(MainActivity.this,R.layout.result_list,new ArrayList<SearchResult>()));
						break;
					}

				if(!invalid)
					inputString += " ";

				searchField.setText(ArabicUtilities.reshapeSentence(inputString));
			}
		}
	}
	@Override
	public void onText(CharSequence text) {
		scrollIndex = 0; scrollTop = 0;
		if(text.equals(LanguageEssentials.Logic.OR))
			inputString = inputString.trim();
		inputString += clean(text.toString());
		searchField.setText(ArabicUtilities.reshapeSentence(inputString.trim()));
	}
	@Override
	public void swipeLeft() {		
	}
	@Override
	public void swipeRight() {		
	}
	@Override
	public void swipeDown() {		
	}
	@Override
	public void swipeUp() {		
	}	

	/**
	 * clean lowercases with the locale matching the current translation, falling back to English,
	 * and maps ى to ي. It swaps the OR symbol, slash and dash for the placeholder words OR, SLASH
	 * and DASH so removeNonTextCharacters and removeDiacritics keep them, then restores them. The
	 * placeholders are uppercase and inserted after lowercasing, so the lowercased input holds no
	 * such uppercase letters to be turned into symbols by mistake.
	 */
	private String clean(String inputString){
		inputString = (translation==SearchEngine.ALBANIAN_TRANSLATION ? inputString.toLowerCase(new Locale("sq")) :
					   translation==SearchEngine.BENGALI_TRANSLATION ? inputString.toLowerCase(new Locale("bn")) :
					   translation==SearchEngine.FRENCH_TRANSLATION ? inputString.toLowerCase(new Locale("fr")) :
					   translation==SearchEngine.GERMAN_TRANSLATION ? inputString.toLowerCase(new Locale("de")) : 
					   translation==SearchEngine.HINDI_TRANSLATION ? inputString.toLowerCase(new Locale("hi")) : 
					   translation==SearchEngine.INDONESIAN_TRANSLATION ? inputString.toLowerCase(new Locale("id")) : 
					   translation==SearchEngine.RUSSIAN_TRANSLATION ? inputString.toLowerCase(new Locale("ru")) : 
					   translation==SearchEngine.SPANISH_TRANSLATION ? inputString.toLowerCase(new Locale("es")) : 
					   translation==SearchEngine.URDU_TRANSLATION ? inputString.toLowerCase(new Locale("ur")) : 
					   translation==SearchEngine.TURKISH_TRANSLATION ? inputString.toLowerCase(new Locale("tr")) : 
					   inputString.toLowerCase(new Locale("en"))).replace("ى", "ي").replace(LanguageEssentials.Logic.OR,"OR").replace("/","SLASH").replace("-","DASH");
		inputString = StringEssentials.removeNonTextCharacters(inputString);
		inputString = StringEssentials.removeDiacritics(inputString);
		return inputString.replace("DASH","-").replace("SLASH","/").replace("OR",LanguageEssentials.Logic.OR);
	}

	/**
	 * The spinner is non-modal, does not dim the screen, and sits 64 dp below the top of the
	 * search field on screen, so touches outside it still reach the lists.
	 */
	private void initDialog(){
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getResources().getString(R.string.Searching));
		mDialog.setCancelable(false);
		mDialog.setIndeterminate(true);	
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Window window = mDialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams wmlp = window.getAttributes();
		int[] positions = new int[2];
		searchField.getLocationOnScreen(positions);
		wmlp.y = positions[1]+(int)UIEssentialsAndroid.dpToPx(context, 64);		
		window.setAttributes(wmlp);
	}

	public static String getWordCandidate(){
		return wordCandidate;
	}

	/**
	 * SearchTask shows the progress dialog and searches the whole query. It then fills the result
	 * list, using the Arabic-only layout when no extra text is selected (textCode below 0).
	 */
	private class SearchTask extends AsyncTask<Void,Void,ArrayList<SearchResult>>{
		@Override
		protected void onPreExecute() {
			if(mDialog==null)
				initDialog();
			if(!isFinishing() && !mDialog.isShowing())
				mDialog.show();			
		}
		@Override
		protected void onPostExecute(ArrayList<SearchResult> result) { 
			if(result==null)
				resultList.setAdapter(new ResultListAdapter(MainActivity.this,R.layout.result_list,new ArrayList<SearchResult>()));
			else{		
				if(textCode>=0)
					resultList.setAdapter(new ResultListAdapter(MainActivity.this,R.layout.result_list,result));
				else
					resultList.setAdapter(new ResultListAdapter(MainActivity.this,R.layout.result_list_ar,result));
				
				if(vibrator!=null)
					vibrator.vibrate(50);
				// 750 ms later the saved position is restored, or the list is scrolled to the top.
				// This is skipped when sigTerm shows a newer query has interrupted the search, and
				// a failing setSelectionFromTop also falls back to the top.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!SearchEngine.sigTerm){
							if(scrollIndex==0 && scrollTop==0)
								resultList.scrollTo(0, 0);
							else{
								try{
									resultList.setSelectionFromTop(scrollIndex,scrollTop);
								}catch(Exception e){
									resultList.scrollTo(0, 0);
								}
							}
						}
					}
				}, 750);
				
				// The summary appears only for a fresh query (saved position zero). More than 5
				// results open an info dialog unless one is already showing, and no results show a
				// toast. The text is Turkish when the default language is "tr" and English
				// otherwise.
				if(scrollIndex==0 && scrollTop==0){
					if(LocaleEssentials.LANGUAGE_DEFAULT.equals("tr")){
						if(!result.isEmpty()){
							String str = "Toplam "+result.size()+" sonuç bulundu.\n"+getListing(result);
							if(result.size()>5 && !searchResultInfoOpen){
								new AlertDialog.Builder(UIEssentialsAndroid.getDialogContext(MainActivity.this))
								.setTitle("Arama Sonucu")
								.setMessage(str)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton){
										searchResultInfoOpen = false;
									}
								}).show();
								searchResultInfoOpen = true;
							}
						}else
							Boast.makeText(context, "Sonuç bulunamadı!", Toast.LENGTH_LONG).show(true);
					}else{
						if(!result.isEmpty()){
							String str = "A total of "+result.size()+" results found.\n"+getListing(result);
							if(result.size()>5 && !searchResultInfoOpen){
								new AlertDialog.Builder(UIEssentialsAndroid.getDialogContext(MainActivity.this))
								.setTitle("Search Result")
								.setMessage(str)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton){
										searchResultInfoOpen = false;
									}
								}).show();
								searchResultInfoOpen = true;
							}
						}else
							Boast.showText(context, "No results found!", Toast.LENGTH_LONG);
					}			
				}

			}
			closeDialog();
		}
		@Override
		protected ArrayList<SearchResult> doInBackground(Void... params) {
			// The trimmed query is split on single spaces into phrases. sigTerm is cleared
			// afterwards so a stop signal raised during this search does not cancel the next one.
			ArrayList<SearchResult> entries = SearchEngine.searchPhrases(inputString.trim().split(" "),context);
			SearchEngine.sigTerm = false;
			return entries;
		}			
	}

	/**
	 * closeDialog runs on the UI thread, so worker threads can call it. It dismisses whichever
	 * progress dialog mDialog holds and sets mDialog to null, so SearchTask builds a fresh one
	 * through initDialog.
	 */
	private void closeDialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mDialog!=null){
					try{mDialog.dismiss();}catch(Exception e){}
					mDialog = null;
				}
			}
		});
	}

	/**
	 * On the 11th and the 111th run, a rate prompt opens after 3.5 s, provided the activity has
	 * not been paused since.
	 */
	private void rateApp(){
		if(runCount==11||runCount==111){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!activityStopped){
						AlertDialog dialog = new AlertDialog.Builder(UIEssentialsAndroid.getDialogContext(MainActivity.this))
						.setMessage(getResources().getString(R.string.RATEAPP))
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id="+getPackageName()));	        
								try{
									startActivity(intent);
								}catch(ActivityNotFoundException anfe){}
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int whichButton){
							}
						}).show();
						((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
						if(dialog!=null && !dialog.isShowing())
							dialog.show();
					}
				}
			}, 3500);
		}
	}

	/**
	 * readyTexts runs all checks on one worker thread. First, each font file must exist with an
	 * exact byte length, and a failing one is downloaded as a zip, unzipped into the fonts folder,
	 * and its zip deleted. The second font is tried only if the first succeeded, and a failed
	 * download finishes the activity with a no-internet toast.
	 */
	private void readyTexts(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File fQ = new File(IOEssentialsAndroid.PATH_EXTERNAL_STORAGE+"/meltanix/fonts/me_quran_volt_newmet.ttf");
				final File fT = new File(IOEssentialsAndroid.PATH_EXTERNAL_STORAGE+"/meltanix/fonts/Code2000.ttf");
				boolean fontInstallationFailed = false;

				if(!fQ.exists() || !fT.exists() || fQ.length()!=459976 || fT.length()!=8377000){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog = new ProgressDialog(UIEssentialsAndroid.getDialogContext(MainActivity.this));
							mDialog.setMessage(getResources().getString(R.string.DownloadingFonts));
							mDialog.setCancelable(false);
							mDialog.show();
						}
					});

					if(!fQ.exists() || fQ.length()!=459976){
						fQ.delete();
						File _fQ = new File(IOEssentialsAndroid.PATH_EXTERNAL_STORAGE+"/meltanix/fonts/me_quran_volt_newmet.zip");
						_fQ.delete();
						if(!IOEssentials.download(_fQ,IOEssentials.toURL("http://server.fonthost.example/_public/fonts/me_quran_volt_newmet.zip"))){
							_fQ.delete();
							fontInstallationFailed = true;
						}else{
							IOEssentials.unzip(IOEssentialsAndroid.PATH_EXTERNAL_STORAGE+"/meltanix/fonts/me_quran_volt_newmet.zip", 
											   IOEssentialsAndroid.PATH_EXTERNAL_STORAGE+"/meltanix/fonts/");
							_fQ.delete();
						}
					}
					if(!fontInstallationFailed){
						if(!fT.exists() || fT.length()!=8377000){
							fT.delete();
							File _fT = new File(IOEssentialsAndroid.PATH_EXTERNAL_STORAGE+"/meltanix/fonts/Code2000.zip");
							_fT.delete();
							if(!IOEssentials.download(_fT,IOEssentials.toURL("http://server.fonthost.example/_public/fonts/Code2000.zip"))){
								_fT.delete();
								fontInstallationFailed = true;
							}else{
								IOEssentials.unzip(IOEssentialsAndroid.PATH_EXTERNAL_STORAGE+"/meltanix/fonts/Code2000.zip", 
												   IOEssentialsAndroid.PATH_EXTERNAL_STORAGE+"/meltanix/fonts/");
								_fT.delete();
							}
						}
					}

					closeDialog();

					if(fontInstallationFailed){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, getResources().getString(R.string.NO_INTERNET),Toast.LENGTH_LONG).show();
								MainActivity.this.finish();
							}
						});
					}
				}

				// If a font is still missing or the wrong size, the activity finishes, with the
				// no-internet message when IOEssentials.gotInternetConnection reports no
				// connection, or with the no-storage message when the free space reported by
				// getFreeSpaceOnExternalStorage is below 20.
				if(!fQ.exists() || !fT.exists() || fQ.length()!=459976 || fT.length()!=8377000){
					if(!IOEssentials.gotInternetConnection() && !MainActivity.this.isFinishing()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, getResources().getString(R.string.NO_INTERNET),Toast.LENGTH_LONG).show();
								MainActivity.this.finish();
							}
						});
					}else if(SystemEssentialsAndroid.getFreeSpaceOnExternalStorage()<20 && !MainActivity.this.isFinishing()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, getResources().getString(R.string.NO_STORAGE_EXT),Toast.LENGTH_LONG).show();
								MainActivity.this.finish();
							}
						});
					}
				}

				boolean success = true;
				// On the first run, or when any of the three list files is missing, all three are
				// rewritten from the copies that IOEssentialsAndroid.readString reads from the app
				// context.
				if(runCount<=1 || !QuranicTextManager.getTextFile("Files.txt").exists() || !QuranicTextManager.getTextFile("FileLengths.txt").exists() || !QuranicTextManager.getTextFile("FileCompletenesses.txt").exists()){
					IOEssentials.write(IOEssentialsAndroid.readString("Files.txt",context),QuranicTextManager.getTextFile("Files.txt"),false);
					IOEssentials.write(IOEssentialsAndroid.readString("FileLengths.txt",context),QuranicTextManager.getTextFile("FileLengths.txt"),false);
					IOEssentials.write(IOEssentialsAndroid.readString("FileCompletenesses.txt",context),QuranicTextManager.getTextFile("FileCompletenesses.txt"),false);
				}
				// When a text is selected, QuranicTextManager.retrieveText must succeed; otherwise
				// the activity finishes with a no-internet toast.
				if(textCode>=0 && !QuranicTextManager.retrieveText(textCode)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, getResources().getString(R.string.NO_INTERNET),Toast.LENGTH_LONG).show();
							MainActivity.this.finish();
						}
					});
				}

				final File uth = QuranicTextManager.getTextFile("QuranUthmani.txt");
				final File sim = QuranicTextManager.getTextFile("QuranSimple.txt");
				// The two mushaf files are checked by exact byte length and updated only when the
				// activity is not finishing and a connection exists. Any failed update clears
				// success.
				if(!MainActivity.this.isFinishing() && (!uth.exists() || uth.length()!=1353500 || !sim.exists() || sim.length()!=1327736) && IOEssentials.gotInternetConnection()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog = new ProgressDialog(UIEssentialsAndroid.getDialogContext(MainActivity.this));
							mDialog.setMessage(getResources().getString(R.string.DownloadingMushaf));
							mDialog.setCancelable(false);
							mDialog.show();
						}
					});
					if(!sim.exists() || sim.length()!=1327736){
						if(!QuranicTextManager.updateMushaf("QuranSimple.txt"))
							success = false;
					}
					if(!uth.exists() || uth.length()!=1353500){
						if(!QuranicTextManager.updateMushaf("QuranUthmani.txt"))
							success = false;
					}
					closeDialog();
				}
				
				if(!success){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context,getResources().getString(R.string.NO_INTERNET),Toast.LENGTH_LONG).show();
							MainActivity.this.finish();
						}
					});
				}else{
					// On success, the typefaces are created from the font files on the UI thread,
					// with a toast for each file that fails. On the first run the settings dialog
					// opens, provided Arabic is supported. load itself runs on this worker thread
					// right away, without waiting for that UI work.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeDialog();
							try{
								typeface_AR = Typeface.createFromFile(fQ);
							}catch(Exception e){
								Toast.makeText(context, getString(R.string.FontProblem),Toast.LENGTH_LONG).show();
							}
							try{
								typeface_EN = Typeface.createFromFile(fT);
							}catch(Exception e){
								Toast.makeText(context, getString(R.string.FontProblem),Toast.LENGTH_LONG).show();
							}

							if(runCount<=1 && SystemEssentialsAndroid.ARABIC_LANGUAGE_SUPPORTED){
								SettingsDialog sd = new SettingsDialog();
								sd.show(fragmentManager, "Settings");
							}
						}
					});
					load();
				}
			}
		}).start();
	}

	/**
	 * Before any intent has supplied a query, input counts as Arabic when no translation is set or
	 * the Arabic keyboard is selected. After that, LanguageEssentials.Character.isValid decides
	 * from the query text.
	 */
	public static boolean isArabicInput(){		
		return !launchedWithInputString ? (translation==0 || virtualArabicKeyboardSelected) : LanguageEssentials.Character.isValid(inputString);
	}

	public static boolean noTranslation(){
		return translation==0;
	}

	public static int getTranslation(){
		return translation;
	}
	public static int getMushaf(){
		return mushaf;
	}
	public static int getTextCode(){
		return textCode;
	}

	/**
	 * 0, 1 and 2 map to contains, exact phrase and phrase-starting-with; any other value,
	 * negatives included, gives phrase-ending-with.
	 */
	private static SearchModifier getMethod(int sm){		
		return sm==0 ? SearchModifier.CONTAINS : 
			   sm==1 ? SearchModifier.CONTAINS_PHRASE_EXACTLY :
			   sm==2 ? SearchModifier.CONTAINS_PHRASE_STARTING_WITH :
				   	   SearchModifier.CONTAINS_PHRASE_ENDING_WITH;
	}

	public static SearchModifier getSearchMethod() {
		// The stored defaults are 0 (contains) for the search method and for Arabic suggestions,
		// and 2 (starting with) for foreign suggestions.
		return getMethod(pref.getInt("SearchMethod",0));
	}

	public static SearchModifier getSuggestionMethod() {
		// The suggestion method follows isArabicInput, so the same key press may use a different
		// method after the keyboard mode or the translation changes.
		return !isArabicInput() ? getForeignSuggestionMethod() : getArabicSuggestionMethod();
	}

	public static SearchModifier getArabicSuggestionMethod(){
		return getMethod(pref.getInt("SuggestionMethodArabic",0));
	}

	public static SearchModifier getForeignSuggestionMethod(){
		return getMethod(pref.getInt("SuggestionMethodForeign",2));
	}
	/**
	 * Mushaf 0 selects the Uthmani file and 1 the Simple file; any other value leaves Quran's
	 * current mushaf as it is. The text list is then emptied and refilled with the selected text,
	 * if there is one.
	 */
	private static void load(){		
		switch(mushaf){
		case 0:
			Quran.setMushaf("QuranUthmani.txt");
			break;
		case 1:
			Quran.setMushaf("QuranSimple.txt");
			break;
		}
		QuranicTextList.removeAll();	
		if(textCode>=0)
			QuranicTextList.addText(textCode);
	} 

	/**
	 * Nothing happens unless at least one of the six values differs from what is stored. When one
	 * does, the statics are updated, all six values are stored, the text list is rebuilt, the
	 * saved position is reset, and stateChanged makes the poller rerun the current query. A new
	 * mushaf is only stored here; Quran.setMushaf is called when load next runs from readyTexts.
	 */
	public void set(int _mushaf,int _textCode,int _translation,int _searchMethod,int _suggestionMethodArabic,int _suggestionMethodForeign){
		if(_translation!=pref.getInt("translation",SearchEngine.ENGLISH_TRANSLATION) || 
		   _mushaf!=pref.getInt("mushaf",0) || 
		   _textCode!=pref.getInt("textCode",-1) || 
		   _searchMethod!=pref.getInt("SearchMethod",0) || 
		   _suggestionMethodArabic!=pref.getInt("SuggestionMethodArabic",0) || 
		   _suggestionMethodForeign!=pref.getInt("SuggestionMethodForeign",2)){

			mushaf = _mushaf;
			textCode = _textCode;
			translation = _translation;
			editor.putInt("mushaf",_mushaf);
			editor.putInt("textCode",_textCode);
			editor.putInt("translation",_translation);
			editor.putInt("SearchMethod",_searchMethod);
			editor.putInt("SuggestionMethodArabic",_suggestionMethodArabic);
			editor.putInt("SuggestionMethodForeign",_suggestionMethodForeign);
			editor.apply();
			QuranicTextList.removeAll();
			if(textCode>=0)
				QuranicTextList.addText(textCode);
			scrollIndex = 0; scrollTop = 0;
			stateChanged = true;
		}
	}
}
