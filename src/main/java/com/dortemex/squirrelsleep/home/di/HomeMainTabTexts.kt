package com.dortemex.squirrelsleep.home.di

import javax.inject.Qualifier

/**
 * Marks the list of the home tabs' names.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class HomeMainTabTexts
