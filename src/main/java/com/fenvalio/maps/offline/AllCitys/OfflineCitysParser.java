/*
 * Reads an XML file of provinces, cities and url entries into a list of ProvinceItem objects with
 * an XmlPullParser. The public-facing overload checks that the file exists and catches every
 * error, and the private overload runs the event loop. The loop keeps the innermost open province,
 * city and url item. A start tag creates an item and attaches it to its open parent, and text and
 * end tags are passed to the open item's parse along with the event type. Each end tag clears its
 * item.
 */
package com.fenvalio.maps.offline.AllCitys;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OfflineCitysParser {

	/**
	 * Returns null only when nothing exists at the path. Otherwise it returns the list, which may
	 * be partial or empty, because any parse or I/O error is printed and not rethrown.
	 */
	protected ArrayList<ProvinceItem> parserXML(String filePath){
		File file = new File(filePath);
		if(file.exists()){
		ArrayList<ProvinceItem> provincesInfo = new ArrayList<ProvinceItem>(); 
		try {
			parserXML(file, provincesInfo);
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provincesInfo;
		}
		return null;
	}
	
	private void parserXML(File file, ArrayList<ProvinceItem> provincesInfo ) throws Exception {  
		FileInputStream fileInputStream = new FileInputStream(file);  	    
		XmlPullParser pullParser = Xml.newPullParser();  
		pullParser.setInput(fileInputStream, "UTF-8");  
	    int event = pullParser.getEventType();   
	    // A city is attached only while a province is open, and a url only while a city is open. A
	    // misplaced element therefore gets no item, and its text is dropped too.
	    MapItem mMapItem = null;  
	    CityItem mCityItem = null;
	    ProvinceItem mProvinceItem = null;
	    String currentTag = null;  
	    while (event != XmlPullParser.END_DOCUMENT){  
	        switch (event){  
	        case XmlPullParser.START_DOCUMENT:  
	            break;  
	        case XmlPullParser.START_TAG:  
	        	// currentTag decides which open item receives the next TEXT event. Tags other than
	        	// province, city and url still overwrite it, so their text reaches no item.
	        	currentTag = pullParser.getName();  
	            if (currentTag.equals("province")){
	            	mProvinceItem = new ProvinceItem();
	            	mProvinceItem.parse(pullParser, event);
	            	// The province joins the list before its text and end tag are parsed, so it is
	            	// filled in place afterwards.
	            	provincesInfo.add(mProvinceItem);
	            }else if (currentTag.equals("city")){
	            	if(mProvinceItem != null){
	            		mCityItem = new CityItem();
	            		mCityItem.parse(pullParser, event);
	            		mProvinceItem.addCity(mCityItem);
	            	}
	            }else if (currentTag.equals("url")){     
	            	if(mCityItem != null){
	            		mMapItem = new MapItem();  
	            		mMapItem.parse(pullParser, event);     
	            		mCityItem.addItem(mMapItem);
	            	}
	            }  
	            break;  
	        case XmlPullParser.END_TAG:  
	            currentTag = pullParser.getName();  
	            if (currentTag.equals("province")){
	            	if(mProvinceItem != null){
	            		mProvinceItem.parse(pullParser, event);
	            	}
	            	// Clearing the province here makes any later city outside a province be
	            	// skipped.
	            	mProvinceItem= null;
	            }else if (currentTag.equals("city")){
	            	if(mCityItem != null){
	            		mCityItem.parse(pullParser, event);
	            	}
	            	mCityItem= null;
	            }else if (currentTag.equals("url")){     
	            	if(mMapItem != null){
	            		mMapItem.parse(pullParser, event);     
	            	}
	            	mMapItem= null;   
	            }  
	            // After any end tag, text up to the next start tag is ignored, which drops
	            // whitespace between elements.
	            currentTag = null;  
	            break;  
	        case XmlPullParser.TEXT:  
	        	if(currentTag ==null){
	        		break;
	        	}
	        	if(currentTag.equals("province")){
	        		if (mProvinceItem != null){
	        			mProvinceItem.parse(pullParser, event);
	        		}
	        	}else if (currentTag.equals("city")){
	            	if(mCityItem != null){
	            		mCityItem.parse(pullParser, event);
	            	}
	            }else if (currentTag.equals("url")){  
	            	if(mMapItem != null){
	            		mMapItem.parse(pullParser, event);     
	            	}
	            }
	            break;  
	        }  
	    event = pullParser.next();   
	    }
	}  
}
