/*
 * Finds the primary user's directed ID through the account manager and reads that user's cached
 * customer attributes (PFM, COR, the anonymous flag) from the attribute store. It also reports the
 * device type and whether non member mode applies. Each attribute read resolves the primary user
 * again and returns null when no primary user is found.
 */
package com.amazon.tahoe.ftv.api.contentprovider.utilities;

import amazon.security.FireOsDha;

import android.content.Context;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MultipleAccountManager;

public final class UserInfoProvider {

    private final static String FEATURE_TV_SCREEN = "com.amazon.hardware.tv_screen";
    /**
     * Profile id passed to createPrimaryMappingForProfile to ask for the account mapped to profile
     * 0.
     */
    private final static int ROOT_USER = 0;
    private final Context context;
    private final CustomerAttributeStore customerAttributeStore;
    private final MultipleAccountManager multipleAccountManager;

    public UserInfoProvider(
        final Context context,
        final CustomerAttributeStore customerAttributeStore,
        final MultipleAccountManager multipleAccountManager
    ) {
        this.context = context;
        this.customerAttributeStore = customerAttributeStore;
        this.multipleAccountManager = multipleAccountManager;
    }

    /**
     * @param defaultId Returned when getAccountForMapping returns null, i.e. when the primary user can't be
     *                  resolved
     */
    public String getPrimaryUserDirectedId(final String defaultId) {
        final MultipleAccountManager.PrimaryUserMappingType mapping =
            MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(ROOT_USER);
        final String primaryAccount =
            multipleAccountManager.getAccountForMapping(mapping);

        return primaryAccount != null ? primaryAccount : defaultId;
    }

    public String getPfm() {
        return getCachedAttribute(getPrimaryUserDirectedId(null), "PFM");
    }

    public String getCor() {
        return getCachedAttribute(getPrimaryUserDirectedId(null), "COR");
    }

    public String getDeviceType() {
        return FireOsDha.getDeviceType();
    }

    /**
     * @return whether non member mode is available on the device and enabled for the primary user.
     */
    public Boolean isNonMemberModeEnabled() {
        // Evaluation stops early: when the TV screen feature is missing, the attribute store is
        // never queried.
        return
            isNonMemberModeAvailable() &&
            isNonMemberModeEnabled(getPrimaryUserDirectedId(null));
    }

    /**
     * @return whether the device has the TV screen feature, which non member mode requires.
     */
    private Boolean isNonMemberModeAvailable() {
        return
            context.getPackageManager().hasSystemFeature(FEATURE_TV_SCREEN);
    }

    private Boolean isNonMemberModeEnabled(final String user) {
        // Boolean.valueOf is true only for the text "true" in any letter case, so a null attribute
        // or a null user gives false.
        return Boolean.valueOf(getCachedAttribute(user, "isAnonymous"));
    }

    private String getCachedAttribute(final String user, final String key) {
        // A null user skips the store and yields null; otherwise the value is taken from the
        // peeked bundle under "value_key".
        return user == null
            ? null
            : customerAttributeStore
                .peekAttribute(user, key)
                .getString("value_key");
    }
}
