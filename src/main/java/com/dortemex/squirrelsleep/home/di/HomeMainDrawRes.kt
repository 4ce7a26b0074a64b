package com.dortemex.squirrelsleep.home.di

import javax.inject.Qualifier

/**
 * Marks the list of the home tabs' drawable resources.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class HomeMainDrawRes
