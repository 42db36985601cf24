package com.telvibex.tmt.bean.user;

import java.util.List;

/**
 * One page of users (fans, follows, user search). last marks the final page.
 */
public class UserPage {

    private boolean last = false;
    private List<UserModel> content;

    public UserPage() {
    }

    public List<UserModel> getContent() {
        return content;
    }

    public void setContent(List<UserModel> content) {
        this.content = content;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
