/*
 * Implements Daum sign-in with the OAuth2 implicit flow: login opens NPDaumLoginWebDialog on the
 * authorize URL, and the dialog's redirect comes back through the static mDaumOAuthLoginHandler
 * into handleUrlScheme, which turns the callback URI into a result code or a new accessTokenStore.
 * getUserInfo replays the same authorize request on a worker thread with the WebView's Daum
 * cookies, so a token can be obtained without showing a page. getAccessToken, isConnect and
 * isConnected all read accessTokenStore, and logout clears it. Construction must succeed first,
 * because every request needs clientID.
 */
package kr.co.callalin.android.sns.daum;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import b.a.a.a.a.a_2;
import b.a.a.a.a.c;

import com.callalin.core.log.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

public class NPDaum extends NPAuthPlugin {
	public static NPDaumOAuthLoginHandler mDaumOAuthLoginHandler;
    public static final int REQ_DAUM_CODE = 38951;
	public static String SERVICE_NAME = "daum";
	private a_2 accessTokenStore;
	private String clientID;
	
	private NPAuthListener mLoginListener;
	public final static int CODE_DAUM_INVALID_AUTH_REQUEST = 90701;
	public final static int CODE_DAUM_TOKEN_EXPIRED = 90702;
	public final static int CODE_DAUM_GET_TOKEN_FAILED = 90703;
	public final static int CODE_DAUM_NOT_CONNECTED = 90704;
	public final static int CODE_DAUM_UNAUTH_CLIENT = 90705;
	public final static int CODE_DAUM_ACCESS_DENIED = 90706;
	public final static int CODE_DAUM_UNSUPPORTED_RESPONSE_TYPE = 90707;
	public final static int CODE_DAUM_INVALID_SCOPE = 90708;
	public final static int CODE_DAUM_UNKNOWN = 90709;
	public final static int CODE_DAUM_NETWORK_FAIL = 90710;

	public NPDaum(Context context) throws Exception {
		super(context);
		try {
			// The client ID comes from the manifest meta-data key DAUM_OAUTH_CLIENT_ID. A missing
			// package entry, or a null or empty value, aborts construction with an Exception.
			clientID = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("DAUM_OAUTH_CLIENT_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new Exception("Daum clientID CHECK!");
		}
		
		if(NXStringUtil.isNull(clientID)) {
			throw new Exception("Daum clientID CHECK!");
		}
		init(context);
		CookieSyncManager.createInstance(context);
	}
	
	private void init(Context context){
		makeOAuthLoginHandler();
		accessTokenStore = new a_2(context, clientID);
	}
	
    private void makeOAuthLoginHandler() {
        // The handler is static, so only the first instance creates it. That anonymous handler
        // captures the first instance, so its mLoginListener and handleUrlScheme serve every later
        // redirect, even when more NPDaum objects are built.
        if (mDaumOAuthLoginHandler == null){
        	mDaumOAuthLoginHandler = new NPDaumOAuthLoginHandler() {
                @Override
                public void run(int code, Uri uri) {
                    // Code 1 means a redirect without an error parameter. Other codes still carry
                    // the URI so its error can be decoded. Only a null URI with code -2 is
                    // reported to mLoginListener, as token expiry.
                    if (code == 1) {
                    	handleUrlScheme(uri, mLoginListener);
                    } else {
                        if (uri != null) {
                        	handleUrlScheme(uri, mLoginListener);
                        } else {
                            if (code == -2 && mLoginListener != null)
                            	mLoginListener.onResult(CODE_DAUM_TOKEN_EXPIRED, "daum token expired", null);
                        }
                    }
                }
            };
        }
    }
    
	@Override
	public void getAccessToken(Context context, NPAuthListener listener) {
		String access_token = "";
		if(accessTokenStore != null){
			access_token = accessTokenStore.a();
		}
		
		if(NXStringUtil.isNotNull(access_token)){
			Bundle bundle = new Bundle();
			// The token is given here with a "Bearer " prefix, unlike the raw value that
			// handleUrlScheme puts in its bundle; an empty or null value gives
			// CODE_DAUM_GET_TOKEN_FAILED instead.
			bundle.putString("KEY_ACCESSTOKEN", "Bearer " + access_token);
			listener.onResult(0, null, bundle);	
		}else{
			listener.onResult(CODE_DAUM_GET_TOKEN_FAILED, null, null);
		}
	}

	@Override
	public void getFriends(Context context, boolean isApplyRealName, NPAuthFriendsListener listener) {
		// The listener always receives code 90200 with no friend data.
		listener.onResult(90200, null, false, null);
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public void getUserInfo(Context context, final NPAuthListener listener) {
		String redirectUri = "";
		final String loginUrl;
		try {
			redirectUri = c.a(clientID, null);
			loginUrl = String.format("https://apis.daum.net/oauth2/authorize?" + "response_type=token&client_id=%s&redirect_uri=%s", clientID, URLEncoder.encode(redirectUri, "utf-8")); 
		} catch (UnsupportedEncodingException e1) {
			listener.onResult(NPDaum.CODE_DAUM_INVALID_AUTH_REQUEST, "invaild auth request", null);
			return;
		}
		// get cookie
		String getcookie = CookieManager.getInstance().getCookie(".daum.net");
		final String cookie = getcookie;

		// Every listener callback from here on arrives on this worker thread, not the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					 final HttpURLConnection conn = (HttpURLConnection) new URL(loginUrl)
						.openConnection();
				
					 
					conn.setReadTimeout(30000);
					conn.setConnectTimeout(30000);
					conn.setRequestMethod("GET");
					// cookie
					conn.setRequestProperty("Cookie", cookie);
					conn.connect();
					int responseCode = conn.getResponseCode();
					// On an OK status, conn.getURL() gives the URL after any redirects the
					// connection followed. Any other status is reported as CODE_DAUM_NETWORK_FAIL.
					if(responseCode == HttpURLConnection.HTTP_OK){
					URL url = conn.getURL();
					String resultUrl = url.toString();
					
					ToyLog.d("resultUrl:" + resultUrl);
					// Ending on the login host means there is no usable session, so the result is
					// token expiry and no parsing is attempted.
					if(resultUrl.startsWith("https://logins.daum.net")){
							listener.onResult(CODE_DAUM_TOKEN_EXPIRED, "daum token expired", null);
							return;
					}
					// The text after the first "redirect_uri=" is taken as the callback URI. If
					// that marker is absent, splitResult[1] throws, and the catch reports
					// CODE_DAUM_UNKNOWN with the exception message.
					String[] splitResult = resultUrl.split("redirect_uri=");					
					Uri removeUrl = Uri.parse(splitResult[1].replace("#", "?"));
					handleUrlScheme(removeUrl, new NPAuthListener() {
						
						@Override
						public void onResult(int errCode, String reason, Bundle param) {
							// Only the scheme-mismatch reason from handleUrlScheme is remapped to
							// token expiry. A server invalid_request error has an empty reason, so
							// it passes through unchanged.
							if(errCode == CODE_DAUM_INVALID_AUTH_REQUEST && reason.contains("AuthrizationCallbackUrl invalid")){
								listener.onResult(CODE_DAUM_TOKEN_EXPIRED, reason, null);
							}else{
								listener.onResult(errCode, reason, param);
							}
							
						}
					});
					}else{
						listener.onResult(CODE_DAUM_NETWORK_FAIL, "Request failed. Please check your network settings", null);
					}
					
				} catch (Exception e) {
					listener.onResult(CODE_DAUM_UNKNOWN, e.getMessage(), null);
				}
			}}).start();
	}
	
	/**
	 * The URI's scheme is checked against clientID first. On a mismatch the result is
	 * CODE_DAUM_INVALID_AUTH_REQUEST with the reason text that getUserInfo looks for.
	 */
	public void handleUrlScheme(Uri url, NPAuthListener listener){	
		if(c.a(url.getScheme(), clientID, null)){
			Uri removeAddress = Uri.parse(url.toString().replace("#", "?"));
			String errorString = removeAddress.getQueryParameter("error");
			// Each listed OAuth error maps to its own code with an empty reason. Any other error
			// value sends no callback at all.
			if(errorString != null){
				if(errorString.equals("invalid_request")){
					listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "", null);
				}else if(errorString.equals("unauthorized_client")){
					listener.onResult(CODE_DAUM_UNAUTH_CLIENT, "", null);
				}else if(errorString.equals("access_denied")){
					listener.onResult(CODE_DAUM_ACCESS_DENIED, "", null);
				}else if(errorString.equals("unsupported_response_type")){
					listener.onResult(CODE_DAUM_UNSUPPORTED_RESPONSE_TYPE, "", null);
				}else if(errorString.equals("invalid_scope")){
					listener.onResult(CODE_DAUM_INVALID_SCOPE , "", null);
				}
			}else{		
				// A new store built from the rewritten URI replaces the previous one. Its a()
				// value is returned unprefixed under KEY_ACCESSTOKEN.
				accessTokenStore = new a_2(applicationContext, clientID, removeAddress);
				
				Bundle bundle = new Bundle();
				bundle.putString("KEY_ID", "DAUM_CHANNEL_LOGIN");
				bundle.putString("KEY_ACCESSTOKEN", accessTokenStore.a());
				listener.onResult(0, "", bundle);
			}
		}else{
			listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "AuthrizationCallbackUrl invalid", null);	
		}
	}
	@Override
	public void isConnect(Context context, NPAuthListener listener) {
		String access_token = "";
		if(accessTokenStore != null){
			access_token = accessTokenStore.a();
		}
		// Any non-null value counts as connected, including an empty string, which is looser than
		// the non-empty check in getAccessToken.
		if(access_token != null){
			listener.onResult(0, null, null);
		}else{
			listener.onResult(CODE_DAUM_NOT_CONNECTED, null, null);
		}
	}
	@Override
	public boolean isConnected() {
		String access_token = "";
		if(accessTokenStore != null){
			access_token = accessTokenStore.a();
		}
		return access_token != null;
	}
	
	@Override
	public void login(Activity activity, NPAuthListener listener) {
		// The listener is kept for redirects arriving via mDaumOAuthLoginHandler. It is also given
		// to the dialog, which uses it only to report cancellation.
		mLoginListener = listener;
		String redirectUri = "";
		String loginUrl = "";
		try {
			redirectUri = c.a(clientID, null);
			loginUrl = String.format("https://apis.daum.net/oauth2/authorize?" + "response_type=token&client_id=%s&redirect_uri=%s", clientID, URLEncoder.encode(redirectUri, "utf-8"));

		} catch (UnsupportedEncodingException e) {
			listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "invaild auth request", null);
			return;
		}
		
		NPDaumLoginWebDialog npDaumLoginWebDialog = NPDaumLoginWebDialog.newInstance(activity, loginUrl, clientID);
		npDaumLoginWebDialog.setResultListener(listener);
		npDaumLoginWebDialog.showDialog(activity, NPDaumLoginWebDialog.TAG);
	}

	@Override
	public void logout(Context context, NPAuthListener listener) {
		// The listener may be null, and success (0) is reported even when there is no store to
		// clear.
		if(accessTokenStore != null){
			accessTokenStore.a(context);	
			b.a.a.a.a_2.a().b();
		}
		if(listener != null){
			listener.onResult(0, null, null);
		}
	}
}
