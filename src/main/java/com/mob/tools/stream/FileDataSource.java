/*
 * Data source that reads a file; setFile must be called first, or openStream, contentLength and
 * toString fail on a null file. A missing file reports length 0.
 */
package com.mob.tools.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

// 数据源：文件
public class FileDataSource extends DataSource {

	private File file;

	public FileDataSource() {
	}

	protected InputStream openStream() throws Throwable {
		return new FileInputStream(file);
	}

	public void setFile(String path) {
		file = new File(path);
	}

	protected long contentLength() throws Throwable {
		return file.length();
	}

	public String toString() {
		return file.toString();
	}

}
