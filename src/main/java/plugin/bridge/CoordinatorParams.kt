package plugin.bridge

import android.view.ViewGroup

// The layout parameters of a coordinator's child, with the behavior attached to it.
class CoordinatorParams(
    width: Int,
    height: Int,
) : ViewGroup.LayoutParams(width, height) {
    /**
     * Untyped and null until a behavior is attached.
     */
    var behavior: Any? = null
}
