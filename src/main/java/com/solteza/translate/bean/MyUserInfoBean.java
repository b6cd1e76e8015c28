/*
 * Models the user-info reply as an error code, a message and a data object holding a VIP level and
 * a token. SplashActivity reads errno and the VIP level from it.
 */
package com.solteza.translate.bean;

public class MyUserInfoBean {
    /**
     * Boxed types stay null when a key is absent from the reply.
     */
    private Integer errno;
    private String errmsg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Integer getErrno() {
        return errno;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setErrno(Integer errno) {
        this.errno = errno;
    }

    public static class DataBean {
        private Integer vipLevel;
        private String token;

        public String getToken() {
            return token;
        }

        public Integer getVipLevel() {
            return vipLevel;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setVipLevel(Integer vipLevel) {
            this.vipLevel = vipLevel;
        }
    }
}
