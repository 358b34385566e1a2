/*
 * Decides at launch whether to show the profile picker or send the user to the home screen.
 * Injection and the fragment factory are set up before super.onCreate. If the token manager
 * reports a non-empty device account id, PickerFragment is added (first creation only) and a
 * launch analytics event is recorded; otherwise the home intent is started and the activity
 * finishes. Attached fragments that implement Finishable get this activity as their listener, so
 * they can end it, and every finish reports RESULT_OK.
 */
package com.amazon.ftv.profilepicker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.amazon.ftv.profilepicker.ProfilePickerApplication
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.analytics.ProfilePickerScreenAnalytics
import com.amazon.ftv.profilepickersharedlib.TokenManager
import com.amazon.ftv.profilepickersharedlib.analytics.LaunchSource
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName
import com.amazon.ftv.profilepickersharedlib.domain.ProfilePickerOperationException
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import java.util.UUID
import javax.inject.Inject
import javax.inject.Named

/**
 * Main Picker Activity.
 *
 * Renders the profile picker, or sends the user to the home screen when no account is active.
 */
class PickerActivity : AppCompatActivity(), Finishable.FinishableListener {
    /**
     * Filled by the injection in onCreate, so it is not usable before that call.
     */
    @Inject lateinit var profileFragmentFactory: ProfileFragmentFactory
    @Inject @Named("tokenManager") lateinit var tokenManager: TokenManager
    @Inject lateinit var profilePickerScreenAnalytics: ProfilePickerScreenAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as ProfilePickerApplication).applicationComponent.inject(this)
        // Set before super.onCreate because super restores saved fragments, and those must be
        // built through this factory.
        supportFragmentManager.fragmentFactory = profileFragmentFactory
        super.onCreate(savedInstanceState)
        setContentView(R.layout.picker_activity)
        if (checkIfUserLoggedIn()) {
            // savedInstanceState is non-null on recreation, when the fragment manager already
            // restores the existing PickerFragment; adding it again would duplicate it.
            if (null == savedInstanceState) {
                // commitNow runs the transaction at once instead of queuing it. The first argument
                // is the wake/boot flag; the second is true only when the "source" extra equals
                // "launcher".
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        PickerFragment::class.java,
                        PickerFragment.newArgBundle(
                            startedDueToWakeOrBoot(intent.extras),
                            INTENT_EXTRA_VALUE_SOURCE_LAUNCHER == intent.extras?.getString(INTENT_EXTRA_KEY_SOURCE)
                        )
                    )
                    .commitNow()
            }
            // Runs on every creation, including recreation after a configuration change.
            recordLaunchSource()
        } else {
            // Opens the home screen in a new task because no account id could be read.
            val launchIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            Log.i(TAG, "No active account, starting activity [Home Activity]")
            startActivity(launchIntent)
            finish()
        }
    }

    /**
     * Any attached fragment implementing Finishable can close this activity through onFinished.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is Finishable) {
            fragment.addFinishableListener(this)
        }
    }

    override fun onFinished() {
        finish()
    }

    /**
     * Setting the result here makes every exit path, including onNewIntent and the no-account
     * branch, report RESULT_OK.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    /**
     * A running instance that receives a new intent finishes and relaunches itself with that
     * intent, with no transition animation. A null intent is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let {
            finish()
            startActivity(it)
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Example: WAKE_UP_SOURCE of 2 gives true. A missing key falls back to -1, and null extras
     * give contains(null); both return false.
     */
    private fun startedDueToWakeOrBoot(intentExtras: Bundle?): Boolean =
        WAKE_UP_SOURCE_INTENT_EXTRAS_VALUES.contains(intentExtras?.getInt(FRAMEWORK_WAKE_UP_SOURCE_INTENT_KEY, INVALID_FRAMEWORK_INTENT_EXTRA))

    /**
     * Later when blocks overwrite earlier ones, so the action beats the wake-up source, which
     * beats the source extra. Example: source "hud" with WAKE_UP_SOURCE 3 yields OTABOOT, and the
     * OOBE action would override both.
     */
    private fun recordLaunchSource() {
        var launchSource = LaunchSource.UNKNOWN

        when (intent.extras?.getString(INTENT_EXTRA_KEY_SOURCE)) {
            INTENT_EXTRA_VALUE_SOURCE_LAUNCHER -> launchSource = LaunchSource.LAUNCHER
            INTENT_EXTRA_VALUE_SOURCE_HUD -> launchSource = LaunchSource.HUD
            INTENT_EXTRA_VALUE_SOURCE_SETTING -> launchSource = LaunchSource.SETTING
        }

        // getInt without a default returns 0 for a missing key, which matches none of the three
        // cases.
        when (intent.extras?.getInt(FRAMEWORK_WAKE_UP_SOURCE_INTENT_KEY)) {
            FRAMEWORK_WAKE_UP_SOURCE_INTENT_EXTRA_VALUE_SLEEPBOOT -> launchSource = LaunchSource.SLEEPBOOT
            FRAMEWORK_WAKE_UP_SOURCE_INTENT_EXTRA_VALUE_BOOTBOOT -> launchSource = LaunchSource.NORMALBOOT
            FRAMEWORK_WAKE_UP_SOURCE_INTENT_EXTRA_VALUE_OTABOOT -> launchSource = LaunchSource.OTABOOT
        }

        when (intent.action) {
            INTENT_ACTION_ALEXA -> launchSource = LaunchSource.ALEXA
            INTENT_ACTION_OOBE -> launchSource = LaunchSource.OOBE
        }

        profilePickerScreenAnalytics.trackOptionAppear(PICKER_ACTIVITY_UUID, OptionName.LAUNCH, null, ProfilePickerScreenAnalytics.DEFAULT_POSITION, launchSource)
    }

    /**
     * Returns false when the id is empty or ProfilePickerOperationException is thrown. Other
     * exceptions propagate out of onCreate.
     */
    private fun checkIfUserLoggedIn(): Boolean {
        var loggedIn = false

        try {
            loggedIn = tokenManager.deviceAccountId.isNotEmpty()
        } catch (_: ProfilePickerOperationException) {
        }

        return loggedIn
    }

    companion object {
        private val TAG = safeTag(PickerActivity::class.java.simpleName)
        private const val INTENT_EXTRA_KEY_SOURCE = "source"
        private const val INTENT_EXTRA_VALUE_SOURCE_LAUNCHER = "launcher"
        private const val INTENT_EXTRA_VALUE_SOURCE_HUD = "hud"
        private const val INTENT_EXTRA_VALUE_SOURCE_SETTING = "settings"

        private const val INTENT_ACTION_ALEXA = "com.amazon.speech.Alexa.ProfileManager.Picker_RenderProfilePicker"
        private const val INTENT_ACTION_OOBE = "com.amazon.tv.LAUNCH_AFTER_OOBE"

        private const val FRAMEWORK_WAKE_UP_SOURCE_INTENT_KEY = "WAKE_UP_SOURCE"
        private const val INVALID_FRAMEWORK_INTENT_EXTRA = -1

        /**
         * Built from const values that are inlined at compile time, so declaring them further down
         * does not matter.
         */
        private val WAKE_UP_SOURCE_INTENT_EXTRAS_VALUES = setOf(
            FRAMEWORK_WAKE_UP_SOURCE_INTENT_EXTRA_VALUE_SLEEPBOOT,
            FRAMEWORK_WAKE_UP_SOURCE_INTENT_EXTRA_VALUE_BOOTBOOT,
            FRAMEWORK_WAKE_UP_SOURCE_INTENT_EXTRA_VALUE_OTABOOT
        )

        private const val FRAMEWORK_WAKE_UP_SOURCE_INTENT_EXTRA_VALUE_SLEEPBOOT = 1
        private const val FRAMEWORK_WAKE_UP_SOURCE_INTENT_EXTRA_VALUE_BOOTBOOT = 2
        private const val FRAMEWORK_WAKE_UP_SOURCE_INTENT_EXTRA_VALUE_OTABOOT = 3

        // Single run id for PickerActivity
        private val PICKER_ACTIVITY_UUID = UUID.randomUUID().toString()
    }
}
