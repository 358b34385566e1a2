/*
 * Builds the object graph for the whole app. Every provider here is annotated @ApplicationScope,
 * so within one ApplicationComponent its result is created on first request and then reused. Most
 * providers start from the application Context qualified as "app". MetricsRecorder and the kids
 * data source feed TokenManager, which then feeds the Prism-backed ProfileRepository and the
 * MAP-backed ActiveProfileRepository. One AmazonKidsDataSource is shared under three interfaces,
 * and one AmazonProfileManager backs the kids, active profile and adult validated state sources.
 */
package com.amazon.ftv.profilepicker

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.amazon.android.amazonprofile.AmazonProfileManager
import com.amazon.ceviche.Ceviche
import com.amazon.client.metrics.AndroidMetricsFactoryImpl
import com.amazon.client.metrics.MetricsFactory
import com.amazon.ftv.profilepicker.analytics.ProfileAdderScreenAnalytics
import com.amazon.ftv.profilepicker.analytics.ProfileManagerScreenAnalytics
import com.amazon.ftv.profilepicker.analytics.ProfilePickerScreenAnalytics
import com.amazon.ftv.profilepicker.datasources.AdultValidatedStateDataSource
import com.amazon.ftv.profilepicker.repository.ActiveProfileRepository
import com.amazon.ftv.profilepicker.repository.AdultValidatedStateRepository
import com.amazon.ftv.profilepicker.repository.KidsProfileRepository
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepicker.voiceutils.JsonParser
import com.amazon.ftv.profilepickersharedlib.TokenManager
import com.amazon.ftv.profilepickersharedlib.datasources.AmazonKidsDataSource
import com.amazon.ftv.profilepickersharedlib.datasources.KidsDataSource
import com.amazon.ftv.profilepickersharedlib.datasources.KidsListener
import com.amazon.ftv.profilepickersharedlib.datasources.KidsOperation
import com.amazon.ftv.profilepickersharedlib.datasources.MAPProfileDataSource
import com.amazon.ftv.profilepickersharedlib.datasources.NetworkStatusDataSource
import com.amazon.ftv.profilepickersharedlib.datasources.PrismErrorCodeMapper
import com.amazon.ftv.profilepickersharedlib.datasources.PrismProfileDataSource
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.identity.auth.device.api.MultipleAccountManager
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.org.codehaus.jackson.map.ObjectMapper
import com.amazon.prism.management.ProfileManager
import com.amazon.tahoe.ftv.api.FTUserManagement
import com.amazon.tahoe.ftv.api.contentprovider.FTFeatureGating
import com.amazon.tv.caltrain.images.ImageLoader
import com.amazon.tv.caltrain.images.ResourceImageLoader
import com.amazon.tv.caltrain.images.glide.GlideImageLoader
import dagger.Module
import dagger.Provides
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.inject.Named

@Module
class ApplicationModule(private val application: Application) {
    @ApplicationScope
    @Provides
    fun application() = application

    @ApplicationScope
    @Named("app")
    @Provides
    fun applicationContext() = application.applicationContext!!

    @ApplicationScope
    @Provides
    fun imageLoader(): ImageLoader {
        return GlideImageLoader()
    }

    @ApplicationScope
    @Provides
    fun resourceImageLoader(@Named("app") appContext: Context): ResourceImageLoader {
        return ResourceImageLoader(appContext)
    }

    @ApplicationScope
    @Named("tokenManager")
    @Provides
    fun tokenManager(
            @Named("app") appContext: Context,
            @Named("kidsDataSource") kidsDataSource: KidsDataSource,
            metricsRecorder: MetricsRecorder
    ) = TokenManager(
            MAPAccountManager(appContext),
            TokenManagement(appContext),
            MultipleAccountManager(appContext),
            kidsDataSource,
            metricsRecorder
    )

    @ApplicationScope
    @Provides
    fun profileRepository(@Named("app") appContext: Context, @Named("tokenManager") tokenManager: TokenManager, metricsRecorder: MetricsRecorder): ProfileRepository {
        // The Prism data source is built inline and not bound in this module, so only
        // ProfileRepository receives it; it uses the same TokenManager and MetricsRecorder as the
        // other repositories.
        val prismProfileDataSource = PrismProfileDataSource(ProfileManager(appContext), tokenManager, PrismErrorCodeMapper(), metricsRecorder)
        return ProfileRepository(prismProfileDataSource)
    }

    @ApplicationScope
    @Named("amazonKidsDataSource")
    @Provides
    fun amazonKidsDataSource(@Named("app") appContext: Context, metricsRecorder: MetricsRecorder, @Named("amazonProfileManager") amazonProfileManager: AmazonProfileManager) = AmazonKidsDataSource(appContext, FTUserManagement(appContext), metricsRecorder, FTFeatureGating(appContext), amazonProfileManager)

    @ApplicationScope
    @Named("kidsDataSource")
    @Provides
    fun kidsDataSource(@Named("amazonKidsDataSource") amazonKidsDataSource: AmazonKidsDataSource) = amazonKidsDataSource as KidsDataSource

    @ApplicationScope
    @Provides
    fun kidsOperation(@Named("amazonKidsDataSource") amazonKidsDataSource: AmazonKidsDataSource) = amazonKidsDataSource as KidsOperation

    @ApplicationScope
    @Provides
    fun kidsListener(@Named("amazonKidsDataSource") amazonKidsDataSource: AmazonKidsDataSource) = amazonKidsDataSource as KidsListener

    @ApplicationScope
    @Provides
    fun kidsProfileRepository(@Named("kidsDataSource") kidsDataSource: KidsDataSource)
            = KidsProfileRepository(kidsDataSource)

    @ApplicationScope
    @Named("amazonProfileManager")
    @Provides
    fun amazonProfileManager(@Named("app") appContext: Context): AmazonProfileManager {
        // Obtained from the static factory rather than a constructor and then cached by the scope,
        // so every consumer in this module gets one instance.
        return AmazonProfileManager.getAmazonProfileManager(appContext)
    }

    @ApplicationScope
    @Provides
    fun activeProfileRepository(@Named("app") appContext: Context, @Named("amazonProfileManager") amazonProfileManager: AmazonProfileManager, @Named("tokenManager") tokenManager: TokenManager, metricsRecorder: MetricsRecorder): ActiveProfileRepository {
        // A new MAPActorManager is made here, while the profile manager, token manager and
        // recorder are the shared scoped instances.
        val mapProfileDataSource = MAPProfileDataSource(amazonProfileManager, MAPActorManager(appContext), tokenManager, metricsRecorder)
        return ActiveProfileRepository(mapProfileDataSource)
    }

    @ApplicationScope
    @Provides
    fun jsonParser() = JsonParser(ObjectMapper())

    @ApplicationScope
    @Provides
    fun networkStatusDataSource(@Named("app") appContext: Context) =
            NetworkStatusDataSource(appContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    @ApplicationScope
    @Named("ceviche")
    @Provides
    fun ceviche(@Named("app") appContext: Context) = Ceviche.with(appContext)

    @ApplicationScope
    @Provides
    fun profilePickerScreenAnalytics(@Named("ceviche") ceviche: Ceviche) = ProfilePickerScreenAnalytics(ceviche)

    @ApplicationScope
    @Provides
    fun profileAdderScreenAnalytics(@Named("ceviche") ceviche: Ceviche) = ProfileAdderScreenAnalytics(ceviche)

    @ApplicationScope
    @Provides
    fun profileManagerScreenAnalytics(@Named("ceviche") ceviche: Ceviche) = ProfileManagerScreenAnalytics(ceviche)

    @ApplicationScope
    @Provides
    fun adultValidatedStateRepository(@Named("amazonProfileManager") amazonProfileManager: AmazonProfileManager): AdultValidatedStateRepository {
        return AdultValidatedStateRepository(AdultValidatedStateDataSource(amazonProfileManager))
    }

    @ApplicationScope
    @Provides
    fun provideMetricsRecorder(@Named("app") appContext: Context): MetricsRecorder {
        val metricsFactory: MetricsFactory =
                AndroidMetricsFactoryImpl.getInstance(appContext)
        // A single-thread executor runs submitted tasks one at a time, in submission order, off
        // the calling thread. Because it is created in a scoped provider, only one exists per
        // component.
        val executor: Executor = Executors.newSingleThreadExecutor()
        return MetricsRecorder(appContext, metricsFactory, executor)
    }
}
