/*
 * Caches bitmaps for Volley's ImageLoader under the uppercase MD5 hex of the URL, after any text
 * before the first "http" is stripped. Up to five bitmaps sit in a HashMap; adding another writes
 * all five as PNG files named by key into the context's cache directory and empties the map.
 * Lookups try memory first, then disk. Exceptions are swallowed, so a failed lookup returns null.
 * initilize has to run before any disk use, because it sets cacheDir.
 */
package com.dorvelio.commonjar.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.dorvelio.commonjar.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;

public class BFImageCache implements ImageLoader.ImageCache{  
	private HashMap<String, Bitmap> memory;
	private String cacheDir;
	private static BFImageCache cache;
 	public static BFImageCache getInstance() {
 		if(cache == null) {
 			cache = new BFImageCache();
		} 
		return cache;
	}
 	public void initilize(Context context) {
 		// Each call swaps in a new map, which drops bitmaps held only in memory; files already on
 		// disk stay.
 		memory = new HashMap<String, Bitmap>();  
 		cacheDir = context.getCacheDir().toString() + File.separator;
 	}
    @Override  
    public Bitmap getBitmap(String tmpUrl) {  
    	try { 
    		if(cache == null) {
        		cache = new BFImageCache();
    		}
    		if(memory == null) {
    			memory = new HashMap<String, Bitmap>();
    		}
    		// 去掉 url 前的缓存键前缀
	    	String prefix = tmpUrl.substring(0, tmpUrl.indexOf("http"));
	    	String url = tmpUrl;
			if(!Utils.isEmpty(prefix)) {
				String [] str = tmpUrl.split(prefix);
				if(str != null && !Utils.isEmpty(str[1])) {
					url = str[1]; 
				}
			}
	    	String key = MD5(url);
			if(memory.containsKey(key)) {
				return memory.get(key);
			}
			final File file = new File(cacheDir + key);
			if(file.exists()){
				// A disk hit is decoded on every call and is not put back into memory.
				return BitmapFactory.decodeFile(file.toString());
			}
		} catch (Exception e) {
		} 
		return null;
    } 
    @Override  
    public void putBitmap(String tmpUrl, Bitmap bitmap) {  
    	try {
    		if (cache == null) {
            	cache = new BFImageCache();	
			}
    		if(memory == null) {
    			memory = new HashMap<String, Bitmap>();
    		}
	    	String prefix = tmpUrl.substring(0, tmpUrl.indexOf("http"));
	    	String url = tmpUrl;
	    	if (!Utils.isEmpty(prefix)) {
				String [] str = tmpUrl.split(prefix);
				if (str != null && !Utils.isEmpty(str[1])) {
					url = str[1];
				}
			}
			// 内存中满 5 张时写入磁盘并清空
			if (memory.size() == 5) {
				Iterator<String> it = memory.keySet().iterator();
				while (it.hasNext()) {
					try {
						String key = it.next();
						Bitmap b = memory.get(key);
						File saveFile = new File(cacheDir + key);
						FileOutputStream s = new FileOutputStream(saveFile, false);
						b.compress(Bitmap.CompressFormat.PNG, 100, s);
						s.flush();
						s.close();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				memory.clear();
			}
			memory.put(MD5(url), bitmap);
		} catch (Exception e) {
		} 
    } 
    /**
     * MD5加密
     */
    public static final String MD5(String s) {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};       
        try {
            byte[] btInput = s.getBytes();
            //获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            mdInst.update(btInput);
            //获得密文
            byte[] md = mdInst.digest();
            //把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j*2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each digest byte gives two uppercase hex digits, high nibble first; masking with
                // 0xf keeps negative bytes in 0..15, so 0xA3 gives "A3" and the 16-byte digest
                // gives 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
