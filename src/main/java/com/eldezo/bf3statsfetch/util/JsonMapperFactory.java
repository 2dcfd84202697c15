/*
 * Builds a Jackson ObjectMapper set up for the stats data. Each call returns a new, separately
 * configured mapper.
 */
package com.eldezo.bf3statsfetch.util;

import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;

import com.eldezo.bf3statsfetch.json.DateDeserializer;
import com.eldezo.bf3statsfetch.json.DateSerializer;

public class JsonMapperFactory {
    public static ObjectMapper create() {
        ObjectMapper mapper = new ObjectMapper();

        // Properties with no matching field are skipped rather than failing. The parser accepts
        // unquoted field names and single-quoted strings.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

        // Fields of any visibility are detected, so private keys such as Assignment.count and
        // Kit.time get filled from JSON.
        mapper.setVisibilityChecker(mapper.getVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY));
        // Reads the checker set just above, so the field visibility is kept. With getter detection
        // off, computed getters such as GeneralUnlock.getProgress are not written as properties.
        mapper.setVisibilityChecker(mapper.getVisibilityChecker()
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE));

        // Date values are read and written through the project's DateSerializer and
        // DateDeserializer.
        SimpleModule module = new SimpleModule("UnixDateModule", new Version(1, 0, 0, null));
        module.addSerializer(Date.class, new DateSerializer());
        module.addDeserializer(Date.class, new DateDeserializer());
        mapper.registerModule(module);

        return mapper;
    }
}
