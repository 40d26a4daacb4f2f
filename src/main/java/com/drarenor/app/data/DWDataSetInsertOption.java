/*
 * Collects settings for an insert: an auto-increment option and an ordered list of pairs, each a
 * field name with a value generator. Generators named by enum are looked up when they are added,
 * through the factory instance taken at construction, so lookups happen at add time rather than at
 * insert time.
 */
package com.drarenor.app.data;

import com.drarenor.app.data.generator.DWFieldValueGeneratorEnum;
import com.drarenor.app.data.generator.DWFieldValueGeneratorFactory;
import com.drarenor.app.data.generator.IDWFieldValueGenerator;

import java.util.ArrayList;
import java.util.List;

public class DWDataSetInsertOption {

    DWFieldValueGeneratorFactory generatorFactory;

    public DWDataSetInsertOption() {
        this.generatorFactory = DWFieldValueGeneratorFactory.getInstance();
    }

    @Deprecated
    public enum GENERATOR_TYPE {
        UUID("uuid");

        private String value;

        GENERATOR_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Plain pair of a field name and the generator that fills it.
     */
    public static class DWFieldValueGeneratorSetting {
        private String fieldName;
        private IDWFieldValueGenerator generator;

        public DWFieldValueGeneratorSetting(String fieldName, IDWFieldValueGenerator generator) {
            this.fieldName = fieldName;
            this.generator = generator;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public IDWFieldValueGenerator getGenerator() {
            return generator;
        }

        public void setGenerator(IDWFieldValueGenerator generator) {
            this.generator = generator;
        }
    }

    private DWAutoIncrementOption autoIncrementOption = new DWAutoIncrementOption();

    private List<DWFieldValueGeneratorSetting> fieldValueGeneratorSettings = new ArrayList<>();

    public DWAutoIncrementOption getAutoIncrementOption() {
        return autoIncrementOption;
    }

    /**
     * 添加自定义的字段值产生器
     */
    public void addFieldValueGeneratorSetting(String fieldName, IDWFieldValueGenerator generator) {
        // Adding the same field name twice keeps both entries, in the order they were added.
        this.fieldValueGeneratorSettings.add(new DWFieldValueGeneratorSetting(fieldName, generator));
    }

    /**
     * 添加框架已定义的字段值产生器
     */
    @Deprecated
    public void addFieldValueGeneratorSetting(String fieldName, GENERATOR_TYPE generatorType) {
        IDWFieldValueGenerator generator = this.generatorFactory.getGenerator(generatorType.getValue());
        this.fieldValueGeneratorSettings.add(new DWFieldValueGeneratorSetting(fieldName, generator));
    }

    /**
     * 添加框架已定义的字段值产生器
     */
    public void addFieldValueGeneratorSetting(String fieldName, DWFieldValueGeneratorEnum generatorEnum) {
        // Same lookup as the deprecated overload, keyed by the enum's value string.
        IDWFieldValueGenerator generator = this.generatorFactory.getGenerator(generatorEnum.getValue());
        this.fieldValueGeneratorSettings.add(new DWFieldValueGeneratorSetting(fieldName, generator));
    }

    public List<DWFieldValueGeneratorSetting> getFieldValueGeneratorSettings() {
        // Returns the live list, so changes made by the caller alter this option.
        return this.fieldValueGeneratorSettings;
    }
}
