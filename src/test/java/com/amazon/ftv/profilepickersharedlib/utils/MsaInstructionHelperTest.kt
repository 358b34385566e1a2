/*
 * Checks withMSAParameters, which puts _UX and _UY for the size, an optional _SR and the format
 * before the last extension, then swaps that extension for the new format. With size 300 and
 * padding 10 and 20, SR is 300+2×10=320 and 300+2×20=340.
 */
package com.amazon.ftv.profilepickersharedlib.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class MsaInstructionHelperTest {
    /**
     * The dot inside "avatar.v2" shows that only the last extension is replaced.
     */
    private val avatar = "https://images.example.com/images/I/avatar.v2.jpg"

    @Test
    fun msaParametersGoBetweenTheNameAndTheNewExtension() {
        assertEquals("https://images.example.com/images/I/avatar.v2._UX300_UY300_FMpng_.png", avatar.withMSAParameters(300, "png"))
        // Padding counts on both sides of the image.
        assertEquals("https://images.example.com/images/I/avatar.v2._UX300_UY300_SR320,340_FMpng_.png", avatar.withMSAParameters(300, "png", 10, 20))
    }
}
