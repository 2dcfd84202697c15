/*
 * Jackson deserializer that reads a JSON number of Unix seconds into a Date through UnixTime. The
 * overridden deserialize only delegates to deserializeDate, which holds the conversion and can be
 * called directly.
 */
package com.eldezo.bf3statsfetch.json;

import com.eldezo.bf3statsfetch.util.UnixTime;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class DateDeserializer extends JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonParser jp, DeserializationContext dc) throws IOException {
        return deserializeDate(jp, dc);
    }

    public Date deserializeDate(JsonParser jp, DeserializationContext dc) throws IOException {
        return UnixTime.fromUnixSeconds(jp.getLongValue());
    }
}
