package me.telranex.rpclient.feature.requestlog.model

import me.telranex.rpclient.libs.room.model.LLMRequestLogOverview

/** One row of the log list: the overview the DAO pages out. */
typealias RequestLogItem = LLMRequestLogOverview
