/*
 * Downloads a URL into memory on its own thread with an HTTP GET, then reports the bytes through a
 * callback. The constructor prepares headers, splits off an optional Referer, percent-encodes the
 * address and starts the thread immediately. The worker follows at most one redirect and fills
 * data with the body. On any failure, data is set to an empty array and error is set to a message.
 * finishedBlock is read only when the request ends, and cancel clears it.
 */
package com.example.guard;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HUAN_DataTask
{
	String url;
	byte[] data;
	int timeoutInterval=30 ;
	Map headerDic=new HashMap();
	/**
	 * Starts with a generic message and is never cleared on success, so a non-null error alone
	 * does not mean the request failed.
	 */
	public Error error = new Error("下载失败");
	/**
	 * Called on the worker thread, not the UI thread; because the request starts inside the
	 * constructor, it must be assigned before the request finishes or it is skipped.
	 */
	public DataTaskFinishedBlock finishedBlock;
	
	boolean isAppUA;
	public Thread dataTaskThread;
	public static interface DataTaskFinishedBlock{void finished(HUAN_DataTask task, byte[] data);}

	public HUAN_DataTask(String url )
	{
		this(url,null);
		
	}

	public HUAN_DataTask(String url,Map headerDic ){
		this(url,false,30,headerDic);
	}
	/**
	 * A timeout of 0 or less keeps the 30-second default; a supplied header map is stored itself,
	 * so the User-Agent and Referer added later also appear in the caller's map.
	 */
	public HUAN_DataTask(String url,boolean isAppUA,int timeoutInterval,Map headerDic )
	{
		this.url=url;
		this.isAppUA=isAppUA;
		if (timeoutInterval>0) {
			this.timeoutInterval  = timeoutInterval;
		}
		if (headerDic!=null) {
			this.headerDic=headerDic;
		}
		this.start();
	}
	private void start()
	{
		if (!isAppUA) {
			this.headerDic.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0)");
		}
		// "referer,,url" carries a Referer in front of the address
		String ref="",newURL=url;
		String[] sub= HUAN_F.split(",,", url);
		if (HUAN_F.len(sub)==2) {
			ref=sub[0];
			newURL=sub[1];
		}
		// Encoding is skipped when the address already contains any %XX escape, so such input is
		// assumed to be encoded already.
		if (!newURL.matches(".*%[a-fA-F0-9][a-fA-F0-9].*")) {
			try {
				byte[] utf8 =newURL.getBytes("UTF-8");
				StringBuilder encoded =new StringBuilder(utf8.length);
				for (int i = 0; i < utf8.length; i++) {
					// Converts the signed byte to 0–255, so UTF-8 "é" (bytes -61, -87) becomes 195
					// and 169 and is written as %C3%A9; a space becomes %20.
					int t=utf8[i]<0?utf8[i]+256:utf8[i];
					if (t<=32 ||t==34||t==37||t==60||t==62||t==32||t==91||t==92||t==93||t==94||t==96||t>=127||t==123||t==124||t==125) {

						encoded.append(String.format("%%%02X",t ));
					} else {
						encoded.append((char) t);
					}
				}
				newURL=encoded.toString();
			} catch (Exception e) {
				HUAN_F.log(e.getMessage());
			}
		}
		if (HUAN_F.len(ref)>0) {
			headerDic.put("Referer", ref);
		}
		final String specUrl =newURL;
		dataTaskThread = new Thread(new Runnable() 
		{
			
			@Override
			public void run() {
				
				HttpURLConnection conn = null ;
				try {
					 conn = (HttpURLConnection)new URL(specUrl).openConnection();
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setReadTimeout(timeoutInterval*1000);
					conn.setConnectTimeout(timeoutInterval*1000);//设置连接超时
					if (headerDic!=null) {
						for (Object key : headerDic.keySet()) {
							conn.setRequestProperty(HUAN_F.toString(key), HUAN_F.getStr(headerDic,key));
						}
					}
					int rspCode =conn.getResponseCode() ;
					// Follows only one 301, 302 or 303 hop, rebuilding the connection with the
					// same headers; a second redirect fails the non-200 check below.
					if (rspCode==HttpURLConnection.HTTP_MOVED_TEMP||rspCode==HttpURLConnection.HTTP_MOVED_PERM||rspCode==HttpURLConnection.HTTP_SEE_OTHER) {
						String newURL = conn.getHeaderField("Location");
						String cookie = conn.getHeaderField("Set-Cookie");
						conn.disconnect();
						conn = (HttpURLConnection) new URL(newURL).openConnection();

						conn.setRequestMethod("GET");
						conn.setDoInput(true);
						conn.setReadTimeout(timeoutInterval*1000);
						conn.setConnectTimeout(timeoutInterval*1000);//设置连接超时
						if (headerDic!=null) {
							for (Object key : headerDic.keySet()) {
								conn.setRequestProperty(HUAN_F.toString(key), HUAN_F.getStr(headerDic,key));
							}
						}
					}

					int code =conn.getResponseCode() ;
					if (code==HttpURLConnection.HTTP_OK) {
						InputStream in =conn.getInputStream();
						ByteArrayOutputStream out=new ByteArrayOutputStream();
						byte[] buffer =new byte[1024] ;
						int len;
						while ((len=in.read(buffer))!=-1) {
							out.write(buffer, 0, len);
						}
						in.close();
						data=out.toByteArray();
					}else {
						error=new Error("HttpURLConnection:code is not 200,but "+code);
						HUAN_F.log(error.getMessage());
						data =new byte[0];
					}
				}catch(Exception e){
					error=new Error("HttpURLConnection:"+e.getMessage());
					HUAN_F.log(error.getMessage());
					data =new byte[0];
				}
				finally {
					if (conn!=null) {
						conn.disconnect();
					}
				}

				// Runs after the connection is closed, with data holding either the body or an
				// empty array.
				if (finishedBlock!=null) {
					finishedBlock.finished(HUAN_DataTask.this, data);
				}
				
			}
		});
		dataTaskThread.start();
		
	}
	/**
	 * Dropping the block prevents the callback, and interrupting the thread asks it to stop;
	 * finalize calls this too.
	 */
	public void cancel ()
	{
		if(finishedBlock!=null)
		{
			finishedBlock = null ;
		}
		if (dataTaskThread!=null) {
			dataTaskThread.interrupt();
			dataTaskThread = null ;
		}
	}
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		cancel();
	}
}
