/*
 * Clears ChatFragment's references to its bottom-sheet popups when they close: mode 0 handles the
 * language popup and any other mode the appearance popup.
 */
package app.chat.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import service.ChatFragment;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

  public final int mode;
  public final ChatFragment fragment;
  public final BottomSheetDialog dialog;

  public DialogDismissListener(ChatFragment fragment, BottomSheetDialog dialog, int mode) {
    this.mode = mode;
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    switch (mode) {
      case 0:
        // Because of this identity check, a dismiss from a dialog that is no longer the current
        // popup changes nothing. Closing the language popup also closes the appearance popup and
        // drops the appearance binding.
        if (this.fragment.languagePopup == this.dialog) {
          AppCompatDialog popup = this.fragment.appearancePopup;

          if(popup != null) {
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
