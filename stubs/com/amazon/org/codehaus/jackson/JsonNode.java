// Stand-in for the repackaged JSON library: a tree node, handing on to the real org.codehaus.jackson.
package com.amazon.org.codehaus.jackson;

public final class JsonNode {
    private final org.codehaus.jackson.JsonNode node;

    private JsonNode(final org.codehaus.jackson.JsonNode node) {
        this.node = node;
    }

    /** Null for null, as the library answers for a missing field. */
    public static JsonNode wrap(final org.codehaus.jackson.JsonNode node) {
        return node == null ? null : new JsonNode(node);
    }

    public JsonNode get(final String fieldName) {
        return wrap(node.get(fieldName));
    }

    public JsonNode findValue(final String fieldName) {
        return wrap(node.findValue(fieldName));
    }

    public String asText() {
        return node.asText();
    }
}
