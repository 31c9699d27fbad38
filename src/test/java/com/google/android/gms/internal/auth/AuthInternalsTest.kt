/*
 * Tests internal auth helpers under Robolectric. Flag parsers made from a zzcz with prefix
 * "auth__" turn strings into long, boolean, double and byte-backed values, or null on bad input.
 * zzdu acts as a growable boolean list that zzb makes read-only. zzdy exposes a bounds-checked
 * window of a byte array. zzcd compares equal only when both its context and its overrides match.
 */
package com.google.android.gms.internal.auth

import android.util.Base64
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AuthInternalsTest {
    private val factory = zzcz("auth__")

    @Test fun flagParsers() {
        // Only whole numbers parse as long. "1.5" yields null and logs the warning under
        // PhenotypeFlag that is checked at the end, and an empty string also yields null.
        assertEquals(listOf(12L, null, null), listOf("12", "1.5", "").map { zzcv(factory, "n", 0L, false).zza(it) })
        // Words such as YES and off are accepted alongside true and 0, case aside; anything else
        // gives null.
        assertEquals(listOf(true, false, true, false, null),
            listOf("true", "0", "YES", "off", "maybe").map { zzcw(factory, "b", false, false).zza(it) })
        assertEquals(listOf(1000.0, null), listOf("1e3", "x").map { zzcx(factory, "d", 0.0, false).zza(it) })
        val bytes = zzcy(factory, "x", null, false, null, null)
        assertEquals(listOf("abc"), (bytes.zza(Base64.encodeToString(byteArrayOf(10, 3, 97, 98, 99), 3)) as zzhr).zza)
        // A string that is not Base64 and a payload that cannot be parsed both give null.
        assertEquals(listOf(null, null), listOf("A", Base64.encodeToString(byteArrayOf(10, 9, 97), 3)).map { bytes.zza(it) })
        assertEquals("Invalid long value for auth__n: 1.5", ShadowLog.getLogsForTag("PhenotypeFlag")[0].msg)
    }

    @Test fun booleanList() {
        val list = zzdu()
        repeat(11) { list.add(it % 2 == 0) }
        // zzd takes an argument no smaller than the size: 11 works for 11 elements, while 2 for 3
        // elements fails below. The copy is separate from list.
        val full = list.zzd(11) as zzdu
        full.add(1, false)
        assertEquals(listOf(true, false, false, true, false, true, false, true, false, true, false, true), full)
        // Removing the inserted false makes the copy equal to the original again.
        assertEquals(false, full.removeAt(2))
        assertEquals(list, full)
        full.removeRange(0, 8)
        // Removing 0 until 8 leaves the last three, with the same hashCode as a plain List.
        assertEquals(listOf(true, false, true).let { it to it.hashCode() }, full to full.hashCode())
        assertNotEquals(list, full)
        assertEquals("Index:3, Size:3", assertThrows(IndexOutOfBoundsException::class.java) { full[3] }.message)
        assertThrows(IllegalArgumentException::class.java) { full.zzd(2) }
        // After zzb, add throws.
        full.zzb()
        assertThrows(UnsupportedOperationException::class.java) { full.add(true) }
    }

    @Test fun boundedBytesAndFlagsContext() {
        // Offset 1 and length 2 expose array indices 1 and 2, so zza(1) reads index 2. zzd gives
        // the length 2 and zzc gives the offset 1.
        val bytes = zzdy(byteArrayOf(0, 1, 2, 3), 1, 2)
        assertEquals(listOf<Any>(2.toByte(), 2, 1), listOf(bytes.zza(1), bytes.zzd(), bytes.zzc()))
        assertEquals("Index > length: 2, 2", assertThrows(ArrayIndexOutOfBoundsException::class.java) { bytes.zza(2) }.message)
        assertEquals("Index < 0: -1", assertThrows(ArrayIndexOutOfBoundsException::class.java) { bytes.zza(-1) }.message)
        // A window that runs past the array's end is rejected at construction.
        assertThrows(IndexOutOfBoundsException::class.java) { zzdy(byteArrayOf(1, 2), 1, 2) }

        val context = RuntimeEnvironment.getApplication()
        val overrides = zzdj(mapOf("f" to "1"))
        // Equal contexts with no overrides compare equal, and adding overrides breaks equality. A
        // null context throws.
        assertEquals(zzcd(context, null), zzcd(context, null))
        assertNotEquals(zzcd(context, overrides), zzcd(context, null))
        assertThrows(NullPointerException::class.java) { zzcd(null, null) }
    }
}
