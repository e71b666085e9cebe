/*
 * Plain mutable bean holding a login reply. LoginProtocol hands the whole response to fastjson,
 * which fills these properties through their setters and builds one UserinfoBean per element of
 * the nested userinfo array. Property names keep the reply's own snake_case keys, so renaming a
 * getter/setter pair changes which key feeds it. Keys missing from the reply leave Java defaults:
 * null for the strings and the list, 0 for the two int fields.
 */
package com.belroria.eliveandroid.login.entity;

import java.util.List;

public class UserEntity {

    private String multlogin_flag;
    private String password;
    private int lasttime;
    private int drive_live;
    private String username;
    private String userid;
    private String devicename;
    /**
     * Null, not an empty list, when the reply has no userinfo key, so callers iterating it must
     * check first; otherwise it holds one element per array entry, in reply order.
     */
    private List<UserinfoBean> userinfo;

    public String getMultlogin_flag() {
        return multlogin_flag;
    }

    public void setMultlogin_flag(String multlogin_flag) {
        this.multlogin_flag = multlogin_flag;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLasttime() {
        return lasttime;
    }

    public void setLasttime(int lasttime) {
        this.lasttime = lasttime;
    }

    public int getDrive_live() {
        return drive_live;
    }

    public void setDrive_live(int drive_live) {
        this.drive_live = drive_live;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public List<UserinfoBean> getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(List<UserinfoBean> userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Being static, it can be created on its own without an enclosing UserEntity. Every field is a
     * String, so values that look like numbers or dates, such as buytime, arrive as text and are
     * never parsed here.
     */
    public static class UserinfoBean {

        private String obd_id;
        private String vin_no;
        private String engine_no;
        private String usertype;
        private String buytime;
        private String now_obdversion;
        private String plate_no;

        public String getVin_no() {
            return vin_no;
        }

        public void setVin_no(String vin_no) {
            this.vin_no = vin_no;
        }

        public String getObd_id() {
            return obd_id;
        }

        public void setObd_id(String obd_id) {
            this.obd_id = obd_id;
        }

        public String getEngine_no() {
            return engine_no;
        }

        public void setEngine_no(String engine_no) {
            this.engine_no = engine_no;
        }

        public String getUsertype() {
            return usertype;
        }

        public void setUsertype(String usertype) {
            this.usertype = usertype;
        }

        public String getNow_obdversion() {
            return now_obdversion;
        }

        public void setNow_obdversion(String now_obdversion) {
            this.now_obdversion = now_obdversion;
        }

        public String getBuytime() {
            return buytime;
        }

        public void setBuytime(String buytime) {
            this.buytime = buytime;
        }

        public String getPlate_no() {
            return plate_no;
        }

        public void setPlate_no(String plate_no) {
            this.plate_no = plate_no;
        }
    }
}
