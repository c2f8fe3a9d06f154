package me.telranex.rpclient.libs.groupchat

import me.telranex.rpclient.libs.room.entity.GroupChatMessage
import me.telranex.rpclient.libs.room.entity.GroupChatSession
import me.telranex.rpclient.libs.room.repository.GroupChatMemberData
import me.telranex.rpclient.libs.utils.indexOfName

/**
 * Chooses who replies next. Muted members never do; unless the session allows self-responses, the
 * last speaker is skipped while another member is available. An empty result ends an auto-mode run.
 */
class GroupChatSpeakerSelector {
    /** groupChatMemberId is the character id of a member the user picked; that member alone replies. */
    fun select(
        session: GroupChatSession,
        members: List<GroupChatMemberData>,
        messages: List<GroupChatMessage>,
        userText: String,
        manualTrigger: Boolean,
        groupChatMemberId: Long?,
    ): List<GroupChatMemberData> {
        val active = members.filterNot { it.relation.muted }.sortedBy { it.relation.sortOrder }
        if (groupChatMemberId != null) return active.filter { it.character.id == groupChatMemberId }
        val last = messages.lastOrNull { it.source != GroupChatMessage.Source.System }
        val lastSpeakerId = last?.speakerCharacterId?.takeIf { last.source == GroupChatMessage.Source.Character }
        val eligible = if (session.allowSelfResponses) active else active.filter { it.character.id != lastSpeakerId }.ifEmpty { active }
        return when (session.activationStrategy) {
            GroupChatSession.ActivationStrategy.Natural -> eligible
                .map { it to userText.indexOfName(it.character.name) }
                .filter { it.second >= 0 }.sortedBy { it.second }.map { it.first }
                .ifEmpty { listOfNotNull(eligible.randomOrNull()) }
            GroupChatSession.ActivationStrategy.List -> eligible
            GroupChatSession.ActivationStrategy.Pooled -> {
                val sinceUser = messages.takeLastWhile { it.source != GroupChatMessage.Source.User }
                val spokenIds = sinceUser.mapNotNull { it.speakerCharacterId }.toSet()
                listOfNotNull(eligible.filter { it.character.id !in spokenIds }.ifEmpty { eligible }.randomOrNull())
            }
            GroupChatSession.ActivationStrategy.Manual ->
                if (manualTrigger) listOfNotNull(eligible.randomOrNull()) else emptyList()
        }
    }
}
