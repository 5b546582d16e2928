/*
 * Groups int resource ids into fixed arrays, and several ids recur. iconAttrs repeats two
 * widgetAttrs entries and one textAttrs entry, and themeAttrs and stateAttrs share their first id.
 */
package app.res;

/// The attributes (resID for each)
public abstract class AttrIds {
    public static final int[] themeAttrs = {16843173, 16843551, 16844359, 2130903086, 2130903728};

    public static final int[] widgetAttrs = {2130903601, 2130903602, 2130903603, 2130903604, 2130903605, 2130903606,
            2130903607, 2130903608};

    public static final int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903599, 2130903609,
            2130903610, 2130903611, 2130904420};

    public static final int[] iconAttrs = {2130903607, 2130903608, 2130903610};

    public static final int[] listAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] stateAttrs = {16843173, 16844052};

}
