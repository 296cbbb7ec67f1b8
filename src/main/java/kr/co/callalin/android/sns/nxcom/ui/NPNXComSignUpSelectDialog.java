/*
 * Offers two ways to sign up for a member account. The email route posts a service-info request
 * and opens a join web page through a view intent, choosing the needverify parameter from the
 * response. The Google route first checks that Google Play services are usable. It then reads the
 * user's name and email through the injected NPGoogleSignIn, logging in when the first read fails,
 * and opens NPNXComSignUpWebDialog with the session, email and name. The session string comes from
 * the fragment arguments and is parsed when the view is created, so nxsignup relies on createView
 * having run.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.a.f;
import com.google.android.gms.common.c_2;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonSignUpView;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPNXComSignUpSelectDialog extends NPDialogBase {

	public static final String TAG = "NPNXComSignUpSelectDialog";
	/**
	 * Argument key for the session string that newInstance stores and createView reads back.
	 */
	public static final String KEY_SESSION = "session";
	
	private NPAuthListener resultListener;
	private NPGoogleSignIn googleSignIn;
	private String localeCode;
	/**
	 * Set by setSession from the argument string; it is never null once createView has run.
	 */
	private NXToySession session;

	/**
	 * The session string may be missing; setSession then falls back to a new empty session.
	 */
	public static NPNXComSignUpSelectDialog newInstance(Activity activity, String session) {

		NPNXComSignUpSelectDialog dialog = new NPNXComSignUpSelectDialog();
		
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_SESSION, session);
		dialog.setArguments(args);

		return dialog;
	}
	
	private void nxComSignUpByEmail() {
        // The progress dialog is shown only if the base class has created it, and the same null
        // check guards the dismissal in the callback.
        if( progressDialog != null )
            progressDialog.show();

		NXToyGetSvcInfoRequest request = new NXToyGetSvcInfoRequest();
		
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			
			@Override
			public void onComplete(final NXToyResult result) {
		        
				if( progressDialog != null && progressDialog.isShowing() )
					progressDialog.dismiss();
				
				final Activity activity = getActivity();
				// A null activity means the fragment is no longer attached, so no page is opened.
				if (activity == null)
					return;

				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
				        // The cast happens before the error check, but rs is read only on the
				        // success path.
				        NXToyServiceInfoResult.ResultSet rs = ((NXToyServiceInfoResult) result).result;
				        
				        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
				        		String url = "https://member.portal.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify=";

				        		// Only a value of 2 asks for verification: nxkATL 2 appends "1" to
				        		// the URL, and any other value appends "0".
				        		String needverify = (rs.nxkATL == 2 ? "1" : "0");
				        		Uri webpage = Uri.parse(url + needverify);
				        		Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);

				        		Bundle bundle = new Bundle();
				        		// Both branches attach the same create_new_tab extra to the view
				        		// intent.
				        		bundle.putBoolean("create_new_tab", true);
				        		myIntent.putExtras(bundle);

				        		startActivity(myIntent);
				        } else {
				        		// When the service-info request fails, the page is still opened,
				        		// with needverify fixed at 0.
				        		String url = "https://member.portal.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify=0";
				        		Uri webpage = Uri.parse(url);
				        		Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);

				        		Bundle bundle = new Bundle();
				        		bundle.putBoolean("create_new_tab", true);
				        		myIntent.putExtras(bundle);

				        		startActivity(myIntent);        		
				        }						
					}
				});

			}
		});
	}
	
	private void nxsignup(String name, String email) {
		Log.d("PLUSInfo", name + " " + email);
        
        // Both values must be present. A missing name or email shows the localized read-failure
        // toast instead of opening the web dialog.
        if ((name != null) && (email != null)) {
        		f gson = new f();
        		// The web dialog takes the session as a string, so the parsed session object is
        		// turned back into one here.
        		String sessionStr = gson.b(session); 
            
        		NPNXComSignUpWebDialog npnxComSignUpWebDialog = NPNXComSignUpWebDialog.newInstance(getActivity(), sessionStr, email, name);
			
        		npnxComSignUpWebDialog.setResultListener(new NPAuthListener() {

					@Override
					public void onResult(int errorCode, String errorMessage, Bundle data) {
						
						// Any non-success result from the web dialog signs the Google account out;
						// a success leaves it as it is.
						if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
							googleSignIn.logout(getActivity(), null);
						}
					}
				});
        		
        		npnxComSignUpWebDialog.showDialog(getActivity(), "NPNXComSignUpWebDialog");			
        } else {
        		
        		Context appContext = applicationContext;    		
    			// This local variable shadows the localeCode field and re-reads the current
    			// locale.
    			String localeCode = NXToyCommonPreferenceController.getInstance().getLocale();
        		
        		Toast.makeText(applicationContext, NXLocalizedString.getText(appContext, localeCode, R.string.nxjoin_gplus_read_userinfo_fail), Toast.LENGTH_SHORT).show();            	
        }
	}
	
	private void setSession(String sessionString) {
		// When isNotNull rejects the string, an empty NXToySession is used, so nxsignup always has
		// an object to convert.
		if(NXStringUtil.isNotNull(sessionString)) {
			session = NXJsonUtil.fromObject(sessionString, NXToySession.class);
		} else {
			session = new NXToySession();
		}
    }		

	@Override
	public View createView() {

		View view = View.inflate(applicationContext, R.layout.nxp_nexon_sign_up_view, null);

		NXPNexonSignUpView nexonSignUpView = (NXPNexonSignUpView)view;
		
		// The session is parsed again on each view creation from the arguments set in newInstance.
		String sessionString = getArguments().getString(KEY_SESSION);
		setSession(sessionString);
		
		localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

		nexonSignUpView.setDescriptionText(NXLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_gplus_description));
		
		nexonSignUpView.setEmailSignUpButton(
				NXLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_email_btn), 
					new NXClickListener() {			
						@Override
						public void onSwallowClick(View v) {
							nxComSignUpByEmail();
						}
					}
		);

		nexonSignUpView.setGoogleSignUpButton(
				NXLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_gplus_btn), 
				new NXClickListener() {
			
					@Override
					public void onSwallowClick(View v) {
						nxComSignUpByGoogle();
					}
		});

		// Close and back both go through onBackPressed, which only defers to the base class;
		// neither reports to resultListener.
		nexonSignUpView.setOnCloseButtonClickListener(new NXClickListener() {
			
			@Override
			public void onSwallowClick(View view) {
				onBackPressed();
			}
		});

		nexonSignUpView.setOnBackButtonClickListener(new NXClickListener() {

			@Override
			public void onSwallowClick(View view) {
				onBackPressed();

			}
		});

		return view;
	}
	

	/**
	 * Past the availability check, this does nothing unless setGoogleSignIn was called first. The
	 * nested callbacks run in order: read the user info, log in on failure, then read again.
	 */
	public void nxComSignUpByGoogle() {

        // Google Play Service 를 사용할수 있는 환경이지 체크합니다.
        // isGooglePlayServicesAvailable() 메소드는 Google Play Service를 사용할수 있는 환경이면
        // 0 을, 사용할수 없는 환경이면 그외의 값을 리턴합니다.
        int available = c_2.a().a(getActivity());
        if( available != 0) {

            // Google Play Service를 사용할수 있는 환경이 아니라면
            if (c_2.a().a(available)) {
                // 다이얼로그를 띄워 사용자에게 오류(팝업)를 알리고 처리하도록 합니다.
                c_2.a().a(getActivity(), available, 9001).show();
            } else {
                // 단말기가 지원되지 않음.
                Log.i("GooglePlusLogin", "This device is not supported.");
            }
        } else {
	    	
        		// 사용자 정보를 바로 가져오지 못하면 로그인 후 다시 가져온다.
        		if( googleSignIn != null ) {
	        		// A first read that succeeds goes straight to nxsignup without logging out,
	        		// unlike the read after login below.
	        		googleSignIn.getUserInfo(getActivity(), new NPAuthListener() {
						@Override
						public void onResult(int errorCode, String errorMsg, Bundle bundle) {

							ToyLog.d("getUserInfo errorCode = " + errorCode );
							if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
								nxsignup(bundle.getString("KEY_PERSON_NAME"), 
										 bundle.getString("KEY_EMAIL"));
							}									
							else {
								// Any failed first read leads to an interactive login, and only a
								// successful login is followed by a second read.
								googleSignIn.login(getActivity(), new NPAuthListener() {
									@Override
									public void onResult(int errorCode, String errorMsg, Bundle bundle) {
										
										NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();

										if( errorCode == NXToyErrorCode.SUCCESS.getCode() ) {
											googleSignIn.getUserInfo(getActivity(), new NPAuthListener() {
												@Override
												public void onResult(int errorCode, String errorMsg, Bundle bundle) {
													// 구글에서 받은 이름과 이메일로 가입을 진행한다.
													if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
														nxsignup(bundle.getString("KEY_PERSON_NAME"), 
																 bundle.getString("KEY_EMAIL"));
													}									
													else {
														Toast.makeText(applicationContext, NXLocalizedString.getText(applicationContext, preferenceController.getLocale(), R.string.nxjoin_gplus_read_userinfo_fail), Toast.LENGTH_SHORT).show();
													}														
													// This runs after the second read whatever its
													// outcome. So after a login-based sign-up, the
													// Google account is signed out right after the web
													// dialog is opened.
													googleSignIn.logout(getActivity(), null);
												}
											});
										} else {
											// A failed login only shows the localized read-failure
											// toast; there is no retry.
											Toast.makeText(applicationContext, NXLocalizedString.getText(applicationContext, preferenceController.getLocale(), R.string.nxjoin_gplus_read_userinfo_fail), Toast.LENGTH_SHORT).show();
										}									
									}
								});									
							}
	        			}                	
	        		});
        		}
        }	
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Must be set before the Google button is tapped.
	 */
	public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
		this.googleSignIn = googleSignIn;
	}
	

	public void setResultListener(NPAuthListener authListener) {
		this.resultListener = authListener;
	}
}
