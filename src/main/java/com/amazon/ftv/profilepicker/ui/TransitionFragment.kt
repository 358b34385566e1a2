/*
 * Shows a profile's avatar, name and kids badge while making that profile active, then reports the
 * outcome through SetActiveProfileListener as either success with a delay in milliseconds or
 * failure. Profile details come from the arguments built by newArgBundle, or are fetched from
 * ProfileRepository when the name or avatar is missing. If the profile is not already active, it
 * is set through ActiveProfileRepository, and KidsListener.switchUser also runs when a kids
 * profile is involved on either side; failures fall back to the previous profile, then the default
 * one, then a forced default. A finished switch goes through checkDismiss, which either succeeds
 * after a minimum delay or waits up to a timeout for a dismiss broadcast, sharing startTime and
 * the dismiss flags with the handler runnable and onReceiveDismissEvent.
 * setSetActiveProfileListener must be called before the view is created, because the listener is
 * lateinit and may be used at once.
 */
package com.amazon.ftv.profilepicker.ui

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepicker.network.Resource.Success
import com.amazon.ftv.profilepicker.receiver.DismissEventBroadcastReceiver
import com.amazon.ftv.profilepicker.repository.ActiveProfileRepository
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepicker.ui.progressbar.LoadingDotProgressBar
import com.amazon.ftv.profilepicker.ui.utils.toStringWithMsaParametersOrEmpty
import com.amazon.ftv.profilepickersharedlib.callback.OperationCallback
import com.amazon.ftv.profilepickersharedlib.datasources.KidsDataSource
import com.amazon.ftv.profilepickersharedlib.datasources.KidsListener
import com.amazon.ftv.profilepickersharedlib.datasources.NetworkStatusDataSource
import com.amazon.tahoe.ftv.api.constants.FTIngress
import com.amazon.tahoe.ftv.api.intent.FTUserSwitchedIntent
import com.amazon.tv.caltrain.images.ImageLoader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * All six collaborators are supplied by the constructor and kept for the fragment's lifetime.
 */
class TransitionFragment(
    private val imageLoader: ImageLoader,
    private val activeProfileRepository: ActiveProfileRepository,
    private val kidsDataSource: KidsDataSource,
    private val kidsListener: KidsListener,
    private val profileRepository: ProfileRepository,
    private val networkStatusDataSource: NetworkStatusDataSource
) : Fragment(), DismissEventBroadcastReceiver.DismissEventHandler {

    /**
     * The view fields are lateinit and bound in onCreateView, so they are usable only from
     * onViewCreated onward.
     */
    private lateinit var title: TextView
    private lateinit var avatarView: ImageView
    private lateinit var loadingDotProgressBar: LoadingDotProgressBar
    private lateinit var kidsBadge: ImageView
    private lateinit var kidsText: TextView

    /**
     * This is null when there are no arguments or the key is absent, which makes onViewCreated
     * report failure at once.
     */
    private val profileId: String? by lazy {
        arguments?.getString(PROFILE_ID)
    }
    /**
     * This falls back to false when there are no arguments, so no receiver is registered and no
     * timeout is used.
     */
    private val shouldWaitForDismissEvent: Boolean by lazy {
        arguments?.getBoolean(SHOULD_WAIT_FOR_DISMISS_EVENT) ?: false
    }

    /**
     * This is set by onReceiveDismissEvent and never cleared. An event that arrives before
     * checkDismiss makes checkDismiss use the minimum delay instead of the timeout.
     */
    private var receivedDismissEvent = false
    /**
     * True while the switch is done and the timeout for the dismiss event is pending: only then
     * does a dismiss event finish the transition.
     */
    private var isWaitingForDismissEvent = false
    /**
     * This records whether the account was a child before the switch. It decides whether
     * switchUser runs and which kids flag is used to restore the previous profile.
     */
    private var wasKid: Boolean = false
    private var isKid: Boolean = false
    private var profileName: String? = null
    private var avatarUri: Uri? = null
    /**
     * This stays null when getActiveProfileId does not return Success, and a failed kids switch
     * then falls back to the default profile.
     */
    private var previousId: String? = null
    /**
     * This is set just before setActiveProfile, and both the minimum delay and the timeout are
     * measured from it.
     */
    private var startTime: Long = 0
    /**
     * This is set only in the switchUser success callback, so it stays false for a switch with no
     * kids profile.
     */
    private var switchUserSuccess = false
    /**
     * This is replaced only when the arguments carry both a name and an avatar; it is passed on to
     * switchUser.
     */
    private var ingress: FTIngress = FTIngress.PROFILE_PICKER

    /**
     * This is filled on demand by getDefaultProfileId and then reused by both default fallbacks.
     */
    private var defaultProfileId: String? = null
    private lateinit var dismissEventBroadcastReceiver: DismissEventBroadcastReceiver

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * and timeout callbacks run there.
     */
    private val handler = Handler()
    /**
     * This is the timeout path: when the dismiss event never arrives, the transition succeeds with
     * no extra delay because the maximum wait has already elapsed.
     */
    private val checkTimeoutDismissRunnable: Runnable = object : Runnable {
        override fun run() {
            // This drops any other pending copy so the timeout cannot report success twice.
            handler.removeCallbacks(this)
            isWaitingForDismissEvent = false
            onSucceed(delay = 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.transition_fragment, container, false)
        title = view.findViewById(R.id.title)
        avatarView = view.findViewById(R.id.avatar)
        loadingDotProgressBar = view.findViewById(R.id.progress_bar)
        kidsBadge = view.findViewById(R.id.kids_badge)
        kidsText = view.findViewById(R.id.kids_text)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress bar is registered as a lifecycle observer of this fragment.
        lifecycle.addObserver(loadingDotProgressBar)

        // The receiver is created here because onResume registers it and the field is lateinit.
        dismissEventBroadcastReceiver = DismissEventBroadcastReceiver(this)

        val pid = profileId
        if (pid == null) {
            // Without a profile id, failure is reported with no UI set up and no switch attempted.
            setActiveProfileListener.onFailure()
        } else {
            lifecycleScope.launch {
                var isFetchDataSuccess = true
                // Arguments are used only when both the name and the avatar are present; otherwise
                // the profile is fetched, and the IS_KID and INGRESS values in the arguments are
                // ignored.
                if (arguments?.get(PROFILE_NAME) != null && arguments?.get(AVATAR_URI) != null) {
                    isKid = arguments?.getBoolean(IS_KID)!!
                    profileName = arguments?.getString(PROFILE_NAME)
                    avatarUri = arguments?.getParcelable(AVATAR_URI)
                    // Bundles built by newArgBundle always carry INGRESS as a serialized
                    // FTIngress.
                    ingress = arguments?.get(INGRESS) as FTIngress
                } else {
                    // This returns false on any non-Success result; only the Error branch has
                    // already reported failure.
                    isFetchDataSuccess = setValuesByProfileId(pid)
                }
                // The badge reflects the target profile before the switch outcome is known.
                displayKidsBadgeAndText(isKid)

                val error =
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_profile_avatar_offline_116dp,
                        null
                    )
                val width =
                    resources.getDimensionPixelOffset(R.dimen.profile_avatar_width_selected)

                // The avatar load runs before the fetch check, so it also starts when fetching
                // failed and avatarUri is still null, with the offline avatar set as the error
                // image.
                imageLoader
                    .with(view.context)
                    .load(avatarUri.toStringWithMsaParametersOrEmpty(width, AVATAR_IMAGE_FORMAT))
                    .error(error)
                    .into(avatarView)

                // A failed fetch stops here without switching; failure was already reported on
                // Error, but other non-Success states report nothing.
                if (!isFetchDataSuccess) return@launch

                title.text = getString(R.string.transition_title, profileName ?: EMPTY_STRING)

                // previousId is kept for rollback and for the same-profile check below.
                activeProfileRepository.getActiveProfileId().apply {
                    if (this is Success) {
                        previousId = data
                    }
                }

                // When the profile is already active, nothing is switched or broadcast, and
                // success comes after the full minimum delay.
                if (previousId != null &&
                    previousId == profileId
                ) {
                    onSucceed(delay = TRANSITION_DELAY_MILLIS)
                } else {
                    // This is read before the switch, because the switch changes whether the
                    // current account is a child.
                    wasKid = kidsDataSource.isCurrentAccountChild()
                    startTime = System.currentTimeMillis()

                    // When offline, the switch is forced on the local state.
                    val setActiveProfileResult = activeProfileRepository.setActiveProfile(
                        pid,
                        isKid,
                        forceSwitchLocalState = !networkStatusDataSource.isNetworkConnected()
                    )
                    // Both a Success result and a true payload are needed; anything else counts as
                    // failure.
                    if (setActiveProfileResult is Success && setActiveProfileResult.data) {
                        // switchUser runs when either side is a kids profile. For example, adult
                        // to kids or kids to adult goes through it, while adult to adult goes
                        // straight to checkDismiss(false).
                        if (wasKid || isKid) {
                            kidsListener.switchUser(
                                pid,
                                object : OperationCallback {
                                    override fun onSuccess() {
                                        switchUserSuccess = true
                                        checkDismiss(isKidProfile = isKid)
                                    }

                                    // Rollback runs in a new coroutine because the callback is not
                                    // suspending. It restores the previous profile with its old
                                    // kids flag; if there is no previous profile or the restore
                                    // fails, it moves to the default profile.
                                    override fun onFailure() {
                                        lifecycleScope.launch {
                                            if (previousId == null) {
                                                setDefaultProfile()
                                            } else {
                                                val result =
                                                    activeProfileRepository.setActiveProfile(
                                                        previousId!!,
                                                        wasKid,
                                                        forceSwitchLocalState = !networkStatusDataSource.isNetworkConnected()
                                                    )
                                                if (result is Success && result.data) {
                                                    context?.run {
                                                        Toast.makeText(
                                                            this,
                                                            "Switch user failed, switching back to the previous profile.",
                                                            Toast.LENGTH_SHORT
                                                        ).show()
                                                    }
                                                    // A successful rollback is still reported to the
                                                    // listener as failure.
                                                    onFailed()
                                                } else {
                                                    setDefaultProfile()
                                                }

                                            }
                                        }
                                    }
                                },
                                ingress
                            )
                        } else {
                            // This is a non-kids switch, so the broadcast says the new profile is
                            // not a kids profile.
                            checkDismiss(isKidProfile = false)
                        }
                    } else {
                        // A failed setActiveProfile reports failure without any rollback.
                        onFailed()
                    }

                }
            }
        }
    }

    /**
     * INVISIBLE hides the badge and text but keeps their layout space.
     */
    private fun displayKidsBadgeAndText(shouldDisplay: Boolean) {
        val visibility = if (shouldDisplay) View.VISIBLE else View.INVISIBLE
        kidsBadge.visibility = visibility
        kidsText.visibility = visibility
    }

    /**
     * The fallback escalates from a normal switch to the default profile, then to a forced switch,
     * and throws when no default profile can be found.
     */
    private suspend fun setDefaultProfile() {
        if (defaultProfileId == null) {
            // join suspends until the launched fetch has finished, so defaultProfileId is final
            // when it is checked below.
            getDefaultProfileId().join()
        }
        if (defaultProfileId == null) throw RuntimeException("No defaultProfileId found on setDefaultProfile!")

        val setDefaultResult = activeProfileRepository.setActiveProfile(
            defaultProfileId!!,
            false,
            forceSwitchLocalState = !networkStatusDataSource.isNetworkConnected()
        )
        if (setDefaultResult is Success && setDefaultResult.data) {
            context?.run {
                Toast.makeText(
                    this,
                    "Switch user failed, switching to the default profile.",
                    Toast.LENGTH_SHORT
                ).show()
            }
            onFailed()
        } else {
            forceSetDefaultProfile()
        }
    }

    /**
     * This ignores the network state and always forces the local switch. Failure here has no
     * further fallback and throws.
     */
    private suspend fun forceSetDefaultProfile() {
        if (defaultProfileId == null) throw RuntimeException("No defaultProfileId found on forceSetDefaultProfile!")

        val forceSetDefaultResult = activeProfileRepository.setActiveProfile(
            defaultProfileId!!,
            false,
            forceSwitchLocalState = true
        )
        if (forceSetDefaultResult is Success && forceSetDefaultResult.data) {
            context?.run {
                Toast.makeText(
                    this,
                    "Switch user failed, force switching to the default profile.",
                    Toast.LENGTH_SHORT
                ).show()
            }
            onFailed()
        } else {
            throw RuntimeException("Force set to default profile [$defaultProfileId] failed!")
        }
    }

    /**
     * This returns the launched Job. It leaves defaultProfileId null when the fetch fails or no
     * profile is marked default, and it takes the first profile that is.
     */
    private fun getDefaultProfileId() = lifecycleScope.launch {
        val profilesResult = profileRepository.getEnrolledProfiles()
        if (profilesResult is Success) {
            defaultProfileId = profilesResult.data.find { profile ->
                profile.isDefault
            }?.id
        }
    }

    /**
     * This copies the kids flag, name and avatar into the fields and returns true only on Success.
     * It reports failure on Error and returns false silently for any other state.
     */
    private suspend fun setValuesByProfileId(pid: String): Boolean {
        profileRepository.getProfile(pid).apply {
            when (this) {
                is Success -> {
                    isKid = data.isKid
                    profileName = data.name
                    avatarUri = data.avatar.uri
                    return true
                }
                is Resource.Error -> {
                    Log.e(TAG, String.format("Fail to fetch profile detail %s", message))
                    onFailed()
                }
                else -> {}
            }
        }
        return false
    }

    /**
     * This must be set before onViewCreated; reading it earlier throws because it is lateinit.
     */
    private lateinit var setActiveProfileListener: SetActiveProfileListener
    fun setSetActiveProfileListener(setActiveProfileListener: SetActiveProfileListener) {
        this.setActiveProfileListener = setActiveProfileListener
    }

    private fun onFailed() {
        setActiveProfileListener.onFailure()
    }

    private fun checkDismiss(isKidProfile: Boolean) {
        /*
         * Broadcast that the user was switched, telling whether the new profile is a kids profile.
         */
        context?.sendBroadcast(FTUserSwitchedIntent(isKidProfile))

        /*
         * In the case we are switching to a kids profile, or received the dismiss broadcast already,
         * TransitionFragment only waits for the min delay,
         * else TransitionFragment will set a timeout delay for waiting dismiss broadcast
         */
        if (!shouldWaitForDismissEvent || isKidProfile || receivedDismissEvent) {
            // The remaining minimum delay is the difference from startTime. For example, a switch
            // that took 500 ms gives 2000 - 500 = 1500 ms, and one that took 3 s gives 0.
            val delay = (TRANSITION_DELAY_MILLIS - (System.currentTimeMillis() - startTime)).coerceAtLeast(
                0
            )
            onSucceed(delay)
        } else {
            // The remaining wait is computed the same way against the maximum. For example, 1200
            // ms elapsed gives 10000 - 1200 = 8800 ms.
            val delay = (TIMEOUT_FOR_WAITING_DISMISS_EVENT - (System.currentTimeMillis() - startTime))
                .coerceAtLeast(0)
            // The flag is set before posting so that onReceiveDismissEvent and onResume see the
            // pending timeout.
            isWaitingForDismissEvent = true
            handler.postDelayed(checkTimeoutDismissRunnable, delay)
        }
    }

    /**
     * The delay tells the listener how much longer the transition should stay visible.
     */
    private fun onSucceed(delay: Long) {
        setActiveProfileListener.onSuccess(delay)
    }

    override fun onResume() {
        super.onResume()
        if (shouldWaitForDismissEvent) {
            /*
             * Listen for the dismiss event only when the caller asked to wait for it.
             */
            context!!.registerReceiver(
                dismissEventBroadcastReceiver,
                DismissEventBroadcastReceiver.FILTER,
                DismissEventBroadcastReceiver.DISMISS_WELCOME_PROFILE_SCREEN_PERMISSION,
                null
            )
        }
        // The timeout that onPause cleared is posted again for the time it has left.
        if (isWaitingForDismissEvent) {
            // When the timeout has already passed while paused, the delay is 0 and the runnable
            // fires right away.
            handler.postDelayed(
                checkTimeoutDismissRunnable,
                (TIMEOUT_FOR_WAITING_DISMISS_EVENT - (System.currentTimeMillis() - startTime)).coerceAtLeast(0)
            )
        }
    }

    override fun onPause() {
        super.onPause()
        if (shouldWaitForDismissEvent) {
            // This uses the same condition as onResume, so only a receiver that was registered is
            // unregistered.
            context!!.unregisterReceiver(dismissEventBroadcastReceiver)
        }
        // Clears the pending timeout so it cannot fire while paused; onResume posts it again.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Finishes the transition after the min delay when the switch state matches whether a kids
     * profile was involved and the switch is waiting for this event, and cancels the pending
     * timeout.
     */
    override fun onReceiveDismissEvent() {
        // This is recorded even when the event is not accepted, so a later checkDismiss can take
        // the minimum-delay path.
        receivedDismissEvent = true
        // Accepts the event when the kids switch has finished, or when no kids profile is involved
        // at all (switchUserSuccess stays false then), and only while checkDismiss waits for it.
        // Before the switch is done, the event is only recorded, and checkDismiss later uses the
        // min delay instead of the timeout; once the transition has succeeded, it is ignored.
        val shouldAcceptDismissEvent =
            isWaitingForDismissEvent && !(switchUserSuccess xor (wasKid || isKid))
        // Example: when switching from adult to kids, the event arrives after switchUser succeeds:
        // true xor true = false, so it is accepted. If only the kids side holds but the switch has
        // not succeeded, false xor true = true, so it is rejected.
        if (shouldAcceptDismissEvent) {
            isWaitingForDismissEvent = false
            handler.removeCallbacks(checkTimeoutDismissRunnable)
            // Same min-delay rule as checkDismiss.
            val delay = (TRANSITION_DELAY_MILLIS - (System.currentTimeMillis() - startTime)).coerceAtLeast(
                0
            )
            onSucceed(delay)
        }
    }

    /**
     * onSuccess receives the milliseconds to keep the transition visible; onFailure signals that
     * the target profile is not active.
     */
    interface SetActiveProfileListener {
        fun onSuccess(withDelayMillis: Long)
        fun onFailure()
    }

    companion object {
        private const val EMPTY_STRING = ""
        private const val PROFILE_ID = "profileId"
        private const val IS_KID = "isKid"
        private const val PROFILE_NAME = "profileName"
        private const val AVATAR_URI = "avatarUri"
        private const val AVATAR_IMAGE_FORMAT = "png"
        private const val INGRESS = "ingress"
        private const val SHOULD_WAIT_FOR_DISMISS_EVENT = "shouldWaitForDismissEvent"
        /**
         * This is internal so other code in the module can match the minimum transition time.
         */
        internal val TRANSITION_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(2) // min delay
        private val TIMEOUT_FOR_WAITING_DISMISS_EVENT = TimeUnit.SECONDS.toMillis(10) // max delay

        private val TAG = TransitionFragment::class.java.simpleName

        /**
         * Builds the fragment arguments. A null pid makes the fragment fail at once, and a null
         * name or avatar makes it fetch the profile instead of using isKid and ingress.
         */
        fun newArgBundle(
            pid: String?,
            isKid: Boolean,
            profileName: String?,
            avatarUri: Uri?,
            shouldWaitForDismissEvent: Boolean,
            ingress: FTIngress
        ) = Bundle().apply {
            putString(PROFILE_ID, pid)
            putBoolean(IS_KID, isKid)
            putString(PROFILE_NAME, profileName)
            putParcelable(AVATAR_URI, avatarUri)
            putBoolean(SHOULD_WAIT_FOR_DISMISS_EVENT, shouldWaitForDismissEvent)
            putSerializable(INGRESS, ingress)
        }
    }
}
