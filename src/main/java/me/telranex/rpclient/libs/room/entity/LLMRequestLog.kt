package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One request to a provider with its raw response; lives in RequestLogDatabase.
 */
@Entity(tableName = "llm_request_logs")
data class LLMRequestLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val createTime: Long,
    val providerName: String,
    val providerType: String,
    val protocol: String,
    val model: String,
    val isStreaming: Boolean,
    val requestJson: String,
    val responseJson: String,
)
