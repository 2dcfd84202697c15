/*
 * Sends form-encoded POST requests to a remote stats API, one method per endpoint. Each path
 * includes the platform's parameter value, except the global setup-key path. Each call runs on the
 * injected HttpClient, rejects any status other than 200 in checkResponse, parses the body with a
 * ResponseParser and logs a one-line summary of the result. Player and dogtag fetches send the
 * plain player name. Update, setup-key and lookup calls instead send a Base64-encoded JSON object
 * built from the credentials' time and ident as "data", plus an HMAC "sig" of that same string.
 * Every call releases the response body in its finally block, whatever the outcome.
 */
package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.util.Base64;
import com.eldezo.bf3statsfetch.util.HmacSigner;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Dogtags;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerLookup;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.PlayerUpdate;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.SetupKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Client for the bf3stats.com API.
 */
public class ApiClient {

  /**
   * Used only by the encode methods to build JSON request objects; responses are parsed by the
   * mapper passed to the constructor, which lives inside parser.
   */
  private final ObjectMapper mapper = new ObjectMapper();
  /**
   * Logger.getLogger returns the one shared logger for this name, so the level set in the
   * constructor applies to every user of that logger.
   */
  private final Logger logger = Logger.getLogger("BF3STATS");
  private final HttpClient httpClient;
  private final ResponseParser parser;

  /**
   * The given mapper goes only to the ResponseParser; the HttpClient is kept and used for every
   * request this client makes.
   */
  public ApiClient(HttpClient httpClient, ObjectMapper mapper){
    this.httpClient = httpClient;
    this.parser = new ResponseParser(mapper);
    this.logger.setLevel(Level.INFO);
  }


  /**
   * Fetch a player's stats.
   *
   * @param identity the player to fetch
   * @return stats of a player, backed by the downloaded data
   */
  @SneakyThrows
  public Player fetchPlayer(PlayerIdentity identity) {
    HttpResponse response = null;
    try {
      // The platform's parameter value is the first path segment, so each platform reaches its own
      // endpoint under the same host.
      HttpPost request = new HttpPost(String.format("http://api.bf3stats.com/%s/player/", identity.getPlatform().asParameterValue()));
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("player", identity.getName()));
      // A fixed comma-separated option list sent with every player fetch; callers cannot change it
      // per call.
      params.add(new BasicNameValuePair("opt", "clear,raw,rank,nextranks,imgInfo,nozero,urls,ranking,rankingInfo,lastseen"));
      // The form entity constructor declares UnsupportedEncodingException, which the catch below
      // rethrows as an unchecked RuntimeException.
      request.setEntity(new UrlEncodedFormEntity(params));
      response = httpClient.execute(request);
      // Runs before any parsing, so a body that comes with a non-200 status never reaches the JSON
      // mapper.
      checkResponse(response);
      // The whole body is buffered instead of parsed from the stream, because the same bytes are
      // both parsed and kept on the returned entity.
      final byte[] download = readBytes(response.getEntity());
      final Player result = parser.readPlayer(download);
      // Attaches the exact bytes the Player was parsed from, so the returned object carries its
      // own raw download.
      result.setUnderlyingData(download);
      logger.info(String.format("PlayerDownload(player=%s, platform=%s, status=%s, error=%s)", result.name, result.plat, result.status, result.error));
      return result;
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    } finally {
      // If execute threw, response is still null. The resulting NullPointerException is swallowed
      // here along with any failure while consuming, so the original exception is the one that
      // propagates.
      try { response.getEntity().consumeContent(); } catch (Exception e) { /* ignored */ }
    }
  }

  /**
   * Request a signed direct update of a player.
   *
   * @param identity the player to update
   * @param credentials used to identify and sign the request
   * @return the update response
   */
  @SneakyThrows
  public PlayerUpdate updatePlayer(PlayerIdentity identity, Credentials credentials) {
    HttpResponse response = null;
    try {
      HttpPost request = new HttpPost(String.format("http://api.bf3stats.com/%s/playerupdate/", identity.getPlatform().asParameterValue()));
      // The encoded string is both sent and signed, so the signature covers exactly the value sent
      // as "data"; changing data after signing would separate the two.
      String data = encodeUpdateRequest(identity, credentials);
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("data", data));
      params.add(new BasicNameValuePair("sig", sign(data, credentials)));
      request.setEntity(new UrlEncodedFormEntity(params));
      response = httpClient.execute(request);
      checkResponse(response);
      // Parses straight from the stream, and ResponseParser.read closes it afterwards; the raw
      // body is not kept for this response type.
      final PlayerUpdate result = parser.readPlayerUpdate(response.getEntity().getContent());
      // result.task may be null, so its state and result are logged as null instead of being
      // dereferenced.
      logger.info(String.format("ManagedUpdate(player=%s, platform=%s, status=%s, error=%s, task.state=%s, task.result=%s)", identity.getName(), identity.getPlatform().asParameterValue(), result.status, result.error, result.task == null ? null : result.task.state, result.task == null ? null : result.task.result));
      return result;
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    } finally {
      try { response.getEntity().consumeContent(); } catch (Exception e) { /* ignored */ }
    }
  }

  /**
   * Fetch a setup key with a signed request.
   *
   * @param credentials used to identify and sign the request
   * @return the setup key response
   */
  @SneakyThrows
  public SetupKey fetchSetupKey(Credentials credentials) {
    HttpResponse response = null;
    try {
      // The setup-key endpoint has no platform segment, and its data carries only the credentials'
      // time and ident.
      HttpPost request = new HttpPost("http://api.bf3stats.com/global/setupkey/");
      String data = encodeSetupKeyRequest(credentials);
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("data", data));
      params.add(new BasicNameValuePair("sig", sign(data, credentials)));
      request.setEntity(new UrlEncodedFormEntity(params));
      response = httpClient.execute(request);
      checkResponse(response);
      final SetupKey result = parser.readSetupKey(response.getEntity().getContent());
      logger.info(String.format("FetchKey(ident=%s, status=%s, error=%s)", result.ident, result.status, result.error));
      return result;
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    } finally {
      try { response.getEntity().consumeContent(); } catch (Exception e) { /* ignored */ }
    }
  }

  /**
   * Look up a player with a signed request.
   *
   * @param identity the player to look up
   * @param credentials used to identify and sign the request
   * @return the lookup response
   */
  @SneakyThrows
  public PlayerLookup lookupPlayer(PlayerIdentity identity, Credentials credentials) {
    HttpResponse response = null;
    try {
      HttpPost request = new HttpPost(String.format("http://api.bf3stats.com/%s/playerlookup/", identity.getPlatform().asParameterValue()));
      String data = encodeLookupRequest(identity, credentials);
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("data", data));
      params.add(new BasicNameValuePair("sig", sign(data, credentials)));
      request.setEntity(new UrlEncodedFormEntity(params));
      response = httpClient.execute(request);
      checkResponse(response);
      final PlayerLookup result = parser.readPlayerLookup(response.getEntity().getContent());
      logger.info(String.format("ManagedLookup(player=%s, platform=%s, status=%s, error=%s, task.state=%s, task.result=%s)", identity.getName(), identity.getPlatform().asParameterValue(), result.status, result.error, result.task == null ? null : result.task.state, result.task == null ? null : result.task.result));
      return result;
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    } finally {
      try { response.getEntity().consumeContent(); } catch (Exception e) { /* ignored */ }
    }
  }

  /**
   * Fetch a player's dogtags.
   *
   * @param identity the player whose dogtags to fetch
   * @return dogtags of a player, backed by the downloaded data
   */
  @SneakyThrows
  public Dogtags fetchDogtags(PlayerIdentity identity) {
    HttpResponse response = null;
    try {
      HttpPost request = new HttpPost(String.format("http://api.bf3stats.com/%s/dogtags/", identity.getPlatform().asParameterValue()));
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("player", identity.getName()));
      // Unlike fetchPlayer, only the player name is sent, with no option list.
      request.setEntity(new UrlEncodedFormEntity(params));
      response = httpClient.execute(request);
      checkResponse(response);
      final byte[] download = readBytes(response.getEntity());
      final Dogtags result = parser.readDogtags(download);
      result.setUnderlyingData(download);
      logger.info(String.format("FetchDogtags(player=%s, platform=%s, status=%s, error=%s)", identity.getName(), identity.getPlatform().asParameterValue(), result.status, result.error));
      return result;
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    } finally {
      try { response.getEntity().consumeContent(); } catch (Exception e) { /* ignored */ }
    }
  }

  @SneakyThrows
  private void checkResponse(HttpResponse response) {
    // Logs the status line of every response before judging it.
    final int status = response.getStatusLine().getStatusCode();
    final String reason = response.getStatusLine().getReasonPhrase();
    logger.info(String.format("Http response: %d - %s", status, reason));
    // Any code other than 200 fails, including other 2xx codes such as 204. @SneakyThrows lets the
    // checked IOException leave without a throws clause.
    if (status != 200)
      throw new IOException(String.format("Bf3stats.com API server crashed or down for maintenance! (%d)", status));
  }

  private String sign(String data, Credentials credentials) {
    // Signs with credentials.key through HmacSigner and turns its checked GeneralSecurityException
    // into a RuntimeException.
    try { return HmacSigner.sign(data, credentials.key); }
    catch (GeneralSecurityException e) { throw new RuntimeException(e); }
  }

  private String encodeUpdateRequest(PlayerIdentity identity, Credentials credentials) {
    final ObjectNode request = mapper.createObjectNode();
    {
      // Field order here is the insertion order of the JSON object. The "type" value "direct"
      // appears only in update requests.
      request.put("time", credentials.time);
      request.put("ident", credentials.ident);
      request.put("player", identity.getName());
      request.put("type", "direct");
    }
    // getBytes converts the JSON text with the platform default charset before Base64 encoding;
    // all three encoders pass the same flag argument.
    return Base64.encodeToString(request.toString().getBytes(), 10);
  }

  private String encodeSetupKeyRequest(Credentials credentials) {
    final ObjectNode request = mapper.createObjectNode();
    {
      request.put("time", credentials.time);
      request.put("ident", credentials.ident);
    }
    return Base64.encodeToString(request.toString().getBytes(), 10);
  }

  private String encodeLookupRequest(PlayerIdentity identity, Credentials credentials) {
    final ObjectNode request = mapper.createObjectNode();
    {
      request.put("time", credentials.time);
      request.put("ident", credentials.ident);
      // Same shape as the update request but without the "type" field.
      request.put("player", identity.getName());
    }
    return Base64.encodeToString(request.toString().getBytes(), 10);
  }

  @SneakyThrows
  private byte[] readBytes(HttpEntity entity) {
    // Copies in 4096-byte chunks until read returns -1, so an empty body yields an empty array.
    // The stream is left for the caller's finally block, which consumes the entity.
    InputStream in = entity.getContent();
    ByteArrayOutputStream out = new ByteArrayOutputStream(4096);

    byte[] buffer = new byte[4096];
    int len;
    while ((len = in.read(buffer, 0, buffer.length)) != -1) {
      out.write(buffer, 0, len);
    }
    out.flush();
    return out.toByteArray();
  }
}
