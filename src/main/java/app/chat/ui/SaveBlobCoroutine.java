/*
 * Runs one of two suspended jobs for the chat fragment, chosen by variant. Variant 0 checks a
 * clipboard image data URL from the page and hands it to the fragment's permission-gated saver.
 * Variant 1 decodes a data URL into the public Downloads folder and returns whether it was saved.
 * It uses MediaStore on API 29 and later and a direct file otherwise. create copies every field
 * into a new instance bound to the given continuation, and invoke runs that copy.
 */
package app.chat.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvito.chat.R;

import util.PrefKeys;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class SaveBlobCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * create keeps 0 as 0 and turns any other value into 1, which invokeSuspend handles in its
     * default branch.
     */
    public final int variant;
    public final BaiChatFragment fragment;
    public final String dataUrl;
    /**
     * In variant 0 this field supplies the MIME type and mimeType supplies the file name. Variant
     * 1 uses both fields under their own names.
     */
    public final String fileName;
    public final String mimeType;

    public SaveBlobCoroutine(BaiChatFragment fragment, String dataUrl, String fileName, String str, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.fragment = fragment;
        this.dataUrl = dataUrl;
        this.fileName = fileName;
        this.mimeType = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                return new SaveBlobCoroutine(this.fragment, this.dataUrl, this.fileName, this.mimeType, continuation, 0);
            default:
                return new SaveBlobCoroutine(this.fragment, this.dataUrl, this.fileName, this.mimeType, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0: {
                // Variant 0 discards invokeSuspend's result and returns Unit. The default branch
                // returns invokeSuspend's Boolean saved flag.
                SaveBlobCoroutine coroutine = (SaveBlobCoroutine) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default:
                return ((SaveBlobCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0: {
                Unit unit = Unit.INSTANCE;
                PrefKeys.throwOnFailure(obj);
                // A page whose host fails isAllowedHost cannot save; the progress indicator is
                // still hidden.
                if (!this.fragment.isAllowedHost()) {
                    Log.w("BaiChatFragment", "ignore clipboard image from untrusted page");
                    this.fragment.hideDownloadProgress();
                } else if (this.dataUrl == null || StringsKt.isBlank(this.dataUrl) || this.dataUrl.length() > 139811157) {
                    // Only a non-null URL longer than 139811157 characters shows
                    // download_too_large. A null or blank URL, such as "  " with length 2, shows
                    // image_save_failed.
                    this.fragment.showToast(this.dataUrl == null || this.dataUrl.length() <= 139811157 ? R.string.image_save_failed : R.string.download_too_large);
                    this.fragment.hideDownloadProgress();
                } else {
                    String mimeType;
                    String fileName = this.fileName;
                    if (fileName == null) {
                        fileName = "";
                    }
                    // The fileName field is kept as the MIME type only when StringsKt.startsWith accepts it
                    // against "image/"; otherwise image/png is used. Null counts as empty.
                    if (!StringsKt.startsWith(fileName, "image/", false)) {
                        fileName = null;
                    }
                    // For example, "image/jpeg" is kept as is, while "text/plain" or null becomes
                    // "image/png".
                    String mimeType2 = fileName == null ? "image/png" : fileName;
                    BaiChatFragment chatFragment = this.fragment;
                    String fileName2 = this.mimeType;
                    // A null file name becomes "" so that sanitizeFileName never receives null.
                    if (fileName2 == null) {
                        mimeType = "";
                    } else {
                        mimeType = fileName2;
                    }
                    // Saving is delegated to saveWithPermission, and this branch returns Unit
                    // whatever happens there.
                    chatFragment.saveWithPermission(new PendingClipboardImage(this.dataUrl, null, BaiChatFragment.sanitizeFileName(mimeType), mimeType2, 2));
                }
                return unit;
            }
            default: {
                PrefKeys.throwOnFailure(obj);
                Context context = this.fragment.getContext();
                // With no context or application context, the method returns false without
                // touching storage.
                if (context != null) {
                    Context appContext = context.getApplicationContext();
                    if (appContext != null) {
                        String dataUrl = this.dataUrl;
                        boolean saved = false;
                        int commaIndex = dataUrl.indexOf(',');
                        // Both a case-sensitive "data:" prefix and a comma after index 0 are
                        // required. For "data:image/png;base64,AAAA" the comma is at index 21, and
                        // that index tells writeDataUrlToStream where the header ends. Input that
                        // fails either test returns false.
                        if (StringsKt.startsWith(dataUrl, "data:", false) && commaIndex > 0) {
                            String fileName = this.fileName;
                            if (Build.VERSION.SDK_INT >= 29) {
                                ContentResolver resolver = appContext.getContentResolver();
                                ContentValues values = new ContentValues();
                                values.put("_display_name", fileName);
                                String mimeType = this.mimeType;
                                // When StringsKt.isBlank accepts mimeType, application/octet-stream is
                                // stored instead.
                                values.put("mime_type", StringsKt.isBlank(mimeType) ? "application/octet-stream" : mimeType);
                                values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                                // With is_pending set to 1, the new Downloads entry stays hidden
                                // from other apps until it is cleared after the stream closes.
                                values.put("is_pending", Integer.valueOf(1));
                                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                // When insert returns null, nothing is written and saved stays
                                // false.
                                if (uri != null) {
                                    try {
                                        OutputStream outputStream = resolver.openOutputStream(uri);
                                        if (outputStream == null) {
                                            throw new IllegalStateException("Unable to open download destination");
                                        }
                                        try {
                                            BaiChatFragment.writeDataUrlToStream(dataUrl, commaIndex, outputStream);
                                        } catch (Throwable th) {
                                            // On a write failure, closeFinally closes the stream
                                            // with the error attached and the throwable is
                                            // rethrown. If it is an Exception, the outer catch
                                            // handles it.
                                            CloseableKt.closeFinally(outputStream, th);
                                            throw th;
                                        }
                                        outputStream.close();
                                        // Clearing values makes the update change only is_pending.
                                        values.clear();
                                        values.put("is_pending", Integer.valueOf(0));
                                        resolver.update(uri, values, null, null);
                                        saved = true;
                                    } catch (Exception e) {
                                        // Any exception after insertion deletes the entry, so no
                                        // pending row is left behind.
                                        resolver.delete(uri, null, null);
                                        Log.e("BaiChatFragment", "saveBlobWithMediaStore failed", e);
                                    }
                                }
                            } else {
                                try {
                                    File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    // Below API 29 the file is written directly to the public
                                    // Downloads directory, which is created if missing. If the
                                    // directory neither exists nor can be made, saved stays false.
                                    if (downloadsDir.exists() || downloadsDir.mkdirs()) {
                                        File file = BaiChatFragment.uniqueFile(downloadsDir, fileName);
                                        FileOutputStream outputStream = new FileOutputStream(file);
                                        try {
                                            BaiChatFragment.writeDataUrlToStream(dataUrl, commaIndex, outputStream);
                                        } catch (Throwable th) {
                                            CloseableKt.closeFinally(outputStream, th);
                                            throw th;
                                        }
                                        outputStream.close();
                                        saved = true;
                                    }
                                } catch (Exception e) {
                                    // The failure is logged and swallowed, and saved stays false.
                                    Log.e("BaiChatFragment", "saveBlobToLegacyDownloads failed", e);
                                }
                            }
                            // True only when the whole payload was written and, on API 29 and
                            // later, the pending flag was cleared.
                            return Boolean.valueOf(saved);
                        }
                        return Boolean.FALSE;
                    }
                }
                return Boolean.FALSE;
            }
        }
    }
}
