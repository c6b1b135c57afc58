// What Glide's annotation processor (com.github.bumptech.glide:compiler) would generate for the
// app's @GlideModule, written by hand: Glide looks this class up by name at its first use and
// hands its options and components to the app's module, MachineImageGlideModule.
package com.bumptech.glide;

import android.content.Context;
import com.tortevio.unified.helpers.glide.MachineImageGlideModule;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MachineImageGlideModule appGlideModule = new MachineImageGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }
}
