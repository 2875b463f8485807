/*
 * Show and Close both post their work with runOnUiThread, so they may be called from any thread
 * while the layout and WebView fields are only touched on the UI thread. Show builds a layout with
 * the page filling it and, when bClose is set, a close button at the top right. It adds the layout
 * over the activity's content and loads the URL. Close destroys the page and removes the layout.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * A web page shown over the activity, such as the game server's reCAPTCHA check, with a close
 * button when asked for.
 */
public class XlWebViewImp
{
    public enum EUITYPE {
        RECAPTCHA,
    }

    Activity m_MainAC;
    EUITYPE m_eType;
    FrameLayout m_kLayout = null;
    WebView m_kWebView = null;

    public XlWebViewImp(Activity ac, EUITYPE eType)
    {
        m_MainAC = ac;
        m_eType = eType;
    }

    public void Show(final String url, final boolean bClose)
    {
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_kLayout = new FrameLayout(m_MainAC);
                m_kWebView = new WebView(m_MainAC);
                // JavaScript is on because pages such as a reCAPTCHA check run on scripts.
                m_kWebView.getSettings().setJavaScriptEnabled(true);
                // With a WebViewClient set, links the page follows load in this view instead of
                // going to a browser.
                m_kWebView.setWebViewClient(new WebViewClient());
                m_kLayout.addView(m_kWebView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                if (bClose) {
                    ImageButton closeBtn = new ImageButton(m_MainAC);
                    closeBtn.setImageResource(XlUtil.GetResourseIdByName(m_MainAC, "drawable", "closebutton"));
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Close();
                        }
                    });
                    m_kLayout.addView(closeBtn, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.RIGHT));
                }

                m_MainAC.addContentView(m_kLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                m_kWebView.loadUrl(url);
            }
        });
    }

    public void Close()
    {
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second Close, or one that runs before Show's work, do
                // nothing.
                if (m_kLayout != null) {
                    // Both fields are cleared after this, so the object cannot reach a destroyed
                    // WebView again.
                    m_kWebView.destroy();
                    ((ViewGroup) m_kLayout.getParent()).removeView(m_kLayout);
                    m_kLayout = null;
                    m_kWebView = null;
                }
            }
        });
    }
}
