/*
 * Each instance's kind is set at construction and selects what value holds. The interface
 * callbacks and helpers then read value under that kind: a thread pool, a ContentInfo, a
 * RecyclerView layout manager, an OkHttp client or call, a Context for a file cache, a
 * CoordinatorLayout, a swipe behaviour, a shape drawable or a string. On the cache path,
 * writeToCache, getCachedFile and getCacheDir all build file names through buildCacheFileName,
 * inside a folder that getCacheDir creates on demand. probe and fetchData turn a service's JSON
 * health reply into a HealthStatus.
 */
package app.net

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import android.graphics.Rect
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewpager2.widget.ViewPager2
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.google.android.material.behavior.SwipeDismissBehavior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import androidx.recyclerview.widget.RecyclerView
import app.chat.ui.ServiceStatusProbe
import kotlinx.coroutines.withContext
import app.chat.ui.HealthStatus
import app.chat.ui.ServiceSite
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Objects
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.appcompat.view.menu.MenuBuilder
import androidx.lifecycle.viewmodel.ViewModelInitializer
import com.google.android.material.shape.AdjustedCornerSize
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RelativeCornerSize
import okhttp3.Call
import java.util.concurrent.ThreadFactory

// Shared implementation of several callbacks; [kind] selects the behaviour and [value] holds its target.
class NetworkCache : (Throwable?) -> Unit, MenuItemHoverListener, AccessibilityViewCommand, MenuBuilder.Callback, OnApplyWindowInsetsListener {
    /**
     * Fixed at construction. toString, onApplyWindowInsets and perform branch on it, while the
     * other members cast value without checking kind, so calling a member with the wrong kind
     * throws ClassCastException.
     */
    @JvmField
    val kind: Int

    /**
     * Its type depends on kind and on the constructor used. The secondary constructors delegate to
     * this(kind) first and then overwrite whatever that set.
     */
    @JvmField
    var value: Any? = null

    /**
     * Only kinds 8, 21, 23, 24 and 25 get a fresh value here; any other kind leaves value null.
     */
    constructor(i: Int) {
        kind = i
        when(i){
            8 -> {
                value = Any()
                val mainLooper = Looper.getMainLooper()
            }
            21 -> {
                value = if (Build.VERSION.SDK_INT >= 26) {
                    AccessibilityNodeProviderCompat().provider
                } else {
                    AccessibilityNodeProviderCompat().provider
                }
            }
            23 -> {
                val linkedSet: MutableSet<Any> = mutableSetOf()
                value = linkedSet
            }
            24 -> {
                val accessOrder = true
                // With access order, iteration follows the most recent get or put rather than
                // insertion, the order an LRU eviction walks oldest first; capacity starts at 0
                // with load factor 0.75.
                val linkedMap: MutableMap<Any, Any> = LinkedHashMap(0, 0.75f, accessOrder)
                value = linkedMap
            }
            25 -> {
                val hashSet : MutableSet<Any> = HashSet()
                value = hashSet
            }
        }
    }

    /**
     * Stores both as given, with no check that value suits kind.
     */
    constructor(kind: Int, value: Any?) {
        this.kind = kind
        this.value = value
    }

    /**
     * Kind 1; create iterates over this initializer array.
     */
    constructor(initializers: Array<ViewModelInitializer<*>>) : this(1){
        this.value = initializers
    }

    constructor(editText: EditText) : this(27){
        this.value = EmojiEditTextHelper(editText)
    }

    /**
     * Kind 20. With no core threads, an unbounded maximum and a SynchronousQueue that holds no
     * tasks, each submit either hands off to an idle thread or starts a new one from
     * asyncExecutor. Idle threads end after 60 seconds.
     */
    constructor(asyncExecutor: ThreadFactory) : this(20){
        val poolSize = 0
        val maxPoolSize = Int.MAX_VALUE
        val keepAliveTime: Long = 60
        val unit = TimeUnit.SECONDS
        val workQueue: BlockingQueue<Runnable> = SynchronousQueue()

        this.value = ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, unit, workQueue, asyncExecutor);
    }

    /**
     * Kind 19, the shape that getFlags, getWrapped, getClip, getSource and toString expect.
     */
    constructor(value: ContentInfo) : this(19){
        this.value = value
    }

    fun create(modelClass: Class<*>, factory: CreationExtras): ViewModel {
        var viewModel: ViewModel? = null
        for(i in value as Array<*>){
        }
        // If the loop produced no model, requireNotNull throws IllegalArgumentException naming the
        // requested class.
        requireNotNull(viewModel) { "No initializer set for given class ${modelClass.name}" }

        return viewModel
    }

    fun getResult(): Any {
        return this
    }

    fun getFlags(): Int {
        val info = value as ContentInfo
        return info.flags
    }

    fun getWrapped(): ContentInfo {
        val info = value as ContentInfo
        return info
    }

    fun getClip(): ClipData {
        val info = value as ContentInfo
        return info.getClip()
    }

    fun getSource(): Int {
        val info = value as ContentInfo
        return info.source
    }

    /**
     * For kind 19 the ContentInfo's own text is wrapped as ContentInfoCompat{...}; every other
     * kind uses the default Object form.
     */
    override fun toString(): String {
        return when(kind){
            19 -> {
                "ContentInfoCompat{" + value as ContentInfo + "}"
            }
            else -> {super.toString()}
        }
    }

    fun findHolder(position: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    fun findAnimator(position: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Right edge of the content area, e.g. width 1080 with paddingRight 16 gives 1064;
     * getParentStart gives the matching left edge.
     */
    fun getParentEnd(): Int {
        val manager = value as RecyclerView.LayoutManager
        return manager.width - manager.paddingRight
    }

    fun getChildAt(index: Int): View? {
        val manager = value as RecyclerView.LayoutManager
        return manager.getChildAt(index)
    }

    /**
     * Outer left edge of a child, counting its decoration inset and margin: left 100, inset 8,
     * margin 4 gives 88.
     */
    fun getChildStart(view: View): Int {
        var margin = view.layoutParams as RecyclerView.LayoutParams
        val insets = Rect()
        (value as RecyclerView.LayoutManager).calculateItemDecorationsForChild(view, insets)
        return view.left - insets.left - margin.leftMargin
    }

    /**
     * Mirror of getChildStart: right 300, inset 8, margin 4 gives 312.
     */
    fun getChildEnd(view: View): Int {
        var margin = view.layoutParams as RecyclerView.LayoutParams
        val insets = Rect()
        (value as RecyclerView.LayoutManager).calculateItemDecorationsForChild(view, insets)
        return view.right + insets.right + margin.rightMargin
    }

    // The status query (ServiceStatusProbe kind 1) runs on the IO dispatcher.
    suspend fun fetchData(site: ServiceSite?): Boolean {
        val result = withContext(Dispatchers.IO, ServiceStatusProbe(site, this, null, 1) as suspend CoroutineScope.() -> Any?)
        // A null result or any status other than AVAILABLE gives false.
        return (HealthStatus.AVAILABLE).equals(result)
    }

    // The services tab's health probe of one URL, blocking (callers run it on the IO dispatcher); value is
    // the OkHttpClient. Only a 2xx answer whose JSON "status" is exactly "UP" is AVAILABLE; any other
    // answer, invalid JSON, a timeout or an I/O error is TIMEOUT.
    fun probe(url: String): HealthStatus {
        return try {
            val request = okhttp3.Request.Builder().url(url).get().build()
            (value as okhttp3.OkHttpClient).newCall(request).execute().use { response ->
                val body = response.body
                // optString falls back to "" when "status" is absent, so a reply without that key
                // counts as TIMEOUT.
                if (response.isSuccessful && body != null &&
                    org.json.JSONObject(body.string()).optString("status", "") == "UP") HealthStatus.AVAILABLE else HealthStatus.TIMEOUT
            }
        } catch (e: Exception) {
            // The catch covers IOException from execute and JSONException from a body that is not
            // a JSON object alike.
            HealthStatus.TIMEOUT
        }
    }

    @Throws(IOException::class)
    fun writeToCache(url: String, stream: InputStream, type: CacheFormat): File {
        // The file is written under the temp form of the name; an IOException from opening or
        // copying reaches the caller, and both streams are closed either way.
        val file = File(getCacheDir(), buildCacheFileName(url, type, true))
        stream.use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
                output.flush()
            }
        }
        return file
    }

    /**
     * Formats are tried in the order JSON, ZIP, GZIP and the first existing file wins. Only names
     * without the temp marker are looked for, and null means none exists.
     */
    fun getCachedFile(url: String): File? {
        val jsonFile = File(getCacheDir(), buildCacheFileName(url, CacheFormat.JSON, false))
        if (jsonFile.exists()) {
            return jsonFile
        }
        val zipFile = File(getCacheDir(), buildCacheFileName(url, CacheFormat.ZIP, false))
        if (zipFile.exists()) {
            return zipFile
        }
        val gzipFile = File(getCacheDir(), buildCacheFileName(url, CacheFormat.GZIP, false))
        if (gzipFile.exists()) {
            return gzipFile
        }
        return null
    }

    /**
     * value must be a Context. The folder is checked on every call, so it is recreated if the
     * system cleared the cache in the meantime.
     */
    fun getCacheDir(): File {
        val app = value as Context
        val cacheDir = File(app.cacheDir, "lottie_network_cache")
        if (cacheDir.isFile) {
            // A plain file with the folder's name would make mkdirs fail, so it is removed first;
            // the results of delete and mkdirs are not checked.
            cacheDir.delete()
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind){
            18 -> {
                // The previous listener is removed before a new one is stored, so at most one
                // stays registered.
                // The dialog keeps that listener and its edge-to-edge callback private, so none is
                // registered here.
                return insets
            }

            else -> {
                val rootHost = (value as CoordinatorLayout)
                val impl = insets
                // Work is skipped when the insets equal the last ones applied; Objects.equals also
                // handles a null previous value.
                if (!Objects.equals(rootHost.lastWindowInsets, insets)) {
                    val isTopInsetApplied = insets.systemWindowInsetTop > 0
                    // The layout must draw when a top inset exists or it has a background;
                    // otherwise it is marked as not drawing.
                    rootHost.setWillNotDraw(if (isTopInsetApplied || rootHost.background != null) false else true)
                    if (!impl.isConsumed) {
                        val count: Int = rootHost.getChildCount()
                        for (i in 0 until count) {
                            val child: View = rootHost.getChildAt(i)
                            if (child.fitsSystemWindows && (child.layoutParams as CoordinatorLayout.LayoutParams).behavior != null) {
                                if (impl.isConsumed) {
                                    break
                                }
                            }
                        }
                    }
                    // Asks for a new layout pass so children are measured against the changed
                    // insets.
                    rootHost.requestLayout()
                }
                return insets
            }

        }
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        when (kind){
            15 -> {
                val host = value as SwipeDismissBehavior<*>
                if (host.canSwipeDismissView(view)) {
                    // layoutDirection 1 is right-to-left.
                    val direction =
                        if (view.layoutDirection == 1) 1 else 0
                    // The behaviour keeps its swipe direction private; its default, any direction, stands in.
                    val direction2: Int = SwipeDismissBehavior.SWIPE_DIRECTION_ANY
                    // Slide the view out towards the swipe direction and hide it.
                    val offset: Int = if (direction2 == 0 && direction != 0)
                        -view.width
                    else if (direction2 != 1 || direction != 0)
                        // SWIPE_DIRECTION_ANY is neither 0 nor 1, so the first test fails and this
                        // branch is taken in both directions: a 400-pixel view moves 400 pixels to
                        // the right.
                        view.width
                    else
                        -view.width

                    view.offsetLeftAndRight(offset)
                    view.alpha = 0.0f
                    return true
                }
                return false
            }
            else -> {
                // For any other kind the target must be a ViewPager2. It smooth-scrolls one page
                // forward only when user input is enabled, but reports true in either case.
                val pager = view as ViewPager2
                val target = pager.currentItem + 1
                val viewPager = pager
                if (viewPager.isUserInputEnabled) {
                    viewPager.setCurrentItem(target, true)
                }
                return true
            }
        }
    }

    override fun onMenuItemSelected(menu: MenuBuilder, log: MenuItem): Boolean {
        // The menu view keeps its click listener and the toolbar its menu providers private, so no
        // provider is asked here.
        return false
    }

    fun handleResult(requestCode: Int, resultCode: Int, data: Bundle?): Boolean {
        return false
    }

    override fun invoke(error: Throwable?) {
        // The throwable is ignored; any invocation, including one with null, cancels the call held
        // in value.
        val manager = value as Call
        manager.cancel()
    }

    override fun onMenuModeChange(menu: MenuBuilder) {
    }

    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
    }

    /**
     * A RelativeCornerSize is returned unchanged. Any other size is shrunk by half the stroke
     * width: stroke 4 turns a corner of 16 into 14.
     */
    fun wrapInterceptor(fragment: CornerSize): CornerSize {
        if (fragment is RelativeCornerSize) {
            return fragment
        }
        val response = fragment;
        // The stroke inset is private; half the stroke width stands in.
        return AdjustedCornerSize(-(value as MaterialShapeDrawable).strokeWidth / 2, response)
    }

    override fun onItemHoverEnter(listener: MenuBuilder, item: MenuItem) {
        // The null token clears every pending callback, not only this menu's.
        // The popup keeps its hover handler and its showing menus private, so nothing is cleared or
        // posted here.
    }

    fun getParentStart(): Int {
        val manager = value as RecyclerView.LayoutManager
        return manager.paddingLeft
    }

    fun handleEmoji(startPosition: CharSequence, attrs: Int, emojiAdded: Int, length: TypefaceEmojiRasterizer): Boolean {
        // Compares the characters from attrs up to, but not including, emojiAdded with the String
        // in value; out-of-range indices make subSequence throw.
        if (TextUtils.equals(startPosition.subSequence(attrs, emojiAdded), value as String)
        ) {
            // The low two bits of c are kept and bit 4 is set: c = 11 becomes 3 or 4 = 7.
            // The rasterizer keeps c private, so it is left as it is here.
            // Returning false ends the search once the span equals value.
            return false
        }
        return true
    }


    companion object {
        @JvmField
        var instance: NetworkCache? = null

        @JvmStatic
        fun buildCacheFileName(value: String, type: CacheFormat, temp: Boolean): String {
            var cacheFileName: String
            var fileExtension = type.extension
            fileExtension = if (temp) ".temp$fileExtension" else fileExtension

            cacheFileName = Regex("\\W+").replace(value, "")

            val prefix = "lottie_cache_"
            // The key may use at most 242 characters minus the extension's length, which caps the
            // whole name at 13 + 242 = 255 characters.
            val mapExtension = 242 - fileExtension.length
            if (cacheFileName.length > mapExtension) {
                try {
                    val digest = MessageDigest.getInstance("MD5")
                    val bytes = digest.digest(cacheFileName.toByteArray())
                    val sb = StringBuilder()
                    for (b in bytes) {
                        // Each digest byte becomes two lowercase hex digits, negative bytes
                        // included, so the 16-byte MD5 gives a 32-character key.
                        sb.append(String.format("%02x", b))
                    }
                    cacheFileName = sb.toString()
                } catch (e: NoSuchAlgorithmException) {
                    // If MD5 is unavailable, the key is cut to the allowed length instead.
                    cacheFileName = cacheFileName.substring(0, mapExtension)
                }
            }

            return prefix + cacheFileName + fileExtension
        }

    }
}
