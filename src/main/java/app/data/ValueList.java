/*
 * Holds its contents in one of two forms, chosen by the constructor. The no-argument form gives
 * kind 0 and an empty LinkedHashMap. The List form gives kind 1 and keeps that list. getValues and
 * isEmpty cast values to List, so they need kind 1.
 */
package app.data;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import holders.ValueHolder;
import values.ValueEntry;

public abstract class ValueList implements ValueHolder {
    public final int kind;
    public final Object values;

    public ValueList(List list) {
        this.kind = 1;
        this.values = list;
    }

    @Override
    public List getValues() {
        return (List) this.values;
    }

    @Override
    public boolean isEmpty() {
        List list = (List) this.values;
        // A list whose only entry is itself empty also counts as empty.
        return list.isEmpty() || (list.size() == 1 && ((ValueEntry) list.get(0)).isEmpty());
    }

    @Override
    public String toString() {
        // Kind 1 prints values=[a, b] for a non-empty list and an empty string for an empty one;
        // kind 0 falls back to Object.toString.
        switch (this.kind) {
            case 1:
                StringBuilder sb = new StringBuilder();
                if (!((List) this.values).isEmpty()) {
                    sb.append("values=");
                    Object[] array = ((List) this.values).toArray();
                    sb.append(Arrays.toString(array));
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public ValueList() {
        this.kind = 0;
        this.values = new LinkedHashMap();
    }
}
