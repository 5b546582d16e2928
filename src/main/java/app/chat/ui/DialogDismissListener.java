package app.chat.ui;

import android.content.DialogInterface;

/**
 * Mode 0 handles dismissal of the language popup; any other mode handles the appearance popup.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

  public final int mode;
  public final ServiceAvailabilityFragment fragment;
  public final m2.e_2 dialog;

  public DialogDismissListener(ServiceAvailabilityFragment fragment, m2.e_2 dialog, int mode) {
    this.mode = mode;
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    switch (mode) {
      case 0:
        // The fields are cleared only if the dismissed dialog is still the current one, so a late
        // dismiss of a replaced popup cannot clear its replacement.
        if (this.fragment.languagePopup == this.dialog) {
          g.d0_2 popup = this.fragment.appearancePopup;

          if(popup != null) {
            // Closing the language popup also closes the appearance popup.
            popup.dismiss();
          }

          this.fragment.languagePopup = null;
          this.fragment.appearanceBinding = null;
        }

        return;
      default:
        if(this.fragment.appearancePopup == this.dialog) {
          this.fragment.appearancePopup = null;
        }

        return;
    }
  }
}
