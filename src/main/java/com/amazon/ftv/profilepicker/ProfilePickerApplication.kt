/*
 * Creates the app's single Dagger component when the Application object is constructed. On start,
 * it ends the whole process if the device's experience is DOZER.
 */
package com.amazon.ftv.profilepicker

import android.app.Application
import android.util.Log
import com.amazon.ftv.profilepicker.routing.KarmaWrapper
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import com.amazon.identity.auth.device.api.CustomerAttributeStore
import com.amazon.identity.auth.device.api.MultipleAccountManager
import com.amazon.tahoe.ftv.api.contentprovider.utilities.UserInfoProvider
import com.amazon.tv.karma.Contract
import kotlin.system.exitProcess

class ProfilePickerApplication : Application() {
    /**
     * Built as a property initializer, so the component exists before onCreate, and activities
     * inject from this one instance.
     */
    val applicationComponent: ApplicationComponent = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()

    override fun onCreate() {
        super.onCreate()

        val userInfoProvider = UserInfoProvider(applicationContext, CustomerAttributeStore.getInstance(applicationContext), MultipleAccountManager(applicationContext))
        val karmaWrapper = KarmaWrapper(applicationContext)

        // The experience is looked up with the value from userInfoProvider.cor, and only a DOZER
        // result stops startup.
        if (Contract.Experience.DOZER == karmaWrapper.getExperience(userInfoProvider.cor)) {
            Log.i(TAG, "The device is a Dozer device. Closing ProfilePicker.")
            // exitProcess(0) ends the process at once, so nothing after this point in startup
            // runs.
            exitProcess(0)
        }
    }

    companion object {
        private val TAG = ProfilePickerApplication::class.java.simpleName.safeTag()
    }
}
