package app.ui.widget

import android.view.View

/** A widget and the view that contains it. */
class WidgetHost(val container: View)
