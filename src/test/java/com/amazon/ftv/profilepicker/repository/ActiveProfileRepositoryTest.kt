/*
 * Checks how the active-profile repository copes with a sign-in service that times out, and with a
 * switch made while the network is off. The SlowSignIn shadow takes the place of
 * MAPActorManager.switchActor. Every call bumps the shared calls counter. While timeouts is still
 * positive the call throws TimeoutException; otherwise it hands its arguments to the real method.
 * Both counters live in a companion object, so each test sets them before the call it measures.
 */
package com.amazon.ftv.profilepicker.repository

import android.os.Bundle
import com.amazon.ftv.profilepicker.DataLayer
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.identity.auth.device.api.ActorInfo
import com.amazon.identity.auth.device.api.Callback
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.identity.auth.device.api.MAPFuture
import devicestate.DeviceState
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * instrumentedPackages makes Robolectric instrument the sign-in API package. Shadows only apply to
 * instrumented classes, so without it SlowSignIn would never run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ActiveProfileRepositoryTest.SlowSignIn::class], instrumentedPackages = ["com.amazon.identity.auth.device.api"])
class ActiveProfileRepositoryTest {
    /** The device's sign-in service, whose next [timeouts] actor switches time out. */
    @Implements(MAPActorManager::class)
    class SlowSignIn {
        @RealObject
        private lateinit var real: MAPActorManager

        @Implementation
        fun switchActor(mode: MAPActorManager.ActorSwitchMode, actor: ActorInfo, options: Bundle, callback: Callback?): MAPFuture {
            // Counted before the timeout check, so attempts that throw are counted too.
            calls++
            if (timeouts-- > 0) throw TimeoutException()
            // The reflector's @Direct method runs the real switchActor; calling real.switchActor
            // here would re-enter this shadow.
            return reflector(Service::class.java, real).switchActor(mode, actor, options, callback)
        }

        @ForType(MAPActorManager::class)
        interface Service {
            @Direct
            fun switchActor(mode: MAPActorManager.ActorSwitchMode, actor: ActorInfo, options: Bundle, callback: Callback?): MAPFuture
        }

        companion object {
            /**
             * Post-decremented on each call: starting at 2, the first two calls see 2 and 1 and
             * throw, and the third sees 0 and goes through.
             */
            var timeouts = 0
            var calls = 0
        }
    }

    @Test
    fun timedOutSwitchIsTriedTwiceMoreThenFails() = runBlocking {
        val repository = DataLayer().activeProfiles
        SlowSignIn.calls = 0
        SlowSignIn.timeouts = 2
        assertTrue((repository.setActiveProfile("profile-sam", false, false) as Resource.Success).data)
        // Two timeouts then a success make three calls in all, and the switch is reported true.
        assertEquals(3, SlowSignIn.calls)
        assertEquals("profile-sam", DeviceState.activeProfiles[DeviceState.PROGRAM])

        SlowSignIn.calls = 0
        SlowSignIn.timeouts = 3
        assertTrue(repository.setActiveProfile("profile-alex", false, false) is Resource.Error)
        // Three timeouts use up every attempt: the result is an Error after three calls, with no
        // fourth, and the earlier profile stays active.
        assertEquals(3, SlowSignIn.calls)
        assertEquals("profile-sam", DeviceState.activeProfiles[DeviceState.PROGRAM])
    }

    @Test
    fun refusedSwitchIsFalseAndAForcedOneSwitchesWithoutNetwork() = runBlocking {
        val repository = DataLayer().activeProfiles
        DeviceState.networkConnected = false
        // With the network off, the switch with both flags false returns a Success holding false
        // rather than an Error.
        assertFalse((repository.setActiveProfile("profile-sam", false, false) as Resource.Success).data)
        assertTrue((repository.setActiveProfile("profile-mia", true, true) as Resource.Success).data)
        assertEquals("profile-mia", (repository.getActiveProfileId() as Resource.Success).data)
    }
}
