/*
 * Text span that swaps in a given typeface while keeping the style of the paint's current
 * typeface. Draw and measure updates do the same thing, so the measured width matches the drawn
 * text.
 */
package app.chat.ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;

public final class TypefaceSpan extends MetricAffectingSpan {

  public final Typeface typeface;

  public TypefaceSpan(Typeface typeface) {
    this.typeface = typeface;
  }

  @Override
  public final void updateDrawState(TextPaint textPaint) {
    Intrinsics.checkNotNullParameter(textPaint, "textPaint");

    Typeface currentTypeface = textPaint.getTypeface();
    // A paint without a typeface counts as style 0, the normal style.
    int currentStyle = currentTypeface != null ? currentTypeface.getStyle() : 0;

    textPaint.setTypeface(Typeface.create(typeface, currentStyle));
  }

  @Override
  public final void updateMeasureState(TextPaint textPaint) {
    Intrinsics.checkNotNullParameter(textPaint, "textPaint");

    Typeface currentTypeface = textPaint.getTypeface();
    int currentStyle = currentTypeface != null ? currentTypeface.getStyle() : 0;

    textPaint.setTypeface(Typeface.create(typeface, currentStyle));
  }
}
