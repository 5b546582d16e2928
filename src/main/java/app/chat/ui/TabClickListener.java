/*
 * Click listener that switches MainActivity's tab: tabMode 0 selects tab_bai, and any other value
 * selects tab_service.
 */
package app.chat.ui;

import android.view.View;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;

public final class TabClickListener implements View.OnClickListener {

  public final int tabMode;
  public final MainActivity activity;

  public TabClickListener(MainActivity activity, int tabMode) {
    this.tabMode = tabMode;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // The default branch covers every non-zero tabMode, so a value such as 2 also opens
    // tab_service.
    switch (tabMode) {
      case 0: {
        int companion = MainActivity.Companion;

        activity.selectTab(R.id.tab_bai);
        return;
      }
      default: {
        int companion = MainActivity.Companion;

        activity.selectTab(R.id.tab_service);
        return;
      }
    }
  }
}
