package com.dalbevia

/**
 * Client-side UI locale.
 */
internal enum class AppUiLanguage {
    /**
     * A value is reported through onLanguageDetected after every finished page load.
     */
    SC,
    TC,
    EN
}
