package com.amazon.ftv.profilepicker

import com.amazon.client.metrics.AndroidMetricsFactoryImpl
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import host.Device
import java.util.concurrent.Executor
import org.robolectric.RuntimeEnvironment

/**
 * The app's data layer wired as ApplicationModule wires it, over the stand-ins, which it installs
 * from the sample device. [metricsExecutor], when given, records the metrics in place of the app's
 * own executor.
 */
class DataLayer(metricsExecutor: Executor? = null) {
    val app = RuntimeEnvironment.getApplication().also { Device.install(it) }
    private val module = ApplicationModule(app)
    private val profileManager = module.amazonProfileManager(app)
    val metrics: MetricsRecorder = metricsExecutor?.let { MetricsRecorder(app, AndroidMetricsFactoryImpl.getInstance(app), it) }
        ?: module.provideMetricsRecorder(app)
    val kids = module.amazonKidsDataSource(app, metrics, profileManager)
    val tokenManager = module.tokenManager(app, kids, metrics)
    val profiles = module.profileRepository(app, tokenManager, metrics)
    val activeProfiles = module.activeProfileRepository(app, profileManager, tokenManager, metrics)
}
