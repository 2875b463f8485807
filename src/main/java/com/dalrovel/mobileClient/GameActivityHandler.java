/*
 * A Handler that carries text-input requests to the activity: START calls ShowEdit with the
 * message's arg1 and its obj cast to String, END calls HideEdit, and other message IDs are
 * ignored. init builds it and stores it in GAMELib.m_kGameActivityHandler.
 */
package com.dalrovel.mobileClient;

import android.os.Handler;
import android.os.Message;

public class GameActivityHandler extends Handler 
{
	static final int GAH_MSGID_START_TEXT_INPUT = 0x01;
	static final int GAH_MSGID_END_TEXT_INPUT	= 0x02;
	
	GameActivityHandlerInterface m_kGameActivity = null;
	
	GameActivityHandler(GameActivityHandlerInterface kGameActionInterface) 
	{
		m_kGameActivity = kGameActionInterface;
	}
    
    /**
     * A null interface returns null and leaves the handler already stored in GAMELib unchanged.
     */
    static GameActivityHandler init(GameActivityHandlerInterface kGameActionInterface) 
    {
    	if (kGameActionInterface == null)
    		return null;
    	else
    		GAMELib.m_kGameActivityHandler = new GameActivityHandler(kGameActionInterface);
    	
    	return GAMELib.m_kGameActivityHandler;
    }
    
	@Override
	public void handleMessage(Message message) 
	{
		switch (message.what) 
		{
		case GAH_MSGID_START_TEXT_INPUT:
		{
			m_kGameActivity.ShowEdit(message.arg1, (String)message.obj);
		} break;
		case GAH_MSGID_END_TEXT_INPUT: 
		{
			m_kGameActivity.HideEdit();
		} break;
		}
	}
}
