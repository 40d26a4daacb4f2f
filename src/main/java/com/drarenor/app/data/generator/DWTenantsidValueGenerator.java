/*
 * Supplies a generated field value equal to the tenant sid held in the current request's profile.
 * It reads that sid under the key that the DAO config names, and the row argument is never read.
 */
package com.drarenor.app.data.generator;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.obnenia.component.dao.api.DaoRequestContextProvider;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.Map;

public class DWTenantsidValueGenerator implements IDWFieldValueGenerator {

	@Override
	public Object generate(DWDataRow dataRow) {
		// 租户sid取自请求上下文的profile，而非传入的dataRow
		DaoRequestContextProvider daoRequestContextProvider = (DaoRequestContextProvider) SpringContextUtils.getBean(DaoRequestContextProvider.BEAN_NAME);
		Map<String,Object> profile = daoRequestContextProvider.getProfile();

		DaoConfigProvider daoConfigProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
		// Yields null when the profile has no entry for that key.
		return profile.get(daoConfigProvider.getIAMTenantSidKey());
	}

}
