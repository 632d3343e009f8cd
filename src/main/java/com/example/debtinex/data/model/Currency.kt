/*
 * Defines currencies as a code and display name, and resolves an ISO 4217 code to a printable
 * symbol. symbolFor wraps the raw symbol in Unicode isolation marks, so a right-to-left symbol
 * such as the Arabic-script ones cannot reorder the amount text beside it. The symbol lookup is a
 * fixed when-table that never consults the list of currencies. That list is the only data the
 * search reads, so adding a currency to the picker and giving it a symbol are two separate edits.
 * Codes the table does not know fall back to being shown as the code itself.
 */
package com.example.debtinex.data.model

/**
 * Equality and hashing come from both code and name, so two instances with the same code but
 * different names are not equal. Every element of all, and so every search result, is one of the
 * shared instances built in the companion.
 */
data class Currency(
    val code: String,
    val name: String
) {
    /**
     * Holds only stateless functions and one immutable list, so callers use Currency.symbolFor and
     * Currency.search without creating an instance.
     */
    companion object {
        /**
         * Returns the currency symbol for the given ISO 4217 code,
         * wrapped in FSI/PDI (U+2068/U+2069) isolation marks.
         */
        fun symbolFor(code: String): String =
            "\u2068${symbolForRaw(code)}\u2069"

        /** Returns the raw currency symbol without BiDi wrapping; unknown codes are returned as is. */
        private fun symbolForRaw(code: String): String = when (code) {
            // Major global currencies
            "USD" -> "$"
            "EUR" -> "€"
            "GBP" -> "£"
            "JPY" -> "¥"
            "CNY" -> "¥"
            "KRW" -> "₩"
            "INR" -> "₹"
            "RUB" -> "₽"
            "TRY" -> "₺"
            "BRL" -> "R$"
            "MXN" -> "MX$"
            "CAD" -> "CA$"
            "AUD" -> "A$"
            // Europe
            "CHF" -> "Fr"
            "SEK" -> "kr"
            "NOK" -> "kr"
            "DKK" -> "kr"
            "PLN" -> "zł"
            "CZK" -> "Kč"
            "HUF" -> "Ft"
            "RON" -> "lei"
            "BGN" -> "лв"
            "HRK" -> "kn"
            // CIS / Central Asia
            "UZS" -> "so'm"
            "KZT" -> "₸"
            "UAH" -> "₴"
            "GEL" -> "₾"
            "AMD" -> "֏"
            "AZN" -> "₼"
            "MDL" -> "L"
            "BYN" -> "Br"
            "KGS" -> "\u0441"
            "TJS" -> "SM"
            "TMT" -> "T"
            // Middle East & North Africa
            "SAR" -> "\uFDFC"          // ﷼ (Saudi Riyal)
            "AED" -> "\u062F.\u0625"   // د.إ (UAE Dirham)
            "QAR" -> "\u0631.\u0642"   // ر.ق (Qatari Riyal)
            "KWD" -> "\u062F.\u0643"   // د.ك (Kuwaiti Dinar)
            "BHD" -> ".\u062F.\u0628"  // .د.ب (Bahraini Dinar)
            "OMR" -> "\u0631.\u0639."  // ر.ع. (Omani Rial)
            "EGP" -> "£"
            "ILS" -> "₪"
            "LYD" -> "LD"
            "TND" -> "DT"
            "MAD" -> "MAD"
            "DZD" -> "\u062F\u062C" // دج (Algerian Dinar)
            // Asia-Pacific
            "PKR" -> "₨"
            "BDT" -> "৳"
            "LKR" -> "Rs"
            "NPR" -> "₨"
            "MYR" -> "RM"
            "SGD" -> "S$"
            "THB" -> "฿"
            "IDR" -> "Rp"
            "PHP" -> "₱"
            "VND" -> "₫"
            "HKD" -> "HK$"
            "TWD" -> "NT$"
            "NZD" -> "NZ$"
            // Africa
            "ZAR" -> "R"
            "NGN" -> "₦"
            "GHS" -> "₵"
            "KES" -> "KSh"
            "TZS" -> "TSh"
            "UGX" -> "USh"
            "ETB" -> "Br"
            "SDG" -> "SDG"
            // Latin America
            "ARS" -> "AR$"
            "CLP" -> "CLP$"
            "COP" -> "COL$"
            "PEN" -> "S/"
            "VES" -> "Bs.S"
            "UYU" -> "\$U"
            "PYG" -> "₲"
            "BOB" -> "Bs."
            else  -> code
        }
        /**
         * Holds fewer codes than symbolForRaw maps. Extras such as LYD, SDG and VES have symbols
         * but no entry here, so search never returns them, while symbolFor still resolves them if
         * a stored expense carries that code.
         */
        val all: List<Currency> = listOf(
            // Major global currencies
            Currency("USD", "US Dollar"),
            Currency("EUR", "Euro"),
            Currency("GBP", "British Pound"),
            Currency("JPY", "Japanese Yen"),
            Currency("CNY", "Chinese Yuan"),
            Currency("KRW", "South Korean Won"),
            Currency("INR", "Indian Rupee"),
            Currency("RUB", "Russian Ruble"),
            Currency("TRY", "Turkish Lira"),
            Currency("BRL", "Brazilian Real"),
            Currency("MXN", "Mexican Peso"),
            Currency("CAD", "Canadian Dollar"),
            Currency("AUD", "Australian Dollar"),
            // Europe
            Currency("CHF", "Swiss Franc"),
            Currency("SEK", "Swedish Krona"),
            Currency("NOK", "Norwegian Krone"),
            Currency("DKK", "Danish Krone"),
            Currency("PLN", "Polish Zloty"),
            Currency("CZK", "Czech Koruna"),
            Currency("HUF", "Hungarian Forint"),
            Currency("RON", "Romanian Leu"),
            Currency("BGN", "Bulgarian Lev"),
            Currency("HRK", "Croatian Kuna"),
            // CIS / Central Asia
            Currency("UZS", "Uzbekistani Som"),
            Currency("KZT", "Kazakhstani Tenge"),
            Currency("UAH", "Ukrainian Hryvnia"),
            Currency("GEL", "Georgian Lari"),
            Currency("AMD", "Armenian Dram"),
            Currency("AZN", "Azerbaijani Manat"),
            Currency("MDL", "Moldovan Leu"),
            Currency("BYN", "Belarusian Ruble"),
            Currency("KGS", "Kyrgyzstani Som"),
            Currency("TJS", "Tajikistani Somoni"),
            Currency("TMT", "Turkmenistani Manat"),
            // Middle East & North Africa
            Currency("SAR", "Saudi Riyal"),
            Currency("AED", "UAE Dirham"),
            Currency("QAR", "Qatari Riyal"),
            Currency("KWD", "Kuwaiti Dinar"),
            Currency("BHD", "Bahraini Dinar"),
            Currency("OMR", "Omani Rial"),
            Currency("EGP", "Egyptian Pound"),
            Currency("ILS", "Israeli Shekel"),
            // Asia-Pacific
            Currency("PKR", "Pakistani Rupee"),
            Currency("BDT", "Bangladeshi Taka"),
            Currency("LKR", "Sri Lankan Rupee"),
            Currency("NPR", "Nepalese Rupee"),
            Currency("MYR", "Malaysian Ringgit"),
            Currency("SGD", "Singapore Dollar"),
            Currency("THB", "Thai Baht"),
            Currency("IDR", "Indonesian Rupiah"),
            Currency("PHP", "Philippine Peso"),
            Currency("VND", "Vietnamese Dong"),
            Currency("HKD", "Hong Kong Dollar"),
            Currency("TWD", "New Taiwan Dollar"),
            Currency("NZD", "New Zealand Dollar"),
            // Africa
            Currency("ZAR", "South African Rand"),
            Currency("NGN", "Nigerian Naira"),
            Currency("GHS", "Ghanaian Cedi"),
            Currency("KES", "Kenyan Shilling"),
            Currency("TZS", "Tanzanian Shilling"),
            Currency("UGX", "Ugandan Shilling"),
            Currency("ETB", "Ethiopian Birr"),
            Currency("MAD", "Moroccan Dirham"),
            Currency("DZD", "Algerian Dinar"),
            Currency("TND", "Tunisian Dinar"),
            // Latin America
            Currency("ARS", "Argentine Peso"),
            Currency("CLP", "Chilean Peso"),
            Currency("COP", "Colombian Peso"),
            Currency("PEN", "Peruvian Sol"),
            Currency("UYU", "Uruguayan Peso"),
            Currency("PYG", "Paraguayan Guarani"),
            Currency("BOB", "Bolivian Boliviano")
        )

        /**
         * Returns the matching elements of all, keeping their list order, matched by code or by
         * name. For example, "som" matches no code but hits three names: UZS "Uzbekistani Som",
         * KGS "Kyrgyzstani Som" and TJS "Tajikistani Somoni". Because the match is a substring
         * anywhere in the text, a one-letter query such as "d" returns many currencies, and the
         * result is empty when nothing matches.
         */
        fun search(query: String): List<Currency> {
            // An empty query skips filtering and returns the all list itself rather than a
            // filtered copy. The query is not trimmed, so " " is not empty: it goes on to the
            // filter and matches every name that contains a space.
            if (query.isEmpty()) return all
            // Kotlin's lowercase() is locale-invariant, so the same query gives the same matches
            // on any device language. Lowering the query once here, and lowering both fields
            // below, makes the comparison case-insensitive: "usd" and "USD" both match the US
            // Dollar entry.
            val lowerQuery = query.lowercase()
            // The filter runs over the whole list on each call and keeps no cache, so each
            // keystroke costs one linear pass over the currencies.
            return all.filter {
                // The code is checked first, and the name is only examined when the code does not
                // match. Either hit keeps the currency, and a currency that matches on both fields
                // still appears only once.
                it.code.lowercase().contains(lowerQuery) ||
                it.name.lowercase().contains(lowerQuery)
            }
        }
    }
}
