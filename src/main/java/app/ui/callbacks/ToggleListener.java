/*
 * Listens for state changes on behalf of a StateOwner fixed at construction and ignores the
 * dispatchingItemsChanged flag.
 */
package app.ui.callbacks;

import state.StateCallback;

public final class ToggleListener extends StateCallback {
    public final StateOwner owner;

    public ToggleListener(StateOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(boolean dispatchingItemsChanged) {
        // Only null-checks the owner.
        final StateOwner stateOwner = this.owner;
        stateOwner.getClass();
        stateOwner.getClass();
    }
}
