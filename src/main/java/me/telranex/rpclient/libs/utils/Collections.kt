package me.telranex.rpclient.libs.utils

/** Removes the item when present, adds it otherwise. */
fun <T> Set<T>.toggle(item: T): Set<T> = if (item in this) this - item else this + item
