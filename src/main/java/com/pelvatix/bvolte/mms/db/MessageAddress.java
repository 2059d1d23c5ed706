/*
 * An address entry whose integer type is fixed at construction, while its address text and status
 * can change.
 */
package com.pelvatix.bvolte.mms.db;

public class MessageAddress {

    private String addr;
    private final int type;
    private MessageStatus status;

    public MessageAddress(String addr, int type, MessageStatus status) {
        this.addr = addr;
        this.type = type;
        // A null status becomes MessageStatus.NONE here, but setStatus stores whatever it is
        // given, including null.
        this.status = (status == null ? MessageStatus.NONE : status);
    }

    public String getAddr() {
        return addr;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "{addr = " + addr + ", type = " + type + ", status = " + status + '}';
    }

}
