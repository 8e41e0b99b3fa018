/*
 * Edits one field of the logged-in user's profile per launch: nickname, gender, school, grade or
 * password, chosen by the integer extra under TYPE_KEY and defaulting to nickname. initTypes shows
 * the matching panel. Nickname and password are saved from the title-bar action, while gender,
 * grade and school are saved as soon as a row is picked, through one shared item-click listener
 * that switches on mType and, for school, on which popup is open. The school panel runs a chain of
 * requests (province, then city, then district, then schools); each success fills its list,
 * defaults the shown choice to the first entry when none is set, and starts the next level, while
 * mLoadStatus records the stage and drives the retry label. Every save shows a blocking dialog
 * while its request is in flight and closes the activity on success; nickname, gender, grade and
 * school saves also broadcast a change and set result code 1.
 */
package com.dralatro.publictutorsplanpush;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.Receiver.LoginReceiverHelper;
import com.dralatro.adapter.ModifyAdapter;
import com.dralatro.app.MyApplication;
import com.dralatro.bean.AddressBean;
import com.dralatro.bean.BaseBean;
import com.dralatro.bean.ModifyHeaderBean;
import com.dralatro.bean.ModifyItemBean;
import com.dralatro.database.AccountDBHelper;
import com.dralatro.dialog.BaseDialog;
import com.dralatro.dialog.DoingFixDialog;
import com.dralatro.sortview.SideBar;
import com.dralatro.sortview.SortViewUtil;
import com.dralatro.utils.CodingRuleUtil;
import com.dralatro.utils.JsonUtil;
import com.dralatro.utils.LoginUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;
import com.dralatro.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ModifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the intent extra that selects the edit mode; initTypes and the click handlers act
     * only on the five values below.
     */
    public static final String TYPE_KEY = "type";
    public static final int TYPE_NICKNAME = 1;//修改昵称
    public static final int TYPE_GENDER = 2;//修改性别
    public static final int TYPE_SCHOOL = 3;//修改学校
    public static final int TYPE_GRADE = 4;//修改年级
    public static final int TYPE_PASSWORD = 5;//修改密码

    TextView tvBack;
    TextView tvTitle;
    TextView tvAction;

    LinearLayout llNickNameLayout;
    EditText etNickName;
    ImageButton ibNickNameDelete;

    LinearLayout llGenderLayout;
    RecyclerView rvGender;

    LinearLayout llSchoolLayout;
    RecyclerView rvSchool;
    TextView tvSchoolProvince;
    TextView tvSchoolCity;
    TextView tvSchoolDistrict;
    SideBar sbSchoolSideBar;
    TextView tvSideBarDialog;
    TextView tvLoadStatus;

    LinearLayout llGradeLayout;
    RecyclerView rvGrade;

    LinearLayout llPasswordLayout;
    EditText etOldPassword;
    EditText etNewPassword;

    /**
     * Current address picker popup. At most one exists, because showPopupWindow dismisses the
     * previous one first and dismissPopupWindow nulls this field.
     */
    PopupWindow mPopupWindow;

    /**
     * Edit mode read from the intent in initTypes; the action button and the shared item listener
     * both branch on it.
     */
    int mType = 1;
    /**
     * Created on the first school response and reused afterwards, so later loads only swap its
     * data and do not add another divider decoration.
     */
    ModifyAdapter mSchoolAdapter;

    /**
     * Saving dialog shown between queuing a save request and its callback; null when no dialog is
     * shown.
     */
    private BaseDialog mDialog = null;

    /**
     * Launches this screen for result; a successful nickname, gender, grade or school save returns
     * result code 1.
     */
    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ModifyActivity.class);
        intent.putExtra(TYPE_KEY, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        Timber.v("---onCreate---");

        // Views must be bound before initTypes, which fills them and toggles their visibility.
        initViews();
        initTypes();
    }

    private void initViews() {
        tvBack = (TextView) findViewById(R.id.titlebar_back);
        tvTitle = (TextView) findViewById(R.id.titlebar_title);
        tvAction = (TextView) findViewById(R.id.titlebar_action);

        llNickNameLayout = (LinearLayout) findViewById(R.id.layout_modify_nickname);
        etNickName = (EditText) findViewById(R.id.et_modify_nickname);
        ibNickNameDelete = (ImageButton) findViewById(R.id.ib_modify_nickname_delete);

        llGenderLayout = (LinearLayout) findViewById(R.id.layout_modify_gender);
        rvGender = (RecyclerView) findViewById(R.id.rv_modify_gender);

        llSchoolLayout = (LinearLayout) findViewById(R.id.layout_modify_school);
        rvSchool = (RecyclerView) findViewById(R.id.rv_modify_school);
        tvSchoolProvince = (TextView) findViewById(R.id.tv_school_province);
        tvSchoolCity = (TextView) findViewById(R.id.tv_school_city);
        tvSchoolDistrict = (TextView) findViewById(R.id.tv_school_district);
        sbSchoolSideBar = (SideBar) findViewById(R.id.sb_school_side);
        tvSideBarDialog = (TextView) findViewById(R.id.tv_school_side_dialog);
        tvLoadStatus = (TextView) findViewById(R.id.tv_school_status);

        llGradeLayout = (LinearLayout) findViewById(R.id.layout_modify_grade);
        rvGrade = (RecyclerView) findViewById(R.id.rv_modify_grade);

        llPasswordLayout = (LinearLayout) findViewById(R.id.layout_modify_password);
        etOldPassword = (EditText) findViewById(R.id.et_modify_oldpassword);
        etNewPassword = (EditText) findViewById(R.id.et_modify_newpassword);

        tvBack.setOnClickListener(this);
        tvAction.setOnClickListener(this);
        ibNickNameDelete.setOnClickListener(this);
        tvSchoolProvince.setOnClickListener(this);
        tvSchoolCity.setOnClickListener(this);
        tvSchoolDistrict.setOnClickListener(this);
        tvLoadStatus.setOnClickListener(this);
    }

    private void initTypes() {
        // An absent extra falls back to the nickname mode.
        mType = getIntent().getIntExtra(TYPE_KEY, TYPE_NICKNAME);
        // Each branch shows exactly one panel. Only nickname and password show the save action,
        // since the other modes save on item click.
        switch (mType) {
            case TYPE_NICKNAME:
                tvTitle.setText("昵称");
                tvAction.setText("保存");
                tvAction.setVisibility(View.VISIBLE);

                llNickNameLayout.setVisibility(View.VISIBLE);
                llGenderLayout.setVisibility(View.GONE);
                llSchoolLayout.setVisibility(View.GONE);
                llGradeLayout.setVisibility(View.GONE);
                llPasswordLayout.setVisibility(View.GONE);

                etNickName.setText(MyApplication.getInstance().getRealName());
                // Places the cursor after the prefilled name so typing appends to it.
                etNickName.setSelection(etNickName.getText().length());
                break;
            case TYPE_GENDER:
                tvTitle.setText("性别");
                tvAction.setText("");
                tvAction.setVisibility(View.GONE);

                llNickNameLayout.setVisibility(View.GONE);
                llGenderLayout.setVisibility(View.VISIBLE);
                llSchoolLayout.setVisibility(View.GONE);
                llGradeLayout.setVisibility(View.GONE);
                llPasswordLayout.setVisibility(View.GONE);

                initGenderViews();
                break;
            case TYPE_SCHOOL:
                tvTitle.setText("学校");
                tvAction.setText("");
                tvAction.setVisibility(View.GONE);

                llNickNameLayout.setVisibility(View.GONE);
                llGenderLayout.setVisibility(View.GONE);
                llSchoolLayout.setVisibility(View.VISIBLE);
                llGradeLayout.setVisibility(View.GONE);
                llPasswordLayout.setVisibility(View.GONE);

                // Starts the province, city, district and school load chain for the school panel.
                initSchoolViews();
                break;
            case TYPE_GRADE:
                tvTitle.setText("年级");
                tvAction.setText("");
                tvAction.setVisibility(View.GONE);

                llNickNameLayout.setVisibility(View.GONE);
                llGenderLayout.setVisibility(View.GONE);
                llSchoolLayout.setVisibility(View.GONE);
                llGradeLayout.setVisibility(View.VISIBLE);
                llPasswordLayout.setVisibility(View.GONE);

                initGradeViews();
                break;
            case TYPE_PASSWORD:
                tvTitle.setText("修改密码");
                tvAction.setText("保存");
                tvAction.setVisibility(View.VISIBLE);

                llNickNameLayout.setVisibility(View.GONE);
                llGenderLayout.setVisibility(View.GONE);
                llSchoolLayout.setVisibility(View.GONE);
                llGradeLayout.setVisibility(View.GONE);
                llPasswordLayout.setVisibility(View.VISIBLE);
                break;
        }
        tvBack.setText("返回");
    }

    /**
     * Runs on the title-bar action, which is visible only in nickname and password modes; any
     * other mode does nothing here.
     */
    private void actionBarActionClick() {
        switch (mType) {
            case TYPE_NICKNAME:
                String nickname = etNickName.getText().toString();
                // Checks run in order and stop at the first failure: empty, unchanged ignoring
                // case ("Tom" against a stored "tom" counts as unchanged), then emoji. Only a name
                // that passes all three is sent, with gender -1.
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.showToast("昵称不能为空");
                } else if (nickname.equalsIgnoreCase(MyApplication.getInstance().getRealName())) {
                    ToastUtil.showToast("昵称没变化");
                } else if (CodingRuleUtil.containsEmoji(nickname)) {
                    ToastUtil.showToast("昵称不能含有表情符号");
                } else {
                    modifyNicknameAndGender(nickname, -1);
                }
                break;
            case TYPE_PASSWORD:
                String oldPassword = etOldPassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();

                // Both passwords need at least six characters; the new one is not compared with
                // the old one here.
                if (TextUtils.isEmpty(oldPassword) || oldPassword.length() < 6) {
                    ToastUtil.showToast("旧密码不能少于6位");
                } else if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
                    ToastUtil.showToast("新密码不能少于6位");
                } else {
                    // modifyPassword takes the new password first and the old one second.
                    modifyPassword(newPassword, oldPassword);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Timber.v("---onClick---" + view);
        switch (view.getId()) {
            case R.id.titlebar_back:
                onBackPressed();
                break;
            case R.id.titlebar_action:
                actionBarActionClick();
                break;
            case R.id.ib_modify_nickname_delete:
                etNickName.setText("");
                break;
            case R.id.tv_school_province://省份列表
                // With no list yet, a tap does nothing while a load runs, and retries only when
                // the province load failed (status 5). Once loaded, it opens the popup with the
                // current province marked.
                if (mProvinceList.size() <= 0) {//初始时，没有获取省份信息
                    if (getLoadStatus() == 5) {//下载省份信息失败
                        requestProvinceList();
                    }
                } else {
                    initSelectStatus(mProvinceList, mShowProvinceBean.id);
                    showPopupWindow(mProvinceList, 1);
                }
                break;
            case R.id.tv_school_city://城市列表
                if (mCityList.size() <= 0) {//初始时，没有获取城市信息
                    // Same rule per level: the city list is retried only after a city failure (6),
                    // and the district list only after a district failure (7).
                    if (getLoadStatus() == 6) {
                        requestCityList();
                    }
                } else {
                    initSelectStatus(mCityList, mShowCityBean.id);
                    showPopupWindow(mCityList, 2);
                }
                break;
            case R.id.tv_school_district:
                if (mDistrictList.size() <= 0) {
                    if (getLoadStatus() == 7) {
                        requestDistrictList();
                    }
                } else {
                    initSelectStatus(mDistrictList, mShowDistrictBean.id);
                    showPopupWindow(mDistrictList, 3);
                }
                break;
            // The status label doubles as a retry button for the failure states 5 to 8; loading
            // states and the "no data" states 9 and 10 ignore taps.
            case R.id.tv_school_status:
                switch (getLoadStatus()) {
                    case 5://下载省份信息失败
                        requestProvinceList();
                        break;
                    case 6://下载城市信息失败
                        requestCityList();
                        break;
                    case 7:
                        requestDistrictList();
                        break;
                    case 8://下载学校信息失败
                        requestSchoolList();
                        break;
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Pending address requests are cancelled on leaving, so their responses no longer drive
        // this screen; save requests are not cancelled here.
        cancelAllRequest();
    }

    @Override
    protected void onResume() {
        Timber.v("---onResume---");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Timber.v("---onPause---");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Timber.v("---onDestroy---");
        super.onDestroy();
    }

    // 0: hide the dialog; 1: show the saving dialog
    private void setDialogState(int state) {
        switch (state) {
            case 0:
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;
            case 1:
                // Hides any dialog already shown, so a repeated save never leaves two dialogs on
                // screen.
                setDialogState(0);
                mDialog = new DoingFixDialog(this);
                ((DoingFixDialog) mDialog).setTip("正在保存");
                mDialog.show();
                break;
        }
    }

    /**
     * Saves either the nickname or the gender. The nickname save passes -1 for gender and the
     * gender save passes null for nickname.
     */
    private void modifyNicknameAndGender(final String nickname, final int gender) {
        // Drops an earlier save still in flight, so only the newest response updates the account.
        VolleyAPI.getInstance().cancelRequest("postEditUserInfo");

        if (MyApplication.getInstance().isLogin()) {
            // ret tells whether the request was queued. The dialog is shown only then, so a false
            // result just toasts and leaves no dialog to dismiss.
            boolean ret = VolleyAPI.getInstance().postEditUserInfo(MyApplication.getInstance().getMyUid(),
                    MyApplication.getInstance().getToken(), nickname, gender,
                    "postEditUserInfo", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Timber.v("---onResponse---" + response);
                            try {
                                JSONObject json = new JSONObject(response);

                                // Any outcome other than a true success flag, including a JSON
                                // exception, falls through to the failure toast below.
                                if (json.getBoolean("sucess")) {
                                    setDialogState(0);
                                    ToastUtil.showToast("保存成功");
                                    // The in-memory account and the stored account row are both
                                    // set from the values the server returns, so a missing field
                                    // becomes an empty string or 0 there.
                                    MyApplication.getInstance().mAccountInfo.realName = json.optString("realname");
                                    MyApplication.getInstance().mAccountInfo.gender = json.optInt("gender");
                                    ContentValues values = new ContentValues();
                                    values.put("real_name", MyApplication.getInstance().mAccountInfo.realName);
                                    values.put("gender", MyApplication.getInstance().mAccountInfo.gender);
                                    AccountDBHelper.getInstance().update(values);

                                    // Notifies other screens of the change before returning result
                                    // 1 and closing.
                                    LoginReceiverHelper.sendBroadcast(ModifyActivity.this, "publictutorsplanpush_modify");
                                    ModifyActivity.this.setResult(1);
                                    ModifyActivity.this.finish();
                                    return;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Reached for a false success flag or a JSON error; the dialog closes
                            // and the screen stays open for another try.
                            setDialogState(0);
                            ToastUtil.showToast("保存失败，请重试");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.v("---onErrorResponse---" + error);
                            setDialogState(0);
                            ToastUtil.showToast("保存失败，请重试");
                        }
                    });

            if (ret) {
                setDialogState(1);
            } else {
                ToastUtil.showToast("网络异常");
            }
        } else {
            ToastUtil.showToast("清先登录账号");
        }
    }

    /**
     * Builds one selectable row per gender string and marks the row whose index equals the stored
     * gender. The row index itself is the gender value sent on click.
     */
    private void initGenderViews() {
        List<BaseBean> dataList = new ArrayList<>();
        String[] genderNames = getResources().getStringArray(R.array.gender_items);
        for (int i = 0; i < genderNames.length; i++) {
            ModifyItemBean bean = new ModifyItemBean();
            bean.name = genderNames[i];
            bean.select = MyApplication.getInstance().getGender() == i;
            dataList.add(bean);
        }

        ModifyAdapter adapter = new ModifyAdapter(this, dataList);
        rvGender.setAdapter(adapter);
        rvGender.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvGender.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL,
                1, ContextCompat.getColor(this, R.color.item_divider)));

        adapter.setOnItemClickListener(mOnRecyclerViewItemClickListener);
    }

    private void initSchoolViews() {
        // The side bar shows the touched letter in tvSideBarDialog and scrolls the school list to
        // the first row whose sort letter matches, ignoring case. A letter with no match leaves
        // the list where it is.
        sbSchoolSideBar.setTextView(tvSideBarDialog);
        sbSchoolSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                Timber.v("---onTouchingLetterChanged---" + s);
                ModifyAdapter adapter = (ModifyAdapter) rvSchool.getAdapter();
                // No school list yet (still loading or failed): nothing to scroll.
                if (adapter == null) {
                    return;
                }
                List<BaseBean> adapterData = adapter.getDataList();
                for (int i = 0; i < adapterData.size(); i++) {
                    if (s.equalsIgnoreCase((adapterData.get(i).sortLetter))) {
                        SortViewUtil.MoveToPosition((LinearLayoutManager) rvSchool.getLayoutManager(), rvSchool, i);
                        break;
                    }
                }
            }
        });

        // The stored address is shown first so the load chain can keep it, because each level
        // falls back to its first entry only when no id is set.
        initShowAddress();

        requestProvinceList();
    }

    /**
     * Currently shown choice per level. An id of 0 or less means unset, which makes the next
     * response pick that list's first entry. The school id is used only to mark the current school
     * row.
     */
    AddressBean mShowProvinceBean = new AddressBean();
    AddressBean mShowCityBean = new AddressBean();
    AddressBean mShowDistrictBean = new AddressBean();
    AddressBean mShowSchoolBean = new AddressBean();

    private void initShowAddress() {
        mShowProvinceBean.id = MyApplication.getInstance().getProvinceId();
        mShowProvinceBean.name = MyApplication.getInstance().getProvinceName();

        mShowCityBean.id = MyApplication.getInstance().getCityId();
        mShowCityBean.name = MyApplication.getInstance().getCityName();

        mShowDistrictBean.id = MyApplication.getInstance().getDistrictId();
        mShowDistrictBean.name = MyApplication.getInstance().getDistrictName();

        mShowSchoolBean.id = MyApplication.getInstance().getSchoolId();
        mShowSchoolBean.name = MyApplication.getInstance().getSchool();

        updateShowAddress();
    }

    /**
     * Only the three address labels are refreshed; the school itself is shown as a marked row in
     * the list.
     */
    private void updateShowAddress() {
        tvSchoolProvince.setText(mShowProvinceBean.name);
        tvSchoolCity.setText(mShowCityBean.name);
        tvSchoolDistrict.setText(mShowDistrictBean.name);
    }

    /**
     * Loaded entries per level, also handed directly to the popups. An empty list means not loaded
     * yet, which onClick uses to choose between retrying and opening the popup.
     */
    List<BaseBean> mProvinceList = new ArrayList<>();
    List<BaseBean> mCityList = new ArrayList<>();
    List<BaseBean> mDistrictList = new ArrayList<>();
    List<BaseBean> mSchoolList = new ArrayList<>();

    /**
     * First link of the load chain. Every address request is cancelled first, so only one level
     * loads at a time and an older level's response does not continue the chain.
     */
    private void requestProvinceList() {
        cancelAllRequest();

        boolean ret = VolleyAPI.getInstance().getDistricts(-1, 1,
                "getDistrictProvince", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.v("---requestProvinceList---response");

                        List<AddressBean> addressList = JsonUtil.parseAddressInfos(response);
                        if (addressList != null) {
                            mProvinceList.clear();
                            mProvinceList.addAll(addressList);
                            // Keeps a stored province. With no saved province, the first entry
                            // returned becomes the shown one before the cities for it are
                            // requested.
                            if (mShowProvinceBean.id <= 0) {
                                mShowProvinceBean.id = mProvinceList.get(0).id;
                                mShowProvinceBean.name = mProvinceList.get(0).name;
                                updateShowAddress();
                            }

                            // Chains on: the city request reads mShowProvinceBean.id, so the
                            // province must be settled before this call.
                            requestCityList();
                        } else {
                            // A null parse result counts as a failure and enables the province
                            // retry (status 5).
                            setLoadStatus(5);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---requestProvinceList---error = " + error.toString());
                        setLoadStatus(5);
                    }
                });

        // Status 1 means loading, and a false ret means the request was not queued, so it goes
        // straight to the failure state. Volley delivers responses later on the main thread, so
        // this status is set before any callback and never overwrites a result.
        if (ret) {
            setLoadStatus(1);
        } else {
            setLoadStatus(5);
        }
    }

    private void requestCityList() {
        // Cities are requested for the province shown at the time of the call.
        final int provinceId = mShowProvinceBean.id;
        cancelAllRequest();

        boolean ret = VolleyAPI.getInstance().getDistricts(provinceId, -1,
                "getDistrictCity", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.v("---requestCityList---response");

                        List<AddressBean> addressList = JsonUtil.parseAddressInfos(response);
                        if (addressList != null) {
                            mCityList.clear();
                            mCityList.addAll(addressList);
                            // A city id of 0 (reset by a new province pick) or a missing stored id
                            // selects the first city.
                            if (mShowCityBean.id <= 0) {
                                mShowCityBean.id = mCityList.get(0).id;
                                mShowCityBean.name = mCityList.get(0).name;
                                updateShowAddress();
                            }

                            requestDistrictList();
                        } else {
                            setLoadStatus(6);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---requestCityList---error = " + error.toString());
                        setLoadStatus(6);
                    }
                });

        if (ret) {
            setLoadStatus(2);
        } else {
            setLoadStatus(6);
        }
    }

    private void requestDistrictList() {
        final int cityId = mShowCityBean.id;
        cancelAllRequest();

        // Districts are requested by passing the city id in the same argument position the city
        // request used for the province id.
        boolean ret = VolleyAPI.getInstance().getDistricts(cityId, -1,
                "getDistrictDistrict", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.v("---requestDistrictList---response");

                        List<AddressBean> addressList = JsonUtil.parseAddressInfos(response);
                        if (addressList != null) {
                            mDistrictList.clear();
                            mDistrictList.addAll(addressList);

                            if (mShowDistrictBean.id <= 0) {
                                mShowDistrictBean.id = mDistrictList.get(0).id;
                                mShowDistrictBean.name = mDistrictList.get(0).name;
                                updateShowAddress();
                            }

                            requestSchoolList();
                        } else {
                            // A null list is inspected once more. An errno of 7013 in the body
                            // ends the chain in the "no district" state (10), which has no retry;
                            // anything else, including a body that is not JSON, is a retryable
                            // failure (7).
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.has("errno") &&
                                        json.getInt("errno") == 7013) {
                                    setLoadStatus(10);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            setLoadStatus(7);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---requestDistrictList---error = " + error.toString());
                        setLoadStatus(7);
                    }
                });

        if (ret) {
            setLoadStatus(3);
        } else {
            setLoadStatus(7);
        }
    }

    private void requestSchoolList() {
        // Schools are filtered by all three shown levels and by the user's stored stage id.
        final int provinceId = mShowProvinceBean.id;
        final int cityId = mShowCityBean.id;
        final int districtId = mShowDistrictBean.id;
        final int stage = MyApplication.getInstance().getStageId();
        cancelAllRequest();

        boolean ret = VolleyAPI.getInstance().getSchools(provinceId, cityId, districtId, stage,
                "getSchool", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.v("---requestSchoolList---response");

                        List<AddressBean> addressList = JsonUtil.parseAddressInfos(response);
                        if (addressList != null) {
                            mSchoolList.clear();
                            mSchoolList.addAll(addressList);
                            // showSchool sorts and marks the list before the status label is
                            // hidden.
                            showSchool();

                            setLoadStatus(0);
                        } else {
                            // As with districts, errno 7013 gives the "no school" state (9), which
                            // has no retry, while other failures can be retried (8).
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.has("errno") &&
                                        json.getInt("errno") == 7013) {
                                    setLoadStatus(9);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            setLoadStatus(8);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.v("---requestSchoolList---error = " + error.toString());
                        setLoadStatus(8);
                    }
                });

        if (ret) {
            setLoadStatus(4);
        } else {
            setLoadStatus(8);
        }
    }

    /**
     * Cancels every address-loading request. Save requests are cancelled under other names and are
     * untouched here.
     */
    private void cancelAllRequest() {
        VolleyAPI.getInstance().cancelRequest("getDistrictProvince");
        VolleyAPI.getInstance().cancelRequest("getDistrictCity");
        VolleyAPI.getInstance().cancelRequest("getDistrictDistrict");
        VolleyAPI.getInstance().cancelRequest("getSchool");
    }

    /**
     * Prepares mSchoolList for display. Sort letters are filled, the list is sorted A to Z and
     * header rows are added, then the row with the current school id is marked. The first load
     * builds the adapter and later loads reset its data.
     */
    private void showSchool() {
        Timber.v("---showSchool---");
        SortViewUtil.filledData(mSchoolList);
        SortViewUtil.sortFromA_Z(mSchoolList);
        SortViewUtil.addHeader(mSchoolList);
        initSelectStatus(mSchoolList, mShowSchoolBean.id);

        if (mSchoolAdapter == null) {
            mSchoolAdapter = new ModifyAdapter(this, mSchoolList);
            rvSchool.setAdapter(mSchoolAdapter);
            rvSchool.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rvSchool.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL,
                    1, ContextCompat.getColor(this, R.color.item_divider)));

            mSchoolAdapter.setOnItemClickListener(mOnRecyclerViewItemClickListener);
        } else {
            mSchoolAdapter.resetDataList(mSchoolList);
        }
    }

    /**
     * Sets select only on rows whose id equals selectId and clears it on the rest. For example,
     * ids 3, 7 and 9 with selectId 7 leave only the middle row selected. Because it changes the
     * beans themselves, the popups and the school list show the mark.
     */
    private static void initSelectStatus(List<BaseBean> list, int selectId) {
        for (BaseBean info : list) {
            info.select = (info.id == selectId);
        }
    }

    /**
     * Saves stage, grade and school together. Grade changes pass -1, -1 and null for the school
     * fields, while a school pick sends the current stage and grade.
     */
    private void modifyStageGradeAndSchool(final int stage, final int grade, final int schoolId,
                                           final int districtId, final String schoolName) {
        VolleyAPI.getInstance().cancelRequest("postSubmitUserInfo");

        if (MyApplication.getInstance().isLogin()) {
            boolean ret = VolleyAPI.getInstance().postSubmitUserInfo(MyApplication.getInstance().getMyUid(),
                    MyApplication.getInstance().getToken(), stage, grade, schoolId, districtId, schoolName,
                    "postSubmitUserInfo", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Timber.v("---modifyStageGradeAndSchool---response");

                            try {
                                JSONObject json = new JSONObject(response);
                                // On ok 1, the data field is decoded and must parse as JSON. A
                                // decoded value that does not parse throws and takes the failure
                                // path, so LoginUtil receives only JSON text.
                                if (json.optInt("ok") == 1) {
                                    String data = json.getString("data");
                                    data = VolleyAPI.dataDecode(data);
                                    Timber.v("---modifyStageGradeAndSchool---data=" + data);
                                    // make sure the decoded data is valid JSON before saving it
                                    new JSONObject(data);
                                    LoginUtil.saveGetUidInfo(data);

                                    LoginReceiverHelper.sendBroadcast(ModifyActivity.this, "publictutorsplanpush_modify");

                                    setDialogState(0);
                                    ToastUtil.showToast("保存成功");
                                    ModifyActivity.this.setResult(1);
                                    ModifyActivity.this.finish();
                                    return;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            setDialogState(0);
                            ToastUtil.showToast("保存失败，请重试");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.v("---modifyStageGradeAndSchool---error=" + error);

                            setDialogState(0);
                            ToastUtil.showToast("保存失败，请重试");
                        }
                    });
            if (ret) {
                setDialogState(1);
            } else {
                ToastUtil.showToast("网络异常");
            }
        } else {
            ToastUtil.showToast("清先登录账号");
        }
    }

    private int mPopupWindowType = 0;//0: dismiss;1: Province; 2: City; 3: District

    /**
     * Opens a full-screen, focusable popup below the school divider that lists one address level.
     * popupWindowType tells the shared item listener which level a clicked position belongs to.
     */
    private void showPopupWindow(List<BaseBean> dataList, int popupWindowType) {
        mPopupWindowType = popupWindowType;

        dismissPopupWindow();

        View root = getLayoutInflater().inflate(R.layout.popup_window_district, null);
        View backgroud = root.findViewById(R.id.popup_window_district_bg);
        // Tapping the background around the list closes the popup without a choice.
        backgroud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPopupDeleteBg)));
        mPopupWindow.setFocusable(true);
        View divider = findViewById(R.id.v_school_divider);
        mPopupWindow.showAsDropDown(divider);
        // Any dismissal resets the type to 0, so later item clicks are read as school picks.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindowType = 0;
            }
        });

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_popup_window_district);
        ModifyAdapter adapter = new ModifyAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL,
                1, ContextCompat.getColor(this, R.color.item_divider)));

        adapter.setOnItemClickListener(mOnRecyclerViewItemClickListener);
    }

    private void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Last state passed to setLoadStatus; onClick reads it to decide which failed level to retry.
     */
    private int mLoadStatus;

    private int getLoadStatus() {
        return mLoadStatus;
    }

    // 0: loaded; 1-4: loading province/city/district/school; 5-8: loading failed; 9: no school; 10: no district
    private void setLoadStatus(int status) {
        Timber.v("---setLoadStatus---status = " + status);
        mLoadStatus = status;
        // Every loading, failure and "no data" state shows the label with its text; only 0 hides
        // it.
        switch (status) {
            case 0:
                tvLoadStatus.setVisibility(View.GONE);
                break;
            case 1:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("获取省份信息中");
                break;
            case 2:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("获取市信息中");
                break;
            case 3:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("获取地区信息中");
                break;
            case 4:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("获取学校信息中");
                break;
            case 5:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("重新获取省份信息");
                break;
            case 6:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("重新获取市信息");
                break;
            case 7:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("重新获取地区信息");
                break;
            case 8:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("重新获取学校信息");
                break;
            case 9:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("暂无学校信息");
                break;
            case 10:
                tvLoadStatus.setVisibility(View.VISIBLE);
                tvLoadStatus.setText("暂无地区信息");
                break;
        }
    }

    /**
     * Builds the grade list as one header row per stage followed by that stage's grades, split
     * from one comma-separated string per stage. Clicked positions therefore count the header rows
     * too.
     */
    private void initGradeViews() {
        List<BaseBean> dataList = new ArrayList<>();
        String[] stageNames = getResources().getStringArray(R.array.stage_items);
        String[] gradeNames = getResources().getStringArray(R.array.grade_items);
        for (int i = 0; i < stageNames.length; i++) {
            ModifyHeaderBean headerBean = new ModifyHeaderBean();
            headerBean.name = stageNames[i];
            headerBean.select = false;
            dataList.add(headerBean);
            String[] stageGradeNames = gradeNames[i].split(",");
            for (int j = 0; j < stageGradeNames.length; j++) {
                ModifyItemBean itemBean = new ModifyItemBean();
                itemBean.name = stageGradeNames[j];
                // Grade ids continue across stages, with the first grade of stages 1, 2 and 3
                // having ids 1, 6 and 10. For example, a stored stage 2 with grade 7 marks the
                // second grade row of stage 2.
                if (MyApplication.getInstance().getStageId() == i + 1) {
                    if (i == 0) {
                        itemBean.select = (MyApplication.getInstance().getGradeId() - j == 1);
                    } else if (i == 1) {
                        itemBean.select = (MyApplication.getInstance().getGradeId() - j == 6);
                    } else if (i == 2) {
                        itemBean.select = (MyApplication.getInstance().getGradeId() - j == 10);
                    }
                } else {
                    itemBean.select = false;
                }
                dataList.add(itemBean);
            }
        }

        ModifyAdapter adapter = new ModifyAdapter(this, dataList);
        rvGrade.setAdapter(adapter);
        rvGrade.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvGrade.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL,
                1, ContextCompat.getColor(this, R.color.item_divider)));

        adapter.setOnItemClickListener(mOnRecyclerViewItemClickListener);
    }

    /**
     * Password change needs a login. On success it only closes the screen; it neither broadcasts
     * nor sets a result.
     */
    private void modifyPassword(final String password, final String oldpassword) {
        VolleyAPI.getInstance().cancelRequest("getChangePassword");

        if (MyApplication.getInstance().isLogin()) {
            boolean ret = VolleyAPI.getInstance().getChangePassword(
                    MyApplication.getInstance().getUserName(), password, oldpassword,
                    "getChangePassword", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Timber.v("---modifyPassword---response = " + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // Success requires a status of "success" in any case. Otherwise a
                                // server errmsg is shown as received, and only a response with
                                // neither key falls to the generic failure toast.
                                if (json.has("status") &&
                                        json.optString("status").equalsIgnoreCase("success")) {
                                    setDialogState(0);
                                    ToastUtil.showToast("保存成功");
                                    finish();
                                    return;
                                } else if (json.has("errmsg")) {
                                    setDialogState(0);
                                    ToastUtil.showToast(json.optString("errmsg"));
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            setDialogState(0);
                            ToastUtil.showToast("保存失败，请重试");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.v("---modifyPassword---error=" + error);
                            setDialogState(0);
                            ToastUtil.showToast("保存失败，请重试");
                        }
                    });
            if (ret) {
                setDialogState(1);
            } else {
                ToastUtil.showToast("网络异常");
            }
        } else {
            ToastUtil.showToast("清先登录账号");
        }
    }

    /**
     * One listener serves the gender, grade, school and popup lists. A position indexes whichever
     * list was clicked and is interpreted through mType and mPopupWindowType.
     */
    private ModifyAdapter.OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener = new ModifyAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Timber.v("---onItemClick---" + position);
            int stage, grade;
            switch (mType) {
                case TYPE_SCHOOL:
                    // Picking a province resets city and district to id 0 and empties the lower
                    // lists, so the chain restarts at cities and each lower level defaults to its
                    // first entry.
                    if (mPopupWindowType == 1) {
                        mShowProvinceBean.id = mProvinceList.get(position).id;
                        mShowProvinceBean.name = mProvinceList.get(position).name;
                        mShowCityBean.id = 0;
                        mShowCityBean.name = "";
                        mShowDistrictBean.id = 0;
                        mShowDistrictBean.name = "";
                        updateShowAddress();
                        mCityList.clear();
                        mDistrictList.clear();
                        mSchoolList.clear();
                        if (mSchoolAdapter != null) {
                            mSchoolAdapter.notifyDataSetChanged();
                        }

                        requestCityList();

                        dismissPopupWindow();
                    } else if (mPopupWindowType == 2) {
                        // A city pick keeps the province, resets only the district and reloads
                        // from districts down.
                        mShowCityBean.id = mCityList.get(position).id;
                        mShowCityBean.name = mCityList.get(position).name;
                        mShowDistrictBean.id = 0;
                        mShowDistrictBean.name = "";
                        updateShowAddress();
                        mDistrictList.clear();
                        mSchoolList.clear();
                        if (mSchoolAdapter != null) {
                            mSchoolAdapter.notifyDataSetChanged();
                        }

                        requestDistrictList();

                        dismissPopupWindow();
                    } else if (mPopupWindowType == 3) {
                        // A district pick keeps the shown school id, so that school stays marked
                        // if it appears in the new list.
                        mShowDistrictBean.id = mDistrictList.get(position).id;
                        mShowDistrictBean.name = mDistrictList.get(position).name;
                        updateShowAddress();
                        mSchoolList.clear();
                        if (mSchoolAdapter != null) {
                            mSchoolAdapter.notifyDataSetChanged();
                        }

                        requestSchoolList();

                        dismissPopupWindow();
                    } else {
                        // With no popup open, the position is a row of the sorted school list; it
                        // is saved with the current stage, grade and shown district.
                        final AddressBean schoolBean = (AddressBean) mSchoolList.get(position);
                        modifyStageGradeAndSchool(MyApplication.getInstance().getStageId(),
                                MyApplication.getInstance().getGradeId(), schoolBean.id,
                                mShowDistrictBean.id, schoolBean.name);
                    }
                    break;
                case TYPE_GRADE:
                    // Positions include the stage header rows. These bounds place headers at 0, 7
                    // and 12, which matches initGradeViews only when the first stage has six
                    // grades and the second has four. For example, position 8 gives stage 2, grade
                    // 6 (the id marked for the first grade of stage 2), and position 13 gives
                    // stage 3, grade 10.
                    if (position <= 6) {
                        stage = 1;
                        grade = position - 0;
                    } else if (position <= 11) {
                        stage = 2;
                        grade = position - 2;
                    } else {
                        stage = 3;
                        grade = position - 3;
                    }

                    modifyStageGradeAndSchool(stage, grade, -1, -1, null);
                    break;
                case TYPE_GENDER:
                    // Only the first two rows are sent, with a null nickname and the row index as
                    // gender.
                    if (position == 0 || position == 1) {
                        modifyNicknameAndGender(null, position);
                    }

                    break;
            }
        }
    };
}
