package me.telranex.rpclient.feature.storycreate.model

import me.telranex.rpclient.feature.storyeditor.model.StoryCharacterActivationMode

internal typealias StoryCreateCharacterActivationMode = StoryCharacterActivationMode
