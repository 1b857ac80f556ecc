/*
 * Opens HelpActivity for each screen type from 0 to 4 and walks through its pager. For each type
 * it checks the page count, that next shows on every page but the last, and that each page's image
 * has loaded before it moves on. Two-page types also try previous, and every type ends with close
 * finishing the activity.
 */
package com.belbenex.xenhan.notification;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends NotificationTestCase {

    /** Each screen's help (1 new orders, 2 shipper history, 3 merchant orders, 4 new order): its pages, shown. */
    @Test
    public void theHelpPagesOfEachType() {
        // Page count per type, indexed by type; type 0 has no pages, so only close is tested for
        // it.
        int[] pages = {0, 1, 2, 2, 1};
        for (int type = 0; type <= 4; type++) {
            Intent intent = new Intent(app, HelpActivity.class).putExtra("com.belbenex.xenhan.key.help.screen.type", type);
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            final ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
            assertEquals(pages[type], pager.getAdapter().getCount());
            View next = help.findViewById(R.id.nextButton);
            for (int page = 0; page < pages[type]; page++) {
                assertEquals(page, pager.getCurrentItem());
                assertEquals(page < pages[type] - 1, next.getVisibility() == View.VISIBLE);
                // waitFor repeats the check until the current page's image view has a drawable.
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        View shown = pager.getChildAt(pager.getCurrentItem());
                        return shown != null && ((ImageView) shown.findViewById(R.id.imageView)).getDrawable() != null;
                    }
                });
                next.performClick();
            }
            // After the walk through two pages, one press of previous brings the pager back to
            // page 0.
            if (pages[type] == 2) {
                help.findViewById(R.id.previousButton).performClick();
                assertEquals(0, pager.getCurrentItem());
            }
            help.findViewById(R.id.closeButton).performClick();
            assertTrue(help.isFinishing());
        }
    }
}
