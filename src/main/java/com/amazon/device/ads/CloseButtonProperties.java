/*
 * Keeps the close-button settings inside one JSONObject, which the getters read with fallbacks: 0
 * for width, height and offsets, "top-right" for the position and true for allowOffscreen. getJson
 * hands out that same live object, so setter calls made later show through any reference already
 * returned.
 */
package com.amazon.device.ads;

import org.json.JSONObject;

final class CloseButtonProperties {
	private final JSONObject json;
	private final String customClosePosition;
	private final Boolean allowOffscreen;

	public CloseButtonProperties() {
		json = new JSONObject();

		/* Top right is default position */
		customClosePosition = "top-right";

		/* allowOffscreen defaults to true */
		allowOffscreen = Boolean.TRUE;

		// Seeds the JSON with both defaults, so getJson includes these keys even before any setter
		// runs.
		JsonUtils.putString(json, "customClosePosition", "top-right");
		JsonUtils.putBoolean(json, "allowOffscreen", allowOffscreen.booleanValue());
	}

	public final int getWidth() {
		return JsonUtils.getInt(json, "width", 0);
	}

	public final void setWidth(final int width) {
		JsonUtils.putInt(json, "width", width);
	}

	public final void setAllowOffscreen(final Boolean allowOffscreen) {
		// A null argument is ignored, so the value stored earlier, or the default, stays in place.
		if (allowOffscreen != null) {
			JsonUtils.putBoolean(json, "allowOffscreen", allowOffscreen.booleanValue());
		}
	}

	public final void setCustomClosePosition(final String customClosePosition) {
		if (customClosePosition != null) {
			JsonUtils.putString(json, "customClosePosition", customClosePosition);
		}
	}

	public final int getHeight() {
		return JsonUtils.getInt(json, "height", 0);
	}

	public final void setHeight(final int height) {
		JsonUtils.putInt(json, "height", height);
	}

	public final int getOffsetX() {
		return JsonUtils.getInt(json, "offsetX", 0);
	}

	public final void setOffsetX(final int x) {
		JsonUtils.putInt(json, "offsetX", x);
	}

	public final int getOffsetY() {
		return JsonUtils.getInt(json, "offsetY", 0);
	}

	public final void setOffsetY(final int y) {
		JsonUtils.putInt(json, "offsetY", y);
	}

	public final String getCustomClosePosition() {
		return JsonUtils.getString(json, "customClosePosition", "top-right");
	}

	public final Boolean getAllowOffscreen() {
		// The constructor's true is passed as the fallback value for this lookup.
		return JsonUtils.getBoolean(json, "allowOffscreen", allowOffscreen.booleanValue());
	}

	public final JSONObject getJson() {
		return json;
	}
}
