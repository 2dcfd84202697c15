package com.eldezo.bf3statsfetch.entities.raw;

public class ImageVersion {
    public String path;
    public String name;
    public boolean isSprite;
}
