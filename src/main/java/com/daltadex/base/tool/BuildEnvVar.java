package com.daltadex.base.tool;

import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;

/**
 * A build environment variable: its name, its value, the operation that applies it to the
 * environment (one of the ENVVAR_* values) and the delimiter of list values such as PATH.
 */
public class BuildEnvVar implements IBuildEnvironmentVariable {

    /**
     * Set once by the constructor and passed on unchecked, so a null name, value or delimiter
     * reaches callers as given, and operation is not range-checked.
     */
    private final String name;
    private final String value;
    private final int operation;
    private final String delimiter;

    public BuildEnvVar(String name, String value, int operation, String delimiter) {
        this.name = name;
        this.value = value;
        this.operation = operation;
        this.delimiter = delimiter;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int getOperation() {
        return operation;
    }

    @Override
    public String getDelimiter() {
        return delimiter;
    }
}
