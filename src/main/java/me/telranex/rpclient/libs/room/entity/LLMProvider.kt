/*
 * One LLM endpoint with its protocol, address, key, model and sampling limits; characters point at
 * it by llmProviderId through CharacterLLMProviderAssociation.
 */
package me.telranex.rpclient.libs.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import me.telranex.rpclient.libs.llm.model.LLMProviderProtocol
import me.telranex.rpclient.libs.llm.model.LLMProviderType

/**
 * LLMRepository.saveProvider inserts this row when id is 0; otherwise it updates the row in place
 * and returns the same id.
 */
@Entity(tableName = "llm_providers")
data class LLMProvider(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val providerType: LLMProviderType,
    val protocol: LLMProviderProtocol,
    val baseUrl: String,
    val apiKey: String,
    val model: String,
    val customHeadersJson: String,
    val requestBodyPatchJson: String = "{}",
    val temperature: Float,
    val topP: Float,
    val maxTokens: Int,
    val contextTokens: Int,
    val tokenEstimateReservePercent: Int = 15,
    val sendTemperature: Boolean,
    val sendTopP: Boolean,
    val promptPostProcessingMode: Int,
    val isEnabled: Boolean,
    val createTime: Long,
    val updateTime: Long,
)
