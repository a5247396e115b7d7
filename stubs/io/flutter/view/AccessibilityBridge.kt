// Stand-in for the Flutter engine's accessibility bridge, which no registry here serves: k_2 sends
// accessibility events for the virtual nodes of a root view, a_2 is the message handler holding it.
package io.flutter.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

class k_2(
    @JvmField val a: View,
) {
    // An event of that type for that virtual node of the root view.
    fun d(
        virtualViewId: Int,
        eventType: Int,
    ): AccessibilityEvent {
        val event = AccessibilityEvent(eventType)
        event.packageName = a.context.packageName
        event.setSource(a, virtualViewId)
        return event
    }

    fun h(event: AccessibilityEvent) {
        a.parent.requestSendAccessibilityEvent(a, event)
    }

    fun g(
        virtualViewId: Int,
        eventType: Int,
    ) {
        h(d(virtualViewId, eventType))
    }
}

class a_2(
    @JvmField val a_3: Any?,
)
