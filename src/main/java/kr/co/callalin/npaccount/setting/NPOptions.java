package kr.co.callalin.npaccount.setting;

import com.callalin.core.util.NXJsonUtil;

import java.util.List;

/**
 * The options the game sets (NPAccount.setOptions; the bridges parse it from JSON): the login types the login screen
 * offers, and the flags NPOptionManager keeps. A flag left at -1 is not set, and setting the options keeps its value.
 */
public class NPOptions {

	private List<Integer> loginTypeList;
	private int googleSignInInsteadOfGcidLogin = -1;
	private int ngsmEnabled = -1;
	private int useNexonCI = -1;

	public NPOptions() {
	}

	public NPOptions(List<Integer> loginTypeList) {
		this.loginTypeList = loginTypeList;
	}

	public List<Integer> getLoginTypeList() {
		return loginTypeList;
	}

	public int getGoogleSignInInsteadOfGcidLogin() {
		return googleSignInInsteadOfGcidLogin;
	}

	public void setGoogleSignInInsteadOfGcidLogin(boolean googleSignInInsteadOfGcidLogin) {
		this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin ? 1 : 0;
	}

	public int getNgsmEnabled() {
		return ngsmEnabled;
	}

	public void setNgsmEnabled(boolean ngsmEnabled) {
		this.ngsmEnabled = ngsmEnabled ? 1 : 0;
	}

	public int getUseNexonCI() {
		return useNexonCI;
	}

	public void setUseNexonCI(boolean useNexonCI) {
		this.useNexonCI = useNexonCI ? 1 : 0;
	}

	public boolean useNexonCI() {
		return useNexonCI == 1;
	}

	@Override
	public String toString() {
		return NXJsonUtil.toJsonString(this);
	}
}
