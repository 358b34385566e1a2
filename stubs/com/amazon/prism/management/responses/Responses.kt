// Stand-in for the profile service client's responses.
package com.amazon.prism.management.responses

import com.amazon.prism.management.data.Avatar
import com.amazon.prism.management.data.Profile
import com.amazon.prism.management.data.ProfileSuggestion

class ListEnrolledProfilesResponse internal constructor(val enrolledProfiles: List<Profile>)

class ListProfileSuggestionsResponse internal constructor(val profileSuggestions: List<ProfileSuggestion>)

class GetProfileResponse internal constructor(val profile: Profile)

class ListAvatarSuggestionsResponse internal constructor(val avatars: List<Avatar>)

class CreateProfileResponse internal constructor(val createdProfileId: String?)

class UnenrollProfileResponse internal constructor()

class UpdateProfileResponse internal constructor(val updatedProfileId: String)

class UpdateAndEnrollProfileResponse internal constructor(val enrolledProfileId: String)
