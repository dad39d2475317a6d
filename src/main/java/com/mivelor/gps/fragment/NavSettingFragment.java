/*
 * Settings screen where the user picks the joystick speed in a wheel dialog, opens the system
 * location settings, and toggles the joystick overlay. Speed and the joystick flag persist through
 * StorageUtil, and toggling the flag starts or stops StikcerService at once, depending on whether
 * mocking is running.
 */
package com.mivelor.gps.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivelor.gps.R;
import com.mivelor.gps.entity.ApplicationData;
import com.mivelor.gps.entity.SpeedData;
import com.mivelor.gps.entity.WheelBaseData;
import com.mivelor.gps.util.StorageUtil;
import com.mivelor.gps.weidget.SingleWheelDialog;

import service.StikcerService;

public class NavSettingFragment extends NavFragment {
    private Context mContext;
    private FrameLayout mSpeedLayout;
    private TextView mSpeedTv;
    private CheckBox mJoystickCheck;
    private TextView mLocationBtn;

    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nav_setting_fragment, null);
    }

    /**
     * initView needs getView(), and setEvent needs the views initView found, so the order is
     * fixed.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        setEvent();
    }

    private void initData() {
    }

    private void initView() {
        mSpeedLayout = (FrameLayout) getView().findViewById(R.id.setting_joystick_speed);
        mLocationBtn = (TextView) getView().findViewById(R.id.setting_location);
        mSpeedTv = (TextView) getView().findViewById(R.id.setting_speed_tv);
        mJoystickCheck = (CheckBox) getView().findViewById(R.id.setting_joystick_visiable);
        // The checkbox starts from the stored flag; because setEvent listens for clicks rather
        // than checked changes, this setChecked saves nothing and starts no service.
        mJoystickCheck.setChecked(isShowJoystick());
        refreshSpeed();
    }

    private void setEvent() {
        mSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists ApplicationData's speeds with the stored speed preselected; a
                // selection is saved and the label refreshed.
                SingleWheelDialog<SpeedData> dialog = new SingleWheelDialog<>();
                dialog.setDatas(ApplicationData.getInstance().getSpeedDatas());
                SpeedData speed = StorageUtil.getSpeed();
                dialog.setDefaultSelected(speed);
                dialog.setListener(new SingleWheelDialog.OnSelectedListener<SpeedData>() {
                    @Override
                    public void getSelected(WheelBaseData<SpeedData> data, int position) {
                        StorageUtil.saveSpeed(data.getData());
                        refreshSpeed();
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "speed_dialog");
            }
        });

        mLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        mJoystickCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before refreshStickerStatus, which reads it again through
                // isShowJoystick.
                CheckBox checkBox = (CheckBox) v;
                StorageUtil.saveJoystickFlag(checkBox.isChecked());
                refreshStickerStatus(checkBox.isChecked());
            }
        });
    }

    /**
     * With no stored speed, or before initView found the label, the text is left as is.
     */
    private void refreshSpeed() {
        SpeedData speed = StorageUtil.getSpeed();
        if (speed != null) {
            if (mSpeedTv != null) {
                mSpeedTv.setText(speed.getSelectShowText());
            }
        }
    }

    private boolean isShowJoystick() {
        return StorageUtil.getJoystickFlag();
    }

    private void refreshStickerStatus(boolean isShow) {
        // Enabling starts StikcerService only while MockGpsService runs, the sticker isn't
        // running, and on API 23 and above with overlay permission; disabling stops it if it runs;
        // every other case does nothing.
        if (isShow && ApplicationData.getInstance().isMockServiceRunning()
                && !ApplicationData.getInstance().isStickerServiceRunning()) {
            if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(mContext)
                    && !ApplicationData.getInstance().isStickerServiceRunning()
                    && isShowJoystick()) {
                Intent stickerIntent = new Intent(mContext, StikcerService.class);
                mContext.startService(stickerIntent);
            }
        }else if(!isShow&&ApplicationData.getInstance().isStickerServiceRunning()){
            mContext.stopService(new Intent(mContext, StikcerService.class));
        }
    }
    /**
     * Refreshes only the speed label, not the joystick checkbox.
     */
    public void reloadData() {
        refreshSpeed();
    }
}
