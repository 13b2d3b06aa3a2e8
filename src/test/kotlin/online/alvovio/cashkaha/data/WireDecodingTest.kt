/*
 * Decodes sample API JSON with the app's shared JsonUtil.json. It checks the derived status
 * fields, the notes list for each shape notes can take, and that unknown keys and null or missing
 * fields are tolerated.
 */
package online.alvovio.cashkaha.data

import app.welvetro.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WireDecodingTest {
    private fun atm(json: String) = JsonUtil.json.decodeFromString(Atm.serializer(), json)

    @Test fun statusRules() {
        // machine_down outranks the sent status, and faded adds the _f suffix to a known status
        // but not to unknown.
        assertEquals("down", atm("""{"place_id":"a","lat":1,"lng":2,"status":"ok","machine_down":true}""").effectiveStatus)
        assertEquals("ok_f", atm("""{"place_id":"a","lat":1,"lng":2,"status":"ok","faded":true}""").displayStatus)
        assertEquals("unknown", atm("""{"place_id":"a","lat":1,"lng":2,"faded":true}""").displayStatus)
    }

    @Test fun notesListForEachShape() {
        fun notes(n: String) = JsonUtil.json.decodeFromString(Details.serializer(), """{"notes":$n}""").getNotesList()
        // A string is split on commas, trimmed and cleared of blanks; an array keeps its string
        // items untrimmed and drops the rest.
        assertEquals(listOf("100", "500"), notes("\" 100, ,500 \""))
        assertEquals(listOf("100", " 200"), notes("""["100"," 200",{"x":1}]"""))
        assertEquals(emptyList<String>(), notes("null"))
        assertEquals(emptyList<String>(), notes("{}"))
    }

    @Test fun lenientDecoding() {
        val r = JsonUtil.json.decodeFromString(
            AtmsResponse.serializer(),
            """{"ok":true,"extra":1,"atms":[{"place_id":"p","lat":1.5,"lng":2,"status":null}]}"""
        )
        assertTrue(r.ok)
        assertEquals("unknown", r.atms[0].status)
        assertFalse(JsonUtil.json.decodeFromString(AreasResponse.serializer(), "{}").ok)
    }
}
