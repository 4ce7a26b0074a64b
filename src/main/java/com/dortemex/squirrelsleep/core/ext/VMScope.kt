package com.dortemex.squirrelsleep.core.ext

/**
 * Marks a ViewModel field for injectViewModels. Every host whose field names the same scopeName
 * gets the same instance, for example @VMScope("initConfig") lateinit var viewModel:
 * SplashViewModel. The field must be public (a public lateinit var), since it is set by
 * reflection without setAccessible.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class VMScope(val scopeName: String)
