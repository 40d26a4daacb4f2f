/*
 * Stand-in for the host platform: the management-field resolver that the setting mgmtFieldResolver
 * names. On insert it fills create_by and create_date, on update modified_by and modified_date:
 * the user is the profile's "userId" of the current request, the time is now from the clock.
 */
package com.obnenia.component.dao.stub;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import com.drarenor.app.dao.filter.IDWManagementFieldResolver;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.obnenia.component.dao.api.DaoRequestContextProvider;

public class StubManagementFieldResolver implements IDWManagementFieldResolver {

	public static final String PROFILE_USER_KEY = "userId";

	private static final String[] INSERT_FIELDS = { "create_by", "create_date" };

	private static final String[] UPDATE_FIELDS = { "modified_by", "modified_date" };

	@Override
	public String[] getInsertFields() {
		return INSERT_FIELDS;
	}

	@Override
	public String[] getUpdateFields() {
		return UPDATE_FIELDS;
	}

	@Override
	public Object getFieldValue(String fieldName) {
		switch (fieldName) {
		case "create_by":
		case "modified_by":
			DaoRequestContextProvider requestContextProvider = (DaoRequestContextProvider) SpringContextUtils
					.getBean(DaoRequestContextProvider.BEAN_NAME);
			return requestContextProvider.getProfile().get(PROFILE_USER_KEY);
		case "create_date":
		case "modified_date":
			return new Timestamp(System.currentTimeMillis());
		default:
			return null;
		}
	}

	@Override
	public List<Object> getInsertFieldValues() {
		return getFieldValues(INSERT_FIELDS);
	}

	@Override
	public List<Object> getUpdateFieldValues() {
		return getFieldValues(UPDATE_FIELDS);
	}

	/**
	 * Values in the order of the fields.
	 */
	private List<Object> getFieldValues(String[] fields) {
		List<Object> values = new ArrayList<>();
		for (String field : fields) {
			values.add(getFieldValue(field));
		}
		return values;
	}
}
