/*
 * Checks how PushPayloadParser picks a payload among candidate strings, which keys fill each
 * field, and how putAll writes push extras onto an Intent, with Robolectric supplying a working
 * Intent. The parse helper always passes "OPPO" and the candidates in order.
 */
package com.weldalin.jobseeker.push

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushPayloadParserTest {
    private fun parse(vararg candidates: String?) = PushPayloadParser.parse("OPPO", candidates.asList())

    @Test
    fun firstJsonObjectCandidateIsChosen() {
        // Null, blank, plain text, an array and broken JSON all fail, so the result is null.
        assertNull(parse(null, " ", "plain", "[1]", "{bad"))
        // The array is skipped, and the first object wins over the later one.
        assertEquals("second", parse("[{}]", """{"title":"second"}""", """{"title":"third"}""")!!.title)
    }

    @Test
    fun fieldsFollowKeyOrderAndFallbacks() {
        // The winners here are notificationTitle over t, c over body, url over landing and
        // clickTaskId over id, and the number 3 comes back as the text "3".
        val top = parse("""{"t":"x","notificationTitle":"nt","c":"cc","body":"b","landing":"/l","url":"/u","clickTaskId":3,"id":1,"msg_id":"m"}""")!!
        assertEquals("nt", top.title)
        assertEquals("cc", top.content)
        assertEquals("/u", top.appLink)
        assertEquals("3", top.taskId)
        assertEquals("m", top.messageId)
        assertTrue(top.hasAnyBusinessField())

        // customerParams outranks action_parameters for appLink. Its values, numbers included,
        // become the params map as text, and the object under params is left out.
        val nested = parse("""{"customerParams":{"deepLink":"/cp","task_id":"t1","uuid":"u1","b":1},"params":{"a":{}},"action_parameters":"{\"url\":\"/ap\"}"}""")!!
        assertEquals("/cp", nested.appLink)
        assertEquals("t1", nested.taskId)
        assertEquals("u1", nested.uuid)
        assertEquals(mapOf("b" to "1", "deepLink" to "/cp", "task_id" to "t1", "uuid" to "u1"), nested.params)

        assertEquals("/ap", parse("""{"action_parameters":"{\"url\":\"/ap\"}"}""")!!.appLink)
        assertEquals("/pages/p", parse("""{"action_parameters":"/pages/p"}""")!!.appLink)
        // action_parameters counts when it is a path or a JSON url, but not when it is a full URL.
        assertNull(parse("""{"action_parameters":"https://x"}""")!!.appLink)
        val params = parse("""{"params":{"taskId":"pt","k":null}}""")!!
        assertEquals("pt", params.taskId)
        // A null value is dropped from params.
        assertEquals(mapOf("taskId" to "pt"), params.params)
        // title and messageId alone are not business fields.
        assertFalse(parse("""{"title":"only","messageId":"m"}""")!!.hasAnyBusinessField())
    }

    @Test
    fun putAllWritesChannelAndPrefersPayloadText() {
        val withPayload = Intent()
        // A null second argument writes no push_vendor but still writes push_channel. "PT" beats
        // the fallback "FT", and blank content on both sides writes nothing.
        PushPayloadParser.putAll(withPayload, null, 3, parse("""{"title":"PT","content":" "}"""), "FT", " ")
        assertFalse(withPayload.hasExtra("push_vendor"))
        assertTrue(withPayload.hasExtra("push_channel"))
        assertEquals(3, withPayload.getIntExtra("push_notify_id", 0))
        assertEquals("PT", withPayload.getStringExtra("push_title"))
        assertFalse(withPayload.hasExtra("push_content"))

        val without = Intent()
        PushPayloadParser.putAll(without, "OPPO", 4, null, "", null)
        // An empty fallback title is still written, unlike null content.
        assertEquals("", without.getStringExtra("push_title"))
        assertFalse(without.hasExtra("push_content"))
    }
}
