package kr.co.callalin.android.sns;

/**
 * A user of a provider (a friend), as the provider describes it.
 */
public class NPAuthUser {
    public String memID;
    public String name;
    public String pictureURL;
    public String birthDay;
    public String firstName;
    public String lastName;
    public int gender;
    public int agerangeMax;
    public int agerangeMin;
}
