package com.dalrovel.Touch;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the fingers that are down, by pointer id, with their last point. A move or up of a finger
 * that is not down returns null.
 */
public class JTouchManager
{
	private final Map<Integer, PointF> m_kFingers = new HashMap<Integer, PointF>();

	public PointF OnDown(int nID, float fX, float fY)
	{
		PointF kPoint = new PointF(fX, fY);
		m_kFingers.put(nID, kPoint);
		return kPoint;
	}

	public PointF OnMove(int nID, float fX, float fY)
	{
		PointF kPoint = m_kFingers.get(nID);
		if (kPoint != null)
		{
			kPoint.set(fX, fY);
		}
		return kPoint;
	}

	public PointF OnUp(int nID, float fX, float fY)
	{
		PointF kPoint = m_kFingers.remove(nID);
		if (kPoint != null)
		{
			kPoint.set(fX, fY);
		}
		return kPoint;
	}
}
