/*
 * Jackson serializer that writes a Date as a JSON number of Unix seconds through UnixTime, the
 * reverse of DateDeserializer. The overridden serialize only delegates to serializeDate, which
 * holds the conversion and can be called directly.
 */
package com.eldezo.bf3statsfetch.json;

import com.eldezo.bf3statsfetch.util.UnixTime;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class DateSerializer extends JsonSerializer<Date> {
    @Override
    public void serialize(Date val, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        serializeDate(val, jgen, provider);
    }

    public void serializeDate(Date val, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        jgen.writeNumber(UnixTime.toUnixSeconds(val));
    }
}
