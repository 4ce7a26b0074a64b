/*
 * Registers the app's Glide configuration so that every String model is loaded through the
 * OkHttp-based loader in this package.
 */
package com.dortemex.squirrelsleep.core.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

// ✅ 关键注解
@GlideModule
class MyAppGlideModule: AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
    }

    /**
     * replace removes every String-to-InputStream loader registered before it, so String loads go
     * only through OkHttpUrlLoader.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // ✅ 让所有 String URL 使用 OkHttpUrlLoader
        registry.replace(
            String::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory()
        )
    }

    /**
     * Returning false skips scanning the manifest for older Glide modules, so only this annotated
     * module configures Glide.
     */
    override fun isManifestParsingEnabled(): Boolean {
        // ✅ 禁用 Manifest 模块解析
        return false
    }
}
