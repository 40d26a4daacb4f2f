/*
 * Builds default DAO options with multi-tenancy taken from the DaoConfigProvider bean, and turns
 * off management fields on a given option.
 */
package com.drarenor.app.dao.basic;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.drarenor.app.dao.filter.DWSQLManagementFieldFilter;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.module.spring.SpringContextUtils;

public class DWDataSetOperationOptionBuilder {

	public static DWDataSetOperationOption createDefaultOption() {
		DaoConfigProvider daoConfigProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
		
		// 確認時否開啟多租戶設定機制  //聯結表是否啟用多租戶設定
		boolean isTenantEnabled = daoConfigProvider.isTenantenabled();// 從設定取出 支援多租戶機制屬性值
		
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		option.setTenantEnabled(isTenantEnabled);// 多租戶查詢設定
		option.setRelatedTableTenantEnabled(isTenantEnabled);
		return option;
	}

	/**
	 * Changes the given option in place and returns that same instance, using the typed setter
	 * when one is available and the generic option key otherwise.
	 */
	public static IDWSQLOptions disabledManagementFields(IDWSQLOptions option) {
		if (option instanceof DWDataSetOperationOption) {
			DWDataSetOperationOption datasetOption = (DWDataSetOperationOption) option;
			datasetOption.setManagementFieldEnabled(false);
		} else {
			option.set(DWSQLManagementFieldFilter.OPTION_MANAGEMENT_FIELD_ENABLED, false);
		}
		return option;
	}
}
