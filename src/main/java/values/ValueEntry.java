/*
 * Declares one query: whether this entry of a value list holds nothing.
 */
package values;

/** One entry of a value list. */
public interface ValueEntry {
    boolean isEmpty();
}
