package com.callalin.devcat.runwaystory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): Robolectric launches ToyActivity with the manifest's Application, as Android would,
 * and what the SDK logs is printed. Run it with: mvn -B -ntp test -Dtest=ToyStart
 */
@RunWith(RobolectricTestRunner.class)
public class ToyStart {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(ToyActivity.class).setup();
        System.out.println("ToyActivity started.");
    }
}
