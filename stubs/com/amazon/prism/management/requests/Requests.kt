// Stand-in for the profile service client's requests and their builders.
package com.amazon.prism.management.requests

import com.amazon.prism.management.data.AbstractProfile

class AuthProof private constructor() {
    var customerDirectedId: String? = null
        private set
    var accessToken: String? = null
        private set

    class Builder internal constructor() {
        private val proof = AuthProof()
        fun customerDirectedId(customerDirectedId: String) = apply { proof.customerDirectedId = customerDirectedId }
        fun accessToken(accessToken: String) = apply { proof.accessToken = accessToken }
        fun build() = proof
    }

    companion object {
        fun builder() = Builder()
    }
}

class RequestContext private constructor(val requestId: String?) {
    class Builder internal constructor() {
        private var requestId: String? = null
        fun requestId(requestId: String) = apply { this.requestId = requestId }
        fun build() = RequestContext(requestId)
    }

    companion object {
        fun builder() = Builder()
    }
}

class AvatarSuggestionFilter private constructor(val group: String?) {
    class Builder internal constructor() {
        private var group: String? = null
        fun group(group: String) = apply { this.group = group }
        fun build() = AvatarSuggestionFilter(group)
    }

    companion object {
        fun builder() = Builder()
    }
}

/** The fields the requests carry; each request's builder() sets those its callers give. */
abstract class ProfileRequest internal constructor() {
    var proof: AuthProof? = null
        private set
    var context: RequestContext? = null
        private set
    var programName: String? = null
        private set
    var profileId: String? = null
        private set
    var profileName: String? = null
        private set
    var avatarId: String? = null
        private set
    var profileType: AbstractProfile.Type? = null
        private set
    var customAttributes: Map<String, Any?>? = null
        private set
    var suggestionsTypes: List<AbstractProfile.Type>? = null
        private set
    var suggestionFilter: AvatarSuggestionFilter? = null
        private set

    class Builder<R : ProfileRequest> internal constructor(private val request: R) {
        fun proof(proof: AuthProof) = apply { request.proof = proof }
        fun context(context: RequestContext) = apply { request.context = context }
        fun programName(programName: String) = apply { request.programName = programName }
        fun profileId(profileId: String) = apply { request.profileId = profileId }
        fun profileName(profileName: String) = apply { request.profileName = profileName }
        fun avatarId(avatarId: String) = apply { request.avatarId = avatarId }
        fun profileType(profileType: AbstractProfile.Type) = apply { request.profileType = profileType }
        fun customAttributes(customAttributes: Map<String, Any?>) = apply { request.customAttributes = customAttributes }
        fun suggestionsTypes(suggestionsTypes: List<AbstractProfile.Type>) = apply { request.suggestionsTypes = suggestionsTypes }
        fun suggestionFilter(suggestionFilter: AvatarSuggestionFilter) = apply { request.suggestionFilter = suggestionFilter }
        fun build(): R = request
    }
}

class ListEnrolledProfilesRequest private constructor() : ProfileRequest() {
    companion object {
        fun builder() = Builder(ListEnrolledProfilesRequest())
    }
}

class ListProfileSuggestionsRequest private constructor() : ProfileRequest() {
    companion object {
        fun builder() = Builder(ListProfileSuggestionsRequest())
    }
}

class GetProfileRequest private constructor() : ProfileRequest() {
    companion object {
        fun builder() = Builder(GetProfileRequest())
    }
}

class ListAvatarSuggestionsRequest private constructor() : ProfileRequest() {
    companion object {
        fun builder() = Builder(ListAvatarSuggestionsRequest())
    }
}

class CreateProfileRequest private constructor() : ProfileRequest() {
    companion object {
        fun builder() = Builder(CreateProfileRequest())
    }
}

class UnenrollProfileRequest private constructor() : ProfileRequest() {
    companion object {
        fun builder() = Builder(UnenrollProfileRequest())
    }
}

class UpdateProfileRequest private constructor() : ProfileRequest() {
    companion object {
        fun builder() = Builder(UpdateProfileRequest())
    }
}

class UpdateAndEnrollProfileRequest private constructor() : ProfileRequest() {
    companion object {
        fun builder() = Builder(UpdateAndEnrollProfileRequest())
    }
}
