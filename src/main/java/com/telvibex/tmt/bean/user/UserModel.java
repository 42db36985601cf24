/*
 * Holds one user's profile, filled through its setters, and keeps it current by merging fresher
 * copies through sync. sync returns whether anything changed and sets two transient flags that
 * tell whether the head url or the nickname changed during that call. The copy constructor takes a
 * field-by-field copy. The nested Settings compares itself by value through sameAs, so sync can
 * decide whether to swap its reference. Read isHeadChanged and isNickNameChanged right after the
 * sync they refer to, because the next sync clears them.
 */
package com.telvibex.tmt.bean.user;

import com.telvibex.tmt.bean.work.WorkModel;

import java.io.Serializable;
import java.util.List;

/**
 * A user profile as the server sends it (login, personal page, user lists), plus a few local
 * values: attentionStatus (-1 unknown, 0 not followed, 1 followed), login, password,
 * thirdPartId, and the head/nickname change flags that sync sets.
 * level is one of "ZERO", "ONE", "TWO", "THREE".
 */
public class UserModel implements Serializable {

    private String id;
    private String userName;
    private String nickName;
    private String headUrl;
    private String phoneCode;
    private String phoneNo;
    private boolean userNameChecked;
    private long fans;
    private long follows;
    private int workses;
    private int likes;
    private String city;
    private String level;
    private boolean gender;
    private long birthday;
    private String signature;
    private boolean isAttention;
    private boolean backList;
    private Settings settings;
    /**
     * Replaced by sync only when the newer copy brings a non-null list, and the list reference is
     * then shared with that copy rather than copied.
     */
    private List<WorkModel> previewWorks;

    /**
     * Starts at -1 and is copied by sync together with the counters. So a newer copy that still
     * holds -1 overwrites a known 0 or 1, unlike the texts, which keep their value when the newer
     * copy has null.
     */
    private int attentionStatus = -1;
    private boolean login;
    private String password;
    private String thirdPartId;
    /**
     * Transient, so serialization drops them and a restored object reports false for both until
     * its next sync; the copy constructor does not copy them either.
     */
    private transient boolean headChanged;
    private transient boolean nickNameChanged;

    public UserModel() {
    }

    /**
     * Copies every non-transient field; settings and previewWorks become shared references, so a
     * later change to that Settings object or list is seen through both users. A null user throws
     * NullPointerException on the first field read.
     */
    public UserModel(UserModel user) {
        id = user.id;
        userName = user.userName;
        nickName = user.nickName;
        headUrl = user.headUrl;
        phoneCode = user.phoneCode;
        phoneNo = user.phoneNo;
        userNameChecked = user.userNameChecked;
        fans = user.fans;
        follows = user.follows;
        workses = user.workses;
        likes = user.likes;
        city = user.city;
        level = user.level;
        gender = user.gender;
        birthday = user.birthday;
        signature = user.signature;
        isAttention = user.isAttention;
        backList = user.backList;
        settings = user.settings;
        previewWorks = user.previewWorks;
        attentionStatus = user.attentionStatus;
        login = user.login;
        password = user.password;
        thirdPartId = user.thirdPartId;
    }

    /**
     * Treats the newer copy as another user's profile: self is false, so user name, phone,
     * black-list flag, login and userNameChecked are left untouched.
     */
    public void sync(UserModel user) {
        sync(user, false);
    }

    /**
     * Copies a newer copy of this user into this one. Texts that are null in the newer copy are
     * kept. The own account (self true) also takes the account-only values: user name, phone,
     * black-list flag and login state. Afterwards isHeadChanged and isNickNameChanged
     * tell whether this sync changed the head url or the nickname.
     *
     * @return true when any value changed
     */
    public boolean sync(UserModel user, boolean self) {
        // Cleared before the null check so that, even when user is null, the flags describe this
        // call and not an earlier one.
        headChanged = false;
        nickNameChanged = false;
        if (user == null) {
            return false;
        }
        boolean changed = false;
        // Each text is taken only when the newer one is non-null and differs, so a current null is
        // replaced by any value; for example headUrl null and newer "a.jpg" sets headUrl,
        // headChanged and changed.
        if (user.headUrl != null && !user.headUrl.equals(headUrl)) {
            headUrl = user.headUrl;
            headChanged = true;
            changed = true;
        }
        if (user.nickName != null && !user.nickName.equals(nickName)) {
            nickName = user.nickName;
            nickNameChanged = true;
            changed = true;
        }
        if (user.city != null && !user.city.equals(city)) {
            city = user.city;
            changed = true;
        }
        if (user.signature != null && !user.signature.equals(signature)) {
            signature = user.signature;
            changed = true;
        }
        if (user.level != null && !user.level.equals(level)) {
            level = user.level;
            changed = true;
        }
        // The eight primitive values are compared as one group: if any one differs, all eight are
        // overwritten together. Example: fans 10 against 12 copies fans and the other seven too,
        // so counts that a newer copy left at 0 replace the current ones.
        if (fans != user.fans || follows != user.follows || workses != user.workses
                || likes != user.likes || gender != user.gender || birthday != user.birthday
                || isAttention != user.isAttention || attentionStatus != user.attentionStatus) {
            fans = user.fans;
            follows = user.follows;
            workses = user.workses;
            likes = user.likes;
            gender = user.gender;
            birthday = user.birthday;
            isAttention = user.isAttention;
            attentionStatus = user.attentionStatus;
            changed = true;
        }
        // Does not set changed, so a call that only brings new preview works still returns false.
        if (user.previewWorks != null) {
            previewWorks = user.previewWorks;
        }
        // sameAs returns false when the current settings is null, so the first non-null settings
        // is always taken; a null in the newer copy keeps the current one.
        if (user.settings != null && !user.settings.sameAs(settings)) {
            settings = user.settings;
            changed = true;
        }
        if (self) {
            if (user.userName != null && !user.userName.equals(userName)) {
                userName = user.userName;
                changed = true;
            }
            if (user.phoneNo != null && !user.phoneNo.equals(phoneNo)) {
                phoneNo = user.phoneNo;
                changed = true;
            }
            if (user.phoneCode != null && !user.phoneCode.equals(phoneCode)) {
                phoneCode = user.phoneCode;
                changed = true;
            }
            // Same group rule as the counters: a difference in any of the three flags copies all
            // three.
            if (backList != user.backList || login != user.login
                    || userNameChecked != user.userNameChecked) {
                backList = user.backList;
                login = user.login;
                userNameChecked = user.userNameChecked;
                changed = true;
            }
        }
        return changed;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public boolean isUserNameChecked() {
        return userNameChecked;
    }

    public void setUserNameChecked(boolean userNameChecked) {
        this.userNameChecked = userNameChecked;
    }

    public long getFans() {
        return fans;
    }

    public void setFans(long fans) {
        this.fans = fans;
    }

    public long getFollows() {
        return follows;
    }

    public void setFollows(long follows) {
        this.follows = follows;
    }

    public int getWorkses() {
        return workses;
    }

    public void setWorkses(int workses) {
        this.workses = workses;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * true is male.
     */
    public boolean isGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    /**
     * Milliseconds, 0 when not set.
     */
    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isIsAttention() {
        return isAttention;
    }

    public void setIsAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }

    public boolean getBackList() {
        return backList;
    }

    public void setBackList(boolean backList) {
        this.backList = backList;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public List<WorkModel> getPreviewWorks() {
        return previewWorks;
    }

    public void setPreviewWorks(List<WorkModel> previewWorks) {
        this.previewWorks = previewWorks;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setThirdPartId(String thirdPartId) {
        this.thirdPartId = thirdPartId;
    }

    /**
     * True only if the latest sync replaced the head url; every sync resets it first, including
     * one given null.
     */
    public boolean isHeadChanged() {
        return headChanged;
    }

    public boolean isNickNameChanged() {
        return nickNameChanged;
    }

    /**
     * Who may see this user's fan and follow lists.
     */
    public static class Settings implements Serializable {

        /**
         * Both flags start false until a setter runs.
         */
        private boolean anyoneCanViewFans;
        private boolean anyoneCanViewFollow;

        public Settings() {
        }

        public boolean isAnyoneCanViewFans() {
            return anyoneCanViewFans;
        }

        public void setAnyoneCanViewFans(boolean anyoneCanViewFans) {
            this.anyoneCanViewFans = anyoneCanViewFans;
        }

        public boolean isAnyoneCanViewFollow() {
            return anyoneCanViewFollow;
        }

        public void setAnyoneCanViewFollow(boolean anyoneCanViewFollow) {
            this.anyoneCanViewFollow = anyoneCanViewFollow;
        }

        /**
         * Value comparison used by sync: a null other never matches, and two different Settings
         * objects with both flags equal do match.
         */
        boolean sameAs(Settings other) {
            return other != null && anyoneCanViewFans == other.anyoneCanViewFans
                    && anyoneCanViewFollow == other.anyoneCanViewFollow;
        }
    }
}
