// Stand-in for the Flutter engine's accessibility bridge, which no registry here serves: it sends
// accessibility events for the virtual nodes of a root view; the message handler holds the bridge.
package io.flutter.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

class AccessibilityBridge(
    @JvmField val rootAccessibilityView: View,
) {
    // An event of that type for that virtual node of the root view.
    fun obtainAccessibilityEvent(
        virtualViewId: Int,
        eventType: Int,
    ): AccessibilityEvent {
        val event = AccessibilityEvent(eventType)
        event.packageName = rootAccessibilityView.context.packageName
        event.setSource(rootAccessibilityView, virtualViewId)
        return event
    }

    /**
     * Sends even when accessibility is off, unlike Flutter's.
     */
    fun sendAccessibilityEvent(event: AccessibilityEvent) {
        rootAccessibilityView.parent.requestSendAccessibilityEvent(rootAccessibilityView, event)
    }

    fun sendAccessibilityEvent(
        virtualViewId: Int,
        eventType: Int,
    ) {
        sendAccessibilityEvent(obtainAccessibilityEvent(virtualViewId, eventType))
    }
}

class AccessibilityMessageHandler(
    @JvmField val bridge: Any?,
)
