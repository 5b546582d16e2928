package app.chat.ui;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

  public final int mode;
  public final m2.e_2 dialog;

  public DismissClickListener(m2.e_2 dialog, int mode) {
    this.mode = mode;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    // Both modes do the same thing: dismiss the dialog.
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
