/*
 * Handles a data-source event by taking a list of strings from the parameters and passing it to
 * the tenant data-source update bean from the Spring context. The map that bean returns is wrapped
 * in a success result.
 */
package com.drarenor.gateway.event;

import com.obnenia.component.dao.api.DaoUpdateTenantDataSource;
import com.drarenor.app.container.DWDefaultParameters;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DWDataSourceEventImpl implements DWDataSourceEvent {
	private static final Log log = LogFactory.getLog(DWDataSourceEventImpl.class);
	private static final String CLASS_TAG = "[DWDataSourceEventImpl] ";
	@Override
    public DWDataSourceEventResult doInvoke(DWDefaultParameters params) throws Exception {
        return invokeDataSourceUpdate(params);
    }

    /**
     * The cast throws ClassCastException unless params is a DWDataSourceEventParameters. The
     * result is always marked successful with an empty message, so any failure reaches the caller
     * only as a thrown exception.
     */
    private DWDataSourceEventResult invokeDataSourceUpdate(DWDefaultParameters params) throws Exception {
        String resultMsg = "";
        log.debug(CLASS_TAG + "update starting...");
        @SuppressWarnings("unchecked")
        List<String> moduleNames = ((DWDataSourceEventParameters)params).getData();
        
        // The bean is looked up again on every call rather than cached in a field.
        DaoUpdateTenantDataSource updateTenantDataSource = (DaoUpdateTenantDataSource) SpringContextUtils.getBean(DaoUpdateTenantDataSource.BEAN_NAME);
        Map<String,Object> data = updateTenantDataSource.execute(moduleNames);

        log.debug(CLASS_TAG + "update finished");
        return new DWDataSourceEventResult(this,true, resultMsg, data);
    }

}
