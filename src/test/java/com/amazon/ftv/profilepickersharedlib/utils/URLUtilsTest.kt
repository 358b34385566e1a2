/*
 * Checks that URLUtils.getUrl picks a string's URL for the default locale. It tries the full
 * locale first, then its language alone, then the default site, and gives null for a string with
 * no URL. Each case sets the default locale, and restoreLocale puts back the locale saved when the
 * test instance was created.
 */
package com.amazon.ftv.profilepickersharedlib.utils

import com.amazon.ftv.profilepickersharedlib.R
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class URLUtilsTest {
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private fun urlIn(locale: Locale, stringId: Int): String? {
        Locale.setDefault(locale)
        return URLUtils.getUrl(stringId)
    }

    @Test
    fun urlFollowsTheLocaleThenItsLanguageThenTheDefaultSite() {
        assertEquals("https://www.amazon.ca/myh/households", urlIn(Locale.CANADA_FRENCH, R.string.kid_profile_limit_error_subtitle))
        // Austria has no entry, so the German-language site is used.
        assertEquals("https://www.amazon.de/manage-your-profiles", urlIn(Locale("de", "AT"), R.string.remove_profile_subtitle))
        assertEquals("https://www.amazon.com/myh/households", urlIn(Locale("sv", "SE"), R.string.kid_profile_limit_error_subtitle))
        // Japan has no household page: the profiles page stands in.
        assertEquals("https://www.amazon.co.jp/manage-your-profiles", urlIn(Locale.JAPAN, R.string.kid_profile_limit_error_subtitle))
        assertNull(urlIn(Locale.US, R.string.general_error_subtitle))
    }
}
