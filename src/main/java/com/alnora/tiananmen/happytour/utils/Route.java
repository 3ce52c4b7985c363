/*
 * Holds a route's name and its spot names in the order they were added, and writes both to the
 * verbose log on request.
 */
package com.alnora.tiananmen.happytour.utils;

import android.util.Log;

import java.util.ArrayList;

public class Route {

	private String TAG = "Route";
	private String name = "";
	private ArrayList<String> sList = new ArrayList<String>();
	
	// Constructor
	public Route(){
		this.name = "";
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter this route.
	 */
	public ArrayList<String> getList() {
		return sList;
	}
	
	public void addList(String strSpotName) {
		this.sList.add(strSpotName);
	}
	
    public void printRoute() {
    	// Print Route
    	Log.v(TAG, "name = "+this.name);
    	for (int i = 0; i < this.sList.size(); i++) {
    		Log.v(TAG, "i = "+i+" listelement="+this.sList.get(i));  			
    	}    	
    }
}
