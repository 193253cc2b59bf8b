/*
 * Base fragment that keeps the attached context, inflates the layout id given by getLayout with a
 * light grey background, binds views with ButterKnife and then calls initViewAndData, so
 * subclasses may use bound fields there. onDestroyView unbinds them again. A static helper checks
 * permissions against the current activity, requests the missing ones with request code 1, and
 * reports through a listener. onRequestPermissionsResult answers code 1 using the same static list
 * and listener, so only one request can be pending at a time.
 */
package com.telvivia.bizhi1.pub.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telvivia.bizhi1.HUAN_App;
import com.telvivia.bizhi1.pub.activity.HUAN_PublicActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HUAN_PublicFragment extends Fragment {

    protected Context mContext;
    private   Unbinder mUnBinder;
    public    boolean  shouldInit = false;
    protected View     rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_ attributes on the XML root are not applied.
        rootView = LayoutInflater.from(mContext).inflate(getLayout(), null);
        rootView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnBinder = ButterKnife.bind(this, view);
        initViewAndData();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mUnBinder comes from onViewCreated, and unbinding clears the bound fields once the view
        // is gone.
        mUnBinder.unbind();
    }
    
    protected abstract int getLayout();
    protected abstract void initViewAndData();
    
    //申请权限回调响应
    public interface RequestPermissionsListener{
        void result(boolean granted);
    }
    
    //申请权限List
    private static HUAN_PublicActivity.RequestPermissionsListener requestPermissionListener;
    /**
     * Static and shared by every instance; a second request before the first answer replaces both
     * the listener and this list.
     */
    private static List<String> needPermission;
    public static void onRequestPermissions(@NonNull String[] permissions, @NonNull HUAN_PublicActivity.RequestPermissionsListener listener) {
        requestPermissionListener = listener;
        needPermission = new ArrayList<>();
        for (String permission : permissions) {
            // Example: for {A, B} with A already granted, only B is requested; if nothing is
            // missing the listener gets true at once and no dialog is shown.
            if (ContextCompat.checkSelfPermission(HUAN_App.rootApp.curActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(permission);
            }
        }
        if (needPermission.size() > 0) {
            ActivityCompat.requestPermissions(
                    HUAN_App.rootApp.curActivity,
                    needPermission.toArray(new String[needPermission.size()]),
                    1
            );
        } else {
            requestPermissionListener.result(true);
        }
    }
    //授权回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each needed permission is first marked denied, then overwritten by the returned
        // results. The first denial reports false once, shows a toast and stops.
        if(requestCode == 1){
            // If the result arrays come back empty, as Android returns for an interrupted request,
            // every permission stays denied and the listener gets false.
            Map resultDic = new HashMap();
            for(String permission:needPermission){
                resultDic.put(permission,PackageManager.PERMISSION_DENIED);
            }
            for(int i=0;i<permissions.length;i++){
                resultDic.put(permissions[i],grantResults[i]);
            }
            for (String permission : needPermission) {
                // The cast holds because both loops above store only int values.
                if(((Integer) resultDic.get(permission)).intValue() != PackageManager.PERMISSION_GRANTED){
                    requestPermissionListener.result(false);
                    Toast.makeText(mContext, "权限被禁止，无法正常使用", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            requestPermissionListener.result(true);
        }
    }
}
