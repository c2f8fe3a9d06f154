package me.telranex.rpclient.feature.main

/**
 * Matches a whole run of whitespace, so "a \t b" splits into two parts.
 */
internal val WHITESPACE_REGEX = "\\s+".toRegex()
