/*
 * Collects a fault report for a bike: a bike or lock code, a description capped at 140 characters,
 * and a photo, and sends it through apiService. A photo comes from the camera or the gallery, but
 * only after the camera and storage permissions are granted. onActivityResult saves the photo as a
 * PNG under the "images" directory and uploadPic sends it. When the bus delivers the upload
 * response with request code 601, its URL is appended to picUrls and the thumbnails are rebuilt.
 * The upload result is kept in fileBean, and its key is sent with the report once the confirm menu
 * item passes validateInput. A successful response with code 107 shows a thanks dialog, and
 * dismissing that dialog closes the page.
 */
package com.dallevan.dc.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.luopingelec.permission.PermissionCallback;
import com.luopingelec.permission.PermissionManager;
import com.dallevan.dc.MyApplication;
import com.dallevan.dc.R;
import com.dallevan.dc.base.net.upload.UploadCallback;
import com.dallevan.dc.base.util.BitmapUtils;
import com.dallevan.dc.base.util.FileUtils;
import com.dallevan.dc.base.util.ObjectUtil;
import com.dallevan.dc.beans.FileBean;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.IntentUtils;
import com.dallevan.dc.util.Logger;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RFileBean;
import com.dallevan.dc.http.rdata.RetData;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 故障反馈页面
 */
public class BikeFeedbackActivity extends ExActivity implements View.OnClickListener {

    private static final String logTag = BikeFeedbackActivity.class.getSimpleName();

    private Toolbar toolbar;
    private TextView titleView;

    private EditText lockIdEdit;
    private EditText markEdit;
    private LinearLayout picContainer;
    private ImageView addPicView;
    private TextView markNumView;

    /**
     * validateInput refreshes bikeCode and markText just before the submit step reads them.
     */
    private String bikeCode = "";
    private String markText = "";
    /**
     * Path of the camera target file: takePhoto sets it and copyPicToImages reads it after the
     * camera returns.
     */
    private String picPath = "";
    /**
     * URLs of uploaded pictures, in upload order. Each thumbnail view is tagged with its URL so
     * that deletion can find the matching view.
     */
    private ArrayList<String> picUrls = new ArrayList<>();

    /**
     * Keeps the description at no more than 140 characters and keeps the remaining-count label up
     * to date.
     */
    private TextWatcher markWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 输入监听
            Editable editable = markEdit.getText();
            int len = editable.length();
            // For example, if a paste makes the text 150 characters with the cursor at 150, the
            // text is cut to its first 140 and the cursor is clamped to 140. The setText call runs
            // this watcher again, but the nested call sees 140 characters and does nothing.
            if (len > 140) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, 140);
                markEdit.setText(newStr);
                editable = markEdit.getText();

                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remaining count is 140 minus the current length, floored at 0; 100 characters shows
            // 40.
            markNumView.setText(getString(R.string.feedback_mark_hint, 140 - s.toString().length() < 0 ? 0 : 140 - s.toString().length()));
        }
    };

    /**
     * Used when the gallery result has no URI but carries a bitmap under the "data" extra. The
     * bitmap is written to path and then recycled, so it must not be used afterwards.
     */
    private void savePicFromBundle(Bundle bundle, String path) {
        Bitmap bitmap = bundle.getParcelable("data");
        BitmapUtils.saveBitmapToPath(bitmap, path);
        bitmap.recycle();
    }

    /**
     * On confirm, removes the URL from picUrls and the first container child tagged with it. It
     * then shows the add button again so a new picture can be taken.
     */
    private void showDeleteDialog(final String picUrl) {
        new AlertDialog.Builder(this).setMessage(R.string.bike_pic_delete).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int index = picUrls.indexOf(picUrl);
                picUrls.remove(index);
                for (int i = 0; i < picContainer.getChildCount(); i++) {
                    View childView = picContainer.getChildAt(i);
                    if (childView.getTag().toString().equals(picUrl)) {
                        picContainer.removeView(childView);
                        break;
                    }
                }
                addPicView.setVisibility(View.VISIBLE);
            }
        }).show();
    }

    /**
     * Reads the picked content fully into memory, decodes it and rewrites it into "images" under
     * the file name of path. Any exception makes the method return false, which the caller turns
     * into an error toast.
     */
    private boolean saveUriToFile(Uri uri, String path) {
        boolean suc;

        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            byte[] buffer = FileUtils.readStream(stream);
            Bitmap bitmap = BitmapUtils.decodeByteArray(buffer);
            suc = BitmapUtils.saveBitmapToDir(bitmap, "images", FileUtils.getFileName(path));
            bitmap.recycle();
        } catch (Exception e) {
            suc = false;
        }

        return suc;
    }

    /**
     * Decodes the camera output stored at picPath and re-saves it into "images". Only the file
     * name of path is used; saveBitmapToDir supplies the directory.
     */
    private boolean copyPicToImages(String path) {
        Bitmap bitmap = BitmapUtils.decodeFile(picPath);
        return BitmapUtils.saveBitmapToDir(bitmap, "images", FileUtils.getFileName(path));
    }

    /**
     * Shows a progress dialog. uploadListener updates it with percentages, and the bus handler
     * dismisses it when any response arrives.
     */
    private void uploadPic(String path) {
        DialogUtils.showProgressRes(this, R.string.bike_feedback_submit);
        try {
            File file = new File(path);
            apiService.upload(viewId, file, ".png", uploadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 2 matches the gallery branch of onActivityResult. "return-data" lets apps that
     * honour it also return a bitmap in the extras, which the bundle fallback there reads.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, "请选择文件..."), 2);
    }

    private void showPicChooser() {
        new AlertDialog.Builder(this).setItems(R.array.picChose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item positions follow R.array.picChose: 0 is the camera and 1 is the gallery.
                switch (which) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickFromGallery();
                        break;
                }
            }
        }).show();
    }

    /**
     * Rebuilds every thumbnail from picUrls instead of appending one, so the views stay in list
     * order. The null checks cover calls after onDestroy has cleared picContainer. The method ends
     * by hiding the add button; showDeleteDialog shows it again.
     */
    private void refreshPicViews() {

        if (picContainer != null) {
            picContainer.removeAllViews();
        }

        for (int i = 0; i < picUrls.size(); i++) {
            String url = picUrls.get(i);
            View picView = View.inflate(this, R.layout.ac_ui_image, null);
            ImageView imageView = (ImageView) picView.findViewById(R.id.imageView);
            ImageView deleteView = (ImageView) picView.findViewById(R.id.deleteView);

            // Both views carry the URL: showDeleteDialog matches container children by the picView
            // tag, and picClickListener reads the tag from the delete button.
            picView.setTag(url);
            deleteView.setTag(url);

            imageView.setOnClickListener(picClickListener);
            deleteView.setOnClickListener(picClickListener);

            int w, h;
            // Thumbnails are square, with both sides taken from feedback_submit_pics_h; the size
            // is used for both Glide's target size and the layout params.
            w = h = (int) getResources().getDimension(R.dimen.feedback_submit_pics_h);
            Glide.with(this).load(url).placeholder(R.drawable.default_pic).error(R.drawable.default_error).override(w, h).centerCrop().into(imageView);

            if (picContainer != null) {
                picContainer.addView(picView, new LinearLayout.LayoutParams(w, h));
            }
        }
        addPicView.setVisibility(View.GONE);
    }

    /**
     * Checks the code, then the description, then that at least one picture exists. The first
     * failure shows a toast and returns false. As a side effect it stores both texts in fields for
     * the submit step.
     */
    private boolean validateInput() {

        boolean validate = false;
        bikeCode = lockIdEdit.getText().toString();
        markText = markEdit.getText().toString();

        if (DateUtils.isEmpty(bikeCode)) {
            DialogUtils.showToast(this, "请输入车编号");
        } else if (DateUtils.isEmpty(markText)) {
            DialogUtils.showToast(this, "输入故障内容不能为空");
        } else if (ObjectUtil.isEmpty(picUrls)) {
            DialogUtils.showToast(this, "请拍摄故障车锁，方便排查！");
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * One listener serves every thumbnail. It dispatches on view id, because every inflated
     * thumbnail uses the same ids.
     */
    private View.OnClickListener picClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.imageView:
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("urls", picUrls);
                    break;
                case R.id.deleteView:
                    String url = (String) v.getTag();
                    showDeleteDialog(url);
                    break;
            }

        }
    };

    /**
     * Names the file by the current time in whole seconds, so two shots in the same second share a
     * name. When FileUtils gives no file, a toast replaces the camera launch.
     */
    public void takePhoto() {
        File file = FileUtils.getFile("Download", String.valueOf(System.currentTimeMillis() / 1000) + ".png");
        if (file != null) {
            picPath = file.getPath();
            Intent intent = IntentUtils.createCameraIntent(getApplicationContext(), file);
            startActivityForResult(intent, 1);
        } else {
            DialogUtils.showToast(this, "不支持SD卡");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK continues; a cancelled capture or pick is ignored. Both branches write a
        // new file into "images" and then upload it.
        if (requestCode == 1) {//相机拍摄
            if (resultCode == Activity.RESULT_OK) {
                File file = FileUtils.getFile("images", String.valueOf(System.currentTimeMillis() / 1000) + ".png");
                String path = file.getPath();
                boolean success = copyPicToImages(path);
                if (success) {
                    uploadPic(path);
                } else {
                    DialogUtils.showToastRes(this, R.string.bike_feedback_submit_error);
                }
            }
        } else if (requestCode == 2) {//从相册中选取
            if (resultCode == Activity.RESULT_OK) {
                File file = FileUtils.getFile("images", String.valueOf(System.currentTimeMillis() / 1000) + ".png");
                String path = file.getPath();
                // A content URI is preferred. Without one, the bitmap from the extras is used, and
                // that path uploads without checking whether the save succeeded.
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    boolean success = saveUriToFile(uri, path);
                    if (success) {
                        uploadPic(path);
                    } else {
                        DialogUtils.showToastRes(this, R.string.bike_feedback_submit_error);
                    }
                } else {
                    Bundle bundle = data != null ? data.getExtras() : null;
                    if (bundle != null) {
                        savePicFromBundle(bundle, path);
                        uploadPic(path);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivAddPic:
                // Both permissions are requested together, and the chooser appears only once both
                // are granted. On denial, message_denied is filled with the denied permission and
                // message_file.
                PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showPicChooser();
                    }

                    @Override
                    public void onDenied(String deniedPermission) {
                        String file = getString(R.string.message_file);
                        String message = String.format(Locale.getDefault(), getString(R.string.message_denied), deniedPermission, file);
                        DialogUtils.showToast(BikeFeedbackActivity.this, message);
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_bike_feedback);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);

        lockIdEdit = (EditText) findViewById(R.id.etLockId);
        markEdit = (EditText) findViewById(R.id.etMark);
        picContainer = (LinearLayout) findViewById(R.id.layPicContainer);
        addPicView = (ImageView) findViewById(R.id.ivAddPic);
        markNumView = (TextView) findViewById(R.id.tvMarkNum);

        titleView.setText("故障反馈");

        // Prefills the code from MyApplication.bikeCode, falling back to lockNo. When a code is
        // filled in, focus moves straight to the description.
        if (DateUtils.isNotEmpty(MyApplication.bikeCode)) {
            lockIdEdit.setText(MyApplication.bikeCode);
            markEdit.requestFocus();
        } else if (DateUtils.isNotEmpty(MyApplication.lockNo)) {
            lockIdEdit.setText(MyApplication.lockNo);
            markEdit.requestFocus();
        }

        // The counter shows the full 140 before the watcher has run.
        markNumView.setText(getString(R.string.feedback_mark_hint, 140));
        markEdit.addTextChangedListener(markWatcher);
        addPicView.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the thumbnails and drops the container reference before super; the null checks in
        // refreshPicViews depend on this.
        if (picContainer != null) {
            picContainer.removeAllViews();
            picContainer = null;
        }
        super.onDestroy();
    }

    /**
     * Otto subscriber that receives every posted response. RData from other screens is dropped by
     * comparing viewId, but the progress dialog is dismissed before that filter runs.
     */
    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box value) {
        DialogUtils.dismissProgress();
        Object object = value.value;
        if (object instanceof RData) {
            if (viewId != ((RData) object).getViewId()) return;
        }
        if (object instanceof RetData) {
            RetData retData = (RetData) object;
            if (retData.getResult() == 0) {
                switch (retData.getReqCode()) {
                    case 107:
                        DialogUtils.showAutoTipDialog(this, "谢谢您的反馈，我们会尽快处理", dismissListener);
                        break;
                }
            } else {
                DialogUtils.showToast(this, messageProvider.getErrorMessage(retData.getResult()));
            }
        } else if (object instanceof RFileBean) {

            DialogUtils.dismissProgress();

            RFileBean rFileBean = (RFileBean) object;
            // Replaced by each upload, so the submit step sends only the key of the most recent
            // upload.
            fileBean = rFileBean.getFileBean();

            switch (rFileBean.getReqCode()) {
                case 601:
                    picUrls.add(fileBean.getUrl());
                    refreshPicViews();
                    break;
            }

        } else if (object instanceof ErrorData) {
            ErrorData errorData = (ErrorData) object;
            DialogUtils.showToast(this, errorData.getInfo());
        }
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Stops the auto-dismiss timer from DialogUtils before finishing the activity.
            DialogUtils.cancelDismissTimer();
            BikeFeedbackActivity.this.finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_confirm:
                if (validateInput()) {
                    // The progress dialog stays open until the bus handler receives a response.
                    DialogUtils.showProgress(this, "提交故障中...");
                    String typeProvide = "1";
                    String fileKey = "";
                    if (DateUtils.isEmpty(bikeCode)) {
                        typeProvide = "0";
                    }
                    // fileKey stays "" when no upload result exists yet.
                    if (ObjectUtil.isNotNull(fileBean)) {
                        fileKey = fileBean.getKey();
                    }
                    try {
                        apiService.submitFeedback(viewId, typeProvide, bikeCode, markText, fileKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private UploadCallback uploadListener = new UploadCallback() {
        @Override
        public void onProgress(long byteRead, long contentLength, boolean done) {
            Logger.logErrorTagged(logTag, "byteRead:" + byteRead + " contentLength:" + contentLength + " done:" + done);
            // The percentage is computed in long before the int cast, so 512 of 2048 bytes gives
            // 25. A zero or unknown content length skips the update, avoiding division by zero.
            if (contentLength > 0) {
                DialogUtils.updateProgress((int) (100 * byteRead / contentLength));
            }
        }
    };

    /**
     * Set in the response handler when an upload returns; read when the report is submitted.
     */
    private FileBean fileBean = null;
}
