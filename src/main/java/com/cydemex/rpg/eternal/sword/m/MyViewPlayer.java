/*
 * Full-screen activity that plays one bundled video and then hands control back to Unity. onCreate
 * reads the url, isOpenAudio, isSkipPlayCG and versionCode launch extras, pushes itself on
 * ActivityStack and registers for surface callbacks. surfaceCreated picks the file from the url,
 * looks for it first in the expansion zip and then in the APK assets, and prepares the
 * MediaPlayer. Completion, a skip tap or a failure releases the player, finishes the activity and
 * sends IsVideoPlayerFinlish to the Unity object named by MainActivity.SDKMan. onDestroy pops the
 * stack entry and releases anything left over.
 */
package com.cydemex.rpg.eternal.sword.m;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class MyViewPlayer extends Activity implements SurfaceHolder.Callback {
	private MediaPlayer mPlayer;
	private SurfaceHolder mHolder;
	private SurfaceView video;
	/**
	 * Set only after setDataSource succeeds; it gates the prepare-and-listen block.
	 */
	private Boolean mPlayerSettedData = false;
	private Activity mActivity = null;
	public String videoUrl = null;
	/**
	 * When true, onPrepared sets both channel volumes to 0, so playback is silent.
	 */
	private Boolean isOpenAudio = false;
	private Boolean isSkipPlayCG = false;
	/**
	 * Version of the main expansion file to open; the versionCode extra overwrites the default 1
	 * and reads as 0 when absent.
	 */
	private int mVersionCode = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// requestWindowFeature
														// 必须放在最前面
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplayer);
		NavigationBarStatusBar( this, true);

		mActivity = this;
		// Pushed here and popped in onDestroy, so the ActivityStack entry lasts exactly as long as
		// this activity.
		ActivityStack.getInstance().push(mActivity);


		
		// The launching intent must carry these extras; booleans that are absent read as false.
		Bundle bundle = this.getIntent().getExtras();
		videoUrl = bundle.getString("url");
		isOpenAudio = bundle.getBoolean("isOpenAudio");
		isSkipPlayCG = bundle.getBoolean("isSkipPlayCG");
		mVersionCode = bundle.getInt("versionCode");
		Log.e("MPlayer isOpenAudio::", videoUrl+"  "+isOpenAudio +" "+isSkipPlayCG+" "+mVersionCode );
		
		video = findViewById(R.id.surface);
		mHolder = video.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Tap-to-skip is wired only when isSkipPlayCG is set, and it ends the activity the same
		// way completion does, with the message "finish".
		if (isSkipPlayCG){
			
			video.setOnClickListener(new View.OnClickListener() {  
	            @Override
	            public void onClick(View view) {  
					
					// stop runs only on a playing player; one that exists but is not playing is
					// left for onDestroy to release.
					if (mPlayer != null && mPlayer.isPlaying()) {
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
					}
					if (video != null) {
						video = null;
					}

					if (mHolder != null) {
						mHolder = null;
					}
					mActivity.finish();
					UnityPlayer.UnitySendMessage(MainActivity.SDKMan,"IsVideoPlayerFinlish","finish");
					// 页面切换动画
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					Log.e("UE-Java-OnComp::", "callback   end ");
	            }  
	        }); 
		}

		 
		
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("UEAndroid ; ", "surfaceCreated: start");
		// An existing player is reused, and reset returns it to the idle state so that
		// setDataSource is allowed again.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}

		mPlayer.reset();
		
		
		try {
			String selectVideo = "openning.mp4";
			AssetFileDescriptor openFd = null;
			// An empty url ends playback at once with the reason "videoPlayer isempty".
			if (videoUrl.isEmpty()){
				Release("videoPlayer isempty");
				return;
			}
			// Only two names are recognized, matched case-insensitively as substrings and in this
			// order: a url containing "Lunhui1.MP4" selects lunhui1.mp4, and any other url selects
			// an empty name.
			if (videoUrl.toLowerCase().contains("openning.mp4")){
				selectVideo = "openning.mp4";
				Log.d("UEAndroid: ", " openning.mp4");
			}else if (videoUrl.toLowerCase().contains("lunhui1.mp4")){
				selectVideo = "lunhui1.mp4";
				Log.d("UEAndroid: ", "lunhui1.mp4");
			}else{
				selectVideo = "";
			}
			Log.d("UEAndroid: ", "videoName: " + selectVideo);
			
			// Opens the main expansion file for mVersionCode with patch version 0; the video is
			// looked up under assets/ inside it.
			ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this,mVersionCode, 0);
			if(expansionFile != null) {
				Log.d("UEAndroid: ", "expansionFile != null");
			    openFd = expansionFile.getAssetFileDescriptor("assets/" + selectVideo);
			}
	
			// Falls back to the APK's own assets when there is no expansion file or its lookup
			// returned null; openFd throws IOException for a missing asset, which reaches the
			// catch below.
			if (openFd == null) {
				Log.d("UEAndroid: ", "mActivity.getAssets().openFd");
				openFd = mActivity.getAssets().openFd(selectVideo);
			}
			if (openFd == null) {
				Log.d("MyViewPlayer:  ", "openfd :::  null == openFd");
				Release("openFd is null");
				return;
			}
			Log.d("UEAndroid: ", "获取到openFd的值： "+openFd.toString());
			// The offset and length pick the video's bytes out of the containing zip or APK; the
			// descriptor is closed as soon as setDataSource returns.
			mPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
			openFd.close();
			mPlayerSettedData = true; 
			if (mPlayerSettedData) {
				Log.d("UEAndroid: ", "setAudioStreamType start");
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				Log.d("UEAndroid: ", "setAudioStreamType end  prepare start");
				mPlayer.prepare();
				Log.d("UEAndroid: ", "setAudioStreamType end  prepare end");
				mPlayer.getVideoWidth();
				mPlayer.getVideoHeight();
				mPlayer.setDisplay(mHolder);

				// start is called only from this callback, and only here does isOpenAudio take
				// effect.
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mPlayer) {
						Log.d("UEAndroid: ", "onPrepared");
						mPlayer.start();
						if (isOpenAudio){
							mPlayer.setVolume(0, 0);  
						}
						
					}
				});

				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.e("UE-Java-OnCom::", "callback   start ");
						// Inside this listener, mPlayer is the activity field, not the mp
						// parameter.
						if (mPlayer != null	&& mPlayer.isPlaying()) {
							Log.e("UE-Java-OnCom::", "mPlayer!= null  --"+mPlayer.isPlaying());
							mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
						}
						if (video != null) {
							video = null;
						}

						if (mHolder != null) {
							mHolder = null;
						}
						// Finishing first makes isFinishing true, so surfaceDestroyed does not
						// send Unity a second message.
						mActivity.finish();
						UnityPlayer.UnitySendMessage(MainActivity.SDKMan,"IsVideoPlayerFinlish","finish");
						// 页面切换动画
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
						Log.e("UE-Java-OnCom", "callback   end ");
					}
				});

			}
		} catch (IOException e) {
			Log.d("MyViewPlayer: ", "Msg: 播放时候产生异常------------------");
			e.printStackTrace();
			Release("IOException");
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After completion, a skip or an earlier Release the activity is finishing and Unity
		// already has its end message.
		if (!isFinishing()) {
			Release("destroyed");
		}
		
	}
	/**
	 * Releases the player, closes the activity and passes Msg to Unity as the end reason. Every
	 * call sends a message; the surface's destruction that follows sends none.
	 */
	public void Release(String Msg){	
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (video != null) {
			video = null;
		}

		if (mHolder != null) {
			mHolder = null;
		}
		mActivity.finish();
		UnityPlayer.UnitySendMessage(MainActivity.SDKMan,"IsVideoPlayerFinlish",Msg);
		Log.e("UE-Java-sDestroyed:", "error");
		// 页面切换动画
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	/**
	 * Hides the status and navigation bars in sticky immersive mode, where a swipe shows them only
	 * briefly; does nothing below KitKat (API 19) or when full is false.
	 */
	public static void NavigationBarStatusBar(Activity activity,
			boolean full) {

		if (full && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View v = activity.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key press so the video cannot be closed with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pops the entry pushed in onCreate; the release below covers a player that the skip path
		// left without stopping because it was not playing.
		ActivityStack.getInstance().pop(mActivity);


		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if (video != null) {
			video = null;
		}

		if (mHolder != null) {
			mHolder = null;
		}
	}

}
