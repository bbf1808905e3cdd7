/*
 * Data source that joins several others end to end into one stream, with a length equal to the sum
 * of theirs.
 */
package com.mob.tools.stream;

import java.io.InputStream;
import java.util.ArrayList;

 // 数据源：复合型
public class CompositeDataSource extends DataSource {

	private ArrayList<DataSource> sources;

	public CompositeDataSource() {
		sources = new ArrayList<DataSource>();
	}

	public CompositeDataSource addSource(DataSource source) throws Throwable {
		sources.add(source);
		return this;
	}

	protected InputStream openStream() throws Throwable {
		ConcatenatedInputStream cis = new ConcatenatedInputStream();
		for (DataSource source : sources) {
			try {
				// Parts are opened with openStream, not open, so a part's own offset and
				// transformer are not applied. If one part fails, the streams already opened are
				// closed before the error is rethrown.
				cis.addStream(source.openStream());
			} catch (Throwable t) {
				cis.close();
				throw t;
			}
		}
		return cis;
	}

	protected long contentLength() throws Throwable {
		long length = 0;
		for (DataSource source : sources) {
			length += source.contentLength();
		}
		return length;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (DataSource source : sources) {
			sb.append(source.toString());
		}
		return sb.toString();
	}

}
