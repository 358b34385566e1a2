// Stand-in: the state the device's services share (sign-in, profile service, Kids app, user manager, experiments), in memory, loaded from the JSON file that the system property "device.state" names.
package devicestate

import android.content.Context
import android.content.Intent
import android.net.Uri
import images.ImageService
import java.io.File
import java.util.UUID
import org.json.JSONObject

object DeviceState {
    /** The system property naming the state file; without it the device is empty and has no account. */
    const val PROPERTY = "device.state"
    const val PROGRAM = "PCA_FIRE_TV"

    /** A household profile; [userId] is the Android user it runs as (0, the primary user, for adults). */
    class Profile(
        val id: String,
        var name: String,
        var avatarId: String?,
        val isChild: Boolean,
        val isForeign: Boolean,
        var isDefault: Boolean,
        var isPickable: Boolean,
        val customAttributes: MutableMap<String, Any?>,
        val userId: Int
    )

    class Avatar(val id: String, val url: String, val theme: String, val group: String)

    var account: String? = null
    val customerAttributes = HashMap<String, String>()
    var accessToken = ""
    var tokenExpired = false
    val profiles = ArrayList<Profile>()
    val suggestedProfiles = ArrayList<Profile>()
    val avatars = ArrayList<Avatar>()
    /** Program name to the id of its active profile. */
    val activeProfiles = HashMap<String, String>()
    var currentUserId = 0
    var maxProfiles = 6
    var maxKidProfiles = 4
    var childPinEnabled = false
    var pin: String? = null
    var adultValidated = false
    var kidsFeatureEnabled = false
    var experience = "CALTRAIN"
    val weblabs = HashMap<String, String>()
    var networkConnected = true
    var deviceType = ""
    private var nextChildUserId = 10

    init {
        reset()
    }

    /** Loads again the file that the system property names (an empty device when it names none). */
    @JvmStatic
    fun reset() = load(System.getProperty(PROPERTY)?.let(::File))

    /** Replaces the whole state with the file's; null gives an empty device with no account. */
    @JvmStatic
    @Synchronized
    fun load(file: File?) {
        val json = if (file == null) JSONObject() else JSONObject(file.readText())
        account = if (json.isNull("account")) null else json.getString("account")
        customerAttributes.clear()
        customerAttributes.putAll(strings(json.optJSONObject("customerAttributes")))
        accessToken = json.optString("accessToken", newToken())
        tokenExpired = json.optBoolean("tokenExpired")
        nextChildUserId = 10
        profiles.clear()
        suggestedProfiles.clear()
        avatars.clear()
        json.optJSONArray("profiles")?.let { a -> for (i in 0 until a.length()) profiles += profile(a.getJSONObject(i)) }
        json.optJSONArray("suggestedProfiles")?.let { a -> for (i in 0 until a.length()) suggestedProfiles += profile(a.getJSONObject(i)) }
        json.optJSONArray("avatars")?.let { a ->
            for (i in 0 until a.length()) a.getJSONObject(i).run {
                // A url without a scheme names an image file beside the state file, served by the image service.
                val url = optString("url").let { if (it.isEmpty() || it.contains("://")) it else ImageService.url(File(file?.parentFile, it)) }
                avatars += Avatar(getString("id"), url, optString("theme"), optString("group"))
            }
        }
        activeProfiles.clear()
        activeProfiles.putAll(strings(json.optJSONObject("activeProfiles")))
        currentUserId = profiles.firstOrNull { it.id == activeProfiles[PROGRAM] }?.userId ?: 0
        maxProfiles = json.optInt("maxProfiles", 6)
        maxKidProfiles = json.optInt("maxKidProfiles", 4)
        childPinEnabled = json.optBoolean("childPinEnabled")
        pin = if (json.isNull("pin")) null else json.getString("pin")
        adultValidated = json.optBoolean("adultValidated")
        kidsFeatureEnabled = json.optBoolean("kidsFeatureEnabled")
        experience = json.optString("experience", "CALTRAIN")
        weblabs.clear()
        weblabs.putAll(strings(json.optJSONObject("weblabs")))
        networkConnected = json.optBoolean("networkConnected", true)
        deviceType = json.optString("deviceType")
    }

    private fun strings(json: JSONObject?): Map<String, String> =
        LinkedHashMap<String, String>().also { map -> json?.keys()?.forEach { map[it] = json.get(it).toString() } }

    private fun profile(json: JSONObject) = Profile(
        json.getString("id"), json.getString("name"), json.optString("avatarId"),
        json.optBoolean("child"), json.optBoolean("foreign"), json.optBoolean("default"),
        json.optBoolean("pickable", true), LinkedHashMap(strings(json.optJSONObject("customAttributes"))),
        userIdFor(json.optBoolean("child"))
    )

    /** A child profile gets an Android user of its own; adults share the primary user 0. */
    fun userIdFor(isChild: Boolean) = if (isChild) nextChildUserId++ else 0

    @Synchronized
    fun isChildUser(userId: Int) = (profiles + suggestedProfiles).any { it.isChild && it.userId == userId }

    /** The account's access token, renewed on [refresh]; null for an account that is not signed in. */
    @Synchronized
    fun token(accountId: String?, refresh: Boolean): String? {
        if (accountId == null || accountId != account) return null
        if (refresh) {
            accessToken = newToken()
            tokenExpired = false
        }
        return accessToken
    }

    @Synchronized
    fun isValidToken(accountId: String?, token: String?) =
        account != null && accountId == account && token == accessToken && !tokenExpired

    private fun newToken() = "token-" + UUID.randomUUID()

    /** The profile service's broadcast of a change to a program's profiles, e.g. event "ENROLLED". */
    fun sendProfileEvent(context: Context, event: String, program: String?) = context.sendBroadcast(
        Intent("com.amazon.prism.ACTION_PROFILE_$event", Uri.parse("content://prism.amazon.com/${program ?: PROGRAM}"))
            .addCategory("com.amazon.prism.LOCAL_EVENTS")
    )
}
