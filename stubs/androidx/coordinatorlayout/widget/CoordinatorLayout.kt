// Stand-in for androidx's CoordinatorLayout, which keeps the last insets applied (here the
// project's own InsetsSnapshot) and whether to draw the status bar background private: a plain
// ViewGroup with just those two fields, which the bridge reads and writes.
package androidx.coordinatorlayout.widget

import android.content.Context
import android.view.ViewGroup

import viewcompat.InsetsSnapshot

open class CoordinatorLayout(
    context: Context,
) : ViewGroup(context) {
    @JvmField var lastInsets: InsetsSnapshot? = null

    @JvmField var drawStatusBarBackground: Boolean = false

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
    ) {
    }
}
