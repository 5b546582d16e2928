/*
 * Finishes the fragment's loading animation by setting chatLoaded to true, then showing the error
 * state when pendingError is set, or the chat view otherwise.
 */
package app.chat.ui;

import android.animation.Animator;

public final class FragmentAnimatorListener implements Animator.AnimatorListener {
    public final app.chat.ui.BaiChatFragment fragment;

    public FragmentAnimatorListener(app.chat.ui.BaiChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.chatLoaded = true;
        if (fragment.pendingError) {
            fragment.showErrorState();
        } else {
            fragment.showChatView();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // Repeats run the same handling as the end, so each repeat of a looping animator shows the
        // view again.
        fragment.chatLoaded = true;
        if (fragment.pendingError) {
            fragment.showErrorState();
        } else {
            fragment.showChatView();
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
