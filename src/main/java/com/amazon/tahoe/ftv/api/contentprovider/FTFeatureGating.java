package com.amazon.tahoe.ftv.api.contentprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.tahoe.ftv.api.contentprovider.utilities.MetadataProvider;
import com.amazon.tahoe.ftv.api.contentprovider.utilities.UserInfoProvider;
import com.amazon.tahoe.ftv.api.contentprovider.utilities.WeblabClientFactory;
import com.amazon.weblab.mobile.IMobileWeblabClient;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides methods which implement feature gating for Kids-On-TV.
 * <p/>
 * Feature gating determines whether the KOTV experience is available on the current environment.
 */
public final class FTFeatureGating {

    public static final String AUTHORITY = "com.amazon.tahoe.ftv.feature";

    public static final String KEY_FEATURE_ENABLED = "data_feature_enabled";
    public static final String METHOD_FEATURE_ENABLED = "feature_enabled";
    protected static final String SUPPORTED_DEVICE_TYPES_KEY = "SUPPORTED_DEVICE_TYPES";
    protected static final String SUPPORTED_PFMS_PREFIX = "supported_pfms.";
    /**
     * How long to wait for the weblab update, in TIMEOUT_UNIT (seconds).
     */
    private static final long TIMEOUT = 5;
    /**
     * Must name the same authority as AUTHORITY.
     */
    private static final String URI = "content://com.amazon.tahoe.ftv.feature";
    private static final String WEBLAB_METADATA_PREFIX = "supported_pfm_weblabs.";
    private static final Logger LOGGER = Logger.getLogger(FTFeatureGating.class.getSimpleName());
    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;
    /**
     * Lazily initialized weblab client, shared by all instances.
     */
    private static IMobileWeblabClient weblabClient = null;

    private final Context context;
    protected UserInfoProvider userInfoProvider;
    protected MetadataProvider metadataProvider;

    /**
     * Instantiates this helper.
     *
     * @param context        for communicating with the Android environment
     */
    public FTFeatureGating(final Context context) {
        // Takes the attribute store and account manager from the context. Use the three-argument
        // constructor to supply them instead.
        this(context, CustomerAttributeStore.getInstance(context), new MultipleAccountManager(context));
    }

    /**
     * Constructor that allows the dependencies of {@link com.amazon.tahoe.ftv.api.contentprovider.utilities.UserInfoProvider} to be supplied.
     *
     * @param context               for communicating with the Android environment
     * @param customerAttributeStore this will be used by {@link com.amazon.tahoe.ftv.api.contentprovider.utilities.UserInfoProvider}
     * @param multipleAccountManager this will be passed to {@link com.amazon.tahoe.ftv.api.contentprovider.utilities.UserInfoProvider}
     */
    public FTFeatureGating(final Context context,
                    final CustomerAttributeStore customerAttributeStore,
                    final MultipleAccountManager multipleAccountManager) {
        this.context = context;
        userInfoProvider = new UserInfoProvider(context, customerAttributeStore, multipleAccountManager);
        metadataProvider = new MetadataProvider(context);
    }

    /**
     * Queries the Amazon Kids feature enablement value.
     *
     * @param context for communicating with the Android environment
     * @return whether or not Amazon Kids is enabled
     */
    public static Boolean isFeatureEnabled(final Context context) {
        // Builds a fresh helper on every call; only the weblab client is shared between calls.
        return new FTFeatureGating(context).isFeatureEnabled();
    }


    /**
     *  Queries the Amazon Kids feature enablement value. This method will first check if Amazon Kids package exposes
     *  metadata about supported experiences. If no metadata can found, this method will contact FreeTime if an Amazon Kids
     *  content provider exists.
     * @return whether or not Amazon Kids is enabled.
     */
    public Boolean isFeatureEnabled() {
        // Set default value in case of failure
        Boolean isFreeTimeEnabled = false;
        try {
            // Whether the device-type list exists decides the path. If it exists, the answer comes
            // only from local metadata and the weblab. If it does not, the tahoe content provider
            // decides.
            if (metadataProvider.getStringArray(SUPPORTED_DEVICE_TYPES_KEY) != null) {
                LOGGER.log(Level.INFO,"Amazon Kids metadata found. Checking if experience is supported.");
                // Order matters here because && short-circuits. The cor/pfm check can block on a
                // weblab update for up to TIMEOUT seconds, so it runs only once the device type is
                // known to be supported.
                isFreeTimeEnabled = isSupportedDeviceType() && isSupportedCorPfm() && !isNonMemberModeEnabled();
            } else {
                LOGGER.log(Level.INFO, "Unsupported version of Amazon Kids found. Falling back to checking in tahoe.");
                isFreeTimeEnabled = fetchFeatureEnabled();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package returns false without asking the content provider. Only other
            // failures fall back to it.
            LOGGER.log(Level.INFO, "Amazon Kids was not found on this device. Defaulting to false.");
        } catch (Exception e) {
            // Any other exception lands here, including one thrown from the weblab check, and the
            // tahoe provider is queried instead.
            LOGGER.log(Level.SEVERE, "Amazon Kids feature gating check failed. Falling back to checking in tahoe.", e);
            isFreeTimeEnabled = fetchFeatureEnabled();
        }

        LOGGER.log(Level.INFO, "isFeatureEnabled returned: " + isFreeTimeEnabled);
        return isFreeTimeEnabled;
    }

    /**
     * Check if Amazon Kids metadata supports the current directed id device type.
     *
     * @return whether or not Amazon Kids' metadata supports the current device type
     */
    public boolean isSupportedDeviceType() {
        // Check if device type is supported
        String deviceTypeToCheck = userInfoProvider.getDeviceType();
        return isSupportedAttribute(SUPPORTED_DEVICE_TYPES_KEY, deviceTypeToCheck);
    }

    /**
     * Check if Amazon Kids metadata supports the current directed id cor and pfm.
     *
     * @return whether or not Amazon Kids' metadata supports the current cor and pfm
     */
    public boolean isSupportedCorPfm() {
        boolean isSupported = false;

        String pfmToCheck = userInfoProvider.getPfm();
        // A null pfm fails the check without reading metadata or the weblab.
        if (pfmToCheck != null) {
            // For example, pfm "ABC" reads its list of supported cors from "supported_pfms.ABC".
            String supportedPfmSupportedCorsKey = SUPPORTED_PFMS_PREFIX + pfmToCheck;

            isSupported = isSupportedAttribute(supportedPfmSupportedCorsKey, userInfoProvider.getCor()) &&
                    checkWeblabForPfm(pfmToCheck);
        }

        return isSupported;
    }

    /**
     * Check whether the device is in non-member mode.
     *
     * @return whether non-member mode is enabled
     */
    public boolean isNonMemberModeEnabled() {
        return userInfoProvider.isNonMemberModeEnabled();
    }

    /**
     * There is one client per process, built by the first caller. Later calls ignore their
     * arguments and reuse it. The method is synchronized so that concurrent first calls build only
     * one client.
     */
    private static synchronized IMobileWeblabClient getWeblabClient(Context context, UserInfoProvider userInfoProvider, MetadataProvider metadataProvider) {
        if (weblabClient == null) {
            weblabClient = WeblabClientFactory.buildClient(context, userInfoProvider, metadataProvider);
        }
        return weblabClient;
    }

    /**
     *  Check weblab for the supported pfms. The weblab name is read from the Amazon Kids metadata.
     *
     * @param pfmToCheck   pfm to check
     * @return false if the metadata is missing or the treatment is C, otherwise true.
     */
    private boolean checkWeblabForPfm(String pfmToCheck) {
        // get weblab name and treatment
        String weblabNameKey = WEBLAB_METADATA_PREFIX + pfmToCheck;
        String weblabName;
        try {
            weblabName = metadataProvider.getString(weblabNameKey);
        } catch (PackageManager.NameNotFoundException e) {
            // Without the Amazon Kids package, the pfm is treated as unsupported.
            return false;
        }

        // If no weblab is configured for this pfm, there is no experiment gate and the pfm passes.
        if (null == weblabName || weblabName.isEmpty()) {
            return true;
        }

        IMobileWeblabClient weblabClient = getWeblabClient(context, userInfoProvider, metadataProvider);
        // The update blocks this thread for up to TIMEOUT (5 seconds). If it fails or times out,
        // the cached assignment below is read instead.
        try {
            //Add the weblab if it hasn't been previously added
            weblabClient.addWeblab(weblabName, WeblabClientFactory.CONTROL_TREATMENT);
           //update the weblab client before requesting for assignment
            weblabClient.updateAsync().get(TIMEOUT, TIMEOUT_UNIT);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to update the weblab client. Falling back to cache for " + weblabName, e);
            //do nothing here, fall back to cached weblabs.
        }

        String treatment = weblabClient.getWeblab(weblabName).getTreatmentAssignment();
        LOGGER.log(Level.INFO, String.format("Received treatment for weblab %s : %s", weblabName, treatment));
        // Only treatment "C" disables the pfm. Any other value, including null, enables it.
        return !WeblabClientFactory.CONTROL_TREATMENT.equals(treatment); //if treatment is C, return false, otherwise return true
    }

    /**
     * Check if Amazon Kids metadata supports the current metadata attribute.
     *
     * @return whether or not Amazon Kids' metadata supports the current attribute
     */
    private boolean isSupportedAttribute(final String itemToCheck, final String attributeToCheckFor) {
        boolean isSupported = false;
        try {
            String[] supportedAttributes = metadataProvider.getStringArray(itemToCheck);
            if (supportedAttributes != null) {
                // This is an exact, case-sensitive match. A missing key or a NameNotFoundException
                // gives false.
                isSupported = Arrays.asList(supportedAttributes).contains(attributeToCheckFor);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no metadata present, but don't want to kill other calls
        }

        return isSupported;
    }

    /**
     * Queries the Amazon Kids feature enablement from tahoe, fallback option when the metadata cannot be used.
     *
     * @return whether or not Amazon Kids is enabled
     */
    private Boolean fetchFeatureEnabled() {
        // Set default value in case of failure
        Boolean isFreeTimeEnabled = false;
        // Any failure, including no provider registered for the authority, yields false. A null
        // bundle or a missing key also gives false.
        try {
            Bundle result = context.getContentResolver().call(Uri.parse(URI), METHOD_FEATURE_ENABLED, null, null);
            if (result != null) {
                isFreeTimeEnabled = result.getBoolean(KEY_FEATURE_ENABLED, false);
            }
        }catch (Exception e){
            LOGGER.log(Level.INFO, "Amazon Kids Content Resolver does not exist. Defaulting to false.");
        }

        return isFreeTimeEnabled;
    }
}
