package com.drarenor.app.data;

import java.util.LinkedHashMap;

/**
 * single row map.<br>
 * help us retrieving data by converting row datas into LinkedHashMap
 */
public class DWRowHashMap extends LinkedHashMap<String, Object>{
}
