/*
 * Edits one profile field, chosen by the operationType extra: 11 for the nick, 13 for the
 * introduction, 14 for the gender. onCreate reads the extras and then setupViews shows the
 * matching section, sets the length limit and prefills the text. The toolbar's save action runs
 * save, which sends the request to the saver for that field. The saver validates the input, loads
 * the session user and changes that one field, and updateUserInfo sends a PATCH carrying only that
 * field. On result code 0 the session user is rewritten and the activity finishes with RESULT_OK,
 * while afterTextChanged keeps the length counter up to date as the user types.
 */
package tv.telnevia.lark.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.telnevia.lark.R;
import tv.telnevia.lark.api.ApiUrls;
import tv.telnevia.lark.api.http.ApiCallback;
import tv.telnevia.lark.api.http.HttpRequest;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.api.model.ResultData;
import tv.telnevia.lark.common.BaseUIActivity;
import tv.telnevia.lark.common.view.ToastUtil;
import tv.telnevia.lark.login.session.UserSession;

public class EditInfoActivity extends BaseUIActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = EditInfoActivity.class.getSimpleName();
    private LinearLayout genderLayout;
    private RelativeLayout modifyInfoLayout;
    private EditText etInfo;
    private ImageView maleSelected, femaleSelected;
    private TextView lenCountText;


    /**
     * 11, 13 and 14 select the nick, the introduction and the gender; any other value leaves both
     * sections hidden and makes save do nothing.
     */
    private int operationType;
    private String information; // nick\sex\intro

    private RelativeLayout selectMaleLayout, selectFemaleLayout;
    /**
     * 0 means nothing is selected, 1 maps from "男" and 2 from "女"; saveSex refuses 0.
     */
    private int gender;

    public static Intent newIntent(Context context, int oprationType, String information) {
        Intent intent = new Intent(context, EditInfoActivity.class);
        intent.putExtra("oprationType", oprationType);
        intent.putExtra("information", information);
        return intent;
    }

    /**
     * Set again in setupViews to 12 for the nick or 60 for the introduction; the gender case keeps
     * 12. The counter and the truncation both read it.
     */
    private int maxLength = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The extras are read before setupViews because setupViews switches on operationType and
        // uses information.
        operationType = getIntent().getExtras().getInt("oprationType");
        information = getIntent().getExtras().getString("information");
        setContentView(R.layout.sec_usercentre_edit);
        setupViews();

    }

    @Override
    protected void initViews() {
        removeHandlerCallbacks();

        // Only the toolbar title depends on the type; the save button is the same in every case.
        switch (operationType) {
            case 11:
                getToolbar().setMiddleTitle("昵称");
                break;
            case 13:
                getToolbar().setMiddleTitle("个性签名");
                break;
            case 14:
                getToolbar().setMiddleTitle("性别");
                break;
            default:

                break;
        }
        getToolbar().setRightTitleText("保存");
        getToolbar().setRightTitleColor(getContext().getResources().getColor(R.color.color_ff8000));
        getToolbar().setRightTitleClickListener(v -> onSaveClick(v));
        getToolbar().setVisibility(View.VISIBLE);
    }

    private void onSaveClick(View v) {
        save();
    }

    private void setupViews() {
        etInfo = findViewById(R.id.et_inf);
        etInfo.addTextChangedListener(this);
        lenCountText = findViewById(R.id.tv_len_count);
        modifyInfoLayout = findViewById(R.id.rl_modifyInf);
        genderLayout = findViewById(R.id.ll_modifygender);
        selectMaleLayout = findViewById(R.id.rl_selectMale);
        selectFemaleLayout = findViewById(R.id.rl_selectFemale);
        maleSelected = findViewById(R.id.male_Selected);
        femaleSelected = findViewById(R.id.female_Selected);

        selectMaleLayout.setOnClickListener(this);
        selectFemaleLayout.setOnClickListener(this);

        switch (operationType) {
            case 11:
                modifyInfoLayout.setVisibility(View.VISIBLE);
                // The assignment inside the argument both updates the field and sets the filter,
                // so the filter, the counter and the truncation share one limit.
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength = 12)});
                break;
            case 13:
                modifyInfoLayout.setVisibility(View.VISIBLE);
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength = 60)});
                break;
            case 14:
                genderLayout.setVisibility(View.VISIBLE);
                if ("男".equals(information)) {
                    gender = 1;
                } else if ("女".equals(information)) {
                    gender = 2;
                } else {
                    gender = 0;
                }
                // Shows the check mark for the gender that was passed in, or none for any other
                // string.
                updateGenderSelection();
                break;
            default:
                break;
        }

        // information must not be null here. Longer text is cut to maxLength chars, e.g. a
        // 15-char nick with limit 12 becomes 12 chars.
        if (information.length() > maxLength ){
            information = information.substring(0, maxLength);
        }
        // The cursor is placed at the end, and the counter shows the prefilled length, e.g. "5/12"
        // for a 5-character nick.
        etInfo.setText(information);
        etInfo.setSelection(information.length());
        lenCountText.setText(information.length() + "/" + maxLength);
    }

    private void updateGenderSelection() {
        if (gender == 1) {
            maleSelected.setVisibility(View.VISIBLE);
            femaleSelected.setVisibility(View.GONE);
        } else if (gender == 2) {
            maleSelected.setVisibility(View.GONE);
            femaleSelected.setVisibility(View.VISIBLE);
        } else {
            maleSelected.setVisibility(View.GONE);
            femaleSelected.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_selectMale:
                gender = 1;
                updateGenderSelection();
                break;
            case R.id.rl_selectFemale:
                gender = 2;
                updateGenderSelection();
                break;
            default:

                break;
        }
    }

    private void save() {
        switch (operationType) {
            case 11:
                saveNick();
                break;

            case 13:
                saveIntroduction();
                break;

            case 14:
                saveSex();
                break;

            default:
                break;
        }
    }

    public void saveNick() {
        // trim only decides whether the input is empty: whitespace-only input is refused, but the
        // text sent keeps its leading and trailing spaces.
        if (etInfo.getText().toString().trim().isEmpty()) {
            ToastUtil.show("请输入信息");
            return;
        }
        MKUser mine = UserSession.loadUser();
        mine.setNick(etInfo.getText().toString());
        // Type 1 makes updateUserInfo send only the nick parameter.
        updateUserInfo(mine, 1);
    }


    public void saveIntroduction() {
        if (etInfo.getText().toString().trim().isEmpty()) {
            ToastUtil.show("请输入信息");
            return;
        }
        MKUser mine = UserSession.loadUser();
        mine.setIntroduction(etInfo.getText().toString());
        // Type 4 sends only the introduction parameter.
        updateUserInfo(mine, 4);
    }

    public void saveSex() {
        if (gender == 0) {
            ToastUtil.show("请选择性别");
            return;
        }
        MKUser mine = UserSession.loadUser();
        mine.setSex(gender);
        // Type 2 sends only the sex parameter, as the int 1 or 2.
        updateUserInfo(mine, 2);
    }

    /**
     * type picks the request parameters: 1 nick, 2 sex, 3 photo_url, 4 introduction, and any other
     * value sends all four. The savers in this activity pass only 1, 2 and 4.
     */
    private void updateUserInfo(final MKUser info, int type) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        // 不同的信息，不同的参数
        switch (type) {
            case 2:
                builder.addParam("sex", info.getSex());
                break;
            case 1:
                builder.addParam("nick", info.getNick());
                break;
            case 4:
                builder.addParam("introduction", info.getIntroduction());
                break;
            case 3:
                builder.addParam("photo_url", info.getPhotoUrl());
                break;
            default:
                // 全资料，随便带
                builder.addParam("nick", info.getNick())
                        .addParam("sex", info.getSex())
                        .addParam("photo_url", info.getPhotoUrl())
                        .addParam("introduction", info.getIntroduction());
                break;
        }

        HttpRequest request = builder.setParseRaw(false).setUrl(ApiUrls.modifyUser).build();
        request.patchJson(new ApiCallback<ResultData<Object>>() {
            @Override
            public void onSuccess(ResultData<Object> data, String rawResult, int statusCode) {
                // On success every editable field is copied from info onto a freshly loaded user,
                // so the fields that were not edited are written back with the values they had
                // when info was loaded.
                if (data.getCode() == 0) {
                    MKUser user = UserSession.loadUser();
                    user.setNick(info.getNick());
                    user.setSex(info.getSex());
                    user.setPhotoUrl(info.getPhotoUrl());
                    user.setIntroduction(info.getIntroduction());
                    user.setReal_name(info.getReal_name());
                    UserSession.saveUser(user);
                    finishWithResult();
                } else {
                    // A nonzero code shows the server message only if it is not empty; otherwise
                    // nothing is shown and the activity stays open.
                    if (!TextUtils.isEmpty(data.getMessage())) {
                        ToastUtil.showCached(data.getMessage());
                    }
                }
            }

            @Override
            public void onError(final int statusCode, final String content) {
                // Every network failure shows the same text; statusCode and content are not shown.
                ToastUtil.showCached("请求失败");
            }
        });
    }

    /**
     * RESULT_OK tells the launching screen that the field was saved.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }


    // Listener: 监听内容变化
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Otherwise the counter becomes e.g. "12/12" in the highlight color once the text reaches
        // maxLength; with 11 of 12 characters it shows "11/12" in gray.
        if (s.toString() == null) {
            return;
        }
        lenCountText.setText(s.toString().length() + "/" + maxLength);
        if (s.toString().length() >= maxLength) {
            lenCountText.setTextColor(getResources().getColor(R.color.color_ff5a26));
        } else {
            lenCountText.setTextColor(getResources().getColor(R.color.color_999999));
        }
    }
}
