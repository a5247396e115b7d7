// Stand-in for androidx's CoordinatorLayout, which keeps the two fields the bridge uses private:
// a plain ViewGroup with just the last insets and whether to draw the status bar background.
package androidx.coordinatorlayout.widget

import android.content.Context
import android.view.ViewGroup

import viewcompat.InsetsSnapshot

open class CoordinatorLayout(
    context: Context,
) : ViewGroup(context) {
    @JvmField var lastInsets: InsetsSnapshot? = null

    @JvmField var drawStatusBarBackground: Boolean = false

    /**
     * Lays out nothing, unlike androidx's.
     */
    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
    ) {
    }
}
