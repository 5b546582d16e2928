/*
 * Runs on each page selection: maps the page index to a tab id, records it on the activity,
 * updates the bottom bar, then refreshes the matching fragment's report.
 */
package app.chat.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;

/**
 * Mirrors the pager's selected page in the activity's current tab and bottom bar, and gives the page now shown its
 * network report. Swiping is off, so pages change only through selectTab.
 */
public final class TabPageCallback extends ViewPager2.OnPageChangeCallback {
    public final MainActivity activity;

    public TabPageCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageSelected(int position) {
        MainActivity activity = this.activity;
        // Page 1 is the service tab and page 0 the Bai tab.
        int tabId = position == 1 ? R.id.tab_service : R.id.tab_bai;
        activity.currentTabId = tabId;
        activity.updateTabSelection(tabId);
        // A page the pager has not created yet gets its report from the next network change.
        Fragment fragment = activity.findFragmentForTab(tabId);
        if (fragment != null) {
            activity.updateFragmentVisibility(fragment, fragment.getTag());
        }
    }
}
