package com.alnora.tiananmen.happytour.utils;

import android.location.Location;

import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.search.PingYinUtil;
import com.alnora.tiananmen.service.GlobalParam;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Spot with position, files and display state; sorts by score, highest first.
 */
public class SpotPlace implements Serializable, Comparable<SpotPlace>{

	private static final long serialVersionUID = -6698333998587735262L;
	private String debugName = "";
	private String name = "";        // spot name
	private double lat = 0.0;        // latitude
	private double lon = 0.0;        // longitude
	
	private String address;
	private String grade = "";
	private String foldername = "";  // spot folder
	private float distance = 0.0f;  // distance to the current position
	private double score = 0.0d;  // score used for sorting
	private String withtext = "1";
	private String withaudio = "1";
	// cached brief text
	private StringBuffer sb = new StringBuffer();
	private String smallpicname = "";
	
	private String pinYinName = "";
	private String pinHeadName = "";
	boolean playthistime = true;
	// spot category; types from 300 on are shown without a name
	private int type = 1;
	private boolean userspot = false;
	private int toAngle = 0;
	// distance in meters
	private int toDist = 0;
	private double radius = 0.0;
	// Constructor
	public SpotPlace(){
		lat = 0.0d;
		lon = 0.0d;
		radius = 0.0d;
	}
	
	public String getSmallpicname() {
		return smallpicname;
	}

	public void setSmallpicname(String smallpicname) {
		this.smallpicname = smallpicname;
	}
	
	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
	
	// higher scores sort first
	@Override
	public int compareTo(SpotPlace o){
		// Returns 1 when this score is lower, so Collections.sort puts the highest score first.
		return(this.score<o.getScore())?1:(this.score==o.getScore()?0:-1);
	}
	
	public String getPinHeadName() {
		return pinHeadName;
	}

	public void setPinHeadName(String mname){
		// Computed once only; a later setName keeps the initials of the first name.
		if(this.pinHeadName.length() < 1)
			this.pinHeadName = PingYinUtil.getPinYinHeadChar(mname);
	}	
	
	public boolean isPlaythistime() {
		return playthistime;
	}

	public void setPlaythistime(boolean playthistime) {
		this.playthistime = playthistime;
	}
	
	// Debug name
	public String getDebugName() {
		return debugName;
	}
	public void setDebugName(String debugName) {
		// "\r\n" goes first so a Windows line break leaves no lone "\r"; then single breaks go and
		// the result is trimmed.
		String strTMP = debugName.replace("\r\n", "");
		strTMP = strTMP.replace("\n", "");
		strTMP = strTMP.replace("\r", "");
		strTMP = strTMP.trim();
		this.debugName = strTMP;
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
		setPinYinName(name);
		setPinHeadName(name);

	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
	// set spot grade
	public void setGrade(String grade) {
		this.grade = grade;
	}
	// get spot grade
	public String getGrade() {
		return this.grade;
	}

	// set spot radius
	public void setRadius(double r) {
		this.radius = r;
	}
	// get spot radius
	public double getRadius() {
		return this.radius;
	}

    public void setFoldername(String name) {
        foldername = name;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setType(int type){
        this.type = type;
    }

    public int getType(){
        return type;

    }

	public void setUserspot(boolean userspot) {
		this.userspot = userspot;
	}
	public boolean getUserspot() {
		return this.userspot;
	}

	// distance to the current position
	public void setDistance(float distance) {
		this.distance = distance;
		// toDist truncates, e.g. 12.9f becomes 12.
		this.toDist = (int)distance;
	}
	public float getDistance() {
		return this.distance;
	}
	// whether the spot has text
	public void setWithtext(String withtext) {
		this.withtext = withtext;
	}
	public String getWithtext() {
		return this.withtext;
	}
	
	// whether the spot has audio
	public void setWithaudio(String withaudio) {
		this.withaudio = withaudio;
	}
	public String getWithaudio() {
		return this.withaudio;
	}

	// updates the distance to the last known position
	public boolean updateDistance() {
		GlobalParam gp = GlobalParam.getInstance();
		double mLat = gp.getLastLat();
		double mLng = gp.getLastLng();
		float[] results = new float[1];
		// No check for a known position is made here, unlike getToDistNew.
		Location.distanceBetween(mLat, mLng, lat, lon, results);
		setDistance(results[0]);
		return true;
	}
	
	// updates the distance to the given location
	public boolean updateDistance(Location loc) {
		if(loc != null) {
			float[] results = new float[1];
			Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), lat, lon, results);
			distance = results[0];
			return true;
		} else {
			return false;
		}
	}

	// path of the spot's image list file
	public String getSpotXmlPath(){
		return DefinitionAdv.SUMMERPALACE_SPOT_PATH + getFoldername() + "/"+DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE;

	}

	// images of the spot, including .jpg files in its onsite folder
	public ArrayList<String> getSpotImageList(){

		// Images from the spot's list file come first, followed by the .jpg files in the onsite
		// folder.
		ArrayList<String> list = FileHandler.parseImages(getSpotXmlPath(),"");
		String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getName() + File.separator;
		File root = new File(mSpotRawFolder);
		File files[] = root.listFiles();
		if (files != null) {
			for(File file : files) {
				if(!file.isDirectory() && file.getName().endsWith(".jpg")){
					list.add(file.getAbsolutePath());
				}
			}
		}

		return list;
	}
	  


    // icon path of the spot
    public String getSpotIconPath(){

		// a 32-character name refers to a thumbnail file
		if(smallpicname.length()==32){
			return DefinitionAdv.SUMMERPALACE_PATH+DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH+getSmallpicname();
		} else {
			// otherwise use the first .jpg in the onsite folder
			String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getName() + File.separator;
			File root = new File(mSpotRawFolder);
			File files[] = root.listFiles();
			// listFiles returns null when the folder is missing and gives no set order, so which
			// .jpg comes first depends on the file system.
			if (files != null) {
				for(File file : files) {
					if(!file.isDirectory() && file.getName().endsWith(".jpg")){
						return file.getAbsolutePath();
					}
				}
			}
		}
		return "";
    }
 
	
	// path of the spot brief
	public String getSpotBriefPath(){
		return DefinitionAdv.SUMMERPALACE_SPOT_PATH + getFoldername() + "/"+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
	}

	// path of the spot brief for TTS
	public String getSpotTtsBriefPath(){
		return DefinitionAdv.SUMMERPALACE_SPOT_PATH + getFoldername() + "/"+DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
	}
	// brief text for TTS: the TTS brief if present, else the normal brief
	public String getSpotTtsBriefContext(){

		String strHead = getName() + ", ";
		String path = this.getSpotTtsBriefPath();

		if(new File(path).exists()){
			return strHead + FileHandler.getFileContent(this.getSpotTtsBriefPath());
		} else {
			path = this.getSpotBriefPath();
			if(new File(path).exists()){
				return strHead + FileHandler.getFileContent(this.getSpotBriefPath());
			}
		}
		// Without either brief file the result is "", without the name prefix.
		return "";
	}

	// path of the spot's brief audio
	public String getSpotAudioPath(){
		return DefinitionAdv.getAudioSavePath() + getFoldername() + "/" + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
	}

	// URL of the small image with the given name
	public String getSmallImageUrl(String name){
		return DefinitionAdv.BASE_URL + DefinitionAdv.SUMMERPALACE_NAME + DefinitionAdv.SUMMERPALACE_SPOT_SMALL_PATH + name;
	}
	// URL of the large image with the given name
	public String getLargeImageUrl(String name){
		return DefinitionAdv.BASE_URL + DefinitionAdv.SUMMERPALACE_NAME + DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH + name;
	}
	
	// JSON representation of the spot
	public String getJson(){
		String markerIcon;
		String imgPath = getFoldername()+"/"+ "index";
		// no image if the icon file is missing
        if(!new File(this.getSpotIconPath()).exists()&&!new File(this.getSpotIconPath() + ".jpg").exists()){
			imgPath = "0";
		}

		// in TTS mode every regular spot has audio
		String withAudio = this.getWithaudio();
		// Types below 300 are the regular spots.
		if (MyApp.getInstance().getTtsServcie().IsTTSMode && getType()< 300){
			withAudio = "1";
		}

        int isShow = 0;
        SpotTypeClass mSpotTypeClass = SpotTypeClass.getInstance();
		SpotIndexForTypeSeriable spotAllLabelList = SpotIndexForTypeSeriable.getInstance();
        markerIcon = spotAllLabelList.getSpotTypeMarkerIcon(this.getType());
        if(this.userspot){
        	isShow = 1;
		}

		String name = this.getName();
		// types from 300 on are shown without a name
		if (getType() >= 300){
			name = "";
		}
        // The name is escaped as a JSON string and markerIcon has its quotes removed; every other
        // value goes in unescaped, so it must not contain quotes or backslashes.
        return "{\"name\":"+JSONObject.quote(name)+",\"lat\":"+this.getLat()+",\"lng\":"+this.getLon()
                +",\"radius\":\""+this.getRadius()+"\",\"type\":"+this.getType()+",\"id\":\""+this.getFoldername()+"\"," +
                "\"IsUser\":"+isShow+",\"audio\":\""+withAudio+"\",\"text\":\""+this.getWithtext()+"\",\"Img\":\""+imgPath
                +"\",\"icon\":\""+markerIcon.replace("\"", "")+"\"}";
	}

	public int getToAngle() {
		return toAngle;
	}

	public void setToAngle(int toAngle) {
		this.toAngle = toAngle;
	}

	// distance to the last known position, -1 if there is none
	public int getToDistNew() {
		int tmpLength = -1;
		GlobalParam gp = GlobalParam.getInstance();
		// Stays -1 when no last coordinate is known.
		if (GlobalParam.getLastCoord() != null) {
			double mLat = gp.getLastLat();
			double mLng = gp.getLastLng();
			float[] results = new float[1];
			Location.distanceBetween(mLat, mLng, lat, lon, results);
			distance = results[0];
            tmpLength = (int)distance;
		}
        return tmpLength;
    }

	public int getToDist() {
		return toDist;
	}

	public void setToDist(double toDist) {
		this.toDist = (int)toDist;
		this.distance = (float)toDist;
	}


	// JSON list of the spot images; local thumbnails, else remote URLs when online
	public String getImageListJson(){
		ArrayList<String> list = FileHandler.parseImages(getSpotXmlPath(),"");
		String info = "";
		String tmp = "";
        for(int i=0;i<list.size();i++){
			String strImagePath = DefinitionAdv.SUMMERPALACE_PATH+DefinitionAdv.SUMMERPALACE_SPOT_THUMB_PATH
					+ list.get(i);
			if(new File(strImagePath).exists()){
				tmp = tmp +",{\"name\":\"../yhy_spots/thumb/"+list.get(i)+"\"}";
			} else {
				// A missing local thumbnail is listed by URL only when checkNetworkStatus()
				// returns 1; otherwise it is left out.
				if(MyApp.checkNetworkStatus()==1){
					tmp = tmp + ",{\"name\":\""+getSmallImageUrl(list.get(i))+"\"}";
				}
			}
		}
        // Every entry is longer than 10 characters, so this only tests that one was added;
        // substring(1) drops the leading comma.
        if(tmp.length()>10){
			info = tmp.substring(1);
		}

        return "{\"Info\":["+info+"]}";
	}
	  


	// XML representation of the spot
	public String getXML(){
		String strXML = "<Spot>\r\n";

		// Values are not XML-escaped, so they must not contain '<' or '&'.
		strXML += SpotPlace.addXML("name", this.getName());
		strXML += SpotPlace.addXML("folder", this.getFoldername());
		strXML += SpotPlace.addXML("longitude", this.getLon()+"");
		strXML += SpotPlace.addXML("latitude", this.getLat()+"");
		strXML += SpotPlace.addXML("radius", this.getRadius()+"");
		strXML += SpotPlace.addXML("grade", this.getGrade());
		strXML += SpotPlace.addXML("type", this.getType()+"");
		strXML += SpotPlace.addXML("text", this.getWithtext()+"");
		strXML += SpotPlace.addXML("audio", this.getWithaudio()+"");

		if (this.userspot) {
			strXML += SpotPlace.addXML("userspot", "1");
		} else {
			strXML += SpotPlace.addXML("userspot", "0");
		}
        strXML += "</Spot>\r\n";
        return strXML;
	}
    public static String addXML(String strMark, String strValue){
         return "<"+strMark+">"+strValue+"</"+strMark+">\r\n";
    }



	public String getPinYinName() {
		return pinYinName;
	}
	
	public void setPinYinName(String mname){
		// Computed once only, like pinHeadName.
		if(this.pinYinName.length() < 1)
			this.pinYinName = PingYinUtil.getPingYin(mname);
	}	

	public synchronized String getSpotContext(){
		// The brief file is read only while sb is empty, so an empty brief is reread on every
		// call.
		if(this.sb.length() < 1)
		this.sb.append(FileHandler.getFileContent(getSpotBriefPath()));
		return this.sb.toString();
	}

	/**
	 * Text set here is returned by getSpotContext in place of the brief file, since that reads the
	 * file only while sb is empty.
	 */
	public synchronized void setSpotContext(String text){
		if(this.sb.length() > 0){
			this.sb = new StringBuffer();
		}
		this.sb.append(text);
	}
}
