/*
 * Holds three required strings about a mediation setup. In toJson it hands each one, paired with
 * the key name, ver or adapter_ver, to Utils.a along with a new JSONObject, and then returns that
 * object.
 */
package org.prebid.mobile;

import androidx.annotation.NonNull;

import org.json.JSONObject;
import org.prebid.mobile.rendering.utils.helpers.Utils;

public class MediationMetadata {

    @NonNull
    private final String name;
    @NonNull
    private final String version;
    @NonNull
    private final String adapterVersion;

    public MediationMetadata(@NonNull String name, @NonNull String version, @NonNull String adapterVersion) {
        this.name = name;
        this.version = version;
        this.adapterVersion = adapterVersion;
    }

    @NonNull
    public JSONObject toJson() {
        // Each call builds a fresh object, so two results never share state.
        JSONObject json = new JSONObject();
        Utils.a(json, "name", name);
        Utils.a(json, "ver", version);
        Utils.a(json, "adapter_ver", adapterVersion);
        return json;
    }
}
