/*
 * Draws a category badge: a rounded square tinted with the category's hex colour, holding a
 * Material icon chosen by name. The colour string and the icon name are resolved separately, each
 * with its own fallback, so a malformed stored value still renders a badge. The filled flag
 * switches between a solid tile with a white icon and a faint tile with an icon in the category
 * colour. Every dimension scales from the size parameter.
 */
package com.example.debtinex.ui.components

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Plumbing
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Sports
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CategoryIcon(
    icon: String,
    colorHex: String,
    size: Dp = 44.dp,
    filled: Boolean = false
) {
    // colorHex is expected without the leading hash; for "FF9500", parseColor receives "#FF9500"
    // and returns an ARGB int. parseColor throws on malformed input, and the catch falls back to a
    // fixed opaque colour so drawing continues.
    val color = try {
        Color(AndroidColor.parseColor("#$colorHex"))
    } catch (_: Exception) { Color(0xFF007AFF) }

    // The corner radius is a quarter of the side, so the 44.dp default gives 11.dp corners.
    // Unfilled badges use the colour at 20% alpha, which lets the full-colour icon stand out
    // against it.
    Box(
        modifier = Modifier
            .size(size)
            .background(
                color = if (filled) color else color.copy(alpha = 0.2f),
                shape = RoundedCornerShape(size / 4)
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon takes half the box, 22.dp at the default size. A null contentDescription marks
        // it as decorative for accessibility services.
        Icon(
            imageVector = iconForName(icon),
            contentDescription = null,
            modifier = Modifier.size(size * 0.5f),
            tint = if (filled) Color.White else color
        )
    }
}

/**
 * Maps stored snake_case icon keys to filled Material icons by exact, case-sensitive match. Any
 * key not listed yields the generic Category icon, so new keys need a branch here plus the
 * matching import, or they render as Category.
 */
fun iconForName(name: String): ImageVector = when (name) {
    "restaurant" -> Icons.Default.Restaurant
    "shopping_cart" -> Icons.Default.ShoppingCart
    "home" -> Icons.Default.Home
    "directions_car" -> Icons.Default.DirectionsCar
    "bolt" -> Icons.Default.Bolt
    "favorite" -> Icons.Default.Favorite
    "pets" -> Icons.Default.Pets
    "flight" -> Icons.Default.Flight
    "sports_esports" -> Icons.Default.SportsEsports
    "shopping_bag" -> Icons.Default.ShoppingBag
    "phone" -> Icons.Default.Phone
    "work" -> Icons.Default.Work
    "sports" -> Icons.Default.Sports
    "card_giftcard" -> Icons.Default.CardGiftcard
    "menu_book" -> Icons.Default.MenuBook
    "music_note" -> Icons.Default.MusicNote
    "payments" -> Icons.Default.Payments
    "wifi" -> Icons.Default.Wifi
    "photo_camera" -> Icons.Default.PhotoCamera
    "build" -> Icons.Default.Build
    "more_horiz" -> Icons.Default.MoreHoriz
    "ac_unit" -> Icons.Default.AcUnit
    "whatshot" -> Icons.Default.Whatshot
    "water_drop" -> Icons.Default.WaterDrop
    "plumbing" -> Icons.Default.Plumbing
    "tv" -> Icons.Default.Tv
    "eco" -> Icons.Default.Eco
    "local_offer" -> Icons.Default.LocalOffer
    "person" -> Icons.Default.Person
    "star" -> Icons.Default.Star
    "bar_chart" -> Icons.Default.BarChart
    "credit_card" -> Icons.Default.CreditCard
    else -> Icons.Default.Category
}
