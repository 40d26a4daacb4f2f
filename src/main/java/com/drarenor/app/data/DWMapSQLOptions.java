/*
 * Stores SQL options in a map and reads them back by dotted paths, so a value nested inside maps,
 * object fields or lists can be fetched with one key. set only writes top-level keys, while get
 * walks a path such as "a.b[1]" one segment at a time through getPathObject. Each segment is
 * looked up by map key or by reflective field access, and a trailing "[n]" selects an item from a
 * List. A missing value along the way ends the walk and yields the caller's default.
 */
package com.drarenor.app.data;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.container.exceptions.DWRuntimeException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 透過Map的型態進行選項設置.<br>
 */
public class DWMapSQLOptions implements IDWSQLOptions{

	private Map<String,Object> options = new HashMap<String,Object>();
	
	@Override
	public void set(String optionName, Object optionValue) {
		Objects.requireNonNull(optionName);
		this.options.put(optionName, optionValue);
	}
	

	@Override
	public <T> T get(String optionName) {
		return get(optionName,null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String optionName, T defaultValue) {
		Objects.requireNonNull(optionName);
		
		Object value = null;
		
		// Each dot-separated segment is resolved in turn; "a.b[1]" becomes ["a", "b[1]"], while an
		// empty name or "a..b" produces an empty segment that getPathObject rejects.
		String[] paths = optionName.split("\\.");
		try {
			Object currentObject = this.options;
			// Stops at the first null so deeper segments are not resolved against a missing
			// parent.
			for(int i=0; i < paths.length; i++) {
				currentObject = getPathObject(currentObject, paths[i]);
				if(currentObject == null) {
					break;
				}
			}
			value = currentObject;
			
		}catch(Exception e) {
			// Bad indexes, unknown fields, non-list targets and empty segments all surface as this
			// single runtime exception.
			throw new DWRuntimeException("不正確的選項路徑",e);
		}
		
		// A value stored as null is treated like an absent one and also falls back to the default.
		if (value == null) {
			value =  defaultValue;
		}
		return (T) value;
	}
	
	@SuppressWarnings("unchecked")
	private Object getPathObject(Object currentObject,String path) throws Exception {
		if (path == null || path.isEmpty())
			throw new DWException("路徑不可為空!");
		
		if(currentObject == null)
			return null;
		
		//判斷路徑的參數是否需要特別處理，當參數設定為inputColumns[0], 需去除inputColumns,取得索引0的字串即可
		//部分中括號有加上特殊意義，因此僅處理字串最後有]且middle key直接get即可取得之
		int targetItemIndex = -1;
		boolean isGetCollectionItemMode = false;
		// Example "inputColumns[0]": startIndex is 13, indexString is "0", and the key becomes
		// "inputColumns"; a non-numeric index makes parseInt throw.
		if(path.contains("[") && path.endsWith("]")) {
			isGetCollectionItemMode = true;
			int startIndex = path.indexOf("[") + 1;
			String indexString = path.substring(startIndex,path.length() -1);
			targetItemIndex = Integer.parseInt(indexString);
			path = path.substring(0,startIndex - 1);
		}
		
		Object pathObject = null;
		
		if(currentObject instanceof Map) {
			pathObject = ((Map<String,Object>)currentObject).get(path);
		}
		else {
			// getDeclaredField only sees fields declared on the object's own class, not inherited
			// ones.
			Field field = currentObject.getClass().getDeclaredField(path);
			field.setAccessible(true);
			pathObject =field.get(currentObject);
		}
		
		
		if(isGetCollectionItemMode) {
			if(pathObject == null) {
				throw new DWException("path object is null, can not get target index("+targetItemIndex +") item!");
			}
			else if (pathObject instanceof List) {
				pathObject = ((List<?>) pathObject).get(targetItemIndex);
			}
			else {
				throw new DWException("path object is not Collection, real type is " + pathObject.getClass());
			}
		}
		
		return pathObject;
	}

}
