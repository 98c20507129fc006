/*
 * Reports the JVM default locale's language code, such as "en".
 */
package io.github.brimera.imagepickerkmp.core.language

import java.util.Locale

fun getLanguageDevice(): String = Locale.getDefault().language
