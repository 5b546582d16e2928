/*
 * Declares a holder that exposes its values as a raw List and reports whether it has none.
 */
package holders;

import java.util.List;

/** Holds a list of values. */
public interface ValueHolder {
    List getValues();

    boolean isEmpty();
}
