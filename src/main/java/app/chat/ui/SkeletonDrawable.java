/*
 * Paints a rounded rectangle filled with a horizontal base-highlight-base gradient whose position
 * follows progress, giving a moving shimmer. onBoundsChange builds the gradient from the width and
 * keeps that width in offset; draw then shifts the gradient by progress times offset and paints it
 * with the radius fixed at construction. Whoever drives the shimmer sets progress and calls
 * invalidateSelf; the drawable holds the animator field but never starts it itself.
 */
package app.chat.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.lorvito.chat.R;

import kotlin.jvm.internal.Intrinsics;

public final class SkeletonDrawable extends Drawable {
    public final float radius;
    public LinearGradient gradient;
    public final Paint paint;
    public final Matrix matrix;
    /**
     * Bounds width in pixels, used both for the gradient's span and as the translation scale.
     */
    public int offset;
    public final int baseColor;
    public final int highlightColor;
    /**
     * Set and cancelled from outside; this class only holds it.
     */
    public ValueAnimator animator;
    /**
     * Values outside 0 to 1 move the highlight past either edge, where CLAMP fills with the base
     * color.
     */
    public float progress;

    public SkeletonDrawable(Context context, float density) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded corners.
        this.paint = new Paint(1);
        this.matrix = new Matrix();
        // Converts dp to pixels. For example, 8 at density 2.0 gives a 16 px corner radius.
        this.radius = context.getResources().getDisplayMetrics().density * density;
        this.baseColor = context.getColor(R.color.service_skeleton_base);
        this.highlightColor = context.getColor(R.color.service_skeleton_highlight);
    }

    @Override
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        LinearGradient linearGradient = this.gradient;
        // No gradient exists until bounds have a positive width, so nothing is drawn before then.
        if (linearGradient == null) {
            return;
        }
        // Slides the band by progress times width. At width 200 the highlight sits at x=0 when
        // progress is 0, x=100 when it is 0.5, and x=200 when it is 1.
        this.matrix.setTranslate(this.progress * this.offset, 0.0f);
        linearGradient.setLocalMatrix(this.matrix);
        this.paint.setShader(linearGradient);
        // A new RectF is built from the current bounds on every frame.
        RectF rectF = new RectF(getBounds());
        float f = this.radius;
        canvas.drawRoundRect(rectF, f, f, this.paint);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT. The rounded shape leaves transparent corners.
        return -3;
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        Intrinsics.checkNotNullParameter(rect, "bounds");
        super.onBoundsChange(rect);
        this.offset = rect.width();
        LinearGradient linearGradient = null;
        // A zero or negative width clears the gradient, which stops drawing.
        if (this.offset > 0) {
            int intValue = this.offset;
            int base = this.baseColor;
            // Base-highlight-base band spanning twice the width, shifted by the animation progress.
            linearGradient = new LinearGradient(-(float) intValue, 0.0f, intValue, 0.0f,
                    new int[]{base, this.highlightColor, base}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        }
        this.gradient = linearGradient;
    }

    @Override
    public final void setAlpha(int i) {
        // Alpha and color filter live on the shared paint, so they apply to every later draw;
        // invalidateSelf asks for a redraw.
        this.paint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
