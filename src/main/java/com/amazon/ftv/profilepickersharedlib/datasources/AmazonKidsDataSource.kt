/*
 * Answers kid-profile questions and builds the intents that start kid-profile flows. It does this
 * by delegating to the injected feature gating, profile manager and user-management service, and
 * to the system user service. Every public member records at least one count metric under TAG as
 * it calls through, so each query or intent request shows up in metrics. Queries pass the
 * underlying boolean back unchanged and only log it. switchUser is asynchronous and reports
 * through the caller's OperationCallback instead of a return value. Every intent built here
 * carries FTIngress.PROFILE_PICKER, while switchUser takes its ingress from the caller.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import amazon.os.AmazonUserManager
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.amazon.android.amazonprofile.AmazonProfileManager
import com.amazon.android.os.MultipleProfileHelper
import com.amazon.ftv.profilepickersharedlib.callback.OperationCallback
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.tahoe.ftv.api.FTUserManagement
import com.amazon.tahoe.ftv.api.constants.FTAction
import com.amazon.tahoe.ftv.api.constants.FTIngress
import com.amazon.tahoe.ftv.api.constants.FTResultCallback
import com.amazon.tahoe.ftv.api.contentprovider.FTFeatureGating
import com.amazon.tahoe.ftv.api.intent.FTPinIntent
import com.amazon.tahoe.ftv.api.intent.FTSettingsIntent
import com.amazon.tahoe.ftv.api.intent.FTSetupChildIntent

/**
 * Data source to perform amazon for kids profile operations
 */
class AmazonKidsDataSource (
    private val context: Context,
    private val ftUserManagement: FTUserManagement,
    private val metrics: MetricsRecorder,
    private val ftFeatureGating: FTFeatureGating,
    private val amazonProfileManager: AmazonProfileManager
) : KidsDataSource, KidsListener, KidsOperation {

    companion object{
        val TAG: String = AmazonKidsDataSource::class.java.simpleName
    }

    /**
     * Returns the feature gate's answer unchanged, so the caller gets true only when the gate
     * reports the feature enabled.
     */
    override fun isKidsModeSupported(): Boolean {
        metrics.recordCount(TAG, MetricsName.CALL_FREETIME)
        Log.i(TAG, "Checking isKidsModeSupported from FreeTime")
        val result = ftFeatureGating.isFeatureEnabled()
        Log.i(TAG, "Result for isKidsModeSupported: [$result]")
        return result
    }

    /**
     * Checks the profile this process runs under, from MultipleProfileHelper.myProfileId(), and
     * not any profile the caller names.
     */
    override fun isCurrentAccountChild(): Boolean {
        metrics.recordCount(TAG, MetricsName.CALL_AMAZON_USER_MANAGER)
        Log.i(TAG, "Checking isCurrentAccountChild from AmazonUserManager")
        val result = getAmazonUserManager().isUserAChild(MultipleProfileHelper.myProfileId())
        Log.i(TAG, "Result for isCurrentAccountChild: [$result]")
        return result
    }

    @SuppressLint("ServiceCast")
    private fun getAmazonUserManager(): AmazonUserManager {
        return context.getSystemService(Context.USER_SERVICE) as AmazonUserManager
    }

    override fun isPinEnabled(): Boolean {
        metrics.recordCount(TAG, MetricsName.CALL_AMAZON_PROFILE_MANAGER)
        Log.i(TAG, "Checking isPinEnabled from AmazonProfileManager")
        // Reads the child PIN flag from the injected profile manager on every call, with no
        // caching.
        val result = amazonProfileManager.isChildPINEnabled
        Log.i(TAG, "Result for isPinEnabled: [$result]")
        return result
    }

    /**
     * Returns as soon as the request is handed to the user-management service. The outcome arrives
     * later in onResult, which turns the response code into a call on the caller's callback.
     */
    override fun switchUser(profileId: String, callback: OperationCallback, ingress: FTIngress) {
        Log.i(TAG, "Calling switchUser in FreeTime")
        metrics.recordCount(TAG, MetricsName.CALL_FREETIME)

        return ftUserManagement.switchUser(
            profileId,
            ingress,
            object : FTResultCallback {
                override fun onResult(response: Int) {
                    when (response) {
                        Activity.RESULT_OK -> {
                            Log.i(TAG, "Result for switchUser: [Success]")
                            callback.onSuccess()
                        }
                        0,
                        101 -> {
                            Log.i(TAG, "Result for switchUser: [Failed as $response]")
                            callback.onFailure()
                        }
                    }
                }
            })
    }

    /**
     * Both setup intents use the same profileId and ingress. They differ only in FTAction, CREATE
     * here and IMPORT below, and in the second metric they count.
     */
    override fun getOnCreateKidProfileIntent(profileId: String): Intent {
        Log.i(TAG, "Calling to get [CreateKidProfileIntent]")
        metrics.recordCount(TAG, MetricsName.CALL_FREETIME)
        metrics.recordCount(TAG, MetricsName.CREATE_KID_PROFILE)
        return FTSetupChildIntent(profileId, FTAction.CREATE, FTIngress.PROFILE_PICKER)
    }

    override fun getOnImportKidProfileIntent(profileId: String): Intent {
        Log.i(TAG, "Calling to get [ImportKidProfileIntent]")
        metrics.recordCount(TAG, MetricsName.CALL_FREETIME)
        metrics.recordCount(TAG, MetricsName.IMPORT_KID_PROFILE)
        return FTSetupChildIntent(profileId, FTAction.IMPORT, FTIngress.PROFILE_PICKER)
    }

    /**
     * This is a getter, so each read builds a new intent and counts both metrics again. A caller
     * that reads it twice records two of each.
     */
    override val pinActivityIntent: Intent get() {
        metrics.recordCount(TAG, MetricsName.CALL_FREETIME)
        metrics.recordCount(TAG, MetricsName.KID_PIN)
        Log.i(TAG, "Calling to get [PinActivityIntent]")
        return FTPinIntent(FTIngress.PROFILE_PICKER)
    }

    /**
     * Like pinActivityIntent, each read builds a new intent, but only the CALL_FREETIME count is
     * recorded.
     */
    override val kidsModeSettingIntent: Intent get() {
        metrics.recordCount(TAG, MetricsName.CALL_FREETIME)
        Log.i(TAG, "Calling to get [KidsModeSettingIntent]")
        return FTSettingsIntent(FTIngress.PROFILE_PICKER)
    }
}
