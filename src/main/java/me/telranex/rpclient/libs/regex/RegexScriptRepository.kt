/*
 * Stores regex scripts as Room rows. Global scripts have a null characterId and a character's
 * scripts carry its id, with each list's position saved in sortOrder. Reads turn each
 * RegexScriptEntity back into a RegexScript by parsing its Gson-encoded placement and trimStrings
 * columns. Writes go through updateScripts, which rebuilds a whole list in one transaction.
 * getActiveScripts joins the global list with the lists of authorized characters, and
 * import/export pass document text through RegexScriptCodec.
 */
package me.telranex.rpclient.libs.regex

import android.content.Context
import android.net.Uri
import androidx.room.withTransaction
import com.google.gson.Gson
import me.telranex.rpclient.libs.room.AppDatabase
import me.telranex.rpclient.libs.room.entity.RegexCharacterAuthorization
import me.telranex.rpclient.libs.room.entity.RegexScriptEntity
import me.telranex.rpclient.libs.utils.readDocumentText
import me.telranex.rpclient.libs.utils.writeDocumentText

/**
 * Global and per-character script lists (kept in their stored order), the per-character
 * authorization that lets a character's scripts run, and JSON import/export through a Uri.
 */
class RegexScriptRepository(
    private val mContext: Context,
    private val mAppDatabase: AppDatabase,
    private val mCodec: RegexScriptCodec,
    private val mGson: Gson,
) {
    /**
     * The DAO is fetched once when the repository is built and reused for every call.
     */
    private val mRegexScriptDao = mAppDatabase.getRegexScriptDao()

    /**
     * Only decodes. Nothing is saved until the caller passes the result to updateScripts, and
     * decode errors propagate to the caller.
     */
    suspend fun importFromUri(uri: Uri): List<RegexScript> = mCodec.decode(mContext.readDocumentText(uri))

    /**
     * Writes the codec's pretty-printed array, which importFromUri can read back.
     */
    suspend fun exportToUri(uri: Uri, scripts: List<RegexScript>) = mContext.writeDocumentText(uri, mCodec.encode(scripts))

    /**
     * Global and character lists come from separate DAO queries but are converted the same way.
     */
    suspend fun getScripts(target: RegexScriptTarget): List<RegexScript> = when (target) {
        RegexScriptTarget.Global -> mRegexScriptDao.getGlobalScripts()
        is RegexScriptTarget.Character -> mRegexScriptDao.getCharacterScripts(target.characterId)
    }.map { it.toScript() }

    /** Replaces the target's list with transform(current list) in one transaction; returns the saved list. */
    suspend fun updateScripts(
        target: RegexScriptTarget,
        transform: (List<RegexScript>) -> List<RegexScript>,
    ): List<RegexScript> = mAppDatabase.withTransaction {
        // transform sees the list as read inside the transaction. If it throws, withTransaction
        // rolls back and the stored list is left as it was.
        val updated = transform(getScripts(target))
        val characterId = (target as? RegexScriptTarget.Character)?.characterId
        // Delete-then-insert drops scripts the transform removed and renumbers the rest. Moving
        // the third of three scripts to the front saves it with sortOrder 0 and the other two with
        // 1 and 2.
        if (characterId == null) mRegexScriptDao.deleteGlobalScripts() else mRegexScriptDao.deleteCharacterScripts(characterId)
        // The list index becomes sortOrder, and characterId null marks the rows as global.
        mRegexScriptDao.insertScripts(updated.mapIndexed { index, script -> script.toEntity(characterId, index) })
        updated
    }

    /** The global scripts, then the scripts of the given characters that are authorized. */
    suspend fun getActiveScripts(characterIds: List<Long>): List<ScopedRegexScript> {
        // Global scripts come first, so when the runtime folds over this list they run before any
        // character script.
        val global = mRegexScriptDao.getGlobalScripts().map { ScopedRegexScript(it.toScript(), RegexScriptScope.Global) }
        // With no characters given, the authorization and character-script queries are skipped.
        if (characterIds.isEmpty()) return global
        // Converted to a set because it is checked once for every character script row.
        val authorized = mRegexScriptDao.getAuthorizedCharacterIds(characterIds).toSet()
        // Scripts of characters without an authorization row are still stored but are filtered out
        // here, so they never run.
        return global + mRegexScriptDao.getCharacterScripts(characterIds)
            .filter { it.characterId in authorized }
            .map { ScopedRegexScript(it.toScript(), RegexScriptScope.Character) }
    }

    /**
     * Answers from the stored authorization row alone and does not look at the character's
     * scripts.
     */
    suspend fun isAuthorized(characterId: Long): Boolean = mRegexScriptDao.isCharacterAuthorized(characterId)

    /**
     * Granting inserts an authorization row for the character, and revoking deletes it. Neither
     * call touches the scripts themselves.
     */
    suspend fun setAuthorized(characterId: Long, authorized: Boolean) {
        if (authorized) mRegexScriptDao.authorizeCharacter(RegexCharacterAuthorization(characterId))
        else mRegexScriptDao.revokeCharacterAuthorization(characterId)
    }

    /**
     * Placement and trimStrings are parsed from Gson JSON arrays. If Gson yields null, the list is
     * empty.
     */
    private fun RegexScriptEntity.toScript() = RegexScript(
        id = scriptId,
        name = scriptName,
        scriptRegex = findRegex,
        replaceRegex = replaceString,
        placement = mGson.fromJson(placementJson, Array<Int>::class.java)?.toList().orEmpty(),
        trimStrings = mGson.fromJson(trimStringsJson, Array<String>::class.java)?.toList().orEmpty(),
        disabled = disabled,
        markdownOnly = markdownOnly,
        promptOnly = promptOnly,
        runOnEdit = runOnEdit,
        substituteRegex = substituteRegex,
        minDepth = minDepth,
        maxDepth = maxDepth,
    )

    /**
     * rawJson keeps the codec's single-object JSON of the whole script next to the split-out
     * columns.
     */
    private fun RegexScript.toEntity(characterId: Long?, sortOrder: Int) = RegexScriptEntity(
        characterId = characterId,
        scriptId = id,
        sortOrder = sortOrder,
        scriptName = name,
        findRegex = scriptRegex,
        replaceString = replaceRegex,
        trimStringsJson = mGson.toJson(trimStrings),
        placementJson = mGson.toJson(placement),
        disabled = disabled,
        markdownOnly = markdownOnly,
        promptOnly = promptOnly,
        runOnEdit = runOnEdit,
        substituteRegex = substituteRegex,
        minDepth = minDepth,
        maxDepth = maxDepth,
        rawJson = mCodec.encodeOne(this),
    )
}
