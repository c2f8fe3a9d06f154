/*
 * Ranks character options from lowest to highest sortOrder, treating equal sortOrder values as
 * ties.
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterOptionItem

internal val saveSettingsSortOrderComparator = Comparator<StoryCharacterOptionItem> { a, b ->
    a.sortOrder.compareTo(b.sortOrder)
}
