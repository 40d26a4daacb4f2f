/*
 * Overrides the underscore-to-camel-case DAO setting. In a multiple-app environment it takes the
 * value from the DaoDataSourceConfigProvider bean looked up in the Spring context, and otherwise
 * it uses the inherited setting.
 */
package com.drarenor.app.dao.properties.merge;

import com.obnenia.component.dao.api.DaoDataSourceConfigProvider;
import com.drarenor.app.dao.properties.DWDaoDataSourceProperties;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.Objects;

public class DWDaoMultipleAppDataSourceProperties extends DWDaoDataSourceProperties {
    private final boolean multipleAppEnv;

    public DWDaoMultipleAppDataSourceProperties(final boolean multipleAppEnv) {
        this.multipleAppEnv = multipleAppEnv;
    }

    @Override
	public boolean isDwDaoUnderScoreToCamelCase() {
        Boolean daoUnderScoreToCamelCase = null;
		// The provider is consulted only when multipleAppEnv is true. A null provider value falls
		// back to the superclass result, so only a non-null Boolean overrides it.
		if (this.multipleAppEnv && !Objects.isNull(daoUnderScoreToCamelCase = this.getDaoDataSourceConfigProvider()
                .getDaoUnderScoreToCamelCase())) {
			return daoUnderScoreToCamelCase;
		}
		return super.isDwDaoUnderScoreToCamelCase();
	}

    private DaoDataSourceConfigProvider getDaoDataSourceConfigProvider() {
        return (DaoDataSourceConfigProvider) SpringContextUtils.getBean(DaoDataSourceConfigProvider.BEAN_NAME);
    }
}
