/*
 * Turns JSON response bodies into typed response entities using the given ObjectMapper, either
 * from a stream or from an already buffered byte array. The typed helpers fix the target class.
 * ApiClient uses the byte variants where it also keeps the raw download.
 */
package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.Dogtags;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.GenericResponse;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerLookup;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerUpdate;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.SetupKey;

import java.io.InputStream;

import lombok.SneakyThrows;

import org.codehaus.jackson.map.ObjectMapper;

public class ResponseParser {

  private final ObjectMapper mapper;

  public ResponseParser(ObjectMapper mapper){ this.mapper = mapper; }

  @SneakyThrows
  public <T extends GenericResponse> T read(InputStream stream, Class<T> implClazz){
    // Closes the stream whether parsing succeeds or fails, ignoring any error from close;
    // @SneakyThrows lets the mapper's checked exceptions pass undeclared.
    try { return mapper.readValue(stream, implClazz); } finally { try { stream.close(); } catch (Exception e){ /* ignored */ } }
  }

  @SneakyThrows
  public <T extends GenericResponse> T read(byte[] data, Class<T> implClazz){
    // A byte array has nothing to close; parse failures propagate undeclared through
    // @SneakyThrows.
    return mapper.readValue(data, implClazz);
  }

  public PlayerUpdate readPlayerUpdate(InputStream stream){
    return read(stream, PlayerUpdate.class);
  }

  public Player readPlayer(byte[] data){
    return read(data, Player.class);
  }

  public Dogtags readDogtags(byte[] data){
    return read(data, Dogtags.class);
  }

  public SetupKey readSetupKey(InputStream stream){
    return read(stream, SetupKey.class);
  }

  public PlayerLookup readPlayerLookup(InputStream stream){
    return read(stream, PlayerLookup.class);
  }
}
