/*
 * Holds one file part for SocketHttpRequester.writeFile: the name sent as filename, the local file
 * whose bytes are streamed, the form field name, and the part's Content-Type.
 */
package com.valsaria.utils;

import java.io.File;

/**
 * 要上传的文件(multipart表单中的一个文件部分)
 */
public class FormFile {
	private String filname;       // 上传后的文件名
	private File file;            // 本地文件
	private String parameterName; // 表单字段名
	private String contentType;   // 内容类型

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
