/*
 * Checks MainActivity as the shared test support starts it. Its pager adapter and tab strip both
 * hold five pages, and the last tab reads "Modello". After pause, stop and destroy, neither the
 * right nor the captcha button is still animating, although both were before.
 */
package it.zalleren.costichilometrici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsWithFiveTabs() throws Exception {
        MainActivity activity = startMain();
        assertEquals(5, activity.mViewPager.getAdapter().getCount());
        assertEquals(5, activity.mTabLayout.getTabCount());
        assertEquals("Modello", activity.mTabLayout.getTabAt(4).getText());
    }

    @Test
    public void destroyStopsTheFabAnimations() throws Exception {
        holdFrames();
        MainActivity activity = startMain();
        View right = activity.findViewById(R.id.fabRight);
        View captcha = activity.findViewById(R.id.fabCaptcha);
        assertTrue(animates(right) && animates(captcha));
        main.pause().stop().destroy();
        assertFalse(animates(right) || animates(captcha));
    }
}
