package me.telranex.rpclient.libs.groupchat.model

import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession

// The enums are stored with the entities; these are their names outside the room package.
typealias GroupChatActivationStrategy = GroupChatSession.ActivationStrategy
typealias GroupChatCharacterCardMode = GroupChatSession.CharacterCardMode
typealias GroupChatMessageSource = GroupChatMessage.Source
