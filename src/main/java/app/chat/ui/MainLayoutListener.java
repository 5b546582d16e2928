package app.chat.ui;

import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvito.chat.MainActivity;

import databinding.MainBinding;

import java.util.WeakHashMap;

/**
 * Recomputes bottom bar visibility on every global layout pass.
 */
public final class MainLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;

    public MainLayoutListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onGlobalLayout() {
        MainActivity activity = this.activity;
        MainBinding binding = activity.binding;
        // binding must be set before the first layout pass, or this path ends in a throw.
        if (binding == null) {
            v3.g_2.h("binding");
            throw null;
        }
        ConstraintLayout root = binding.root;
        WeakHashMap viewMap = n0.m0_2.a;
        n0.q1_2 insets = n0.f0_2.a(root);
        // Hidden when insets exist and insets.a.o(8) holds, or when isKeyboardVisible. Null insets
        // leave only the keyboard check.
        activity.setBottomBarHidden((insets != null && insets.a.o(8)) || activity.isKeyboardVisible());
    }
}
