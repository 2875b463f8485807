/*
 * Shows an age-group choice before a purchase and then requests a pay order from the server.
 * getInstance keeps one shared instance bound to the first Activity it was given. When
 * XlAccountAPI.IsShowAgeList() is 1, showAgeView inflates the overlay into the root view on the UI
 * thread, and each of its three buttons calls OnPayPrepare with age group "1", "2" or "3".
 * Otherwise it calls OnPayPrepare at once with an empty age group. OnPayPrepare stores the product
 * and payment in XlWebPayData and sends the order URL through XlWebDataAsynTask. On completion it
 * saves the order key and age-list flag, reports the quota and order key to the listener, and
 * removes the overlay.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

public class XlAgeView {

	/**
	 * The only event code sent; its arguments are the quota and the order key, each an empty
	 * string unless the response supplied it.
	 */
	public static final int AGEVIEW_EVENT_GETQUOTA = 1;

	final String TAG = "XlAgeView";
	static XlAgeView m_Inst;

	Activity m_MainAC;
	View m_AgeView;
	ViewGroup m_RootView;

	OnEventListener m_OnEventListener = null;

	public interface OnEventListener {
		public void onEventCall( int nEventCode, String... param );
	}

	/**
	 * The root is chosen once: XlAccountAPI.m_ParentView if set at construction, else the
	 * Activity's content view; a parent view set later does not affect an existing instance.
	 */
	public XlAgeView(Activity MainAC) {
		m_MainAC = MainAC;
		if( XlAccountAPI.m_ParentView == null )
			m_RootView = (ViewGroup)MainAC.findViewById( android.R.id.content );
		else
			m_RootView = XlAccountAPI.m_ParentView;
	}

	public void setOnEventListener( OnEventListener onEventListener ) {
		m_OnEventListener = onEventListener;
	}

	/**
	 * Drops the event when no listener is set.
	 */
	void notifyOnEventListener( int nEventCode, String... param ) {
		if( m_OnEventListener != null )
			m_OnEventListener.onEventCall( nEventCode, param );
	}

	/**
	 * Created on the first call and never replaced, so later calls with another Activity get the
	 * instance bound to the first one.
	 */
	public static XlAgeView getInstance( Activity MainAC ) {
		if( m_Inst == null ) {
			m_Inst = new XlAgeView( MainAC );
		}
		return m_Inst;
	}

	public void showAgeView( final String _payChannel, final String _productId, final String _Level, final String _Payload ) {
		if( m_MainAC == null )
			return;

		// One overlay at a time; m_AgeView is set on the UI thread and cleared by hideAgeView.
		if( m_AgeView != null )
			return;

		Log.d( TAG, "initAgeView" );

		//检查是否需要年龄选择
		if( XlAccountAPI.IsShowAgeList() == 1 ) {

			m_MainAC.runOnUiThread( new Runnable() {
				public void run() {
					XlUtil.DisableFontScale( m_MainAC );
					// Layout, views, texts and drawables are resolved by resource name at run
					// time, so the host app must supply each named resource.
					int nAgeViewId = XlUtil.GetResourseIdByName( m_MainAC, "layout", "x_ageview" );
					LayoutInflater kInflater = m_MainAC.getLayoutInflater();
					m_AgeView = kInflater.inflate( nAgeViewId, null );

					// The overlay is added before the lookups below, because they search the
					// Activity's view tree through findViewById.
					m_RootView.addView( m_AgeView );

					m_AgeView.setVisibility( View.VISIBLE );

					TextView agecheckTitle = (TextView)m_MainAC.findViewById( m_MainAC.getResources().getIdentifier( "xl_ac_agecheck", "id",
							m_MainAC.getPackageName() ) );
					agecheckTitle.setText( XlUtil.GetResourseIdByName( m_MainAC, "string", "x_ageview_agecheck" ) );

					TextView agecheckMsg = (TextView)m_MainAC.findViewById( m_MainAC.getResources().getIdentifier( "xl_ac_agecheck_msg", "id",
							m_MainAC.getPackageName() ) );
					agecheckMsg.setText( XlUtil.GetResourseIdByName( m_MainAC, "string", "x_ageview_agecheck_msg" ) );

					TextView agelv1Msg = (TextView)m_MainAC.findViewById( m_MainAC.getResources().getIdentifier( "xl_ac_agelv1_msg", "id",
							m_MainAC.getPackageName() ) );
					agelv1Msg.setText( XlUtil.GetResourseIdByName( m_MainAC, "string", "x_ageview_agelv1_msg" ) );

					TextView agelv2Msg = (TextView)m_MainAC.findViewById( m_MainAC.getResources().getIdentifier( "xl_ac_agelv2_msg", "id",
							m_MainAC.getPackageName() ) );
					agelv2Msg.setText( XlUtil.GetResourseIdByName( m_MainAC, "string", "x_ageview_agelv2_msg" ) );

					TextView agelv3Msg = (TextView)m_MainAC.findViewById( m_MainAC.getResources().getIdentifier( "xl_ac_agelv3_msg", "id",
							m_MainAC.getPackageName() ) );
					agelv3Msg.setText( XlUtil.GetResourseIdByName( m_MainAC, "string", "x_ageview_agelv3_msg" ) );

					int agelv1id = m_MainAC.getResources().getIdentifier( "xl_ac_agelv1_btn", "id", m_MainAC.getPackageName() );
					Button agelv1Btn = (Button)m_MainAC.findViewById( agelv1id );
					agelv1Btn.setText( XlUtil.GetResourseIdByName( m_MainAC, "string", "x_ageview_agelv1_btn_tip" ) );
					agelv1Btn.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							// Each button passes its own age group, 1 to 3, with the other
							// arguments captured from showAgeView.
							OnPayPrepare( _payChannel, _productId, "1", _Level, _Payload );
						}
					} );

					int agelv2id = m_MainAC.getResources().getIdentifier( "xl_ac_agelv2_btn", "id", m_MainAC.getPackageName() );
					Button agelv2Btn = (Button)m_MainAC.findViewById( agelv2id );
					agelv2Btn.setText( XlUtil.GetResourseIdByName( m_MainAC, "string", "x_ageview_agelv2_btn_tip" ) );
					agelv2Btn.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							OnPayPrepare( _payChannel, _productId, "2", _Level, _Payload );
						}
					} );

					int agelv3id = m_MainAC.getResources().getIdentifier( "xl_ac_agelv3_btn", "id", m_MainAC.getPackageName() );
					Button agelv3Btn = (Button)m_MainAC.findViewById( agelv3id );
					agelv3Btn.setText( XlUtil.GetResourseIdByName( m_MainAC, "string", "x_ageview_agelv3_btn_tip" ) );
					agelv3Btn.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							OnPayPrepare( _payChannel, _productId, "3", _Level, _Payload );
						}
					} );

					// Optional drawable per button: when the name resolves to a non-zero id, the
					// image replaces the background and the text is cleared.
					int agelv1btn = XlUtil.GetResourseIdByName( m_MainAC, "drawable", "agelv1btn" );
					if( agelv1btn != 0 ) {
						agelv1Btn.setBackgroundResource( agelv1btn );
						agelv1Btn.setText( "" );
					}

					int agelv2btn = XlUtil.GetResourseIdByName( m_MainAC, "drawable", "agelv2btn" );
					if( agelv2btn != 0 ) {
						agelv2Btn.setBackgroundResource( agelv2btn );
						agelv2Btn.setText( "" );
					}

					int agelv3btn = XlUtil.GetResourseIdByName( m_MainAC, "drawable", "agelv3btn" );
					if( agelv3btn != 0 ) {
						agelv3Btn.setBackgroundResource( agelv3btn );
						agelv3Btn.setText( "" );
					}

					int closeid = m_MainAC.getResources().getIdentifier( "xl_ac_close", "id", m_MainAC.getPackageName() );
					Button closeBtn = (Button)m_MainAC.findViewById( closeid );
					// Closing only removes the overlay; no order is requested and no event is
					// sent.
					closeBtn.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							hideAgeView();
						}
					} );

				}
			} );
		}
		else { // 不需要年龄段选择
			OnPayPrepare( _payChannel, _productId, "", _Level, _Payload );
		}

	}

	public void hideAgeView() {
		if( m_MainAC != null && m_AgeView != null ) {
			// Removal runs on the UI thread, and m_AgeView is cleared there so showAgeView can
			// open the overlay again afterwards.
			m_MainAC.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					m_RootView.removeView( m_AgeView );
					m_AgeView = null;
				}
			} );
		}
	}

	/**
	 * The character level is stored in XlAccountAPI first and then read back for the request.
	 */
	public void OnPayPrepare( String xlPayment, final String xlProductId, final String ageGroup, String charLevel, final String payload ) {
		if( m_MainAC == null )
			return;

		XlWebPayData.getInst().m_xlProductId = xlProductId;
		XlWebPayData.getInst().m_xlPayment = xlPayment;

		XlAccountAPI.m_Inst.SetCharLevel( charLevel );

		// Each value goes in under the numbered key given to MakeArg; the age group goes in even
		// when empty.
		HashMap<String, String> kArgMap = new HashMap<String, String>();
		XlAccountAPI.MakeArg( kArgMap, 13, xlPayment );
		XlAccountAPI.MakeArg( kArgMap, 0, XlAccountAPI.GetUserID() );
		XlAccountAPI.MakeArg( kArgMap, 11, XlAccountAPI.GetCharid() );
		XlAccountAPI.MakeArg( kArgMap, 10, XlAccountAPI.GetWorldid() );
		XlAccountAPI.MakeArg( kArgMap, 14, XlAccountAPI.GetCharLevel() );
		XlAccountAPI.MakeArg( kArgMap, 15, XlUtil.getTimeStamp() );
		XlAccountAPI.MakeArg( kArgMap, 16, xlProductId );
		XlAccountAPI.MakeArg( kArgMap, 17, m_MainAC.getPackageName() );

		XlAccountAPI.MakeArg( kArgMap, 18, ageGroup );
		XlAccountAPI.MakeArg( kArgMap, 25, payload );

		String strURL = XlAccountAPI.MakeURL( XlAccountAPI.API_PAY_ORDER, kArgMap );

		Log.i( TAG, strURL );

		XlWebDataAsynTask myTask = new XlWebDataAsynTask( m_MainAC );
		myTask.setOnLoginTaskListener( new XlWebDataAsynTask.OnLoginTaskListener() {
			public void onCompleted( String result ) {
				Log.i( TAG, "Result: " + result );

				boolean isOK = false;
				JSONObject jObject = null;
				String status = "-1";
				String attachment = "";
				String orderkey = "";

				// A null or empty response skips parsing and leaves status "-1", so the error
				// dialog is shown.
				if( result != null && result.length() != 0 ) {
					try {
						// Fields are read in order, and getString throws on a missing one, so a
						// partial response keeps what was read before it. The order key is stored
						// only when quota is also present, and isOK stays false if any field,
						// age_list included, is absent.
						jObject = new JSONObject( result );
						status = jObject.getString( "status" );
						orderkey = jObject.getString( "order_key" );
						attachment = jObject.getString( "quota" );
						XlWebPayData.getInst().m_xlOrderKey = orderkey;
						XlAccountAPI.SetShowAgeList(jObject.getString("age_list"));
						
						isOK = status.equals( "1" );
					} catch( Exception e ) {
						e.printStackTrace();
					}
				}

				// The dialog gets the last status read and the parsed object, which is null when
				// the text was not valid JSON.
				if( !isOK ) {
					XlAccountAPI.showAPIConnectionErrDialog( m_MainAC, status, jObject );
				}

				// Called on success and failure alike, with whatever quota and order key were
				// read.
				notifyOnEventListener( AGEVIEW_EVENT_GETQUOTA, attachment, orderkey );

				// A no-op when no overlay was shown, as on the path without an age list.
				hideAgeView();
			}
		} );
		myTask.execute( new String[] { strURL } );

	}
}
