package viewcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsets

interface ContentDetails {
    fun getClip(): ClipData

    fun getFlags(): Int

    fun getSource(): Int

    fun getWrapped(): ContentInfo
}

interface ContentBuilder {
    fun build(): ContentPayload

    fun setExtras(bundle: Bundle?)

    fun setLinkUri(uri: Uri?)

    fun setFlags(flags: Int)
}

// Holds the details of the content that a builder built.
class ContentPayload(
    val details: ContentDetails,
)

interface InsetsListener {
    fun onApplyInsets(
        view: View,
        insets: InsetsSnapshot,
    ): InsetsSnapshot
}

// Wraps the platform insets; two snapshots are equal when their insets are.
class InsetsSnapshot(
    val impl: WindowInsets,
) {
    fun topInset(): Int = impl.systemWindowInsetTop

    /**
     * Equality and hash both come from the wrapped WindowInsets, so they stay consistent.
     */
    override fun equals(other: Any?): Boolean = other is InsetsSnapshot && impl == other.impl

    override fun hashCode(): Int = impl.hashCode()
}
