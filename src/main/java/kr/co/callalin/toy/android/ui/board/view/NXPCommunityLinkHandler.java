package kr.co.callalin.toy.android.ui.board.view;

import android.net.Uri;

import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;

/**
 * Where the community's links lead: the browser, or a page or tab of the community.
 */
public interface NXPCommunityLinkHandler {
    void openBrowser(Uri uri);

    void showThread(String threadId);

    void showBoard(String boardId);

    void showSearch(String query);

    void showWrite(String boardId);

    void showFailPage();

    void changeTab(NXPCommunityDialog.NXPCommunityTab tab);
}
