package widget;

/** A view that takes content (text, images) from the input method; implemented by View subclasses. */
public interface ContentTargetView {
}
