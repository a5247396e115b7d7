/*
 * Holds content and link URIs, a clip description, a kind and an accessibility handler.
 */
package holders

import android.content.ClipDescription
import android.net.Uri

class BridgeState(
    val contentUri: Uri?,
    val description: ClipDescription?,
    val linkUri: Uri?,
    val kind: Int,
) {
    var accessibilityHandler: Any? = null
}
