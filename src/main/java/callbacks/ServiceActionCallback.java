/*
 * Supplies a localized description string from the fragment each time it is asked.
 */
package callbacks;

import app.callbacks.DescriptionProvider;

import com.lorvito.chat.R;

import service.ChatFragment;

/**
 * The service rows' copy-button description, in the tab's language. The fragment creates it with kind 2,
 * the only kind there is.
 */
public final class ServiceActionCallback implements DescriptionProvider {
    public final int kind;
    public final ChatFragment fragment;

    public ServiceActionCallback(int kind, ChatFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // The string is looked up on every invoke rather than kept, so it follows the fragment's
        // current language.
        return fragment.getLocalizedString(R.string.service_copy_url);
    }
}
