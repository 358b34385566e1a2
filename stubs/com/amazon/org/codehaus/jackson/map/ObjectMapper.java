// Stand-in for the repackaged JSON library: the mapper, handing on to the real org.codehaus.jackson.
package com.amazon.org.codehaus.jackson.map;

import com.amazon.org.codehaus.jackson.JsonNode;
import java.io.IOException;

public final class ObjectMapper {
    private final org.codehaus.jackson.map.ObjectMapper mapper = new org.codehaus.jackson.map.ObjectMapper();

    public JsonNode readTree(final String content) throws IOException {
        return JsonNode.wrap(mapper.readTree(content));
    }
}
