/*
 * Handles a partner-button broadcast by posting a high-priority notification that shows the active
 * profile's name and avatar. It posts only when at least two profiles are enrolled and the active
 * profile is among them. onReceive builds a fresh set of data sources on an IO coroutine for each
 * broadcast, and they all share one metrics recorder and one token manager. The channel is created
 * before the notification is built, getIcon turns Glide's main-thread callbacks into a suspending
 * result, and the notify call goes back through runOnMainThread. Any exception is logged, and the
 * metrics pool is shut down on every path.
 */
package com.amazon.ftv.profilepicker.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.amazon.android.amazonprofile.AmazonProfileManager
import com.amazon.client.metrics.AndroidMetricsFactoryImpl
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.ui.utils.toStringWithMsaParametersOrEmpty
import com.amazon.ftv.profilepicker.utils.runOnMainThread
import com.amazon.ftv.profilepickersharedlib.TokenManager
import com.amazon.ftv.profilepickersharedlib.datasources.AmazonKidsDataSource
import com.amazon.ftv.profilepickersharedlib.datasources.MAPProfileDataSource
import com.amazon.ftv.profilepickersharedlib.datasources.PrismErrorCodeMapper
import com.amazon.ftv.profilepickersharedlib.datasources.PrismProfileDataSource
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.ftv.profilepickersharedlib.utils.ImageFormat
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.identity.auth.device.api.MultipleAccountManager
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.prism.management.ProfileManager
import com.amazon.tahoe.ftv.api.FTUserManagement
import com.amazon.tahoe.ftv.api.contentprovider.FTFeatureGating
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class PartnerButtonReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = PartnerButtonReceiver::class.java.simpleName.safeTag()

        /**
         * Used both as the channel id and as its visible name in createNotificationChannel, and as
         * the channel the builder posts to.
         */
        private const val CHANNEL_ID =
            "GeneralAdultPartnerButtonReceiverChannel"
        /**
         * A fixed id means each broadcast replaces the notification posted by the previous one
         * instead of stacking a new one.
         */
        private const val NOTIFICATION_ID = 999
        /**
         * One of these two category strings is chosen by SDK level when the notification is built.
         */
        private const val LEGACY_FIRETV_NOTIFICATION = "legacy_firetv_notification"
        private const val FIRETV_NOTIFICATION = "firetv_notification"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Log.i(TAG, "Received partner button intent.")
        val applicationContext = context.applicationContext

        // A new scope with its own Job runs the blocking profile and token lookups on the IO
        // dispatcher, so onReceive returns right after launching.
        CoroutineScope(Job() + Dispatchers.IO).launch {
            // This broadcast's own pool: shut down once the notification is done, so its thread
            // ends after the metrics already queued are recorded.
            val metricsExecutor = Executors.newFixedThreadPool(1)
            // This single recorder is passed to the token manager, the kids data source and both
            // profile data sources.
            val metrics = MetricsRecorder(
                applicationContext,
                AndroidMetricsFactoryImpl.getInstance(applicationContext),
                metricsExecutor
            )
            val amazonProfileManager =
                AmazonProfileManager.getAmazonProfileManager(applicationContext)
            // The same token manager backs both the enrolled-profile source and the active-profile
            // source.
            val tokenManager: TokenManager =
                TokenManager(
                    MAPAccountManager(applicationContext),
                    TokenManagement(applicationContext),
                    MultipleAccountManager(applicationContext),
                    AmazonKidsDataSource(
                        applicationContext,
                        FTUserManagement(applicationContext),
                        metrics,
                        FTFeatureGating(applicationContext),
                        amazonProfileManager
                    ),
                    metrics
                )
            val prismProfileDataSource = PrismProfileDataSource(
                ProfileManager(applicationContext),
                tokenManager,
                PrismErrorCodeMapper(),
                metrics
            )
            val activeProfileDataSource = MAPProfileDataSource(
                amazonProfileManager,
                MAPActorManager(context),
                tokenManager,
                metrics
            )
            try {
                val profiles = prismProfileDataSource.getEnrolledProfiles(false)
                // With zero or one enrolled profile nothing is posted and nothing is logged; the
                // finally block still shuts down the pool.
                if (profiles.size >= 2) {
                    val activeProfileId =
                        activeProfileDataSource.activeProfileId
                    // A null active id gives a null profile here, which also keeps the log below
                    // from firing.
                    val activeProfile =
                        if (activeProfileId != null) profiles.find { it.id == activeProfileId } else null
                    if (activeProfile != null) {

                        /* Determine required icon size and scaling */
                        val iconSize =
                            applicationContext.resources.getDimensionPixelSize(R.dimen.profile_notification_icon_size)
                        // Padding is half the difference per axis, with integer division: an
                        // iconSize of 48 in a 97 by 64 frame gives horizontal padding (97-48)/2 =
                        // 24 and vertical padding (64-48)/2 = 8.
                        val largeHeight =
                            applicationContext.resources.getDimensionPixelSize(R.dimen.profile_notification_icon_large_height)
                        val largeWidth =
                            applicationContext.resources.getDimensionPixelSize(R.dimen.profile_notification_icon_large_width)

                        // The channel must exist before the notification is posted on O and later.
                        // Creating it again with the same id on each broadcast does not add a
                        // second channel.
                        createNotificationChannel(applicationContext)
                        val profilePickerNotificationBuilder =
                            NotificationCompat.Builder(
                                applicationContext,
                                CHANNEL_ID
                            )
                                .setSmallIcon(-0x1)

                        /* Set Large Icon of Notification to Active Profile Avatar */
                        val avatarUrl: String =
                            activeProfile.avatar.uri.toStringWithMsaParametersOrEmpty(
                                pixel = iconSize,
                                horizontalPadding = (largeWidth - iconSize) / 2,
                                verticalPadding = (largeHeight - iconSize) / 2,
                                format = ImageFormat.PNG.format
                            )
                        // Suspends this coroutine until Glide finishes, so the builder is filled
                        // in only after the avatar has loaded or failed.
                        val largeIcon = getIcon(applicationContext, avatarUrl, largeHeight, largeWidth)
                        profilePickerNotificationBuilder.setLargeIcon(largeIcon)
                            .setContentTitle(
                                applicationContext.getString(R.string.partner_button_notification_title)
                            )
                            .setContentText(
                                applicationContext.getString(
                                    R.string.partner_button_notification_text,
                                    activeProfile.name
                                )
                            )
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                        // On O and later the channel's importance governs how the notification is
                        // shown, and the HIGH priority set above applies to older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            profilePickerNotificationBuilder.setCategory(FIRETV_NOTIFICATION)
                        } else {
                            profilePickerNotificationBuilder.setCategory(LEGACY_FIRETV_NOTIFICATION)
                        }
                        // Only the build and notify calls are handed to runOnMainThread;
                        // everything above runs on the IO thread.
                        runOnMainThread {
                            val notificationManager: NotificationManagerCompat =
                                NotificationManagerCompat.from(applicationContext)
                            notificationManager.notify(
                                NOTIFICATION_ID,
                                profilePickerNotificationBuilder.build()
                            )
                        }
                    } else if (activeProfileId != null) {
                        // Reached only when an active id exists but matches none of the enrolled
                        // profiles. An absent active id is skipped silently.
                        Log.i(TAG, "Cannot find active profile from enrolled profiles.")
                    }
                }
            } catch (ex: Exception) {
                // Catches failures from the profile lookups, URL building and icon loading alike,
                // so no exception escapes the launched coroutine.
                Log.e(TAG, "Error happened when preparing notification.", ex)
            } finally {
                // Runs on the posted, skipped and failed paths alike, so the single pool thread is
                // released after every broadcast.
                metricsExecutor.shutdown()
            }
        }
    }

    /**
     * Creates the Notification Channel for the app.
     */
    internal fun createNotificationChannel(
        applicationContext: Context,
    ) {
        // Notification channels do not exist below O, so there is nothing to create there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // DEFAULT importance on the channel, not the builder's HIGH priority, decides how
        // intrusive the notification is on O and later.
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel =
            NotificationChannel(
                CHANNEL_ID,
                CHANNEL_ID,
                importance
            )
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Starts a Glide bitmap load on the main thread and suspends until a callback resumes the
     * continuation with the bitmap, or with null on failure. The parameters come as height then
     * width, and Glide's override takes width then height, so the caller's largeHeight and
     * largeWidth reach Glide in the right order.
     */
    internal suspend fun getIcon(
        context: Context,
        imageUri: String,
        height: Int,
        width: Int
    ): Bitmap? {
        return suspendCancellableCoroutine { cont ->
            runOnMainThread {
                Glide.with(context)
                    .asBitmap()
                    .load(imageUri)
                    .override(width, height)
                    .into(object : CustomTarget<Bitmap>() {
                        // Left empty because the target keeps no reference to the bitmap, so there
                        // is nothing to drop when Glide clears the load.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        // A missing avatar resumes with no bitmap, so the notification is still
                        // posted, without a large icon.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // The isActive check keeps a late or repeated callback from resuming a
                            // continuation that has already completed or been cancelled.
                            if (cont.isActive) cont.resume(null)
                        }

                        override fun onResourceReady(
                            icon: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // A bitmap that arrives after the caller is gone is only logged and is
                            // not attached to any notification.
                            if (cont.isActive) cont.resume(icon) else Log.e(
                                TAG,
                                "Profile icon loaded after the coroutine finished."
                            )
                        }
                    })
            }
        }
    }
}
