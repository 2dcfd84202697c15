/*
 * Reads API JSON replies into the entity classes through one Jackson ObjectMapper, and can write
 * an entity back out as JSON. The constructor configures that mapper once, before any read.
 * Unknown JSON properties are ignored, fields of any visibility are bound directly while getters
 * are ignored, and Dates go through DateSerializer and DateDeserializer. Every parse method is a
 * typed shortcut to parseResponse, which closes the stream it is given.
 */
package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Dogtags;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.GenericResponse;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerLookup;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerUpdate;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.ServerLookup;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.SetupKey;
import com.eldezo.bf3statsfetch.json.DateDeserializer;
import com.eldezo.bf3statsfetch.json.DateSerializer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;

/**
 * Utility class to parse stats from streams.
 */
public class StatsParser {
    public final static int BUFFER_SIZE = 16384;

    private final ObjectMapper mapper;

    public StatsParser() {
        mapper = new ObjectMapper();
        // Without this, any reply property that lacks a matching field would make readValue throw.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Each call starts from the checker that the previous call left, so the field setting and
        // the getter setting combine instead of replacing each other.
        mapper.setVisibilityChecker(mapper.getVisibilityChecker()
                                    .withFieldVisibility(JsonAutoDetect.Visibility.ANY));

        mapper.setVisibilityChecker(mapper.getVisibilityChecker()
                                    .withGetterVisibility(JsonAutoDetect.Visibility.NONE));

        registerTypeAdapters();
    }

    private void registerTypeAdapters() {
        // Date gets a handler in both directions, so dates written by serializeStats are read back
        // by the matching deserializer.
        SimpleModule module = new SimpleModule("MyModule", new Version(1, 0, 0, null));
        module.addSerializer(Date.class, new DateSerializer());
        module.addDeserializer(Date.class, new DateDeserializer());
        mapper.registerModule(module);
    }

    /**
     * Binds the whole stream to genericClass and closes the stream in every case. A failure while
     * closing is ignored, so it cannot replace a parse error or discard a result.
     */
    public <T extends GenericResponse> T parseResponse(InputStream in, Class<T> genericClass) throws IOException {
        try {
            return mapper.readValue(in, genericClass);
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
        }
    }

    public ServerLookup parseServerLookup(InputStream in) throws IOException {
        return parseResponse(in, ServerLookup.class);
    }

    public DataStructure parseDataStructure(InputStream in) throws IOException {
        return parseResponse(in, DataStructure.class);
    }

    public PlayerUpdate parsePlayerUpdate(InputStream in) throws IOException {
        return parseResponse(in, PlayerUpdate.class);
    }

    public Player parsePlayer(InputStream in) throws IOException {
        return parseResponse(in, Player.class);
    }

    public Dogtags parseDogtags(InputStream in) throws IOException {
        return parseResponse(in, Dogtags.class);
    }

    public SetupKey parseSetupKey(InputStream in) throws IOException {
        return parseResponse(in, SetupKey.class);
    }

    public PlayerLookup parsePlayerLookup(InputStream in) throws IOException {
        return parseResponse(in, PlayerLookup.class);
    }

    /**
     * Writes entity as JSON to out and flushes it. Closing bOut in the finally block also closes
     * out, so the caller's stream can no longer be written to after this returns.
     */
    public void serializeStats(GenericResponse entity, OutputStream out) throws IOException {
        BufferedOutputStream bOut = null;
        try {
            bOut = new BufferedOutputStream(out);
            mapper.writeValue(out, entity);
            out.flush();
        } finally {
            if (bOut != null) {
                bOut.close();
            }
        }
    }
}
