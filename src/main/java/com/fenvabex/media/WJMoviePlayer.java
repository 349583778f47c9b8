/*
 * Plays one video at a time in a FrameLayout, on a SurfaceView, and can lay a skip button drawn
 * from an image on a second SurfaceView over it. play stores the path and starts a MediaPlayer at
 * once if the video surface already exists. Otherwise the surfaceCreated callback starts it later.
 * onPrepared sizes and starts the player, and onCompletion, which setup exceptions also reach,
 * posts a release followed by the Callback. The skip image is drawn when its surface exists and
 * showSkipButtonOnClick has set a path, and whichever of the two happens second triggers the draw.
 */
package com.fenvabex.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvabex.utils.ActivityUtils;

import java.io.IOException;
import java.io.InputStream;

import wj.utils.WJLog;

public class WJMoviePlayer extends FrameLayout
implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Notified after a video finishes, after playback fails through onCompletion, or after the
	 * skip button is tapped, and in each case the player has already been released.
	 */
	public interface Callback {
		void onPlayCompleted(WJMoviePlayer mp);
	}

	private SurfaceView surfaceView;
	/**
	 * Set only by the video surface callbacks, and play reads it to decide whether to start now or
	 * wait for surfaceCreated.
	 */
	private boolean surfaceCreated = false;
	/**
	 * pause sets this only when a player was actually playing, so resume restarts nothing after a
	 * completed or never-started video.
	 */
	private boolean isPause;
	private MediaPlayer mediaPlayer = null;
	private Callback onCallback = null;
	/**
	 * Never cleared, so if the surface is recreated after the player was released, surfaceCreated
	 * starts this same video again from the beginning.
	 */
	private String assetVideoPath = null;
	private Handler handler = null;
	private SurfaceView surfaceViewSkip = null;
	private boolean surfaceViewSkipCreated = false;
	private String assetSkipPath = null;
	/**
	 * Pixel size of the skip button, used both as the skip surface's buffer size and as the
	 * bitmap's draw destination.
	 */
	private int skipButtonWidth = 0, skipButtonHeight = 0;

	public WJMoviePlayer(Context context){
		super(context);
		setBackgroundColor(Color.BLACK);
		handler = new Handler();
		surfaceView = new SurfaceView(context);
		// Before Honeycomb, a SurfaceView needed push buffers to receive MediaPlayer output.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback(){

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface destroyed.");
				surfaceCreated = false;
			}

			@Override
			public void surfaceCreated(final SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface created.");
				surfaceCreated = true;
				// A recreated surface has a new holder, so an existing player must be pointed at
				// it again.
				if(mediaPlayer!=null){
					Log.d("wjutils", "reset display.");
					mediaPlayer.setDisplay(holder);
				}
				if(mediaPlayer==null && assetVideoPath!=null){
					Log.d("wjutils", " create mediaPlayer");
					_play(assetVideoPath);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				WJLog.LOGD("movieplayer surface changed.");
			}});

		surfaceViewSkip = new SurfaceView(getContext());
		surfaceViewSkip.getHolder().addCallback(new SurfaceHolder.Callback(){

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface skip destroyed.");
				surfaceViewSkipCreated = false;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface skip created.");
				surfaceViewSkipCreated = true;
				// The buffer size is fixed before drawing so that the canvas matches the button
				// size.
				resetSurfaceSkipSize();
				refreshSurfaceSkip();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}});
		surfaceViewSkip.setVisibility(View.INVISIBLE);
		// Tapping the player toggles the skip button
		this.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				WJLog.LOGD("root group click" + (surfaceViewSkip!=null) +" "+(assetSkipPath!=null));
				if(surfaceViewSkip!=null && assetSkipPath!=null){
					surfaceViewSkip.setVisibility(surfaceViewSkip.getVisibility()==VISIBLE?INVISIBLE:VISIBLE);
					if(surfaceViewSkip.getVisibility()==VISIBLE){
						refreshSurfaceSkip();
						surfaceViewSkip.setZOrderMediaOverlay(true);
					}
				}
			}});

		addView(surfaceViewSkip);
		surfaceViewSkip.setZOrderMediaOverlay(true);

		addView(surfaceView);
		surfaceView.setZOrderMediaOverlay(true);
	}

	public void setFullScreen(){
		DisplayMetrics dm = ActivityUtils.getScreenMetrics();
		setFrame(new Rect(0,0, dm.widthPixels, dm.heightPixels));
	}

	/**
	 * The rect's size gives width and height, and only its left and top become margins.
	 */
	public void setFrame(Rect rect){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		params.setMargins(rect.left, rect.top, 0, 0);

		this.setLayoutParams(params);
	}

	public void play(String path, Callback cb){
		isPause = false;
		onCallback = cb;
		// Asset paths are opened relative to the assets root, so "assets/intro.mp4" becomes
		// "intro.mp4".
		if(path.startsWith("assets/")){
			path = path.substring("assets/".length());
		}
		assetVideoPath = path;
		Log.d("WJUtils", "reset play");
		// Any previous player is released before a new one is created, so only one player exists
		// at a time.
		releasePlayer();
		if(surfaceCreated){
			_play(path);
		}
		else{
			WJLog.LOGD("movieplayer wait surface created, " + path);
		}
	}

	public void pause(){

		Log.d("wjutils", "pause play. check null. " + (mediaPlayer != null));
		Log.d("wjutils", "pause play. si playing. " + (mediaPlayer != null && mediaPlayer.isPlaying()));
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			isPause = true;
		}
	}

	public void resume(){

		// The checks run after the 800 ms delay. If the player was released or replaced in the
		// meantime, it is either null or has isPause false, and nothing restarts.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				Log.d("wjutils", "resume ");
				if(mediaPlayer != null && isPause){
					mediaPlayer.start();
					isPause = false;
				}
			}}, 800);
	}

	/**
	 * Needs the video surface to exist because the display is taken from its holder. play and
	 * surfaceCreated call it only in that case.
	 */
	private void _play(String path){
		WJLog.LOGD("movieplayer play: " + path);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setDisplay(surfaceView.getHolder());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
		}
		else {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		mediaPlayer.setScreenOnWhilePlaying(true);

		try {
			// A leading "/" is treated as a file path given as a Uri. Anything else is opened as
			// an asset descriptor, whose offset and length locate the video inside the APK, and it
			// can be closed once the data source is set.
			if(path.startsWith("/")){
				mediaPlayer.setDataSource(getContext(), Uri.parse(path));
			}
			else{
				AssetFileDescriptor afd = getContext().getAssets().openFd(path);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());	
				afd.close();
			}

			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			WJLog.LOGE("movieplayer play video error:" + e.getMessage());
			e.printStackTrace();
			// Ends as a playback error does: the player is released and the callback notified.
			onCompletion(mediaPlayer);
		}
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		WJLog.LOGD("movieplayer prepared, startplay.");
		// Fit the video inside this view keeping its aspect ratio, centered
		int width = mp.getVideoWidth();
		int height = mp.getVideoHeight();
		// The larger ratio decides the scale. For a 1280x720 video in a 1080x1920 view the ratios
		// are about 1.185 and 0.375, giving a 1080x608 surface with left 0 and top (1920-608)/2 =
		// 656.
		float scale = (float)width/getWidth();
		float scale2 = (float)height/getHeight();
		scale = Math.max(scale, scale2);
		width = (int)Math.ceil(width/scale);
		height = (int)Math.ceil(height/scale);
		int left = (getWidth() - width)/2;
		int top = (getHeight() - height)/2;

		surfaceView.getHolder().setFixedSize(width, height);
		LayoutParams params = new LayoutParams(width, height);
		params.setMargins(left, top, 0, 0);
		surfaceView.setLayoutParams(params);


		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only logs here, because returning false makes MediaPlayer call onCompletion, which
		// releases and notifies.
		switch(what){
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_SERVER_DIED, "+what + "," + extra);
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_UNKNOWN, " + what + "," + extra);
				break;
			default:
				WJLog.LOGE("movieplayer video play error: Other, " + what + "," + extra);
				break;
		}
		return false;
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		WJLog.LOGD("movieplayer video play completion.");
		// Posting runs the release and the callback on the handler's thread, the one that built
		// this view, after the MediaPlayer listener has returned.
		handler.post(new Runnable(){

			@Override
			public void run() {
				releasePlayer();
				if(onCallback != null){
					onCallback.onPlayCompleted(WJMoviePlayer.this);
				}
			}});
	}

	/**
	 * Does nothing without a player. Nulling the field makes pause, resume and surfaceCreated
	 * treat the player as gone.
	 */
	public void releasePlayer(){
		if(mediaPlayer != null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void showSkipButtonOnClick(String assetPath, Rect rect){
		assetSkipPath = assetPath.startsWith("assets/")?assetPath.substring("assets/".length()):assetPath;
		skipButtonWidth = rect.width();
		skipButtonHeight = rect.height();
		LayoutParams params = new LayoutParams(skipButtonWidth, skipButtonHeight);
		// All four rect edges become margins, while the size comes from the rect's width and
		// height.
		params.setMargins(rect.left, rect.top, rect.right, rect.bottom);
		surfaceViewSkip.setLayoutParams(params);
		resetSurfaceSkipSize();
		refreshSurfaceSkip();
		// Unlike onCompletion, a skip tap releases and notifies directly rather than through the
		// handler.
		surfaceViewSkip.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				WJLog.LOGD("skip view is clicked.");
				releasePlayer();
				if(onCallback != null){
					onCallback.onPlayCompleted(WJMoviePlayer.this);
				}
			}});
	}

	private void resetSurfaceSkipSize(){
		if(surfaceViewSkipCreated && assetSkipPath!=null){
			surfaceViewSkip.getHolder().setFixedSize(skipButtonWidth, skipButtonHeight);
		}
	}

	private void refreshSurfaceSkip(){
		if(surfaceViewSkipCreated && assetSkipPath!=null){
			AssetManager assetManager = getContext().getAssets();
			Bitmap bitmap = null;
			// try-with-resources closes the stream, and an IOException ends the draw before the
			// surface is locked.
			try (InputStream inputStream = assetManager.open(assetSkipPath)) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (IOException ex) {
				ex.printStackTrace();
				WJLog.LOGE("surfaceViewSkip assetsError: " + ex.getMessage());
				return;
			}
			surfaceViewSkip.setBackgroundColor(Color.TRANSPARENT);
			SurfaceHolder holder = surfaceViewSkip.getHolder();
			// A translucent format keeps the bitmap's alpha on the skip surface.
			holder.setFormat(PixelFormat.TRANSLUCENT);
			Canvas canvas = holder.lockCanvas();
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// The whole image is scaled into the button, so a 200x80 image in a 100x40 button is
			// drawn at half size.
			Rect dest = new Rect(0, 0, skipButtonWidth, skipButtonHeight);
			canvas.drawBitmap(bitmap, src, dest, null);
			holder.unlockCanvasAndPost(canvas);
			// The pixels have already been posted to the surface, so the bitmap is not needed and
			// is recycled.
			bitmap.recycle();
			WJLog.LOGE("surfaceViewSkip draw finish");
		}
	}
}
