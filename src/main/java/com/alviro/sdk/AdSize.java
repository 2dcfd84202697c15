package com.alviro.sdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An AdSize object is used to specify the size of a banner ad.
 * 
 * The standard sizes are provided as static properties and are listed
 * in {@link #SIZES}.
 */
public class AdSize {

	public static final AdSize MMA = new AdSize("mma", 300, 50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize("medium_rectangle", 300, 250);
	public static final AdSize LEADERBOARD = new AdSize("leaderboard", 728, 90);
	public static final AdSize PORTRAIT = new AdSize("portrait", 766, 66);
	public static final AdSize LANDSCAPE = new AdSize("landscape", 1024, 66);

	public static final AdSize XX_LARGE = new AdSize("xx_large", 320, 50);

    /**
     * Not in SIZES, so findAdSizeByRequestName("rich_media") returns null.
     */
    static final AdSize INTERSTITIAL = new AdSize("rich_media", -1, -1);
	
	public static final AdSize[] SIZES = {
		MMA,
		MEDIUM_RECTANGLE,
		LEADERBOARD,
		PORTRAIT,
		LANDSCAPE,
		XX_LARGE
	};
	
	/**
	 * Two to four digits per side. For example, "320x480" gives 320 by 480, and the cap keeps
	 * parseInt far from overflow.
	 */
	private static final Pattern REQUEST_NAME_PATTERN = Pattern.compile("\\A(\\d{2,4})x(\\d{2,4})\\z");
	
	private String requestName;
	private int width;
	private int height;

	/**
	 * Skips the positive-size checks so INTERSTITIAL can use -1 for both sides.
	 */
	AdSize(String requestName, int width, int height) {
		Utils.assertTrue(requestName != null, "size name must not be null");
		
		this.requestName = requestName;
		this.width = width;
		this.height = height;
	}

    /**
     * Constructs a custom AdSize with the size provided by the
     * width and height arguments.
     *
     * @param width width of the user defined custom ad size
     * @param height height of the user defined custom ad size
     */
    public AdSize(int width, int height) {
		Utils.assertTrue(width > 0, "width must be > 0");
		Utils.assertTrue(height > 0, "height must be > 0");
		
    	this.requestName = width + "x" + height;
    	this.width = width;
    	this.height = height;
    }
  	
    String getRequestName() {
    	return requestName;
    }
    
    int getWidth() {
    	return width;
    }
    
    int getHeight() {
    	return height;
    }

    static String[] getPossibleRequestNames() {
    	String[] names = new String[SIZES.length];
    	for (int i = 0; i < names.length; i++) {
    		names[i] = SIZES[i].requestName;
    	}
    	return names;
    }

    /**
     * Named sizes are checked before the WxH form. "mma" returns MMA itself, while "300x50" builds
     * a new custom size that is not equal to MMA. Returns null when neither form matches.
     */
    static AdSize findAdSizeByRequestName(String requestName) {
    	int width = -1;
    	int height = -1;

    	AdSize adSize = null;

		for (AdSize a : SIZES) {
			if (requestName.equals(a.requestName)) {
				adSize = a;
				break;
			}
		}
		
		if (adSize == null) {
	    	Matcher m = REQUEST_NAME_PATTERN.matcher(requestName);
	    	if (m.matches()) {
	    		width = Integer.parseInt(m.group(1));
	    		height = Integer.parseInt(m.group(2));
	    	}
	
	    	if (width != -1 && height != -1) {
	    		adSize = new AdSize(width, height);
	    	}
		}
		
		return adSize;
    }
    
    @Override
    public String toString() {
    	return requestName;
    }

    @Override
    public boolean equals(Object o) {
    	if (o instanceof AdSize) {
    		return ((AdSize)o).requestName.equals(this.requestName);
    	}
    	return false;
    }

}
