/*
 * A map-backed ValueList that starts as a copy of another map-backed list's entries, or as a copy
 * of the shared empty instance.
 */
package app.data;

import java.util.LinkedHashMap;

import checks.ParamChecks;

public final class ExtrasCopy extends ValueList {
    public ExtrasCopy(int i) {
        // The int is ignored, so the copy starts empty.
        this(EmptyExtras.EMPTY);
    }

    public ExtrasCopy(ValueList initialExtras) {
        super();
        ParamChecks.checkNotNull(initialExtras, "initialExtras");
        ((LinkedHashMap) this.values).putAll((LinkedHashMap) initialExtras.values);
    }
}
