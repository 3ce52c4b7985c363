package com.alnora.tiananmen.happytour.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads <route title="..."> elements with <spot> children; every route is kept twice, as a list of
 * names in list and as a Route in rList.
 */
public class RouterSaxHandler extends DefaultHandler {

	private static final String TAG = "RouterSaxHandler";
	private List<List<String>> list;  // spot names of every route
	private List place;  // spot names of the route being parsed
	private String preTag;
	private Route rRoute;
	private List<Route> rList;  // parsed routes
	private StringBuilder spotText = new StringBuilder();  // text of the <spot> being parsed
	
	// routes as lists of spot names
	public List<List<String>> getRouter(){
		// list is created in startDocument, so this may only be called once parsing has begun.
		Log.i(TAG, "list.size="+list.size());
		for (int i = 0; i < list.size(); i++) {
			List<String> subList = list.get(i);
			String strMsg = "Route "+(i+1)+": ";
			for (int j = 0; j < subList.size(); j++) {
				if (j == 0) {
					strMsg += subList.get(j);
				} else {
					strMsg +=" - "+subList.get(j);
				}
			}
		}
		return list;
	}

	// parsed routes
	public List<Route> getRouterNew()  {

		return rList;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
			// preTag is cleared at every end tag, so whitespace between elements is never taken as
			// a spot name.
			if (preTag != null) {
				// SAX may deliver one text node in several calls: the pieces are joined, and the
				// name is added at the end of the <spot>.
				String data = new String(ch, start, length);
				// text of a <spot> element is a spot name
				if ("spot".equals(preTag)) {
					spotText.append(data);
				} 
			}
		}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

			if ("route".equals(localName)) {
				// a new route starts
				place = new ArrayList();
				rRoute = new Route();
				for(int i = 0;i < attributes.getLength();i++) {
					// The title attribute is matched case-insensitively; without one the route
					// keeps the name "".
					if(attributes.getLocalName(i).equalsIgnoreCase("title")) {
						rRoute.setName(attributes.getValue(i));
					}
					Log.i(TAG, "i="+i+", attributes.getLocalName(i)="+attributes.getLocalName(i));
					Log.i(TAG, "i="+i+", attributes.getValue(i)="+attributes.getValue(i));
				}
			}
			spotText.setLength(0);
			preTag = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

			if ("route".equals(localName)) {
				list.add(place);
				place = null;
				rList.add(rRoute);
				rRoute.printRoute();
				rRoute = null;
			}
			if ("spot".equals(localName) && spotText.length() > 0) {
				// <spot> must sit inside <route>; place and rRoute are null outside one.
				place.add(spotText.toString());
				rRoute.addList(spotText.toString());
			}
			preTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		// Both lists start fresh, so reusing the handler for another document drops earlier
		// routes.
		list = new ArrayList<List<String>>();
		rList = new ArrayList<Route>();
	}
}
