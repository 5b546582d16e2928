/*
 * Handles back presses for MainActivity by current tab: on the Bai tab BaiChatFragment may consume
 * the press, else the service tab is selected; on any other tab the press goes to the default
 * handling.
 */
package app.chat.ui;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;

/**
 * Back on the Bai tab goes first to the chat page (closing its dialog or going back in its history), then to the
 * service tab. Back on the service tab leaves the activity.
 */
public final class MainBackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public MainBackCallback(MainActivity mainActivity) {
        // Enabled from creation, so it receives every back press until it disables itself.
        super(true);
        this.activity = mainActivity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity activity = this.activity;
        if (activity.currentTabId == R.id.tab_bai) {
            Fragment fragment = activity.findFragmentForTab(R.id.tab_bai);
            // instanceof is also false for a null fragment, which then falls through to the tab
            // switch.
            if (fragment instanceof BaiChatFragment && ((BaiChatFragment) fragment).handleBack()) {
                return;
            }
            // The service tab is the home tab, so the Bai tab steps back to it.
            activity.selectTab(R.id.tab_service);
            return;
        }
        // Lets the default handling run (it finishes the activity), and stays in place for a later visit.
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The dispatcher runs the remaining handlers synchronously, so re-enabling here comes
        // after them.
        setEnabled(true);
    }
}
