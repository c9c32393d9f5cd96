package com.example.model;

import java.util.ArrayList;

/**
 * A group change (members added, deleted, exited, admins changed) kept until the group's details
 * arrive, then passed on to the group notification receiver.
 */
public class PendingGroupAction {
    private String displayString;
    private String groupId;
    private ArrayList<String> numbers;
    private int requestCode;

    public String getDisplayString() {
        return displayString;
    }

    public void setDisplayString(String displayString) {
        this.displayString = displayString;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(ArrayList<String> numbers) {
        this.numbers = numbers;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
