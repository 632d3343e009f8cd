/*
 * Describes a user expense category: an id, a display name, an icon name, a color given as six hex
 * digits with no leading '#', and flags for built-in and archived state. The companion object
 * holds the seed list of built-in categories and the icon and color lists offered for selection.
 * None of these lists change at runtime.
 */
package com.example.debtinex.data.model

import java.util.UUID

/**
 * Expense category model
 */
data class ExpenseCategory(
    val id: UUID,
    val name: String,
    val icon: String,           // Material Icons name
    val colorHex: String = "007AFF",
    val isDefault: Boolean = false,
    val isArchived: Boolean = false
) {
    /**
     * Every icon and color used by defaultCategories also appears in availableIcons and
     * availableColors, and its ten icons are the first ten entries of availableIcons. A seeded
     * category's values can therefore always be matched in those lists.
     */
    companion object {
        // Default expense categories: name, icon, color
        val defaultCategories = listOf(
            Triple("Food & Dining", "restaurant", "FF9500"),
            Triple("Transportation", "directions_car", "007AFF"),
            Triple("Shopping", "shopping_bag", "FF2D55"),
            Triple("Entertainment", "tv", "AF52DE"),
            Triple("Bills & Utilities", "bolt", "FFCC00"),
            Triple("Healthcare", "favorite", "FF3B30"),
            Triple("Education", "menu_book", "5856D6"),
            Triple("Travel", "flight", "34C759"),
            Triple("Groceries", "shopping_cart", "00C7BE"),
            Triple("Other", "more_horiz", "8E8E93")
        )
        
        // Available icons for user selection
        val availableIcons = listOf(
            "restaurant", "directions_car", "shopping_bag", "tv", 
            "bolt", "favorite", "menu_book", "flight", 
            "shopping_cart", "more_horiz", "home", "work",
            "card_giftcard", "sports_esports", "music_note", "phone",
            "wifi", "photo_camera", "build", "plumbing",
            "eco", "water_drop", "whatshot", "ac_unit",
            "star", "local_offer", "credit_card", "payments",
            "bar_chart", "person"
        )
        
        // Available colors for user selection
        val availableColors = listOf(
            "007AFF", "FF9500", "FF2D55", "AF52DE", "FFCC00", "FF3B30",
            "5856D6", "34C759", "00C7BE", "8E8E93",
            "FF6B6B", "26D0CE", "3A9BD5", "6ABF69", "FFD580"
        )
    }
}
