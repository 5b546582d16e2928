/*
 * Shared constants for service rows: the ease-out curve for the entry animation, and the text
 * colour and dot icon used for AVAILABLE and TIMEOUT.
 */
package app.chat.ui;

import android.view.animation.PathInterpolator;

import com.lorvito.chat.R;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class ServiceRowStyles {
    public static final PathInterpolator ENTRY_INTERPOLATOR = new PathInterpolator(0.2f, 0.7f, 0.3f, 1.0f);
    public static final LinkedHashMap STATUS_STYLES;

    static {
        Pair[] pairs = new Pair[2];
        ServiceStatusStyle availableStyle = new ServiceStatusStyle(R.color.service_available_text, R.drawable.icon_available);
        pairs[0] = new Pair(HealthStatus.AVAILABLE, availableStyle);
        ServiceStatusStyle timeoutStyle = new ServiceStatusStyle(R.color.service_timeout_text, R.drawable.icon_timeout);
        pairs[1] = new Pair(HealthStatus.TIMEOUT, timeoutStyle);
        // Only these two keys exist, so binding any other displayed status fails the style lookup
        // in ServiceListAdapter.
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(2));
        for (int index = 0; index < 2; index++) {
            Pair pair = pairs[index];
            map.put(pair.getFirst(), pair.getSecond());
        }
        STATUS_STYLES = map;
    }
}
