/*
 * Holds the most recent fix from the AMap location library in public fields that any caller can
 * read. init creates the client, registers a callback that copies each fix's fields or its error
 * into this object, applies the client options and sets the app key from AppHolder's config.
 * startLocation and stopLocation create the client on first use. stopLocation also resets every
 * field to its empty value, so hasLocation becomes false.
 */
package com.velbevan.workplus.amap;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.b_2;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;

public class AmapLocationManager {

    public static final String TAG = AmapLocationManager.class.getName();

    /**
     * Created eagerly when the class loads; getInstance returns this same object.
     */
    public static final AmapLocationManager INSTANCE = new AmapLocationManager();
    public com.amap.api.location.a_2 locationClient;
    public AMapLocationClientOption clientOption = null;

    /**
     * -1 means no fix yet. hasLocation depends on this, and resetLocation restores it.
     */
    public double longitude = -1;// 经度
    public double latitude = -1;// 纬度
    public String address = ""; // 中文地址
    public String city = "";
    public String district = "";//县
    public String street = "";

    public String poiName = "";//兴趣点

    /**
     * Written only on failure. A later successful fix does not clear it, so it keeps the last
     * failure until stopLocation resets it.
     */
    public int mErrorCode = -1;
    public String errorInfo = "";

    public static AmapLocationManager getInstance( ) {
        return INSTANCE;
    }


    public void init(Context context) {
        // Each call replaces the client and the options. startLocation and stopLocation call init
        // only while the client is still null.
        locationClient = new com.amap.api.location.a_2(context);
        clientOption = new AMapLocationClientOption();

        //声明定位回调监听器
        locationClient.a(new b_2() {
            @Override
            public void a(final AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // Error code 0 is handled as a fix and its fields are copied. Any other code
                    // records the error but leaves the previous fix's fields unchanged.
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析aMapLocation获取相应内容。
                        aMapLocation.bf();//获取定位时间
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();
                        address = aMapLocation.getAddress();
                        city = aMapLocation.bk();
                        district = aMapLocation.bl();
                        street = aMapLocation.bp();
                        poiName = aMapLocation.bs();
                        aMapLocation.getAccuracy();//获取精度信息
                    } else {
                        mErrorCode = aMapLocation.getErrorCode();
                        errorInfo = aMapLocation.bh();
                        Log.e(TAG, "location Error, ErrCode:" + mErrorCode + ", errInfo:" + errorInfo);
                    }
                } else {
                    Log.e(TAG, "aMapLocation is null");
                }
            }
        });


        clientOption.a(AMapLocationClientOption.a_2.Hight_Accuracy);
        clientOption.m(true);
        clientOption.l(true);
        clientOption.f(2000L);
        clientOption.k(false);

        // The app key comes from AppHolder's config and is passed statically to the client class,
        // before the options are applied to this client.
        com.amap.api.location.a_2.G(AppHolder.getInstance().config.amap.mAppKey);
        locationClient.a(clientOption);
    }


    public void startLocation(Context context) {
        if (locationClient == null) {
            init(context);
        }
        locationClient.bz();
    }

    public void stopLocation(Context context) {
        if(locationClient == null) {
            init(context);
        }
        // Fields are reset after the call, so hasLocation reports false until the next successful
        // fix arrives.
        locationClient.bA();
        resetLocation();
    }

    private void resetLocation() {
        longitude = -1;// 经度
        latitude = -1;// 纬度
        address = ""; // 中文地址
        city = "";
        district = "";//县
        street = "";
        poiName = "";//兴趣点
        mErrorCode = -1;
        errorInfo = "";
    }

    public boolean hasLocation() {
        // True once a successful callback has stored coordinates, and false from construction
        // until then or after a reset.
        return latitude != -1  && longitude != -1;
    }

}
