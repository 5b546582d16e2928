/*
 * Fits several small behaviours to the Kotlin function interfaces, with kind and value fixed at
 * construction. The two-argument invoke finds the next delimiter in a char sequence. The
 * one-argument invoke either reads a ValueSource or renders a collection element. onCommitContent
 * turns content committed by an input method into a payload for a ContentTargetView. Each path
 * casts value to the type it needs, so an instance serves only one of them.
 */
package app.ui.callbacks;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import app.net.ResultDispatcher;
import checks.ParamChecks;
import collections.BaseCollection;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import inputcontent.InputContentSource;
import text.StringUtils;
import tuples.ValuePair;
import viewcompat.ContentBuilder;
import viewcompat.ContentBuilderImpl;
import viewcompat.ViewSupport;
import widget.ContentTargetView;

public final class MultiFunction implements Function1<Object, Object>, Function2<Object, Object, Object> {
    public final int kind;
    public final Object value;

    public MultiFunction(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * On API 25 and up, bit 1 of the flags first asks the content source for permission; a failure
     * is logged and returns false. The caller's bundle is copied before the content info is added,
     * so it is never changed. Flags 3 take this path and flags 2 do not.
     */
    public boolean onCommitContent(ResultDispatcher resultDispatcher, int i, Bundle bundle) {
        ContentTargetView view = (ContentTargetView) this.value;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 25 && (i & 1) != 0) {
            try {
                ((InputContentSource) resultDispatcher.target).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) ((InputContentSource) resultDispatcher.target).getContentInfo();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        InputContentSource contentSource = (InputContentSource) resultDispatcher.target;
        // The clip holds the source's description and a single item for its content URI.
        ClipData clipData = new ClipData(contentSource.getDescription(), new ClipData.Item(contentSource.getContentUri()));
        ContentBuilder builder;
        // API 31 and up build a platform ContentInfo, while older levels fill ContentBuilderImpl;
        // both record source 2.
        if (sdkInt >= 31) {
            builder = new ResultDispatcher(clipData, 2);
        } else {
            ContentBuilderImpl builderImpl = new ContentBuilderImpl();
            builder = builderImpl;
            builderImpl.clip = clipData;
            builderImpl.source = 2;
        }
        builder.setLinkUri(contentSource.getLinkUri());
        builder.setExtras(bundle);
        // Returns true only when performReceiveContent returns null, meaning the view left no part
        // of the payload unhandled.
        return ViewSupport.performReceiveContent(view, builder.build()) == null;
    }

    @Override
    public Object invoke(Object input, Object start) {
        char[] delimiters = (char[]) this.value;
        CharSequence charSequence = (CharSequence) input;
        int intValue = ((Integer) start).intValue();
        ParamChecks.checkNotNull(charSequence, "$this$DelimitedRangesSequence");
        int index = StringUtils.indexOfAny(charSequence, delimiters, intValue, false);
        if (index < 0) {
            return null;
        }
        return new ValuePair(Integer.valueOf(index), 1);
    }

    @Override
    public Object invoke(Object item) {
        switch (this.kind) {
            case 1:
                ValueSource valueSource = (ValueSource) this.value;
                ParamChecks.checkNotNull(item, "it");
                return valueSource.getValue();
            default:
                return item == ((BaseCollection) this.value) ? "(this Collection)" : String.valueOf(item);
        }
    }
}
