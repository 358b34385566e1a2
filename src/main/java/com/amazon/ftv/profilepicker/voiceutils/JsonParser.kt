/*
 * Pulls one text value from a JSON string by parsing it with the supplied mapper, taking a named
 * top-level field, then searching that field's subtree for the key.
 */
package com.amazon.ftv.profilepicker.voiceutils

import com.amazon.org.codehaus.jackson.JsonNode
import com.amazon.org.codehaus.jackson.map.ObjectMapper

/**
 * parser to read value from json string
 */

class JsonParser constructor(private val mapper: ObjectMapper) {
    fun readValue(json: String, nodeKey: String, key: String): String {
        val rootNode: JsonNode = mapper.readTree(json);
        val innerNode: JsonNode = rootNode.get(nodeKey)
        // findValue matches the key at any depth below innerNode, not only among its direct
        // children.
        return innerNode.findValue(key).asText()
    }
}
