/*
 * Turns a raw service return value into a DWServiceResult, with success defaulting to true and the
 * message to null. All overloads end in the four-argument build, which chooses the result type
 * from the runtime type of the value.
 */
package com.drarenor.app.dao;

import com.drarenor.app.service.DWServiceResult;

/**
 * 专门用来构造不同类型服务结果DWServiceResult的build工具类，
 * 提供了build接口，传入相应的参数，可以得到对应的一般服务结果实体或者分页服务结果实体
 */
public final class DWServiceResultBuilder {
    public static DWServiceResult build(final Object orgResult){
        return build(true, orgResult);
    }

    public static DWServiceResult build(final boolean success, final Object orgResult){
        return build(success, null, orgResult);
    }

    public static DWServiceResult build(final String message, final Object orgResult){
        return build(true, message, orgResult);
    }

    public static DWServiceResult build(final boolean success, final String message,
                                        final Object orgResult){
        DWServiceResult result;
        // A pagination query result is wrapped in a pagination service result that receives only
        // the success flag; the message is not passed on in this branch.
        if (orgResult instanceof DWPaginationQueryBaseResult) {
            result = new DWServicePaginationResult((DWPaginationQueryBaseResult) orgResult);
            result.setSuccess(success);
        } else {
            result = new DWServiceResult(success, message, orgResult);
        }
        return result;
    }
}
