package app.animation

import android.view.View

/** A view faded in or out by an alpha animation. */
class FadingTarget(val view: View)
