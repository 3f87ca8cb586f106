/*
 * Runs an appointment-booking form. The patient is loaded on every resume, and each other field is
 * picked in a child screen started for a result; the values come back through onActivityResult
 * into text views and two AVObject fields. Submitting checks login, then membership, then the
 * required fields in a fixed order, then card validity and remaining count. Only then does order()
 * show a confirmation dialog and save through AppointmentAPI. The text views hold the form's
 * state: the checks read their emptiness, and a successful save or a local "logout" broadcast
 * clears them together with the stored hospital and department objects.
 */
package com.telrinex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.AppointmentAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.utils.CommonUtils;
import com.telrinex.utils.DensityUtil;
import com.telrinex.view.detail.ChooseDateActivity;
import com.telrinex.view.detail.ChooseHospitalActivity;
import com.telrinex.view.detail.ChooseRoomActivity;
import com.telrinex.view.detail.JoinWVActivity;
import com.telrinex.view.detail.PatientDescActivity;
import com.telrinex.view.detail.PatientNumberActivity;
import com.telrinex.view.detail.PatientPhoneActivity;
import com.telrinex.view.enter.BaseFragment;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.view.myCenter.AppointmentDetailActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;
import com.telrinex.widget.switchButton.SwitchButton;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Acts as the click listener for the banner, every picker row and the submit button, and
 * dispatches on the view id in onClick.
 */
public class Tab0Fragment extends BaseFragment implements View.OnClickListener {


    /**
     * Created at construction, so registerReceiver normally finds it non-null and registers this
     * same instance, which onDestroy later unregisters.
     */
    private MsgReceiver mRecv = new MsgReceiver();

    /**
     * Obtained in onCreateView before registerReceiver runs, because both register and unregister
     * go through it.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Shared by every click branch and dialog listener; each assignment replaces the previous
     * intent before it is started.
     */
    Intent mIntent;

    private View mRootView;
    private RelativeLayout mTab0Banner;
    private SwitchButton detailNumStatusSB;
    private RelativeLayout mItemChooseHospital;
    private RelativeLayout mItemChooseRoom;
    private RelativeLayout mItemChooseDate;
    private RelativeLayout mItemPatientNum;
    private RelativeLayout mItemPatientPhone;
    private RelativeLayout mItemPatientDesc;
    private TextView mSubmit;

    private LinearLayout need_doctor;
    private TextView selected_patient;
    private TextView selected_hospital;
    private TextView selected_room;
    private TextView selected_time;
    private TextView set_cardId;
    private TextView set_cardPhone;
    private TextView set_cardDesc;
    private EditText doc_name;

    private RelativeLayout mItemChooseDoc;
    private AVUser currentUser;

    /**
     * Set only by result code 100 and cleared by a successful save or a logout broadcast. It is
     * handed to the department picker and to saveOrder.
     */
    private AVObject mHospitalAVObject;
    /**
     * Set by result code 101 or by the department query for the recommended hospital, then passed
     * to saveOrder.
     */
    private AVObject mDepartAVObject;

    private CommonTitleBarLayout titleBar;
    /**
     * Reused for every dialog this fragment shows. Each listener dismisses whatever md holds when
     * it is clicked, so a later assignment changes which dialog gets dismissed.
     */
    private MDialog md;
    private MDialog waitDialog;
    /**
     * Filled only by the successful fetch in onResume; judgeCanOrder reads its level and remaining
     * count, and order() reads its name, phone and ID card number.
     */
    private YjkUserBean mYjkUserBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab0, container, false);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        registerReceiver();
        initViews(mRootView);
        return mRootView;
    }

    /**
     * Listens only for the "logout" action, and only intents sent through LocalBroadcastManager in
     * this app reach it.
     */
    private void registerReceiver() {
        if (mRecv == null) { // 最好先检查一下
            mRecv = new MsgReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("logout");
        // 动态注册
        mLocalBroadcastManager.registerReceiver(mRecv, intentFilter);
    }

    /**
     * Called from onDestroy to undo the registration made in onCreateView.
     */
    private void unregisterReceiver() {
        if (mRecv != null) {
            mLocalBroadcastManager.unregisterReceiver(mRecv);
        }
    }


    /**
     * Looks up the form views, wires the click listeners and the switch listener, and sizes the
     * banner. mItemChooseDoc gets no click listener and is only shown or hidden later.
     */
    private void initViews(View mRootView) {
        mTab0Banner = (RelativeLayout) mRootView.findViewById(R.id.tab0_banner);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTab0Banner.getLayoutParams();
        // Keeps the banner at a 640:200 width-to-height ratio. For a 1080-pixel-wide screen, 1080
        // * 200 = 216000, and 216000 / 640 = 337 after integer division. Multiplying first avoids
        // losing the fraction early.
        lp.height = DensityUtil.getWidthPixels(getActivity()) * 200 / 640;
        mTab0Banner.setLayoutParams(lp);
        mTab0Banner.setOnClickListener(this);

        detailNumStatusSB = (SwitchButton) mRootView.findViewById(R.id.detailNumStatusSB);
        // Runs before the listener below is attached, so this reset does not trigger the
        // hide-and-clear branch.
        detailNumStatusSB.setChecked(false);


        mItemChooseHospital = (RelativeLayout) mRootView.findViewById(R.id.item_choose_hospital);
        mItemChooseHospital.setOnClickListener(this);

        mItemChooseRoom = (RelativeLayout) mRootView.findViewById(R.id.item_choose_room);
        mItemChooseRoom.setOnClickListener(this);

        mItemChooseDate = (RelativeLayout) mRootView.findViewById(R.id.item_choose_date);
        mItemChooseDate.setOnClickListener(this);

        mItemPatientNum = (RelativeLayout) mRootView.findViewById(R.id.item_set_cardId);
        mItemPatientNum.setOnClickListener(this);

        mItemPatientPhone = (RelativeLayout) mRootView.findViewById(R.id.item_set_cardPhone);
        mItemPatientPhone.setOnClickListener(this);

        mItemPatientDesc = (RelativeLayout) mRootView.findViewById(R.id.item_set_desc);
        mItemPatientDesc.setOnClickListener(this);

        mItemChooseDoc = (RelativeLayout) mRootView.findViewById(R.id.item_choose_doc);

        mSubmit = (TextView) mRootView.findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);

        selected_patient = (TextView) mRootView.findViewById(R.id.selected_patient);
        selected_hospital = (TextView) mRootView.findViewById(R.id.selected_hospital);
        selected_room = (TextView) mRootView.findViewById(R.id.selected_room);
        selected_time = (TextView) mRootView.findViewById(R.id.selected_time);
        doc_name = (EditText) mRootView.findViewById(R.id.doc_name);
        need_doctor=(LinearLayout)mRootView.findViewById(R.id.need_doctor);

        set_cardId = (TextView) mRootView.findViewById(R.id.set_cardId);
        set_cardPhone = (TextView) mRootView.findViewById(R.id.set_cardPhone);
        set_cardDesc = (TextView) mRootView.findViewById(R.id.set_desc);

        //指定名医切换switchbutton切换开关
        detailNumStatusSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on clears the chosen time; judgeCanOrder then skips the time
                // check. Turning it off clears the doctor name, so order() prints the placeholder
                // for it.
                if (isChecked) {
                    need_doctor.setVisibility(View.VISIBLE);
                    selected_time.setText("");
                } else {

                    need_doctor.setVisibility(View.GONE);
                    doc_name.setText("");
                    CommonUtils.HideKeyboard(doc_name);

                }
            }
        });

        titleBar = (CommonTitleBarLayout) mRootView.findViewById(R.id.titleBar);
        // The title bar action opens the customer-service call dialog.
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        md = CreateDialog.waitingDialog(getActivity());
        // The patient is fetched again on every resume, and the waiting dialog is dismissed when
        // it arrives or the fetch fails.
        APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
            @Override
            public void accept(YjkUserBean yjkUserBean) throws Exception {
                // The stored bean drives the later membership and count checks. Its name fills
                // selected_patient, which is the first field judgeCanOrder requires.
                mYjkUserBean = yjkUserBean;
                selected_patient.setText(yjkUserBean.name);
                md.dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                md.dismiss();
                new MyToast(getActivity()).showinfo("加载失败");
            }
        });

    }

    /**
     * The info dialog has two buttons: the first only dismisses, and the second starts an
     * ACTION_CALL intent, which places the call directly rather than opening the dialer.
     */
    private void ask() {
        md = CreateDialog.infoDialog(getActivity(), "客服电话", "4001234567", "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
                startActivity(it);
                md.dismiss();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_choose_hospital:
                mIntent = new Intent(getActivity(), ChooseHospitalActivity.class);
                startActivityForResult(mIntent, 1);
                break;
            case R.id.item_choose_room:
                // The department picker needs the hospital object. The hospital text is used as
                // the guard because result 100 sets it together with mHospitalAVObject.
                if (!TextUtils.isEmpty(selected_hospital.getText())) {
                    mIntent = new Intent(getActivity(), ChooseRoomActivity.class);
                    mIntent.putExtra("hospital_choose", mHospitalAVObject);
                    startActivityForResult(mIntent, 1);
                } else {
                    new MyToast(getActivity()).showinfo("请选择医院");
                }

                break;
            case R.id.item_choose_date:
                mIntent = new Intent(getActivity(), ChooseDateActivity.class);

                startActivityForResult(mIntent, 1);

                break;
            case R.id.item_set_cardId:
                mIntent = new Intent(getActivity(), PatientNumberActivity.class);
                // The current text is sent under "num" so the child screen receives what the form
                // shows now; the same pattern follows for phone and description.
                mIntent.putExtra("num",set_cardId.getText().toString());
                startActivityForResult(mIntent, 1);
                break;
            case R.id.item_set_cardPhone:
                mIntent = new Intent(getActivity(), PatientPhoneActivity.class);
                mIntent.putExtra("phone", set_cardPhone.getText().toString());
                startActivityForResult(mIntent, 1);
                break;
            case R.id.item_set_desc:
                mIntent = new Intent(getActivity(), PatientDescActivity.class);
                mIntent.putExtra("desc",set_cardDesc.getText().toString());
                startActivityForResult(mIntent, 1);
                break;
            case R.id.submit:
                // Submitting requires a logged-in AVUser. Without one, the dialog offers the login
                // screen, and the form keeps its values.
                if (AVUser.getCurrentUser() == null) {
                    md = CreateDialog.alertDialog(getActivity(), "您还未登录", "登录", "再看看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(mIntent);
                            md.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            md.dismiss();
                        }
                    });
                } else {
                    judgeCanOrder();
                }
                break;
            case R.id.tab0_banner:
                // The banner uses the same login gate, then opens JoinWVActivity, the same screen
                // the non-member dialog in judgeCanOrder opens.
                if (AVUser.getCurrentUser() == null) {
                    md = CreateDialog.alertDialog(getActivity(), "您还未登录", "登录", "再看看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(mIntent);
                            md.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            md.dismiss();
                        }
                    });
                } else {
                    mIntent = new Intent(getActivity(), JoinWVActivity.class);
                    startActivity(mIntent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs the checks in a fixed order: membership, then each form field, then card validity, then
     * level and remaining count. The first failing check shows its toast or dialog and stops, so
     * only one message appears per tap.
     */
    private void judgeCanOrder() {

        if (!APIManager.getAPI(UserAPI.class).isVip()) {

            md = CreateDialog.alertDialog(getActivity(), "您并非我们的会员，申请成为会员后才能预约医生。", "申请会员"
                    , "再看看", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIntent = new Intent(getActivity(), JoinWVActivity.class);
                    startActivity(mIntent);
                    md.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                }
            });

        } else {

            if (TextUtils.isEmpty(selected_patient.getText())) {

                new MyToast(getActivity()).showinfo("请选择患者");

            } else if (TextUtils.isEmpty(selected_hospital.getText())) {

                new MyToast(getActivity()).showinfo("请选择医院");

            } else if (TextUtils.isEmpty(selected_room.getText())) {

                new MyToast(getActivity()).showinfo("请选择科室");

            } else if (!detailNumStatusSB.isChecked() && TextUtils.isEmpty(selected_time.getText()) && selected_time.isShown()) {

                new MyToast(getActivity()).showinfo("请选择时间");

            } else if (TextUtils.isEmpty(set_cardDesc.getText())) {

                new MyToast(getActivity()).showinfo("请描述你的病情");

            } else if (detailNumStatusSB.isChecked() && TextUtils.isEmpty(doc_name.getText())) {

                new MyToast(getActivity()).showinfo("请填写医生姓名");

            } else {
                // The keyboard opened by the doctor-name field is closed before any dialog is
                // shown.
                CommonUtils.HideKeyboard(doc_name);
                // VIP4 不受剩余预约次数限制
                if (!APIManager.getAPI(UserAPI.class).isInValidTime()) {

                    md = CreateDialog.alertDialog(getActivity(), "您的会员卡已过期，请联系客服4001234567", "联系客服"
                            , "我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
                            startActivity(it);
                            md.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            md.dismiss();
                        }
                    });
                } else if ("VIP4".equals(mYjkUserBean.level)) {
                    order();
                } else {
                    // Only a count of exactly 0 blocks the order; any other value, such as 3, goes
                    // on to order().
                    if (mYjkUserBean._ref_members.getInt("leftOrderCount") == 0) {
                        md = CreateDialog.alertDialog(getActivity(), "该患者的预约服务次数已使用完，请联系客服4001234567", "联系客服"
                                , "我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
                                startActivity(it);
                                md.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                            }
                        });
                    }else{
                        order();
                    }
                }
            }
        }

    }


    /**
     * Builds a multi-line summary with one labelled row per value. An empty doctor name, hospital,
     * card number or card phone is shown as a placeholder, while the patient's name, phone and ID
     * card come from mYjkUserBean. The order is saved only after the user taps confirm.
     */
    private void order() {
        StringBuilder sb = new StringBuilder();
        sb.append("就诊时间：");
        sb.append(selected_time.getText().toString());
        sb.append("\n");
        sb.append("就诊医师：");
        sb.append(TextUtils.isEmpty(doc_name.getText().toString()) ? "无" : doc_name.getText().toString());
        sb.append("\n");
        sb.append("就诊医院：");
        sb.append(TextUtils.isEmpty(selected_hospital.getText()) ? "无" : selected_hospital.getText().toString());
        sb.append("\n");
        sb.append("就诊病人：");
        sb.append(mYjkUserBean.name);
        sb.append("\n");
        sb.append("联系方式：");
        sb.append(mYjkUserBean.phoneNum);
        sb.append("\n");
        sb.append("身  份  证：");
        sb.append(mYjkUserBean.idCardNum);
        sb.append("\n");
        sb.append("就诊卡号码：");
        sb.append(TextUtils.isEmpty(set_cardId.getText()) ? "无" : set_cardId.getText().toString());
        sb.append("\n");
        sb.append("就诊卡预留电话：");
        sb.append(TextUtils.isEmpty(set_cardPhone.getText()) ? "无" : set_cardPhone.getText().toString());
        sb.append("\n");
        sb.append("病情描述：");
        sb.append(set_cardDesc.getText().toString());


        md = CreateDialog.infoDialog(getActivity(), "预约信息核对", sb.toString(), "确认", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
                // Held in its own field rather than md, so the reference dismissed when the save
                // ends is not replaced by another dialog assigned to md.
                waitDialog = CreateDialog.waitingDialog(getActivity());
                // Passes the two stored objects and the current form texts in this order; the
                // department text goes as a separate string alongside mDepartAVObject.
                APIManager.getAPI(AppointmentAPI.class)
                        .saveOrder(
                                mHospitalAVObject,
                                mDepartAVObject,
                                selected_room.getText().toString(),
                                doc_name.getText().toString(),
                                set_cardId.getText().toString(),
                                set_cardPhone.getText().toString(),
                                set_cardDesc.getText().toString(),
                                selected_time.getText().toString()
                        ).subscribe(new Consumer<AVObject>() {
                    @Override
                    public void accept(AVObject order) throws Exception {
                        // Clears every form field and both objects, so the next booking starts
                        // empty. The patient name is refilled by the fetch on the next onResume.
                        selected_patient.setText("");
                        selected_hospital.setText("");
                        selected_room.setText("");
                        selected_time.setText("");
                        doc_name.setText("");
                        set_cardId.setText("");
                        set_cardPhone.setText("");
                        set_cardDesc.setText("");
                        mHospitalAVObject = null;
                        mDepartAVObject = null;
                        // The saved order object is passed to the detail screen, and the waiting
                        // dialog is dismissed.
                        Intent intent = new Intent(getActivity(), AppointmentDetailActivity.class);
                        intent.putExtra("order", order);
                        startActivity(intent);
                        waitDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The form keeps its fields, so the user can submit again.
                        waitDialog.dismiss();
                        new MyToast(getActivity()).showinfo("预约失败");
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 100:
                mHospitalAVObject = data.getParcelableExtra("hospital");
                selected_hospital.setText(mHospitalAVObject.getString("name"));

                // A hospital named exactly "推荐医院" disables the named-doctor switch and hides and
                // clears the doctor and date rows. Its department is then fetched rather than
                // picked.
                if (mHospitalAVObject.getString("name").equals("推荐医院")) {

                    detailNumStatusSB.setChecked(false, false);
                    detailNumStatusSB.setEnabled(false);
                    mItemChooseDoc.setVisibility(View.GONE);
                    need_doctor.setVisibility(View.GONE);
                    doc_name.setText("");
                    mItemChooseDate.setVisibility(View.GONE);
                    selected_time.setText("");

                    // Finds Department objects whose inHospital points to the chosen hospital. The
                    // first result becomes mDepartAVObject, and its first subDepartments entry
                    // fills the room. On an error the room text stays as it was.
                    AVQuery<AVObject> query = new AVQuery<>("Department");
                    query.whereEqualTo("inHospital", mHospitalAVObject);
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e == null) {
                                mDepartAVObject = list.get(0);
                                selected_room.setText((String) mDepartAVObject.getList("subDepartments").get(0));
                            }
                        }
                    });
                } else {

                    // Any other hospital restores the date row, the doctor row and the switch, and
                    // clears the room text so a department picked for the previous hospital is not
                    // shown.
                    mItemChooseDate.setVisibility(View.VISIBLE);
                    selected_time.setEnabled(true);
                    detailNumStatusSB.setEnabled(true);
                    mItemChooseDoc.setVisibility(View.VISIBLE);
                    selected_room.setText("");
                }


                break;
            case 101:
                mDepartAVObject = data.getParcelableExtra("depart");
                selected_room.setText(data.getStringExtra("room"));
                break;
            case 102:
                selected_time.setText(data.getStringExtra("time"));
                break;

            case 104:
                set_cardId.setText(data.getStringExtra("patientnums"));
                break;
            case 105:
                set_cardPhone.setText(data.getStringExtra("patientphone"));
                break;
            case 106:
                set_cardDesc.setText(data.getStringExtra("patientdesc"));
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * 接收退出登录广播的BroadcastReceiver
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the same fields and objects as a successful save, so a new login does not see
            // the previous user's form.
            if (intent.getAction().equals("logout")) {
                selected_patient.setText("");
                selected_hospital.setText("");
                selected_room.setText("");
                selected_time.setText("");
                doc_name.setText("");
                set_cardId.setText("");
                set_cardPhone.setText("");
                set_cardDesc.setText("");
                mHospitalAVObject = null;
                mDepartAVObject = null;
            }
        }
    }

}
