/*
 * Fetches a URL with a blocking HTTP GET and returns the whole response body as bytes. The
 * constructor builds one client with 20 second connect and read timeouts and one HttpGet, which
 * every RequestData call reuses by resetting its URI. A null or empty URL returns null without
 * sending a request. A status from 200 to 299 returns the body, and any other status returns null.
 * I/O and protocol errors propagate to the caller.
 */
package com.fenvalio.maps;

import android.content.Context;

import com.fenvalio.engine.TiandituSoftParam;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class httpResaver {

//-------------------------------------------------------------------------------------------------定义变量----
	HttpParams httpParams;
	HttpGet m_request;
	HttpClient m_client;	
	
	/**
	 * Both timeouts are in milliseconds.
	 */
	private static final int TIME_OUT_CONNECTION = 20000;
    private static final int TIME_OUT_LONG = 20000;		    
    
//-------------------------------------------------------------------------------------------------构造函数----
	public httpResaver()
	{
        httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNECTION);        
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_LONG);  
		m_request = new HttpGet();
		m_client = new DefaultHttpClient(httpParams);
	}
	
//-------------------------------------------------------------------------------------------------申请数据----
	public byte[] RequestData(Context context,String strurl) throws ClientProtocolException, IOException
	{
		if(strurl==null || strurl.equals("")) 
		{
			return null;
		}
		
		HttpResponse respons = null;
		InputStream input = null;
		
		m_request.setURI(URI.create(strurl));					
		respons = m_client.execute(m_request);
		input = respons.getEntity().getContent();
		
		// 添加当前流量
		TiandituSoftParam.Add_NetFlowCounter((int)respons.getEntity().getContentLength() + 500);
		
		// The flow counter is charged before the status check, so non-2xx responses are counted as
		// well. The charge is the entity's reported length plus 500.
		int httpcode = respons.getStatusLine().getStatusCode();
		if (httpcode < 300 && httpcode >= 200)
		{
			ByteArrayBuffer buf = new ByteArrayBuffer(1024);
			byte[] read = new byte[1024];
			int nread;
			// read returns -1 at end of stream. Each chunk of up to 1024 bytes is appended, and
			// the ByteArrayBuffer grows as needed.
			while ((nread = input.read(read)) > -1)
			{
				buf.append(read, 0, nread);
			}
			return buf.toByteArray();
		}
		// non-2xx responses yield no data
		return null;
	}
}
