/*
 * Glide request-options subclass that offers static factories and six lazily built shared presets,
 * with overrides that narrow each chained call's return type to GlideOptions. Every factory starts
 * from a new GlideOptions and applies one inherited call. Each getSharedOptions method builds its
 * instance on first use from one call followed by b(), stores it in a static field and returns
 * that same object afterwards. Every override calls the superclass method and casts the result, so
 * chains built from these calls keep the subclass type.
 */
package com.dortemex.squirrelsleep.core.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions subclass with static factories and cached shared presets.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * These fields are static, so each preset is one object shared by every caller in the process;
     * a field stays null until its getter first runs and is never reset.
     */
    private static GlideOptions cachedOptionsB;
    private static GlideOptions cachedOptionsC;
    private static GlideOptions cachedOptionsD;
    private static GlideOptions cachedOptionsF;
    private static GlideOptions cachedOptionsG;
    private static GlideOptions cachedOptionsZ;

    @CheckResult
    @NonNull
    public static GlideOptions placeholderResOf(@DrawableRes int drawableRes) {
        // Each factory builds a new instance, so changes chained onto its result never reach
        // another caller. This compiles as GlideOptions only because y is overridden below.
        return new GlideOptions().y(drawableRes);
    }

    @CheckResult
    @NonNull
    public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
        return new GlideOptions().z(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideOptions getSharedOptionsZ() {
        // The first call builds the preset from C() then b() and keeps it; later calls return that
        // identical object, so callers must not expect a private copy.
        if (cachedOptionsZ == null) {
            cachedOptionsZ = new GlideOptions()
                    .C()
                    .b();
        }
        //noinspection ConstantConditions
        return cachedOptionsZ;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getSharedOptionsB() {
        // Same lazy pattern, built from j() then b().
        if (cachedOptionsB == null) {
            cachedOptionsB = new GlideOptions()
                    .j()
                    .b();
        }
        //noinspection ConstantConditions
        return cachedOptionsB;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getSharedOptionsC() {
        // Built from c() then b() on first use.
        if (cachedOptionsC == null) {
            cachedOptionsC = new GlideOptions()
                    .c()
                    .b();
        }
        //noinspection ConstantConditions
        return cachedOptionsC;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getSharedOptionsD() {
        // Built from k() then b() on first use.
        if (cachedOptionsD == null) {
            cachedOptionsD = new GlideOptions()
                    .k()
                    .b();
        }
        //noinspection ConstantConditions
        return cachedOptionsD;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getSharedOptionsF() {
        // Built from t() then b() on first use.
        if (cachedOptionsF == null) {
            cachedOptionsF = new GlideOptions()
                    .t()
                    .b();
        }
        //noinspection ConstantConditions
        return cachedOptionsF;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getSharedOptionsG() {
        // Built from u() then b() on first use.
        if (cachedOptionsG == null) {
            cachedOptionsG = new GlideOptions()
                    .u()
                    .b();
        }
        //noinspection ConstantConditions
        return cachedOptionsG;
    }

    @CheckResult
    @NonNull
    public static <T> GlideOptions optionOf(@NonNull Option<T> option, @NonNull T value) {
        // The shared type parameter makes the compiler reject a value whose type does not match
        // the option's.
        return new GlideOptions().G0(option, value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions overrideSizeOf(@IntRange(from = 0) int size) {
        // The @IntRange bound is checked by lint only; at runtime a negative size is passed to x0
        // unchanged.
        return new GlideOptions().x0(size);
    }

    @CheckResult
    @NonNull
    public static GlideOptions overrideWidthHeightOf(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        // Width and height go to y0 as given; their zero lower bounds are lint hints, not runtime
        // checks.
        return new GlideOptions().y0(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideOptions signatureOf(@NonNull Key key) {
        return new GlideOptions().H0(key);
    }

    @CheckResult
    @NonNull
    public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Out-of-range values such as 1.5 are not rejected here; they reach I0 unchanged.
        return new GlideOptions().I0(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideOptions onlyRetrieveFromCacheOf(boolean onlyRetrieveFromCache) {
        return new GlideOptions().J0(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public static GlideOptions decodeFormatOf(@NonNull DecodeFormat format) {
        return new GlideOptions().D(format);
    }

    @CheckResult
    @NonNull
    public static GlideOptions frameTimeOf(@IntRange(from = 0) long frameTimeMicros) {
        // frameTimeMicros is a long, so values beyond the int range pass through to E without
        // narrowing.
        return new GlideOptions().E(frameTimeMicros);
    }

    @CheckResult
    @NonNull
    public static GlideOptions decodeTypeOf(@NonNull Class<?> resourceClass) {
        return new GlideOptions().p(resourceClass);
    }

    @CheckResult
    @NonNull
    public static GlideOptions timeoutOf(@IntRange(from = 0) int timeout) {
        return new GlideOptions().L0(timeout);
    }

    @CheckResult
    @NonNull
    public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
        return new GlideOptions().r(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions priorityOf(@NonNull Priority priority) {
        return new GlideOptions().B0(priority);
    }

    @CheckResult
    @NonNull
    public static GlideOptions transformOf(@NonNull Transformation<Bitmap> transformation) {
        return new GlideOptions().M0(transformation);
    }

    @CheckResult
    @NonNull
    public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        return new GlideOptions().v(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return new GlideOptions().w(format);
    }

    @CheckResult
    @NonNull
    public static GlideOptions encodeQualityOf(@IntRange(from = 0, to = 100) int quality) {
        // The 0 to 100 range on quality is an annotation only; x receives the value as given.
        return new GlideOptions().x(quality);
    }

    @CheckResult
    @NonNull
    public static GlideOptions errorResOf(@DrawableRes int drawableRes) {
        return new GlideOptions().z0(drawableRes);
    }

    @CheckResult
    @NonNull
    public static GlideOptions errorOf(@Nullable Drawable drawable) {
        // Unlike errorResOf, this accepts null, which is forwarded to A0.
        return new GlideOptions().A0(drawable);
    }

    // Overrides narrowing the return type to GlideOptions

    @Override
    @CheckResult
    @NonNull
    public GlideOptions j() {
        // Each override casts the superclass result. The cast assumes super returned an object
        // whose runtime class is GlideOptions, and otherwise throws ClassCastException.
        // getSharedOptionsB relies on this override to keep chaining into b().
        return (GlideOptions) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions H0(@NonNull Key key) {
        return (GlideOptions) super.H0(key);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions k() {
        // Lets getSharedOptionsD chain k() into GlideOptions.b().
        return (GlideOptions) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions I0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideOptions) super.I0(sizeMultiplier);
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        // Narrows the return type of the clone; the class declares Cloneable, which Object.clone
        // requires.
        return (GlideOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions J0(boolean flag) {
        return (GlideOptions) super.J0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions p(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.p(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions K0(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.K0(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions q() {
        return (GlideOptions) super.q();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions L0(@IntRange(from = 0) int value) {
        return (GlideOptions) super.L0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions r(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.r(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions M0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.M0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions t() {
        // Used by getSharedOptionsF before b().
        return (GlideOptions) super.t();
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideOptions P0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // The type parameter Y ties the transformation to the resource class, so mismatched pairs
        // fail to compile.
        return (GlideOptions) super.P0(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions u() {
        // Used by getSharedOptionsG before b().
        return (GlideOptions) super.u();
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideOptions R0(@NonNull Transformation<Bitmap>... transformations) {
        // @SafeVarargs is only allowed on static, private or final methods, so this instance
        // override is final; callers still get a GlideOptions back.
        return (GlideOptions) super.R0(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions v(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.v(strategy);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideOptions S0(@NonNull Transformation<Bitmap>... transformations) {
        // This method is also @Deprecated, so callers get a deprecation warning as well as the
        // narrowed return type.
        return (GlideOptions) super.S0(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions T0(boolean flag) {
        return (GlideOptions) super.T0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions w(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.w(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions U0(boolean flag) {
        return (GlideOptions) super.U0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions x(@IntRange(from = 0, to = 100) int quality) {
        return (GlideOptions) super.x(quality);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions y(@DrawableRes int drawableRes) {
        return (GlideOptions) super.y(drawableRes);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions z(@Nullable Drawable drawable) {
        return (GlideOptions) super.z(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions A(@DrawableRes int drawableRes) {
        return (GlideOptions) super.A(drawableRes);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions B(@Nullable Drawable drawable) {
        return (GlideOptions) super.B(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions C() {
        // Used by getSharedOptionsZ before b().
        return (GlideOptions) super.C();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions D(@NonNull DecodeFormat format) {
        return (GlideOptions) super.D(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions E(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideOptions) super.E(frameTimeMicros);
    }

    @Override
    @NonNull
    public GlideOptions n0() {
        // Unlike most overrides, this carries no @CheckResult, so lint does not flag a call whose
        // result is ignored.
        return (GlideOptions) super.n0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions o0(boolean flag) {
        return (GlideOptions) super.o0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions p0() {
        return (GlideOptions) super.p0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions q0() {
        return (GlideOptions) super.q0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions r0() {
        return (GlideOptions) super.r0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions s0() {
        return (GlideOptions) super.s0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions u0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.u0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideOptions w0(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // Same type pairing as P0.
        return (GlideOptions) super.w0(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions x0(int size) {
        return (GlideOptions) super.x0(size);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions y0(int width, int height) {
        return (GlideOptions) super.y0(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions z0(@DrawableRes int drawableRes) {
        return (GlideOptions) super.z0(drawableRes);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions A0(@Nullable Drawable drawable) {
        return (GlideOptions) super.A0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions a(@NonNull BaseRequestOptions<?> options) {
        // Accepts options of any BaseRequestOptions subtype but still returns GlideOptions.
        return (GlideOptions) super.a(options);
    }

    @Override
    @NonNull
    public GlideOptions b() {
        // Ends every shared preset chain. Like n0, it has no @CheckResult, so its result may be
        // dropped without a lint warning.
        return (GlideOptions) super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions B0(@NonNull Priority priority) {
        return (GlideOptions) super.B0(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions c() {
        // Used by getSharedOptionsC before b().
        return (GlideOptions) super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideOptions G0(@NonNull Option<Y> option, @NonNull Y value) {
        // optionOf depends on this override to return GlideOptions; Y pairs the value with the
        // option, as in optionOf.
        return (GlideOptions) super.G0(option, value);
    }
}
