/*
 * Fakes an HttpClient with a dynamic proxy. Every execute call records its request and answers
 * with the oldest queued status and UTF-8 body, and any other client method throws
 * UnsupportedOperationException. Answers are used strictly in the order they were queued.
 */
package com.eldezo.bf3statsfetch;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Test helper: an HttpClient that records each request and answers with the next queued body.
 */
public class ScriptedHttpClient {
    public final List<HttpUriRequest> requests = new ArrayList<HttpUriRequest>();
    private final Deque<Object[]> answers = new ArrayDeque<Object[]>();

    public ScriptedHttpClient answer(int status, String body) {
        answers.add(new Object[]{status, body});
        return this;
    }

    public ScriptedHttpClient answer(String body) {
        // Lets tests write JSON with single quotes: every ' becomes ", so a body queued this way
        // cannot hold a literal apostrophe.
        return answer(200, body.replace('\'', '"'));
    }

    public HttpClient client() {
        return (HttpClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpClient.class}, (proxy, method, args) -> {
            if (!method.getName().equals("execute")) throw new UnsupportedOperationException(method.getName());
            requests.add((HttpUriRequest) args[0]);
            // remove throws NoSuchElementException once more requests arrive than answers were
            // queued.
            Object[] next = answers.remove();
            HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, (Integer) next[0], "");
            response.setEntity(new StringEntity((String) next[1], "UTF-8"));
            return response;
        });
    }
}
