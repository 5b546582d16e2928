/*
 * A Runnable that asks the main activity to dispatch fragment visibility when it runs.
 */
package app.chat.ui;

import com.lorvito.chat.MainActivity;

public final class MainActionRunnable implements Runnable {
    /**
     * Both switch branches make the same call, so the value passed as kind does not change the
     * outcome.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActionRunnable(MainActivity mainActivity, int count) {
        this.kind = count;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int companion = MainActivity.COMPANION;
                activity.dispatchFragmentVisibility();
                return;
            }
            default: {
                int companion2 = MainActivity.COMPANION;
                activity.dispatchFragmentVisibility();
                return;
            }
        }
    }
}
