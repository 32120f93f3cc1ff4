// Stand-in for the Google Mobile Ads SDK's AdRequest (not the real SDK): keeps the custom event extras bundles it is built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only custom event extras bundles; the Google builder's other request options, such as
 * keywords and network extras, are absent.
 */
public class AdRequest {
    private final Map<Class<?>, Bundle> customEventExtras;

    private AdRequest(Builder builder) {
        customEventExtras = new LinkedHashMap<>(builder.customEventExtras);
    }

    public Bundle getCustomEventExtrasBundle(Class<?> adapterClass) {
        return customEventExtras.get(adapterClass);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<Class<?>, Bundle> entry : customEventExtras.entrySet()) {
            if (sb.length() > 1)
                sb.append(", ");
            sb.append(entry.getKey().getSimpleName()).append("=").append(entry.getValue());
        }
        return sb.append("}").toString();
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> customEventExtras = new LinkedHashMap<>();

        public Builder addCustomEventExtrasBundle(Class<?> adapterClass, Bundle customEventExtras) {
            this.customEventExtras.put(adapterClass, customEventExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
