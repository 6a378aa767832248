package com.zalvivex.keyuanbao;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module: makes Glide's compiler generate GlideApp. */
@GlideModule
public final class AppGlideModuleImpl extends AppGlideModule {
}
