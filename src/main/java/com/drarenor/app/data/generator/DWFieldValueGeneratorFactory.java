/*
 * Holds a name-to-generator registry behind one static shared instance, which stays null until
 * setInstance stores a factory; callers register generators by name and later look them up.
 */
package com.drarenor.app.data.generator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 字段取值自动化工厂
 */
public class DWFieldValueGeneratorFactory {

    /**
     * 字段取值自动化实作
     */
    private Map<String, IDWFieldValueGenerator> generators = new LinkedHashMap<>();

    /**
     * 共用实例
     */
    private static DWFieldValueGeneratorFactory factory;

    public static DWFieldValueGeneratorFactory getInstance() {
        return factory;
    }

    public static void setInstance(DWFieldValueGeneratorFactory factory) {
        DWFieldValueGeneratorFactory.factory = factory;
    }

    /**
     * Adding under an existing name replaces the earlier generator but keeps its original
     * insertion position.
     */
    public void addGenerator(String generatorName, IDWFieldValueGenerator generator) {
        generators.put(generatorName, generator);
    }

    /**
     * Returns null for an unregistered name.
     */
    public IDWFieldValueGenerator getGenerator(String generatorName) {
        return generators.get(generatorName);
    }
}
