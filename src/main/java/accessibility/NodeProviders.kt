/*
 * Backs the platform's accessibility node provider with a TaggedWrapper. Node creation and focus
 * lookups return the info of the NodeInfo that the wrapper's lookup yields, or null when it yields
 * none. Actions pass straight through, with the wrapper's Boolean as the result.
 */
package accessibility

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider

import plugin.bridge.TaggedWrapper

// Answers the platform's node queries from the wrapper.
open class LegacyNodeProvider(
    private val compat: TaggedWrapper,
) : AccessibilityNodeProvider() {
    override fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfo? = compat.lookupFallback(virtualViewId)?.info

    override fun findFocus(focus: Int): AccessibilityNodeInfo? = compat.lookupFallbackAt(focus)?.info

    override fun performAction(
        virtualViewId: Int,
        action: Int,
        arguments: Bundle?,
    ): Boolean = compat.performAction(virtualViewId, action, arguments)
}

class NodeProviderApi26(
    compat: TaggedWrapper,
) : LegacyNodeProvider(compat)

class NodeInfo(
    val info: AccessibilityNodeInfo,
)
