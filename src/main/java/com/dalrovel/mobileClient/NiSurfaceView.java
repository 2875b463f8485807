package com.dalrovel.mobileClient;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * A SurfaceView with its own render thread and no EGL: the engine draws on the Surface itself.
 * The thread calls Renderer.onDrawFrame in a loop from setRenderer on, also before the surface
 * has a size; queued events and the surface callbacks run on it before the next frame.
 */
public class NiSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	public interface Renderer
	{
		void onSurfaceCreated();
		void onDrawFrame();
		void onSurfaceChanged(int width, int height);
	}

	private RenderThread m_kRenderThread = null;

	public NiSurfaceView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
	}

	public void setRenderer(Renderer kRenderer)
	{
		m_kRenderThread = new RenderThread(kRenderer);
		m_kRenderThread.start();
	}

	public void queueEvent(Runnable kEvent)
	{
		m_kRenderThread.queueEvent(kEvent);
	}

	/**
	 * Returns once no frame runs; queued events still run while paused.
	 */
	public void onPause()
	{
		m_kRenderThread.setPause(true);
	}

	public void onResume()
	{
		m_kRenderThread.setPause(false);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		final Renderer kRenderer = m_kRenderThread.m_kRenderer;
		queueEvent(new Runnable()
		{
			public void run()
			{
				kRenderer.onSurfaceCreated();
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height)
	{
		final Renderer kRenderer = m_kRenderThread.m_kRenderer;
		queueEvent(new Runnable()
		{
			public void run()
			{
				kRenderer.onSurfaceChanged(width, height);
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	static class RenderThread extends Thread
	{
		final Renderer m_kRenderer;
		private final ArrayList<Runnable> m_kEvents = new ArrayList<Runnable>();
		private boolean m_bPause = false;
		private boolean m_bWaiting = false;

		RenderThread(Renderer kRenderer)
		{
			super("NiRenderThread");
			setDaemon(true);
			m_kRenderer = kRenderer;
		}

		synchronized void queueEvent(Runnable kEvent)
		{
			m_kEvents.add(kEvent);
			notifyAll();
		}

		synchronized void setPause(boolean bPause)
		{
			m_bPause = bPause;
			notifyAll();
			while (m_bPause && !m_bWaiting)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}

		@Override
		public void run()
		{
			while (true)
			{
				Runnable kEvent = null;
				synchronized (this)
				{
					while (m_bPause && m_kEvents.isEmpty())
					{
						m_bWaiting = true;
						notifyAll();
						try
						{
							wait();
						}
						catch (InterruptedException e)
						{
							return;
						}
					}
					m_bWaiting = false;
					if (!m_kEvents.isEmpty())
					{
						kEvent = m_kEvents.remove(0);
					}
				}

				if (kEvent != null)
				{
					kEvent.run();
				}
				else
				{
					m_kRenderer.onDrawFrame();
				}
			}
		}
	}
}
