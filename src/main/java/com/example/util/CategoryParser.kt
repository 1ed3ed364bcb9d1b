package com.example.util

object CategoryParser {

    // All supported delimiters for parsing: " | ", "|", " :: ", "::", " // ", "//", " - ", " - "
    private val DELIMITERS = listOf(" | ", "|", " :: ", "::", " // ", "//", " - ", " - ")

    /**
     * Parses any full category string into descriptive components.
     */
    fun parse(category: String): ParsedCategory {
        val trimmed = category.trim()
        if (trimmed.equals("Todos", ignoreCase = true)) {
            return ParsedCategory(
                fullCategory = trimmed,
                mainFolder = "Todos",
                subFolder = null
            )
        }
        // Both spellings map to the starred name, so callers compare against a single value.
        if (trimmed.equals("⭐ Favoritos", ignoreCase = true) || trimmed.equals("Favoritos", ignoreCase = true)) {
            return ParsedCategory(
                fullCategory = "⭐ Favoritos",
                mainFolder = "⭐ Favoritos",
                subFolder = null
            )
        }

        // Delimiters are tried in list order, so spaced forms such as " | " split before the bare
        // "|". The first one with non-empty text on both sides wins: "Filmes | Ação" gives main
        // "Filmes" and sub "Ação".
        for (delim in DELIMITERS) {
            if (trimmed.contains(delim)) {
                // With limit = 2, later delimiters stay inside the sub-folder, so "A|B|C" gives
                // main "A" and sub "B|C".
                val parts = trimmed.split(delim, limit = 2)
                val mainPart = parts[0].trim()
                val subPart = if (parts.size > 1) parts[1].trim() else null

                // A delimiter at either end, as in "Filmes |", does not count. The next delimiter
                // is tried, and failing all, the whole string becomes the main folder.
                if (mainPart.isNotEmpty() && !subPart.isNullOrEmpty()) {
                    return ParsedCategory(
                        fullCategory = trimmed,
                        mainFolder = mainPart,
                        subFolder = subPart
                    )
                }
            }
        }

        // Fallback to itself as the main folder
        return ParsedCategory(
            fullCategory = trimmed,
            mainFolder = trimmed,
            subFolder = null
        )
    }

    /**
     * Extracts main folders from a list of raw category strings.
     * Always includes "⭐ Favoritos" and "Todos" at the start of the returned list.
     */
    fun extractMainFolders(categories: List<String>): List<String> {
        val mainSet = categories
            .map { parse(it).mainFolder }
            .filter { it.isNotBlank() }
            .distinct()

        // Filter out reserved names if they were present in raw strings
        val filtered = mainSet.filter { 
            !it.equals("⭐ Favoritos", ignoreCase = true) && 
            !it.equals("Favoritos", ignoreCase = true) && 
            !it.equals("Todos", ignoreCase = true) 
        }

        // The reserved folders always lead, in this order, even for an empty input. The remaining
        // folders keep their first-seen order.
        val result = mutableListOf("⭐ Favoritos", "Todos")
        result.addAll(filtered)
        return result
    }

    /**
     * Extracts sub-folders under a specified main folder from full category strings.
     */
    fun extractSubFolders(categories: List<String>, mainFolder: String): List<String> {
        if (mainFolder.equals("Todos", ignoreCase = true) || mainFolder.equals("⭐ Favoritos", ignoreCase = true)) {
            return emptyList()
        }

        val subFolders = categories
            .map { parse(it) }
            .filter { it.mainFolder.equals(mainFolder, ignoreCase = true) && it.subFolder != null }
            .mapNotNull { it.subFolder }
            .distinct()

        if (subFolders.isNotEmpty()) {
            // The "all" entry is added only when at least one real sub-folder exists, and
            // matches() treats it as no sub-folder filter.
            return listOf("Todas as Subpastas") + subFolders
        }
        return emptyList()
    }

    /**
     * Checks whether an item's category matches the selected main and sub folders.
     */
    fun matches(
        itemCategory: String,
        selectedMainFolder: String,
        selectedSubFolder: String?
    ): Boolean {
        if (selectedMainFolder.equals("Todos", ignoreCase = true)) return true
        
        // Favorites never match by category
        if (selectedMainFolder.equals("⭐ Favoritos", ignoreCase = true) || selectedMainFolder.equals("Favoritos", ignoreCase = true)) {
            return false
        }

        val parsed = parse(itemCategory)

        // Check main folder match, also against the full category string
        val mainMatches = parsed.mainFolder.equals(selectedMainFolder, ignoreCase = true) || 
                         parsed.fullCategory.equals(selectedMainFolder, ignoreCase = true)
        
        // Comparing the full string as well lets a selection taken from an unsplit category still
        // match items carrying that exact category.
        if (!mainMatches) return false

        // Check sub-folder match
        if (selectedSubFolder == null || 
            selectedSubFolder.equals("Todas as Subpastas", ignoreCase = true) || 
            selectedSubFolder.equals("Todos", ignoreCase = true)) {
            return true // No sub-folder filtering
        }

        // An item without a sub-folder never matches a specific sub-folder selection.
        return parsed.subFolder != null && parsed.subFolder.equals(selectedSubFolder, ignoreCase = true)
    }
}
