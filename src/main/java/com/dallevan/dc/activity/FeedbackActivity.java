package com.dallevan.dc.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.luopingelec.permission.PermissionCallback;
import com.luopingelec.permission.PermissionManager;
import com.dallevan.dc.R;
import com.dallevan.dc.a.item.FeedbackItemHolder;
import com.dallevan.dc.adapter.FeedbackBeanListAdapter;
import com.dallevan.dc.base.net.upload.UploadCallback;
import com.dallevan.dc.base.util.BitmapUtils;
import com.dallevan.dc.base.util.FileUtils;
import com.dallevan.dc.beans.FeedbackBean;
import com.dallevan.dc.beans.FileBean;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RFileBean;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.DateUtils;
import com.dallevan.dc.util.DialogUtils;
import com.dallevan.dc.util.IntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 意见反馈: tick the problem types (R.array.feedback_types), write a remark and add at most one
 * picture, uploaded as on the bike fault page; SendFeedback then carries the ticked types'
 * numbers (1-based, comma-separated) as type and the picture's key as imgkey.
 */
public class FeedbackActivity extends ExActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleView;

    private ListView listView;
    private EditText markEdit;
    private LinearLayout picContainer;
    private ImageView addPicView;

    private List<FeedbackBean> problems = new ArrayList<>();

    /**
     * Where the camera writes its photo; read back in onActivityResult.
     */
    private String picPath = "";

    /**
     * The uploaded picture; its key is sent with the feedback. Null without a picture.
     */
    private FileBean fileBean = null;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((FeedbackItemHolder) view.getTag()).toggleChecked();
        }
    };

    private UploadCallback uploadListener = new UploadCallback() {
        @Override
        public void onProgress(final long byteRead, final long contentLength, boolean done) {
            if (contentLength > 0) {
                // The upload reports from its own thread; the dialog is updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.updateProgress((int) (100 * byteRead / contentLength));
                    }
                });
            }
        }
    };

    /**
     * Saves the picture as a JPEG under "images" and uploads it; the reply is an RFileBean.
     */
    private void uploadPic(Bitmap bitmap) {
        String name = String.valueOf(System.currentTimeMillis() / 1000) + ".jpg";
        if (bitmap == null || !BitmapUtils.saveBitmapToDir(bitmap, "images", name)) {
            DialogUtils.showToastRes(this, R.string.bike_feedback_submit_error);
            return;
        }
        bitmap.recycle();
        DialogUtils.showProgressRes(this, R.string.bike_feedback_submit);
        try {
            apiService.upload(viewId, FileUtils.getFile("images", name), ".jpg", uploadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePhoto() {
        File file = FileUtils.getFile("Download", String.valueOf(System.currentTimeMillis() / 1000) + ".jpg");
        if (file != null) {
            picPath = file.getPath();
            startActivityForResult(IntentUtils.createCameraIntent(getApplicationContext(), file), 1);
        } else {
            DialogUtils.showToastRes(this, R.string.feedback_no_sdcard);
        }
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.feedback_pick_file)), 2);
    }

    private void showPicChooser() {
        new AlertDialog.Builder(this).setItems(R.array.picChose, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takePhoto();
                } else {
                    pickFromGallery();
                }
            }
        }).show();
    }

    /**
     * Shows the uploaded picture in place of the add button; its delete mark brings the button
     * back.
     */
    private void showPic(String url) {
        final View picView = View.inflate(this, R.layout.ac_ui_image, null);
        ImageView imageView = (ImageView) picView.findViewById(R.id.imageView);
        picView.findViewById(R.id.deleteView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(FeedbackActivity.this).setMessage(R.string.bike_pic_delete).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fileBean = null;
                        picContainer.removeView(picView);
                        addPicView.setVisibility(View.VISIBLE);
                    }
                }).show();
            }
        });
        int w, h;
        w = h = (int) getResources().getDimension(R.dimen.feedback_submit_pics_h);
        Glide.with(this).load(url).placeholder(R.drawable.default_pic).error(R.drawable.default_error).override(w, h).centerCrop().into(imageView);
        picContainer.removeAllViews();
        picContainer.addView(picView, new LinearLayout.LayoutParams(w, h));
        addPicView.setVisibility(View.GONE);
    }

    /**
     * The ticked problems' numbers, 1-based and comma-separated, e.g. "1,3"; "" when none.
     */
    private String checkedTypes() {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < problems.size(); i++) {
            if (problems.get(i).isChecked()) {
                types.append(types.length() > 0 ? "," : "").append(i + 1);
            }
        }
        return types.toString();
    }

    private void submit() {
        String types = checkedTypes();
        String content = markEdit.getText().toString();
        if (DateUtils.isEmpty(types)) {
            DialogUtils.showToastRes(this, R.string.feedback_type_hint);
        } else if (DateUtils.isEmpty(content)) {
            DialogUtils.showToastRes(this, R.string.feedback_remark_empty);
        } else {
            try {
                DialogUtils.showProgressRes(this, R.string.feedback_progress);
                apiService.submitFeedback(viewId, types, "", content, fileBean != null ? fileBean.getKey() : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            uploadPic(BitmapUtils.decodeFile(picPath));
        } else if (requestCode == 2) {
            Uri uri = data != null ? data.getData() : null;
            if (uri != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtils.decodeByteArray(FileUtils.readStream(getContentResolver().openInputStream(uri)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadPic(bitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAddPic:
                PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showPicChooser();
                    }

                    @Override
                    public void onDenied(String deniedPermission) {
                        String message = String.format(Locale.getDefault(), getString(R.string.message_denied), deniedPermission, getString(R.string.message_file));
                        DialogUtils.showToast(FeedbackActivity.this, message);
                    }
                });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ui_feedback);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        initActionBar();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.feedback_title);

        listView = (ListView) findViewById(R.id.lvFeedback);
        markEdit = (EditText) findViewById(R.id.etMark);
        picContainer = (LinearLayout) findViewById(R.id.layPicContainer);
        addPicView = (ImageView) findViewById(R.id.ivAddPic);

        for (String problem : getResources().getStringArray(R.array.feedback_types)) {
            problems.add(new FeedbackBean(problem));
        }
        listView.setAdapter(new FeedbackBeanListAdapter(this, problems));
        listView.setOnItemClickListener(itemClickListener);
        addPicView.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Subscribe
    public void onHttpResponseListener(EventRelayHost.Box value) {
        Object object = value.value;
        if (object instanceof RData) {
            if (viewId != ((RData) object).getViewId()) return;
        }
        DialogUtils.dismissProgress();
        if (object instanceof RetData) {
            RetData retData = (RetData) object;
            if (retData.getResult() == 0) {
                switch (retData.getReqCode()) {
                    case 107:
                        DialogUtils.showAutoTipDialog(this, getString(R.string.feedback_thanks), dismissListener);
                        break;
                }
            } else {
                DialogUtils.showToast(this, messageProvider.getErrorMessage(retData.getResult()));
            }
        } else if (object instanceof RFileBean) {
            RFileBean rFileBean = (RFileBean) object;
            if (rFileBean.getReqCode() == 601) {
                fileBean = rFileBean.getFileBean();
                showPic(fileBean.getUrl());
            }
        } else if (object instanceof ErrorData) {
            DialogUtils.showToast(this, ((ErrorData) object).getInfo());
        }
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogUtils.cancelDismissTimer();
            FeedbackActivity.this.finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_confirm:
                submit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
