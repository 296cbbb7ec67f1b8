/*
 * Keeps SDK login options in the shared common preferences and rebuilds them as an NPOptions
 * object. setOptions writes each field only when it carries a real value, so a default leaves the
 * stored setting as it was. getOptions reads every stored field back and turns the 0/1 flags into
 * booleans. Both methods lock on the class, so a read never sees a write halfway done.
 */
package kr.co.callalin.npaccount.setting;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NPOptionManager {
	private  static NPOptionManager instance;
	/**
	 * When this finalizer runs, it drops the singleton, so the next getInstance call builds a
	 * fresh manager.
	 */
	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			instance = null;
		}
	};
	
	/**
	 * Double-checked locking: the lock is taken only while no instance exists yet.
	 */
	public static NPOptionManager getInstance() {
		if(instance == null) {
			synchronized (NPOptionManager.class) {
				if(instance == null) {
					instance = new NPOptionManager();
				}
			}
		}

		return instance;
	}

	private NPOptionManager(){
	}
	
	public void setOptions(NPOptions parameters) {
		
		// Uses the same class lock as getInstance and getOptions, so the four saves land together.
		synchronized (NPOptionManager.class) {
			
			if(parameters != null) {
				ToyLog.d("setOptions params:" + parameters);
				
				saveDefaultLoginTypes(parameters);

				saveGoogleSignInInsteadOfGcidLogin(parameters);
				saveUseNgsm(parameters);
				saveUseNexonCI(parameters);
			} else {
				ToyLog.d("setOptions param is null");
			}
		}
	}
	
	public NPOptions getOptions() {
		
		synchronized (NPOptionManager.class) {
			NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
			
			// The memberships are stored as a JSON array and parsed back into a LinkedList of
			// Integers.
			List<Integer> membershipList = (List<Integer>) NXJsonUtil.fromObject(preference.getOptionUseMemberships(), new TypeToken<LinkedList<Integer>>(){}.getType());

			
			int googleSignInInsteadOfGcidLogin = preference.getGoogleSignInInsteadOfGcidLogin();
			int useNgsm = preference.getUseNgsm();
			int useNexonCI = preference.getUseNexonCI();
			
			
			NPOptions option = new NPOptions(membershipList);
			
			// Only a stored 1 reads as true; 0, -1 or any other value gives false.
			option.setGoogleSignInInsteadOfGcidLogin(googleSignInInsteadOfGcidLogin == 1);
			option.setNgsmEnabled(useNgsm == 1);
			option.setUseNexonCI(useNexonCI == 1);
			
			return option;
		}
	}
	
	private void saveDefaultLoginTypes(NPOptions params) {
		List<Integer> membershipList = params.getLoginTypeList();
		// A null or empty list keeps the memberships stored before.
		if(membershipList == null || membershipList.isEmpty()) {
			ToyLog.d("memberships size is 0");
			return;
		}
		
		boolean isChanged = false;
		Set<Integer> validMembershipList = new HashSet<>();
		
		// A list holding only the default type means a reset, so it is saved even when none of its
		// entries is valid.
		if(membershipList.size() == 1 && membershipList.get(0) == NXToyLoginType.LoginTypeDefault.getValue()) {
			isChanged = true;
			ToyLog.d("NPOption's membership should be reset");
		}
		
		// The Set drops duplicates and invalid types: [3, 3, 99] is stored as [3] when only 3 is
		// valid, and its order is not kept.
		for(int membership : membershipList) {
			if(NXToyLoginType.isValidLoginType(membership)) {
				isChanged = true;
				validMembershipList.add(membership);
			}
		}
		
		// With no valid entry and no reset request, the earlier memberships stay as they are.
		if(!isChanged) {
			return;
		}
		
		ToyLog.d("valid membershipList:" + validMembershipList);

		// Replaces the whole stored list; it does not merge with the older one.
		NXToyCommonPreferenceController.getInstance().setOptionUseMemberships(NXJsonUtil.toJsonString(validMembershipList));
	}
	
	private void saveGoogleSignInInsteadOfGcidLogin(NPOptions params) {
		int googleSignInInsteadOfGcidLogin = params.getGoogleSignInInsteadOfGcidLogin(); // DEFAULT 값(-1)이면 갱신해서는 안된다.
		if(googleSignInInsteadOfGcidLogin != -1) {
			NXToyCommonPreferenceController.getInstance().setGoogleSignInInsteadOfGcidLogin(googleSignInInsteadOfGcidLogin);
		}
	}
	
	/**
	 * NGSM 옵션은 유효한 활성/비활성 값만 갱신한다.
	 */
	private void saveUseNgsm(NPOptions params) {
		int useNgsm = params.getNgsmEnabled(); // DEFAULT 값(-1)이면 갱신해서는 안된다.
		if(useNgsm != -1) {
			NXToyCommonPreferenceController.getInstance().setUseNgsm(useNgsm);
		}
	}
	
	/**
	 * NexonCI 옵션은 유효한 활성/비활성 값만 갱신한다.
	 */
	private void saveUseNexonCI(NPOptions params) {
		int useNexonCI = params.getUseNexonCI(); // DEFAULT 값(-1)이면 갱신해서는 안된다.
		if(useNexonCI != -1) {
			NXToyCommonPreferenceController.getInstance().setUseNexonCI(useNexonCI);
		}
	}

	
}
