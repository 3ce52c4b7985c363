/*
 * Serializable holder for one advertised item's display fields, with two helpers for star rating
 * and download text.
 */
package com.alnora.tiananmen.popbook.yeexm.recommended.indicator;

import java.io.Serializable;

public class AdItem implements Serializable{
	public String Name = "";
	public String Note = "";
	public int order = 3;
	public int score = 0;
	
	public int spreadType = 0;
	public String spreadLink = "";
	public String ImageID = "";
	public String fileSize="";
	public String downNum = "";
	
	public float getScore(){
		// Codes 1, 2 and 3 give 4.0, 4.5 and 5.0; any other code, including the default 0, gives
		// 3.5.
		float fscore = 3.5f;
		if(score == 1) fscore = 4.0f;
		if(score == 2) fscore = 4.5f;
		if(score == 3) fscore = 5f;
		return fscore;
	}
	
	public String getDownInfo(){
		return downNum + " | " +fileSize;
	}

}
