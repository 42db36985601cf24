/*
 * Part of the local stand-in for the app's own backend (see BackendServer): the records the
 * replacement server keeps in memory. Fields are public so tests can read what the server holds.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Model {
    private Model() {
    }

    /** One account: phone, Facebook or guest. */
    public static class User {
        public String id;
        /** Bound phone number (the sign-in user name); null while none is bound. */
        public String phoneNo;
        public String phoneCode;
        public String password;
        /** Facebook access token the account was created from, or null. */
        public String facebookToken;
        /** Device key of a guest account, or null. */
        public String guestKey;
        public String nickName;
        public String headUrl;
        public String coverUrl;
        public String email;
        public boolean gender;
        public long birthday;
        public String city;
        public String signature;
        /** VIP level: ZERO, ONE, TWO or THREE. */
        public String level = "ZERO";
        public boolean anyoneCanViewFans = true;
        public boolean anyoneCanViewFollow = true;
        public String payTm;
        public String payTmMobile;
        public String fcmToken;
        public int workses;
        public int likes;
        /** Ids of the users who follow this one, and of the users this one follows. */
        public final Set<String> followers = new LinkedHashSet<>();
        public final Set<String> following = new LinkedHashSet<>();
        public final Wallet wallet = new Wallet();
        public long createdAt;
    }

    public static class Wallet {
        public int balance;
        public int cashInTotal;
        /** Total paid out so far (positive). */
        public int cashOut;
        /** Newest first. */
        public final List<Record> records = new ArrayList<>();
    }

    public static class Record {
        public long createdAt;
        /** CASH_OUT, SIGN_AWARD, POST_AWARD, ACTIVITY ... */
        public String type;
        public int value;
    }

    public static class Feedback {
        public String id;
        /** Sender, or null for feedback sent without a sign-in. */
        public String userId;
        public String content;
        public long createDate;
        public final List<String> imgPaths = new ArrayList<>();
        public final List<Reply> replies = new ArrayList<>();
    }

    public static class Reply {
        public String content;
        public long createDate;
    }

    /** An object stored by an upload. */
    public static class StoredFile {
        public String name;
        public String contentType;
        public String ownerId;
        public String type;
        public byte[] bytes;
    }
}
