/*
 * Lets a logged-in user edit nickname, gender, birthday, city and signature, then sends the
 * changes to the server. onCreate checks the intent through init, binds views inside
 * setContentView, registers on EventBus and fills the form in initView from the passed UserModel,
 * keeping the original values. editSaveClick validates input, limits nickname changes, and either
 * finishes at once when nothing differs or sends request 21. doItInUIThread handles that reply,
 * updates userModel and posts change events. A chosen city comes back through onActivityResult,
 * and avatar changes arrive as EventBus events.
 */
package com.telvibex.tmt.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.eventbus.CityEvent;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.NickNameEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.eventbus.UserProfileEvent;
import com.telvibex.tmt.eventbus.WebLinkEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditUserActivity extends BaseActivity {

    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CITY = 99;
    /**
     * Status codes handled in onStatusChange: success shows a toast and closes the screen, failure
     * only shows a toast.
     */
    private static final int STATUS_SAVE_SUCCESS = 1001;
    private static final int STATUS_SAVE_FAILURE = 1002;

    @Bind(R.id.user_progress)
    View user_progress;
    @Bind(R.id.user_head)
    protected ImageView user_head;
    @Bind(R.id.edit_gender)
    RadioGroup edit_gender;
    @Bind(R.id.edit_signature_count)
    protected TextView edit_signature_count;
    @Bind(R.id.edit_birthday)
    protected TextView edit_birthday;
    @Bind(R.id.edit_nickname)
    protected EditText edit_nickname;
    @Bind(R.id.edit_city)
    protected TextView edit_city;
    @Bind(R.id.edit_signature)
    protected EditText edit_signature;
    @Bind(R.id.main_rel_layout)
    protected MainRelativeLayout main_rel_layout;
    @Bind(R.id.edit_gender_famale)
    RadioButton edit_gender_famale;
    @Bind(R.id.edit_gender_male)
    RadioButton edit_gender_male;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;
    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;

    private UserModel userModel;
    /**
     * Original birthday and gender (1 male, 0 female) set in initView. Both the save check and the
     * reply handling compare against them.
     */
    private long originalBirthday;
    private int originalGender;
    private String signature;
    private String nickname;
    private String city;
    /**
     * Starts as 1 (male) and is kept in step with the radio group by the listener set in initView.
     */
    int selectedGender = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate. If it fails, the activity finishes without inflating
        // the layout or registering on EventBus.
        boolean ret = init();
        super.onCreate(savedInstanceState);
        if (!ret) {
            finish();
        } else {
            setContentView(R.layout.activity_edit_user);
            EventBus.getDefault().register(this);
            initView();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding happens here, so the fields are non-null by the time onCreate calls initView.
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean init() {
        // The screen needs intent extras, a logged-in user and a Serializable "userModel". Any
        // Throwable while reading it, such as a failed cast, falls through to false.
        if (getIntent() == null) {
            return false;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        if (!UserUtils.isLogin()) {
            return false;
        }
        try {
            if (bundle.containsKey("userModel")) {
                userModel = (UserModel) getIntent().getExtras().getSerializable("userModel");
                if (userModel != null) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public boolean initView() {
        super.initView();
        if (main_rel_layout != null) {
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }
        // A birthday of 0 means unset, so the picker starts at 1 January 1998. The month is
        // 0-based, as Calendar uses.
        if (userModel.getBirthday() == 0) {
            year = 1998;
            month = 0;
            day = 1;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(userModel.getBirthday());
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        }
        String str;
        // Pads day and month to two digits. For example, month 2 and day 5 of 2001 become
        // "03-05-2001".
        if (day < 10) {
            str = "0" + day;
        } else {
            str = "" + day;
        }
        String str2;
        if ((month + 1) < 10) {
            str2 = "0" + (month + 1);
        } else {
            str2 = "" + (month + 1);
        }
        // Uses the MM-dd-yyyy layout, the same pattern editSaveClick parses back into millis.
        edit_birthday.setText(str2 + "-" + str + "-" + year);
        originalBirthday = userModel.getBirthday();
        // Originals are kept as "" instead of null, so the equals calls in save and reply handling
        // always have a non-null receiver.
        if (!TextUtils.isEmpty(userModel.getNickName())) {
            edit_nickname.setText(userModel.getNickName());
            nickname = userModel.getNickName();
            if (nickname == null) {
                nickname = "";
            }
        } else {
            nickname = "";
        }
        if (!StringUtils.isBlank(userModel.getCity())) {
            edit_city.setText(userModel.getCity());
            city = userModel.getCity();
            if (city == null) {
                city = "";
            }
        } else {
            city = "";
        }
        if (!StringUtils.isBlank(userModel.getSignature())) {
            edit_signature.setText(userModel.getSignature());
            signature = userModel.getSignature();
            if (signature == null) {
                signature = "";
            }
        } else {
            signature = "";
        }
        edit_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == edit_gender_famale.getId()) {
                    selectedGender = 0;
                } else if (checkedId == edit_gender_male.getId()) {
                    selectedGender = 1;
                }
            }
        });
        final int maxTextCount = getResources().getInteger(R.integer.user_signature_max);
        int count = edit_signature.getText().length();
        // The count is capped at the maximum. For example, with a maximum of 30 and 35 characters,
        // it shows "(30/30)".
        edit_signature_count.setText("(" + (count > maxTextCount ? maxTextCount : count) + "/" + maxTextCount + ")");
        edit_signature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = edit_signature.getText().length();
                edit_signature_count.setText("(" + (count > maxTextCount ? maxTextCount : count) + "/" + maxTextCount + ")");
            }
        });
        // isGender true maps to 1 and the male button. Checking a button here also fires the
        // listener above and updates selectedGender.
        if (userModel.isGender()) {
            originalGender = 1;
            edit_gender_male.setChecked(true);
        } else {
            originalGender = 0;
            edit_gender_famale.setChecked(true);
        }
        if (!TextUtils.isEmpty(userModel.getHeadUrl())) {
            UserUtils.setHeadImage(this, userModel.getHeadUrl(), user_head);
        }
        return true;
    }

    /** 出生日期*/

    int year;
    int month;
    int day;
    /**
     * Separates a date the user actually picked from the default 1998 date shown for an unset
     * birthday.
     */
    private boolean birthdayPicked;

    /**
     * Stores the chosen date back into year, month and day, so reopening the picker starts from
     * the last pick.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String str;
            if (dayOfMonth < 10) {
                str = "0" + dayOfMonth;
            } else {
                str = "" + dayOfMonth;
            }
            String str2;
            if ((monthOfYear + 1) < 10) {
                str2 = "0" + (monthOfYear + 1);
            } else {
                str2 = "" + (monthOfYear + 1);
            }
            edit_birthday.setText(str2 + "-" + str + "-" + year);
            EditUserActivity.this.year = year;
            EditUserActivity.this.month = monthOfYear;
            EditUserActivity.this.day = dayOfMonth;
            birthdayPicked = true;
        }
    };

    @OnClick(R.id.edit_birthday)
    void editBirthdayClick() {

        DatePickerDialog dpd = new DatePickerDialog(this, dateSetListener, year, month, day);
        // Caps the selectable date at the current moment, so a birthday cannot be in the future.
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        dpd.show();
    }

    @OnClick(R.id.edit_save)
    void editSaveClick() {
        // Each check below shows a toast and returns before the progress view is shown, so no
        // state changes on rejection.
        if (!hasNetWork()) {
            ToastUtils.showMessage(this, R.string.toast_not_network);
            return;
        }

        String newNickName = edit_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(newNickName)) {
            ToastUtils.showMessage(this, R.string.edit_nickname_null);
            return;
        }

        final int maxTextCount_nickName = getResources().getInteger(R.integer.user_nickname_max);
        // Length is measured by UserUtils.getLength against the user_nickname_max resource, not by
        // String.length.
        if (UserUtils.getLength(newNickName) > maxTextCount_nickName){
            ToastUtils.showMessage(this, R.string.edit_nickname_length);
            return;
        }

        // 检查昵称修改次数
        if (!nickname.equals(newNickName)) {
            // Nickname changes are limited per window of 30 spans of 86400000 ms. A stored time of
            // 0 falls outside the window, so the first change resets the count to 0. Later changes
            // inside the window raise it to 1, then 2, and the next change is refused, which
            // allows three changes. The count is written before the request is sent.
            long saveTime = PreferenceHelper.getInstance().getLong("key_personal_nickname", 0L);
            int saveCount = PreferenceHelper.getInstance().getInt("key_personal_nickname_save_count", 0);
            if (DateUtils.getTimeSpan(System.currentTimeMillis(), saveTime, 86400000) < 30) {
                if (saveCount >= 2) {
                    ToastUtils.showMessage(this, R.string.edit_nickname_3times);
                    return;
                } else {
                    PreferenceHelper.getInstance().putInt("key_personal_nickname_save_count", saveCount + 1);
                }
            } else {
                PreferenceHelper.getInstance().putLong("key_personal_nickname", System.currentTimeMillis());
                PreferenceHelper.getInstance().putInt("key_personal_nickname_save_count", 0);
            }
        }

        // Gender for the request is read from the female button directly. Anything but female
        // checked gives 1.
        int newGender = 1;
        if (edit_gender_famale.isChecked()) {
            newGender = 0;
        }

        String newCity = "";
        if (edit_city.getText() != null) {
            newCity = edit_city.getText().toString().trim();
        }
        if (newCity == null) {
            newCity = "";
        }

        String newSignature = "";
        if (edit_signature.getText() != null) {
            newSignature = edit_signature.getText().toString().trim();
        }
        if (newSignature == null) {
            newSignature = "";
        }

        // An unset birthday stays 0 unless a date was picked, so the 1998 default shown on screen
        // is never saved by accident.
        long newBirthDay = (originalBirthday == 0 && !birthdayPicked) ? 0 : DateUtils.string2Millis(edit_birthday.getText().toString(), "MM-dd-yyyy");
        // The progress view stays visible until onStatusChange hides it.
        user_progress.setVisibility(View.VISIBLE);

        // When nothing differs from the originals, the screen reports success and closes without a
        // network call.
        if (newSignature.equals(signature) && newCity.equals(city) && newBirthDay == originalBirthday && originalGender == newGender && newNickName.equals(nickname)) {
            onStatusChange(STATUS_SAVE_SUCCESS);
        } else {
            String token = UserUtils.getAuthToken();
            String userId = UserUtils.getAuthUserId();
            String appToken = UserUtils.getAppToken();
            String url = ApiParams.updateUserInfoUrl;
            // Request code 21 is the one doItInUIThread handles. The result is delivered there.
            doRequest(url, ApiParams.updateUserInfoParam(appToken, token, userId,
                    newNickName, newGender, newBirthDay,
                    newCity, "", "", "",
                    newSignature, UserUtils.getAllowFansStatus(), UserUtils.getAllowFollowStatus(), true), 21, true);
        }
    }

    @OnClick(R.id.edit_city)
    void edit_city() {
        // The chosen city comes back through onActivityResult under REQUEST_CODE_CITY.
        openActivityForResult(IndiaProvenceLocateActivity.class, REQUEST_CODE_CITY);
    }

    @OnClick(R.id.edit_head_layout)
    void edit_head_layout() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("userModel", userModel);
        // The avatar screen gets the current model. A new avatar comes back as a WebLinkEvent
        // handled below.
        openActivity(UserHeadActivity.class, bundle, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeadChanged(WebLinkEvent event) {
        try {
            if (event.uri != null) {
                KLog.v("lindavis", "我的本地头像更新:" + event.uri);
                // The bitmap is cleared first so that setImageURI redraws even when the local URI
                // is unchanged. Without a URI, the remote url is loaded instead.
                user_head.setImageBitmap(null);
                user_head.setImageURI(event.uri);
            } else {
                UserUtils.setHeadImage(this, event.url, user_head);
            }
        } catch (Exception e) {
            KLog.e(e);
        }
    }

    @Override
    public boolean doItInUIThread(final JSONObject json, final int requestCode, String resultCode) {
        // The base class runs first. For a non-200 result, its return value decides whether a
        // failure is reported here.
        boolean success = super.doItInUIThread(json, requestCode, resultCode);
        switch (requestCode) {
            case 21:
                if ("200".equals(resultCode)) {
                    UserModel newUserModel = ResponseJsonParser.instance().readJsonUserModel(json);
                    if (newUserModel != null) {
                        boolean nicknameChanged = false;
                        boolean profileChanged = false;
                        // Each field in the server reply is compared with the original values
                        // captured in initView, not with the form. A city change sets
                        // nicknameChanged, which only affects whether UserEvent is posted.
                        if (!city.equals(newUserModel.getCity())) {
                            nicknameChanged = true;
                            EventBus.getDefault().post(new CityEvent(newUserModel.getCity()));
                            userModel.setCity(newUserModel.getCity());
                        }
                        if (!nickname.equals(newUserModel.getNickName())) {
                            nicknameChanged = true;
                            UserUtils.updateNickName(newUserModel.getNickName());
                            EventBus.getDefault().post(new NickNameEvent(newUserModel.getNickName()));
                            userModel.setNickName(newUserModel.getNickName());
                        }
                        if (originalBirthday != newUserModel.getBirthday()) {
                            profileChanged = true;
                            userModel.setBirthday(newUserModel.getBirthday());
                        }
                        if (originalGender != (newUserModel.isGender() ? 1 : 0)) {
                            profileChanged = true;
                            userModel.setGender(newUserModel.isGender());
                        }
                        if (!signature.equals(newUserModel.getSignature())) {
                            profileChanged = true;
                            userModel.setSignature(newUserModel.getSignature());
                        }
                        // UserProfileEvent carries the reply's gender, birthday and signature
                        // whenever any of these three differ.
                        if (profileChanged) {
                            EventBus.getDefault().post(new UserProfileEvent(newUserModel.isGender(), newUserModel.getBirthday(), newUserModel.getSignature()));
                        }
                        if (nicknameChanged || profileChanged) {
                            EventBus.getDefault().post(new UserEvent(userModel));
                        }
                        // The success path finishes the screen through onStatusChange. A reply
                        // that cannot be parsed into a model counts as failure.
                        onStatusChange(STATUS_SAVE_SUCCESS);
                    } else {
                        onStatusChange(STATUS_SAVE_FAILURE, requestCode);
                    }
                } else {
                    if (!success) {
                        onStatusChange(STATUS_SAVE_FAILURE, requestCode);
                    }
                }
                break;
        }
        // Returns true for every request code and result.
        return true;
    }

    @Override
    public void onMainLayoutTouch() {
        // Touching the main layout hides the soft keyboard for whichever view has focus.
        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CITY:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the displayed text changes here. The city is sent to the server on the
                    // next save.
                    String city = data.getStringExtra("city");
                    edit_city.setText(city);
                }
                break;
        }
    }

    @Override
    public void onStatusChange(int status, Object msgObj) {
        // The progress view is hidden for every status before the base class and the switch run.
        user_progress.setVisibility(View.INVISIBLE);
        super.onStatusChange(status, msgObj);
        switch (status) {
            case STATUS_SAVE_SUCCESS:
                ToastUtils.showMessage(this, R.string.user_edit_success);
                finish();
                break;
            case STATUS_SAVE_FAILURE:
                ToastUtils.showMessage(this, R.string.bbclip_data_fail);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        finish();
    }
}
