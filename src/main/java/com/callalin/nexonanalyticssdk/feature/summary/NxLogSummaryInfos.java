/*
 * Declares the string keys, the log type name and the integer summary-type codes for an SDK
 * summary log record; it has no state or methods.
 */
package com.callalin.nexonanalyticssdk.feature.summary;

public class NxLogSummaryInfos{
    public static final String TYPE_SDK_SUMMARY = "NXLog_SdkSummary";

    public static final String KEY_TYPENAME = "typename";
    public static final String KEY_BEGIN_DATETIME = "begin_datetime";
    public static final String KEY_END_DATETIME = "end_datetime";
    public static final String KEY_COUNT = "count";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_SUMMARY_TYPE = "summary_type";
    /**
     * The summary_type codes are the consecutive ints 0 to 4, one per message state, so a further
     * state would take 5 without shifting the existing numbers.
     */
    public static final int VALUE_SUMMARY_IGNORED = 0;
    public static final int VALUE_SUMMARY_FAILED = 1;
    public static final int VALUE_SUMMARY_REQUESTED = 2;
    public static final int VALUE_SUMMARY_SENT = 3;
    public static final int VALUE_SUMMARY_DELETED = 4;
    /**
     * Each message-state key below matches one of the summary_type codes above, except ignored,
     * which has no list key.
     */
    public static final String KEY_FAILED_MESSAGES = "failed_messages";
    public static final String KEY_REQUESTED_MESSAGES = "requested_messages";
    public static final String KEY_SENT_MESSAGES = "sent_messages";
    public static final String KEY_DELETED_MESSAGES = "deleted_messages";
    public static final String KEY_LOG_SERVER_ADDRESS = "log_server_address";
    public static final String KEY_LOG_SERVER_PROTOCOL = "log_server_protocol";
}
