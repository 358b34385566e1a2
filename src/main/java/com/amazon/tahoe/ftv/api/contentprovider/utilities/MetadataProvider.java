/*
 * Reads string values from the application meta-data of the com.amazon.tahoe package, adding a
 * fixed namespace prefix to each key, and can split a stored value on commas into an array.
 */
package com.amazon.tahoe.ftv.api.contentprovider.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetadataProvider {

    protected static final String METADATA_PREFIX = "com.amazon.tahoe.ftv.metadata.";
    protected static final String TAHOE_PACKAGE = "com.amazon.tahoe";

    private final Context context;

    public MetadataProvider(final Context context) {
        this.context = context;
    }

    public String getString(final String key) throws PackageManager.NameNotFoundException {
        if (key == null) {
            return null;
        }

        // The package is looked up on every call and nothing is cached, so a missing package
        // surfaces as NameNotFoundException to the caller.
        final Bundle tahoeMetadata = context.getPackageManager()
            .getApplicationInfo(TAHOE_PACKAGE, PackageManager.GET_META_DATA).metaData;

        return tahoeMetadata.getString(METADATA_PREFIX + key);
    }

    public String[] getStringArray(final String key) throws PackageManager.NameNotFoundException {
        final String serialized = getString(key);
        // For example "a,b" gives {"a", "b"}; a missing key stays null rather than becoming an
        // empty array.
        return serialized == null ? null : serialized.split(",");
    }

}
