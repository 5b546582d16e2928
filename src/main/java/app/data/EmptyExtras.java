/*
 * A single shared ValueList that is map-backed and has no entries; ExtrasCopy uses it as its
 * default source.
 */
package app.data;

public final class EmptyExtras extends ValueList {
    public static final EmptyExtras EMPTY = new EmptyExtras();

}
