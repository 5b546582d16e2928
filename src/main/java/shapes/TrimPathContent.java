/*
 * Copies a Lottie TrimPathContent's hidden flag and its start, end and offset animations into
 * final fields, once, at construction.
 */
package shapes;

import com.airbnb.lottie.animation.keyframe.FloatKeyframeAnimation;

/** A Lottie trim path: start and end in percent, offset in degrees. */
public final class TrimPathContent {
    public final boolean hidden;
    public final FloatKeyframeAnimation start;
    public final FloatKeyframeAnimation end;
    public final FloatKeyframeAnimation offset;

    public TrimPathContent(com.airbnb.lottie.animation.content.TrimPathContent content) {
        this.hidden = content.isHidden();
        // Each getter's result is cast to FloatKeyframeAnimation; any other animation type makes
        // the constructor throw ClassCastException.
        this.start = (FloatKeyframeAnimation) content.getStart();
        this.end = (FloatKeyframeAnimation) content.getEnd();
        this.offset = (FloatKeyframeAnimation) content.getOffset();
    }
}
