// Stand-in for the experiments client: a client whose treatments come from the shared device state, else the weblab's default.
package com.amazon.weblab.mobile

import android.content.Context
import com.amazon.weblab.mobile.metrics.ApplicationContextHolder
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration
import devicestate.DeviceState
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future

object MobileWeblabClientFactory {
    @JvmStatic
    fun createMobileWeblabClient(
        attributes: MobileWeblabClientAttributes,
        configuration: MobileWeblabRuntimeConfiguration,
        sessionId: String,
        marketplaceId: String,
        customerId: String,
        context: Context
    ): IMobileWeblabClient {
        ApplicationContextHolder.setApplicationContext(context.applicationContext ?: context)
        return object : IMobileWeblabClient {
            private val defaults = ConcurrentHashMap<String, String>()

            override fun addWeblab(name: String, defaultTreatment: String) {
                defaults.putIfAbsent(name, defaultTreatment)
            }

            override fun updateAsync(): Future<*> = CompletableFuture.completedFuture(null)

            override fun getWeblab(name: String) = object : IMobileWeblab {
                override val treatmentAssignment = DeviceState.weblabs[name] ?: defaults[name]
            }
        }
    }
}
