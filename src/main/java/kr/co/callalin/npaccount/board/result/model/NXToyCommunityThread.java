/*
 * Plain data holder for one community thread: identifiers, author, text, media and activity
 * counters, tags and an emotion record. Nested classes describe attached files and that emotion,
 * and each nested record carries its own threadId alongside the thread's.
 */
package kr.co.callalin.npaccount.board.result.model;

import com.callalin.core.util.NXStringUtil;

import java.util.List;

public class NXToyCommunityThread {

    public long threadId;
    public String threadType;
    public long boardId;
    public String boardTitle;
    public NXToyCommunityUser user;
    public long userId;
    public String title;
    public String content;
    public String summary;
    public String thumbnailImageUrl;
    /**
     * files and tags have no initializer, so they stay null until assigned; check them before
     * iterating.
     */
    public List<NXToyCommunityThreadFile> files;
    public int pictureCount;
    public int videoCount;
    public int readCount;
    public int reportCount;
    public int likeCount;
    public int commentCount;
    public String createDate;
    public boolean isSticky;
    public List<String> tags;
    public NXToyCommunityThreadEmotion threadEmotion;
    public String release;

    public static class NXToyCommunityThreadFile {
        public long fileId;
        public long threadId;
        public String orgFilename;
        public String filePath;
        /**
         * fileSize is held as a string, so any size arithmetic needs parsing first.
         */
        public String fileSize;
        public String url;
    }

    public static class NXToyCommunityThreadEmotion {
        public long threadId;
        public long userId;
        public String emotion;
    }

    public enum NXToyCommunityThreadType {
        NORMAL,
        SURVEY;

        /**
         * Exact, case-sensitive name match that returns null instead of throwing; "SURVEY" gives
         * SURVEY, while "Survey" gives null.
         */
        public static NXToyCommunityThreadType valueOrNullOf(String typeString) {

            if (NXStringUtil.isNull(typeString)) return null;

            for (NXToyCommunityThreadType threadType : NXToyCommunityThreadType.values()) {
                if (typeString.equals(threadType.name())) {
                    return threadType;
                }
            }

            return null;
        }
    }
}
