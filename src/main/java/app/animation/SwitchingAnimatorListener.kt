/*
 * Routes ValueAnimator updates to one of several targets by kind: 0 sets a FadingTarget view's
 * alpha, 1 sets a SkeletonDrawable's progress and redraws it, 2 redraws the parent of a cached
 * WidgetHost's container, and any other kind refreshes an AnimatedDrawable.
 */
package app.animation

import android.animation.ValueAnimator
import android.view.View
import app.chat.ui.SkeletonDrawable
import app.drawable.AnimatedDrawable
import app.drawable.AnimationMode
import app.net.NetworkCache
import app.ui.widget.WidgetHost

/**
 * target must match the cast for kind, or the first update throws ClassCastException.
 */
class SwitchingAnimatorListener(
    val kind: Int,
    val target: Any
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Fixes kind at 2, so sb must hold a WidgetHost.
     */
    constructor(sb: NetworkCache, widgetHost: View) : this(2, sb)

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (kind) {
            0 -> {
                val view = (target as FadingTarget).view
                val alpha = valueAnimator.animatedValue as Float
                view.alpha = alpha
            }
            1 -> {
                val skeletonDrawable = target as SkeletonDrawable
                skeletonDrawable.progress = valueAnimator.animatedValue as Float
                skeletonDrawable.invalidateSelf()
            }
            2 -> {
                val cacheEntry = (target as NetworkCache).value as WidgetHost
                val parent = cacheEntry.container.parent as View
                parent.invalidate()
            }
            else -> {
                val drawable = target as AnimatedDrawable
                // An unset mode counts as AUTOMATIC.
                if ((drawable.mode ?: AnimationMode.AUTOMATIC) == AnimationMode.ENABLED) {
                    drawable.invalidateSelf()
                } else {
                    // Outside ENABLED mode the drawable is not redrawn: its provider's current
                    // value goes to the target callback instead, and nothing happens when no
                    // callback is set.
                    val target = drawable.target
                    if (target != null) {
                        target.invoke(drawable.provider.current())
                    }
                }
            }
        }
    }
}
