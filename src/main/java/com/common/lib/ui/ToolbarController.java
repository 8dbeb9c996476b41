/*
 * Holds the two title bar switches that BaseMainActivity reads in onCreate.
 */
package com.common.lib.ui;

interface ToolbarController {
	
	/**
	 * 是否显示标题栏
	 *
	 */
	public boolean showToolbar();
	
	/**
	 * 标题栏是否覆盖展示
	 *
	 */
	public boolean toolbarOverlay();
	
}
