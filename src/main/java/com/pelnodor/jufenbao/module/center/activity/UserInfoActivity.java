/*
 * Shows and edits the signed-in user's profile. On create it loads the profile over HTTP and fills
 * the text views. The title-bar label switches between view mode and edit mode through the shared
 * viewMode flag. In edit mode, row taps open pickers (sex, age band, industry fetched from the
 * server, province and city read from a raw JSON resource) or a photo dialog whose result is scaled,
 * PNG-compressed and Base64-encoded into file. Saving checks that every text field is filled, then
 * posts the fields as JSON. On success the screen returns to view mode and reloads the profile.
 */
package com.pelnodor.jufenbao.module.center.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.base.BaseActivity;
import com.pelnodor.jufenbao.base.ExitApplication;
import com.pelnodor.jufenbao.module.center.model.UserInfoModel;
import com.pelnodor.jufenbao.module.login.model.HangyeModel;
import com.pelnodor.jufenbao.module.login.model.ProvinceBase;
import com.pelnodor.jufenbao.module.login.model.area;
import com.pelnodor.jufenbao.module.login.model.city;
import com.pelnodor.jufenbao.utils.Base64Coder;
import com.pelnodor.jufenbao.utils.Constant;
import com.pelnodor.jufenbao.utils.DialogUtil;
import com.pelnodor.jufenbao.utils.GetAbserlutePath;
import com.pelnodor.jufenbao.utils.HttpUtilsSingle;
import com.pelnodor.jufenbao.utils.ToastUtils;
import com.pelnodor.jufenbao.utils.ZoomBitmap;
import com.pelnodor.jufenbao.utils.sign.GetSign;
import com.pelnodor.jufenbao.utils.sign.NameValuePairSign;
import com.pelnodor.jufenbao.views.CircleImageView;
import com.pelnodor.jufenbao.views.pickerview.OptionsPopupWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：修改资料
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Title-bar container that setRight fills with the write/save label; it stays null until
     * ViewUtils.inject runs.
     */
    @ViewInject(R.id.right) private RelativeLayout right;

    @ViewInject(R.id.user_img) private CircleImageView user_img;// 头像

    /**
     * Arrow icons that setVisibility shows only in edit mode; the phone row is shown only in view
     * mode.
     */
    @ViewInject(R.id.user_info_nickname_right) ImageView user_info_nickname_right;
    @ViewInject(R.id.user_info_sex_right) ImageView user_info_sex_right;
    @ViewInject(R.id.user_info_avatar_right) ImageView user_info_avatar_right;
    @ViewInject(R.id.user_info_address_right) ImageView user_info_address_right;
    @ViewInject(R.id.user_info_age_right) ImageView user_info_age_right;
    @ViewInject(R.id.user_info_work_right) ImageView user_info_work_right;
    @ViewInject(R.id.user_info_phone) LinearLayout user_info_phone;

    @ViewInject(R.id.tv_nickname) private TextView tv_nickname; //昵称
    @ViewInject(R.id.tv_sex) private TextView tv_sex; // 性别
    @ViewInject(R.id.tv_address) private TextView tv_address;//地址
    @ViewInject(R.id.tv_year) private TextView tv_year; // 年代
    @ViewInject(R.id.tv_hangye) private TextView tv_hangye; // 行业
    @ViewInject(R.id.tv_mobile) private TextView tv_mobile; // 手机

    /**
     * popSex and popYear are built once in init; popHangye is rebuilt every time the industry list
     * is fetched.
     */
    private OptionsPopupWindow popSex, popYear, popHangye;

    /**
     * Label view created in setRight; its text reads write in view mode and save in edit mode, and
     * a successful update sets it back to write.
     */
    private TextView text;

    private ToastUtils toast;

    /**
     * Read only by the request code 1 branch of onActivityResult, as a file name under the
     * external storage root.
     */
    private String filename;

    /**
     * Latest avatar bitmap after scaling; it is what user_img shows and what gets encoded into
     * file.
     */
    private Bitmap upbitmap;

    /**省*/
    private List<ProvinceBase> province;

    /** 市 */
    private List<city> city;

    /** 地区 */
    private List<area> region;

    /**省*/
    private ArrayList<String> options1Items = new ArrayList<String>();

    /** 市 */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();

    /**
     * Picker source for sex; the index the picker returns selects the entry copied into tv_sex.
     */
    private ArrayList<String> sexList = new ArrayList<String>();

    /**
     * Picker source for the age band; the picked index selects the entry copied into tv_year.
     */
    private ArrayList<String> yearList = new ArrayList<String>();

    /**
     * True means view mode, false means edit mode; onClick and the save handler both branch on it,
     * and setVisibility reads it to show or hide the edit arrows.
     */
    private boolean viewMode = true;

    /** 行业id */
    private String industry_id = "0";

    /**
     * Kept in the same order as the list shown by popHangye, so the picked index also picks the
     * matching industry id.
     */
    List<HangyeModel> hangye = new ArrayList<HangyeModel>();

    /**
     * Base64 text of the PNG avatar, sent as head_portrait; it stays empty until a photo has been
     * processed, so an update without a new photo sends an empty string.
     */
    private String file = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView_V(R.layout.activity_user_info);
        setTitle_V("我的资料");
        backLeft_V();
        setLeftShow(1, R.drawable.img30);
        setRight(R.string.write);
        // Injection must come before init and setVisibility, because both use the injected views.
        ViewUtils.inject(this);
        toast = new ToastUtils(this);
        init();
        setVisibility();

        // The profile is loaded once here and again after every successful save.
        httpGetUserInfo();
    }

    @Override
    @OnClick({ R.id.user_info_avatar, R.id.user_info_nickname, R.id.user_info_sex, R.id.user_info_address,
            R.id.user_info_age, R.id.user_info_work }) public void onClick(View v) {
        // In view mode every row tap is ignored; the rows only react after the label has switched
        // the screen to edit mode.
        if (!viewMode) {
            switch (v.getId()) {

            case R.id.user_info_avatar:// 头像

                // The dialog reports the id of the tapped option through deal, and the switch
                // below turns that id into the matching intent.
                Dialog dlg = DialogUtil.ShowPhotoDialog(this, new BackCall() {

                    @Override
                    public void deal(int i, Object... obj) {
                        switch (i) {
                        case R.id.tv_camera:
                            /**
                             * 打开系统相机
                             */
                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Camera and gallery both use request code 2; onActivityResult tells
                            // them apart by whether the result carries extras.
                            startActivityForResult(captureIntent, 2);
                            break;

                        case R.id.tv_photos:
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            // These extras ask the picker for a square 120x120 crop returned as a
                            // bitmap under the extras key data, which is the branch
                            // onActivityResult reads.
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("outputX", 120);
                            intent.putExtra("outputY", 120);
                            intent.putExtra("crop", "true");
                            //返回图片数据
                            intent.putExtra("return-data", true);
                            startActivityForResult(intent, 2);
                            break;
                        }

                        super.deal(i, obj);
                    }
                });
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
                // The dialog is stretched to the full screen width and pinned to the bottom, so it
                // acts like a bottom sheet.
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int width = metric.widthPixels; // 屏幕宽度（像素）
                WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
                p.width = width;
                p.gravity = Gravity.BOTTOM;
                dlg.getWindow().setAttributes(p);

                break;

            case R.id.user_info_address:// 地址
                // The region resource is parsed again on every tap; province() clears both item
                // lists first, so repeat taps don't duplicate entries.
                InputStream inputStream = getResources().openRawResource(R.raw.region);
                province(inputStream);
                final OptionsPopupWindow pwOptions = new OptionsPopupWindow(this);
                pwOptions.setPicker(options1Items, options2Items, true);
                // The picker opens on the first province and its first city.
                pwOptions.setSelectOptions(0, 0, 0);

                pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {

                        // The text is built from the two picked indices: for options1 = 0 and
                        // option2 = 2 it becomes the first province name, a comma, then that
                        // province's third city.
                        String tx = options1Items.get(options1) + "," + options2Items.get(options1).get(option2);
                        tv_address.setText(tx);
                    }
                });
                // Anchored to the address row's text; unlike the sex, age and industry pickers,
                // this one neither dims the window nor sets a dismiss listener.
                pwOptions.showAtLocation(tv_address, Gravity.BOTTOM, -2, -2);

                break;

            case R.id.user_info_sex:// 性别
                // The window is dimmed to 0.6 while the picker is open; the dismiss listener set
                // in init restores it to 1.
                popSex.showAtLocation(tv_sex, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.6f);
                break;

            case R.id.user_info_age:// 年代
                popYear.showAtLocation(tv_year, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.6f);
                break;

            case R.id.user_info_work:// 行业
                // The industry list is fetched on every tap, and the picker is only built and
                // shown inside the success callback.
                httpGetHangye();
                break;
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void httpGetUserInfo() {

        // The signature covers only user_id, and the same value is sent both as a query parameter
        // and inside the signed list.
        List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
        list.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
        String sign = GetSign.genPackageSign(list);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", ExitApplication.getUser_id());
        params.addQueryStringParameter("sign", sign);

        HttpUtilsSingle.doGet(this, true, Constant.USER_INFO, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonString = responseInfo.result.toString();

                try {
                    JSONObject json = new JSONObject(jsonString);
                    // Every response is an envelope with ErrCode, ErrMsg and Response; a missing
                    // key throws JSONException, which is only logged.
                    String Errcode = json.getString("ErrCode");// 错误码
                    String Errmsg = json.getString("ErrMsg");// 错误信息
                    String Response = json.getString("Response");

                    Gson gson = new Gson();
                    // ErrCode 0 fills the views and 1 shows the server message; any other code
                    // does nothing.
                    switch (Integer.valueOf(Errcode)) {
                    case 0:// 成功
                        UserInfoModel user_info = gson.fromJson(Response, UserInfoModel.class);

                        ImageLoader loader = ImageLoader.getInstance();

                        loader.displayImage(user_info.getHead_portrait(), user_img);
                        tv_nickname.setText(user_info.getUsername());
                        tv_mobile.setText(user_info.getMobile());
                        tv_address.setText(user_info.getCity());
                        tv_sex.setText(user_info.getSex());
                        tv_year.setText(user_info.getAge());
                        // Only the industry name is shown; industry_id keeps its value until the
                        // user picks from the industry list.
                        tv_hangye.setText(user_info.getIndustry());
                        break;

                    case 1:// 失败
                        toast.toast(Errmsg);
                        break;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure only shows a toast and leaves the views as they were.
                toast.toast("获取数据失败,请检查网络");

            }
        });

    }

    /**
     * 获取行业列表
     */
    private void httpGetHangye() {

        HttpUtilsSingle.doGet(this, true, Constant.Hangye, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonString = responseInfo.result.toString();
                try {
                    JSONObject json = new JSONObject(jsonString);
                    String Errcode = json.getString("ErrCode");// 错误码
                    String Errmsg = json.getString("ErrMsg");// 错误信息
                    String Response = json.getString("Response");
                    Gson gson = new Gson();
                    switch (Integer.valueOf(Errcode)) {
                    case 0:// 成功

                        // Replaces the whole list, so a later selection always indexes the most
                        // recent fetch.
                        hangye = gson.fromJson(Response, new TypeToken<List<HangyeModel>>() { }.getType());

                        final ArrayList<String> hangyeList = new ArrayList<String>();
                        for (int i = 0; i < hangye.size(); i++) {
                            hangyeList.add(hangye.get(i).getIndustry());
                        }
                        popHangye = new OptionsPopupWindow(UserInfoActivity.this);
                        popHangye.setPicker(hangyeList);
                        popHangye.setSelectOptions(0);
                        popHangye.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {
                                // The id is read from hangye at the same index as the displayed
                                // name, which relies on both lists being built in the same order.
                                industry_id = hangye.get(options1).getId();
                                tv_hangye.setText(hangyeList.get(options1));
                            }
                        });
                        popHangye.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                backgroundAlpha(1f);
                            }
                        });

                        // The window is dimmed while the picker is open; the dismiss listener
                        // above restores full opacity.
                        popHangye.showAtLocation(tv_hangye, Gravity.BOTTOM, 0, 0);
                        backgroundAlpha(0.6f);

                        break;
                    case 1:
                        toast.toast(Errmsg);
                        break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                toast.toast("获取数据失败,请检查网络");

            }
        });
    }

    /**
     * 修改用户信息
     */
    private void httpGetUpdate() {

        // The request is signed the same way as the profile load, over user_id alone.
        List<NameValuePairSign> list = new ArrayList<NameValuePairSign>();
        list.add(new NameValuePairSign("user_id", ExitApplication.getUser_id()));
        String sign = GetSign.genPackageSign(list);
        // The query string is appended directly to Constant.UPDATE_USER_INFO; no separator is
        // added here.
        String url = Constant.UPDATE_USER_INFO + "user_id=" + ExitApplication.getUser_id() + "&sign=" + sign;
        JSONObject json = new JSONObject();

        try {
            // Every value except file and industry_id is read back from the text views, so what
            // the user sees is exactly what gets sent.
            json.put("head_portrait", file);
            json.put("user_name", tv_nickname.getText().toString());
            json.put("city", tv_address.getText().toString());
            json.put("mobile", tv_mobile.getText().toString());
            json.put("sex", tv_sex.getText().toString());// 性别
            json.put("age", tv_year.getText().toString());
            json.put("industry_id", industry_id);
            json.put("source", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON object goes as the POST body, while user_id and sign travel in the URL.
        HttpUtilsSingle.doPost(this, true, url, json, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String jsonString = responseInfo.result.toString();
                try {
                    JSONObject json = new JSONObject(jsonString);
                    String Errcode = json.getString("ErrCode");// 错误码
                    String Errmsg = json.getString("ErrMsg");// 错误信息
                    // The value is discarded, but getString still throws if the Response key is
                    // missing, which skips the success handling.
                    json.getString("Response");
                    switch (Integer.valueOf(Errcode)) {
                    case 0:// 成功
                        // Back to view mode: the label reads write again, the arrows are hidden,
                        // and the profile is reloaded so the views show what the server stored.
                        text.setText(getResources().getString(R.string.write));
                        viewMode = true;
                        setVisibility();
                        httpGetUserInfo();
                        toast.toast("修改成功！");
                        break;

                    case 1:// 失败
                        toast.toast(Errmsg);
                        break;

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                toast.toast("获取数据失败,请检查网络");

            }
        });

    }

    /**
     * Dims or restores the whole activity window; 0.6 is used while a picker is open and 1 when it
     * closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Builds the fixed sex and age-band pickers once; both select index 0 by default and restore
     * the window alpha when dismissed.
     */
    private void init() {

        sexList.add("男");
        sexList.add("女");

        yearList.add("70后");
        yearList.add("80后");
        yearList.add("90后");
        yearList.add("00后");
        yearList.add("10后");

        popSex = new OptionsPopupWindow(this);
        popSex.setPicker(sexList);
        popSex.setSelectOptions(0);

        popSex.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                // The picker returns an index into sexList, for example 1 selects the second
                // entry.
                tv_sex.setText(sexList.get(options1));
            }
        });

        popSex.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        popYear = new OptionsPopupWindow(this);
        popYear.setPicker(yearList);
        popYear.setSelectOptions(0);

        popYear.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                tv_year.setText(yearList.get(options1));
            }
        });

        popYear.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * 省市区解析
     * @param inputStream
     */
    private void province(InputStream inputStream) {
        // Parses the region JSON into options1Items (province names) and options2Items (per
        // province, its list of city names), with the two lists kept index-aligned.
        String jsonString = getString(inputStream);
        // 重新解析前清空，避免重复打开时列表重复
        options1Items.clear();
        options2Items.clear();
        try {
            JSONObject jsondata = new JSONObject(jsonString);
            Gson gson = new Gson();

            // The provinces are read from the data key of the root object; a missing key or bad
            // JSON leaves both lists empty after the clears above.
            province = gson.fromJson(jsondata.getString("data"), new TypeToken<List<ProvinceBase>>() { }.getType());

            Log.e("tag", province.toString());

            // Province i adds its name to options1Items and its city-name list to options2Items at
            // the same position, which is what the address listener relies on.
            for (int i = 0; i < province.size(); i++) {
                options1Items.add(province.get(i).getName());
                city = province.get(i).getCity();

                ArrayList<String> options2Items_01 = new ArrayList<String>();
                ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<ArrayList<String>>();
                // City names are added in the order the JSON lists them, so the picker's second
                // index maps back to that order.
                for (int c = 0; c < city.size(); c++) {
                    options2Items_01.add(city.get(c).getName());
                    region = city.get(c).getArea();

                    ArrayList<String> options3Items_01_01 = new ArrayList<String>();
                    for (int r = 0; r < region.size(); r++) {
                        options3Items_01_01.add(region.get(r).getName());
                    }
                    options3Items_01.add(options3Items_01_01);// 加入市的内容
                }
                options2Items.add(options2Items_01);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream as UTF-8 and appends a newline after each line; an empty stream gives
     * an empty string, and a read error returns whatever was read so far.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Handles the avatar result: request code 1 reads an image file from external storage, and
     * request code 2 handles both camera and gallery results.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
            // Decodes the file named by filename directly under the external storage root.
            Bitmap bit = BitmapFactory.decodeFile(new StringBuilder(
                    Environment.getExternalStorageDirectory().getPath()).append("/").append(filename).toString());

            float w = bit.getWidth();
            float h = bit.getHeight();
            ZoomBitmap.zoomImage(bit, w / 8, h / 8);
            // The shown bitmap is 1/19 of each side: a 1900x1140 image becomes 100x60.
            upbitmap = ZoomBitmap.zoomImage(bit, w / 19, h / 19);
            user_img.setImageBitmap(upbitmap);

            break;

        case 2:
            // A null intent, as when the user cancels, leaves both the avatar and file unchanged.
            if (data != null) {
                upbitmap = null;
                // Without extras the image comes as a content URI, resolved to a file path; with
                // extras the bitmap is read from the data key.
                if ((data.getExtras() == null) || (data.getExtras().get("data") == null)) {
                    String str = data.getDataString();
                    Uri uri = Uri.parse(str);
                    String path = GetAbserlutePath.getPath(UserInfoActivity.this, uri);

                    // Only paths ending in png, jpg or jpeg are loaded; for any other path
                    // upbitmap stays null, and the avatar and file are left as they were.
                    if (path != null && (path.endsWith("png") || path.endsWith("jpg") || path.endsWith("jpeg"))) {
                        upbitmap = ImageLoader.getInstance().loadImageSync("file://" + path);
                    }

                } else {
                    upbitmap = (Bitmap) data.getExtras().get("data");
                }
                if (upbitmap == null) {
                    break;
                }
                try {
                    // 按约 50KB 缩放
                    double size = getBitmapSize(upbitmap);
                    // Dividing both sides by the square root of size/50 divides the area, and so
                    // the byte count, by size/50. For a 1000x800 ARGB_8888 bitmap, 3,200,000 bytes
                    // is 3125 KB, size2 is 62.5, s is about 7.9, and the result is about 126x101.
                    double size2 = size / 50;
                    double s = Math.sqrt(size2);
                    w = upbitmap.getWidth();
                    h = upbitmap.getHeight();
                    upbitmap = ZoomBitmap.zoomImage(upbitmap, w / s, h / s);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    upbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] photoByte = baos.toByteArray();
                    baos.close();

                    // The Base64 text is what httpGetUpdate later sends as head_portrait.
                    file = Base64Coder.encodeLines(photoByte);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                user_img.setImageBitmap(upbitmap);
            }
            break;
        }
    }

    /**
     * 计算bitmap 的真实内存
     * @param bitmap
     * @return
     */
    @SuppressLint("NewApi") public static int getBitmapSize(Bitmap bitmap) {
        // Returns kilobytes, rounded down by integer division; API 12 and later use getByteCount,
        // while older versions use row bytes times height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return bitmap.getByteCount() / 1024;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { // API 12
            return bitmap.getByteCount() / 1024;
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight() / 1024; // earlier version
        }
    }

    /**
     * Adds the clickable label into the right container, but only if that container exists; the
     * label is what toggles edit mode and triggers saving.
     */
    public void setRight(int resID) {
        if (right != null) {
            right.setVisibility(View.VISIBLE);

            View view = getLayoutInflater().inflate(R.layout.textview, null);
            text = (TextView) view.findViewById(R.id.text);
            text.setText(getResources().getString(resID));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // First tap enters edit mode: the label turns to save, viewMode becomes false,
                    // and the edit arrows appear.
                    if (viewMode) {
                        text.setText(getResources().getString(R.string.save));
                        viewMode = false;
                        setVisibility();
                    } else {// 保存

                        // Fields are checked in a fixed order (nickname, address, sex, age,
                        // industry) and only the first empty one is reported, so no request is
                        // sent until all of them are filled.
                        if (TextUtils.isEmpty(tv_nickname.getText().toString())) {
                            toast.toast("亲，请填写昵称！");
                        } else if (TextUtils.isEmpty(tv_address.getText().toString())) {
                            toast.toast("亲，请选择地址！");
                        } else if (TextUtils.isEmpty(tv_sex.getText().toString())) {
                            toast.toast("亲，请选择性别！");
                        } else if (TextUtils.isEmpty(tv_year.getText().toString())) {
                            toast.toast("亲，请选择年龄！");
                        } else if (TextUtils.isEmpty(tv_hangye.getText().toString())) {
                                toast.toast("亲，请选择行业！");
                        } else {
                            // Edit mode is left only when the update succeeds; after a failure the
                            // screen stays editable with the save label.
                            httpGetUpdate();
                        }

                    }
                }
            });
            right.addView(view, params);
        }
    }

    /**
     * Applies the mode held in viewMode: view mode hides the edit arrows, shows the phone row and
     * locks the nickname, while edit mode does the opposite.
     */
    private void setVisibility() {

        if (viewMode) {
            user_info_avatar_right.setVisibility(View.INVISIBLE);
            user_info_address_right.setVisibility(View.INVISIBLE);
            user_info_sex_right.setVisibility(View.INVISIBLE);
            user_info_age_right.setVisibility(View.INVISIBLE);
            user_info_work_right.setVisibility(View.INVISIBLE);
            user_info_phone.setVisibility(View.VISIBLE);
            tv_nickname.setEnabled(false);
        } else {
            user_info_avatar_right.setVisibility(View.VISIBLE);
            tv_nickname.setEnabled(true);
            user_info_address_right.setVisibility(View.VISIBLE);
            user_info_sex_right.setVisibility(View.VISIBLE);
            user_info_age_right.setVisibility(View.VISIBLE);
            user_info_work_right.setVisibility(View.VISIBLE);
            user_info_phone.setVisibility(View.GONE);
        }
    }

}
