/*
 * Draws a 1 dp divider tinted with the theme's onSurface color at 4% opacity, so it stays faint on
 * any surface.
 */
package io.intercom.android.sdk.m5.components

import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun IntercomDivider(modifier: Modifier = Modifier) {
    Divider(
        thickness = 1.dp,
        color = MaterialTheme.colors.onSurface.copy(alpha = 0.04f),
        modifier = modifier
    )
}
