/*
 * Shows the logged-in user's profile and lets each field be edited. The avatar goes through the
 * camera or gallery, then EditHeadActivity, and is shown from the path that activity returns. Nick
 * and signature come back from their own editing activities and are only copied into the entity
 * and labels. Birthday, sex and area are written into the shared userEntity first, then sent with
 * ProfileProtocol and a type code. mHandler refreshes the matching label and the remembered
 * old_sex or old_city only when that request succeeds, so after a failure the entity already holds
 * the new value while the label keeps the old one.
 */
package com.belroria.eliveandroid.myself.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Constant;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.entity.UserInfoEntity;
import com.belroria.eliveandroid.myself.procotol.ProfileProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.DialogUtils;
import com.belroria.eliveandroid.utils.FileUtils;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.utils.UserUtil;
import com.belroria.eliveandroid.view.ActionSheetDialog;
import com.belroria.eliveandroid.view.RoundImageView;
import com.belroria.eliveandroid.view.picker.CityPickerDialog;
import com.belroria.eliveandroid.view.picker.ScrollerNumberPicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ProfileActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private String TAG = ProfileActivity.class.getSimpleName();
    private RoundImageView iv_head;
    private ImageView iv_back;
    private TextView tv_nick, tv_sign, tv_birthday, tv_sex, tv_area;
    private RelativeLayout rl_head, rl_nick, rl_birth, rl_sex, rl_area;
    private LinearLayout rl_sign;
    private File takePhotoFile;
    /**
     * Value chosen in the sex picker but not yet saved; reset after each save so an unscrolled
     * picker falls back to the preselected entry.
     */
    private String sex;
    /**
     * Birthday in milliseconds, parsed from userEntity.birth; it seeds the date dialog and is the
     * value a newly picked date is compared against.
     */
    private long birth;
    /**
     * Two kinds of codes: BIRTH, SEX and AREA go to ProfileProtocol as the update type and come
     * back in msg.arg1, while EDIT_NICK, EDIT_SIGN, TAKE_PHOTO, PHOTO, EDIT_HEAD and
     * CITY_PICKER_REQUEST are request codes matched in onActivityResult; the two are checked in
     * separate switches.
     */
    public static final int NICK = 2;
    public static final int SIGN = 3;
    public static final int PHOTO = 4;
    public static final int BIRTH = 4;
    public static final int SEX = 5;
    public static final int AREA = 6;
    public static final int EDIT_HEAD = 7;
    public static final int EDIT_NICK = 1;
    public static final int EDIT_SIGN = 2;
    public static final int TAKE_PHOTO = 3;
    public static final int CITY_PICKER_REQUEST = 500;

    private String userid;
    private UserInfoEntity userEntity;
    DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        UserUtil userUtil = Deeper.getInstance().mUser;
        userEntity = userUtil.getUserEntity();
        // String form of the user id, which ProfileProtocol receives as its first argument.
        userid = "" + userUtil.getUserid();
        // The camera's file, kept while the screen was recreated behind the camera.
        if (savedInstanceState != null)
            takePhotoFile = (File) savedInstanceState.getSerializable("takePhotoFile");
        initView();
        // Without an entity the labels stay empty and options is not built.
        if (userEntity != null) {
            setData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending camera file, or null when no photo is in progress.
        outState.putSerializable("takePhotoFile", takePhotoFile);
    }

    private void initView() {
        iv_head = (RoundImageView) findViewById(R.id.img_header);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_sign = (TextView) findViewById(R.id.tv_signature);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_area = (TextView) findViewById(R.id.tv_area);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        rl_sign = (LinearLayout) findViewById(R.id.rl_signature);
        rl_birth = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        addListener();
    }

    private void addListener() {
        iv_back.setOnClickListener(this);
        rl_head.setOnClickListener(this);
        rl_nick.setOnClickListener(this);
        rl_sign.setOnClickListener(this);
        rl_birth.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_area.setOnClickListener(this);
    }

    private void setData() {
        // Falls back to the default header icon when the head URL is empty or fails to load; the
        // same options are reused when a newly cropped avatar is displayed.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_header)
                .showImageOnFail(R.drawable.icon_header).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(userEntity.head, iv_head, options);

        tv_nick.setText(userEntity.nick);
        tv_sign.setText(userEntity.sign);
        birth = DateUtil.getLong(userEntity.birth);
        // Shows the age, a suffix, a space and the constellation, all derived from the parsed
        // birth millis.
        String birthday = DateUtil.getAge(birth) + "岁 " + DateUtil.getConstellation(birth);
        tv_birthday.setText(birthday);

        old_sex = userEntity.sex;
        tv_sex.setText(old_sex);
        if (!StringUtils.isEmpty(userEntity.prov)) {
             // Kept as "province city" with a space for the city picker, while the label joins the
             // two with a dash; with no province old_city stays empty.
             old_city = userEntity.prov + " " + userEntity.city;
            tv_area.setText(userEntity.prov + "—" + userEntity.city);
        }

    }
    /**
     * Last area and sex the server accepted, updated only in mHandler on success; they seed the
     * city picker and let a save with no change be rejected locally.
     */
    private String old_city = "";
    private String old_sex = "";
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Result code 200 is returned whenever the user leaves with the back button,
                // whether or not anything was changed.
                setResult(200);
                this.finish();
                break;
            case R.id.rl_head:
                setHeader();
                break;
            case R.id.rl_nick:
                Intent intent = new Intent(this, EditNickActivity.class);
                if (userEntity != null)
                    intent.putExtra("entity", userEntity);
                startActivityForResult(intent, EDIT_NICK);
                break;
            case R.id.rl_sex:
                selectSex();
                break;
            case R.id.rl_birthday:
                //生日
                Calendar calendar = Calendar.getInstance();
                // The dialog opens on the current birthday taken from birth.
                calendar.setTimeInMillis(birth);
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence +1; picking 5 March 1990 gives
                        // month index 2 and builds "1990-03-05 00:00:00".
                        String newbirth = year + "-" + getDate(monthOfYear + 1) + "-" + getDate(dayOfMonth)
                                + " 00:00:00";
                        long lnewbirth = DateUtil.getLong(newbirth);
                        // Comparing millis rather than strings catches a date picked equal to the
                        // stored one, which then only shows a toast.
                        if(lnewbirth!=birth) {
                            if (userEntity != null) {
                                // The entity is changed before the request; birth itself is
                                // refreshed only when the BIRTH update succeeds.
                                userEntity.birth = newbirth;
                                getHttpData(BIRTH);
                            }
                        }else {
                            ToastUtils.showStringToast(ProfileActivity.this,"没有修改生日");
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                Window window = datePickerDialog.getWindow();
                // Places the date dialog at the bottom of the screen at full width.
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                datePickerDialog.show();
                break;
            case R.id.rl_area:
                Intent intent_city = new Intent(this, CityPickerDialog.class);
                intent_city.putExtra("city", old_city);
                startActivityForResult(intent_city, CITY_PICKER_REQUEST);
                break;
            case R.id.rl_signature:
                Intent intent_sign = new Intent(this, EditSignActivity.class);
                if (userEntity != null)
                    intent_sign.putExtra("entity", userEntity);
                startActivityForResult(intent_sign, EDIT_SIGN);
                break;
        }
    }

    private String getDate(int date) {
        // Pads one-digit values with a leading zero, e.g. 3 gives "03" and 12 gives "12", to fit
        // the yyyy-MM-dd form parsed by DateUtil.getLong.
        return date < 10 ? "0" + date : date + "";
    }

    private void setHeader() {
        new ActionSheetDialog(this).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("手机拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        if (FileUtils.isExternalStorageAvailable()) {
                            // The file name uses the current time in milliseconds, so each capture
                            // gets a fresh file under Constant.PIC_IMAGE.
                            takePhotoFile = new File(Constant.PIC_IMAGE, System.currentTimeMillis() + ".jpg");
                            takePhotoFile.delete();
                            if (!takePhotoFile.exists()) {
                                try {
                                    takePhotoFile.createNewFile();
                                } catch (IOException e) {
                                    MyLog.printStackTrace(e);
                                    // On failure only a toast is shown; the camera is still
                                    // launched with the same target file.
                                    ToastUtils.showStringToast(ProfileActivity.this, R.string.toast_photo_error);
                                }
                            }
                            Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full image to this file; the TAKE_PHOTO result
                            // reads the path from takePhotoFile, not from the returned intent.
                            takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                            startActivityForResult(takePicIntent, TAKE_PHOTO);
                        } else {
                            ToastUtils.showStringToast(ProfileActivity.this, R.string.toast_photo_sd);
                        }

                        // 创建保存拍照的文件夹
                        File savePath = new File(Constant.PIC_IMAGE);
                        if (!savePath.exists()) {
                            // Runs after the camera attempt on both branches, so the folder exists
                            // for later captures.
                            savePath.mkdirs();
                        }
                    }
                }).addSheetItem("选择相册图片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chosen image comes back as a content or file URI in the PHOTO branch of
                // onActivityResult.
                startActivityForResult(intent, PHOTO);
            }
        }).show();
    }

    private void selectSex() {
        final ArrayList<String> data = new ArrayList<String>();
        // Index 0 and 1 of this list are what sexPicker.getSelected() indexes into.
        data.add("女");
        data.add("男");
        View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.dialog_picker_sex, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_save);
        final Dialog dialog = DialogUtils.getDialog(ProfileActivity.this, view);
        final ScrollerNumberPicker sexPicker = (ScrollerNumberPicker) view.findViewById(R.id.sex);
        sexPicker.setData(data);
        // Preselects index 1, the same value the save button uses when nothing was scrolled.
        sexPicker.setDefault(1);
        sexPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {
                // Only a finished scroll records a choice; selecting() is left empty, so
                // intermediate positions are ignored.
                sex = data.get(sexPicker.getSelected());
            }

            @Override
            public void selecting(int id, String text) {
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty value means the picker was never scrolled, so the preselected entry is
                // used.
                if (StringUtils.isEmpty(sex))
                    sex = "男";
                // old_sex is the last value the server accepted, so saving the unchanged value
                // sends no request.
                if(!sex.equals(old_sex)) {
                if (userEntity != null) {
                    userEntity.sex = sex;
                    getHttpData(SEX);
                }
                }else {
                    ToastUtils.showStringToast(ProfileActivity.this,"没有修改性别");
                }
                dialog.dismiss();
                // Resets the pending choice so the next dialog starts from the same default.
                sex = "男";
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child returns early; every other branch reads data or takePhotoFile as
        // present.
        if (resultCode == RESULT_CANCELED)
            return;
        switch (requestCode) {
            case EDIT_NICK:
                String nick = data.getStringExtra("nick");
                // Nick and signature are only copied into the entity and label here; no
                // ProfileProtocol request is made for them in this class.
                userEntity.nick = nick;
                tv_nick.setText(nick);
                break;
            case EDIT_SIGN:
                String sign = data.getStringExtra("sign");
                userEntity.sign = sign;
                tv_sign.setText(sign);
                break;
            case PHOTO:
                try {
                    String filepath = "";
                    Uri imageUri = data.getData();
                    // URIs that already contain the emulated-storage path are read as file paths;
                    // others are resolved through the MediaStore DATA column.
                    if (!imageUri.toString().contains("storage/emulated")) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // 好像是android多媒体数据库的封装接口，具体的看Android文档
                        Cursor cursor = managedQuery(imageUri, proj, null, null, null);
                        // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                        cursor.moveToFirst();
                        // 最后根据索引值获取图片路径
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        filepath = cursor.getString(column_index);
                    } else {
                        filepath = Uri.decode(data.getDataString()).substring(7);
                    }
                    Intent intent = new Intent(this, EditHeadActivity.class);
                    intent.putExtra("path", filepath);
                    startActivityForResult(intent, EDIT_HEAD);

                } catch (Exception e) {
                    // Any failure while resolving the path is only logged, and the crop screen is
                    // not opened.
                    MyLog.printStackTrace(e);
                }
                break;
            case TAKE_PHOTO:
                // After recreation behind the camera this file comes from the saved instance
                // state.
                String filePath = takePhotoFile.getPath();
                Intent intent = new Intent(this, EditHeadActivity.class);
                intent.putExtra("path", filePath);
                startActivityForResult(intent, EDIT_HEAD);
                break;
            case EDIT_HEAD:
                String path = data.getStringExtra("path");
                if (userEntity != null)
                    userEntity.head = path;
                // The avatar is shown from the returned path; this branch sends no request.
                ImageLoader.getInstance().displayImage(path, iv_head,options);
                break;
            case CITY_PICKER_REQUEST:
                String prov = data.getStringExtra("prov");
                String city = data.getStringExtra("city");
                if (userEntity != null){
                    userEntity.prov = prov;
                    userEntity.city = city;
                    // Only the area update shows a progress bar before sending; the failure branch
                    // and getHttpData both hide it again.
                    showProgressBar();
                    getHttpData(AREA);
                }
                break;
            default:
                break;
        }
    }

    // 网络请求--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ProfileProtocol.SUCCESS:
                    // arg1 carries the type code given to ProfileProtocol, telling which label to
                    // refresh.
                    switch (msg.arg1) {
                        case BIRTH:
                            hideProgressBar();
                            // Re-parses the saved string so the next picked date is compared
                            // against the new birthday.
                            birth = DateUtil.getLong(userEntity.birth);
                            String birthday = DateUtil.getAge(birth) + "岁 ";
                            tv_birthday.setText(birthday + DateUtil.getConstellation(birth));
                            break;
                        case SEX:
                            // Recording the accepted sex lets the next unchanged save be caught in
                            // selectSex.
                            old_sex = userEntity.sex;
                            tv_sex.setText(userEntity.sex);
                            break;
                        case AREA:
                            hideProgressBar();
                            // Rebuilt in the same space-separated form the city picker receives.
                            old_city = userEntity.prov + " " + userEntity.city;
                            tv_area.setText(userEntity.prov + "—" + userEntity.city);
                            break;
                    }
                    break;
                case ProfileProtocol.FAIL:
                    // The entity keeps the rejected value while the labels still show the previous
                    // one.
                    hideProgressBar();
                    ToastUtils.showStringToast(ProfileActivity.this, "修改失败");
                    break;
                default:
                    break;
            }
        }
    };

    private void getHttpData(int type) {
        if (CommonUtils.hasNetWork(this)) {
            // Sends the whole entity along with the type of change; the reply arrives in mHandler.
            new ProfileProtocol(userid, type, userEntity, mHandler).execute();
        } else {
            // Without a network nothing is sent, and any progress bar shown by the caller is
            // hidden.
            hideProgressBar();
            ToastUtils.showStringToast(this, "请检查您的网络接连状态");
        }
    }

}
