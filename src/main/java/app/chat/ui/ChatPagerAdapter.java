package app.chat.ui;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lorvito.chat.MainActivity;

public final class ChatPagerAdapter extends FragmentStateAdapter {
    public ChatPagerAdapter(MainActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * The pager always holds exactly two pages.
     */
    @Override
    public final int getItemCount() {
        return 2;
    }
}
