/*
 * Reads the build's distribution channel from application meta-data and decides, per channel,
 * whether the recommendation entry is shown. getChanel supplies the channel string, and the other
 * checks compare it by exact equality against these constants. The visibility checks also pass
 * through a time gate in getRuiAppSwitch, which turns true only after a fixed cutoff.
 * setRecommandAppDoor acts on a five-channel set and needHideRecommends on a seven-channel set.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import com.dorletec.mid.launcher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Channel {

    // ===channel
    public static final String CHANNEL_STANDARD = "r-dorletec.com";
    public static final String CHANNEL_GOOGLE = "r-play.google.com";
    public static final String CHANNEL_YINGYONGBAO = "r-android.myapp.com";
    public static final String CHANNEL_360 = "r-zhushou.360.cn";
    public static final String CHANNEL_BAIDU = "r-as.baidu.com";
    public static final String CHANNEL_MUMAYI = "r-mumayi.com";
    public static final String CHANNEL_NDUO = "r-nduoa.com";
    public static final String CHANNEL_ANZHI = "r-anzhi.com";
    public static final String CHANNEL_ANZHUOSHICHANG = "r-hiapk.com";
    public static final String CHANNEL_XIAOMI = "r-app.xiaomi.com";
    public static final String CHANNEL_HUWEI = "r-app.vmall.com";
    public static final String CHANNEL_JIFENG = "r-gfan.com";
    public static final String CHANNEL_WANDOUJIA = "r-wandoujia.com";
    public static final String CHANNEL_AMAZON = "r-amazon.com";
    public static final String CHANNEL_DANGLE = "r-android.d.cn";
    public static final String CHANNEL_WO = "r-store.wo.com.cn";
    public static final String CHANNEL_YINGYONGHUI = "r-appchina.com";
    public static final String CHANNEL_159 = "r-159.com";

    /**
     * Returns the channel value from the application's meta-data. Any failure, such as a missing
     * package or no meta-data bundle, falls back to the fixed default id.
     */
    public static String getChanel(Context ctx){
        final String CHANNELID="000000";
        try{
            // application节点下的meta-data节点的android:name参数值
            String UMENG_CHANNEL="UMENG_CHANNEL";
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, so this call throws and
            // the catch below takes over.
            Object value = ai.metaData.get(UMENG_CHANNEL);
            if (value != null) {
                return value.toString();
            }

        }catch (Exception e){

        }
        return CHANNELID;
    }

    // 特殊渠道
    public static boolean specialChannel(String channelStr) {
        // Returns false for the thirteen listed channels and true for any other string, including
        // the default id.
        return !(channelStr.equals(Channel.CHANNEL_YINGYONGBAO)
                || channelStr.equals(Channel.CHANNEL_MUMAYI)
                || channelStr.equals(Channel.CHANNEL_NDUO)
                || channelStr.equals(Channel.CHANNEL_BAIDU)
                || channelStr.equals(Channel.CHANNEL_360)
                || channelStr.equals(Channel.CHANNEL_ANZHUOSHICHANG)
                || channelStr.equals(Channel.CHANNEL_JIFENG)
                || channelStr.equals(Channel.CHANNEL_ANZHI)
                || channelStr.equals(Channel.CHANNEL_WANDOUJIA)
                || channelStr.equals(Channel.CHANNEL_YINGYONGHUI)
                || channelStr.equals(Channel.CHANNEL_GOOGLE)
                || channelStr.equals(Channel.CHANNEL_DANGLE)
                || channelStr.equals(Channel.CHANNEL_WO));
    }

    // 返回是否显示推荐
    public static boolean getRuiAppSwitch(String channelStr) {

        try {
            String date = "2013-10-19";
            // Two channels use a later cutoff than the rest.
            if (channelStr.equals(Channel.CHANNEL_AMAZON)) {
                date = "2013-10-26";
            }
            if (channelStr.equals(Channel.CHANNEL_WO)) {
                date = "2013-10-26";
            }
            // The cutoff is parsed in the default time zone, so it means local midnight; the
            // current time must be strictly later.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            Date currentTime = new Date(System.currentTimeMillis());
            Date showRecommendTime = sf.parse(date);
            if (currentTime.getTime() > showRecommendTime.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Also reached when parsing fails, so a bad cutoff string keeps the gate closed.
        return false;
    }

    public static void setRecommandAppDoor(Launcher launcher) {
        String channelStr = Channel.getChanel(launcher);
        // Channels outside this five-channel set keep whatever visibility the recommend view
        // already has.
        if (channelStr.equals(Channel.CHANNEL_ANZHI)
                || channelStr.equals(Channel.CHANNEL_AMAZON)
                || channelStr.equals(Channel.CHANNEL_WANDOUJIA)
                || channelStr.equals(Channel.CHANNEL_WO)
                || channelStr.equals(Channel.CHANNEL_JIFENG)) {
            View nav = launcher.getDragLayer().findViewById(R.id.nav);
            ImageView recommends = (ImageView) nav.findViewById(R.id.recommend);
            if (Channel.getRuiAppSwitch(channelStr)) {
                recommends.setVisibility(View.VISIBLE);
            } else { //如果不能显示，则直接隐藏
                // INVISIBLE keeps the view's space in the navigation layout.
                recommends.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static boolean needHideRecommends(Context context) {

        String channelStr = Channel.getChanel(context);
        // True only for the seven channels below while the time gate has not yet passed; false for
        // every other channel.
        if (isSepcialChannel(channelStr) && !Channel.getRuiAppSwitch(channelStr)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isSepcialChannel(String channelStr) {

        return  channelStr.equals(Channel.CHANNEL_ANZHI)
                || channelStr.equals(Channel.CHANNEL_AMAZON)
                || channelStr.equals(Channel.CHANNEL_WANDOUJIA)
                || channelStr.equals(Channel.CHANNEL_WO)
                || channelStr.equals(Channel.CHANNEL_JIFENG)
                || channelStr.equals(Channel.CHANNEL_HUWEI)
                || channelStr.equals(Channel.CHANNEL_XIAOMI);

    }



}
