/*
 * Stand-in for AIHelp's OnAIHelpInitializedCallback (net.aihelp:android-aihelp): called once the
 * SDK is initialized.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback
{
    void onAIHelpInitialized();
}
