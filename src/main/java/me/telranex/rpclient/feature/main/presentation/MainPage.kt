package me.telranex.rpclient.feature.main.presentation

enum class MainPage {
    Home,
    Settings
}
