/*
 * Plays one video full screen and hands the stopping position back to the caller as the activity
 * result. onCreate copies the intent extras into static fields and builds a frame holding a
 * PlayVideoSurfaceView and a close button. When the surface exists, playVideo opens a non-empty
 * file under the patch path, or else the asset under the internal path, then starts it and seeks
 * to the saved position. Completion, the close button and Back end with RESULT_OK and "playpos"; a
 * player error or failed setup ends with RESULT_CANCELED and 0. Activity pause and resume are
 * passed to the view, which pauses the player and records the position.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.dalrovel.Util.XlUtil;

import java.io.FileInputStream;
import java.io.IOException;

public class PlayVideoActivity extends Activity {
	private final static String LOG_TAG = "PlayVideoActivity";
	private final static boolean OUTPUT_MSG = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView further down, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Intent it = getIntent();
		Bundle b = null;
		if (it != null) {
            b = it.getExtras();
            if (b != null) {
            	// The fields are static, so when the intent has no extras they keep the values
            	// from an earlier launch.
            	ms_filename = b.getString("filename");
            	ms_PatchPath = b.getString("PatchPath");
            	ms_InternalPath = b.getString("InteralPath");
            }
		}
		// The root frame and the video view both take the full display size in pixels.
		FrameLayout.LayoutParams  MainFrameLlayoutParams = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
		FrameLayout MainLayout = new FrameLayout(this);
        MainLayout.setLayoutParams(MainFrameLlayoutParams);            
		this.setContentView(MainLayout);		
		FrameLayout.LayoutParams  FrameLlayoutParams = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
		m_PlayView = new PlayVideoSurfaceView(PlayVideoActivity.this);
		m_PlayView.setLayoutParams(FrameLlayoutParams);
		MainLayout.addView(m_PlayView);		
		// close button
		int nImageButtonWidth = 0, nImageButtonHeight = 0;    			
		Context context = getApplicationContext();    
		int nResCloseButton = XlUtil.GetResourseIdByName(context.getPackageName(), "drawable", "closebutton");
		// The button's layout size is the bitmap's pixel size, and stays 0 by 0 if no drawable
		// comes back.
		BitmapDrawable CloseBitmapDrawable = (BitmapDrawable)getResources().getDrawable(nResCloseButton);
		if(CloseBitmapDrawable != null) {
			nImageButtonHeight = CloseBitmapDrawable.getBitmap().getHeight();
			nImageButtonWidth  = CloseBitmapDrawable.getBitmap().getWidth();    				  
		}    	
		ImageButton ImgBtn = new ImageButton(PlayVideoActivity.this);
		ImgBtn.setImageResource(nResCloseButton);		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Margins scale with screen density; at density 2.0 the right margin is 32 px and the top
		// margin 4 px.
		float fAdjustOfCloseButton = metrics.density/X_DENSITY_DEFAULT;
		MainFrameLlayoutParams = new FrameLayout.LayoutParams(nImageButtonWidth, nImageButtonHeight);
		MainFrameLlayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;            
		MainFrameLlayoutParams.rightMargin = (int)(16.0f*fAdjustOfCloseButton);
        MainFrameLlayoutParams.topMargin   = (int)(2.0f*fAdjustOfCloseButton);
        ImgBtn.setLayoutParams(MainFrameLlayoutParams);        
		ImgBtn.setOnClickListener(m_imageButtonOnClickListener);
		ImgBtn.setBackgroundColor(Color.TRANSPARENT);    			
		MainLayout.addView(ImgBtn);    			
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    
	@Override
	public void onPause() {
		super.onPause();
		if (m_PlayView != null) {
			m_PlayView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (m_PlayView != null) {
			m_PlayView.onResume();
		}		
	}

    
    @Override
    protected void onStop() {
    	super.onStop();
    }
	@Override
	public void onBackPressed() {
		if (m_PlayView != null) {
			m_PlayView.onBackPressed();
		}
		super.onBackPressed();
	}

	/**
	 * onClose acts only while a player exists, so a tap after the player has been released does
	 * nothing.
	 */
	private OnClickListener m_imageButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			m_PlayView.onClose();
		}
	};

	class PlayVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, 
															  MediaPlayer.OnCompletionListener, 
															  MediaPlayer.OnErrorListener {
		private final static String LOG_TAG = "PlayVideoSurfaceView";
		private MediaPlayer m_MediaPlayer = null;
		private SurfaceHolder m_holder = null;
		private AssetManager m_assetManager = null;
		/**
		 * Set while the activity is paused, so that a surface created during the pause pauses the
		 * freshly started player.
		 */
		private boolean m_bOnPause = false;
		
		public PlayVideoSurfaceView(Context context) {
			super(context);
			m_holder = this.getHolder();
			m_holder.addCallback(this);
			m_assetManager = context.getAssets();
		}

		public PlayVideoSurfaceView(Context context, AttributeSet attrs) {
			super(context, attrs);
			m_holder = this.getHolder();
			m_holder.addCallback(this);
			m_assetManager = context.getAssets();
		}
		
		public void onBackPressed() {
			onClose();
		}
		
		public void onClose() {
			if (m_MediaPlayer != null) {
				ReleaseMediaPlayer();			
				// The position stored by ReleaseMediaPlayer is returned, and the static is then
				// cleared so the next launch starts at 0.
				finishPlayView(true, ms_playPos);
				ms_playPos = 0;
			}
		}
		
        // Swallow all touch events
        @Override    
        public boolean onTouchEvent(MotionEvent event){ 
            return true;
        }    
                 
		/**
		 * Runs again each time the surface is recreated, so playback resumes from ms_playPos as
		 * stored on destruction.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			if (playVideo()) {
				if (m_bOnPause) {
					if (m_MediaPlayer != null)
						m_MediaPlayer.pause();
				}
			}
			else
				finishPlayView(false, 0);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		/**
		 * Releasing here stores the current position in ms_playPos, which playVideo seeks to once
		 * the surface comes back.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			ReleaseMediaPlayer();
		}
		
		public void onPause() {
			m_bOnPause = true;
			if (m_MediaPlayer != null) {
				m_MediaPlayer.pause();
				// The position is kept so a later surface recreation or close reports where
				// playback stopped.
				ms_playPos = m_MediaPlayer.getCurrentPosition();
			}
		}
		
		public void onResume() {
			m_bOnPause = false;
			if (m_MediaPlayer != null) {
				m_MediaPlayer.start();
			}
		}
		
		private void ReleaseMediaPlayer() {
			if (m_MediaPlayer != null) {
				// The position must be read before stop, reset and release, because the player
				// cannot report it afterwards.
				ms_playPos = m_MediaPlayer.getCurrentPosition();
				if (m_MediaPlayer.isPlaying())
					m_MediaPlayer.stop();
				m_MediaPlayer.reset();
				m_MediaPlayer.release();
				m_MediaPlayer = null;
			}
		}

		public void onCompletion(MediaPlayer mediaPlayer) {
			ReleaseMediaPlayer();			
			finishPlayView(true, ms_playPos);
			ms_playPos = 0;
		}

		/**
		 * Returning true marks the error as handled, so MediaPlayer does not also call
		 * onCompletion and the result is not reported twice.
		 */
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra){
			String strWhatMsg = "!";
			String strExtraMsg = "!";
			if (OUTPUT_MSG) {
				// Codes not matched in either switch are logged as "!".
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					strWhatMsg = "MEDIA_ERROR_SERVER_DIED";
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					strWhatMsg = "MEDIA_ERROR_UNKNOWN";
					break;
				}
				switch (extra) {
				case MediaPlayer.MEDIA_ERROR_IO:
					strExtraMsg = "MEDIA_ERROR_IO";
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:					
					strExtraMsg = "MEDIA_ERROR_MALFORMED";
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					strExtraMsg = "MEDIA_ERROR_TIMED_OUT";
					break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:					
					strExtraMsg = "MEDIA_ERROR_UNSUPPORTED";
					break;
				}				
				if (OUTPUT_MSG) Log.e(LOG_TAG, strWhatMsg);
				if (OUTPUT_MSG) Log.e(LOG_TAG, strExtraMsg);
			}
			// An error discards the saved position, so the next launch starts from the beginning.
			ms_playPos = 0;
			finishPlayView(false, 0);			
			return true;
		}

		private boolean playVideo() {
			boolean bRet = false;

			try {
				boolean bUseAssetManager = true;
				{
					// The patch path and file name are simply concatenated, so the patch path must
					// end with a separator.
					String strFullFileName = ms_PatchPath + ms_filename;
					// a non-empty patched file takes precedence over the bundled asset
					try {
					    FileInputStream fis = new FileInputStream(strFullFileName);
					    try {
					        // A file that opens but has no available bytes is treated as absent,
					        // and the asset is used instead.
					        if(fis.available() > 0) {
					        	fis.close();
					        	m_MediaPlayer = new MediaPlayer();
					        	m_MediaPlayer.setDataSource(strFullFileName);
					        	bUseAssetManager = false;
					        }
					        
					    } catch (Exception e) {
					    } finally {
					        fis.close();
					    }
					} catch (Exception e1) {
					} 
				}
				// Reached when the patched file is missing, empty, or failed while its player was
				// being set up.
				if (bUseAssetManager) {
					String strFullFileName = ms_InternalPath + ms_filename;
					// a player left by a patched file that failed to open is released first
					if (m_MediaPlayer != null)
						m_MediaPlayer.release();
					m_MediaPlayer = null;
					m_MediaPlayer = new MediaPlayer();
					AssetFileDescriptor FileDes = m_assetManager.openFd(strFullFileName);
					// The offset and length select the asset's bytes within the package file;
					// openFd fails on compressed assets, and the outer catch then returns false.
					m_MediaPlayer.setDataSource(FileDes.getFileDescriptor(), FileDes.getStartOffset(), FileDes.getLength());
					FileDes.close();
				}					
				m_MediaPlayer.setDisplay(this.getHolder());
				try {
					// bRet becomes true only when prepare succeeds.
					m_MediaPlayer.prepare();
					bRet = true;
				} catch (IllegalStateException e) {
					bRet = false;
					e.printStackTrace();
				} catch (IOException e) {
					bRet = false;
					e.printStackTrace();
				}
				m_MediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
				m_MediaPlayer.setScreenOnWhilePlaying(true);
				m_MediaPlayer.setOnCompletionListener(this);
				m_MediaPlayer.setOnErrorListener(this);
				m_MediaPlayer.start();
				// ms_playPos is 0 on a fresh launch, and the last recorded position after the
				// surface has been recreated.
				m_MediaPlayer.seekTo(ms_playPos);
			} 
			catch (Exception e) {
				bRet = false;
				Log.e(LOG_TAG, "error  : " + e.getMessage(), e);
			}
			return bRet;
		}
		
		/**
		 * The caller reads "playpos" from the result extras; the context is cast because the view
		 * is always built with this activity.
		 */
		public void finishPlayView(boolean retResult, int playpos) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("playpos", playpos);
			intent.putExtras(bundle);
			if (retResult)
				setResult(Activity.RESULT_OK, intent);
			else
				setResult(Activity.RESULT_CANCELED, intent);
			((Activity)this.getContext()).finish();
		}		
	}

	private static final float X_DENSITY_DEFAULT = 1.0f;
	/**
	 * Static, so the position is shared by every instance of the activity and outlives a recreated
	 * one.
	 */
	private static int ms_playPos = 0;
	private static String ms_filename;
	private static String ms_PatchPath;
	private static String ms_InternalPath;
	private PlayVideoSurfaceView m_PlayView = null;
}
