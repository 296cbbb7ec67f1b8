package kr.co.callalin.toy.android.ui.board.view;

/**
 * A tab's content of the community: it lays itself out for the screen's orientation (Configuration.ORIENTATION_*).
 */
public interface NXPCommunityContentView {
    void setScreenOrientation(int orientation);
}
