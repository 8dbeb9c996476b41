package com.belrador.letterchat.eternity;

/**
 * Names of the app package and of the resident (":per") and secondary (":ast") processes, each
 * with its service and receiver class.
 */
public class Config {
    public final String packageName;

    public final String persistentProcessName;
    public final String persistentServiceName;
    public final String persistentReceiverName;

    public final String assistantProcessName;
    public final String assistantServiceName;
    public final String assistantReceiverName;

    /**
     * Optional black box class name, may be null.
     */
    public final String blackBoxName;

    public Config(String packageName, String persistentProcessName, String persistentServiceName,
                  String persistentReceiverName, String assistantProcessName, String assistantServiceName,
                  String assistantReceiverName, String blackBoxName) {
        this.packageName = packageName;
        this.persistentProcessName = persistentProcessName;
        this.persistentServiceName = persistentServiceName;
        this.persistentReceiverName = persistentReceiverName;
        this.assistantProcessName = assistantProcessName;
        this.assistantServiceName = assistantServiceName;
        this.assistantReceiverName = assistantReceiverName;
        this.blackBoxName = blackBoxName;
    }
}
