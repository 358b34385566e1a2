/*
 * Builds the profile-picker fragments with injected dependencies instead of no-arg constructors.
 * Dagger supplies the repositories, data sources, analytics, image loader and metrics recorder
 * through the constructor. instantiate matches the requested fully qualified class name and passes
 * each of the five known fragments only the dependencies it takes. Any other name falls back to
 * FragmentFactory's default creation. The factory must be set on a FragmentManager before that
 * manager creates or restores fragments, as ProfileAdderActivity does before calling
 * super.onCreate.
 */
package com.amazon.ftv.profilepicker.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

import com.amazon.ftv.profilepicker.analytics.ProfileAdderScreenAnalytics
import com.amazon.ftv.profilepicker.analytics.ProfileManagerScreenAnalytics
import com.amazon.ftv.profilepicker.analytics.ProfilePickerScreenAnalytics
import com.amazon.ftv.profilepicker.repository.ActiveProfileRepository
import com.amazon.ftv.profilepicker.repository.AdultValidatedStateRepository
import com.amazon.ftv.profilepicker.repository.KidsProfileRepository
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepickersharedlib.datasources.KidsDataSource
import com.amazon.ftv.profilepickersharedlib.datasources.KidsListener
import com.amazon.ftv.profilepickersharedlib.datasources.KidsOperation
import com.amazon.ftv.profilepickersharedlib.datasources.NetworkStatusDataSource
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.tv.caltrain.images.ImageLoader

import javax.inject.Inject
import javax.inject.Named

class ProfileFragmentFactory @Inject constructor(
    private val imageLoader: ImageLoader,
    private val profileRepository: ProfileRepository,
    private val activeProfileRepository: ActiveProfileRepository,
    private val kidsListener: KidsListener,
    private val kidsOperation: KidsOperation,
    @Named("kidsDataSource") private val kidsDataSource: KidsDataSource,
    private val kidsProfileRepository: KidsProfileRepository,
    private val networkStatusDataSource: NetworkStatusDataSource,
    private val profilePickerScreenAnalytics: ProfilePickerScreenAnalytics,
    private val profileAdderScreenAnalytics: ProfileAdderScreenAnalytics,
    private val profileManagerScreenAnalytics: ProfileManagerScreenAnalytics,
    private val adultValidatedStateRepository: AdultValidatedStateRepository,
    private val metricsRecorder: MetricsRecorder
) : FragmentFactory() {
    /**
     * The match is exact on the fully qualified name. For example, replace(R.id.container,
     * ProfileAdderFragment::class.java, …) makes the manager pass
     * "com.amazon.ftv.profilepicker.ui.ProfileAdderFragment", which selects the
     * ProfileAdderFragment branch.
     */
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment = when (className) {
        PickerFragment::class.java.name -> PickerFragment(
            imageLoader,
            profileRepository,
            activeProfileRepository,
            kidsOperation,
            kidsProfileRepository,
            networkStatusDataSource,
            profilePickerScreenAnalytics,
            adultValidatedStateRepository,
            metricsRecorder
        )
        ProfileManagerFragment::class.java.name -> ProfileManagerFragment(
            imageLoader,
            profileRepository,
            kidsListener,
            kidsProfileRepository,
            activeProfileRepository,
            profileManagerScreenAnalytics,
            metricsRecorder
        )
        ProfileAdderFragment::class.java.name -> ProfileAdderFragment(
            profileRepository,
            kidsProfileRepository,
            profileAdderScreenAnalytics
        )
        TransitionFragment::class.java.name -> TransitionFragment(
            imageLoader,
            activeProfileRepository,
            kidsDataSource,
            kidsListener,
            profileRepository,
            networkStatusDataSource
        )
        AvatarPickerFragment::class.java.name -> AvatarPickerFragment(
            imageLoader,
            profileRepository
        )
        else -> super.instantiate(classLoader, className)
    }
}
