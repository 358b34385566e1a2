// Stand-in for the profile service client's data: snapshots of the profiles and avatars of the shared device state.
package com.amazon.prism.management.data

import devicestate.DeviceState

abstract class AbstractProfile<T : AbstractProfile<T>> internal constructor(profile: DeviceState.Profile) {
    val id: String = profile.id
    val name: String = profile.name
    val avatar: Avatar = Avatar.of(profile.avatarId)
    val customAttributes: Map<String, Any?> = LinkedHashMap(profile.customAttributes)
    val isChild: Boolean = profile.isChild
    val isForeign: Boolean = profile.isForeign
    val isDefaultProfile: Boolean = profile.isDefault

    enum class Type { CHILD, ADULT }
}

/** An enrolled profile. */
class Profile internal constructor(profile: DeviceState.Profile) : AbstractProfile<Profile>(profile)

/** A household profile not enrolled in the program; one that is not pickable cannot be imported. */
class ProfileSuggestion internal constructor(profile: DeviceState.Profile, val isPickable: Boolean) : AbstractProfile<ProfileSuggestion>(profile)

abstract class AbstractAvatar<T : AbstractAvatar<T>> internal constructor(val id: String, private val url: String?, val theme: String) {
    /** The one image of the avatar serves every image type; null when it has none. */
    fun getUrl(imageType: String): String? = url
}

class Avatar internal constructor(id: String, url: String?, theme: String) : AbstractAvatar<Avatar>(id, url, theme) {
    internal companion object {
        fun of(id: String?): Avatar {
            val avatar = DeviceState.avatars.firstOrNull { it.id == id }
            return Avatar(id.orEmpty(), avatar?.url?.ifEmpty { null }, avatar?.theme.orEmpty())
        }
    }
}
