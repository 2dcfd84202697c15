package com.eldezo.bf3statsfetch.entities.raw;

import java.util.Map;

public class ImageConfig {
    public Map<String, ImageVersion> versions;
    public String category;
    public String slug;
}
