package app.net

import app.ui.callbacks.y_2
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
import androidx.emoji2.text.b0_2
import androidx.emoji2.text.r_2
import androidx.emoji2.text.s_2
import androidx.fragment.app.e1_2
import androidx.fragment.app.j0_2
import androidx.lifecycle.k0_2
import androidx.lifecycle.o0_2
import androidx.viewpager2.widget.ViewPager2
import b3.i
import com.google.android.material.behavior.SwipeDismissBehavior
import d4.e0_2
import d4.v_2
import f1.n1_2
import f1.p0_2
import app.chat.ui.c1_2
import app.chat.ui.f2_2
import app.chat.ui.w1_2
import app.chat.ui.y1_2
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
import k.f_2
import k.g_2
import k.k_2
import k.m_2
import l.d2_2
import n0.e_2
import n0.o_2
import n0.q1_2
import o0.n_2
import o4.j_2
import u3.l_2

// Shared implementation of several callbacks; [kind] selects the behaviour and [value] holds its target.
class NetworkCache : o0_2, s_2, n1_2, l_2, d2_2, n_2, k_2, l.n_2, o_2, e_2 {
    @JvmField
    val kind: Int

    @JvmField
    var value: Any? = null

    constructor(i: Int) {
        kind = i
        when(i){
            8 -> {
                value = Any()
                val mainLooper = Looper.getMainLooper()
                Handler(mainLooper, d3.e_2(this))
            }
            21 -> {
                value = if (Build.VERSION.SDK_INT >= 26) {
                    o0.f_2(this)
                } else {
                    o0.e_2(this)
                }
            }
            23 -> {
                val linkedSet: MutableSet<Any> = mutableSetOf()
                value = linkedSet
            }
            24 -> {
                val accessOrder = true
                // The third argument selects access order, so iteration runs from least to most
                // recently used entry.
                val linkedMap: MutableMap<Any, Any> = LinkedHashMap(0, 0.75f, accessOrder)
                value = linkedMap
            }
            25 -> {
                val hashSet : MutableSet<Any> = HashSet()
                value = hashSet
            }
        }
    }

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        this.value = value
    }

    constructor(initializers: Array<a1.d_2>) : this(1){
        this.value = initializers
    }

    constructor(editText: EditText) : this(27){
        this.value = r_2(editText)
    }

    constructor(asyncExecutor: l4.a_2) : this(20){
        val poolSize = 0
        val maxPoolSize = Int.MAX_VALUE
        val keepAliveTime: Long = 60
        val unit = TimeUnit.SECONDS
        val workQueue: BlockingQueue<Runnable> = SynchronousQueue()

        // With no core threads and a SynchronousQueue, each task runs on an idle thread or a new
        // one; pool size is unbounded and threads idle for 60 seconds are ended.
        this.value = ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, unit, workQueue, asyncExecutor);
    }

    constructor(value: ContentInfo) : this(19){
        this.value = value
    }

    override fun q(modelClass: Class<*>, factory: a1.c_2): androidx.lifecycle.m0_2 {
        var viewModel: k0_2? = null
        for(i in value as Array<*>){
            if((i as a1.d_2).a == modelClass){
                viewModel = k0_2()
            }
        }
        // Throws IllegalArgumentException naming the class when no initializer matches.
        requireNotNull(viewModel) { "No initializer set for given class ${modelClass.name}" }

        return viewModel
    }

    override fun c(): Any {
        return this
    }

    override fun l(): Int {
        val info = value as ContentInfo
        return info.flags
    }

    override fun n(): ContentInfo {
        val info = value as ContentInfo
        return info
    }

    override fun d(): ClipData {
        val info = value as ContentInfo
        return info.getClip()
    }

    override fun r(): Int {
        val info = value as ContentInfo
        return info.source
    }

    override fun toString(): String {
        return when(kind){
            19 -> {
                "ContentInfoCompat{" + value as ContentInfo + "}"
            }
            else -> {super.toString()}
        }
    }

    fun findHolder(position: Int): o0.d_2? {
        return null
    }

    fun findAnimator(position: Int): o0.d_2? {
        return null
    }

    override fun g(): Int {
        val manager = value as f1.o0_2
        return manager.n - manager.E()
    }

    override fun o(index: Int): View? {
        val manager = value as f1.o0_2
        return manager.u(index)
    }

    override fun j(view: View): Int {
        var margin = view.layoutParams as p0_2
        val insets = (view.layoutParams as p0_2).b
        // The left edge is widened by the inset and the margin; left 100, inset 8, margin 4 gives
        // 88.
        return view.left - insets.left - margin.leftMargin
    }

    override fun s(view: View): Int {
        var margin = view.layoutParams as p0_2
        val insets = (view.layoutParams as p0_2).b
        return view.right + insets.right + margin.rightMargin
    }

    // Continuation written out by hand: label 0 starts the status query, label 1 resumes with its result.
    fun fetchData(site: y1_2, continuation: n3.c_2): Any? {
        val state: f2_2
        // The sign bit of k marks a reused continuation; it is cleared so that k holds the plain
        // label before dispatch.
        if (continuation is f2_2 && continuation.k and Int.MIN_VALUE != 0) {
            continuation.k -= Int.MIN_VALUE
            state = continuation
        } else {
            state = f2_2(this, continuation)
        }
        var result: Any? = state.i
        when (state.k) {
            0 -> {
                s4.l_2.T(result)
                state.k = 1
                val d = e0_2.a
                result = v_2.p(j4.d_2.h, c1_2(site, this, null, 1), state)
                // While the query is suspended the marker is returned as is; the call resumes
                // through label 1 with the result.
                if (result == m3.a_2.COROUTINE_SUSPENDED) {
                    return result
                }
            }
            1 -> s4.l_2.T(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Only AVAILABLE yields true; any other status yields false.
        return (w1_2.AVAILABLE).equals(result)
    }

    @Throws(IOException::class)
    fun writeToCache(url: String, stream: InputStream, type: b_2): File {
        // The file is written under the temp name, which getCachedFile never looks up, so a
        // half-written download is never returned as a cache hit.
        val file = File(getCacheDir(), buildCacheFileName(url, type, true))
        // Both streams are closed even when the copy throws; a failed copy can leave a partial
        // temp file behind.
        stream.use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
                output.flush()
            }
        }
        return file
    }

    fun getCachedFile(url: String): File? {
        // Lookup order is JSON, then ZIP, then GZIP; the first existing file wins when several
        // formats exist for one URL.
        val jsonFile = File(getCacheDir(), buildCacheFileName(url, b_2.JSON, false))
        if (jsonFile.exists()) {
            return jsonFile
        }
        val zipFile = File(getCacheDir(), buildCacheFileName(url, b_2.ZIP, false))
        if (zipFile.exists()) {
            return zipFile
        }
        val gzipFile = File(getCacheDir(), buildCacheFileName(url, b_2.GZIP, false))
        if (gzipFile.exists()) {
            return gzipFile
        }
        return null
    }

    fun getCacheDir(): File {
        val app = value as y_2
        val cacheDir = File((app.g as Context).cacheDir, "lottie_network_cache")
        // A plain file sitting at the directory path is deleted first, since mkdirs cannot create
        // a directory over it.
        if (cacheDir.isFile) {
            cacheDir.delete()
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    override fun i(view: View, insets: q1_2): q1_2 {
        when (kind){
            18 -> {
                val behaviorHost = this.value as m2.e_2
                // The previous listener is removed before a new one is stored, so at most one
                // stays registered.
                if (behaviorHost.s != null) {
                    behaviorHost.l.Y.remove(behaviorHost.s)
                }
                val listener = m2.d_2(behaviorHost.o, insets)
                behaviorHost.s = listener
                listener.e(behaviorHost.window)
                val callbacks = behaviorHost.l.Y
                if (!callbacks.contains(listener)) {
                    callbacks.add(listener)
                }
                return insets
            }

            else -> {
                val rootHost = (value as CoordinatorLayout)
                val impl = insets.a
                // Work is skipped when the insets equal the last ones applied.
                if (!Objects.equals(rootHost.s, insets)) {
                    rootHost.s = insets
                    val isTopInsetApplied = insets.d() > 0
                    rootHost.t = isTopInsetApplied
                    // Drawing stays on while a top inset exists or a background is set.
                    rootHost.setWillNotDraw(if (isTopInsetApplied || rootHost.background != null) false else true)
                    if (!impl.m()) {
                        val count: Int = rootHost.getChildCount()
                        for (i in 0 until count) {
                            val child: View = rootHost.getChildAt(i)
                            if (child.fitsSystemWindows && (child.layoutParams as z.d_2).a != null) {
                                if (impl.m()) {
                                    break
                                }
                            }
                        }
                    }
                    rootHost.requestLayout()
                }
                return insets
            }

        }
    }

    override fun e(view: View): Boolean {
        when (kind){
            15 -> {
                val host = value as SwipeDismissBehavior<*>
                if (host.v(view)) {
                    val direction =
                        if (view.layoutDirection == 1) 1 else 0
                    val direction2: Int = host.d
                    // Slide the view out towards the swipe direction and hide it.
                    val offset: Int = if (direction2 == 0 && direction != 0)
                        -view.width
                    else if (direction2 != 1 || direction != 0)
                        view.width
                    else
                        -view.width

                    // Direction 0 moves the view right in LTR and left in RTL, direction 1 the
                    // reverse, any other value right; alpha 0 hides it.
                    view.offsetLeftAndRight(offset)
                    view.alpha = 0.0f
                    return true
                }
                return false
            }
            else -> {
                val pager = view as ViewPager2
                val host = value as androidx.emoji2.text.y_2
                val target = pager.currentItem + 1
                val viewPager = host.i as ViewPager2
                // A page change happens only when w is set, yet the call still reports true.
                if (viewPager.w) {
                    viewPager.c(target, true)
                }
                return true
            }
        }
    }

    override fun m(menu: m_2, log: MenuItem): Boolean {
        val callbacks = (value as ActionMenuView).E
        if (callbacks != null) {
            for (provider in (((callbacks as NetworkCache).value as Toolbar).L.b as CopyOnWriteArrayList<j0_2>)) {
                // The first provider whose o() is true ends the loop with true.
                if (provider.a.o()) {
                    return true
                }
            }
        }
        return false
    }

    fun handleResult(requestCode: Int, resultCode: Int, data: Bundle?): Boolean {
        return false
    }

    override fun k(error: Any?): Any {
        val manager = value as j_2
        manager.d()
        return h3.f_2.c
    }

    override fun t(menu: m_2) {
        val activity = (value as ActionMenuView).z
        if (activity != null) {
            activity.t(menu)
        }
    }

    override fun f(menu: m_2, item: MenuItem) {
        val ref = value as g_2
        ref.k_3.removeCallbacksAndMessages(menu)
    }

    fun wrapInterceptor(fragment: b3.d_2): b3.d_2 {
        if (fragment is b3.j_2) {
            return fragment
        }
        val response = fragment;
        return b3.b_2(-(value as i).i(), response)
    }

    override fun a(listener: m_2, item: k.o_2) {
        val menuHost = value as g_2
        var nextKey: f_2? = null
        // The null token clears every pending callback, not only this menu's.
        menuHost.k_3.removeCallbacksAndMessages(null)
        val queue = menuHost.m
        val itemCount = queue.size
        var index = -1
        var i = 0

        while (true) {
            if (i >= itemCount) break
            if (listener === (queue[i] as f_2).b) {
                index = i
                break
            }
            ++i
        }

        if (index != -1) {
            ++index
            val handlerTask = menuHost.k_3
            if (index < queue.size) {
                nextKey = queue[index] as f_2
            }

            // The task runs 200 ms later with the listener as token; nextKey stays null when the
            // listener is the last entry.
            handlerTask.postAtTime(k.e_2(this, nextKey, item, listener), listener, SystemClock.uptimeMillis() + 200)
        }
    }

    override fun p(): Int {
        val manager = value as f1.o0_2
        return manager.D()
    }

    override fun h(startPosition: CharSequence, attrs: Int, emojiAdded: Int, length: b0_2): Boolean {
        if (TextUtils.equals(startPosition.subSequence(attrs, emojiAdded), value as String)
        ) {
            // The low two bits of c are kept and bit 4 is set: c = 11 becomes 3 or 4 = 7.
            length.c = length.c and 3 or 4
            // Returning false ends the search once the span equals value.
            return false
        }
        return true
    }


    companion object {
        @JvmField
        var instance: NetworkCache? = null

        @JvmStatic
        fun buildCacheFileName(value: String, type: b_2, temp: Boolean): String {
            var cacheFileName: String
            var fileExtension = type.f
            fileExtension = if (temp) ".temp$fileExtension" else fileExtension

            // Every character outside [A-Za-z0-9_] is dropped, so URLs that differ only in
            // punctuation map to the same cache name.
            cacheFileName = Regex("\\W+").replace(value, "")

            val prefix = "lottie_cache_"
            // The name is capped so that name plus extension stays within 242 characters; a
            // 5-character extension leaves 237 for the name.
            val mapExtension = 242 - fileExtension.length
            if (cacheFileName.length > mapExtension) {
                try {
                    // An over-long name becomes its MD5 digest as 32 hex characters, which keeps
                    // distinct long URLs apart where truncation would merge them.
                    val digest = MessageDigest.getInstance("MD5")
                    val bytes = digest.digest(cacheFileName.toByteArray())
                    val sb = StringBuilder()
                    for (b in bytes) {
                        sb.append(String.format("%02x", b))
                    }
                    cacheFileName = sb.toString()
                } catch (e: NoSuchAlgorithmException) {
                    // Without MD5 the name is cut to the cap instead, so long URLs sharing a
                    // prefix share a file.
                    cacheFileName = cacheFileName.substring(0, mapExtension)
                }
            }

            return e1_2.k(prefix, cacheFileName, fileExtension)
        }

    }
}
