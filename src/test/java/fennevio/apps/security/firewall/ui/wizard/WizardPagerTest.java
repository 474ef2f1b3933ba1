package fennevio.apps.security.firewall.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fennevio.apps.security.firewall.R;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;

/** The wizard's pages as WizardActivity fills them: the first page is shown, next skips, the last finishes. */
@RunWith(RobolectricTestRunner.class)
public class WizardPagerTest {

    public static class Page extends WizardPageModel {
        int shown;
        boolean skip;

        @Override
        public void onShow() {
            super.onShow();
            shown++;
        }

        @Override
        public boolean shouldSkip() {
            return skip;
        }
    }

    @Test
    public void nextSkipsAndFinishes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppResources.context = activity.getApplication();
        ExFactory.initContext(activity.getApplication());
        activity.setContentView(R.layout.wizard_activity);
        WizardPager wizard = (WizardPager) activity.findViewById(R.id.wizard);

        final int[] finished = {0};
        wizard.setWizardListener(new WizardPager.WizardListener() {
            @Override
            public void onFinish() {
                finished[0]++;
            }

            @Override
            public void onExit() {
            }
        });
        Page first = new Page(), skipped = new Page(), last = new Page();
        skipped.skip = true;
        wizard.addPage(first);
        wizard.addPage(skipped);
        wizard.addPage(last);

        // as WizardActivity.onCreate fills the pager
        wizard.pagerAdapter = wizard.new WizardPagerAdapter(activity, wizard.viewPager);
        for (WizardPageModel page : wizard.pages) {
            wizard.pagerAdapter.fragments.add(page);
            wizard.pagerAdapter.savedStates.add(null);
        }
        wizard.pagerAdapter.notifyDataSetChanged();
        wizard.viewPager.setAdapter(wizard.pagerAdapter);
        wizard.selectPage(0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, first.shown);

        Button next = (Button) activity.findViewById(R.id.wizardButtonNext);
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, wizard.currentIndex);
        assertEquals(2, wizard.progressBar.getProgress());
        assertEquals(0, skipped.shown);
        assertTrue(last.shown > 0);

        next.performClick();
        assertEquals(1, finished[0]);
    }

    @Test
    public void aTextPageRebuiltFromItsSavedStateShowsItsTitle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppResources.context = activity.getApplication();
        ExFactory.initContext(activity.getApplication());
        FragmentManager fm = activity.getSupportFragmentManager();
        WizardViewSimpleTextModel page = new WizardViewSimpleTextModel("Done", "All set");
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        Fragment.SavedState state = fm.saveFragmentInstanceState(page);
        fm.beginTransaction().remove(page).commitNow();

        // rebuilt with the Bundle constructor, then given the saved state back
        WizardViewSimpleTextModel rebuilt = new WizardViewSimpleTextModel(new Bundle());
        rebuilt.setInitialSavedState(state);
        fm.beginTransaction().add(android.R.id.content, rebuilt).commitNow();
        assertEquals("Done", ((TextView) rebuilt.getView().findViewById(R.id.wizardPageTitle)).getText().toString());
        assertEquals("All set", ((TextView) rebuilt.getView().findViewById(R.id.text)).getText().toString());
    }
}
