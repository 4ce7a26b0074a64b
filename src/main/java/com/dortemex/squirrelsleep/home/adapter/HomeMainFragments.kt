package com.dortemex.squirrelsleep.home.adapter

import javax.inject.Qualifier

/**
 * Marks the list of the home tabs' fragments.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class HomeMainFragments
