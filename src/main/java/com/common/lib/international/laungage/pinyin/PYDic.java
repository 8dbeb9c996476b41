/*
 * Maps characters to short pinyin keys through an array indexed by character value minus
 * unicodeStartIndex. init reads dicSize four-byte records, each a big-endian char followed by a
 * big-endian key, and loads the table only while dic is null. getPinyin then converts a string
 * character by character, using the tens part of a key to pick a PYCode syllable.
 */
package com.common.lib.international.laungage.pinyin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

// 汉字拼音简单查询类
public class PYDic {
	private static Short[] dic;
	private final static int dicArraySize = 0x51f0;
	private final static int unicodeStartIndex = 0x4e00;
	private final static int dicBlock = 4;
	private final static int dicSize = 20903;
	/**
	 * 4 * 20903 = 83,612 bytes are read from the source.
	 */
	private final static int dicLength =  dicBlock * dicSize;
	private final static Short maxPYKey = 4070;
	
	public static Short getKey(Character ch){
		int index = ch.charValue()-unicodeStartIndex;
		// A char at unicodeStartIndex + 3 reads dic[3]; below the start or past 0x51f0 = 20,976
		// slots, maxPYKey is returned.
		return index < dicArraySize && index >= 0 ? dic[index] : maxPYKey;
	}
	
	public static String getPY(short num) {
		// Key 123 selects PYCode.get(12); getTone would give 3, which getPinyin never uses.
		return PYCode.get(num/10);
	}
	
	public static int getTone(short num) {
		return num%10;
	}
	
	public static void init(String path) throws IOException{
		if(dic == null){
			int i = 0;
			int j = 0;
			char ch;
			short pyKey;
			long start = System.currentTimeMillis();
			PYCode.init();
			dic = new Short[dicArraySize];
			//读文件 4 字节*汉子数量
	        FileInputStream fis  = new FileInputStream(path + "py.db");
	        byte[] b1  = new byte[dicLength];
	        // Reads until the buffer is full or read returns nothing more.
	        for( i=0; i<dicLength && (j=fis.read(b1, i, dicLength-i))>0; i+=j );

	        // Prefilling makes every character absent from the file map to maxPYKey.
	        for( i=0;i<dicArraySize;i++){
	        	dic[i] = maxPYKey;
	        }
			for( i = 0; i < b1.length; i+=dicBlock ){
				ch = ByteBuffer.wrap(b1, i, 2).getChar();
				pyKey = ByteBuffer.wrap(b1, i+2,2).getShort();
				if((j=ch-unicodeStartIndex)<dicArraySize && j>=0){
					dic[j] = pyKey;
				}
			}
			fis.close();
		}
	}
	
	public static String getPinyin(String name){
		StringBuffer sb = new StringBuffer();
		Short num = null;
		char charValue;
		String py;
		char first;
		for(char c : name.toCharArray() ){
			charValue = c;
			try {
				num = getKey(c);
			} catch (Exception e) {
				e.printStackTrace();
				sb.append(c);
				continue;
			}
			if(num != null){
				// maxPYKey means no entry, so the character is kept as is. Otherwise the
				// syllable's first letter is upper-cased, turning zhang into Zhang.
				if(num == maxPYKey){
					sb.append(charValue);
				}else{
					py = getPY(num);
					first = py.charAt(0);
					if (isLetter(first)) {
						py = py.replaceFirst(String.valueOf(first),
									String.valueOf(Character.toUpperCase(first)));
					}
					sb.append(py);
				}
			}else{
				sb.append(c);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Determine whether the character is letter.
	 */
	private static boolean isLetter(char letter) {
		if ((letter >= 'A' && letter <= 'Z')
				|| (letter >= 'a' && letter <= 'z')) {
			return true;
		}

		return false;
	}
	
	public static void init(InputStream fis){
		if(dic == null){
			try {
				int i = 0;
				int j = 0;
				char ch;
				short pyKey;
				PYCode.init();
				// dic is set before reading, so after a failed read later calls skip loading.
				dic = new Short[dicArraySize];
				//读文件 4 字节*汉子数量
		        byte[] b1  = new byte[dicLength];
		        for( i=0; i<dicLength && (j=fis.read(b1, i, dicLength-i))>0; i+=j );
	
		        for( i=0;i<dicArraySize;i++){
		        	dic[i] = maxPYKey;
		        }
				for( i = 0; i < b1.length; i+=dicBlock ){
					ch = ByteBuffer.wrap(b1, i, 2).getChar();
					pyKey = ByteBuffer.wrap(b1, i+2,2).getShort();
					if((j=ch-unicodeStartIndex)<dicArraySize && j>=0){
						dic[j] = pyKey;
					}
				}
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
