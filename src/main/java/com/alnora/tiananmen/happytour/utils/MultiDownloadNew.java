package com.alnora.tiananmen.happytour.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Vector;

/**
 * Thread that fetches one URL as idownloadcnt byte ranges, each on its own Download thread writing
 * its own temp file, polls progress every 500 ms and joins the temp files into strDesFile once
 * every byte is in.
 */
public class MultiDownloadNew extends Thread {

	// set by stopRun() to cancel the download
	private volatile boolean stop = false;
	
	// number of parts downloaded in parallel
	private int idownloadcnt = 5;

	// remote download URL
	private String strWebURL = "";

	// full path of the destination file
	private String strDesFile = "";

	// total file size
	private long fileTotalSize = 0;

	// bytes assigned to each part
	private long currentDownloadCnt = 0;
	
	// bytes assigned to the last part
	private long lastDownloadCnt = 0;
	
	// download threads, one per part
	private Vector<Download> currentDownloadVector;
	
	// local temporary files written by the parts
	private File[] fList;
	
	// bytes downloaded so far over all parts
	private long downloadtotal;
	
	// progress in percent
	private Integer percntInt = new Integer(0);
	
	private long[] downloadFileSize = null;
	
	// formatted download speed
	private String strSpeed = "";
	
	// directory of the temporary part files
	private String strTmpDir = "";

	/**
     * Initialization takes two steps:
     * 1. get the size of the resource at the URL
     * 2. split the file into the given number of parts
     */
	public MultiDownloadNew(int downloadint, String strWebURL1, String strDesFile1, String strTmpDir){
		this.idownloadcnt = downloadint;
		this.strWebURL = strWebURL1;
		this.strDesFile = strDesFile1;
		this.strTmpDir = strTmpDir;
		this.downloadFileSize = new long[this.idownloadcnt];
		Download.folderExistOrCreate(strTmpDir);
		this.initDownload();
	}	
	
	/**
	 * Uses the default of 5 parts and the destination's directory, with its trailing '/', as temp
	 * dir; without a '/' in strDesFile1 the temp dir is "" (the current directory).
	 */
	public MultiDownloadNew(String strWebURL1, String strDesFile1){
		this.strWebURL = strWebURL1;
		this.strDesFile = strDesFile1;
		this.downloadFileSize = new long[this.idownloadcnt];
		this.strTmpDir = strDesFile1.substring(0,strDesFile1.lastIndexOf("/")+1);
		this.initDownload();
	}	
	
	public MultiDownloadNew(String strWebURL1, String strDesFile1, String strTmpDir){
		this.strWebURL = strWebURL1;
		this.strDesFile = strDesFile1;
		this.strTmpDir = strTmpDir;
		this.downloadFileSize = new long[this.idownloadcnt];
		this.initDownload();
	}	
	
	
	/**
     * Initializes the download task: gets the file size and creates one
     * download thread per part.
     * 
     * @return always false
     */
	private boolean initDownload(){
		boolean result = false;
		// On a malformed URL, an I/O error or an unknown size the exception is only printed,
		// and currentDownloadVector and fList stay null: run() then ends at once, short of 100.
		try {
            URL url = new URL(this.strWebURL);
            try {
            	URLConnection con = url.openConnection();
                // getContentLength returns an int: -1 when the server sends no length, and it
                // cannot hold sizes above Integer.MAX_VALUE.
                fileTotalSize = con.getContentLength();
                if (fileTotalSize < 0) {
                	throw new IOException("unknown size of " + this.strWebURL);
                }
                
                // close the connection, drop its reference and free memory
                if (con instanceof HttpURLConnection) {
                	((HttpURLConnection) con).disconnect();
                }
                con = null;
                System.gc();
                
                // every part gets about the same share of the file
                currentDownloadCnt = fileTotalSize/idownloadcnt;
                
                // the last part takes the remainder
                lastDownloadCnt = fileTotalSize - currentDownloadCnt*(idownloadcnt-1);
                currentDownloadVector = new Vector<Download>(idownloadcnt);
                
                // temporary files of the parts
                fList = new File[idownloadcnt];  
                
                // The random prefix makes two downloads sharing strTmpDir unlikely to use the same
                // part file names.
                String strRandom = "" + (int)(Math.random()*100000);
                // Ranges are inclusive: 1003 bytes in 5 parts give 0-199, 200-399, 400-599,
                // 600-799 and 800-1002, so the last part holds the 3 remainder bytes.
                for (int i =1; i<=idownloadcnt; i++) {
                	// byte range of this part
                	long beginPos = 0;
                	long endPos = 0;
                	if (i != idownloadcnt) {
                		beginPos = (i-1)*currentDownloadCnt;
                		endPos = i*currentDownloadCnt-1;
                	} else {
                		// the last part runs to the end of the file
                		beginPos = (i-1)*currentDownloadCnt;
                		endPos = fileTotalSize-1;
                	}

                    // No separator is added, so with random 4211 and part 3 the file is strTmpDir
                    // + "42113.x"; strTmpDir must end with one for the file to land inside it.
                    String strTmpFile = strTmpDir+strRandom+i+".x";
                    fList[i-1] = new File(strTmpFile);
                    Download download = new Download(i, beginPos, endPos, this.strWebURL, strTmpFile);
                    currentDownloadVector.add(download);
				}
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
	}

	@Override
	public void run() {
		// the set-up failed (see initDownload): nothing to fetch
		if (currentDownloadVector == null) {
			return;
		}

		// All parts start before the first poll; their order in the vector matches fList.
		for (int i = 0; i < currentDownloadVector.size(); i++) {
			Download download = currentDownloadVector.get(i);	
			download.start();
		}
		boolean downloadresult = true;  // becomes false once all parts are downloaded and combined
		Date date = new Date();
		long lasttime = date.getTime();

		long thistime = 0;
		// bytes downloaded since the last poll
		long deltasum = downloadtotal; 
		long lastSum = 0;  // total at the last poll
		while (downloadresult) {
			try {
				// Interrupting this thread does not end the loop, because the exception is only
				// printed; stopRun is the way to leave it.
				Thread.sleep(500);  // poll every 500 ms
				if (!stop) {
					downloadtotal = 0;
					boolean partsAlive = false;
					for (int i = 0; i < currentDownloadVector.size(); i++) {
						Download download = currentDownloadVector.get(i);	
						partsAlive |= download.isAlive();
						downloadtotal += download.getBytesum();
					}

					// Completion is seen only when the summed part counts equal fileTotalSize
					// exactly; any other total keeps the loop polling while a part still runs.
					if (fileTotalSize != downloadtotal) {
						// every part has ended, one short of its range: the download failed
						if (!partsAlive) {
							break;
						}
						// progress in percent
						this.percntInt =  (int) (downloadtotal*100/fileTotalSize);
						// estimate the speed from the bytes and time since the last poll
						Date datecurrent = new Date();
						thistime = datecurrent.getTime();
						long iTimeDiff = thistime-lasttime;
						deltasum = downloadtotal - lastSum;
						// Speed covers only the last poll interval, not the whole download.
						strSpeed = formaSpeed(deltasum, iTimeDiff);
						lasttime = thistime;
						lastSum = downloadtotal;

					} else {
						// all parts are done, combine the files
						for (int i = 0; i < currentDownloadVector.size(); i++) {
							Download download = currentDownloadVector.get(i);	
							download.interrupt();
						}
						currentDownloadVector.clear();
						// fList is in part order, so appending the files in array order rebuilds
						// the bytes in sequence.
						if (Filecombine(fList, this.strDesFile)) {
							this.percntInt = 100;
						}
						downloadresult = false;
					}
				} else {
					for (int i = 0; i < currentDownloadVector.size(); i++) {
						Download download = currentDownloadVector.get(i);	
						// On cancel every part gets runStop(true); the temp files are neither
						// combined nor deleted here.
						download.runStop(stop);
					}
					// cancelled from the UI, leave the loop
					break;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.run();
	}

	// progress in percent for the UI
	public int getPercntInt() {
		return percntInt;
	}
	
	// cancels the download
	public void stopRun() {
		this.stop = true;
	}
	
	// sets the progress manually
	public void setPercntInt(int percntInt) {
		this.percntInt = percntInt;
	}
	
	// size of the file to download
	public long getFileTotalSize() {
		return fileTotalSize;
	}
	// bytes downloaded so far
	public long getFileDownloadTotal() {
		return downloadtotal;
	}
	
	/**
	 * Formats the download speed.
	 * @param bData downloaded bytes
	 * @param iTimeMS elapsed time in milliseconds
	 * @return the formatted speed
	 */
	private String formaSpeed(long bData, long iTimeMS) {
		long iSpeed;
		String s;
        // A zero interval would divide by zero.
        if (iTimeMS == 0) {
        	s = "0KB/s";
        } else {
			// bytes per second
			iSpeed = 1000*bData/iTimeMS;
			s = OtherUtil.FormatSpeed(iSpeed);
        }
		return s;
	}
	
	public String getSpeed() {
		return strSpeed;
	}
	
	/**
	 * Combines the part files into one file and deletes the parts.
	 * @param files part files in order
	 * @param savepathName path of the combined file
	 * @return true on success
	 */
	public static boolean Filecombine(File[] files, String savepathName)  {
        // Appends the files in array order and deletes each part once it has been copied and
        // closed; any error returns false and leaves the remaining parts on disk.
        File outFile = new File(savepathName);
        String strFoldTmp = outFile.getAbsolutePath();
        // The parent directory is found by '/' and created before the output stream opens.
        Download.folderExistOrCreate(strFoldTmp.substring(0,strFoldTmp.lastIndexOf("/")));
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(outFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        FileInputStream fis = null; 
        File f = null;
        for(int i=0; i<files.length; i++){
        	try {

        		f = files[i];
				fis = new FileInputStream(f);
				byte[] b = new byte[1024];
				int len;
				while((len = fis.read(b))!=-1){
					fos.write(b, 0, len);
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				try { fos.close(); } catch (IOException e2) { e2.printStackTrace(); }
				return false;
			}catch(IOException e){
				e.printStackTrace();
				try { fos.close(); } catch (IOException e2) { e2.printStackTrace(); }
				return false;
			}finally{
				try {
					if(fis != null){
						fis.close();
						fis = null;
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					try { fos.close(); } catch (IOException e2) { e2.printStackTrace(); }
					return false;
				}
			}
        	// Runs only after the part was fully copied and its stream closed.
        	f.delete();
        }
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
		return true;
    }
	
	
}
