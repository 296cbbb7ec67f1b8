package kr.co.callalin.android.sns.google;

/**
 * An achievement of Google Play Games, as the game gets it (JSON).
 */
public class NPGoogleGameAchievement {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
