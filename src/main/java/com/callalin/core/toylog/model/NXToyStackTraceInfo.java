package com.callalin.core.toylog.model;

public class NXToyStackTraceInfo {
    private final String className;
    private final String methodName;
    private final String lineNumber;

    public NXToyStackTraceInfo(String className, String methodName, String lineNumber) {
        this.className = className;
        this.methodName = methodName;
        this.lineNumber = lineNumber;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getTag() {
        return "ToyLog[" + className + "." + methodName + ":" + lineNumber + "]";
    }
}
