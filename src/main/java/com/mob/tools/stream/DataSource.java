/*
 * Base for byte sources: subclasses supply openStream and contentLength, while open wraps the raw
 * stream in a ProcessedInputStream with the set transformer and skips offset bytes.
 */
package com.mob.tools.stream;

import java.io.InputStream;

// 数据源接口
public abstract class DataSource {

	private StreamTransformer transformer;
	private long offset;

	protected abstract InputStream openStream() throws Throwable;

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setTransformer(StreamTransformer transformer) {
		this.transformer = transformer;
	}

	// 获取数据内容大小
	protected abstract long contentLength() throws Throwable;

	public InputStream open() throws Throwable{
		ProcessedInputStream pis = new ProcessedInputStream(openStream());
		pis.setTransformer(transformer);
		// An offset of zero or below skips nothing; a failed skip closes the stream before
		// rethrowing.
		if (offset > 0) {
			try {
				pis.skip(offset);
			} catch (Throwable t) {
				pis.close();
				throw t;
			}
		}
		return pis;
	}

}
