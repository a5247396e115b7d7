/*
 * Checks the view-side wrapper modes under Robolectric. Accessibility messages must become events
 * for virtual node 7 of a root view, sent up through its parent's delegate, with every message
 * answered null. Insets must be stored on a CoordinatorLayout and decide whether it draws and lays
 * out again. A node provider must find no nodes.
 */
package plugin.bridge

import accessibility.NodeProviderApi26

import android.content.Context
import android.graphics.Insets
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import holders.BridgeState

import io.flutter.view.AccessibilityBridge
import io.flutter.view.AccessibilityMessageHandler

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import viewcompat.InsetsSnapshot

@RunWith(RobolectricTestRunner::class)
class ViewTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun accessibilityMessagesSendEventsAndAllAreRepliedNull() {
        shadowOf(context.getSystemService(AccessibilityManager::class.java)).setEnabled(true)
        val events = ArrayList<AccessibilityEvent>()
        val root = View(context)
        val parent = FrameLayout(context)
        parent.addView(root)
        // parent needs a parent of its own, since ViewGroup.requestSendAccessibilityEvent returns
        // false without asking the delegate when its parent is null.
        FrameLayout(context).addView(parent)
        parent.accessibilityDelegate =
            object : View.AccessibilityDelegate() {
                override fun onRequestSendAccessibilityEvent(
                    host: ViewGroup,
                    child: View,
                    event: AccessibilityEvent,
                ): Boolean {
                    // Returning true lets the event go on up to the outer layout; the event is
                    // recorded either way.
                    events.add(event)
                    return true
                }
            }
        val state = BridgeState(null, null, null, 0)
        // The bridge sends its events for virtual nodes of root, so they reach parent's delegate.
        state.accessibilityHandler = AccessibilityMessageHandler(AccessibilityBridge(root))
        // With tag 30, the wrapper answers accessibility messages from this state.
        val wrapper = TaggedWrapper(30, state)
        val replies = ArrayList<Any?>()
        for (type in listOf("tap", "longPress", "focus")) {
            // Each of the three messages targets node 7, and each reply callback adds its reply to
            // the same list.
            wrapper.onMessage(hashMapOf("type" to type, "nodeId" to 7)) { replies.add(it) }
        }
        wrapper.onMessage(hashMapOf("type" to "announce", "data" to hashMapOf("message" to "hello"))) { replies.add(it) }
        // The first three event types follow the message order, and the announcement comes last.
        assertEquals(listOf(1, 2, 8, AccessibilityEvent.TYPE_ANNOUNCEMENT), events.map { it.eventType })
        // getVirtualDescendantId takes the virtual id out of the packed source node id, so each of
        // the first three events points at node 7.
        assertEquals(List(3) { 7 }, events.take(3).map { AccessibilityNodeInfo.getVirtualDescendantId(it.sourceNodeId) })
        // The announcement's text is the message string from the data map.
        assertEquals(listOf("hello"), events[3].text.map { it.toString() })
        // A state with no accessibility handler, and a tap with no nodeId, must still be answered.
        TaggedWrapper(30, BridgeState(null, null, null, 0)).onMessage(hashMapOf("type" to "tap")) { replies.add(it) }
        // Five replies, all null: four from the first state and one from the bare one.
        assertEquals(List(5) { null }, replies)
    }

    @Test
    fun insetsAreStoredAndDecideDrawing() {
        val layout = CoordinatorLayout(context)
        // layout() clears the force-layout flag, so isLayoutRequested further down holds only if
        // applying the insets asked for a new layout.
        layout.measure(0, 0)
        layout.layout(0, 0, 0, 0)
        val wrapper = TaggedWrapper(31, layout)
        val top = InsetsSnapshot(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build())
        // The same snapshot object is returned and stored as lastInsets.
        assertSame(top, wrapper.onApplyInsets(layout, top))
        assertSame(top, layout.lastInsets)
        // ViewGroups start with willNotDraw true, so false here means the top inset of 24 turned
        // drawing on.
        assertFalse(layout.willNotDraw())
        assertTrue(layout.isLayoutRequested)
        wrapper.onApplyInsets(layout, InsetsSnapshot(WindowInsets.Builder().build()))
        // Empty insets have a top of 0, and the layout goes back to not drawing.
        assertTrue(layout.willNotDraw())
    }

    @Test
    fun nodeProviderAnswersNoNode() {
        // A wrapper given only tag 0 delegates to a NodeProviderApi26, whose calls go back through
        // the wrapper's lookups and actions.
        val provider = TaggedWrapper(0).delegate as NodeProviderApi26
        // No node exists for id 1, so creation gives null and the click is refused.
        assertNull(provider.createAccessibilityNodeInfo(1))
        assertFalse(provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null))
    }
}
