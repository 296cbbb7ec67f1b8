package kr.co.callalin.npaccount.auth.result.model;

import kr.co.callalin.android.sns.google.NPGooglePlayerStats;

/**
 * The player statistics of a result: the statistics NPGoogleGame reads, read back from its JSON.
 */
public class NXToyGooglePlayerStats extends NPGooglePlayerStats {
}
