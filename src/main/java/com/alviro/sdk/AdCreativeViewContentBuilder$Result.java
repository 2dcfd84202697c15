/*
 * Read-only pair returned by the content builder: whether to load HTML content or a URL, and the
 * string to load.
 */
package com.alviro.sdk;

public class AdCreativeViewContentBuilder$Result
{

    private AdCreativeViewContentBuilder$ContentType type;
    private String data;

    public AdCreativeViewContentBuilder$Result(AdCreativeViewContentBuilder$ContentType type, String data)
    {
        this.type = type;
        this.data = data;
    }

    public AdCreativeViewContentBuilder$ContentType getType()
    {
        return type;
    }

    public String getData()
    {
        return data;
    }
}
