/*
 * Pairs each tracking event constant with its exact event-name string, and fromName reverses that
 * mapping by scanning every constant in declaration order.
 */
package com.alviro.sdk;

public enum VAST$Ad$InLine$Creative$Tracking$Event {
	START("start"),
	FIRST_QUARTILE("firstQuartile"),
	MIDPOINT("midpoint"),
	THIRD_QUARTILE("thirdQuartile"),
	COMPLETE("complete"),
	MUTE("mute"),
	UNMUTE("unmute"),
	PAUSE("pause"),
	RESUME("resume"),
	REWIND("rewind"),
	FULLSCREEN("fullscreen"),
	EXIT_FULLSCREEN("exitFullscreen"),
	SKIP("skip"),
	COLLAPSE("collapse"),
	EXPAND("expand");
	private String name;

	private VAST$Ad$InLine$Creative$Tracking$Event(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static VAST$Ad$InLine$Creative$Tracking$Event fromName(String name) {
		VAST$Ad$InLine$Creative$Tracking$Event result = null;
		for (VAST$Ad$InLine$Creative$Tracking$Event trackingEvent : VAST$Ad$InLine$Creative$Tracking$Event.values()) {
			// The match is case-sensitive, and a null or unknown name matches nothing, so the
			// result stays null; for example "firstQuartile" gives FIRST_QUARTILE but
			// "FirstQuartile" gives null.
			if (trackingEvent.name.equals(name)) {
				result = trackingEvent;
				break;
			}
		}
		return result;
	}

}
