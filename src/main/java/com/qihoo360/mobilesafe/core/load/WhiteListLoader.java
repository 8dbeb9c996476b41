/*
 * Merges three sources of names into one list of names flagged IS_WHITE_LIST (0): names held for
 * running processes, an inner map built from installed apps, and a user map of per-name flags. The
 * singleton constructor fills the user map from an encrypted private file and then builds the
 * inner map by querying ConfigLoader filters for each installed app. Callers fill the running list
 * through the reset and add methods. getAllWhiteList combines running names, then inner entries,
 * then user entries, so a user flag of 1 can remove a name the other sources added.
 * saveUserWhiteList writes the user map in the same "name=flag" line format that loadUserWhiteList
 * reads back.
 */
package com.qihoo360.mobilesafe.core.load;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.service.ProcessInfo;
import com.qihoo360.mobilesafe.support.NativeManager;
import com.qihoo360.mobilesafe.sysclear.SysClearUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class WhiteListLoader {
	
	private static final String TAG = "WhiteListLoader";
	
    private PackageManager mPackageManager = null;
    
    /**
     * Maps a package or process name to IS_WHITE_LIST or NOT_WHITE_LIST; it is the only map saved
     * to and loaded from the data file.
     */
    private ConcurrentHashMap<String, Integer> mUserWhiteList = new ConcurrentHashMap<String, Integer>();
    /**
     * Rebuilt by loadInnerWhiteList, which stores only IS_WHITE_LIST values here.
     */
    private ConcurrentHashMap<String, Integer> mInnerWhiteList = new ConcurrentHashMap<String, Integer>(); 
    private List<ProcessInfo> mRunningWhiteList = new ArrayList<ProcessInfo>();  // 运行的白名单
 
    private Context mContext;
    public static final int IS_WHITE_LIST = 0;
    public static final int NOT_WHITE_LIST = 1;
    
    private static WhiteListLoader whiteListLoader = null;
    private static final boolean DEBUG = false;

    /**
     * The first call creates the instance from the application context; later calls ignore their
     * argument.
     */
    public static synchronized WhiteListLoader getInstance(Context context) {
        if(null == whiteListLoader) {
            whiteListLoader = new WhiteListLoader(context.getApplicationContext());
        }  
        return whiteListLoader;
    }
    
    /**
     * Both loaders swallow their exceptions, so a missing file or a failing package query leaves
     * the matching map empty and construction still succeeds.
     */
    private WhiteListLoader(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        loadUserWhiteList(context);
        loadInnerWhiteList();
    }
	
	public synchronized void resetRunningWhiteList() {
	    mRunningWhiteList.clear();
	}
	
	public synchronized void addRunningWhiteList(List<ProcessInfo> infos) {
		if((null != infos) && (!infos.isEmpty())) {
		    mRunningWhiteList.addAll(infos);
		}
	}
	
	public synchronized void addRunningWhiteList(ProcessInfo info) {
	    mRunningWhiteList.add(info);
	}
	
	/**
	 * Returns the live list itself, whereas getAllWhiteList builds a new list on each call.
	 */
	public List<ProcessInfo> getRunningWhiteList() {
        return mRunningWhiteList;
    }
	
	/**
	 * Replaces the whole user map; a null or empty argument just clears it.
	 */
	public synchronized void resetUserWhiteListMap(Map<String, Integer> map) {
	    mUserWhiteList.clear();
	    if(null != map && !map.isEmpty()) {
	        mUserWhiteList.putAll(map);
	    }
	}

	
	public synchronized void  addUserWhiteListMap(String rpn, int isWhiteList) {  //process and service info
	    mUserWhiteList.put(rpn, isWhiteList);
	}
	
	public Map<String, Integer> getUserWhiteListMap() {
		return mUserWhiteList;
	}
	
	public Map<String, Integer> getInnerWhiteListMap() {
		return mInnerWhiteList;
    }
	
	// 获取所有的白名单
	public synchronized List<String> getAllWhiteList() {
	    // Example: running holds "a" twice, inner is {b=0}, user is {a=1, c=0}. Running adds a and
	    // a, inner adds b, the user entries remove both a and add c, so the result is [b, c].
	    List<String> allWhiteList = new ArrayList<String>();
	    
	    try {
	        // No duplicate check here, so two running entries with the same package name both land
	        // in the list.
	        for(ProcessInfo pi : mRunningWhiteList) {
	            allWhiteList.add(pi.packageName);
	        }
	    } catch(Exception e) {
	        
	    }
	    
	    Map<String, Integer> innerWhiteMap = getInnerWhiteListMap();
	    
        Iterator<Entry<String, Integer>> iterable = innerWhiteMap.entrySet().iterator();
        while(iterable.hasNext()) {
            Entry<String, Integer> item = iterable.next();
            String rpn = item.getKey();  // RPN
            if(!allWhiteList.contains(rpn)) {
                int flag = item.getValue();
                if(flag == IS_WHITE_LIST) {
                    allWhiteList.add(rpn);
                }
            }
        }
	    
		// get the user whiteList info
		Map<String, Integer> whiteMap = getUserWhiteListMap();
		
		Iterator<Entry<String, Integer>> it = whiteMap.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, Integer> item = it.next();
			String rpn = item.getKey();
			
			int flag = item.getValue();
			// A flag other than 0 or 1 leaves the list unchanged.
			if(flag == IS_WHITE_LIST) {
			    if(!allWhiteList.contains(rpn)) {
			        allWhiteList.add(rpn);
			    }
			} else if(flag == NOT_WHITE_LIST) {
			    if(allWhiteList.contains(rpn)) {
			        // remove(Object) drops only the first match, so it repeats until every copy
			        // listed by running processes is gone.
			        while(allWhiteList.remove(rpn)) {
			        }
			    }
			}
		}
		
		return allWhiteList;
	}
	
	/**
	 * For each installed app with a package name, the package name is checked with filter 102, and
	 * only a result of 0 falls through to the process name with filter 101. Either lookup adds its
	 * name only when the result is 2.
	 */
	public synchronized void loadInnerWhiteList() {
	    try {
    	    mInnerWhiteList.clear();
     
    	    List<ApplicationInfo> apps = SysClearUtils.getInstalledApplications(mPackageManager);
    	    if(null == apps || apps.isEmpty()) {
    	        return;
    	    }
    	    
    	    Iterator<ApplicationInfo> i_apk = apps.iterator();	    
    	    while(i_apk.hasNext()) {
    	        ApplicationInfo ai = i_apk.next();
    	        
    	        String packName = ai.packageName;
    	        String procName = ai.processName;
    	        
    	        
    	        if(TextUtils.isEmpty(packName)) {
    	            continue;
    	        }
    	        
        	    // 查询package的过滤信息
        	    int flag = ConfigLoader.getInstance(mContext).queryFilter(102, packName);
    	        if(0 == flag) {
    	            // 如果packname配置没有，则看进程名是否有配置
        	        if(TextUtils.isEmpty(procName)) {
        	            continue;
        	        }
        	        flag = ConfigLoader.getInstance(mContext).queryFilter(101, procName);
        	        
        	        if(2 == flag) {
        	            mInnerWhiteList.put(procName, IS_WHITE_LIST);
        	        }
    	        } else {
        	        // A nonzero package result other than 2 skips the app, and its process name is
        	        // never checked.
        	        if(2 == flag) {
        	            mInnerWhiteList.put(packName, IS_WHITE_LIST);
        	        }
    	        }
    	    }   // while
    	    
	    } catch(Exception e) {
	        
	    }
	}
	
	/**
	 * Decrypts the data file and reads "name=flag" lines. Lines that split into anything but two
	 * parts, such as "a=b=0", are skipped, as are flags that do not parse as integers.
	 */
	public synchronized void loadUserWhiteList(Context context) {
		InputStreamReader isr = null;
		try {
		    isr = new InputStreamReader(
                    Utils.getDESDecryptInputStream(context.openFileInput("o_c_spu.dat"), NativeManager.DES_KEY));
		    
			 // The clear comes after the file opens, so when the file is missing the exception
			 // skips it and the current map is kept.
			 mUserWhiteList.clear();
			 BufferedReader bufReader = new BufferedReader(isr);
		     while (true) {
		          String line = bufReader.readLine();
		          if (null == line) {
		        	  break;
		          }
		    	  
		    	  String[] keyVal = line.split("=");
		    	  if ((null == keyVal) || (keyVal.length != 2)) {
		    		  continue;
		    	  }
		    	  try {
                      mUserWhiteList.put(keyVal[0], Integer.parseInt(keyVal[1]));
                  } catch (Exception e) {
                      
                  }
			    }
		}  catch (Exception e) {
		}finally {
		    try {
		        if(isr != null) {
		            isr.close();
		            isr = null;
		        }
    		} catch (Exception e) {
    		    
    		}
		}
	}
	
	/**
	 * Writes plain lines to a temporary file, then encrypts it into the data file, and deletes the
	 * temporary file on both paths. If writing or closing fails, the existing data file is not
	 * touched.
	 */
	public synchronized void  saveUserWhiteList(Context context) {
		BufferedWriter bufWriter = null;
		OutputStreamWriter osw = null;
	    final String source = "o_c_spu.dat.temp";
	    boolean written = false;
		try {
		    // Mode 0 is Context.MODE_PRIVATE, which truncates any leftover temporary file.
		    FileOutputStream fos = context.openFileOutput(source, 0);
            osw = new OutputStreamWriter(fos);
            bufWriter = new BufferedWriter(osw);
		    
		    Iterator<String> iterator = mUserWhiteList.keySet().iterator();
		    while(iterator.hasNext()) {
		    	 String key = iterator.next();
		    	 // Produces lines in the form loadUserWhiteList splits on "=", so a key that
		    	 // itself contains "=" is skipped when the file is read back.
		    	 String item = String.format("%s=%d\n", key, mUserWhiteList.get(key).intValue());
		    	 bufWriter.write(item);
		    }
		    written = true;
		    
		} catch(Exception e) {
		}finally {
		    try {
		        if(bufWriter != null) {
		            bufWriter.close();
		        }
		        if(osw != null) {
		            osw.close();
		        }
    		} catch (Exception e) {
    		    // A failed close counts as a failed write, so the possibly partial temporary file
    		    // is deleted rather than encrypted.
    		    written = false;
    		    
    		}
		}
		
        File sourceFile = context.getFileStreamPath(source);
        File destFile = context.getFileStreamPath("o_c_spu.dat");
        
        if (!written) {
            if (sourceFile.exists()){
                sourceFile.delete();
            }
            return;
        }
        
        Utils.desEncryptFile(sourceFile, destFile, NativeManager.DES_KEY);
        
        if (sourceFile.exists()){
            sourceFile.delete();
        }
	}
	
	
	
}
