/*
 * Runs on every global layout pass of the main activity's view tree. It recomputes whether the
 * bottom bar should be hidden, hiding it while the on-screen keyboard is shown.
 */
package app.chat.ui;

import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lorvito.chat.MainActivity;

import databinding.ActivityMainBinding;

import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class MainLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;

    public MainLayoutListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onGlobalLayout() {
        MainActivity activity = this.activity;
        // binding must be initialized before the first layout pass; otherwise an
        // uninitialized-property exception is thrown.
        ActivityMainBinding binding = activity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ConstraintLayout root = binding.root;
        // getRootWindowInsets returns null when the root view is not attached to a window.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
        // Hidden when insets exist and show the keyboard (IME), or when isKeyboardVisible. Null insets
        // leave only the keyboard check.
        activity.setBottomBarHidden((insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) || activity.isKeyboardVisible());
    }
}
