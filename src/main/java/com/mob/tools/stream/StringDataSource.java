/*
 * Data source built by appending text and served as its UTF-8 bytes.
 */
package com.mob.tools.stream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringDataSource extends DataSource {
	private StringBuilder sb;

	public StringDataSource() {
		sb = new StringBuilder();
	}
	
	public StringDataSource append(String text) {
		sb.append(text);
		return this;
	}

	@Override
	protected InputStream openStream() throws Throwable {
		return new ByteArrayInputStream(sb.toString().getBytes("utf-8"));
	}

	@Override
	protected long contentLength() throws Throwable {
		// Counts encoded bytes, not chars: "ab中" gives 5, since 中 takes three bytes in UTF-8.
		return sb.toString().getBytes("utf-8").length;
	}

	public String toString() {
		return sb.toString();
	}
}
