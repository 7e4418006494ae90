/*
 * Holds a list of domains alongside a list of failure strings.
 */
package com.dalbevia

internal data class DomainListResult(
    val domains: List<String>,
    val failures: List<String>
)
