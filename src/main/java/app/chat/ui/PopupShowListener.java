/*
 * On each showing, finds Material's design_bottom_sheet container inside the dialog and makes its
 * background transparent.
 */
package app.chat.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * On show, clears the background of the bottom-sheet container so that the sheet's own rounded background
 * is what shows. Mode 0 is the settings sheet, mode 1 the language sheet; both do the same.
 */
public final class PopupShowListener implements DialogInterface.OnShowListener {
    /**
     * The dialog searched on show; the DialogInterface argument is not read.
     */
    public final BottomSheetDialog dialog;
    public final int mode;

    public PopupShowListener(BottomSheetDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // A dialog without that container is left as it is.
        if (sheet != null) {
            sheet.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
