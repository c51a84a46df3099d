/*
 * Shows the weather for one saved location at a time in a full-screen activity, and lets the user
 * swipe between locations, open two sliding panels, start a background video clip and reach the
 * settings screen. A location change goes through setAppContentView, which wraps the index and
 * loads that location's DataWeather on a worker thread. The result is posted back to handler,
 * which runs the page-flip animation; the flip's end listener binds the data through
 * ControllerUpdateApp and then slides the content back in. Touches on the screen and on the
 * weather image both go through one TouchAction. It turns horizontal swipes into steps of -1 or 1,
 * short taps into video start or stop, and taps above an open panel into closing it. The flags
 * boolPlayVideo, boolGridViewShow and boolListViewShow hold the shared state that these listeners
 * read and flip.
 */
package tw.obraro.acer.app;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import java.util.Locale;

import tw.obraro.acer.library.ModelBitmapFactory;
import tw.obraro.acer.library.ModelUtility;
import tw.obraro.acer.parameter.Parameter;

/**
 * Also serves as the SurfaceHolder callback for the video surface, so the first surface creation
 * can start the clip.
 */
public class ViewWeatherAppMain extends Activity implements SurfaceHolder.Callback {
	// const
	private final int FLIP_LEFT = 1;
	private final int FLIP_RIGHT = -1;
	/**
	 * Bundle keys shared by UpdateWeather, which writes them, and handler, which reads them.
	 */
	private final String strBundleGuesture = "strBundleGuesture";
	private final String strBundleDataWeather = "strBundleDataWeather";

	// view
	public FrameLayout frameLayoutAppBackground = null;
	public ImageView imageViewAppBackground = null;
	public ImageView imageViewSetting = null;
	public ImageView imageViewAppWeather = null;
	public ImageView imageViewAppWeatherNight = null;
	public TextView textViewUltraviolet = null;
	public ImageView imageViewHumidity = null;
	public TextView textViewHumidity = null;
	public ImageView imageViewWind = null;
	public TextView textViewWind = null;
	public FrameLayout framelayoutHourly = null;
	public FrameLayout framelayoutLifeStyle = null;
	public TextView textViewCity = null;
	public TextView textViewTemperatrue_2 = null;
	public TextView textViewTemperatrue_3 = null;
	public TextView textViewForecastDay2 = null;
	public ImageView imageViewForecastDay2Weather = null;
	public TextView textViewForecastDay2Higheset = null;
	public TextView textViewForecastDay2Lowest = null;
	public TextView textViewForecastDay3 = null;
	public ImageView imageViewForecastDay3Weather = null;
	public TextView textViewForecastDay3Higheset = null;
	public TextView textViewForecastDay3Lowest = null;
	public TextView textViewForecastDay4 = null;
	public ImageView imageViewForecastDay4Weather = null;
	public TextView textViewForecastDay4Higheset = null;
	public TextView textViewForecastDay4Lowest = null;
	public TextView textViewForecastDay5 = null;
	public ImageView imageViewForecastDay5Weather = null;
	public TextView textViewForecastDay5Higheset = null;
	public TextView textViewForecastDay5Lowest = null;
	public TextView textView_temperatrue_high_2 = null;
	public TextView textView_temperatrue_high_3 = null;
	public TextView textView_temperatrue_low_2 = null;
	public TextView textView_temperatrue_low_3 = null;
	public TextView textView_day = null;
	public TextView textViewUpdateTime = null;
	public GridView gridview = null;
	public ListView listView = null;
	public View viewHourly = null;
	public View  viewLifeStyle = null;
	public ModelHourAdapter modelHourAdapter = null;
	
    // Video View
	private ComponentFullVideoView fullVideoView = null;

	// Model
	private ModelBitmapFactory modelBitmapFactory = null;

	// Layout
	public FrameLayout framelayoutAnimation = null;
	public Button btnHour12 = null;
	public Button btnDay5 = null;
	private Button btnClickHourly = null;
	private Button btnClickLifeStyle = null;
	public FrameLayout framelayoutDay2 = null;
	public FrameLayout framelayoutDay3 = null;
	public FrameLayout framelayoutDay4 = null;
	public FrameLayout framelayoutDay5 = null;
	private FrameLayout.LayoutParams layoutParamCloseLifeStyle = null;
	private FrameLayout.LayoutParams layoutParamOpenLifeStyle = null;
	
	// Update
	private ControllerUpdateApp controllerUpdateApp = null;

	// Video
	private MediaPlayer mediaPlayer = null;
	
	// Thread
	private Handler handlerTimer = null;

	// data
	public ControllerHandleUserSettings controllerHandleUserSettings = null;
	/**
	 * Addresses opened by btnHour12 and btnDay5; while a value is empty, openBrowser ignores the
	 * tap.
	 */
	public String strLinkHour24 = "";
	public String strLinkDay25 = "";
	/**
	 * Widget id from the launching intent, or INVALID_APPWIDGET_ID when the intent has none; it is
	 * passed on to the settings screen.
	 */
	public int intWidgetId = 0;
	/**
	 * Count of saved locations, re-read on each setAppContentView and used to draw the page dots.
	 */
	public int intLocationSize = 0;
	/**
	 * Index of the location on screen; setAppContentView wraps it into 0..intLocationSize-1.
	 */
	private int intNextIndex = 0;
	public boolean boolNight = false;
	/**
	 * Together with boolNight and intOrientation, picks which raw video clip playVideo loads.
	 */
	public String strWeatherIcon = "03";
	public int intOrientation = 0;
	/**
	 * Pixels per dp, used to turn the swipe thresholds into pixels.
	 */
	private float fltDensity = 0;
	private int intDpWidth = 0;
	private int intDpHeight = 0;
	private int intPixWidth = 0;
	private int intPixHeight = 0;
	/**
	 * Panel height in pixels; this 700 is replaced in initialConfig before any layout params are
	 * built.
	 */
	private int intHeightGridView = 700;
	/**
	 * Slide time in milliseconds for opening and closing both panels.
	 */
	private int _intAnimationDuration = 350;
	/**
	 * True from the start of playVideo until the clip completes, is stopped or fails to prepare.
	 * stopVideo and the tap toggle rely on it to know whether mediaPlayer still needs stopping and
	 * releasing.
	 */
	private boolean boolPlayVideo = false;
	/**
	 * True while the lifestyle panel is up; boolListViewShow plays the same role for the hourly
	 * panel.
	 */
	private boolean boolGridViewShow = false;
	private boolean boolListViewShow = false;
	/**
	 * Lets only the first surface creation start the clip automatically.
	 */
	private boolean isFirstToApp = true;
	/**
	 * Restored from the saved state; while it is true, playVideo does nothing.
	 */
	private boolean isOpened = false;
	private TouchAction _touchAction = new TouchAction();
	private TextView txtViewHourly = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the calls below matters. Orientation is read before initialConfig because
		// the panel height depends on it. initialConfig runs before initialView because the panel
		// layout params use its pixel height. modelBitmapFactory must exist before initialView
		// draws the panel background.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			isOpened = savedInstanceState.getBoolean("isOpened", false);
		}
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		intOrientation = getScreenOrientation();
		setContentView(R.layout.activity_view_weather_app_new);
		initialConfig();
		intWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		modelBitmapFactory = new ModelBitmapFactory(ViewWeatherAppMain.this);
		initialView();
		bindEvent();
		controllerUpdateApp = new ControllerUpdateApp(ViewWeatherAppMain.this,
				ViewWeatherAppMain.this);
		controllerHandleUserSettings = ControllerHandleUserSettings
				.getInstance(ViewWeatherAppMain.this, controllerUpdateApp);
		// Starts on the location this widget is tied to; setAppContentView(0) below then loads it
		// without a page flip.
		intNextIndex = ControllerHandleUserSettings
				.getWidgetPositionById(intWidgetId);
		setAppContentView(0);
		ControllerHandleUserSettings.startUpdateWeatherWhenOpenApp();
	}

	private void initialConfig() {
		// Reads the display size; for example, 1080 pixels wide at density 3.0 gives intDpWidth
		// 360.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fltDensity = dm.density;	
		intPixWidth = dm.widthPixels;
        intPixHeight = dm.heightPixels;
        intDpWidth = (int) (dm.widthPixels / fltDensity);
        intDpHeight = (int) (dm.heightPixels / fltDensity);
		Parameter parameter = new Parameter();
		// The panel height comes from Parameter for the current orientation and density.
		intHeightGridView = parameter.getHeightGridView(intOrientation, fltDensity);
	}

	/**
	 * Both panels are inflated apart from the main layout and added on top of the background
	 * frame. They start with the closed params, whose top margin equals the screen height in
	 * pixels, so with TOP gravity they sit just below the visible area.
	 */
	private void initialView() {
		frameLayoutAppBackground = (FrameLayout)findViewById(R.id.framelayout_appBackground);
		fullVideoView = (ComponentFullVideoView) findViewById(R.id.fullVideoView);
		fullVideoView.setKeepScreenOn(true);
		fullVideoView.getHolder().addCallback(ViewWeatherAppMain.this);
		framelayoutAnimation = (FrameLayout) findViewById(R.id.framelayout_animation);
		imageViewAppBackground = (ImageView) findViewById(R.id.imageView_appBackground);
		imageViewSetting = (ImageView) findViewById(R.id.imageView_setting);
		imageViewAppWeather = (ImageView) findViewById(R.id.imageView_appWeather);
		imageViewAppWeatherNight = (ImageView) findViewById(R.id.imageView_appWeather_night);
		textViewUltraviolet = (TextView) findViewById(R.id.textView_ultraviolet);
		imageViewHumidity = (ImageView) findViewById(R.id.imageView_humidity);
		textViewHumidity = (TextView) findViewById(R.id.textView_humidity);
		imageViewWind = (ImageView) findViewById(R.id.imageView_wind);
		textViewWind = (TextView) findViewById(R.id.textView_wind);
		framelayoutHourly = (FrameLayout) findViewById(R.id.btn_hourly);
		framelayoutLifeStyle = (FrameLayout) findViewById(R.id.btn_lifStyle);
		textViewCity = (TextView) findViewById(R.id.textView_city);
		textViewTemperatrue_2 = (TextView) findViewById(R.id.textView_temperatrue_2);
		textViewTemperatrue_3 = (TextView)findViewById(R.id.textView_temperatrue_3);
		textViewUpdateTime = (TextView) findViewById(R.id.textView_updateTime);
		textView_temperatrue_high_2 = (TextView) findViewById(R.id.textView_temperatrue_high_2);
		textView_temperatrue_low_2 = (TextView) findViewById(R.id.textView_temperatrue_low_2);
		textView_temperatrue_high_3 = (TextView) findViewById(R.id.textView_temperatrue_high_3);
		textView_temperatrue_low_3 = (TextView) findViewById(R.id.textView_temperatrue_low_3);
		textView_day = (TextView) findViewById(R.id.textView_day);
		textViewForecastDay2 = (TextView) findViewById(R.id.textView_forecastDay2);
		imageViewForecastDay2Weather = (ImageView) findViewById(R.id.imageView_forecastDay2_weather);
		textViewForecastDay2Higheset = (TextView) findViewById(R.id.textView_forecastDay2_range);
		textViewForecastDay3 = (TextView) findViewById(R.id.textView_forecastDay3);
		imageViewForecastDay3Weather = (ImageView) findViewById(R.id.imageView_forecastDay3_weather);
		textViewForecastDay3Higheset = (TextView) findViewById(R.id.textView_forecastDay3_range);
		textViewForecastDay4 = (TextView) findViewById(R.id.textView_forecastDay4);
		imageViewForecastDay4Weather = (ImageView) findViewById(R.id.imageView_forecastDay4_weather);
		textViewForecastDay4Higheset = (TextView) findViewById(R.id.textView_forecastDay4_range);
		textViewForecastDay5 = (TextView) findViewById(R.id.textView_forecastDay5);
		imageViewForecastDay5Weather = (ImageView) findViewById(R.id.imageView_forecastDay5_weather);
		textViewForecastDay5Higheset = (TextView) findViewById(R.id.textView_forecastDay5_range);
		framelayoutDay2 = (FrameLayout) findViewById(R.id.framelayout_forecastDay2);
		framelayoutDay3 = (FrameLayout) findViewById(R.id.framelayout_forecastDay3);
		framelayoutDay4 = (FrameLayout) findViewById(R.id.framelayout_forecastDay4);
		framelayoutDay5 = (FrameLayout) findViewById(R.id.framelayout_forecastDay5);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		viewLifeStyle = inflater.inflate(R.layout.framelayout_lifestyle, null);
		gridview = (GridView) viewLifeStyle.findViewById(R.id.gridview_lifestyle);
		btnClickLifeStyle = (Button) viewLifeStyle.findViewById(R.id.btnClickLifeStyle);
		viewHourly = inflater.inflate(R.layout.framelayout_hourly, null);
		btnHour12 = (Button) viewHourly.findViewById(R.id.hour12_forecast);
		btnDay5 = (Button) viewHourly.findViewById(R.id.day5_forecast);
		btnClickHourly = (Button) viewHourly.findViewById(R.id.btnClickHourly);
		// txtViewHourly is looked up in the activity layout, not inside viewHourly.
		txtViewHourly = (TextView) findViewById(R.id.txtViewHourly);
		modelHourAdapter = new ModelHourAdapter(this);
		listView = (ListView) viewHourly.findViewById(R.id.hourly12);
		listView.setAdapter(modelHourAdapter);

		// One drawable serves as the background for both panels.
		Drawable drawable = modelBitmapFactory.getDrawable(R.drawable.app_hourly_forecast_info_bg_portrait, 1, false);
		viewLifeStyle.setBackgroundDrawable(drawable);
		viewHourly.setBackgroundDrawable(drawable);     
        // Both panels share these two LayoutParams objects, so editing either object affects both
        // panels.
        layoutParamCloseLifeStyle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, intHeightGridView, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        layoutParamCloseLifeStyle.topMargin = intPixHeight;
        // The open params use BOTTOM gravity, so an open panel rests on the bottom edge of the
        // background frame.
        layoutParamOpenLifeStyle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, intHeightGridView, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        
        frameLayoutAppBackground.addView(viewHourly, layoutParamCloseLifeStyle);
        frameLayoutAppBackground.addView(viewLifeStyle, layoutParamCloseLifeStyle);
	}

	/**
	 * Each listener stops a playing clip first, so the video does not keep running behind a panel,
	 * the browser or the settings screen.
	 */
	private void bindEvent() {
		btnClickLifeStyle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				stopVideo();
				// The close button inside a panel acts only while that panel is the sole one open.
				if(!boolListViewShow && boolGridViewShow) {
					boolGridViewShow = false;
					closeLifestyleAnimation();		
				}
			}
		});
		
		btnClickHourly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				stopVideo();
				if(!boolGridViewShow && boolListViewShow) {
					boolListViewShow = false;
					closeHourlyAnimation();		
				}
			}
		});
		
		imageViewSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopVideo();
				// Request code 2013 is checked again in onActivityResult.
				Intent itToBuildSettings = new Intent(getClass().getName());
				itToBuildSettings.setClass(ViewWeatherAppMain.this, ViewWeatherSettings.class);
				itToBuildSettings.putExtra("isBeginSetting", true);
		        itToBuildSettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intWidgetId);
				startActivityForResult(itToBuildSettings, 2013);
			}
		});
		
		// The weather image forwards its touches to the same TouchAction as the activity, so
		// swipes and taps work on it too.
		imageViewAppWeather.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				return _touchAction.touch(event);
			}
		});
		
		// Each toggle flips only its own panel's flag; neither toggle checks the other panel's
		// flag.
		framelayoutLifeStyle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopVideo();
				if(boolGridViewShow) {
					boolGridViewShow = false;
					closeLifestyleAnimation();
				} else {
					boolGridViewShow = true;
					openLifestyleAnimation();
				}
			}
		});
		
		framelayoutHourly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopVideo();
				if(boolListViewShow) {
					boolListViewShow = false;
					closeHourlyAnimation();
				} else {
					boolListViewShow = true;
					openHourlyAnimation();
				}
			}
		});
		
		btnHour12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopVideo();
				openBrowser(strLinkHour24);
			}
		});
		
		btnDay5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopVideo();
				openBrowser(strLinkDay25);
			}
		});
	}
	
	private void openBrowser(String strUrl) {
		// A null or empty address opens nothing.
		if (strUrl == null || "".equals(strUrl)) {
            return;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        startActivity(browserIntent);
	}
	
	private void playVideo() {
		// Does nothing when video is turned off in Parameter, when isOpened is set, or when a clip
		// is already running.
		if(!Parameter.isPalyVideo) return;
		if(!isOpened && !boolPlayVideo) {
			boolPlayVideo = true;
	        // The clip name depends on day or night, the icon code and the orientation, and is
	        // looked up by name as a raw resource of this package.
	        String strVideoName = ModelUtils.getResourceVideoName(boolNight, strWeatherIcon, intOrientation);
	        int intResId = getResources().getIdentifier(strVideoName , "raw", getPackageName());
	        Uri videoUri = Uri.parse("android.resource://"+ getPackageName() + "/" + intResId);
	        mediaPlayer = new MediaPlayer();
	        // On a natural end the player releases itself and clears the flag, so stopVideo will
	        // not touch the released player.
	        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					imageViewAppBackground.setVisibility(View.VISIBLE);
					boolPlayVideo = false;
				}
	        });
	    	mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	    		public void onPrepared(MediaPlayer mp) {
	    			// Plays at half volume when sounds are on; otherwise the clip plays muted.
	    			if(ControllerHandleUserSettings.isBoolPlaySound()) {
	    				mp.setVolume(0.5f, 0.5f);
	    			} else {
	    				mp.setVolume(0.0f, 0.0f);
	    			}
		    		mp.start();
		    		// Hides the still background 500 ms after playback starts. This is skipped if
		    		// playback was stopped in the meantime.
		    		if(boolPlayVideo) {
		    			handlerTimer.postDelayed(timerRun, 500);
		    		}
	    		}
	    	});
	    	mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
				}
	    	});
	    	mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					return false;
				}
			});
	    	// Video frames are drawn to fullVideoView's surface.
	    	mediaPlayer.setDisplay(fullVideoView.getHolder());
			try {
				mediaPlayer.setDataSource(this, videoUri);
				mediaPlayer.prepare();
			} catch (Exception e) {
				Log.d("weatherapp", e.toString());
				mediaPlayer.release();
				boolPlayVideo = false;
			}
	    }
	}
	
	/**
	 * Acts only while boolPlayVideo is set. It shows the still image and cancels the pending hide,
	 * so that the hide cannot blank the background afterwards. Then it stops and releases the
	 * player.
	 */
	private void stopVideo() {
		if(boolPlayVideo) {
			imageViewAppBackground.setVisibility(View.VISIBLE);
			handlerTimer.removeCallbacks(timerRun);
			boolPlayVideo = false;
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
	   
	/**
	 * Rebuilds the page dots: one 9x9 dp dot per location, 5 dp apart, with the dot at
	 * intNextIndex drawn as selected. With 3 locations and index 1, the dots read plain, selected,
	 * plain.
	 */
	private void setLinearLayoutIndicator(int intSizeOfLocation) {
        int intWidthOfIndicatorImageView = (int) ModelUtility.convertDpToPixel(9,this);
        int intHeightOfIndicatorImageView = (int) ModelUtility.convertDpToPixel(9,this);
        int intLeftMarginOfIndicatorImageView = (int) ModelUtility.convertDpToPixel(5,this);
        LinearLayout linearLayoutIndicator = (LinearLayout)findViewById(R.id.linearLayout_indicator);
        linearLayoutIndicator.removeAllViews();
        for(int i = 0; i < intSizeOfLocation; i++) {
        	// Each dot gets its own params, so the margin below leaves the first dot alone.
        	LinearLayout.LayoutParams layoutParamImageView = new LinearLayout.LayoutParams(intWidthOfIndicatorImageView, intHeightOfIndicatorImageView);
        	ImageView imageViewIndicator = new ImageView(ViewWeatherAppMain.this);
            if(i == intNextIndex) {
            	imageViewIndicator.setImageResource(R.drawable.app_pageindicator_selected);
            } else {
            	imageViewIndicator.setImageResource(R.drawable.app_pageindicator);
            }
            if(i != 0){
            	layoutParamImageView.setMargins(intLeftMarginOfIndicatorImageView, 0, 0, 0);
                imageViewIndicator.setLayoutParams(layoutParamImageView);
            }
            linearLayoutIndicator.addView(imageViewIndicator, layoutParamImageView);
        }
    }

	public void setAppContentView(int intOperation){
		// intOperation is -1, 0 or 1, so the index wraps at the two ends. With 3 locations, index 2
		// plus 1 gives 3, which wraps to 0. Index 0 minus 1 gives -1, which wraps to 2. A step of 0
		// reloads the current location, or the first one when cities were removed past it.
		int intNewPosition = intNextIndex + intOperation;
		// The size is re-read on each call, so locations added or removed in settings take effect.
		// At least one saved location is needed, since the get below has no valid index otherwise.
		intLocationSize = controllerHandleUserSettings.getLocaitonIds().size();
		intNextIndex = intNewPosition;
		if (intNewPosition < 0){
			intNextIndex = intLocationSize - 1;
		}
		if (intNewPosition >= intLocationSize){
			intNextIndex = 0;
		}
		String strLocationId = controllerHandleUserSettings.getLocaitonIds().get(intNextIndex);
		// Loading runs off the main thread. The result comes back to handler together with the
		// step, and the step decides the flip direction.
		new Thread(new UpdateWeather(handler, intOperation, strLocationId)).start();
	}

	/**
	 * Switches to the open params, then slides the panel up from one of its own heights lower to
	 * its resting place; fill-after keeps the end state.
	 */
	private void openLifestyleAnimation() {
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		as.addAnimation(ta);
		as.setDuration(_intAnimationDuration);
		as.setFillAfter(true);
		viewLifeStyle.setLayoutParams(layoutParamOpenLifeStyle);
		viewLifeStyle.startAnimation(as);
	}
	
	/**
	 * Switches straight to the off-screen params and animates from one of its own heights above
	 * that spot. When the frame is as tall as the screen, that start matches the open spot, so the
	 * panel appears to slide down and out.
	 */
	private void closeLifestyleAnimation() {
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		as.addAnimation(ta);
		as.setDuration(_intAnimationDuration);
		as.setFillAfter(false);
		viewLifeStyle.setLayoutParams(layoutParamCloseLifeStyle);
		viewLifeStyle.startAnimation(as);
	}
	
	/**
	 * Same slide as the lifestyle panel, applied to viewHourly; closeHourlyAnimation likewise
	 * mirrors closeLifestyleAnimation.
	 */
	private void openHourlyAnimation() {
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		as.addAnimation(ta);
		as.setDuration(_intAnimationDuration);
		as.setFillAfter(true);
		viewHourly.setLayoutParams(layoutParamOpenLifeStyle);
		viewHourly.startAnimation(as);
	}
	
	private void closeHourlyAnimation() {
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		as.addAnimation(ta);
		as.setDuration(_intAnimationDuration);
		as.setFillAfter(false);
		viewHourly.setLayoutParams(layoutParamCloseLifeStyle);
		viewHourly.startAnimation(as);
	}

	/**
	 * First half of a forward flip: over 750 ms, the content frame slides one width to the left
	 * while the background fades to 20 percent. When the slide ends, RightToLeftFadeShow binds the
	 * new data and starts rightToLeftFadeIn.
	 */
	private void rightToLeftFadeOut(DataWeather dataWeather) {
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.2f);
        aa.setDuration(750);
        aa.setFillAfter(true);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(750);
        ta.setFillAfter(false);
        ta.setAnimationListener(new RightToLeftFadeShow(dataWeather));
        framelayoutAnimation.startAnimation(ta);
        imageViewAppBackground.startAnimation(aa);
	}

	/**
	 * Second half: the content enters from one width to the right and the background fades back to
	 * full. ClearAnimation then removes the filled alpha animation, so the background is left with
	 * no animation attached.
	 */
	private void rightToLeftFadeIn() {
		AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
        aa.setDuration(750);
        aa.setFillAfter(true);
        aa.setAnimationListener(new ClearAnimation(imageViewAppBackground));
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(750);
        ta.setFillAfter(false);
        framelayoutAnimation.startAnimation(ta);
        imageViewAppBackground.startAnimation(aa);
	}

	/**
	 * Mirror of rightToLeftFadeOut for a backward flip: the content leaves to the right, and
	 * LeftToRightFadeShow brings the new data in from the left.
	 */
	private void leftToRightFadeOut(DataWeather dataWeather) {
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.2f);
        aa.setDuration(750);
        aa.setFillAfter(true);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(750);
        ta.setFillAfter(false);
        ta.setAnimationListener(new LeftToRightFadeShow(dataWeather));
        framelayoutAnimation.startAnimation(ta);
        imageViewAppBackground.startAnimation(aa);
	}

	private void leftToRightFadeIn() {
		AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
        aa.setDuration(750);
        aa.setFillAfter(true);
        aa.setAnimationListener(new ClearAnimation(imageViewAppBackground));
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(750);
        ta.setFillAfter(false);
        framelayoutAnimation.startAnimation(ta);
        imageViewAppBackground.startAnimation(aa);
	}

	/**
	 * A step of -1 flips backward and 1 flips forward. Any other value binds the data at once with
	 * no animation, such as the 0 used on first load and after settings.
	 */
	private void startPageFlip(int intGuesture, DataWeather dataWeather) {
		if(FLIP_RIGHT == intGuesture){
			leftToRightFadeOut(dataWeather);
		}else if(FLIP_LEFT == intGuesture){
			rightToLeftFadeOut(dataWeather);
		}else{
			bindWeatherContent(dataWeather);
		}
	}

	/**
	 * The flip listeners call this between the out and in halves, so the data changes while the
	 * content is out of view.
	 */
	private void bindWeatherContent(DataWeather dataWeather){
		controllerUpdateApp.updateWeatherInformation(dataWeather);
		controllerUpdateApp.setWeatherContent();
		controllerUpdateApp.updateListInformation(dataWeather);
	}

	/**
	 * Touches that reach the activity itself go to the same TouchAction, which consumes each one.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return _touchAction.touch(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null)
			mediaPlayer.release();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In a Russian locale, the hourly label is set to 14 dp text.
		if(Locale.getDefault().getLanguage().contains("ru")){
			txtViewHourly.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		imageViewAppBackground.setVisibility(View.VISIBLE);
		// Stops a clip left playing from before the pause, so a later tap can start playback
		// again. The still background is shown in place of the video.
		if(boolPlayVideo) {
			stopVideo();
		}
	}
	
	public void onStop(){
		super.onStop();
		System.gc();
	}
	
	private int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}
	
	/**
	 * When settings return RESULT_OK under request code 2013, reloads the current location with no
	 * flip.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2013 && resultCode == RESULT_OK){
			setAppContentView(0);
		}
	}
		
	/**
	 * Tracks the x position from down to up. On release, an open panel comes first: a release
	 * above the panel's top edge (screen height minus panel height) closes it, and a release on
	 * the panel does nothing. With no panel open, a move of more than 60 dp to the right shows the
	 * previous location, and more than 60 dp to the left shows the next one. Otherwise the release
	 * toggles the video, unless the finger moved left by 20 dp or more.
	 */
	private class TouchAction {
		/**
		 * A value of -1 marks no gesture in progress; both values are set back to -1 after each
		 * release handled with no panel open.
		 */
		private float _fltStartX = -1;
		private float _fltEndX = -1;
		@SuppressWarnings("unused")
		private String _strTest = "test";

		public boolean touch(MotionEvent event) {
			int myEventAction=event.getAction(); 
	        switch (myEventAction){
	        case MotionEvent.ACTION_DOWN:
	        	_fltStartX = event.getX();
	        	_fltEndX = _fltStartX;
	            break;
	        case MotionEvent.ACTION_MOVE: 
	            _fltEndX = event.getX();
	            break;
	        case MotionEvent.ACTION_UP:
	        	if(boolGridViewShow) {
					float y = event.getY();
					int pointY = intPixHeight - intHeightGridView;
					if(y < pointY) {
						boolGridViewShow = false;
						closeLifestyleAnimation();
					}
					break;
	        	} else if(boolListViewShow) {
					float y = event.getY();
					int pointY = intPixHeight - intHeightGridView;
					if(y < pointY) {
						boolListViewShow = false;
						closeHourlyAnimation();
					}
					break;
	        	} else {
		        	// Example at density 2.0, with down at x 100 and up at x 250: 150 is more than
		        	// 120, so the step is -1 and the previous location loads.
		        	if(_fltEndX - _fltStartX > fltDensity * 60) {
		        		switchCity(FLIP_RIGHT);
		        	}else if(_fltStartX - _fltEndX > fltDensity * 60){
		        		switchCity(FLIP_LEFT);
		        	}else if(_fltStartX - _fltEndX < 20 * fltDensity) {
		        		if(boolPlayVideo) {
		        			stopVideo();
		        		} else {
		        			playVideo();
		        		}
		        	}
		        	_fltStartX = -1f;
		        	_fltEndX = -1f;
		        	break;
	        	}
	        }
	        // Every event is reported as handled, so the move and up events of the same gesture
	        // keep arriving here.
	        return true; 
		}
		/**
		 * Stops a playing clip before loading another location.
		 */
		private void switchCity(int intOperation){
        	stopVideo();
    		setAppContentView(intOperation);
		}
	}

	/**
	 * Its run method fetches the location's DataWeather and sends it, with the step, to handler in
	 * one Bundle. All view work then happens on the handler's thread.
	 */
	private class UpdateWeather extends Thread{
		private Handler handler;
		private String strLocationId;
		private int intOperation;
		public UpdateWeather(Handler handler, int intOperation, String strLocationId){
			this.handler = handler;
			this.strLocationId = strLocationId;
			this.intOperation = intOperation;
		}
		public void run() {
			DataWeather dataWeather = ControllerHandleUserSettings.getDataWeather(strLocationId);
	    	Message msg = new Message();
	    	Bundle bundle = new Bundle();
	    	bundle.putSerializable(strBundleDataWeather, dataWeather);
	    	bundle.putInt(strBundleGuesture, intOperation);
	    	msg.setData(bundle);
	    	handler.sendMessage(msg);
		}
	}

	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		
	}

	/**
	 * Starts the clip automatically only for the first surface, once there is a surface to draw
	 * to.
	 */
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if(isFirstToApp) {
			isFirstToApp = false;
			playVideo();
		}
	}

	public void surfaceDestroyed(SurfaceHolder arg0) {
		
	}
	
	/**
	 * Created while the activity is constructed, so messages are handled on that thread's looper.
	 * After each load, the dots are redrawn using the intNextIndex and intLocationSize set in
	 * setAppContentView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	Bundle bundle = msg.getData();
        	DataWeather dataWeather = (DataWeather) bundle.getSerializable(strBundleDataWeather);
        	int intGuesture = bundle.getInt(strBundleGuesture);
        	startPageFlip(intGuesture, dataWeather);
        	setLinearLayoutIndicator(intLocationSize);	
        }
	};
	
	/**
	 * Listens on the outgoing slide of a forward flip; binding happens at its end, so the data
	 * changes while the content is out of view.
	 */
	private class RightToLeftFadeShow implements Animation.AnimationListener {
	    private DataWeather dataWeather;
	    public RightToLeftFadeShow(DataWeather dataWeather){
	    	this.dataWeather = dataWeather;
	    }
	    public void onAnimationEnd(Animation animation) {
            bindWeatherContent(dataWeather);
			rightToLeftFadeIn();
	    }
	    public void onAnimationRepeat(Animation animation) {}
	    public void onAnimationStart(Animation animation) {}
	}
	
	private class LeftToRightFadeShow implements Animation.AnimationListener {
	    private DataWeather dataWeather;
	    public LeftToRightFadeShow(DataWeather dataWeather){
	    	this.dataWeather = dataWeather;
	    }
	    public void onAnimationEnd(Animation animation) {
            bindWeatherContent(dataWeather);
			leftToRightFadeIn();
	    }
	    public void onAnimationRepeat(Animation animation) {}
	    public void onAnimationStart(Animation animation) {}
	}
	
	/**
	 * Removes the animation from the view once the fade-in ends; fill-after had been holding it at
	 * full alpha.
	 */
	private class ClearAnimation implements Animation.AnimationListener {
		private View view = null;
	    public ClearAnimation(View view){
	    	this.view = view;
	    }
	    public void onAnimationEnd(Animation animation) {
	    	view.clearAnimation();
	    }
	    public void onAnimationRepeat(Animation animation) {}
	    public void onAnimationStart(Animation animation) {}
	}
	
	/**
	 * Hides the still background image while a clip plays; onPrepared posts it and stopVideo
	 * cancels it.
	 */
	private final Runnable timerRun = new Runnable() {
		public void run() {
			imageViewAppBackground.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * handlerTimer is created here, so it exists before any clip can post timerRun.
	 */
	public ViewWeatherAppMain(){
		handlerTimer = new Handler();
	}
}
