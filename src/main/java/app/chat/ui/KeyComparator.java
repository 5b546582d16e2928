/*
 * Orders ServiceSiteItem rows. Kind 0 compares rows by ChatFragment.healthSortOrder of each item's
 * status. Any other kind treats target as another KeyComparator and breaks its ties by site
 * priority.
 */
package app.chat.ui;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import service.ChatFragment;

public final class KeyComparator implements Comparator {
    public final int kind;
    public final Object target;

    public KeyComparator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object o, Object o2) {
        switch (kind) {
            case 0:
                ServiceSiteItem serviceSiteItem = (ServiceSiteItem) o;
                ChatFragment fragment = (ChatFragment) target;
                return ComparisonsKt.compareValues(ChatFragment.healthSortOrder(fragment, serviceSiteItem.status), ChatFragment.healthSortOrder(fragment, ((ServiceSiteItem) o2).status));
            default:
                // For example, two items with equal health order and priorities 2 and 5 compare as
                // negative, so priority 2 sorts first.
                int result = ((KeyComparator) target).compare(o, o2);
                return result != 0 ? result : ComparisonsKt.compareValues(Integer.valueOf(((ServiceSiteItem) o).site.priority), Integer.valueOf(((ServiceSiteItem) o2).site.priority));
        }
    }
}
