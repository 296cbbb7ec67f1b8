package kr.co.callalin.android.sns;

import java.util.List;

/**
 * A provider's friend list, one page at a time (hasNext: another page follows).
 */
public interface NPAuthFriendsListener {
    void onResult(int resultCode, String resultDesc, boolean hasNext, List<NPAuthUser> friends);
}
