/*
 * Hosts a TransitionFragment that performs a profile switch and acts on the result it reports.
 * onCreate injects dependencies and, on first creation only, builds the fragment's arguments from
 * the launching intent, preferring a profile id taken from a voice directive. The fragment reports
 * back through onSuccess or onFailure. Success opens the home screen after an optional delay;
 * failure shows an InfoFragment whose confirm button closes the activity as cancelled. onDestroy
 * records how long the activity lived.
 */
package com.amazon.ftv.profilepicker.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.amazon.ftv.profilepicker.ProfilePickerApplication
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.csm.AlexaDirectiveListener
import com.amazon.ftv.profilepickersharedlib.BroadcastContract
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.ftv.profilepickersharedlib.utils.TimeUtils
import com.amazon.tahoe.ftv.api.constants.FTIngress

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This is where the [TransitionFragment] is attached.
 * Also the callback point for the result of the profile switch.
 */
class TransitionActivity : AppCompatActivity(), TransitionFragment.SetActiveProfileListener,
    InfoFragment.OnConfirmButtonClickListener {

    companion object {
        private const val TAG = "TransitionActivity"
    }

    @Inject
    lateinit var profileFragmentFactory: ProfileFragmentFactory

    @Inject
    lateinit var metrics: MetricsRecorder

    @Inject
    lateinit var alexaDirectiveListener: AlexaDirectiveListener

    private var pidFromAlexaPayload: String? = null

    private var isVoiceSwitch: Boolean = false
    private var createStartTime: Long = Long.MIN_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as ProfilePickerApplication).applicationComponent.inject(this)

        // The factory must be in place before super.onCreate, because super.onCreate recreates
        // saved fragments and they must be built by this factory.
        supportFragmentManager.fragmentFactory = profileFragmentFactory

        super.onCreate(savedInstanceState)

        createStartTime = TimeUtils.getCurrentTime()

        setContentView(R.layout.transition_activity)

        // After recreation the fragment manager restores the existing fragment, so the fragment is
        // only added on the first creation.
        if (savedInstanceState == null) {
            if (BroadcastContract.ALEXA_ACTION_PROFILE_SWITCH == intent?.action) {
                isVoiceSwitch = true
                metrics.recordCount(TAG, MetricsName.VOICE_SWITCH_PROFILE)
                pidFromAlexaPayload =
                    alexaDirectiveListener.getProfileIdFromDirective(intent)
            }
            // A profile id from the voice payload takes precedence over the PROFILE_ID extra, and
            // the ingress falls back to PROFILE_PICKER when the extra is absent. commitNow
            // attaches the fragment synchronously, before onCreate returns.
            supportFragmentManager.beginTransaction().replace(
                R.id.container,
                TransitionFragment::class.java,
                TransitionFragment.newArgBundle(
                    pidFromAlexaPayload
                        ?: intent.getStringExtra("com.amazon.ftv.profilepicker.PROFILE_ID"),
                    intent.getBooleanExtra("com.amazon.ftv.profilepicker.IS_KID", false),
                    intent.getStringExtra("com.amazon.ftv.profilepicker.PROFILE_NAME"),
                    intent.getParcelableExtra<Uri>("com.amazon.ftv.profilepicker.AVATAR_URI"),
                    intent.getBooleanExtra(
                        "com.amazon.ftv.profilepicker.SHOULD_WAIT_FOR_DISMISS_EVENT",
                        false
                    ),
                    (intent.getSerializableExtra("com.amazon.ftv.profilepicker.INGRESS")
                        ?: FTIngress.PROFILE_PICKER) as FTIngress
                )
            ).commitNow()
        }
    }

    /**
     * This also runs for fragments restored after recreation, so the listener is reconnected to
     * the new activity instance.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is TransitionFragment) {
            fragment.setSetActiveProfileListener(this)
        }
    }

    /**
     * The coroutine is tied to lifecycleScope, so if the activity is destroyed during the delay,
     * the home screen is not started. A delay of zero or less skips waiting.
     */
    override fun onSuccess(withDelayMillis: Long) {
        lifecycleScope.launch {
            if (withDelayMillis > 0) {
                delay(withDelayMillis)
            }
            val launchIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_HOME)
                // Assigning flags replaces any flags that were already set, leaving only NEW_TASK,
                // which is needed to start an activity in a new task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            Log.i(TAG, "Starting activity [Home Activity]");
            metrics.recordCount(TAG, MetricsName.SWITCH_PROFILE)
            startActivity(launchIntent)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onFailure() {
        val infoFragment =
            InfoFragment.newInstance(
                getString(R.string.profile_display_error_title),
                getString(R.string.profile_display_error_subtitle), this
            )
        // Every failure is counted under SWITCH_PROFILE, and voice-started switches are also
        // counted under VOICE_SWITCH_PROFILE.
        metrics.recordError(TAG, MetricsName.SWITCH_PROFILE, null)
        if (isVoiceSwitch) {
            metrics.recordError(TAG, MetricsName.VOICE_SWITCH_PROFILE, null)
        }
        infoFragment.show(
            supportFragmentManager,
            InfoFragment::class.java.simpleName
        )
    }

    /**
     * This is called from the error dialog, so closing with RESULT_CANCELED tells the caller that
     * the switch did not happen.
     */
    override fun onConfirmButtonClick() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The time is measured from when onCreate ran, so it includes any switch delay and any
        // time the error dialog stayed open.
        val timeElapsed = TimeUtils.getElapsedTime(createStartTime)
        metrics.recordTimer(
            TAG,
            "SWITCH_PROFILE_TIME",
            timeElapsed
        )
    }
}
