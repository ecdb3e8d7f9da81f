package com.amazon.device.ads;

import android.graphics.Bitmap;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Class encapsulating functionality for reading and using a response stream.
 * A stream can be read once and either read into a string or
 * customized reading.
 */
class ResponseReader {
	/*
	 * Tag String used for logging
	 */
	private static final String TAG = ResponseReader.class.getSimpleName();
	private boolean logBody = false;
	private String tag = TAG;
	/**
	 * The stream can be consumed only once. A second call to readBody, toJson or toBitmap sees
	 * only what remains.
	 */
	private final InputStream stream;

	/**
	 * Constructor for the ResponseReader.
	 *
	 * @param stream
	 *            The stream to read the body of the response from.
	 */
	ResponseReader(final InputStream stream) {
		this.stream = stream;
	}

	/**
	 * Reads the body of the response and parses it into a String. If logging
	 * of the body has been enabled, then the String will be logged.
	 *
	 * @return Returns the String representation of the body of the
	 *         response.
	 */
	public final String readBody() {
		String body = StringUtils.readStringFromStream(stream);
		if (logBody) {
			Logger.logFormatted(tag, "Response Body: %s", body);
		}
		return body;
	}

	/**
	 * Sets the tag to be used for logging.
	 *
	 * @param tag The {@link String tag} to set.
	 *
	 */
	public final void setTag(final String tag) {
		// A null tag resets to the class name. Otherwise the tag is appended, e.g. "ResponseReader
		// SIS".
		if (tag == null) {
			this.tag = TAG;
		} else {
			this.tag = TAG + " " + tag;
		}
	}

	/**
	 * Set whether to log response body. Defaults to {@code false}
	 *
	 * @param logBody
	 *            Whether to log the response body.
	 */
	public final void setLogBody(final boolean logBody) {
		this.logBody = logBody;
	}

	/**
	 * Convert the response into a {@link JSONObject}
	 *
	 * @return a {@link JSONObject} representing the response.
	 */
	public final JSONObject toJson() {
		// Goes through readBody, so body logging applies here too.
		return JsonUtils.parseJson(readBody());
	}

	/**
	 * Convert the response into a {@link Bitmap}
	 *
	 * @return a {@link Bitmap} representing the response.
	 */
	public final Bitmap toBitmap() {
		// Reads the stream directly, so the body is never logged.
		return ImageUtils.decodeBitmap(stream);
	}

}
