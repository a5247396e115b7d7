/*
 * Builds a platform InputContentInfo once, at construction, from a content URI, a description and
 * an optional link.
 */
package inputcontent

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

class InputContentApi25(
    contentUri: Uri,
    description: ClipDescription,
    linkUri: Uri?,
) {
    val info = InputContentInfo(contentUri, description, linkUri)
}
