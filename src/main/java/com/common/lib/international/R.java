package com.common.lib.international;

public final class R {
	
	public static final class raw {
		public static final int duoyinzi = 0x7f060001;
		public static final int py = 0x7f060003;
	}

}
