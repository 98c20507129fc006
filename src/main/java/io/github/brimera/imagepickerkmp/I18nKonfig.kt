/*
 * Holds one process-wide language code; it starts empty and changes only through setLocale.
 */
package io.github.brimera.imagepickerkmp

object I18nKonfig {
    var locale = ""
        private set

    fun setLocale(language: String) {
        locale = language
    }
}
