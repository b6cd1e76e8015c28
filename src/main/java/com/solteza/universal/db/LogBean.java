/*
 * Holds a command string and an integer id, filled either through the one-argument constructor or
 * the setters.
 */
package com.solteza.universal.db;

public class LogBean {
    private String strCmd;
    private int id;

    public LogBean(){

    }

    public int getId() {
        return id;
    }

    public String getStrCmd() {
        return strCmd;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStrCmd(String strCmd) {
        this.strCmd = strCmd;
    }

    public LogBean(String strCmd) {
        this.strCmd = strCmd;
    }
}
