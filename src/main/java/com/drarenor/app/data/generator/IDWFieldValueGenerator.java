package com.drarenor.app.data.generator;

import com.drarenor.app.data.DWDataRow;

/**
 * 字段取值自动化接口
 */
@FunctionalInterface
public interface IDWFieldValueGenerator {

    /**
     * 生成字段值
     *
     * @return 字段值
     */
    Object generate(DWDataRow dataRow);
}
