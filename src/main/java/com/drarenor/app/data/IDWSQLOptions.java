package com.drarenor.app.data;

/**
 * dw sql options interface
 *
 */

public  interface IDWSQLOptions {
	
	/**
	 * 設定選項
	 * @param optionName 選項參數名稱
	 * @param optionValue 選項參數值
	 */
	public void set(String optionName,Object optionValue);
	
	/**
	 * 取得選項值
	 * @param optionName 選項參數名稱
	 * @return 選項的參數值
	 */
	public <T>  T get(String optionName);
	
	/**
	 * Returns defaultValue when the option is absent or null.
	 */
	public <T>  T get(String optionName,T defaultValue);
}
