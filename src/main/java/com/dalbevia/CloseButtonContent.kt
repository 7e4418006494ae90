/*
 * Builds the composable row content for a close button, showing the localized close label.
 */
package com.dalbevia

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun closeButtonContent(
    strings: NotificationDialogStrings
): @Composable RowScope.() -> Unit = {
    Text(strings.close)
}
