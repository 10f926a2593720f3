package com.branera.habitpd.ui.manage;

/**
 * One checked day of a habit in the record list, filled from the name_id and date (yyyyMMdd)
 * columns of the checkdate table.
 */
public class RecordItem {
    private int member_id;
    private String member_date;

    public String getMember_date() {
        return member_date;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_date(String member_date) {
        this.member_date = member_date;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }
}
