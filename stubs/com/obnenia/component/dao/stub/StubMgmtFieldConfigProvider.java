/*
 * Stand-in for the host platform: management-field settings from the Spring Environment under the
 * DaoMgmtFieldConfigProvider key constants; unset values are null, which the library reads as
 * "not given". sourceAppId names the source app, multipleAppEnv (default false) the multi-app mode.
 */
package com.obnenia.component.dao.stub;

import org.springframework.core.env.Environment;

import com.obnenia.component.dao.api.DaoMgmtFieldConfigProvider;

public class StubMgmtFieldConfigProvider implements DaoMgmtFieldConfigProvider {

	private final Environment env;

	public StubMgmtFieldConfigProvider(Environment env) {
		this.env = env;
	}

	@Override
	public String getMgmtFieldInsertMappings() {
		return env.getProperty(MGMT_FIELD_INSERT_MAPPINGS_KEY);
	}

	@Override
	public String getMgmtFieldUpdateMappings() {
		return env.getProperty(MGMT_FIELD_UPDATED_MAPPINGS_KEY);
	}

	@Override
	public String getMgmtFieldAliasName() {
		return env.getProperty(MGMT_FIELD_ALIAS_NAME_KEY);
	}

	@Override
	public String getMgmtFieldResolver() {
		return env.getProperty(MGMT_FIELD_RESOLVER_KEY);
	}

	@Override
	public Boolean isMgmtFieldEnabled() {
		return env.getProperty(MGMT_FIELD_ENABLED_KEY, Boolean.class);
	}

	@Override
	public Boolean isMgmtFieldIgnoreCustomValue() {
		return env.getProperty(MGMT_FIELD_IGNORE_CUSTOM_VAL_KEY, Boolean.class);
	}

	@Override
	public String getSourceAppId() {
		return env.getProperty("sourceAppId");
	}

	@Override
	public Boolean isMultipleAppEnv() {
		return env.getProperty("multipleAppEnv", Boolean.class, false);
	}
}
