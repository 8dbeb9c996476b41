/*
 * Pairs one xing prefix with the pinYin text that replaces it.
 */
package com.common.lib.international.laungage.pinyin;

class DuoYinStruct {

	public String xing;

	public String pinYin;
	
	DuoYinStruct(String xing, String pinYin) {
		this.xing = xing;
		this.pinYin = pinYin;
	}
}
