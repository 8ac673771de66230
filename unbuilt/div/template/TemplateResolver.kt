/*
 * Looks up a template by id and throws templateNotFound, built from the given json, when the
 * provider has none.
 */
package div.template

import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.templateNotFound
import com.yandex.div.json.templates.TemplateProvider
import org.json.JSONObject

fun resolveTemplate(provider: TemplateProvider, templateId: String, json: JSONObject): JsonTemplate<*> {
    return (provider.get(templateId) ?: throw templateNotFound(json, templateId))
}
