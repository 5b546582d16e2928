package app.chat.ui;

import android.os.Bundle;
import android.view.View;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;

public final class ActivityUiCallbacks implements androidx.fragment.app.v0_2, n0.o_2 {

  public final int mode;
  public final MainActivity activity;

  public ActivityUiCallbacks(MainActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void b(String key, Bundle bundle) {
    switch (mode) {
      case 0: {
        int companion = MainActivity.Companion;

        v3.g_2.e(bundle, "bundle");

        String tag = bundle.getString("language_tag");

        AppLanguage.Companion.getClass();

        // An unknown or missing "language_tag" leaves the locale unchanged.
        AppLanguage language = b3.f_2.o(tag);

        if(language != null) {
          activity.applyLocale(language);
        }

        return;
      }
      default: {
        int companion = MainActivity.Companion;

        v3.g_2.e(bundle, "<unused var>");

        // Selects the service tab whatever the bundle contains.
        activity.selectTab(R.id.tab_service);
        return;
      }
    }
  }

  @Override
  public final n0.q1_2 i(View view, n0.q1_2 insets) {
    int companion = MainActivity.Companion;

    v3.g_2.e(view, "view");

    // 647 = system bars, display cutout and IME inset types combined.
    f0.c_2 windowImeBars = insets.a.f(647);
    v3.g_2.d(windowImeBars, "getInsets(...)");

    // The combined insets become padding, so the content stays clear of bars, cutout and keyboard.
    view.setPadding(windowImeBars.a, windowImeBars.b, windowImeBars.c, windowImeBars.d);

    boolean hasBottomInset = (insets.a.o(8) || activity.isKeyboardVisible());

    // Either check on its own is enough to hide the bottom bar.
    activity.setBottomBarHidden(hasBottomInset);
    // The insets are returned as received, so child views still get them.
    return insets;
  }
}
