/*
 * Downloads a player's dogtag stats over HTTP and maps the JSON reply to BlDogtags. fetchByPlayer
 * extracts the soldier name and numeric id from the player's profile URL and passes them to
 * fetchDogtags. fetchDogtags builds the request, reads the body into bytes and hands them to
 * parseDogtags to map, attach and status-check.
 */
package com.eldezo.bf3statsfetch.battlelog;

import com.eldezo.bf3statsfetch.battlelog.entities.BlDogtags;
import com.eldezo.bf3statsfetch.entities.Platform;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.codehaus.jackson.map.ObjectMapper;

public class BattlelogDogtagsClient {
    private final HttpClient httpClient;
    private final ObjectMapper objectMapper;

    /**
     * Group 1 is the path segment before "/stats/" and group 2 the digits after it, so
     * ".../Bob/stats/123456/pc/" gives "Bob" and "123456". At least one character must follow the
     * digits.
     */
    private final Pattern battlelogUrlPattern = Pattern.compile(".+/(.+?)/stats/(\\d+).+", Pattern.DOTALL);


    public BattlelogDogtagsClient(HttpClient httpClient, ObjectMapper objectMapper) {
        this.httpClient = httpClient;
        this.objectMapper = objectMapper;
    }


    public BlDogtags fetchByPlayer(Player player) {
        Matcher m = battlelogUrlPattern.matcher(player.battlelog);
        if (!m.find()) {
            throw new IllegalArgumentException("Cannot find battelog id from battlelog url");
        }

        return fetchDogtags(m.group(1), m.group(2), player.getPlatform());
    }

    @SneakyThrows
    public BlDogtags fetchDogtags(String name, String id, Platform platform) {
        // The entity is released in finally whether parsing succeeds or throws, and any error from
        // that release is ignored.
        HttpEntity entity = null;
        try {
            String url = String.format("http://battlelog.battlefield.com/bf3/soldier/dogtagsPopulateStats/%s/%s/0/%d/0/", name, id, platform.asNumber());
            HttpGet get = new HttpGet(url);

            entity = httpClient.execute(get).getEntity();
            return parseDogtags(readContent(entity));
        } finally {
            try {
                entity.consumeContent();
            } catch (Exception ex) {
            }
        }
    }

    @SneakyThrows
    public BlDogtags parseDogtags(byte[] jsonData) {
        BlDogtags result = objectMapper.readValue(jsonData, BlDogtags.class);
        result.setUnderlyingData(jsonData);
        checkResponse(result);
        return result;
    }

    @SneakyThrows
    private static byte[] readContent(HttpEntity entity) {
        // An unknown length (negative) or any length under 1024 falls back to a starting capacity
        // of 4096 bytes: a length of 200 gives 4096, and 50000 gives 50000.
        int contentSizeHint = (int) entity.getContentLength();

        ByteArrayOutputStream result = new ByteArrayOutputStream(contentSizeHint < 1024 ? 4096 : contentSizeHint);
        InputStream in = entity.getContent();


        byte[] buf = new byte[4096];
        int read;
        while ((read = in.read(buf, 0, buf.length)) != -1) {
            result.write(buf, 0, read);
        }
        result.flush();

        return result.toByteArray();
    }

    @SneakyThrows
    private void checkResponse(BlDogtags dogtags) {
        // Both checks ignore case, and SneakyThrows lets this checked exception escape without
        // being declared.
        if (!dogtags.message.equalsIgnoreCase("OK") || !dogtags.type.equalsIgnoreCase("success")) {
            throw new DogtagsDownloadException(dogtags);
        }
    }
}
