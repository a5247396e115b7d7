/*
 * Checks under Robolectric how the wrapper handles content. Used as a content builder, it must
 * hand back exactly the clip, flags, source, link and extras it was given. Built from a content
 * URI, a description and a link, it must delegate to an InputContentApi25 that holds the same
 * three values.
 */
package plugin.bridge

import android.content.ClipData
import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

import inputcontent.InputContentApi25

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    @Test
    fun builtContentGivesBackWhatWasSet() {
        val clip = ClipData.newPlainText("label", "text")
        val link = Uri.parse("https://example.com/page")
        val extras = Bundle()
        val builder = TaggedWrapper(clip, ContentInfo.SOURCE_CLIPBOARD)
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        builder.setLinkUri(link)
        builder.setExtras(extras)
        val details = builder.build().details
        assertSame(clip, details.getClip())
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, details.getFlags())
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, details.getSource())
        // assertSame rather than assertEquals: the wrapped ContentInfo must keep the very Uri and
        // Bundle objects that were set.
        assertSame(link, details.getWrapped().linkUri)
        assertSame(extras, details.getWrapped().extras)
        assertEquals("ContentInfoCompat{" + details.getWrapped() + "}", details.toString())
        // With tag 5, the wrapper's string form is the held string in angle brackets.
        assertEquals("<name>", TaggedWrapper(5, "name").toString())
    }

    @Test
    fun inputContentHoldsItsUris() {
        val content = Uri.parse("content://images/1")
        val description = ClipDescription("image", arrayOf("image/png"))
        val link = Uri.parse("https://example.com/1")
        // The cast throws ClassCastException if the three-argument wrapper delegates to anything
        // else.
        val info = (TaggedWrapper(content, description, link).delegate as InputContentApi25).info
        assertEquals(content, info.contentUri)
        assertSame(description, info.description)
        assertEquals(link, info.linkUri)
    }
}
