/*
 * Click listener that dismisses the bottom-sheet dialog given at construction. Both switch
 * branches call dismiss, so the mode value never changes what a click does.
 */
package app.chat.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissClickListener implements View.OnClickListener {

  public final int mode;
  public final BottomSheetDialog dialog;

  public DismissClickListener(BottomSheetDialog dialog, int mode) {
    this.mode = mode;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    switch (mode) {
      case 0:
        dialog.dismiss();
        return;
      default:
        dialog.dismiss();
        return;
    }
  }
}
