/*
 * Creates a platform ContentInfo.Builder from clip data and a source. Separate calls then set its
 * extras, link URI or flags, and each call applies straight to the builder that is passed in.
 */
package content

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

object ContentInfoHelper {
    fun createBuilder(
        data: ClipData,
        source: Int,
    ): ContentInfo.Builder = ContentInfo.Builder(data, source)

    fun applyExtras(
        builder: ContentInfo.Builder,
        bundle: Bundle?,
    ) {
        builder.setExtras(bundle)
    }

    fun applyLinkUri(
        builder: ContentInfo.Builder,
        uri: Uri?,
    ) {
        builder.setLinkUri(uri)
    }

    fun applyFlags(
        builder: ContentInfo.Builder,
        flags: Int,
    ) {
        builder.setFlags(flags)
    }
}
