package rs.cynelin.expedit.common.types;

/** Data model of the running Java VM. */
public enum EJVMArchitecture {
    JVM_32_BIT,
    JVM_64_BIT,
}
