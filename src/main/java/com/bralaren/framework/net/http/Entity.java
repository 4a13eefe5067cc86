package com.bralaren.framework.net.http;

import android.net.Uri;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.utils.FileUtils;
import com.bralaren.framework.utils.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Class Entity.
 */
public class Entity<TPARSED> extends com.bralaren.framework.net.Entity {

	/** serialization id */
	private static final long serialVersionUID = 528889795769392217L;
	
	/** the type of request. */
	protected HttpType httptype = HttpType.Get;

	/** the parser of the data returned from the server. */
	protected IParser<TPARSED> parser;

	/** weather the value will be bee encoded by Url format. */
	protected boolean urlEncode = true;

	/** the parsed data returned from the server. */
	private TPARSED parsedData;

	/** the data returned from the server. */
	private byte[] responseData;
	/** the type of get request. */
	private GetType getType;
	/** the type of post request. */
	private PostType postType;

	
	
	/** bytes value of data. */
	private ArrayList<Object> postBytes;

	/** the http request content-length of a post request. */
	private int postLength;

	/**
	 * Values may be byte[], Uri or anything with toString(). As a HashMap, the order of fields in
	 * the body is unspecified.
	 */
	private HashMap<String, Object> postData;

	/** the boundary of data used by multi-part format. */
	private String boundary = "-------------------37531613912423";
	
	/**
	 * Sets the type of the http.
	 */
	public void setHttpType(HttpType value) {
		this.httptype = value;
	}
	/**
	 * Gets the type of the http.
	 */
	public HttpType getHttpType() {
		return this.httptype;
	}

	/**
	 * Sets the parser.
	 * 
	 * @param parser
	 *            the new parser
	 */
	public void setParser(IParser<TPARSED> parser) {
		this.parser = parser;
	}

	/**
	 * Gets the parser.
	 * 
	 * @return the parser
	 */
	public IParser<TPARSED> getParser() {
		return parser;
	}

	/**
	 * Weather the value will be bee encoded by Url format.
	 * 
	 * @param urlEncode
	 *            the new url encode
	 */
	public void setUrlEncode(boolean urlEncode) {
		this.urlEncode = urlEncode;
	}

	/**
	 * Gets if the value will be bee encoded by Url format.
	 * 
	 * @return the url encode
	 */
	public boolean getUrlEncode() {
		return urlEncode;
	}
	/**
	 * Sets the Message if the task status is an error
	 * 
	 * @param message
	 *            the new Message
	 */
	void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Gets the type of get request.
	 * 
	 * @return the get type
	 */
	public GetType getGetType() {
		return this.getType;
	}

	/**
	 * Sets the type of get request.
	 * 
	 * @param type
	 *            the new get type
	 */
	public void setGetType(GetType type) {
		this.getType = type;
	}

	/**
	 * Gets the type of post request.
	 * 
	 * @return the post type
	 */
	public PostType getPostType() {
		return this.postType;
	}

	/**
	 * Sets the type of post request.
	 * 
	 * @param type
	 *            the new post type
	 */
	public void setPostType(PostType type) {
		this.postType = type;
	}
	/**
	 * Gets the boundary of data used by multi-part format.
	 * 
	 * @return the boundary
	 */
	public String getBoundary() {
		return this.boundary;
	}

	/**
	 * Sets the boundary of data used by multi-part format.
	 * 
	 * @param boundary
	 *            the new boundary
	 */
	public void setBoundary(String boundary) {
		this.boundary = boundary;
	}

	public HashMap<String, Object> getPostData() {
		return postData;
	}

	public void setPostData(HashMap<String, Object> postData) {
		this.postData = postData;
	}
	
	private long totalDownloadSize;

	private long curentDownloadSize;

	public long getTotalDownloadSize() {
		return totalDownloadSize;
	}

	public long getCurrentDownloadSize() {
		return curentDownloadSize;
	}

	void setDownloadProgress(long curentSize, long totalSize) {
		this.curentDownloadSize = curentSize;
		this.totalDownloadSize = totalSize;
	}

	private long totalUploadSize;

	private long curentUploadSize;

	public long getTotalUploadSize() {
		return totalUploadSize;
	}

	public long getCurrentUploadSize() {
		return curentUploadSize;
	}

	void setUploadProgress(long curentSize, long totalSize) {
		this.curentUploadSize = curentSize;
		this.totalUploadSize = totalSize;
	}
	
	public TPARSED getParsedData() {
		return parsedData;
	}

	public void setParsedData(TPARSED parsedData) {
		this.parsedData = parsedData;
	}

	/**
	 * Gets the responseData.
	 * 
	 * @return the responseData
	 */
	public byte[] getResponseData() {
		return responseData;
	}

	/**
	 * Sets the response data.
	 * 
	 * @param responseData
	 *            the responseData
	 */
	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	/**
	 * Gets the post bytes.
	 * 
	 * @return the post bytes
	 */
	ArrayList<Object> getPostBytes() {
		return postBytes;
	}

	/**
	 * Gets the content length of the post data, computing it while it is
	 * still zero.
	 * 
	 * @return the content length
	 */
	public int getContentLength() {
		// The length is cached once it becomes nonzero, so later changes to postData are not
		// reflected. An empty body stays 0 and rebuilds postBytes on every call. A Uri counts as
		// its file's length.
		if (this.postLength == 0) {
			transferPostBytes();
			if (this.postBytes != null) {
				for (int i = 0; i < this.postBytes.size(); i++) {
					Object value = this.postBytes.get(i);
					if (value != null) {
						if (value instanceof byte[]) {
							byte[] bytes = (byte[]) value;
							if (bytes != null) {
								this.postLength += bytes.length;
							}
						} else if (value instanceof Uri) {
							Uri uri = (Uri) value;
							if (uri != null) {
								this.postLength += FileUtils.getFileLength(BaseApplication.get(), uri);
							}
						}
					}
				}
			}
		}
		return this.postLength;
	}

	protected void transferPostBytes() {
		try {
			// Only POST builds a body. For other types postBytes is left as it was.
			if (this.httptype == HttpType.Post) {
				this.postBytes = new ArrayList<Object>();
				if (this.getPostType() == PostType.MULTIPART) {
					writeMultiple();
				} else if (this.getPostType() == PostType.BYTES) {
					writeBytes();
				} else {
					writeString();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys are ignored. Non-empty byte arrays and Uris are queued in order, and values of any
	 * other type are dropped.
	 */
	protected void writeBytes() throws IOException {
		if (postData != null && postData.size() > 0) {
			Iterator<Map.Entry<String, Object>> iter = postData.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> element = iter
						.next();
				if (element.getValue() != null) {
					Object value = element.getValue();
					if (value instanceof byte[]) {
						byte[] bytes = (byte[]) value;
						if (bytes != null && bytes.length > 0) {
							this.postBytes.add(value);
						}
					} else if (value instanceof Uri) {
						this.postBytes.add(value);
					}
				}
			}

		}
	}

	/**
	 * Builds "k1=v1&k2=v2". A null key or value becomes empty, and the trailing '&' is cut off.
	 */
	protected void writeString() throws IOException {
		if (postData != null && postData.size() > 0) {
			StringBuffer body = new StringBuffer();
			Iterator<Map.Entry<String, Object>> iter = postData.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> element = iter
						.next();
				String key = element.getKey() == null ? "" : element.getKey()
						.toString();
				String value = element.getValue() == null ? "" : element
						.getValue().toString();
				body.append(key).append("=");
				if (urlEncode) {
					body.append(URLEncoder.encode(value, "utf-8"));
				} else {
					body.append(value);
				}
				body.append("&");
			}
			if (body.toString().length() > 0) {
				body.setLength(body.length() - 1);
				// Sent as UTF-8. URL-encoded output is ASCII, so it passes through unchanged.
				byte[] bytes = body.toString().getBytes("utf-8");
				this.postBytes.add(bytes);
			}
		}
	}

	/**
	 * One part per entry, then the closing boundary. A Uri is queued as header, the Uri itself
	 * (its file content is sent in its place), then CRLF. A null value becomes an empty text
	 * field.
	 */
	protected void writeMultiple() throws IOException {
		if (postData != null && postData.size() > 0) {
			Iterator<Map.Entry<String, Object>> iter = postData.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> element = iter
						.next();
				String key = element.getKey() == null ? "" : element.getKey()
						.toString();
				Object value = element.getValue();
				if (value != null) {
					if (value instanceof byte[]) {
						this.postBytes.add(createImageField(key, (byte[]) value));
					} else if (value instanceof Uri) {
						this.postBytes.add(writeUriFieldBegin(key, (Uri) value));
						this.postBytes.add(value);
						this.postBytes.add(writeUriFieldEnd());
					} else {
						this.postBytes.add(createStringField(key, value.toString()));
					}
				} else {
					this.postBytes.add(createStringField(key, ""));
				}
			}
			this.postBytes.add(createEndField());
		}
	}

	/**
	 * Emits "--boundary\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nvalue\r\n".
	 */
	protected byte[] createStringField(String fieldName, String fieldValue)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("--" + getBoundary());
		sb.append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"" + fieldName + "\"");
		sb.append("\r\n");
		sb.append("\r\n");
		// When urlEncode is true, the value is URL-encoded even inside a multipart body.
		if (urlEncode) {
			sb.append(URLEncoder.encode(fieldValue, "utf-8"));
		} else {
			sb.append(fieldValue);
		}
		sb.append("\r\n");
		return sb.toString().getBytes("utf-8");
	}

	protected byte[] writeUriFieldBegin(String fieldName, Uri uri) throws IOException {
		String filename = fieldName;
		String contenttype = "image/jpeg";
		// If reading the path fails, the field name and image/jpeg are used. If only the type
		// lookup fails, the file name is kept.
		try {
			String path = uri.getPath();
			filename = path.substring(path.lastIndexOf("/") + 1);
			contenttype = HttpUtils.getContentType(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("--" + getBoundary());
		sb.append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(filename).append("\"");
		sb.append("\r\n");
		sb.append("Content-Type: ").append(contenttype);
		sb.append("\r\n");
		sb.append("\r\n");
		return sb.toString().getBytes("utf-8");
	}

	protected byte[] writeUriFieldEnd() throws IOException {
		return "\r\n".getBytes("utf-8");
	}

	protected byte[] createImageField(String fieldName, byte[] dataPic)
			throws UnsupportedEncodingException {
		String name = fieldName;
		String filename = fieldName;
		String contenttype = "image/jpeg";
		// "photo.png" gives part name "photo" and filename "photo.png". "avatar" gives name
		// "avatar", filename "avatar.jpg" and type image/jpeg.
		if (name.indexOf(".") >= 0) {
			name = name.substring(0, name.lastIndexOf("."));
			contenttype = HttpUtils.getContentType(filename);
		} else {
			filename = filename + ".jpg";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("--" + getBoundary());
		sb.append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(name)
				.append("\"; filename=\"").append(filename).append("\"");
		sb.append("\r\n");
		sb.append("Content-Type: ").append(contenttype);
		sb.append("\r\n");
		sb.append("\r\n");
		byte[] dataBegin = sb.toString().getBytes("utf-8");
		byte[] dataEnd = "\r\n".getBytes("utf-8");
		// Header, then data, then the 2-byte CRLF in a single array.
		byte[] data = new byte[dataBegin.length + dataPic.length + dataEnd.length];
		System.arraycopy(dataBegin, 0, data, 0, dataBegin.length);
		System.arraycopy(dataPic, 0, data, dataBegin.length, dataPic.length);
		System.arraycopy(dataEnd, 0, data, dataBegin.length + dataPic.length,
				dataEnd.length);
		return data;
	}

	/**
	 * Creates the end request field.
	 * 
	 * @return the end request field.
	 */
	protected byte[] createEndField() throws IOException {
		// Closing delimiter: "--boundary--\r\n".
		return ("--" + getBoundary() + "--\r\n").getBytes("utf-8");
	}

}
