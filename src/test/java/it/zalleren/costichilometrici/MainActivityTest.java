package it.zalleren.costichilometrici;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsWithFiveTabs() throws Exception {
        MainActivity activity = startMain();
        assertEquals(5, activity.mViewPager.getAdapter().getCount());
        assertEquals(5, activity.mTabLayout.getTabCount());
        assertEquals("Modello", activity.mTabLayout.getTabAt(4).getText());
    }
}
