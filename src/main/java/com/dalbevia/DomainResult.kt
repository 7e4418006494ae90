/*
 * Holds a nullable URL and a flag marking whether it is region blocked.
 */
package com.dalbevia

internal data class DomainResult(
    val url: String?,
    val regionBlocked: Boolean
)
