/*
 * Builds a full-screen splash view and chooses its background drawable by orientation and channel.
 * A bottom-aligned frame over it shows health advice text and publication details. The constructor
 * reads the orientation and two enable flags from the app's manifest meta-data before initView
 * uses them to pick the drawable and the text sizes. Publication details are read from a
 * properties file in assets on a HandlerThread, then posted back to the thread that built the
 * view, which adds the text lines. show attaches the view to the given parent and records the
 * time, and hide removes it once it has been up for at least 2.8 seconds.
 */
package com.fenvabex.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvabex.channels.Channels;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.ResourcesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * @Description: <启动界面页>
 *
 */
public class CopyrightView extends FrameLayout {

    /**
     * Joins two labelled values that share one text line.
     */
    private static final String SEP_CODE = " ";
    private static final String STR_HEALTH = "抵制不良游戏 拒绝盗版游戏 注意自我保护 谨防受骗上当\n适度游戏益脑 沉迷游戏伤身 合理安排时间 享受健康生活";
    private ViewGroup mRootViewGroup;
    /**
     * Set by show; hide measures the elapsed display time from it.
     */
    private long showTime;
    private boolean enableHealthAdvice;
    private boolean enablePublicationInfo;
    private boolean isLandscape;

    /**
     * Text sizes in sp for the publication lines and the health advice lines, set in initView
     * according to orientation.
     */
    private float codeTxtSize, healthTxtSize;

    /**
     * If the package lookup throws NameNotFoundException, the three flags keep their default
     * false, so the layout is portrait with no advice or publication text.
     */
    public CopyrightView(final Context context, final ViewGroup parent) {
        super(context);
        this.mRootViewGroup = parent;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // With no meta-data bundle, or a bundle without these keys, both flags are false and
            // the layout is portrait.
            Bundle metaData = applicationInfo.metaData != null ? applicationInfo.metaData : Bundle.EMPTY;
            String gameOrientation = metaData.getString("game_orientation");
            enableHealthAdvice = metaData.getBoolean("enable_health_advice");
            enablePublicationInfo = metaData.getBoolean("enable_publication_info");
            // Only the values "landscape" and "sensorLandscape" select the landscape drawable and
            // the larger text; any other value, or none, counts as portrait.
            isLandscape = "landscape".equals(gameOrientation) || "sensorLandscape".equals(gameOrientation);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setTag("logo_view");
        // Must run after the meta-data reads, because it and the inner frame read isLandscape and
        // both enable flags.
        initView();
    }

    public void show() {
        // The view fills the parent. The timestamp is taken after adding, so hide counts from the
        // moment the view was attached.
        this.mRootViewGroup.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showTime = System.currentTimeMillis();
    }

    public void hide() {
        // Does nothing if the view is not currently a child of the parent, for example before show
        // or after an earlier removal.
        if (this.mRootViewGroup.indexOfChild(this) != -1) {
            long time = System.currentTimeMillis() - showTime;
            // If the view has been shown for less than 2800 ms, removal waits out the rest of 3000
            // ms: hide after 1000 ms removes it 2000 ms later. From 2800 ms on it is removed at
            // once.
            if (time < 2800) {
                postDelayed(() -> mRootViewGroup.removeView(this), 3000 - time);
            } else {
                mRootViewGroup.removeView(this);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 按方向选择启动图，找不到时再追加渠道语言后缀
        StringBuilder drawableName = new StringBuilder("splash").append("_").append(isLandscape ? "land" : "port");
        // Looks up "splash_land" or "splash_port" first; ResourcesUtils returns 0 when no such
        // drawable exists.
        int resId = ResourcesUtils.findIdByResName(drawableName.toString(), "drawable");
        if (resId == 0) {
            // Only on a miss does the name get a language suffix: "_en" for channels that
            // Channels.isForeignChannel accepts and "_cn" otherwise, for example "splash_port_cn".
            String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
            drawableName.append("_").append(Channels.isForeignChannel(channel) ? "en" : "cn");
        }
        // Repeats the lookup with the final name. If the first lookup found the drawable, the name
        // is unchanged and the same id comes back.
        resId = ResourcesUtils.findIdByResName(drawableName.toString(), "drawable");
        if (resId == 0) {
            // Thrown from the constructor, so the view cannot be created when neither drawable
            // name resolves.
            throw new RuntimeException("Splash resources is not found.");
        }


        // Must be set before the frame is built below, because the frame's constructor reads
        // healthTxtSize right away; codeTxtSize is read later, in showCodeView.
        codeTxtSize = isLandscape ? 11 : 9;
        healthTxtSize = isLandscape ? 14 : 12;

        setBackgroundResource(resId);
        addView(new HealthGameAdviceFrame(getContext()));
    }

    /**
     * 健康游戏提醒
     */
    private class HealthGameAdviceFrame extends LinearLayout {

        /**
         * Opaque black unless the app defines a color resource named health_advice_text_color.
         */
        private int colorInt = 0xff000000;
        /**
         * The thread, its handler and the handler for the building thread are created only when
         * publication info is enabled; otherwise they stay null.
         */
        private HandlerThread workThread;
        private Handler workHandler;
        private Handler mainHandler;

        public HealthGameAdviceFrame(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            setLayoutParams(layoutParams);
            setPadding(30, 0, 30, 10);

            // 是否指定了文字颜色
            int id = getResources().getIdentifier("health_advice_text_color", "color", getContext().getPackageName());
            if (id != 0) {
                colorInt = getResources().getColor(id);
            }

            // 健康游戏忠告
            if (enableHealthAdvice) {
                // Both advice TextViews fill the width and center their text, with the title line
                // first and the two-line advice text below it.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
                );

                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(colorInt);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, healthTxtSize);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.setText("健康游戏忠告");
                addView(tv, params);

                TextView healthAdviceTv = new TextView(context);
                healthAdviceTv.setGravity(Gravity.CENTER);
                healthAdviceTv.setTextColor(colorInt);
                healthAdviceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, healthTxtSize);
                healthAdviceTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                healthAdviceTv.setText(STR_HEALTH);
                params.setMargins(0, 0, 0, 10);
                addView(healthAdviceTv, params);
            }

            // 著作权信息
            if (enablePublicationInfo) {

                // Reading the asset happens off the building thread; setData then hands the values
                // back through mainHandler.
                workThread = new HandlerThread("CopyrightView-work");
                workThread.start();
                workHandler = new Handler(workThread.getLooper());
                // Bound to the Looper of the thread running this constructor, so the views built
                // from the posted result are added on that same thread.
                mainHandler = new Handler();
                workHandler.post(this::setData);
            }
        }

        /**
         * 设置著作权信息，在工作线程中读取 assets 数据
         */
        private void setData() {

            InputStreamReader inputStreamReader = null;
            try {
                // A missing asset or a failed read throws IOException. It is printed, and the
                // frame is left with only the advice text.
                InputStream inputStream = getContext().getAssets().open("app_copyright.properties");

                // Properties.load with a Reader lets the UTF-8 file use the Chinese keys read
                // below; the InputStream overload would read ISO-8859-1.
                inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

                Properties pro = new Properties();
                pro.load(inputStreamReader);

                // getProperty returns null for an absent key, and showCodeView treats null and
                // empty strings the same through TextUtils.isEmpty.
                final String approval = pro.getProperty("批准文号");
                final String publication_num = pro.getProperty("出版物号");
                final String game_author = pro.getProperty("游戏著作权人");
                final String publication_company = pro.getProperty("出版服务单位");
                final String document_num = pro.getProperty("文网文编号");
                final String cultural_department = pro.getProperty("文化部备案编号");
                final String software_works_num = pro.getProperty("软著号");

                // The argument order fixes the codes indices in showCodeView: 0 approval, 1
                // publication number, 2 author, 3 service company, 4 document number, 5 cultural
                // filing number, 6 software works number.
                mainHandler.post(() -> showCodeView(
                        approval, publication_num,
                        game_author, publication_company,
                        document_num, cultural_department,
                        software_works_num
                ));

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the reader also closes the asset stream it wraps.
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * 设置著作权显示
         *
         * @param codes
         */
        private void showCodeView(String... codes) {

            // Builds up to four text lines, each from one or two labelled values. The separator
            // goes between two values only when both are present: codes[0] empty and codes[1] "X"
            // gives just the publication label followed by "X".
            StringBuilder softwareWorksBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(codes[6])) {
                softwareWorksBuilder.append("软著号：").append(codes[6]);
            }

            StringBuilder codeBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(codes[0])) {
                codeBuilder.append("批准文号：").append(codes[0]);
            }
            if (!TextUtils.isEmpty(codes[1])) {
                if (codeBuilder.length() > 0) {
                    codeBuilder.append(SEP_CODE);
                }
                codeBuilder.append("出版物号：").append(codes[1]);
            }

            StringBuilder authorBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(codes[2])) {

                authorBuilder.append("游戏著作权人：").append(codes[2]);
            }
            if (!TextUtils.isEmpty(codes[3])) {
                if (authorBuilder.length() > 0) {
                    authorBuilder.append(SEP_CODE);
                }
                authorBuilder.append("出版服务单位：").append(codes[3]);
            }

            StringBuilder cultureBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(codes[4])) {
                cultureBuilder.append("文网文编号：").append(codes[4]);
            }
            if (!TextUtils.isEmpty(codes[5])) {
                if (cultureBuilder.length() > 0) {
                    cultureBuilder.append(SEP_CODE);
                }
                cultureBuilder.append("文化部备案编号：").append(codes[5]);
            }
            String softwareWorksStr = softwareWorksBuilder.toString();
            TextView softwareWorksView = new TextView(getContext());
            softwareWorksView.setGravity(Gravity.CENTER);
            softwareWorksView.setTextColor(colorInt);
            softwareWorksView.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeTxtSize);
            softwareWorksView.setTypeface(null, Typeface.BOLD);
            softwareWorksView.setText(softwareWorksStr);
            // A line with no values is set GONE so it takes no space in the vertical layout.
            if (TextUtils.isEmpty(softwareWorksStr)) {
                softwareWorksView.setVisibility(GONE);
            }

            String codeStr = codeBuilder.toString();
            TextView codeView = new TextView(getContext());
            codeView.setGravity(Gravity.CENTER);
            codeView.setTextColor(colorInt);
            codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeTxtSize);
            codeView.setTypeface(null, Typeface.BOLD);
            codeView.setText(codeStr);
            if (TextUtils.isEmpty(codeStr)) {
                codeView.setVisibility(GONE);
            }

            String authorStr = authorBuilder.toString();
            TextView authorView = new TextView(getContext());
            authorView.setGravity(Gravity.CENTER);
            authorView.setTextColor(colorInt);
            authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeTxtSize);
            authorView.setTypeface(null, Typeface.BOLD);
            authorView.setText(authorStr);
            if (TextUtils.isEmpty(authorStr)) {
                authorView.setVisibility(GONE);
            }

            String cultureStr = cultureBuilder.toString();
            TextView cultureView = new TextView(getContext());
            cultureView.setGravity(Gravity.CENTER);
            cultureView.setTextColor(colorInt);
            cultureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, codeTxtSize);
            cultureView.setTypeface(null, Typeface.BOLD);
            cultureView.setText(cultureStr);
            if (TextUtils.isEmpty(cultureStr)) {
                cultureView.setVisibility(GONE);
            }

            // All four lines share this one params object: full width, wrap-content height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            softwareWorksView.setLayoutParams(layoutParams);
            codeView.setLayoutParams(layoutParams);
            authorView.setLayoutParams(layoutParams);
            cultureView.setLayoutParams(layoutParams);

            // These are added after the advice views, so they appear below them in this order:
            // software works, then approval and publication, then author and company, then
            // document and filing numbers.
            addView(softwareWorksView);
            addView(codeView);
            addView(authorView);
            addView(cultureView);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Stops the work thread's looper and drops its queued tasks once the frame leaves the
            // window.
            if (workThread != null) {
                workThread.quit();
            }
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
            }
        }
    }
}
