/*
 * The three constructor fields are package-private, so builders in this package read them
 * directly. The encoded bytes and the length prefix stay null and zero until a builder sets them.
 */
package com.example.bletohud.bleDevice.byteBuilder;

/**
 * 指令中的一个字段: argsType 为类型, argsLength 为占位长度, args 为值。
 * 构建器把 args 转成 argsBytes; attachLent 不为0时, attachLentBytes 为写在值前面的长度。
 */
public class Entity {

    int argsType;
    int argsLength;
    Object args;

    /**
     * Null right after construction; it stays null until setArgsBytes is called, so readers must
     * not assume it is filled.
     */
    private byte[] argsBytes;
    /**
     * Zero means no length prefix, and attachLentBytes is then left unset.
     */
    private int attachLent;
    private byte[] attachLentBytes;

    public Entity(int argsType, int argsLength, Object args) {
        this.argsType = argsType;
        this.argsLength = argsLength;
        this.args = args;
    }

    public byte[] getArgsBytes() {
        return argsBytes;
    }

    public void setArgsBytes(byte[] argsBytes) {
        this.argsBytes = argsBytes;
    }

    public int getAttachLent() {
        return attachLent;
    }

    public void setAttachLent(int attachLent) {
        this.attachLent = attachLent;
    }

    public byte[] getAttachLentBytes() {
        return attachLentBytes;
    }

    public void setAttachLentBytes(byte[] attachLentBytes) {
        this.attachLentBytes = attachLentBytes;
    }
}
