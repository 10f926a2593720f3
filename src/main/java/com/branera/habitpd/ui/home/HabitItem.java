/*
 * Holds one habit row for the home list: its database id and its name, filled by
 * HomeFragment.showList and read by HabitItemView when binding a row.
 */
package com.branera.habitpd.ui.home;

public class HabitItem {
    private int member_id;
    private String member_habit;

    public String getMember_habit() {
        return member_habit;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_habit(String member_habit) {
        this.member_habit = member_habit;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }
}
