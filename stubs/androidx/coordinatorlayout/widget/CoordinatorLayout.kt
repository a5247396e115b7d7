// Stand-in for androidx's CoordinatorLayout. The published class has no fields `v` (the last
// insets applied, the project's own InsetsSnapshot) and `w` (whether a top inset shows), which
// the bridge reads and writes, so this is a plain ViewGroup with just those two fields.
package androidx.coordinatorlayout.widget

import android.content.Context
import android.view.ViewGroup

import viewcompat.InsetsSnapshot

open class CoordinatorLayout(
    context: Context,
) : ViewGroup(context) {
    @JvmField var v: InsetsSnapshot? = null

    @JvmField var w: Boolean = false

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
    ) {
    }
}
