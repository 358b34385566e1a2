/*
 * Hosts a single ProfileManagerFragment built from the launch intent's extras, records a launch
 * analytics event, and hands a profile id back to the caller. Dependencies are injected and the
 * fragment factory installed before the superclass restores any fragments. The activity subscribes
 * itself to each attached ProfileManagerFragment. A successful submission either finishes at once
 * or first runs a follow-up activity under RequestCode.KID_SETUP and finishes when that returns.
 * profileId carries the submitted id from the success callback to the final result.
 */
package com.amazon.ftv.profilepicker.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.amazon.ftv.profilepicker.ProfilePickerApplication
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.analytics.ProfileManagerScreenAnalytics
import com.amazon.ftv.profilepicker.ui.viewmodels.ProfileManagerViewModel.Mode
import com.amazon.ftv.profilepickersharedlib.Contract
import com.amazon.ftv.profilepickersharedlib.Contract.Manager.ModeValues
import com.amazon.ftv.profilepickersharedlib.Contract.RequestCode
import com.amazon.ftv.profilepickersharedlib.analytics.LaunchSource
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import java.util.UUID
import javax.inject.Inject
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField

/**
 * This activity handles the creation, edit, and import of profiles.
 */
class ProfileManagerActivity : AppCompatActivity(), ProfileManagerFragment.OnSubmissionListener {

    @Inject
    lateinit var profileFragmentFactory: ProfileFragmentFactory

    private var profileId: String? = null

    @Inject
    lateinit var profileManagerScreenAnalytics: ProfileManagerScreenAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {

        (application as ProfilePickerApplication).applicationComponent.inject(this)
        // Must precede super.onCreate, which re-creates saved fragments and needs this factory to
        // instantiate them.
        supportFragmentManager.fragmentFactory = profileFragmentFactory
        super.onCreate(savedInstanceState)

        setContentView(R.layout.profile_manager_activity)

        // Only on first creation, because after recreation the fragment manager restores the
        // fragment itself. commitNow attaches it synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    ProfileManagerFragment::class.java,
                    ProfileManagerFragment.newArgBundle(
                        intent.getStringExtra("com.amazon.ftv.profilepicker.PROFILE_ID"),
                        convertContractMode(intent.getStringExtra("com.amazon.ftv.profilepicker.MODE")),
                        intent.getParcelableExtra<Profile>("com.amazon.ftv.profilepicker.PROFILE"),
                        intent.getBooleanExtra("com.amazon.ftv.profilepicker.IS_KID_PROFILE", false),
                        intent.getBooleanExtra("com.amazon.ftv.profilepicker.FOR_KID_ONLY", false)
                    )
                ).commitNow()
        }

        // Runs on every onCreate, so a recreated activity records the launch event again.
        recordLaunchSource()

    }

    /**
     * Also called for fragments restored after recreation, so the listener is re-attached to them.
     */
    public override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is ProfileManagerFragment) {
            fragment.setOnSubmissionSucceedHandler(this)
        }
    }

    override fun onSubmissionSuccess(intent: Intent?, pid: String?) {
        // Kept for finishProfileManager, which may run later, after the follow-up activity
        // returns.
        profileId = pid

        if (intent != null) {
            val requestCode = RequestCode.KID_SETUP
            Log.i(TAG, "Starting activity [KidsSetupActivity] with requestCode [$requestCode]")

            // The result arrives in onActivityResult, which finishes this activity.
            startActivityForResult(intent, requestCode)
        } else {
            finishProfileManager()
        }
    }

    /**
     * Returns RESULT_OK with the stored id under "profileId"; the id may be null.
     */
    private fun finishProfileManager() {
        val intent = Intent().apply {
            putExtra("profileId", profileId)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Maps the intent's mode string to a Mode, falling back to CREATE for null or unknown values;
     * keys are case-sensitive, so "edit" yields CREATE.
     */
    private fun convertContractMode(mode: String?): Mode {

        val res = modeConverterMap[mode]

        return if (res == null) {
            // Lists the constants of ModeValues by reading each of its properties through
            // reflection.
            Log.e(TAG, "Failed to identify intent extra mode values [$mode] " +
                    "since it's not in defined values of ${Contract.Manager.ModeValues::class.qualifiedName}, " +
                    "i.e ${ModeValues::class.memberProperties.map { it.javaField?.get(ModeValues) }}")
            Mode.CREATE
        } else {
            res
        }
    }

    private fun recordLaunchSource() {
        val launchSource = LaunchSource.fromValue(intent.getStringExtra("com.amazon.ftv.profilepicker.LAUNCH_SOURCE"))
        profileManagerScreenAnalytics.trackOptionAppear(
            MANAGER_ACTIVITY_UUID,
            OptionName.LAUNCH,
            null,
            ProfileManagerScreenAnalytics.DEFAULT_POSITION,
            launchSource
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(TAG, "onActivityResult with requestCode: [$requestCode] and resultCode: [$resultCode]")
        super.onActivityResult(requestCode, resultCode, data)

        // Finishes with RESULT_OK for any result code of the follow-up activity, including a
        // cancelled one.
        if (requestCode == RequestCode.KID_SETUP) {
            finishProfileManager()
        }
    }

    companion object {
        private val TAG = ProfileManagerActivity::class.simpleName

        private val modeConverterMap = mapOf(
            "CREATE" to Mode.CREATE,
            "IMPORT" to Mode.IMPORT,
            "EDIT" to Mode.EDIT,
        )
        /**
         * Created once when the companion initialises, so every instance in the same process
         * reports the same id.
         */
        private val MANAGER_ACTIVITY_UUID = UUID.randomUUID().toString()
    }
}
