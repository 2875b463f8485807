package com.dalrovel.mobileClient;

/**
 * What GameActivityHandler asks of the activity: show or hide the text input box.
 */
public interface GameActivityHandlerInterface
{
	void ShowEdit(int nKeyType, String szDefaultString);
	void HideEdit();
}
