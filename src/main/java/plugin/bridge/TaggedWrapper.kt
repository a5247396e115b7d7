/*
 * A single class plays one of several roles: the integer kind picks the role, and delegate holds
 * the object that role works on. Each constructor fixes the kind and builds or stores a matching
 * delegate. Each interface method casts delegate to the type its role needs, so calling a method
 * that belongs to another role fails at the cast. The roles include forwarding engine messages,
 * wrapping or building ContentInfo, applying window insets to a CoordinatorLayout, answering
 * channel calls and accessibility messages, a one-way binder call, running a value stream, and a
 * versioned state cell updated by compare-and-set.
 */
package plugin.bridge

import accessibility.LegacyNodeProvider
import accessibility.NodeInfo
import accessibility.NodeProviderApi26

import binder.BinderProxy

import callbacks.CallTarget

import channels.MessageReply
import channels.PlatformHooks
import channels.ReplyingResult

import content.ContentInfoHelper

import dart.EngineListener
import dart.EngineMessenger
import dart.EngineReply

import engine.TaskQueueHandle

import flow.AtomicState
import flow.ValueSink
import flow.ValueStream

import flowsupport.GuardedSink
import flowsupport.Markers

import gmsapi.ApiHost
import gmsapi.ApiSettings
import gmsapi.ClientAction

import handlers.HandlerHost

import holders.BridgeState

import inputcontent.InputContentApi25

import messaging.BasicHandler
import messaging.BinaryHandler
import messaging.CallChannel
import messaging.CallHandler
import messaging.ChannelCall
import messaging.ChannelResult
import messaging.Messenger
import messaging.QueueOptions
import messaging.ReplyCallback
import messaging.StandardCodec
import messaging.TextCodec

import model.ParcelRequest

import plugins.Attachable

import remote.RemoteClient
import remote.ServiceProxy

import store.DataState
import store.FailedState
import store.FinalState
import store.ForwardingSink
import store.StoreState
import store.Unset

import tasks.CompletionSource

import viewcompat.ContentBuilder
import viewcompat.ContentDetails
import viewcompat.ContentPayload
import viewcompat.InsetsListener
import viewcompat.InsetsSnapshot

import android.content.ClipData
import android.content.ClipDescription
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.gms.common.internal.BaseGmsClient

import io.flutter.view.AccessibilityBridge
import io.flutter.view.AccessibilityMessageHandler

import java.nio.ByteBuffer
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONException
import org.json.JSONObject

// The kind selects which role an instance plays; the delegate holds the object that role works on.
class TaggedWrapper(
    val kind: Int,
    var delegate: Any?,
) : InsetsListener,
    ValueStream,
    ContentDetails,
    ContentBuilder,
    Attachable,
    BinaryHandler,
    Messenger,
    ClientAction,
    BasicHandler,
    CallHandler {
    /**
     * Delegate stays null and the flag is not kept, so methods that cast delegate fail until
     * something assigns it.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Builds the delegate from the kind alone. Kind 24 gets the state cell that getState and
     * setState use. Kind 22 gets a counter. Any other kind gets a node provider that is handed
     * this instance.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            24 -> {
                // The cell starts at Unset, so the first setState always stores its argument,
                // because the Unset branch returns newState.
                delegate = AtomicState(Unset.instance)
            }

            22 -> {
                delegate = AtomicInteger()
            }

            else -> {
                // The provider class is picked by API level: NodeProviderApi26 on Android O (26)
                // and above, the legacy one below.
                delegate =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NodeProviderApi26(this)
                    } else {
                        LegacyNodeProvider(this)
                    }
            }
        }
    }

    /**
     * Kind 17 holds the content URI, description and optional link URI. On API 25 and above they
     * go into InputContentApi25, and below that into a BridgeState with the same three values and
     * 5.
     */
    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri?) : this(17, null) {
        delegate =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                InputContentApi25(contentUri, description, linkUri)
            } else {
                BridgeState(contentUri, description, linkUri, 5)
            }
    }

    /**
     * Kind 1 stores the suspend block that collectInto runs.
     */
    constructor(block: suspend ValueSink.() -> Unit) : this(1, block)

    /**
     * Kind 8 wraps a finished ContentInfo, which the getters, getWrapped and toString read.
     */
    constructor(info: ContentInfo) : this(8, info)

    /**
     * Kind 7 holds a ContentInfo.Builder made from the clip and source. setExtras, setLinkUri,
     * setFlags and build all require this kind.
     */
    constructor(data: ClipData, source: Int) : this(7, ContentInfoHelper.createBuilder(data, source))

    /**
     * Kind 19 keeps only the host; the settings are not stored.
     */
    constructor(host: ApiHost, settings: ApiSettings) : this(19, host)

    /**
     * Kind 27 leaves delegate null and registers a HandlerHost built on this instance as the
     * handler of the "flutter/keyboard" method channel, using the standard codec.
     */
    constructor(messenger: Messenger) : this(27, null) {
        val handlerHost = HandlerHost(this)
        CallChannel(messenger, "flutter/keyboard", StandardCodec.instance).setCallHandler(handlerHost)
    }

    /**
     * The messenger methods below all cast delegate to EngineMessenger and pass through. send
     * passes a null reply, setMessageHandler a null task queue.
     */
    override fun sendWithReply(
        channel: String,
        buffer: ByteBuffer?,
        reply: ReplyCallback?,
    ) {
        (delegate as EngineMessenger).send(channel, buffer, reply)
    }

    /**
     * Requires kind 8 or another ContentInfo delegate.
     */
    override fun getClip(): ClipData = (delegate as ContentInfo).clip

    override fun handleBinary(
        buffer: ByteBuffer?,
        reply: EngineReply,
    ) {
        TextCodec.decode(buffer)
        (delegate as EngineListener).javaClass
    }

    /**
     * Finishes the builder and wraps the result in a new kind-8 instance through the ContentInfo
     * constructor, then in a ContentPayload.
     */
    override fun build(): ContentPayload = ContentPayload(TaggedWrapper((delegate as ContentInfo.Builder).build()))

    override fun getFlags(): Int = (delegate as ContentInfo).flags

    override fun send(
        channel: String,
        buffer: ByteBuffer?,
    ) {
        (delegate as EngineMessenger).send(channel, buffer, null)
    }

    /**
     * Work is done only when the insets differ from the ones the layout last stored; identical
     * insets return at once.
     */
    override fun onApplyInsets(
        view: View,
        insets: InsetsSnapshot,
    ): InsetsSnapshot {
        val layout = delegate as CoordinatorLayout
        // Objects.equals also covers the first call, when lastInsets may still be null.
        if (!Objects.equals(layout.lastInsets, insets)) {
            layout.lastInsets = insets
            // A status bar background is drawn only for a positive top inset. For example, a top
            // inset of 24 sets it true and 0 sets it false.
            layout.drawStatusBarBackground = insets.topInset() > 0
            // The view skips drawing only when there is neither a status bar background nor a
            // background drawable, so either one keeps onDraw running.
            layout.setWillNotDraw(!layout.drawStatusBarBackground && layout.background == null)
            val impl = insets.impl
            if (!impl.isConsumed()) {
                for (index in 0 until layout.childCount) {
                    val childAt = layout.getChildAt(index)
                    if (childAt.fitsSystemWindows && (childAt.layoutParams as CoordinatorParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                }
            }
            // Asks for a new layout pass so children are measured against the new insets.
            layout.requestLayout()
        }
        // The same insets object goes back to the caller unchanged.
        return insets
    }

    /**
     * Registers on the engine with no task queue, unlike setQueuedMessageHandler below.
     */
    override fun setMessageHandler(
        channel: String,
        handler: BinaryHandler?,
    ) {
        (delegate as EngineMessenger).setHandler(channel, handler, null)
    }

    /**
     * Returns the wrapped ContentInfo itself, with no copy made here.
     */
    override fun getWrapped(): ContentInfo = delegate as ContentInfo

    override fun setExtras(bundle: Bundle?) {
        ContentInfoHelper.applyExtras(delegate as ContentInfo.Builder, bundle)
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoHelper.applyLinkUri(delegate as ContentInfo.Builder, uri)
    }

    override fun getSource(): Int = (delegate as ContentInfo).source

    override fun setQueuedMessageHandler(
        channel: String,
        handler: BinaryHandler?,
        taskQueue: TaskQueueHandle?,
    ) {
        (delegate as EngineMessenger).setHandler(channel, handler, taskQueue)
    }

    /**
     * The reply path depends on the kind: 28 handles localization, and any kind other than 26 and
     * 28 handles mouse cursors.
     */
    override fun onMethodCall(
        call: ChannelCall,
        result: ChannelResult,
    ) {
        when (kind) {
            26 -> {
                (delegate as CallTarget).javaClass
            }

            28 -> {
                val host = delegate as HandlerHost
                // With no localization handler, the call gets no result of any kind.
                if (host.localizationHandler != null) {
                    val method = call.method
                    // Only this method name is served; every other name gets notImplemented.
                    if (method == "Localization.getStringResource") {
                        val arguments = call.arguments as JSONObject
                        try {
                            val key = arguments.getString("key")
                            var locale: String? = null
                            // The locale argument is optional and passes as null when absent.
                            if (arguments.has("locale")) {
                                locale = arguments.getString("locale")
                            }
                            val value = (host.localizationHandler as PlatformHooks).getStringResource(key, locale)
                            (result as ReplyingResult).success(value)
                        } catch (e: JSONException) {
                            val message = e.message
                            (result as ReplyingResult).error("error", message, null)
                        }
                    } else {
                        (result as ReplyingResult).notImplemented()
                    }
                }
            }

            else -> {
                val hooks = delegate as PlatformHooks
                // With no cursor handler nothing replies. Method names other than
                // "activateSystemCursor" also get no reply.
                if (hooks.cursorHandler != null) {
                    try {
                        val method = call.method
                        if (method == "activateSystemCursor") {
                            // The cursor kind is read from a map argument and may be null if the
                            // key is absent.
                            val cursorKind = (call.arguments as HashMap<*, *>)["kind"] as String?
                            try {
                                (hooks.cursorHandler as PlatformHooks).activateSystemCursor(cursorKind)
                            } catch (e: Exception) {
                                // This covers failures inside the cursor handler itself; other
                                // failures reach the outer catch and get "Unhandled error: ".
                                val message = "Error when setting cursors: " + e.message
                                (result as ReplyingResult).error("error", message, null)
                                // The early return keeps the call from also getting success(true)
                                // after the error.
                                return
                            }
                            (result as ReplyingResult).success(true)
                        }
                    } catch (e: Exception) {
                        // Catches the rest, such as a ClassCastException when the arguments are
                        // not a HashMap.
                        val message = "Unhandled error: " + e.message
                        (result as ReplyingResult).error("error", message, null)
                    }
                }
            }
        }
    }

    /**
     * The queue comes straight from the engine messenger; setQueuedMessageHandler can then receive
     * it.
     */
    override fun createTaskQueue(options: QueueOptions): TaskQueueHandle = (delegate as EngineMessenger).makeTaskQueue(options)

    /**
     * Always returns false, whatever the node and action.
     */
    fun performAction(
        nodeId: Int,
        action: Int,
        bundle: Bundle?,
    ): Boolean = false

    /**
     * Sends the stored request over the client's binder as a one-way call and then completes the
     * task with a null result.
     */
    override fun perform(
        client: Any?,
        completion: Any?,
    ) {
        val gmsClient: BaseGmsClient = client as RemoteClient
        val source = completion as CompletionSource
        val proxy: BinderProxy = gmsClient.getService() as ServiceProxy
        // The parcel comes from the platform pool and goes back through recycle in the finally
        // block below.
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.descriptor)
        val request = delegate as ParcelRequest?
        if (request == null) {
            // A leading 0 or 1 tells the receiver whether a request object follows, so a null
            // request writes only the 0.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        try {
            // FLAG_ONEWAY means no reply parcel is expected, hence the null. If transact throws,
            // the exception propagates and the result below is never set.
            proxy.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
        source.setResult(null)
    }

    /**
     * Reads a map with "type", optional "data" and, for node events, a top-level "nodeId". With no
     * accessibility handler it replies null at once and does nothing else.
     */
    override fun onMessage(
        message: Any?,
        reply: MessageReply,
    ) {
        val state = delegate as BridgeState
        if (state.accessibilityHandler == null) {
            reply.reply(null)
        } else {
            val map = message as HashMap<*, *>
            val type = map["type"] as String
            val data = map["data"] as HashMap<*, *>?
            when (type) {
                "announce" -> {
                    // "announce" and "tooltip" read their text from the data map; a null message
                    // does nothing.
                    val text = data!!["message"] as String?
                    if (text != null) {
                        val handler = state.accessibilityHandler as AccessibilityMessageHandler
                        // On API 36 and above a warning is logged first, and the announcement is
                        // still made.
                        if (Build.VERSION.SDK_INT >= 36) {
                            Log.w(
                                "AccessibilityBridge",
                                "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\n" +
                                    "Flutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\n" +
                                    "Android documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)",
                            )
                        }
                        (handler.bridge as AccessibilityBridge).rootAccessibilityView.announceForAccessibility(text)
                    }
                }

                "tooltip" -> {
                    val text = data!!["message"] as String?
                    if (text != null) {
                        val handler = state.accessibilityHandler as AccessibilityMessageHandler
                        // From API 28 on nothing is sent here.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            val bridge = handler.bridge as AccessibilityBridge
                            val event = bridge.obtainAccessibilityEvent(0, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                            event.text.add(text)
                            bridge.sendAccessibilityEvent(event)
                        }
                    }
                }

                "longPress" -> {
                    // longPress, tap and focus each send one event type for the given node, and a
                    // missing nodeId skips the event.
                    val nodeId = map["nodeId"] as Int?
                    if (nodeId != null) {
                        val handler = state.accessibilityHandler as AccessibilityMessageHandler
                        (handler.bridge as AccessibilityBridge).sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_LONG_CLICKED)
                    }
                }

                "tap" -> {
                    val nodeId = map["nodeId"] as Int?
                    if (nodeId != null) {
                        val handler = state.accessibilityHandler as AccessibilityMessageHandler
                        (handler.bridge as AccessibilityBridge).sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_CLICKED)
                    }
                }

                "focus" -> {
                    val nodeId = map["nodeId"] as Int?
                    if (nodeId != null) {
                        val handler = state.accessibilityHandler as AccessibilityMessageHandler
                        (handler.bridge as AccessibilityBridge).sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                }
            }
            // Every message handled with a handler present, including an unknown type, is answered
            // with null.
            reply.reply(null)
        }
    }

    override fun setFlags(flags: Int) {
        ContentInfoHelper.applyFlags(delegate as ContentInfo.Builder, flags)
    }

    /**
     * Returns null for every node id, as does lookupFallbackAt below.
     */
    fun lookupFallback(nodeId: Int): NodeInfo? = null

    fun lookupFallbackAt(nodeId: Int): NodeInfo? = null

    /**
     * Kind 1 runs its stored block against a GuardedSink bound to the current coroutine context.
     * Every other kind wraps the sink and hands collection to a HandlerHost delegate.
     */
    override suspend fun collectInto(sink: ValueSink) {
        if (kind != 1) {
            val forwarding = ForwardingSink(sink, 0)
            (delegate as HandlerHost).collectInto(forwarding)
        } else {
            val context = kotlin.coroutines.coroutineContext
            val guarded = GuardedSink(sink, context)
            try {
                @Suppress("UNCHECKED_CAST")
                val block = delegate as suspend ValueSink.() -> Unit
                guarded.block()
            } finally {
                // Releases the guard even when the block throws or is cancelled.
                guarded.release()
            }
        }
    }

    fun getState(): StoreState? {
        val holder = delegate as AtomicState
        // The raw value is read through the shared updater, not through a getter.
        val current = AtomicState.updater.get(holder)
        // The marker is stored in place of a null state.
        return (if (current === Markers.NULL_VALUE) null else current) as StoreState?
    }

    /**
     * Replaces the current state under these rules. A FailedState or Unset is always replaced. A
     * DataState is replaced only by a strictly higher version: current 3 and new 4 stores 4, while
     * new 3 keeps 3. A FinalState is never replaced. A stored null matches no branch and throws.
     */
    fun setState(newState: StoreState) {
        // Retries until the compare-and-set succeeds.
        while (true) {
            val holder = delegate as AtomicState
            val marker = Markers.NULL_VALUE
            val raw = AtomicState.updater.get(holder)
            val current = if (raw === marker) null else raw
            val next =
                when (current) {
                    is FailedState -> newState
                    Unset.instance -> newState
                    is DataState ->
                        if (newState.version > current.version) {
                            newState
                        } else {
                            current
                        }
                    is FinalState -> current
                    else -> throw NoWhenBranchMatchedException()
                }
            // Null is turned back into the marker so the expected value matches what the cell
            // actually holds.
            val expected =
                if (current == null) {
                    marker
                } else {
                    current
                }
            val update =
                if (next == null) {
                    marker
                } else {
                    next
                }
            // If another writer changed the cell between the read and this call, the loop reads
            // again and decides again from the newer value.
            if (holder.compareAndSet(expected, update)) {
                break
            }
        }
    }

    /**
     * Kind 5 prints its string in angle brackets, so "abc" gives "<abc>" and null gives "<null>".
     * Kind 8 wraps the ContentInfo text as ContentInfoCompat{...}. Other kinds use the default.
     */
    override fun toString(): String =
        when (kind) {
            5 -> "<" + delegate as String? + ">"
            8 -> "ContentInfoCompat{" + delegate as ContentInfo? + "}"
            else -> super.toString()
        }
}
