/*
 * Orders character options by ascending sortOrder; ties compare as 0, so a stable sort keeps their
 * input order.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterOptionItem

internal val moveCharacterSortOrderComparator = Comparator<StoryCharacterOptionItem> { a, b ->
    a.sortOrder.compareTo(b.sortOrder)
}
