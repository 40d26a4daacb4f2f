/*
 * Stand-in for the host platform: the profile and operate-log maps of the current request, held
 * per thread. The caller fills them (setProfile/setOperateLog or put into the returned maps) and
 * clears them when the request ends; unset, each is an empty map of the thread.
 */
package com.obnenia.component.dao.stub;

import java.util.HashMap;
import java.util.Map;

import com.obnenia.component.dao.api.DaoRequestContextProvider;

public class StubRequestContextProvider implements DaoRequestContextProvider {

	private static final ThreadLocal<Map<String, Object>> PROFILE = ThreadLocal.withInitial(HashMap::new);

	private static final ThreadLocal<Map<String, Object>> OPERATE_LOG = ThreadLocal.withInitial(HashMap::new);

	public static void setProfile(Map<String, Object> profile) {
		PROFILE.set(profile);
	}

	public static void setOperateLog(Map<String, Object> operateLog) {
		OPERATE_LOG.set(operateLog);
	}

	/**
	 * Drops both maps of the current thread.
	 */
	public static void clear() {
		PROFILE.remove();
		OPERATE_LOG.remove();
	}

	@Override
	public Map<String, Object> getProfile() {
		return PROFILE.get();
	}

	@Override
	public Map<String, Object> getOperateLog() {
		return OPERATE_LOG.get();
	}
}
