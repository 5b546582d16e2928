package app.ui.callbacks;

/** The owner a ToggleListener reports to. */
public interface StateOwner {
}
