/*
 * HTML page templates for image, markup and text ads, plus a one-pixel tracking image, each filled
 * in with String.format by the content builder. Because they are format strings, every literal
 * percent sign is written as %% and each %s is filled by position, so the builder's argument order
 * must match the order of %s here. The image and text pages load mraid.js and open the click URL
 * through mraid.open when the container is tapped.
 */
package com.alviro.sdk;

class AdCreativeContentTemplates {

	/**
	 * Slots in order: click URL inside mraid.open('...'), image source, tracking HTML. The click
	 * URL sits in a single-quoted script string inside an HTML attribute, so it needs escaping for
	 * both.
	 */
	public static final String	IMAGE_AD_TEMPLATE;
	static {
		String buffer = "";
		buffer += "<html>\n";
		buffer += "    <head>\n";
		// The viewport is fixed to the device width with zoom off, and the body margins are
		// cleared, so the image fills the view edge to edge.
		buffer += "        <meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">\n";
		buffer += "        <style type=\"text/css\">\n";
		buffer += "            body {\n";
		buffer += "                margin-left:0px;\n";
		buffer += "                margin-right:0px;\n";
		buffer += "                margin-top:0px;\n";
		buffer += "                margin-bottom:0px;\n";
		buffer += "                padding:0px;\n";
		buffer += "                background-color:black;\n";
		buffer += "                text-align:center;\n";
		buffer += "                border:none\n";
		buffer += "            }\n";
		buffer += "        </style>\n";
		buffer += "    </head>\n";
		buffer += "    <body>\n";
    	buffer += "        <script type=\"text/javascript\" src=\"mraid.js\"></script>\n";		
		buffer += "        <div id=\"container\" style=\"position: relative; width: 100%%; height: 100%%;\" onclick=\"mraid.open('%s')\">\n";
		buffer += "          <div id=\"image-layer\" style=\"position: absolute; width: 100%%; height: 100%%\">\n";
		buffer += "            <img src=\"%s\" alt=\"\" width =\"100%%\" height =\"100%%\"></img>\n";
		buffer += "          </div>\n";
		buffer += "          <div id=\"tracking-layer\" style=\"position: absolute;\">\n";
		buffer += "            %s\n";
		buffer += "          </div>";
		buffer += "        </div>";
		buffer += "    </body>\n";
		buffer += "</html>";
		IMAGE_AD_TEMPLATE = buffer;
	}
   
	/**
	 * Single slot: the markup, placed in the body as is.
	 */
	public static final String	MARKUP_AD_TEMPLATE;
	static {
		String buffer = "";
		buffer += "<html>\n";
		buffer += "    <head>\n";
		buffer += "    </head>\n";
		buffer += "    <body>\n";
		buffer += "        %s\n";
		buffer += "    </body>\n";
		buffer += "</html>";
		MARKUP_AD_TEMPLATE = buffer;
	}

	/**
	 * Slots in order: click URL, signature text, ad text, tracking HTML.
	 */
	public static final String	TEXT_AD_TEMPLATE;
	static {
		String buffer = "";
		buffer += "<html>\n";
		buffer += "<head>\n";
		buffer += "\t<style type=\"text/css\">\n";
		buffer += "\t#container {\n";
		buffer += "\t  background: black;\n";
		buffer += "\t  background: -webkit-gradient(linear, center top, center bottom, color-stop(0, #202020), color-stop(0.25, #000000));\n";
		buffer += "\t}\n";
		buffer += "\n";
		buffer += "\t#text {\n";
		buffer += "\t  color: #FFF;\n";
		buffer += "\t  font-family: helvetica;\n";
		buffer += "\t}\n";
		buffer += "\n";
		buffer += "\t#signature {\n";
		buffer += "\t  color: #FFF;\n";
		buffer += "\t  font-family: helvetica;\n";
		buffer += "\t  font-size: 6px;\n";
		buffer += "\t}\n";
		buffer += "\t</style>\n";
		buffer += "  <script type=\"text/javascript\" src=\"mraid.js\"></script>\n";
		buffer += "\t<script>\n";
		// Grows the font one pixel at a time from 6px until the text overflows the text layer,
		// then steps back one size, leaving the largest size that fits. Example: if 14px is the
		// first size that overflows, the loop stops there and 13px is set.
		buffer += "\tfunction layout(){\n";
		buffer += "\t  {\n";
		buffer += "\t    var textNode = document.getElementById('text');\n";
		buffer += "      var containerNode = document.getElementById('text-layer');\n";
		buffer += "      var maxWidth = containerNode.offsetWidth;\n";
		buffer += "      var maxHeight = containerNode.offsetHeight;\n";
		buffer += "\n";
		buffer += "      var fontSize = 5;\n";
		buffer += "        do {\n";
		buffer += "          fontSize += 1;\n";
		buffer += "\t        textNode.style.fontSize = fontSize + \"px\";\n";
		buffer += "\t      } while (textNode.offsetWidth <= maxWidth && textNode.offsetHeight <= maxHeight);\n";
		buffer += "        textNode.style.fontSize = (fontSize - 1) + \"px\";\n";
		buffer += "    }\n";
		buffer += "\t}\n";
		buffer += "\n";
		// Waits for the mraid ready event while still loading, otherwise for the body to be parsed,
		// since this script runs in the head.
		buffer += "  if (mraid.getState() === 'loading') {\n";
		buffer += "    mraid.addEventListener('ready', layout);\n";
		buffer += "  } else {\n";
		buffer += "    document.addEventListener('DOMContentLoaded', layout);\n";
		buffer += "  }\n";
		buffer += "\t</script>\n";
		buffer += "</head>\n";
		buffer += "<body style=\"margin: 0;\">\n";
		buffer += "\t<div id=\"container\" style=\"position: relative; width: 100%%; height: 100%%;\" onclick=\"mraid.open('%s')\">\n";
		buffer += "\t\t<div id=\"signature\" style=\"position: absolute; bottom: 0; right: 2;\">%s</div>\n";
		// Insets of 0.75% keep the text off the edges, and the table and table-cell pair centers
		// it vertically.
		buffer += "\t\t<div id=\"text-layer\" style=\"position: absolute; left: 0.75%%; right: 0.75%%; top: 0.75%%; bottom: 0.75%%; overflow: hidden;\">\n";
		buffer += "\t\t\t<div style=\"display: table; width: 100%%; height: 100%%;\">\n";
		buffer += "\t\t\t\t<div id=\"text\" style=\"display: table-cell; width: 100%%; height: 100%%; text-align: center; vertical-align: middle;\">%s</div>\n";
		buffer += "\t\t\t</div>\n";
		buffer += "\t\t</div>\n";
                buffer += "\t\t<div id=\"tracking\" style=\"position: absolute;\">%s</div>\n";
		buffer += "</body>\n";
		buffer += "</html>";
		TEXT_AD_TEMPLATE = buffer;
	}

        /**
         * One 1x1 image per tracking URL; the web view requests its src when the page loads.
         */
        public static final String TRACKING_TEMPLATE = "<img src=\"%s\" width=\"1\" height=\"1\" alt=\"\"></img>";
}
