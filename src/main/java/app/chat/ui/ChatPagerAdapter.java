/*
 * Supplies a two-page ViewPager2 and builds a new fragment each time the pager asks for a
 * position.
 */
package app.chat.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lorvito.chat.MainActivity;

import service.ChatFragment;

public final class ChatPagerAdapter extends FragmentStateAdapter {
    public ChatPagerAdapter(MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public final int getItemCount() {
        // The page count is fixed at two, so createFragment receives only positions 0 and 1.
        return 2;
    }

    /**
     * Page 0 is the Bai chat tab and page 1 the service tab.
     */
    @Override
    public final Fragment createFragment(int position) {
        // Any position other than 1 falls through to BaiChatFragment.
        return position == 1 ? new ChatFragment() : new BaiChatFragment();
    }
}
