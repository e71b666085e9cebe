/*
 * A plain bean with the implicit no-argument constructor and a getter and setter per field, which
 * is what fastjson needs to fill it from the reply. Each field name must match its JSON key, and a
 * key absent from the reply leaves the field null, 0 or false. The channel data sits at the top
 * level and the cameras sit in list.
 */
package com.belroria.eliveandroid.index.entity;

import java.util.List;

/**
 * An official program's channel and its cameras, mapped by fastjson from
 * cc_live_program_details.
 */
public class LiveProgramDetailEntity {

    private String name;
    private String head;
    private String atten;
    private int uid;
    private int fans;
    /**
     * Null when the reply has no list, so callers must check before iterating.
     */
    private List<ListBean> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getAtten() {
        return atten;
    }

    public void setAtten(String atten) {
        this.atten = atten;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One camera of the program. like is the client's own flag.
     */
    public static class ListBean {
        /**
         * ListBean is static, so fastjson can create each camera without an outer instance.
         */
        private int id;
        private String sid;
        private String remark;
        private int pn;
        private int vn;
        private String apic;
        /**
         * Starts false and changes only through setLike or a key of the same name.
         */
        private boolean like;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getPn() {
            return pn;
        }

        public void setPn(int pn) {
            this.pn = pn;
        }

        public int getVn() {
            return vn;
        }

        public void setVn(int vn) {
            this.vn = vn;
        }

        public String getApic() {
            return apic;
        }

        public void setApic(String apic) {
            this.apic = apic;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }
    }
}
