/*
 * A surface view that runs the game. Its Renderer advances a state machine on each onDrawFrame,
 * moving from an optional permission explanation through activity and native initialization into
 * per-frame GAMELib.OnRender calls. The inner touch listener scales raw pointer coordinates into a
 * fixed coordinate space and filters them through a JTouchManager. It queues each accepted touch
 * as an InputRunnable, so GAMELib.OnTouch runs from the view's event queue rather than inside
 * onTouch. onPause and onResume forward the lifecycle to native code and set the renderer's pause
 * flag, which makes onDrawFrame sleep instead of drawing.
 */
package com.dalrovel.mobileClient;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalrovel.Touch.JTouchManager;

class GAMEView extends NiSurfaceView
{

	private final static boolean DEBUG = false;

	public static boolean ENABLEPAUSE = true; 
	
	/**
	 * Touch x is multiplied by FIXEDWIDTH/WIDTH and y by FIXEDHEIGHT/HEIGHT; with all four at
	 * their default of 1, coordinates pass through unchanged.
	 */
	public static float WIDTH  = 1; 
	public static float HEIGHT = 1;
	public static float FIXEDWIDTH  = 1; 
	public static float FIXEDHEIGHT = 1;
	
	private static String TAG = "GAMEView";

	public Renderer RENDERER = null;
	
	public enum ViewState {
            ePermissionExplain,
			eActivityInit,
			eCheckNetWork,
			eCheckNetWorkOK,
			eCheckNetWorkError,
			eLibInit,
			eGame,
	}

	public GAMEView(Context context) 
	{
		super(context);

		RENDERER = new Renderer();
		
	    GAMELib.SetNativeAssetManager(context.getAssets());
	    
		this.setRenderer (RENDERER);
		this.setKeepScreenOn(true);  
		this.setOnTouchListener(new Touch(this));
		this.setZOrderOnTop(false);
		this.setZOrderMediaOverlay(false);
	}

	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onPause()
	{	
		// ENABLEPAUSE gates only the base class's pause; native OnPause is called and the renderer
		// flag is set either way.
		if(ENABLEPAUSE)
		super.onPause();
		
		GAMELib.OnPause();        
		
		// While mPause is true, each onDrawFrame call sleeps for one second and draws nothing.
		if(RENDERER != null)
		RENDERER.mPause = true;
	}
	
	@Override
	public void onResume ()
	{
		if(ENABLEPAUSE)
		super.onResume();
		
		GAMELib.OnResume();
		
		if(RENDERER != null)
		RENDERER.mPause = false;
	}

	
	private class Touch implements View.OnTouchListener {
			JTouchManager m_kTouchManager = new JTouchManager();
            GAMEView m_kGameView = null;
				
	        public Touch(GAMEView kGameView) {
	            m_kGameView = kGameView;
	        }
		
			/**
			 * Extracts the pointer index from the action's high byte. Example: action 0x0105 masks
			 * to ACTION_POINTER_DOWN (5) and gives index (0x0105 & 0xff00) >> 8 = 1.
			 */
			private int getIndex(final MotionEvent event) {
				return (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			}
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				
				// A new finger down closes any open text input, but only when an input method
				// manager has been stored in GAMELib.
				if (GAMELib.m_kInputMethodManager != null) 
				{
					//set focus off
					if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN)) 
					{
						GAMEActivity.EndTextInput();
					}
				}
				
				int id = 0;
				int index = 0;
		
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					
					int nMoveCount = event.getPointerCount();
					// A MOVE event carries every active pointer, so each one is scaled and offered
					// to the touch manager; only pointers it accepts with a non-null result are
					// queued.
					for(int n=0;n<nMoveCount;n++)
					{
						id = event.getPointerId(n);
		
						// Example: a raw x of 540 with WIDTH 1080 and FIXEDWIDTH 1280 becomes
						// 540*1280/1080 = 640.
						float x = event.getX(n)*FIXEDWIDTH/WIDTH;
						float y = event.getY(n)*FIXEDHEIGHT/HEIGHT;
					
						if(m_kTouchManager.OnMove(id, x, y) != null)
						{
							// ignore moves within 2 units of the left or top edge
							if(m_kGameView != null && Math.abs(0.0f - x) > 2.0f && Math.abs(0.0f - y) > 2.0f)	
							{	
								if(DEBUG)
								{
									Log.i(TAG,"move x: " + x + " move y: " + y);
								}
								m_kGameView.queueEvent(new InputRunnable(m_kGameView.RENDERER,GAMELib.TOUCH_ACTION_MOVE,id, x, y));
							}
						}
					}
					break;
					
				case MotionEvent.ACTION_POINTER_UP:
					// Falls through into ACTION_UP with the lifted pointer's index; a plain
					// ACTION_UP keeps index 0, the only pointer.
					index = getIndex(event);
				case MotionEvent.ACTION_UP:
					
					id = event.getPointerId(index);
	
					float x = event.getX(index)*FIXEDWIDTH/WIDTH;
					float y = event.getY(index)*FIXEDHEIGHT/HEIGHT;
					
					if(m_kTouchManager.OnUp(id, x, y) != null)
					{						
						if(m_kGameView != null)	
						{	
							if(DEBUG)
							{
								Log.i(TAG,"Up x: " + x + " Up y: " + y);
							}
							m_kGameView.queueEvent(new InputRunnable(m_kGameView.RENDERER,GAMELib.TOUCH_ACTION_UP,id, x, y));
							
							
						}
					}
	
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Falls through into ACTION_DOWN with the new pointer's index; a first-finger
					// ACTION_DOWN uses index 0.
					index = getIndex(event);
				case MotionEvent.ACTION_DOWN:
					
					
					id = event.getPointerId(index);
	
					// x and y were declared in the UP branch but stay in scope across the whole
					// switch block, so here they are only reassigned.
					x = event.getX(index)*FIXEDWIDTH/WIDTH;
					y = event.getY(index)*FIXEDHEIGHT/HEIGHT;
					if(m_kTouchManager.OnDown(id, x, y) != null)
					{						
						
						if(m_kGameView != null)	
						{	
							if(DEBUG)
							{
								Log.i(TAG,"Down x: " + x + " Down y: " + y);
							}
							
							m_kGameView.queueEvent(new InputRunnable(m_kGameView.RENDERER,GAMELib.TOUCH_ACTION_DOWN,id, x, y));
							
						}
					}
	
					break;
				}
				// Returning true consumes the event, which keeps the later MOVE and UP events of
				// the gesture coming to this listener.
				return true;
			}
			
			/**
			 * Copies the touch values at event time, so the queued call does not depend on the
			 * MotionEvent, which Android may recycle after onTouch returns.
			 */
			public class InputRunnable implements Runnable 
			{
				GAMEView.Renderer mRenderer = null;
				int mAction;
				int mID;
				float mX, mY;
				
				public InputRunnable( Renderer kRenderer, int action, int touchid, float x, float y) 
				{
					mRenderer = kRenderer;
					mAction = action;
					mID = touchid;
					mX = x;
					mY = y;
				}

				public void run() 
				{
					if (mRenderer == null)
						return;
					
					mRenderer.onTouchAction(mAction, mID, mX, mY);
				}
			}
		}
	
	/**
	 * A non-static inner class, so it can reach the enclosing view's getHolder() for the Surface
	 * passed to native init and resize.
	 */
	class Renderer implements NiSurfaceView.Renderer
	{ 
		boolean mPause = false;
		/**
		 * Starts at ePermissionExplain; each onDrawFrame call handles the current state and may
		 * move it one step on.
		 */
		ViewState mState = ViewState.ePermissionExplain;
		
		int mWidth = 0;
		int mHeight = 0;
				
		public void onSurfaceCreated()
		{
			
		}
		
		 public void onDrawFrame() 
		 {	
			if(mPause)
		    {
		    	try {
			        Thread.sleep(1000);
			    } catch (InterruptedException e) {
			    }
		    	
		    	return;
		    }			
		
			switch (mState) 
			{	
				case ePermissionExplain:
                    // On API 23 (Android 6.0) and later, the explanation is shown each frame and
                    // this state repeats, sleeping 50 ms per frame, while
                    // GAMEActivity.m_bIsPermissionExplain stays true. Older versions go straight
                    // to activity init.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        GAMEActivity.thisActivity.ShowPermissionExplain();
                        if(GAMEActivity.m_bIsPermissionExplain)
                        {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                        }
                        else
                        {
                            mState = ViewState.eActivityInit;
                        }
                    }
                    else
                    {
                        mState = ViewState.eActivityInit;
                    }
					break;
				case eActivityInit:
				{
					// Activity-level init moves directly to eLibInit, passing over the
					// network-check states.
					GAMEActivity.thisActivity.OnInitialize ();
					mState = ViewState.eLibInit;
					break;
				}
				case eCheckNetWork:
				{
					GAMEActivity.HideLoadingProgress();
					if(GAMEActivity.thisActivity.CheckNetworkState(true) == GAMEActivity.networktype.eNT_none)
					{
						GAMEActivity.m_bReCheckNetwork = true;
						mState = ViewState.eCheckNetWorkOK;
					}
					else
						mState = ViewState.eCheckNetWorkError;
					break;
				}
				case eCheckNetWorkOK:
				{
					// Waits in this state until GAMEActivity clears m_bReCheckNetwork, then goes
					// back to check again.
					if(GAMEActivity.m_bReCheckNetwork == false)
						mState = ViewState.eCheckNetWork;
					
					break;
				}
				case eCheckNetWorkError:
				{
					// Stays in the error state until GAMEActivity reports the network as OK, then
					// shows the loading text and moves on to native init.
					if(GAMEActivity.m_bIsNetworkOk)
					{
						mState = ViewState.eLibInit;
						GAMEActivity.ShowLoadingProgress("Start Loading. Please wait...");
					}
					break;
				}
				case eLibInit:
				{
					// mWidth and mHeight are the last values from onSurfaceChanged, or 0 if it has
					// not run yet.
					GAMELib.OnInitialize (GAMEActivity.thisActivity,GAMEActivity.thisActivity.getClass().getSimpleName(),  mWidth, mHeight,getHolder().getSurface()); 
					GAMEActivity.HideLoadingProgress();
					mState = ViewState.eGame;
					break;
				}
				case eGame:{
						GAMELib.OnRender();	
					}
					break;
			} 
		}
		
		public void onSurfaceChanged(int w, int h)
		{
			mWidth = w;
			mHeight = h;
			
			
			// Before eGame the new size is only stored, because native code is not initialized
			// yet; it reaches native code later through OnInitialize.
			if (mState == ViewState.eGame)
				GAMELib.OnResize (mWidth, mHeight, getHolder().getSurface());
			Log.i(TAG,"Renderer.onSurfaceChanged() width=" + mWidth + " height=" + mHeight + " State = " + mState);
		}
		
		public void onTouchAction(int action,int id, float x, float y)
		{
			GAMELib.OnTouch(action,id, x,y);
		}
		
		/**
		 * Passes text input straight to native code, with no check of action or encode here.
		 */
		public void OnTextInput(int action, int encode, byte[] pMessage)
		{
			GAMELib.OnTextInput(action, encode, pMessage);
		}
	}
}
