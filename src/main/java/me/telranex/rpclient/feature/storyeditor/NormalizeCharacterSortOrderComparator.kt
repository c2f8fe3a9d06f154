/*
 * Sorts character options by ascending sortOrder, with equal values left to the sorting
 * algorithm's stability.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterOptionItem

internal val normalizeCharacterSortOrderComparator = Comparator<StoryCharacterOptionItem> { a, b ->
    a.sortOrder.compareTo(b.sortOrder)
}
