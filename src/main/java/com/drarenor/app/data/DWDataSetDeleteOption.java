/*
 * Holds one switch for batch deletes, off by default; enableBatchCondition turns it on and returns
 * the same option, so calls can be chained.
 */
package com.drarenor.app.data;

/**
 * 批量删除操作时的管控参数
 */
public class DWDataSetDeleteOption {

    /**
     * 是否启用批量条件删除
     */
    public boolean isEnableBatchCondition() {
        return enableBatchCondition;
    }

    /**
     * 当需要进行大范围的批量删除时可使用该方法打开
     */
    public void setEnableBatchCondition(boolean enableBatchCondition) {
        this.enableBatchCondition = enableBatchCondition;
    }

    boolean enableBatchCondition = false;

    public DWDataSetDeleteOption enableBatchCondition(){
        this.setEnableBatchCondition(true);
        return this;
    }

}
