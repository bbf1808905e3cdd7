/*
 * Builds and starts intents for the camera, for the app's permission settings and for external map
 * navigation. Brand checks through DeviceInfo.getBrand pick a vendor permission intent, and
 * isPackageInstalled decides which navigation app receives a request. The settings intent carries
 * FLAG_ACTIVITY_NEW_TASK so it can start from any context; the navigation intents carry no flags.
 */
package com.dallevan.dc.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.amap.api.services.core.LatLonPoint;
import com.dallevan.dc.R;
import com.dallevan.dc.base.util.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dagger.internal.Preconditions;

public class IntentUtils {


    /**
     * photoFile must not be null; Preconditions.checkNotNull throws NullPointerException with the
     * given message when it is.
     */
    public static Intent createCameraIntent(Context cx, File photoFile) {
        Preconditions.checkNotNull(photoFile, "file cannot be null");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri fileUri;

        // From Android M on, the camera app gets a FileProvider content URI, whose authority comes
        // from the provider_image string resource, plus read permission on it. Older versions
        // receive a plain file URI.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            fileUri = FileProvider.getUriForFile(cx,
                    cx.getString(R.string.provider_image), photoFile);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(photoFile);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return cameraIntent;
    }
    public static void openAppPermissionSettings(Context context){
        // 厂商专用的权限页面只被构建，最终总是打开应用详情页
        Intent intent;
        try {
            if (isXiaomi()) {
                createMiuiPermissionIntent(context);
            } else if (isHuawei()) {
                createHuaweiManagerIntent();
            } else if (isFlyme()) {
                createMeizuSecurityIntent();
            } else {
                createAppDetailsIntent(context);
            }
            intent = createAppDetailsIntent(context);
        } catch (Exception e) {
            intent = createAppDetailsIntent(context);
        }

         // startActivity sits outside the try, so an exception from it, such as
         // ActivityNotFoundException, propagates to the caller.
         context.startActivity(intent);

    }

    /**
     * Tries the first map app, then the second, and otherwise shows a toast. With a point p, the
     * request carries its latitude and longitude; without one, the address alone is sent as the
     * search keyword. The address is URI-encoded wherever it appears.
     */
    public static void openMapNavigation(Context context,String address,LatLonPoint p) {
       if( isPackageInstalled(context,"com.autonavi.minimap")){
            Intent intent;
            if(p!=null) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("androidamap://navi?sourceApplication=悦享骑行" + "&poiname=" + Uri.encode(address) + "&lat=" + p.getLatitude() + "&lon=" + p.getLongitude() + "&dev=0" + "&style=2"));
            }else{
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("androidamap://keywordNavi?sourceApplication=悦享骑行&keyword=" + Uri.encode(address) + "&style=2"));
            }
            // setPackage pins the intent to that app, so no chooser or other handler receives it.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
    }else if(isPackageInstalled(context,"com.baidu.BaiduMap")){
            Intent intent =new Intent();
            if(p!=null){
               intent.setData(Uri.parse("baidumap://map/navi?location="+p.getLatitude()+","+p.getLongitude()));
            }else{
                intent.setData(Uri.parse("baidumap://map/navi?query=" + Uri.encode(address)));
            }
            context.startActivity(intent);
       }else{
           DialogUtils.showToast(context, "未安装地图应用");
       }


    }
    public static boolean isXiaomi() {
        // Uses an exact, case-sensitive match, unlike isHuawei and isFlyme, which ignore case.
        return DeviceInfo.getBrand().equals("Xiaomi");
    }
    /**
     * Fetches the whole installed-package list on every call and checks membership linearly, so
     * the cost grows with the number of installed apps.
     */
    public static boolean isPackageInstalled(Context context,String packagename) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packagename);//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE

    }

    private static Intent createMiuiPermissionIntent(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", context.getPackageName());
        return intent;
    }
    public static boolean isHuawei() {
        return DeviceInfo.getBrand().equalsIgnoreCase("Huawei");
    }

    private static Intent createAppDetailsIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // GINGERBREAD and later use the standard app-details action with a package URI, while
        // FROYO and earlier name the settings activity directly; the two conditions together cover
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }

        return localIntent;
    }

    public static boolean isFlyme() {
        return DeviceInfo.getBrand().equalsIgnoreCase("Flyme");
    }
    private static Intent createMeizuSecurityIntent() {
        Intent intent=new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package name here is fixed text, while the other builders read it from the context.
        intent.putExtra("packageName",  "com.dallevan.dc");
        return intent;
    }
    private static Intent createHuaweiManagerIntent() {
        Intent intent =new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
        intent.setComponent(comp);
        return intent;
    }
}
