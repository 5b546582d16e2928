/*
 * One click listener class serves three buttons, chosen by action: 0 retries loading, 1 posts an
 * empty show_service_tab result to the parent fragment manager, and any other value goes back.
 */
package app.chat.ui;

import android.os.Bundle;
import android.view.View;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    public final BaiChatFragment host;

    public MultiActionClickListener(BaiChatFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                host.retryLoad();
                return;
            case 1:
                host.getParentFragmentManager().setFragmentResult("show_service_tab", Bundle.EMPTY);
                return;
            default:
                host.handleBack();
        }
    }
}
