package com.amazon.ftv.profilepickersharedlib.datasources

import com.amazon.ftv.profilepicker.DataLayer
import com.amazon.ftv.profilepicker.network.Resource
import devicestate.DeviceState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrismProfileDataSourceTest {
    @Test
    fun unpickableSuggestionIsDisabledForItsForeignActorElseForTooManyKids() = runBlocking {
        val repository = DataLayer().profiles
        // Kai is pickable in the household, but the service refuses a kid while the enrolled kids (Mia) are at the limit.
        DeviceState.maxKidProfiles = 1
        DeviceState.suggestedProfiles += DeviceState.Profile("profile-kai", "Kai", "avatar-owl", true, false, false, true, mutableMapOf(), 11)
        val suggested = (repository.getSuggestedProfiles() as Resource.Success).data
        // name to (disabled for too many kids, disabled for a foreign actor)
        assertEquals(
            mapOf("Jordan" to (false to false), "Riley" to (false to true), "Kai" to (true to false)),
            suggested.associate { it.name to (it.isDisabledForTooManyKids to it.isDisabledForForeignActor) }
        )
    }
}
