package me.telranex.rpclient.feature.about.presentation

data class AboutUiState(
    val version: String,
    val repositoryUrl: String,
    val repositoryLabel: String,
    val contactEmail: String,
    val issuesUrl: String,
)
