package com.belbenex.xenhan.model.request;

/**
 * A file sent inline: data is the Base64 text of its bytes.
 */
public class FileInfo {
	private String data;
	private String file_name;
	private String mime_type;

	public void setData(String data) {
		this.data = data;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}
}
