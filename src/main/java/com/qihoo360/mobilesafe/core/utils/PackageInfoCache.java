/*
 * Caches PackageInfo objects by name in a singleton. Each object is wrapped with the time it was
 * put. The backing LinkedHashMap is in access order and evicts the least recently accessed entry
 * once it holds more than 200. put and get synchronize on the instance. get returns entries
 * without checking their age, so callers test isExpire on the wrapper, which reports true once an
 * entry is older than one minute.
 */
package com.qihoo360.mobilesafe.core.utils;

import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 对系统接口PackageManager的PackageInfo进行缓存
 * 1. 当前最大缓存数200个，如果存满按照LRU算法淘汰。
 * 2. 当前缓存生存周期为1分钟
 */

public class PackageInfoCache {

    private static final boolean DEBUG = false;
    
    private final static String TAG = PackageInfoCache.class.getSimpleName();
    
    /**
     * Initial capacity and load factor only size the table; the entry limit comes from MAX_CACHE.
     */
    private static final int DEFAULT_CACHE = 75;
    private static final float DEFAULT_WEIGHT = 0.75f;
    
    private static final int MAX_CACHE = 200;
    
    private static PackageInfoCache instance = null;
    
    private static final int CACHE_MAX_TIME = 60 * 1000; //  ms
    
    /**
     * 按照访问顺序排序（LRU）
     */
    
	private HashMap<String, PackageInfoWarp> mcache = new LinkedHashMap<String, PackageInfoWarp>(DEFAULT_CACHE, DEFAULT_WEIGHT, true) {
		private static final long serialVersionUID = 3864750806775380472L;
		
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, PackageInfoWarp> eldest) {
				// Checked after each insert: the put that brings the size to 201 drops the least
				// recently accessed entry, keeping the size at 200.
				return size() > MAX_CACHE;
		}
	};
	
	
	 /**
     * 获取实例
     */
	 public synchronized static PackageInfoCache getInstance(){
		 if (instance == null) {
			 instance = new PackageInfoCache();
		 }
		 	return instance;
	 }
	 
	 private PackageInfoCache(){
		 Collections.synchronizedMap(mcache);
	 }
	 
	 public synchronized void put(String rpn, PackageInfo info) {
	     mcache.put(rpn, getPackageInfoWarp(info));
	 }
	 
	 
	 
	 public PackageInfoWarp getPackageInfoWarp(PackageInfo info) {
		 return new PackageInfoWarp(info);
	 }
	 
     /**
      * 由于LRU的特性当访问成功时，此结果变为最近访问的数据
      * @param rpn
      * @return
      */
	 public synchronized PackageInfoWarp get(String rpn) {
		 // A hit moves the entry to the most recent position because the map is in access order. A
		 // miss returns null, and an expired entry is still returned.
		 PackageInfoWarp r = mcache.get(rpn);
		 return r;
	 } 
	 
	 
	 public static class PackageInfoWarp{
	    PackageInfo info;
	    long lastCacheTime;
	    public PackageInfoWarp(PackageInfo i) {
	        info = i;
	        // Stamped when the wrapper is built, which put does on every store, so re-putting a
	        // name resets its age.
	        lastCacheTime = System.currentTimeMillis();
        }
	    public PackageInfo getValue(){ 
	        return info;
	    }
	    
	    public boolean isExpire() {
	        // For an entry cached at time t, a check at t + 60000 gives 0 and is not expired,
	        // while a check at t + 60001 is expired.
	        return (System.currentTimeMillis() - lastCacheTime - CACHE_MAX_TIME > 0);
	    }
	    
	    @Override
    	public String toString() {
    		return "PackageInfo==" + info;
    	}
	 }
}
