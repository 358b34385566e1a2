package com.amazon.ftv.profilepickersharedlib.datasources

import android.content.Intent
import com.amazon.ftv.profilepickersharedlib.callback.OperationCallback
import com.amazon.tahoe.ftv.api.constants.FTIngress

/**
 * Interface to perform amazon for kids profile operations
 */
interface KidsListener {
    /**
     * Interface to switch user to active given profileID
     */
    fun switchUser(
        profileId: String,
        callback: OperationCallback,
        ingress: FTIngress = FTIngress.PROFILE_PICKER
    )

    /**
     * These intents are only built here; the caller has to start them.
     */
    fun getOnCreateKidProfileIntent(profileId: String): Intent
    fun getOnImportKidProfileIntent(profileId: String): Intent
}
