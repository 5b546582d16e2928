/*
 * Holds one row of the service list, whose three skeleton views each get a SkeletonDrawable
 * background with corner radii of 6, 7 and 9 dp. updateAnimations gives each drawable an endless
 * ValueAnimator, staggered by the row's adapter position, but only while running is true and the
 * row is attached; otherwise it cancels them. stopAnimations cancels the same animators, halts the
 * status-dot view animation and any root property animation, and restores alpha and translation.
 * The animator reference lives on each drawable, which is how both methods find and cancel it.
 */
package app.chat.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.animation.SwitchingAnimatorListener;
import databinding.ServiceItemBinding;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Inner class: typing indicator view holder with three dot drawables.
 * Each dot's SkeletonDrawable has its own shimmer animator, delayed by the holder's position.
 */
public final class ServiceSiteViewHolder extends RecyclerView.ViewHolder {
    /**
     * Dots animate only while this is true and the root is attached to a window; updateAnimations
     * checks both.
     */
    public boolean running;
    public final ServiceListAdapter owner;
    public final ServiceItemBinding binding;
    public final List<SkeletonDrawable> dots;

    public long boundPosition;

    public ServiceSiteViewHolder(ServiceListAdapter owner, ServiceItemBinding binding) {
        // The binding root is a LinearLayout and becomes this holder's itemView.
        super((LinearLayout) binding.root);
        this.owner = owner;
        this.binding = binding;

        // List order matches dot1, dot2 and dot3 below.
        dots = CollectionsKt.listOf(new SkeletonDrawable[]{
                new SkeletonDrawable(((LinearLayout) binding.root).getContext(), 6.0F),
                new SkeletonDrawable(((LinearLayout) binding.root).getContext(), 7.0F),
                new SkeletonDrawable(((LinearLayout) binding.root).getContext(), 9.0F)
        });

        boundPosition = -1;

        ((View) binding.viewServiceSkeletonCopy).setBackground((Drawable) dots.get(0));
        ((View) binding.viewServiceSkeletonStatus).setBackground((Drawable) dots.get(1));
        ((View) binding.viewServiceSkeletonUrl).setBackground((Drawable) dots.get(2));
    }

    /** Cancel all running shimmer animators, reset dot progress, and stop any running root animation. */
    public void stopAnimations() {
        ServiceItemBinding binding = this.binding;
        ((ImageView) binding.viewServiceStatusDot).clearAnimation();
        // Each dot's animator is cancelled, its progress set to 0 and the dot repainted, so no
        // leftover shimmer frame stays on screen.
        for (SkeletonDrawable sd : this.dots) {
            ValueAnimator animator = sd.animator;
            if (animator != null) {
                animator.cancel();
            }
            sd.animator = null;
            sd.progress = 0.0f;
            sd.invalidateSelf();
        }
        View root = (LinearLayout) binding.root;
        View rootView = (LinearLayout) binding.root;
        // Cancels only ViewPropertyAnimator work started through animate(); clearAnimation above
        // handles the status dot's view animation.
        root.animate().cancel();
        // Restores alpha and translation in case the cancelled animation stopped partway.
        rootView.setAlpha(1.0f);
        rootView.setTranslationY(0.0f);
    }

    /** Start or stop shimmer animators on the three dots based on running state. */
    public void updateAnimations() {
        // Cancelling when detached keeps rows that are off screen from ticking their animators.
        if (!this.running || !((LinearLayout) this.binding.root).isAttachedToWindow()) {
            for (SkeletonDrawable sd : this.dots) {
                ValueAnimator animator = sd.animator;
                if (animator != null) {
                    animator.cancel();
                }
                sd.animator = null;
                sd.progress = 0.0f;
                sd.invalidateSelf();
            }
            // The early return skips the start logic, so a stopped row never gets new animators.
            return;
        }
        // Binding adapter position of this holder, or -1 when it cannot be resolved.
        int layoutPosition;
        if ((layoutPosition = getBindingAdapterPosition()) == RecyclerView.NO_POSITION) {
            layoutPosition = -1;
        }
        // Start delay is 90 ms per position. Position 3 starts after 270 ms; -1 starts at once.
        long delay = (layoutPosition < 0 ? 0 : layoutPosition) * 90L;

        for (SkeletonDrawable sd : this.dots) {
            // During its start delay an animator already reports isStarted as true, so a pending
            // delayed start also counts as running here.
            ValueAnimator existing = sd.animator;
            // Only dots without a started animator get a new one, so repeated calls neither
            // restart nor stack animators.
            if (existing == null || !existing.isStarted()) {
                // Runs from 1.5 down to -1.0 every 1250 ms, forever: -1 is ValueAnimator.INFINITE
                // and 1 is RESTART.
                ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.5f, -1.0f});
                animator.setDuration(1250);
                // All three dots of a row share one delay, so they sweep together; only rows are
                // staggered.
                animator.setStartDelay(delay);
                animator.setRepeatCount(-1);
                animator.setRepeatMode(1);
                // The listener receives each frame's value together with this dot.
                animator.addUpdateListener(new SwitchingAnimatorListener(1, sd));
                animator.start();
                // Storing it on the drawable is what lets stopAnimations and the branch above
                // cancel it later.
                sd.animator = animator;
            }
        }
    }
}
