/*
 * Routes two kinds of MainActivity callbacks through one class, with mode choosing the
 * fragment-result behaviour. In mode 0 the result carries a language tag, which is mapped to an
 * AppLanguage and applied to the activity. In any other mode the result switches to the service
 * tab and ignores its bundle. As a window-insets listener it pads the view for system bars and
 * cutouts, and hides the bottom bar while a keyboard shows.
 */
package app.chat.ui;

import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentResultListener;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityUiCallbacks implements FragmentResultListener, OnApplyWindowInsetsListener {

  public final int mode;
  public final MainActivity activity;

  public ActivityUiCallbacks(MainActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onFragmentResult(String key, Bundle bundle) {
    switch (mode) {
      case 0: {
        int companion = MainActivity.Companion;

        Intrinsics.checkNotNullParameter(bundle, "bundle");

        String tag = bundle.getString("language_tag");

        AppLanguage.Companion.getClass();

        AppLanguage language = AppLanguage.Companion.fromTag(tag);

        // An unknown or missing tag leaves the current locale as it is.
        if(language != null) {
          activity.applyLocale(language);
        }

        return;
      }
      default: {
        int companion = MainActivity.Companion;

        Intrinsics.checkNotNullParameter(bundle, "<unused var>");

        activity.selectTab(R.id.tab_service);
        return;
      }
    }
  }

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
    int companion = MainActivity.Companion;

    Intrinsics.checkNotNullParameter(view, "view");

    // System bars and display cutout; the keyboard is left to the window's adjustResize.
    Insets windowImeBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
    Intrinsics.checkNotNullExpressionValue(windowImeBars, "getInsets(...)");

    view.setPadding(windowImeBars.left, windowImeBars.top, windowImeBars.right, windowImeBars.bottom);

    // Either signal is enough to hide the bar: the IME inset being visible or the activity's own
    // keyboard flag.
    boolean hasBottomInset = (insets.isVisible(WindowInsetsCompat.Type.ime()) || activity.isKeyboardVisible());

    activity.setBottomBarHidden(hasBottomInset);
    // The insets are returned unconsumed, so child views still receive them.
    return insets;
  }
}
