/*
 * Hosts the profile-adder screen. On first creation it adds a ProfileAdderFragment whose kid-only
 * flag comes from the launching intent. It records the launch source on every creation. Attached
 * fragments that are Finishable get this activity as a listener, so they can close it through
 * onFinished. A successful SETUP_PROFILE result is passed back to the caller and the activity
 * closes.
 */
package com.amazon.ftv.profilepicker.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.amazon.ftv.profilepicker.ProfilePickerApplication
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.analytics.ProfileAdderScreenAnalytics
import com.amazon.ftv.profilepicker.analytics.ScreenAnalytics
import com.amazon.ftv.profilepickersharedlib.Contract.RequestCode
import com.amazon.ftv.profilepickersharedlib.analytics.LaunchSource
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName

import java.util.UUID

import javax.inject.Inject

class ProfileAdderActivity : AppCompatActivity(), Finishable.FinishableListener {
    @Inject
    lateinit var profileAdderScreenAnalytics: ProfileAdderScreenAnalytics

    @Inject
    lateinit var profileFragmentFactory: ProfileFragmentFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as ProfilePickerApplication).applicationComponent.inject(this)

        // The factory must be in place before super.onCreate, because that call recreates saved
        // fragments, and the factory is what builds them with their constructor arguments.
        supportFragmentManager.fragmentFactory = profileFragmentFactory

        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_adder_activity)
        // After recreation the fragment manager has already restored the fragment, so the fragment
        // is only added on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.container,
                    ProfileAdderFragment::class.java,
                    ProfileAdderFragment.newArgBundle(
                        intent.getBooleanExtra(
                            "com.amazon.ftv.profilepicker.FOR_KID_ONLY", false
                        )
                    )
                )
                .commitNow()
        }
        // This runs on recreation too, so a launch event is tracked each time onCreate runs.
        recordLaunchSource()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Strip the fragment index bits from the request code
        val currentRequestCode = requestCode and 0xffff
        super.onActivityResult(requestCode, resultCode, intent)
        Log.i(
            TAG,
            "onActivityResult with requestCode: [$currentRequestCode] and resultCode: [$resultCode]"
        )
        // Only SETUP_PROFILE is handled here. Any other request code is just logged.
        when (currentRequestCode) {
            RequestCode.SETUP_PROFILE -> {
                // For any result other than RESULT_OK the activity stays open and sets no result.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is Finishable) {
            fragment.addFinishableListener(this)
        }
    }

    override fun onFinished() = finish()

    private fun recordLaunchSource() {
        // getStringExtra gives null when the extra is absent, so fromValue may receive null.
        val launchSource = LaunchSource.fromValue(
            intent.getStringExtra("com.amazon.ftv.profilepicker.LAUNCH_SOURCE")
        )
        profileAdderScreenAnalytics.trackOptionAppear(
            ADDER_ACTIVITY_UUID,
            OptionName.LAUNCH,
            null,
            ScreenAnalytics.DEFAULT_POSITION,
            launchSource
        )
    }

    companion object {
        private val TAG: String = ProfileAdderActivity::class.java.simpleName
        /**
         * This is created once, when the companion is initialised, and every instance in the
         * process shares it.
         */
        private val ADDER_ACTIVITY_UUID: String = UUID.randomUUID().toString()
    }
}
