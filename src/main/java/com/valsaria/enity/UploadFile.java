package com.valsaria.enity;

import java.io.Serializable;
import java.util.List;

/**
 * Files to send to the storage cloud: local paths, the key of each (same order) and the upload
 * token. It is passed to the upload services in a Bundle, so it is Serializable.
 */
public class UploadFile implements Serializable {
	private static final long serialVersionUID = 1L;
	/**本地图片路径*/
	private List<String> path_list;
	/**上传后的文件名*/
	private String[] key;
	/**上传凭证*/
	private String token;
	public List<String> getPath_list() {
		return path_list;
	}
	public void setPath_list(List<String> path_list) {
		this.path_list = path_list;
	}
	public String[] getKey() {
		return key;
	}
	public void setKey(String[] key) {
		this.key = key;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
