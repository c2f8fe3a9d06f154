/*
 * Orders character options by name ignoring case, so "anna" sorts before "Bob".
 */
package me.telranex.rpclient.feature.storyeditor

import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterOptionItem

internal val characterNameComparator = Comparator<StoryCharacterOptionItem> { a, b ->
    a.name.lowercase().compareTo(b.name.lowercase())
}
