/*
 * Draws a pill-shaped rounded rectangle filled with backgroundColor and surrounded by a blurred
 * shadow in shadowColor. It is sized from dimension resources on each draw. Both colours are
 * public fields that MainActivity.applyTheme rewrites before it calls invalidate.
 */
package com.lorvito.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public final class BottomNavigationShadowView extends View {
    public final Paint shadowPaint;
    public final RectF shadowBounds;
    public int backgroundColor;
    public int shadowColor;

    public BottomNavigationShadowView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.shadowPaint = new Paint(1);
        this.shadowBounds = new RectF();
        backgroundColor = context.getColor(R.color.bottom_tab_background);
        shadowColor = context.getColor(R.color.bottom_navigation_shadow);
        // Layer type 1 is software rendering, which lets setShadowLayer blur a shape and not only
        // text.
        setLayerType(1, null);
        setImportantForAccessibility(2);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float blur = getResources().getDimension(R.dimen.bottom_navigation_shadow_blur);
        float margin = getResources().getDimension(R.dimen.bottom_navigation_edge_margin);
        float height = getResources().getDimension(R.dimen.bottom_navigation_height);
        // Drawing is skipped when the view is too small; with margin 16, blur 8 and height 56, it
        // needs a width above 32 and a height of at least 64.
        if (getWidth() <= 2 * margin || getHeight() < blur + height) {
            return;
        }
        float right = getWidth() - margin;
        this.shadowBounds.set(margin, blur, right, height + blur);
        if (Color.alpha(this.shadowColor) == 0) {
            return;
        }
        Paint paint = this.shadowPaint;
        paint.setColor(this.backgroundColor);
        paint.setShadowLayer(blur, 0.0f, 0.0f, this.shadowColor);
        // A corner radius of half the height fully rounds both ends.
        canvas.drawRoundRect(this.shadowBounds, height / 2.0f, height / 2.0f, paint);
    }
}
