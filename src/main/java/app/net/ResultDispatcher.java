/*
 * Bundles many unrelated callbacks into one class. Each instance stores a kind tag and a target
 * object chosen by its constructor, and most instance methods cast target to the type they need. A
 * method called on an instance built for another role therefore throws ClassCastException. The
 * roles are: parsing downloaded animations through a NetworkCache, building ContentInfo payloads,
 * resuming a suspended upload with its response, answering scroll, fling and layout queries,
 * relaying menu events, and recording profile install results. toString is the only method that
 * reads kind.
 */
package app.net;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Path;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import android.view.ViewConfiguration;
import androidx.core.view.ViewConfigurationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.SpecialEffectsController;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.viewpager2.widget.ViewPager2;

import accessibility.ViewCommand;
import androidx.activity.result.ActivityResultCallback;
import activityresult.ResultData;
import animation.CompositionFactory;
import animation.CompositionResult;
import app.chat.ui.HttpResult;
import androidx.core.os.CancellationSignal;
import checks.ParamChecks;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import http.ConnectionStore;
import kotlinx.coroutines.CancellableContinuation;
import androidx.emoji2.text.EmojiCompat;
import menu.MenuBuilderCallback;
import menu.MenuCallback;
import menu.MenuModel;
import menu.SubMenuModel;
import com.airbnb.lottie.network.LottieNetworkFetcher;
import paging.PageListener;
import profile.InstallCallback;
import recycler.BoundsCallback;
import recycler.ItemLayoutParams;
import recycler.LayoutManagerBase;
import okhttp3.Call;
import shapes.TrimPathContent;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tasks.TaskScheduler;
import okio.Buffer;
import okio.BufferedSource;
import util.ContentInfoHelper;
import util.LogHelper;
import util.PathUtils;
import viewcompat.ContentBuilder;
import viewcompat.ContentPayload;
import viewcompat.FlingTarget;
import widget.ActionMenuHelper;
import widget.MenuItemHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

public class ResultDispatcher implements ActivityResultCallback<Object>, CancellationSignal.OnCancelListener, PageListener, BoundsCallback, MenuCallback, MenuItemHandler, MenuBuilderCallback, ContentBuilder, InstallCallback, ViewCommand, FlingTarget {
    /**
     * Role tag set by each constructor: 0 for the cache-backed parser, 1 for the application
     * context, 20 for a content builder, 22 for a collection item, 25 for input content; the int
     * constructors store whatever value they are given.
     */
    public final int kind;
    /**
     * The object the current role works on. Its type must match what the called method casts it
     * to, and it stays null after the (int, boolean) constructor.
     */
    public Object target;

    public ResultDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Backs parseAnimation; only the cache is kept as the target.
     */
    public ResultDispatcher(NetworkCache networkCache, LottieNetworkFetcher loaderOptions) {
        this.kind = 0;
        this.target = networkCache;
    }

    /**
     * Kind 27 starts with an empty list for applyPathMatrices to read; any other value gets a
     * ConnectionStore on the shared TaskScheduler.
     */
    public ResultDispatcher(int i) {
        this.kind = i;
        switch (i) {
            case 27:
                this.target = new ArrayList();
                return;
            default:
                ParamChecks.checkNotNull(TimeUnit.MINUTES, "timeUnit");
                ConnectionStore connectionStore = new ConnectionStore(TaskScheduler.shared);
                this.target = connectionStore;
                return;
        }
    }

    /**
     * Returns normally only for an empty list. A list with any element throws
     * NullPointerException, and a null list fails on the iterator call.
     */
    public static void throwIfNotEmpty(List list) {
        Iterator it = list.iterator();
        if (it.hasNext()) {
            throw new NullPointerException();
        }
    }

    /**
     * Stored under kind 22. obtain takes row index, row span, column index, column span, heading
     * and selected, so the arguments are reordered and heading is always false: (true, 2, 3, 1, 1)
     * becomes obtain(2, 1, 3, 1, false, true).
     */
    public static ResultDispatcher createCollectionItem(boolean selected, int rowIndex, int columnIndex, int rowSpan, int columnSpan) {
        return new ResultDispatcher(22, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    /**
     * Walks the list from last to first and trims the path once for each non-null, visible entry,
     * so later entries are applied first. Start and end are percentages scaled to fractions, and
     * the offset is degrees scaled to turns: start 25, end 75 and offset 90 become 0.25, 0.75 and
     * 0.25.
     */
    public void applyPathMatrices(Path path) {
        ArrayList<TrimPathContent> arrayList = (ArrayList) this.target;
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            TrimPathContent trimPath = arrayList.get(size);
            Matrix matrix = PathUtils.sharedMatrix;
            if (trimPath != null && !trimPath.hidden) {
                PathUtils.applyTrim(path, trimPath.start.getFloatValue() / 100.0f, trimPath.end.getFloatValue() / 100.0f, trimPath.offset.getFloatValue() / 360.0f);
            }
        }
    }

    /**
     * Needs a FragmentActivity target and only forwards to its onStateNotSaved.
     */
    public void flushMeasure() {
        ((FragmentActivity) this.target).onStateNotSaved();

    }

    /**
     * A zero velocity returns false and leaves the view alone. Any other velocity is truncated
     * toward zero before the fling, so 1234.9 becomes 1234. A value such as 0.5 still returns
     * true, but flings with 0.
     */
    @Override
    public boolean flingScroll(float velY) {
        if (velY == 0.0f) {
            return false;
        }
        stopScroll();
        ((NestedScrollView) this.target).fling((int) velY);
        return true;
    }

    /**
     * Never handles the item: it only fails fast on a null toolbar target and always returns
     * false.
     */
    @Override
    public boolean onToolbarMenuItem(MenuModel menuItem, MenuItem item) {
        ((Toolbar) this.target).getClass();
        return false;
    }

    /**
     * Kind 14 expects a String target and puts it in angle brackets, so id becomes <id>; other
     * kinds use Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 14:
                return '<' + ((String) this.target) + '>';
            default:
                return super.toString();
        }
    }

    /**
     * Each of the three page callbacks ignores its event.
     */
    @Override
    public void onPageScrolledStub(int position, float positionOffset) {

    }

    @Override
    public void onPageSelectedStub(int index) {

    }

    @Override
    public void onPageStubChanged(int state) {

    }


    /**
     * Returns the platform's scaled vertical scroll factor for the view's context, negated: a
     * factor of 64 yields -64.
     */
    @Override
    public float getScrollFactor() {
        Context context = ((NestedScrollView) this.target).getContext();
        return -ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(context), context);
    }

    @Override
    public View getChildAt(int index) {
        return ((LayoutManagerBase) this.target).getChildAtIndex(index);
    }

    /**
     * Reports the target's top padding, which marks where the usable area starts.
     */
    @Override
    public int getCurrentStateCount() {
        return ((LayoutManagerBase) this.target).getPaddingTopValue();
    }

    /**
     * The usable area ends at the height minus the bottom padding: a height of 1000 with bottom
     * padding 40 gives 960.
     */
    @Override
    public int getRemainingScroll() {
        LayoutManagerBase layoutManager = (LayoutManagerBase) this.target;

        return layoutManager.height - layoutManager.getPaddingBottomValue();
    }


    /**
     * Extends the child's bottom edge by its decoration inset and its bottom margin; the layout
     * params must be ItemLayoutParams. A bottom of 500 with inset 8 and margin 12 gives 520.
     */
    @Override
    public int getBottomInset(View router) {
        ViewGroup.MarginLayoutParams layoutParams = (ItemLayoutParams) router.getLayoutParams();
        return router.getBottom() + ((ItemLayoutParams) router.getLayoutParams()).decorInsets.bottom + layoutParams.bottomMargin;
    }


    /**
     * The same calculation going upward: a top of 100 with inset 4 and margin 6 gives 90.
     */
    @Override
    public int getTopInset(View child) {
        ViewGroup.MarginLayoutParams layoutParams = (ItemLayoutParams) child.getLayoutParams();
        return child.getTop() - ((ItemLayoutParams) child.getLayoutParams()).decorInsets.top - layoutParams.topMargin;
    }

    @Override
    public void stopScroll() {
        // The running fling lives in the view's private scroller; there is no public way to abort it.
    }

    /**
     * Keeps the application context rather than the context passed in; a null context throws
     * NullPointerException here.
     */
    public ResultDispatcher(Context context) {
        this.kind = 1;
        this.target = context.getApplicationContext();
    }

    /**
     * Needs a SpecialEffectsController.Operation target and cancels it.
     */
    @Override
    public void onCancel() {
        ((SpecialEffectsController.Operation) this.target).cancel();
    }

    /**
     * Moves one page back with smooth scrolling only while user input is enabled, yet returns true
     * in both cases. From item 0 the requested index is -1, which is passed to setCurrentItem as
     * it is.
     */
    @Override
    public boolean onPreviousPage(View view) {
        ViewPager2 pager = (ViewPager2) view;


        int targetItem = pager.getCurrentItem() - 1;

        ViewPager2 viewPager = pager;
        if (viewPager.isUserInputEnabled()) {
            viewPager.setCurrentItem(targetItem, true);
        }

        return true;
    }

    /**
     * The target is the continuation suspended on this upload. It gets the failure only while
     * active, so a cancelled or already resumed continuation is left untouched.
     */
    public void onUploadFailure(Call call, IOException e) {
        CancellableContinuation pending = (CancellableContinuation) this.target;

        if (pending.isActive()) {
            pending.resumeWith(ResultKt.createFailure(e));
        }
    }

    /**
     * Caps the body at 65536 bytes in two checks. A declared length above the cap fails at once.
     * An unknown length, which is -1, passes on to the second check.
     */
    public void onUploadResponse(Call call, Response reply) {
        CancellableContinuation pending = (CancellableContinuation) this.target;
        try {
            String bodyContent;
            try {
                ResponseBody responseBody = reply.body();
                if (responseBody != null && responseBody.contentLength() > 65536) {
                    throw new IOException("Mobile auth response is too large");
                }

                BufferedSource source = responseBody != null ? responseBody.source() : null;
                if (source != null) {
                    // Buffers one byte past the cap. A 70000-byte body leaves at least 65537 bytes
                    // buffered and is rejected; a 1000-byte body leaves exactly 1000.
                    source.request(65537L);
                }

                long bodyLength = 0;
                Buffer bufferedSource = source != null ? source.buffer() : null;
                if (bufferedSource != null) {
                    bodyLength = bufferedSource.size();
                }
                // If the buffer holds no more than the cap after 65537 bytes were asked for, the
                // source has run out. The buffer then holds the whole body, and readUtf8 returns
                // all of it. A missing body becomes the empty string.
                if (bodyLength > 65536) {
                    throw new IOException("Mobile auth response is too large");
                } else {
                    bufferedSource = source != null ? source.buffer() : null;
                    bodyContent = bufferedSource != null ? bufferedSource.readUtf8() : null;
                    if (bodyContent == null) {
                        bodyContent = "";
                    }

                    // The HttpResult carries the status code and the body and goes only to a
                    // continuation that is still active.
                    if (pending.isActive()) {
                        pending.resumeWith(new HttpResult(reply.code(), bodyContent));
                    }
                }

            } catch (Throwable inner) {
                // Closes the reply, keeping the original failure as the cause.
                CloseableKt.closeFinally(reply, inner);
                // Any error closes the reply before it is rethrown. An IOException, including the
                // size errors, then reaches the outer catch and fails the continuation. Other
                // throwables leave this method.
                throw inner;
            }
            // Reached only on success; on failure the reply was already closed above.
            reply.close();
        } catch (IOException e) {
            if (pending.isActive()) {
                pending.resumeWith(ResultKt.createFailure(e));
            }
        }
    }

    /**
     * For the helper's own root menu, returns false without notifying anyone. Any other menu must
     * be a SubMenuModel. After null checks on its item and on the helper, the event goes to the
     * helper's callback, and the result is false when no callback is set.
     */
    @Override
    public boolean onMenuClosed(MenuModel menu) {
        ActionMenuHelper checker = (ActionMenuHelper) this.target;

        if (menu == checker.menu) {
            return false;
        }
        ((SubMenuModel) menu).menuItem.getClass();
        checker.getClass();
        MenuCallback callback = checker.callback;
        return callback != null && callback.onMenuClosed(menu);
    }

    @Override
    public void onMenuPrepared(MenuModel menu) {
        Toolbar toolbar = (Toolbar) this.target;

        if (toolbar.isOverflowMenuShowing()) {
            return;
        }

        // The toolbar keeps its menu providers private, so none is notified here.
    }

    /**
     * A submenu first closes its parent's root menu, passing false. The helper's callback, when
     * set, then receives the event for every menu.
     */
    @Override
    public void onMenuVisibility(MenuModel menu, boolean visibility) {
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
        }
        MenuCallback callback = ((ActionMenuHelper) this.target).callback;
        if (callback != null) {
            callback.onMenuVisibility(menu, visibility);
        }
    }

    /**
     * Names the result code for the log; codes not listed, such as 9, leave the message empty.
     * Only codes 6, 7 and 8 are logged as errors, with args cast to Throwable, so for those codes
     * args must be a Throwable or null. Every code is then stored as the receiver's result code.
     */
    @Override
    public void onProfileInstallResult(int code, Object args) {
        String message = "";
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }

        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", message, (Throwable) args);
        }

        ((ProfileInstallReceiver) this.target).setResultCode(code);
    }

    public void b(EmojiCompat.MetadataRepoLoaderCallback listener) {
        ThreadFactory factory = Executors.defaultThreadFactory();
        // The pool has no core threads, at most one worker, an unbounded queue and a 15-second
        // idle timeout. With core timeout allowed, it keeps no thread while idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), factory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The loading task itself is private to emoji2, so nothing is queued.
    }

    @Override
    public ContentPayload build() {
        // Builds the platform ContentInfo from the target builder and wraps it, through
        // NetworkCache, in a ContentPayload.
        return new ContentPayload(new NetworkCache(((ContentInfo.Builder) this.target).build()));
    }

    @Override
    public void onActivityResult(Object activityResultRaw) {
        // Only casts the raw result, so anything other than ResultData throws ClassCastException.
        ResultData activityResult = (ResultData) activityResultRaw;

        // Results are matched to requests in launch order, oldest first. With no pending request,
        // the result is dropped with a warning.
        // A request whose fragment id no longer resolves drops the result with a warning.
        // The fragment manager keeps its queue of launched requests private, so no request is
        // matched here and the result is dropped.
    }

    /**
     * These three setters forward to ContentInfoHelper on the ContentInfo.Builder target made by
     * the (ClipData, int) constructor.
     */
    @Override
    public void setLinkUri(Uri uri) {
        ContentInfoHelper.setLinkUri((ContentInfo.Builder) this.target, uri);
    }

    @Override
    public void setExtras(Bundle extra) {
        ContentInfoHelper.setExtras((ContentInfo.Builder) this.target, extra);
    }

    @Override
    public void setFlagsValue(int v2) {
        ContentInfoHelper.setFlags((ContentInfo.Builder) this.target, v2);
    }

    /**
     * Sets only the kind; target stays null.
     */
    public ResultDispatcher(int i, boolean z) {
        this.kind = i;
    }

    /**
     * On every SDK level the target is a PlatformInputContent built from the two URIs and the
     * description, under kind 25.
     */
    public ResultDispatcher(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.kind = 25;
        if (Build.VERSION.SDK_INT >= 25) {
            this.target = new inputcontent.PlatformInputContent(uri, clipDescription, uri2);
            return;
        }
        inputcontent.PlatformInputContent contentHolder = new inputcontent.PlatformInputContent(uri, clipDescription, uri2);
        this.target = contentHolder;
    }

    /**
     * The target is a platform ContentInfo.Builder for the clip and source. The setters above fill
     * it, and build finishes it.
     */
    public ResultDispatcher(ClipData clip, int source) {
        this.kind = 20;
        this.target = ContentInfoHelper.createBuilder(clip, source);
    }

    /**
     * Picks a format, may cache the stream, then parses it. The url argument is read as the
     * content type and defaults to application/json when null. json is read as an address: the
     * part before the first ? is checked for a .lottie or .tgs ending.
     */
    public CompositionResult parseAnimation(Context context, String json, InputStream fileInputStream, String url, String fileName) throws IOException {
        NetworkCache networkCache = (NetworkCache) this.target;
        // Check if the contentType is a ZIP archive
        String contentType = url != null ? url : "application/json";
        // Zip is checked first, so a zip content type takes this branch even for a .tgs path. With
        // no content type, json a/b.lottie?v=2 splits to a/b.lottie and selects ZIP.
        if (contentType.contains("application/zip") ||
                contentType.contains("application/x-zip") ||
                contentType.contains("application/x-zip-compressed") ||
                json.split("\\?")[0].endsWith(".lottie")) {

            LogHelper.debug();
            CacheFormat cacheFormat = CacheFormat.ZIP;

            CompositionResult composition;

            // With a file name, the stream is first written to the cache and then parsed back from
            // the cached file, with json as the cache key. Without one, it is parsed straight from
            // the stream with no key.
            if (fileName != null) {
                File file = networkCache.writeToCache(json, fileInputStream, cacheFormat);
                ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
                composition = CompositionFactory.fromZipStream(context, zipInputStream, json);
            } else {
                ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
                composition = CompositionFactory.fromZipStream(context, zipInputStream, null);
            }

            // If fileName is present and composition is successful, rename the cache file
            if (fileName != null && composition.value != null) {
                // A successful parse promotes the cached file: every .temp in its absolute path is
                // removed to form the final name, so /c/n.temp becomes /c/n.
                String folderName = NetworkCache.buildCacheFileName(json, cacheFormat, true);
                File fName = new File(networkCache.getCacheDir(), folderName);
                File newFile = new File(fName.getAbsolutePath().replace(".temp", ""));
                boolean rename = fName.renameTo(newFile);
                newFile.toString();
                LogHelper.debug();
                // A failed rename only logs a warning; the parsed composition is still returned.
                if (!rename) {
                    LogHelper.warning("Unable to rename cache file " + fName.getAbsolutePath() + " to " + newFile.getAbsolutePath() + ".");
                }
            }

            return composition;
        } else if (contentType.contains("application/gzip") ||
                contentType.contains("application/x-gzip") ||
                json.split("\\?")[0].endsWith(".tgs")) {

            LogHelper.debug();
            // Chosen by a gzip content type or a .tgs path. The flow matches the zip branch,
            // except that the stream, cached or not, is gunzipped and parsed as JSON.
            CacheFormat cacheFormat = CacheFormat.GZIP;

            CompositionResult composition;

            if (fileName != null) {
                File file = networkCache.writeToCache(json, fileInputStream, cacheFormat);
                GZIPInputStream gzipInputStream = new GZIPInputStream(new FileInputStream(file));
                composition = CompositionFactory.fromJsonStream(gzipInputStream, json);
            } else {
                GZIPInputStream gzipInputStream = new GZIPInputStream(fileInputStream);
                composition = CompositionFactory.fromJsonStream(gzipInputStream, null);
            }

            // If fileName is present and composition is successful, rename the cache file
            if (fileName != null && composition.value != null) {
                String folderName = NetworkCache.buildCacheFileName(json, cacheFormat, true);
                File fName = new File(networkCache.getCacheDir(), folderName);
                File newFile = new File(fName.getAbsolutePath().replace(".temp", ""));
                boolean rename = fName.renameTo(newFile);
                newFile.toString();
                LogHelper.debug();
                if (!rename) {
                    LogHelper.warning("Unable to rename cache file " + fName.getAbsolutePath() + " to " + newFile.getAbsolutePath() + ".");
                }
            }

            return composition;
        } else {
            // Anything else, including the application/json default, is parsed as plain JSON with
            // the same caching and rename steps.
            LogHelper.debug();
            // Handle JSON content
            CacheFormat cacheFormat = CacheFormat.JSON;

            CompositionResult composition;

            if (fileName != null) {
                File file = networkCache.writeToCache(json, fileInputStream, cacheFormat);
                composition = CompositionFactory.fromJsonStream(new FileInputStream(file.getAbsolutePath()), json);
            } else {
                composition = CompositionFactory.fromJsonStream(fileInputStream, null);
            }

            // If fileName is present and composition is successful, rename the cache file
            if (fileName != null && composition.value != null) {
                String folderName = NetworkCache.buildCacheFileName(json, cacheFormat, true);
                File fName = new File(networkCache.getCacheDir(), folderName);
                File newFile = new File(fName.getAbsolutePath().replace(".temp", ""));
                boolean rename = fName.renameTo(newFile);
                newFile.toString();
                LogHelper.debug();
                if (!rename) {
                    LogHelper.warning("Unable to rename cache file " + fName.getAbsolutePath() + " to " + newFile.getAbsolutePath() + ".");
                }
            }

            return composition;
        }

    }
}
