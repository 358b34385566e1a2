/*
 * Builds a web link for an allow-listed string resource: the host comes from the default locale
 * and the path from the string's mapping, except that languages without household pages always get
 * the profiles path.
 */
package com.amazon.ftv.profilepickersharedlib.utils

import com.amazon.ftv.profilepickersharedlib.R
import java.util.Locale

object URLUtils {

    private const val DEFAULT_AMAZON_ENDPOINT = "https://www.amazon.com"
    private const val AU_AMAZON_ENDPOINT = "https://www.amazon.com.au"
    private const val BR_AMAZON_ENDPOINT = "https://www.amazon.com.br"
    private const val CA_AMAZON_ENDPOINT = "https://www.amazon.ca"
    private const val IT_AMAZON_ENDPOINT = "https://www.amazon.it"
    private const val JP_AMAZON_ENDPOINT = "https://www.amazon.co.jp"
    private const val US_AMAZON_ENDPOINT = "https://www.amazon.com"
    private const val MX_AMAZON_ENDPOINT = "https://www.amazon.com.mx"
    private const val DE_AMAZON_ENDPOINT = "https://www.amazon.de"
    private const val IN_AMAZON_ENDPOINT = "https://www.amazon.in"

    private const val MYP_URL = "/manage-your-profiles"
    private const val MYH_URL = "/myh/households"

    /**
     * Keys are either language_COUNTRY or bare language codes; fr_CA goes to the .ca host, while
     * bare fr and es fall to the .com host.
     */
    private val AMAZON_ENDPOINT_MAP = mapOf(
        "en" to DEFAULT_AMAZON_ENDPOINT,
        "en_AU" to AU_AMAZON_ENDPOINT,
        "pt_BR" to BR_AMAZON_ENDPOINT,
        "en_CA" to CA_AMAZON_ENDPOINT,
        "fr_CA" to CA_AMAZON_ENDPOINT,
        "it" to IT_AMAZON_ENDPOINT,
        "ja" to JP_AMAZON_ENDPOINT,
        "en_US" to US_AMAZON_ENDPOINT,
        "es" to US_AMAZON_ENDPOINT,
        "es_US" to US_AMAZON_ENDPOINT,
        "fr" to US_AMAZON_ENDPOINT,
        "es_MX" to MX_AMAZON_ENDPOINT,
        "de" to DE_AMAZON_ENDPOINT,
        "en_IN" to IN_AMAZON_ENDPOINT,
        "hi_IN" to IN_AMAZON_ENDPOINT
    )
    private val ALLOW_MAP_OF_STRING_ID = mapOf(
        R.string.remove_profile_subtitle to MYP_URL,
        R.string.kid_profile_limit_error_subtitle to MYH_URL
    )
    /**
     * For these languages every allowed string links to the profiles path.
     */
    private val MYH_NOT_SUPPORTED = setOf("ja")

    /**
     * Fetch the Url associated with the stringId.
     */
    fun getUrl(stringId: Int): String? {
        if (!ALLOW_MAP_OF_STRING_ID.containsKey(stringId)) return null

        val language = Locale.getDefault().language
        // Exact language_country wins, then bare language, then the default: fr_FR has no exact
        // key, so bare fr gives .com; zh_CN matches neither and gets the default.
        val endPointUrl =
            AMAZON_ENDPOINT_MAP["${language}_${Locale.getDefault().country}"]
                ?: AMAZON_ENDPOINT_MAP[language]
                ?: DEFAULT_AMAZON_ENDPOINT

        // With ja, the kid-limit string still links to /manage-your-profiles on the .co.jp host.
        val stringUrl = if (MYH_NOT_SUPPORTED.contains(language)) {
            MYP_URL
        } else {
            ALLOW_MAP_OF_STRING_ID[stringId]
        }
        return endPointUrl + stringUrl
    }
}
