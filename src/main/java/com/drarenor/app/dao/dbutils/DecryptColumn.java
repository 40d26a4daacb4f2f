/*
 * Holds a column name and an optional target type for its decrypted value; both fields can be
 * replaced through setters after construction, and neither is checked, so null is accepted for
 * either.
 */
package com.drarenor.app.dao.dbutils;

public class DecryptColumn {
    private String columnName;
    private DecryptColumnType decryptColumnType;

    /**
     *
     * @param columnName
     *            欲解密的欄位名稱
     * @param decryptColumnType
     *            新產生的column的類型,若無將欲解密的資料不進行型態轉換，則輸入null即可.
     */
    public DecryptColumn(String columnName, DecryptColumnType decryptColumnType) {
        this.columnName = columnName;
        this.decryptColumnType = decryptColumnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public DecryptColumnType getDecryptColumnType() {
        return decryptColumnType;
    }

    public void setDecryptColumnType(DecryptColumnType decryptColumnType) {
        this.decryptColumnType = decryptColumnType;
    }
}
