/*
 * Holds the main screen's views as public final fields, so callers reach each view by name instead
 * of looking it up. The constructor only stores what it is given and does no lookup or check.
 * Whoever builds it must pass the views in parameter order, and must pass non-null views for any
 * field that callers read.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.lorvito.chat.BottomNavigationShadowView;

/**
 * Views of activity_main: the pager and, floating over it, the bottom bar with its shadow and the two tabs.
 */
public final class ActivityMainBinding {
    /**
     * The top-level ConstraintLayout of activity_main; the pager and the bottom bar are laid out
     * inside it.
     */
    public final ConstraintLayout root;
    public final LinearLayout bottomNavigation;
    public final BottomNavigationShadowView bottomNavigationShadow;
    public final ImageView ivTabBai;
    public final LinearLayout tabBai;
    public final LinearLayout tabService;
    public final TextView tvTabService;
    public final ViewPager2 viewPager;

    public ActivityMainBinding(ConstraintLayout root, LinearLayout bottomNavigation,
            BottomNavigationShadowView bottomNavigationShadow, ImageView ivTabBai, LinearLayout tabBai,
            LinearLayout tabService, TextView tvTabService, ViewPager2 viewPager) {
        this.root = root;
        this.bottomNavigation = bottomNavigation;
        this.bottomNavigationShadow = bottomNavigationShadow;
        this.ivTabBai = ivTabBai;
        this.tabBai = tabBai;
        this.tabService = tabService;
        this.tvTabService = tvTabService;
        this.viewPager = viewPager;
    }
}
