package com.dortemex.squirrelsleep.core.ext

/**
 * A mainland mobile number: 11 digits starting with 1.
 */
val phoneRegex = Regex("^1[3-9]\\d{9}$")

/**
 * An SMS code: 6 digits.
 */
val codeRegex = Regex("^\\d{6}$")

/**
 * A password: 8 to 16 letters, digits and symbols, not digits alone.
 */
val passwordRegex = Regex("^(?!\\d+$)[A-Za-z0-9\\p{Punct}]{8,16}$")
