/*
 * A blank description gives an empty string. Otherwise character and user macros are resolved in
 * both texts. The persona then fills every `{{persona}}` in the template, or stands alone when the
 * template is blank or has no such macro.
 */
package me.telranex.rpclient.libs.prompt

fun renderUserPersonaTemplate(
    template: String,
    userName: String,
    userDescription: String,
    characterName: String?,
): String {
    if (userDescription.isBlank()) return ""

    val persona = resolveCharacterUserMacros(
        text = userDescription,
        characterName = characterName,
        userName = userName,
    )
    if (template.isBlank()) return persona

    val promptTemplate = resolveCharacterUserMacros(
        text = template,
        characterName = characterName,
        userName = userName,
    )
    val personaMacro = Regex("\\{\\{\\s*persona\\s*\\}\\}", RegexOption.IGNORE_CASE)
    return if (personaMacro.containsMatchIn(promptTemplate)) {
        promptTemplate.replace(personaMacro) { persona }
    } else {
        persona
    }
}
