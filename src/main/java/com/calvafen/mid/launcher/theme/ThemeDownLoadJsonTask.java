/*
 * Runnable that posts a form to a fixed theme-list URL, reads the whole response body into memory,
 * parses it as JSON into a ThemeNetWorkJsonData and reports the result through the callback.
 * Cancellation is shared state between threads: cancelLoad sets a volatile flag and closes the
 * shared input stream, and run checks that flag before sending the request, again once the
 * response stream is obtained, and when an IOException is thrown. An IOException raised because
 * cancelLoad closed the stream mid-read is therefore reported as a cancel and not as an error.
 */
package com.calvafen.mid.launcher.theme;

import android.content.Context;

import com.calvafen.launcher.common.utils.RUtilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeDownLoadJsonTask implements Runnable{

	private ThemeJsonDataCallback callback;
	private static final String URL = "http://theme-server.example/theme/newlist.html";
	private static final String CHARSET = "UTF-8";
	private String startRow = "0";
	/**
	 * Volatile because cancelLoad writes it from another thread while run reads it.
	 */
	private volatile boolean isCancel = false;
	/**
	 * Kept in a field so cancelLoad can close it from another thread, which makes a blocked read
	 * in run throw an IOException.
	 */
	private volatile InputStream is;
	private Context context;
	private static final int BUFFER_SIZE = 4096;
	private String direction;
	
	
	public ThemeDownLoadJsonTask(ThemeJsonDataCallback callback,String startRow,String direction,Context context) {
		super();
		this.callback = callback;
		this.startRow = startRow;
		this.context = context;
		this.direction = direction;
	}

	@Override
	public void run() {
		// A cancel issued before run starts skips all network work and only reports onLoadCancel.
		if (isCancel) {
			if (callback != null) {
				callback.onLoadCancel();
			}
			return;
		}
        HttpClient httpClient = CustomerHttpClient.getHttpClient();  
        HttpPost httpPost = new HttpPost(URL); 
        List <NameValuePair> params = new ArrayList<NameValuePair>();  
       
        NameValuePair pair0 = new BasicNameValuePair("startid", startRow);
        NameValuePair pair1 = new BasicNameValuePair("plat", "1");  
        NameValuePair pair2 = new BasicNameValuePair("direction", direction);
        NameValuePair pair3 = new BasicNameValuePair("license", RUtilities.getLicense(context));
        // Parameters go into the form body in the order startid, plat, license, direction, because
        // pair3 is added before pair2.
        params.add(pair0);  
        params.add(pair1);
        params.add(pair3);
        params.add(pair2);	
        
        ByteArrayOutputStream byteArrayOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        byte[] buffer = null;
        try {
			// An unsupported charset would throw UnsupportedEncodingException, an IOException, and
			// would be reported through the IOException branch below.
			httpPost.setEntity (new UrlEncodedFormEntity(params, CHARSET ));
	        HttpResponse response = httpClient.execute(httpPost); 
	        if (response.getStatusLine().getStatusCode() == 200){  
	            HttpEntity resEntity = response.getEntity(); 
	            if (resEntity != null) {
	            	buffer = new byte[BUFFER_SIZE];
		            is = resEntity.getContent(); 
		            // Catches a cancel that arrived while execute was running; the stream is
		            // closed and the request aborted before any body bytes are read.
		            if (isCancel) {
						try {
							is.close();
							httpPost.abort();
						} catch (IOException e) {
						}finally{
							if (callback != null) {
								callback.onLoadCancel();
							}
						}
						return;
					}
		            //开始读取传来的数据  
		            byteArrayOutputStream = new ByteArrayOutputStream();  
		            bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);  
		            int len = -1;  
		            // Reads in chunks of up to BUFFER_SIZE bytes until end of stream.
		            while((len = is.read(buffer)) != -1){  
		            	bufferedOutputStream.write(buffer, 0, len);  
		            }  
		            // Without this flush, bytes still held in the BufferedOutputStream would be
		            // missing from toByteArray.
		            bufferedOutputStream.flush();  
		            String jsonstr = new String(byteArrayOutputStream.toByteArray(),CHARSET);
		            // data is null for an empty body and may be only partly filled if the JSON did
		            // not match, yet it is still passed to callback.
		            ThemeNetWorkJsonData data = parseJsonData(jsonstr);
		            if (callback != null) {
						callback.callback(data);
					}
	            }else{
	            	// 没有数据时也认为失败
					callback.onLoadError();
	            }
			}else{
				// httpstatus != 200的时候也认为失败
				callback.onLoadError();
			}	
		} catch (ClientProtocolException e) {
			// http请求错误,例如连接不正常的时候
			if (callback != null) {
				callback.onLoadError();
			}
			e.printStackTrace();
		} catch (IOException e) {
			// The flag tells a read broken by cancelLoad apart from a real transfer failure.
			if (isCancel) {
				if (callback != null) {
					callback.onLoadCancel();
				}
			} else {
				// http传输过程中断开的时候
				if (callback != null) {
					callback.onLoadError();
				}
			}
			e.printStackTrace();
		}finally{
			try {
				// is may already have been closed by cancelLoad.
				if (byteArrayOutputStream != null) byteArrayOutputStream.close();
		        if (is != null) is.close();  
		        if (bufferedOutputStream != null) bufferedOutputStream.close();  
		    } catch (IOException e) {  
		    	e.printStackTrace();
		    }  
		}
	}
	
	/**
	 * Returns null for a null or empty string. It expects a top-level "message" object and a
	 * "themes" array. On a JSONException it still returns the object with whatever was set before
	 * the failure; for example, if "themes" is missing, the message is filled but the themes list
	 * is never set.
	 */
	private ThemeNetWorkJsonData parseJsonData(String jsonData){
		if (jsonData == null || jsonData.length() == 0) {
			return null;
		}
		ThemeNetWorkJsonData data = new ThemeNetWorkJsonData();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONObject messageJsonObject = jsonObject.getJSONObject("message");
			ThemeNetWorkJsonMessageData messageData = new ThemeNetWorkJsonMessageData();
			messageData.setMessage(messageJsonObject.getString("message"));
			messageData.setErrorCode(messageJsonObject.getString("errorCode"));
			messageData.setIsmore(messageJsonObject.getBoolean("isMore"));
			messageData.setPageNum(messageJsonObject.getInt("pageNum"));
			data.setMessage(messageData);
			
			List<ThemeNetWorkJsonThemesData> themesDatas = new ArrayList<ThemeNetWorkJsonThemesData>();
			JSONArray themesJsonArray = jsonObject.getJSONArray("themes");
			// Each array element must have all six keys; a missing key throws and stops the loop,
			// so no themes are set.
			for (int i = 0; i < themesJsonArray.length(); i++) {
				JSONObject themeJsonObject = themesJsonArray.getJSONObject(i);
				ThemeNetWorkJsonThemesData themedata = new ThemeNetWorkJsonThemesData();
				themedata.setId(themeJsonObject.getInt("id"));
				themedata.setPackageName(themeJsonObject.getString("packageName"));
				themedata.setThumbnailUrl(themeJsonObject.getString("thumbnailUrl"));
				themedata.setName(themeJsonObject.getString("name"));
				themedata.setClassName(themeJsonObject.getString("className"));
				themedata.setDownloadUrl(themeJsonObject.getString("downloadUrl"));
				themesDatas.add(themedata);
			}
			data.setThemes(themesDatas);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * May be called from any thread. The flag is set before the stream is closed, so the
	 * IOException this close causes in run is seen as a cancel. If the stream is not yet open, run
	 * catches the flag after obtaining it.
	 */
	public void cancelLoad(){
		isCancel = true;
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * All three methods are invoked on the thread that executes run, not necessarily the UI
	 * thread.
	 */
	public interface ThemeJsonDataCallback {

		/**
		 * 当下载被取消后被调用
		 */
		public void onLoadCancel();

		/**
		 * 当下载出错后被调用
		 */
		public void onLoadError();
		
		/**
		 * 当数据下载并解析完毕后被调用
		 * 
		 * @param data
		 *            解析后的数据
		 */
		public void callback(ThemeNetWorkJsonData data);

	}
	
	
}
