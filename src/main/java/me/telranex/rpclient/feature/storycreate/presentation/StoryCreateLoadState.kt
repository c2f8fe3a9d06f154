package me.telranex.rpclient.feature.storycreate.presentation

sealed class StoryCreateLoadState {
    data object Loading : StoryCreateLoadState()
    data object Ready : StoryCreateLoadState()
    data object Creating : StoryCreateLoadState()
}
