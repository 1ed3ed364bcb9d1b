package com.example.viewmodel

import com.example.model.Season

// Orders seasons by ascending season number.
internal class SeasonNumberComparator : Comparator<Season> {
    /**
     * Sorting puts the lowest season number first, and equal numbers compare as 0.
     */
    override fun compare(a: Season, b: Season): Int = compareValues(a.seasonNumber, b.seasonNumber)
}
